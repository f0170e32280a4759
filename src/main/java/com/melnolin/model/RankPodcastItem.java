package com.melnolin.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * A ranking of podcast episodes: its id, title and the episodes as songs.
 */
public class RankPodcastItem implements Parcelable {
    private String id;
    private String title;
    private ArrayList<Song> songs;

    public RankPodcastItem() {
    }

    protected RankPodcastItem(Parcel in) {
        id = in.readString();
        title = in.readString();
        songs = in.createTypedArrayList(Song.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(title);
        dest.writeTypedList(songs);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<RankPodcastItem> CREATOR = new Creator<RankPodcastItem>() {
        @Override
        public RankPodcastItem createFromParcel(Parcel in) {
            return new RankPodcastItem(in);
        }

        @Override
        public RankPodcastItem[] newArray(int size) {
            return new RankPodcastItem[size];
        }
    };

    public void setId(String id) {
        this.id = id;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public ArrayList<Song> getSongs() {
        return songs;
    }

    public void setSongs(ArrayList<Song> songs) {
        this.songs = songs;
    }
}
