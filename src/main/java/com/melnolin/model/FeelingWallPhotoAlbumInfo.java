/*
 * Carries four strings for a photo album entry and passes them through a Parcel. writeToParcel and
 * the protected Parcel constructor handle title, cover, date and url in the same order, and
 * CREATOR builds instances through that constructor.
 */
package com.melnolin.model;

import android.os.Parcel;
import android.os.Parcelable;

public class FeelingWallPhotoAlbumInfo implements Parcelable {

    private String title;
    private String cover;
    private String date;
    private String url;

    public FeelingWallPhotoAlbumInfo() {
    }


    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The Parcel constructor reads by position, so reordering these writes without also
        // reordering the reads would swap values between fields.
        dest.writeString(this.title);
        dest.writeString(this.cover);
        dest.writeString(this.date);
        dest.writeString(this.url);
    }

    protected FeelingWallPhotoAlbumInfo(Parcel in) {
        this.title = in.readString();
        this.cover = in.readString();
        this.date = in.readString();
        this.url = in.readString();
    }

    public static final Creator<FeelingWallPhotoAlbumInfo> CREATOR = new Creator<FeelingWallPhotoAlbumInfo>() {
        public FeelingWallPhotoAlbumInfo createFromParcel(Parcel source) {
            return new FeelingWallPhotoAlbumInfo(source);
        }

        public FeelingWallPhotoAlbumInfo[] newArray(int size) {
            return new FeelingWallPhotoAlbumInfo[size];
        }
    };

    public String getUrl() {
        return url;
    }

    public String getTitle() {
        return title;
    }

    public String getCover() {
        return cover;
    }

    public String getDate() {
        return date;
    }

    @Override
    public int describeContents() {
        // Returns 0 because the object writes only strings and no file descriptors.
        return 0;
    }

    // --Set--
    public void setUrl(String url) {
        this.url = url;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public void setDate(String date) {
        this.date = date;
    }
}
