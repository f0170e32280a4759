/*
 * Holds a category's name and URL as a Parcelable. The two strings are written name first, then
 * url, and the Parcel constructor reads them back in that same sequence.
 */
package com.melnolin.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 分类
 */
public class ArtistMVMenu implements Parcelable {
    private String url;// 地址
    private String name;// 分类名称

    public ArtistMVMenu() {
    }

    public static final Parcelable.Creator<ArtistMVMenu> CREATOR = new Parcelable.Creator<ArtistMVMenu>() {
        @Override
        public ArtistMVMenu createFromParcel(Parcel source) {
            return new ArtistMVMenu(source);
        }

        @Override
        public ArtistMVMenu[] newArray(int size) {
            return new ArtistMVMenu[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The name is written before the url, unlike the field declarations. The Parcel
        // constructor must match this, because swapping one side swaps the two values.
        dest.writeString(this.name);
        dest.writeString(this.url);
    }

    public ArtistMVMenu(Parcel in) {
        this.name = in.readString();
        this.url = in.readString();
    }

    public String getUrl() {
        return url;
    }

    public String getName() {
        return name;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setName(String name) {
        this.name = name;
    }
}
