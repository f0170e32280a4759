/*
 * Parcelable value object for an album and its songs that also converts itself to and from rows of
 * the provider at CollectAlbumContract.CONTENT_URI. fromCursor and getListFromCursor read rows,
 * and getContentValues writes one; both use the same nine column names. The parcel carries a
 * different subset: the twelve text fields and the song list, but not rights, sort index, delete
 * flag, timestamp, selection or filetype. getSortByCollectDB picks the sort_index for a row, and
 * INDEX_ORDER sorts albums by that index, largest first.
 */
package com.melnolin.gPhone.model;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.melnolin.provider.CollectAlbumContract;
import com.melnolin.model.Song;

import java.util.ArrayList;
import java.util.Comparator;

public class Album implements Parcelable {

    private String          albumTitle;
    private String          albumId;
    private String          singer;
    private String          singerId;
    private String          picUrl;
    private String          singerPic;
    private String          salesDate;
    private String          type;
    private String          streamingOnly;
    /**
     * Comma-separated song ids; getSongIdsArray splits this string.
     */
    private String          songIds;
    private String          playUrl;
    private String          desc;
    private long            timeStamp;          // 来自服务器的时间戳
    private String          rights;
    private int             sortIndex;          // 用于排序
    private String          isdelete;           // 是否从收藏夹中删除
    private boolean         selected;           // 是否被选中
    /**
     * filetype starts at 99 and is neither parcelled nor put into the content values.
     */
    private int             filetype = 99;
    /**
     * Starts as an empty list so the Parcel constructor can read songs straight into it without
     * creating a list first.
     */
    private ArrayList<Song> songList = new ArrayList<Song>();

    /**
     * @return the filetype
     */
    public int getFiletype() {
        return filetype;
    }

    /**
     * @param filetype the filetype to set
     */
    public void setFiletype(int filetype) {
        this.filetype = filetype;
    }

    /**
     * @return the songList
     */
    public ArrayList<Song> getSongList() {
        return songList;
    }

    /**
     * @param songList the songList to set
     */
    public void setSongList(ArrayList<Song> songList) {
        this.songList = songList;
    }

    /**
     * @return the desc
     */
    public String getDesc() {
        return desc;
    }

    /**
     * @param desc the desc to set
     */
    public void setDesc(String desc) {
        this.desc = desc;
    }

    /**
     * @return the type
     */
    public String getType() {
        return type;
    }

    /**
     * @return the playUrl
     */
    public String getPlayUrl() {
        return playUrl;
    }

    /**
     * @param playUrl the playUrl to set
     */
    public void setPlayUrl(String playUrl) {
        this.playUrl = playUrl;
    }

    /**
     * @param type the type to set
     */
    public void setType(String type) {
        this.type = type;
    }

    /**
     * @return the streamingOnly
     */
    public String getStreamingOnly() {
        return streamingOnly;
    }

    /**
     * @param streamingOnly the streamingOnly to set
     */
    public void setStreamingOnly(String streamingOnly) {
        this.streamingOnly = streamingOnly;
    }

    /**
     * @return the songIds
     */
    public String getSongIds() {
        return songIds;
    }

    /**
     * @param songIds the songIds to set
     */
    public void setSongIds(String songIds) {
        this.songIds = songIds;
    }

    /**
     * @return the albumTitle
     */
    public String getAlbumTitle() {
        return albumTitle;
    }

    /**
     * @param albumTitle the albumTitle to set
     */
    public void setAlbumTitle(String albumTitle) {
        this.albumTitle = albumTitle;
    }

    /**
     * @return the albumid
     */
    public String getAlbumId() {
        return albumId;
    }

    /**
     * @param albumid the albumid to set
     */
    public void setAlbumId(String albumid) {
        this.albumId = albumid;
    }

    /**
     * @return the singer
     */
    public String getSinger() {
        return singer;
    }

