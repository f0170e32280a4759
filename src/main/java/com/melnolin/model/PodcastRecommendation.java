package com.melnolin.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * The podcast recommendation row of the music-info home: a title and its items.
 */
public class PodcastRecommendation implements Parcelable {
    private String title;
    private ArrayList<Parcelable> items;

    public PodcastRecommendation() {
    }

    protected PodcastRecommendation(Parcel in) {
        title = in.readString();
        items = in.readArrayList(PodcastRecommendation.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeList(items);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<PodcastRecommendation> CREATOR = new Creator<PodcastRecommendation>() {
        @Override
        public PodcastRecommendation createFromParcel(Parcel in) {
            return new PodcastRecommendation(in);
        }

        @Override
        public PodcastRecommendation[] newArray(int size) {
            return new PodcastRecommendation[size];
        }
    };

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public ArrayList<Parcelable> getItems() {
        return items;
    }

    public void setItems(ArrayList<Parcelable> items) {
        this.items = items;
    }
}
