/*
 * Holds a menu entry's title, image URL, id, URL and tag, and passes it between Android components
 * as a Parcelable. The no-argument constructor leaves every field null, so values come from the
 * setters. setKind writes the id field and getName reads the title, so those are other names for
 * the same two fields. writeToParcel and the private Parcel constructor must keep the five strings
 * in the same order, because a Parcel is read back by position.
 */
package com.melnolin.model;

import android.os.Parcel;
import android.os.Parcelable;

public class SongAlbumMenuItem implements Parcelable {
    private String title;
    private String imageUrl;
    private String id;
    private String url;
    private String tag;

    public SongAlbumMenuItem() {

    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.title);
        dest.writeString(this.imageUrl);
        dest.writeString(this.id);
        dest.writeString(this.url);
        dest.writeString(this.tag);
    }

    private SongAlbumMenuItem(Parcel in) {
        this.title = in.readString();
        this.imageUrl = in.readString();
        this.id = in.readString();
        this.url = in.readString();
        this.tag = in.readString();
    }

    /**
     * The private Parcel constructor can only be reached through this CREATOR, which the platform
     * finds by that name.
     */
    public static final Creator<SongAlbumMenuItem> CREATOR = new Creator<SongAlbumMenuItem>() {
        @Override
        public SongAlbumMenuItem createFromParcel(Parcel source) {
            return new SongAlbumMenuItem(source);
        }

        @Override
        public SongAlbumMenuItem[] newArray(int size) {
            return new SongAlbumMenuItem[size];
        }
    };

    public String getImageUrl() {
        return imageUrl;
    }

    public String getUrl() {
        return url;
    }

    public String getTitle() {
        return title;
    }

    public String getId() {
        return id;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * Returns the title itself, so it is null until setTitle is called.
     */
    @Override
    public String toString() {
        return title;
    }

    public void setKind(String kind) {
        // A kind replaces any id set earlier, and getId then returns the kind.
        this.id = kind;
    }

    public String getName() {
        return title;
    }
}
