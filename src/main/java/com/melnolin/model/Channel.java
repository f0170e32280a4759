/*
 * Holds a channel's code, icon, name and sort order as a Parcelable. Several accessors are second
 * names for the same three string fields. getChannelId and setChannelId use code, getChannelTitle
 * and setChannelTitle use name, and getImageUrl, getChannelCover and setChannelCover use icon.
 */
package com.melnolin.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 频道信息
 */
public class Channel implements Parcelable {
    private String code;//频道编号
    private String icon;//频道图标
    private String name;//频道名称
    /**
     * Has no getter or setter. It starts at 0 and changes only when read from a parcel.
     */
    private int sortOrder;//排序字段

    public Channel() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes name, code, icon, then sortOrder; the Parcel constructor reads them in the same
     * sequence.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.name);
        dest.writeString(this.code);
        dest.writeString(this.icon);
        dest.writeInt(this.sortOrder);
    }

    public Channel(Parcel in) {
        this.name = in.readString();
        this.code = in.readString();
        this.icon = in.readString();
        this.sortOrder = in.readInt();
    }

    public String getIcon() {
        return icon;
    }

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setName(String name) {
        this.name = name;
    }

    public static final Creator<Channel> CREATOR = new Creator<Channel>() {
        @Override
        public Channel createFromParcel(Parcel source) {
            return new Channel(source);
        }

        @Override
        public Channel[] newArray(int size) {
            return new Channel[size];
        }
    };

    /**
     * Same value as getIcon and getChannelCover.
     */
    public String getImageUrl() {
        return icon;
    }

    public String getChannelId() {
        return code;
    }

    public void setChannelId(String channelId) {
        // Writes code, so getCode changes too.
        this.code = channelId;
    }

    public String getChannelTitle() {
        return name;
    }

    public void setChannelTitle(String channelTitle) {
        this.name = channelTitle;
    }

    public String getChannelCover() {
        return icon;
    }

    public void setChannelCover(String channelCover) {
        this.icon = channelCover;
    }
}