    /**
     * @param singer the singer to set
     */
    public void setSinger(String singer) {
        this.singer = singer;
    }

    /**
     * @return the singerId
     */
    public String getSingerId() {
        return singerId;
    }

    /**
     * @param singerId the singerId to set
     */
    public void setSingerId(String singerId) {
        this.singerId = singerId;
    }

    /**
     * @return the picUrl
     */
    public String getPicUrl() {
        return picUrl;
    }

    /**
     * Appends size=large as a query parameter to picUrl, keeping any existing ones, e.g. a.jpg?x=1
     * becomes a.jpg?x=1&size=large. Uri.parse throws NullPointerException when picUrl is null.
     */
    public String getLargePicUrl() {
        Uri.Builder ub = Uri.parse(picUrl).buildUpon();
        ub.appendQueryParameter("size", "large");
        return ub.build().toString();
    }

    /**
     * @param picUrl the picUrl to set
     */
    public void setPicUrl(String picUrl) {
        this.picUrl = picUrl;
    }

    /**
     * @return the singerPic
     */
    public String getSingerPic() {
        return singerPic;
    }

    /**
     * @param singerPic the singerPic to set
     */
    public void setSingerPic(String singerPic) {
        this.singerPic = singerPic;
    }

    /**
     * @return the date
     */
    public String getSalesDate() {
        return salesDate;
    }

    /**
     * @param date the date to set
     */
    public void setSalesDate(String date) {
        this.salesDate = date;
    }

    /**
     * 获取来自服务器的时间戳
     *
     * @return the timeStamp
     */
    public long getTimeStamp() {
        return timeStamp;
    }

    /**
     * 设置来自服务器的时间戳
     *
     * @param timeStamp the timeStamp to set
     */
    public void setTimeStamp(long timeStamp) {
        this.timeStamp = timeStamp;
    }

    /**
     * 获取专辑的版权信息
     *
     * @return the rights
     */
    public String getRights() {
        return rights;
    }

    /**
     * 设置专辑的版权信息
     *
     * @param rights the rights to set
     */
    public void setRights(String rights) {
        this.rights = rights;
    }

    /**
     * 获取在收藏夹中的顺序
     *
     * @return the sortIndex
     */
    public int getSortIndex() {
        // A negative index is written back as 0 before being returned, so callers such as
        // getContentValues and ByIndex never see a value below 0.
        if (sortIndex < 0) setSortIndex(0);
        return sortIndex;
    }

    /**
     * 获取在收藏夹中的顺序
     *
     * @param contentResolver
     * @return the sortIndex
     */
    public int getSortIndex(ContentResolver contentResolver, String album_id) {
        // Uses the album_id argument rather than this album's own id, and also overwrites this
        // object's sortIndex field with the computed value.
        return getSortByCollectDB(contentResolver, album_id);
    }

    /**
     * 设置在收藏夹中的顺序
     *
     * @param sort_index the sortIndex to set
     */
    public void setSortIndex(int sort_index) {
        this.sortIndex = sort_index;
    }

    /**
     * 获取删除的标志 "0"表未删除, "1"表示已删除
     *
     * @return the isDelete
     */
    public String getIsDelete() {
        return isdelete;
    }

    /**
     * 设置删除的标志 "0"表未删除, "1"表示已删除
     *
     * @param delete the isDelete to set
     */
    public void setIsDelete(String delete) {
        this.isdelete = delete;
    }

    /**
     * @return the selected
     */
    public boolean isSelected() {
        return selected;
    }

