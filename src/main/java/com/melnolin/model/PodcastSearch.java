package com.melnolin.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The result of the podcast search request (PodcastSearchApi).
 */
public class PodcastSearch implements Parcelable {
    public PodcastSearch() {
    }

    protected PodcastSearch(Parcel in) {
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<PodcastSearch> CREATOR = new Creator<PodcastSearch>() {
        @Override
        public PodcastSearch createFromParcel(Parcel in) {
            return new PodcastSearch(in);
        }

        @Override
        public PodcastSearch[] newArray(int size) {
            return new PodcastSearch[size];
        }
    };
}
