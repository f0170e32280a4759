package com.melnolin.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Artist model. The singer parsers and CollectSingerContract keep the display name in alias, the
 * picture URL in name, the introduction in imageUrl, the follow flag in region ("0" followed), the
 * rights in bio, the sort index in rank and the time stamp in playCount.
 */
public class Singer implements Parcelable {
    private String id;
    private String name;
    private String alias;
    private String region;
    private int rank;
    private String bio;
    private String imageUrl;
    private long playCount;
    private ArrayList<HashMap<String, String>> attributes;
    private Album latestAlbum;
    private ArrayList<Album> albums;
    private ArrayList<Song> songs;
    private ArrayList<MV> mvs;

    public Singer() {
    }

    @SuppressWarnings("unchecked")
    protected Singer(Parcel in) {
        id = in.readString();
        name = in.readString();
        alias = in.readString();
        region = in.readString();
        rank = in.readInt();
        bio = in.readString();
        imageUrl = in.readString();
        playCount = in.readLong();
        attributes = (ArrayList<HashMap<String, String>>) in.readSerializable();
        latestAlbum = in.readParcelable(Album.class.getClassLoader());
        albums = in.createTypedArrayList(Album.CREATOR);
        songs = in.createTypedArrayList(Song.CREATOR);
        mvs = in.createTypedArrayList(MV.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        dest.writeString(alias);
        dest.writeString(region);
        dest.writeInt(rank);
        dest.writeString(bio);
        dest.writeString(imageUrl);
        dest.writeLong(playCount);
        dest.writeSerializable(attributes);
        dest.writeParcelable(latestAlbum, flags);
        dest.writeTypedList(albums);
        dest.writeTypedList(songs);
        dest.writeTypedList(mvs);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Singer> CREATOR = new Creator<Singer>() {
        @Override
        public Singer createFromParcel(Parcel in) {
            return new Singer(in);
        }

        @Override
        public Singer[] newArray(int size) {
            return new Singer[size];
        }
    };

    public String getId() {
        return id;
    }

    public String getSingerId() {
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

    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public String getRegion() {
        return region;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public int getRank() {
        return rank;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public String getBio() {
        return bio;
    }

    public void setBio(String bio) {
        this.bio = bio;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public long getPlayCount() {
        return playCount;
    }

    public void setPlayCount(long playCount) {
        this.playCount = playCount;
    }

    public ArrayList<HashMap<String, String>> getAttributes() {
        return attributes;
    }

    public void setAttributes(ArrayList<HashMap<String, String>> attributes) {
        this.attributes = attributes;
    }

    public Album getLatestAlbum() {
        return latestAlbum;
    }

    public void setLatestAlbum(Album latestAlbum) {
        this.latestAlbum = latestAlbum;
    }

    public ArrayList<Album> getAlbums() {
        return albums;
    }

    public void setAlbums(ArrayList<Album> albums) {
        this.albums = albums;
    }

    public ArrayList<Song> getSongs() {
        return songs;
    }

    public void setSongs(ArrayList<Song> songs) {
        this.songs = songs;
    }

    public ArrayList<MV> getMvs() {
        return mvs;
    }

    public void setMvs(ArrayList<MV> mvs) {
        this.mvs = mvs;
    }
}