    /**
     * @param selected the selected to set
     */
    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    /**
     * The result starts as an empty array, so a null songIds makes split throw inside the try and
     * gives zero ids. An empty string gives one empty element, and "1,2,," gives ["1","2"] because
     * split drops trailing empty strings.
     */
    public String[] getSongIdsArray() {
        String[] ret = new String[0];

        try {
            ret = songIds.split(",");
        } catch (Exception e) {
            // swallow
        }

        return ret;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes twelve strings and then the song list. Album(Parcel) must read them back in exactly
     * this order, or the fields shift.
     */
    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(albumTitle);
        out.writeString(albumId);
        out.writeString(singer);
        out.writeString(singerId);
        out.writeString(picUrl);
        out.writeString(singerPic);
        out.writeString(salesDate);
        out.writeString(type);
        out.writeString(streamingOnly);
        out.writeString(songIds);
        out.writeString(playUrl);
        out.writeString(desc);
        out.writeTypedList(songList);
    }

    /**
     * Android reads this static CREATOR field to rebuild Album objects from a Parcel; each one
     * goes through the Parcel constructor.
     */
    public static final Parcelable.Creator<Album> CREATOR = new Parcelable.Creator<Album>() {

        public Album createFromParcel(Parcel parcel) {
            Album album = new Album(parcel);
            return album;
        }

        public Album[] newArray(int size) {
            return new Album[size];
        }

    };

    /**
     * Strings start null, numbers 0 and selected false, while filetype is 99 and songList is an
     * empty list.
     */
    public Album() {
    }

    public Album(Parcel in) {
        this();
        albumTitle = in.readString();
        albumId = in.readString();
        singer = in.readString();
        singerId = in.readString();
        picUrl = in.readString();
        singerPic = in.readString();
        salesDate = in.readString();
        type = in.readString();
        streamingOnly = in.readString();
        songIds = in.readString();
        playUrl = in.readString();
        desc = in.readString();
        // songList is already an empty list from its initialiser, so readTypedList fills it with
        // the parcelled songs.
        in.readTypedList(songList, Song.CREATOR);
    }

    /**
     * 从Cursor里创建一张专辑
     *
     * @param c
     * @return
     */
    public static Album fromCursor(Cursor c) {
        // Reads the cursor's current row without moving the cursor. getColumnIndexOrThrow makes
        // each of these nine columns required, and a missing one throws IllegalArgumentException.
        // The column names match those written by getContentValues.
        Album album = new Album();
        album.setAlbumTitle(c.getString(c.getColumnIndexOrThrow("album_title")));
        album.setSinger(c.getString(c.getColumnIndexOrThrow("singer")));
        album.setAlbumId(c.getString(c.getColumnIndexOrThrow("album_id")));
        album.setPicUrl(c.getString(c.getColumnIndexOrThrow("pic_url")));
        album.setSalesDate(c.getString(c.getColumnIndexOrThrow("r_date")));
        album.setRights(c.getString(c.getColumnIndexOrThrow("rights")));
        album.setSortIndex(c.getInt(c.getColumnIndexOrThrow("sort_index")));
        album.setIsDelete(c.getString(c.getColumnIndexOrThrow("deleted")));
        album.setTimeStamp(c.getLong(c.getColumnIndexOrThrow("ts")));
        return album;
    }

    /**
     * 从Cursor里创建多张专辑
     *
     * @param c
     * @return
     */
    public static ArrayList<Album> getListFromCursor(Cursor c) {
        ArrayList<Album> list = new ArrayList<Album>();
        // The cursor is first rewound to its first row, so any earlier position is ignored. For an
        // empty cursor isAfterLast is true at once and the list stays empty. The cursor ends after
        // the last row and is not closed here.
        c.moveToFirst();
        while (!c.isAfterLast()) {
            list.add(Album.fromCursor(c));
            c.moveToNext();
        }
        return list;
    }

    /**
     * 获取一张专辑的 contentValue
     *
     * @return
     */
    public ContentValues getContentValues() {
        // sort_index goes through getSortIndex, which turns a negative index into 0 and stores
        // that 0 in the field as well.
        ContentValues values = new ContentValues();
        values.put("album_title", getAlbumTitle());
        values.put("singer", getSinger());
        values.put("album_id", getAlbumId());
        values.put("pic_url", getPicUrl());
        values.put("r_date", getSalesDate());
        values.put("rights", getRights());
        values.put("sort_index", getSortIndex());
        values.put("deleted", getIsDelete());
        values.put("ts", getTimeStamp());
        return values;
    }

