/*
 * Pairs a name with a list of SongAlbumMenuItem entries and moves both through parcels. The songs
 * go first as a typed list, then the name, and the private Parcel constructor rebuilds the list
 * with SongAlbumMenuItem.CREATOR in the same order.
 */
package com.melnolin.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class NewAlbum implements Parcelable {

    private String name;

    private ArrayList<SongAlbumMenuItem> songs;

    public ArrayList<SongAlbumMenuItem> getSongs() {
        return songs;
    }

    public void setSongs(ArrayList<SongAlbumMenuItem> songs) {
        this.songs = songs;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // writeTypedList stores no class name for each element, so the reader must supply the
        // element's CREATOR; a null list is read back as null.
        out.writeTypedList(songs);
        out.writeString(name);
    }

    public static final Creator<NewAlbum> CREATOR = new Creator<NewAlbum>() {
        public NewAlbum createFromParcel(Parcel in) {
            return new NewAlbum(in);
        }

        public NewAlbum[] newArray(int size) {
            return new NewAlbum[size];
        }
    };

    public NewAlbum() {

    }

    private NewAlbum(Parcel in) {
        songs = in.createTypedArrayList(SongAlbumMenuItem.CREATOR);
        name = in.readString();
    }

}
