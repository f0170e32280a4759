/*
 * Carries one music video list item as eight strings and round-trips it through Android parcels.
 * The Parcel constructor and writeToParcel use the same order, with artist before coverUrl even
 * though the fields are declared the other way round, and CREATOR connects the constructor to the
 * framework. url and duration have setters but no getters, so they survive the parcel but cannot
 * be read back through this class.
 */
package com.melnolin.model;

import android.os.Parcel;
import android.os.Parcelable;

public class MVItem implements Parcelable {

    private String itemId;

    private String title;

    private String coverUrl;

    private String artist;

    private String url;

    private String duration;

    private String hdUrl;

    private String sdUrl;

    public static final Creator<MVItem> CREATOR = new Creator<MVItem>() {
        public MVItem createFromParcel(Parcel in) {
            return new MVItem(in);
        }

        public MVItem[] newArray(int size) {
            return new MVItem[size];
        }
    };

    /**
     * Reads in writeToParcel order. Reordering only one side would, for example, put the cover URL
     * into artist and the artist into coverUrl.
     */
    public MVItem(Parcel in) {
        itemId = in.readString();
        title = in.readString();
        artist = in.readString();
        coverUrl = in.readString();
        url = in.readString();
        duration = in.readString();
        hdUrl = in.readString();
        sdUrl = in.readString();

    }

    /**
     * A null field is written and read back as null; no defaults are applied on either side, and
     * the eight values must stay in step with the constructor above.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(itemId);
        dest.writeString(title);
        dest.writeString(artist);
        dest.writeString(coverUrl);
        dest.writeString(url);
        dest.writeString(duration);
        dest.writeString(hdUrl);
        dest.writeString(sdUrl);

    }

    public MVItem() {

    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public String getItemId() {
        return itemId;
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

    public String getSdUrl() {
        return sdUrl;
    }

    public String getArtist() {
        return artist;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }

    public void setItemId(String itemId) {
        this.itemId = itemId;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setHdUrl(String hdUrl) {
        this.hdUrl = hdUrl;
    }

    public void setSdUrl(String sdUrl) {
        this.sdUrl = sdUrl;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }
}
