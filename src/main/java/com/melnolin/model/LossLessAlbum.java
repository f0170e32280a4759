/*
 * Holds a lossless album listing, a title string and a list of Parcelable tracks, and moves both
 * across Android parcels. writeToParcel and the private Parcel constructor are paired through
 * CREATOR. Tracks are written as a generic list, so each element carries its own type and is
 * rebuilt with this class's class loader.
 */
package com.melnolin.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * Parcel layout is title first, then tracks as one list. The reading constructor must
 * keep this order.
 */
public class LossLessAlbum implements Parcelable {

    // 无损专辑歌单标头
    private String title;

    // 无损歌曲专辑
    private ArrayList<Parcelable> tracks;

    public ArrayList<Parcelable> getTracks() {
        return tracks;
    }

    public void setTracks(ArrayList<Parcelable> tracks) {
        this.tracks = tracks;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(title);
        out.writeList(tracks);
    }

    public static final Creator<LossLessAlbum> CREATOR = new Creator<LossLessAlbum>() {
        public LossLessAlbum createFromParcel(Parcel in) {
            return new LossLessAlbum(in);
        }

        public LossLessAlbum[] newArray(int size) {
            return new LossLessAlbum[size];
        }
    };

    public LossLessAlbum() {

    }

    private LossLessAlbum(Parcel in) {
        title = in.readString();
        // readArrayList returns a new list, or null when a null list was written, so tracks can be
        // null after a round trip.
        tracks = in.readArrayList(LossLessAlbum.class.getClassLoader());
    }
}
