package com.melnolin.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The result of the podcast explore request (PodcastExploreApi).
 */
public class PodcastExplore implements Parcelable {
    public PodcastExplore() {
    }

    protected PodcastExplore(Parcel in) {
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<PodcastExplore> CREATOR = new Creator<PodcastExplore>() {
        @Override
        public PodcastExplore createFromParcel(Parcel in) {
            return new PodcastExplore(in);
        }

        @Override
        public PodcastExplore[] newArray(int size) {
            return new PodcastExplore[size];
        }
    };
}
