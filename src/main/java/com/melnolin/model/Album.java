/*
 * Holds one album's metadata and its song list as a Parcelable that Android can pass between
 * components. writeToParcel and the Parcel constructor handle the fields in one shared sequence,
 * which differs from the declaration order, and CREATOR joins the two. Some getters read fields
 * under other names: getId shares the title field and getSingerName shares coverUrl, so one setter
 * changes two getters. isVip and getSongCount apply small rules on top of the plain fields.
 */
package com.melnolin.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.ArrayList;

/**
 * 专辑详细信息
 */
public class Album implements Parcelable {
    /**
     * Starts at 99 for a new album; a parceled album carries its own value, which is read last.
     */
    private int sortOrder = 99;// 排序字段
    private String albumId;// 专辑编号
    private String title;// 专辑标题
    private String subtitle;// 专辑副标题
    private String summary;// 专辑描述/简介
    private String vipFlag;// 是否vip，取值1代表vip专辑
    private String releaseDate;// 发行时间
    private String coverUrl;// 专辑封面图片URL
    private String artistName;// 专辑的艺人名称
    private String artistAlias;// 专辑的艺人别名
    private String style;// 专辑的风格
    private String genre;// 专辑的体裁
    private String copyright;// 专辑的版权
    private String language;// 专辑的语言
    private String shareUrl;// 专辑分享地址
    /**
     * Starts as an empty list, so getSongs returns a non-null list unless setSongs passes null.
     * setSongs stores the caller's list object itself, so later changes the caller makes to that
     * list show here.
     */
    private ArrayList<Song> songs = new ArrayList<>();// 专辑中的歌曲列表
    /**
     * Stored on its own and not derived from songs.size(), so the two can differ.
     */
    private int songCount;// 专辑中的歌曲数
    private long timestamp;// 时间戳
    private boolean explicit;
    private String artistId;

    public Album() {
    }

    /**
     * Negative counts are clamped and stored. With songCount -3, the getter writes 0 back through
     * setSongCount and returns 0. Zero and positive values come back unchanged.
     */
    public int getSongCount() {
        if (songCount < 0) {
            setSongCount(0);
            return 0;
        }
        return songCount;
    }

    /**
     * Returns 0 because the parcel holds no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes the fields in a fixed sequence that the Parcel constructor reads back one for one.
     * Adding, removing or moving a field here needs the same change there, or every later value is
     * read into the wrong field.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.albumId);
        dest.writeString(this.title);
        dest.writeString(this.coverUrl);
        dest.writeString(this.artistName);
        dest.writeString(this.releaseDate);
        dest.writeString(this.subtitle);
        dest.writeString(this.language);
        dest.writeString(this.genre);
        dest.writeString(this.style);
        dest.writeString(this.artistAlias);
        dest.writeString(this.copyright);
        dest.writeString(this.shareUrl);
        // Each Song is written through its own Parcelable code and read back with Song.CREATOR.
        dest.writeTypedList(this.songs);
        dest.writeString(this.vipFlag);
        dest.writeInt(this.songCount);
        dest.writeLong(this.timestamp);
        dest.writeString(this.summary);
        // explicit is sent as one byte, 1 for true and 0 for false.
        dest.writeByte((byte) (this.explicit ? 1 : 0));
        dest.writeInt(this.sortOrder);
    }

    /**
     * this() and the field initializers give songs an empty list before readTypedList fills it.
     * sortOrder's default of 99 is then overwritten by the value read last.
     */
    public Album(Parcel in) {
        this();
        this.albumId = in.readString();
        this.title = in.readString();
        this.coverUrl = in.readString();
        this.artistName = in.readString();
        this.releaseDate = in.readString();
        this.subtitle = in.readString();
        this.language = in.readString();
        this.genre = in.readString();
        this.style = in.readString();
        this.artistAlias = in.readString();
        this.copyright = in.readString();
        this.shareUrl = in.readString();
        in.readTypedList(songs, Song.CREATOR);
        this.vipFlag = in.readString();
        this.songCount = in.readInt();
        this.timestamp = in.readLong();
        this.summary = in.readString();
        // Any non-zero byte counts as true, matching the 1 or 0 that writeToParcel writes.
        this.explicit = in.readByte() != 0;
        this.sortOrder = in.readInt();
    }

    public void setSongCount(int songCount) {
        this.songCount = songCount;
    }

    public void setStyle(String style) {
        this.style = style;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setGenre(String genre) {
        this.genre = genre;
    }

    /**
     * Android looks up this static CREATOR field to rebuild albums, and arrays of albums, from a
     * parcel.
     */
    public static final Creator<Album> CREATOR = new Creator<Album>() {
        @Override
        public Album createFromParcel(Parcel in) {
            return new Album(in);
        }

        @Override
        public Album[] newArray(int size) {
            return new Album[size];
        }
    };

    public String getTitle() {
        return title;
    }

    public String getAlbumId() {
        return albumId;
    }

    public String getSummary() {
        return summary;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public String getReleaseDate() {
        return releaseDate;
    }

    public String getVipFlag() {
        return vipFlag;
    }

    public String getLanguage() {
        return language;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public String getArtistName() {
        return artistName;
    }

    public ArrayList<Song> getSongs() {
        return songs;
    }

    public long getTimestamp() {
        return timestamp;
    }

    /**
     * True only for exactly "1"; null, "", "0" and " 1" all give false. The isEmpty check keeps a
     * null vipFlag from reaching equals.
     */
    public boolean isVip() {
        return !TextUtils.isEmpty(vipFlag) && vipFlag.equals("1");
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setAlbumId(String albumId) {
        this.albumId = albumId;
    }

    public void setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public void setReleaseDate(String releaseDate) {
        this.releaseDate = releaseDate;
    }

    public void setVipFlag(String vipFlag) {
        this.vipFlag = vipFlag;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }

    public void setArtistName(String artistName) {
        this.artistName = artistName;
    }

    public void setArtistAlias(String artistAlias) {
        this.artistAlias = artistAlias;
    }

    public void setSongs(ArrayList<Song> songs) {
        this.songs = songs;
    }

    // The album parsers and CollectAlbumContract keep the album id in title and the singer in
    // coverUrl.
    public String getId() {
        // Shares storage with getTitle, so setTitle changes this result as well.
        return title;
    }

    public String getSingerName() {
        // Same value as getCoverUrl; setCoverUrl changes both.
        return coverUrl;
    }

    public void setArtistId(String artistId) {
        this.artistId = artistId;
    }
}
