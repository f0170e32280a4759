/*
 * Bundles a name and a list of Song objects for transfer through parcels, writing the typed list
 * first and then the name. Only setters are exposed, so the values come back out only by
 * rebuilding the object from a parcel.
 */
package com.melnolin.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class NewSong implements Parcelable {

    private String name;

    private ArrayList<Song> songs;

    public void setSongs(ArrayList<Song> songs) {
        this.songs = songs;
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
        out.writeTypedList(songs);
        out.writeString(name);
    }

    public static final Creator<NewSong> CREATOR = new Creator<NewSong>() {
        public NewSong createFromParcel(Parcel in) {
            return new NewSong(in);
        }

        public NewSong[] newArray(int size) {
            return new NewSong[size];
        }
    };

    public NewSong() {

    }

    /**
     * Reads the list before the name, matching writeToParcel, and builds each element with
     * Song.CREATOR.
     */
    private NewSong(Parcel in) {
        songs = in.createTypedArrayList(Song.CREATOR);
        name = in.readString();
    }

}
