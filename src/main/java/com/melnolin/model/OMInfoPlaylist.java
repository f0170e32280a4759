/*
 * Holds a playlist as five strings plus two string lists and carries it across parcels. The
 * no-argument constructor starts both lists empty, while reading from a parcel rebuilds a list
 * only when the flag byte before it is 1. The alias methods at the end store playlist data under
 * other field names, so several getters return the same list object: getSongIds, getAlbumPicUrls
 * and getCoverUrlList all return songIds, and getTagList, getPlaylistPicUrls, getPicUrls and
 * getImageUrlList all return tagList.
 */
package com.melnolin.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class OMInfoPlaylist implements Parcelable {

    private String id;

    private String title;

    private String coverUrl;

    private ArrayList<String> songIds;

    private ArrayList<String> tagList;

    private String creator;

    /**
     * Starts as "" rather than null, unlike the other strings, so a new playlist has an empty
     * description until setDescription or setIsSinger replaces it.
     */
    private String description = "";

    public void setDescription(String description) {
        this.description = description;
    }

    public ArrayList<String> getSongIds() {
        return songIds;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public String getTitle() {
        return title;
    }

    public ArrayList<String> getTagList() {
        return tagList;
    }

    public int describeContents() {
        return 0;
    }

    public String getCreator() {
        return creator;
    }

    public String getId() {
        return id;
    }

    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setCreator(String creator) {
        this.creator = creator;
    }

    public void setId(String id) {
        this.id = id;
    }

    public static final Creator<OMInfoPlaylist> CREATOR = new Creator<OMInfoPlaylist>() {
        public OMInfoPlaylist createFromParcel(Parcel in) {
            return new OMInfoPlaylist(in);
        }

        public OMInfoPlaylist[] newArray(int size) {
            return new OMInfoPlaylist[size];
        }
    };

    public OMInfoPlaylist() {
        songIds = new ArrayList<String>();
        tagList = new ArrayList<String>();
    }

    /**
     * Reads id, title, coverUrl, creator and description in that order, then each list behind its
     * flag byte, matching writeToParcel.
     */
    private OMInfoPlaylist(Parcel in) {
        id = in.readString();
        title = in.readString();
        coverUrl = in.readString();
        creator = in.readString();
        description = in.readString();

        // Set to null first, so a 0 flag leaves no list and callers of getSongIds or its aliases
        // must handle null.
        songIds = null;
        if (in.readByte() == 1) {
            songIds = new ArrayList<String>();
            in.readList(songIds, String.class.getClassLoader());
        }

        tagList = null;
        if (in.readByte() == 1) {
            tagList = new ArrayList<String>();
            in.readList(tagList, String.class.getClassLoader());
        }
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(id);
        out.writeString(title);
        out.writeString(coverUrl);
        out.writeString(creator);
        out.writeString(description);

        // A flag byte marks whether a list follows, so a null list comes back as null rather than
        // empty; the reader relies on reading this byte before the list.
        if (songIds == null) {
            out.writeByte((byte) (0));
        } else {
            out.writeByte((byte) (1));
            out.writeList(songIds);
        }

        if (tagList == null) {
            out.writeByte((byte) (0));
        } else {
            out.writeByte((byte) (1));
            out.writeList(tagList);
        }
    }

    // The playlist parsers keep the playlist id in coverUrl, the playlist uid in creator, the name
    // in title, the user name in id, the singer flag in description, the album pictures in
    // songIds and the playlist pictures in tagList.
    public void setPlaylistId(String playlistId) {
        this.coverUrl = playlistId;
    }

    public void setPlaylistUid(String playlistUid) {
        this.creator = playlistUid;
    }

    public void setPlaylistName(String playlistName) {
        this.title = playlistName;
    }

    public void setUserName(String userName) {
        this.id = userName;
    }

    public void setIsSinger(String isSinger) {
        this.description = isSinger;
    }

    public String getName() {
        return title;
    }

    public String getUserName() {
        return id;
    }

    public ArrayList<String> getAlbumPicUrls() {
        return songIds;
    }

    /**
     * Returns the same object as getSongIds and getAlbumPicUrls, so a change made through one
     * getter is seen through the others.
     */
    public ArrayList<String> getCoverUrlList() {
        return songIds;
    }

    public ArrayList<String> getPlaylistPicUrls() {
        return tagList;
    }

    public ArrayList<String> getPicUrls() {
        return tagList;
    }

    public ArrayList<String> getImageUrlList() {
        return tagList;
    }
}
