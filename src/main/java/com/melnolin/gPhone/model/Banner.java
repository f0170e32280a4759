package com.melnolin.gPhone.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * A banner of the legacy music wall (home_banner): its title and picture, and what a click opens
 * (click type with an album, singer, song or playlist id, or a web URL).
 */
public class Banner implements Serializable, Parcelable {
    private String bannerId;
    private String bannerTitle;
    private Integer clickType;
    private String albumId;
    private String songId;
    private String playListId;
    private String picUrl;
    private String playUrl;
    private String url;
    private String singerId;

    public Banner() {
    }

    protected Banner(Parcel in) {
        bannerId = in.readString();
        bannerTitle = in.readString();
        clickType = (Integer) in.readValue(Integer.class.getClassLoader());
        albumId = in.readString();
        songId = in.readString();
        playListId = in.readString();
        picUrl = in.readString();
        playUrl = in.readString();
        url = in.readString();
        singerId = in.readString();
    }

    /**
     * The music wall hands its banners to its edit and sort screens as parcelables.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(bannerId);
        dest.writeString(bannerTitle);
        dest.writeValue(clickType);
        dest.writeString(albumId);
        dest.writeString(songId);
        dest.writeString(playListId);
        dest.writeString(picUrl);
        dest.writeString(playUrl);
        dest.writeString(url);
        dest.writeString(singerId);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Banner> CREATOR = new Creator<Banner>() {
        @Override
        public Banner createFromParcel(Parcel in) {
            return new Banner(in);
        }

        @Override
        public Banner[] newArray(int size) {
            return new Banner[size];
        }
    };

    public void setBannerId(String bannerId) {
        this.bannerId = bannerId;
    }

    public String getBannerTitle() {
        return bannerTitle;
    }

    public void setBannerTitle(String bannerTitle) {
        this.bannerTitle = bannerTitle;
    }

    public Integer getClickType() {
        return clickType;
    }

    public void setClickType(Integer clickType) {
        this.clickType = clickType;
    }

    public String getAlbumId() {
        return albumId;
    }

    public void setAlbumId(String albumId) {
        this.albumId = albumId;
    }

    public void setSongId(String songId) {
        this.songId = songId;
    }

    public String getPlayListId() {
        return playListId;
    }

    public void setPlayListId(String playListId) {
        this.playListId = playListId;
    }

    public String getPicUrl() {
        return picUrl;
    }

    public void setPicUrl(String picUrl) {
        this.picUrl = picUrl;
    }

    public void setPlayUrl(String playUrl) {
        this.playUrl = playUrl;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getsingerId() {
        return singerId;
    }

    public void setsingerId(String singerId) {
        this.singerId = singerId;
    }
}
