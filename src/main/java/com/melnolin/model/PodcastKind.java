package com.melnolin.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A kind of podcast channel of the explore list: its id, name and icon.
 */
public class PodcastKind implements Parcelable {
    private String id;
    private String name;
    private String iconUrl;

    public PodcastKind() {
    }

    protected PodcastKind(Parcel in) {
        id = in.readString();
        name = in.readString();
        iconUrl = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        dest.writeString(iconUrl);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<PodcastKind> CREATOR = new Creator<PodcastKind>() {
        @Override
        public PodcastKind createFromParcel(Parcel in) {
            return new PodcastKind(in);
        }

        @Override
        public PodcastKind[] newArray(int size) {
            return new PodcastKind[size];
        }
    };

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }
}
