/*
 * Describes a playlist introduction with four strings and an optional string-to-string map, and
 * passes it through parcels. The map is created lazily by getExtras or addExtra, so it may be null
 * until one of them runs. Alias methods expose the same fields under other names: getName and
 * setName use title, getPicUrl and setPicUrl use coverUrl, and getAlbumPicUrls and putAlbumPicUrl
 * go through the extras map.
 */
package com.melnolin.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;

public class PlaylistIntroduce implements Parcelable {

    private String id;
    private String title;
    private String coverUrl;
    private String creator;

    private HashMap<String, String> extras;

    public PlaylistIntroduce(Parcel in) {
        id = in.readString();
        title = in.readString();
        coverUrl = in.readString();
        creator = in.readString();
        // readHashMap returns null when a null map was written, so extras can be null after
        // reading; getExtras and addExtra cover that case.
        extras = in.readHashMap(HashMap.class.getClassLoader());
    }

    /**
     * Returns the live map, not a copy, so entries put into the result are later written by
     * writeToParcel.
     */
    public HashMap getExtras() {
        if (extras == null) {
            extras = new HashMap<>();
        }

        return extras;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(id);
        out.writeString(title);
        out.writeString(coverUrl);
        out.writeString(creator);
        out.writeMap(extras);
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public String getTitle() {
        return title;
    }

    public String getCreator() {
        return creator;
    }

    public int describeContents() {
        return 0;
    }

    public void addExtra(String key, String value) {
        if (extras == null) {
            extras = new HashMap<>();
        }
        extras.put(key, value);
    }

    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setId(String id) {
        this.id = id;
    }

    public static final Creator<PlaylistIntroduce> CREATOR = new Creator<PlaylistIntroduce>() {
        public PlaylistIntroduce createFromParcel(Parcel in) {
            return new PlaylistIntroduce(in);
        }

        public PlaylistIntroduce[] newArray(int size) {
            return new PlaylistIntroduce[size];
        }
    };

    public PlaylistIntroduce() {

    }

    public void setCreator(String creator) {
        this.creator = creator;
    }

    public String getName() {
        return title;
    }

    public void setName(String name) {
        this.title = name;
    }

    public String getPicUrl() {
        return coverUrl;
    }

    public void setPicUrl(String picUrl) {
        this.coverUrl = picUrl;
    }

    /**
     * The playlist description is kept in creator.
     */
    public String getDesc() {
        return creator;
    }

    public void setDesc(String desc) {
        this.creator = desc;
    }

    /**
     * Unchecked because getExtras returns the raw HashMap type; the result is the same map object
     * that addExtra fills.
     */
    @SuppressWarnings("unchecked")
    public HashMap<String, String> getAlbumPicUrls() {
        return getExtras();
    }

    public void putAlbumPicUrl(String key, String url) {
        addExtra(key, url);
    }
}