    /**
     * 根据专辑在收藏数据库中的状态，算出其下次插入收藏数据库时应取的排序号
     *
     * @return 收藏数据库中一张专辑的排序号
     */
    private int getSortByCollectDB(ContentResolver contentResolver, String album_id) {
        // This runs two queries: this album's row by album_id, and MAX(sort_index) over all rows.
        // Example: with stored indexes 0 to 4, an album not yet stored gets 5, and so does one
        // stored with deleted=1. One stored with deleted=0 and sort_index 2 keeps 2. When the max
        // query returns no row, the result is 0. The result is also written into the sortIndex
        // field.
        String where = "album_id=?";
        String[] selectionArgs = new String[] {
            album_id
        };
        Cursor c = contentResolver.query(CollectAlbumContract.CONTENT_URI,
                                         null, where, selectionArgs, null);
        assert c != null;
        c.moveToFirst();
        Cursor cur = contentResolver.query(CollectAlbumContract.CONTENT_URI, new String[] {
                    "MAX(sort_index) AS max_sort"
                }, null, null,
                null);
        assert cur != null;
        cur.moveToFirst();
        if (c.getCount() == 0) {
            if (cur.getCount() == 0) {
                sortIndex = 0;
            } else {
                sortIndex = cur.getInt(cur.getColumnIndex("max_sort")) + 1;
            }
        } else {
            // deleted is read as an integer, and any value above 0 counts as removed. Such an
            // album takes a fresh index one above the current maximum instead of its old one.
            if (c
                .getInt(c.getColumnIndexOrThrow("deleted")) > 0) { // 如果该专辑已被删除,则换为新的sort号
                sortIndex = cur.getInt(cur.getColumnIndex("max_sort")) + 1;
            } else {
                sortIndex = c
                    .getInt(c
                    .getColumnIndexOrThrow("sort_index"));
            }
        }
        c.close();
        cur.close();
        return sortIndex;
    }

    /**
     * 获取收藏数据库中的记录数
     *
     * @param contentResolver
     * @return 收藏数据库中的记录数
     */
    public int getCollectCount(ContentResolver contentResolver) {
        // Counts by querying every row with all columns; the moveToFirst call does not change the
        // count.
        Cursor c = contentResolver.query(CollectAlbumContract.CONTENT_URI, null, null, null, null);
        assert c != null;
        c.moveToFirst();
        int count = c.getCount();
        c.close();
        return count;
    }

    /**
     * 将 album_id 为空的收藏记录的时间戳更新为 timestamp
     *
     * @param resolver
     * @param timestamp
     * @return
     */
    public static int updateAllCollectTimestamp(ContentResolver resolver, String timestamp) {
        // The timestamp is stored as a string value in ts. The return value is the number of rows
        // the provider reports as updated.
        ContentValues values = new ContentValues();
        values.put("ts", timestamp);
        return resolver.update(CollectAlbumContract.CONTENT_URI, values,
                               "album_id is null", null);
    }

    public static final Comparator<Album> INDEX_ORDER = new ByIndex();

    /**
     * Sorts by descending sortIndex. For indexes 3 and 7, compare returns 1, so 7 comes first.
     * Because getSortIndex turns negatives into 0 on both albums while comparing, -2 and 0 compare
     * as equal.
     */
    private static class ByIndex implements Comparator<Album> {

        public int compare(Album u, Album that) {
            if (u.getSortIndex() < that.getSortIndex()) {
                return 1;
            } else if (u.getSortIndex() > that.getSortIndex()) {
                return -1;
            } else {
                return 0;
            }
        }

    }
}
