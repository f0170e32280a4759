package com.melnolin.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * One song ranking (rank_song_attribute). Its parser keeps the ranking title in id and the kind in
 * name.
 */
public class RankSongAttribute implements Parcelable {
    private String id;
    private String name;
    private String artist;
    private String genre;
    private String coverUrl;
    private ArrayList<Song> songs;

    public RankSongAttribute() {
    }

    protected RankSongAttribute(Parcel in) {
        id = in.readString();
        name = in.readString();
        artist = in.readString();
        genre = in.readString();
        coverUrl = in.readString();
        songs = in.createTypedArrayList(Song.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        dest.writeString(artist);
        dest.writeString(genre);
        dest.writeString(coverUrl);
        dest.writeTypedList(songs);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<RankSongAttribute> CREATOR = new Creator<RankSongAttribute>() {
        @Override
        public RankSongAttribute createFromParcel(Parcel in) {
            return new RankSongAttribute(in);
        }

        @Override
        public RankSongAttribute[] newArray(int size) {
            return new RankSongAttribute[size];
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

    public void setArtist(String artist) {
        this.artist = artist;
    }

    public void setGenre(String genre) {
        this.genre = genre;
    }

    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }

    public ArrayList<Song> getSongs() {
        return songs;
    }

    public void setSongs(ArrayList<Song> songs) {
        this.songs = songs;
    }

    public String getTitle() {
        return id;
    }

    public ArrayList<Song> getSongList() {
        return songs;
    }
}
