package com.melnolin.gPhone.model;

/**
 * A recommended playlist of the legacy recommendation list: its id, title and picture.
 */
public class PlayList {
    private String id;
    private String title;
    private String picUrl;

    public PlayList() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setPicUrl(String picUrl) {
        this.picUrl = picUrl;
    }
}
