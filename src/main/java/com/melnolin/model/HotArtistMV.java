/*
 * A title plus a list of Parcelable items, with getters, setters and a CREATOR that rebuilds
 * instances through the private Parcel constructor.
 */
package com.melnolin.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * Holds a title and items, parcelled as a String and then a list.
 */
public class HotArtistMV implements Parcelable {

    private String title;

    private ArrayList<Parcelable> items;

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.title);
        dest.writeList(this.items);
    }

    public HotArtistMV() {
    }

    private HotArtistMV(Parcel in) {
        this.title = in.readString(); 
        // This class loader finds each element's Parcelable class when reading. writeList records
        // a type for every element, so the list may mix kinds of item.
        this.items = in.readArrayList(HotArtistMV.class.getClassLoader());
    }

    public static final Creator<HotArtistMV> CREATOR = new Creator<HotArtistMV>() {
        public HotArtistMV createFromParcel(Parcel source) {
            return new HotArtistMV(source);
        }

        public HotArtistMV[] newArray(int size) {
            return new HotArtistMV[size];
        }
    };

    public ArrayList<Parcelable> getItems() {
        return items;
    }

    public String getTitle() {
        return title;
    }

    public void setItems(ArrayList<Parcelable> items) {
        this.items = items;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
