package com.melnolin.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Eight strings travel through a Parcel in a fixed order: mvId, title, artist, imageUrl, url,
 * duration, hdUrl, sdUrl.
 */
public class MV implements Parcelable {

    private String mvId;

    private String title;

    private String artist;

    private String imageUrl;

    private String url;

    private String duration;

    private String hdUrl;

    private String sdUrl;

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mvId);
        dest.writeString(title);
        dest.writeString(artist);
        dest.writeString(imageUrl);
        dest.writeString(url);
        dest.writeString(duration);
        dest.writeString(hdUrl);
        dest.writeString(sdUrl);
    }

    public static final Creator<MV> CREATOR = new Creator<MV>() {
        public MV createFromParcel(Parcel in) {
            return new MV(in);
        }

        public MV[] newArray(int size) {
            return new MV[size];
        }
    };

    public MV() {

    }

    /**
     * Reads in exactly the order writeToParcel wrote. A field written as null comes back as null.
     */
    public MV(Parcel in) {
        mvId = in.readString();
        title = in.readString();
        artist = in.readString();
        imageUrl = in.readString();
        url = in.readString();
        duration = in.readString();
        hdUrl = in.readString();
        sdUrl = in.readString();
    }

    public String getUrl() {
        return url;
    }

    public String getSdUrl() {
        return sdUrl;
    }

    public String getTitle() {
        return title;
    }

    public String getHdUrl() {
        return hdUrl;
    }

    public int describeContents() {
        return 0;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getMvId() {
        return mvId;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setSdUrl(String sdUrl) {
        this.sdUrl = sdUrl;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setHdUrl(String hdUrl) {
        this.hdUrl = hdUrl;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setMvId(String mvId) {
        this.mvId = mvId;
    }
}
