package com.melnolin.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * A podcast category: its id, name and description, and its podcasts.
 */
public class PodcastCategory implements Parcelable {
    private String id;
    private String name;
    private String description;
    private ArrayList<Podcast> podcasts;

    public PodcastCategory() {
    }

    protected PodcastCategory(Parcel in) {
        id = in.readString();
        name = in.readString();
        description = in.readString();
        podcasts = in.createTypedArrayList(Podcast.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        dest.writeString(description);
        dest.writeTypedList(podcasts);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<PodcastCategory> CREATOR = new Creator<PodcastCategory>() {
        @Override
        public PodcastCategory createFromParcel(Parcel in) {
            return new PodcastCategory(in);
        }

        @Override
        public PodcastCategory[] newArray(int size) {
            return new PodcastCategory[size];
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

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public ArrayList<Podcast> getPodcasts() {
        return podcasts;
    }

    public void setPodcasts(ArrayList<Podcast> podcasts) {
        this.podcasts = podcasts;
    }
}
