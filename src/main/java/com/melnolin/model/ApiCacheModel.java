/*
 * Carries four text values (title, subtitle, image URL and target URL) and parcels them in
 * declaration order. CREATOR rebuilds an instance through the protected Parcel constructor.
 */
package com.melnolin.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * API缓存模型类
 */
public class ApiCacheModel implements Parcelable {
    /**
     * All four fields start as empty strings. A new instance therefore returns "" rather than null
     * from its getters until a setter, or a parcel, supplies null.
     */
    private String title = "";
    private String subtitle = "";
    private String imageUrl = "";
    private String targetUrl = "";

    public ApiCacheModel() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.title);
        dest.writeString(this.subtitle);
        dest.writeString(this.imageUrl);
        dest.writeString(this.targetUrl);
    }

    /**
     * Reads the strings in the same sequence writeToParcel writes them. The initial "" values are
     * overwritten, even by null if a null string was written.
     */
    protected ApiCacheModel(Parcel in) {
        this.title = in.readString();
        this.subtitle = in.readString();
        this.imageUrl = in.readString();
        this.targetUrl = in.readString();
    }

    public static final Creator<ApiCacheModel> CREATOR = new Creator<ApiCacheModel>() {
        @Override
        public ApiCacheModel createFromParcel(Parcel source) {
            return new ApiCacheModel(source);
        }

        @Override
        public ApiCacheModel[] newArray(int size) {
            return new ApiCacheModel[size];
        }
    };

    public String getSubtitle() {
        return subtitle;
    }

    public String getTargetUrl() {
        return targetUrl;
    }

    public String getTitle() {
        return title;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public void setTargetUrl(String targetUrl) {
        this.targetUrl = targetUrl;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }
}
