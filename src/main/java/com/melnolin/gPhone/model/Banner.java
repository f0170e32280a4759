package com.melnolin.gPhone.model;

import java.io.Serializable;

/**
 * A banner of the legacy music wall (home_banner): its title and picture, and what a click opens
 * (click type with an album, singer, song or playlist id, or a web URL).
 */
public class Banner implements Serializable {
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
