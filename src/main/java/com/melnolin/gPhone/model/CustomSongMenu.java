package com.melnolin.gPhone.model;

/**
 * One of the user's own playlists as the legacy playlist list gives it: id, title, type, time
 * stamp and place in the list.
 */
public class CustomSongMenu {
    private String id;
    private String title;
    private String type;
    private String timestamp;
    private String index;

    public CustomSongMenu() {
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

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public String getIndex() {
        return index;
    }

    public void setIndex(String index) {
        this.index = index;
    }
}
