/*
 * Holds an introduction entry made of five strings and a string map, passed through a Parcel in
 * field order with the map last. Several accessors are aliases over the same fields: name is
 * title, picUrl is image and setId writes url. getMap, getAlbumPicUrls, putEntry and
 * putAlbumPicUrl all reach the one map and create it on first use.
 */
package com.melnolin.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;

public class JFYRecIntroduce implements Parcelable {

    private String title;
    private String subtitle;
    private String image;
    private String url;
    private String desc;
    private HashMap<String, String> map;

    public JFYRecIntroduce(Parcel in) {
        this.title = in.readString();
        this.subtitle = in.readString();
        this.image = in.readString();
        this.url = in.readString();
        this.desc = in.readString();
        // Stored values are resolved through the given loader. writeMap writes a null map as a
        // marker, so a null map comes back as null rather than empty.
        this.map = in.readHashMap(HashMap.class.getClassLoader());
    }

    /**
     * Returns a raw HashMap, which getAlbumPicUrls narrows to String keys and values without a
     * check. The map is created once and then reused, so a put through any of the entry methods
     * lands in the same map.
     */
    public HashMap getMap() {
        if (map == null) {
            map = new HashMap<String,String>();
        }
        return map;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.title);
        dest.writeString(this.subtitle);
        dest.writeString(this.image);
        dest.writeString(this.url);
        dest.writeString(this.desc);
        dest.writeMap(this.map);
    }

    public JFYRecIntroduce() {
    }

    public static final Creator<JFYRecIntroduce> CREATOR = new Creator<JFYRecIntroduce>() {
        public JFYRecIntroduce createFromParcel(Parcel source) {
            return new JFYRecIntroduce(source);
        }

        public JFYRecIntroduce[] newArray(int size) {
            return new JFYRecIntroduce[size];
        }
    };

    public String getImage() {
        return image;
    }

    public String getDesc() {
        return desc;
    }

    public String getUrl() {
        return url;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Same effect as putAlbumPicUrl. Both go through getAlbumPicUrls, so a null map is created
     * before the put.
     */
    public void putEntry(String head, String value) {
        getAlbumPicUrls().put(head, value);
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setTitle(String _title) {
        this.title = _title;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    /**
     * setId and setUrl write the same field, so whichever runs last wins.
     */
    public void setId(String id) {
        this.url = id;
    }

    public String getName() {
        return title;
    }

    public void setName(String name) {
        this.title = name;
    }

    public String getPicUrl() {
        return image;
    }

    public void setPicUrl(String picUrl) {
        this.image = picUrl;
    }

    @SuppressWarnings("unchecked")
    public HashMap<String, String> getAlbumPicUrls() {
        return getMap();
    }

    public void putAlbumPicUrl(String key, String url) {
        getAlbumPicUrls().put(key, url);
    }
}
