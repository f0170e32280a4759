/*
 * Pairs a title with Parcelable items for passing through a Parcel. The title is written first and
 * the list second, and CREATOR hands the Parcel to the private constructor, which reads in the
 * same order.
 */
package com.melnolin.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * Holds a title and items.
 */
public class HotPlayList implements Parcelable {

    private String title;

    private ArrayList<Parcelable> items;

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.title);
        dest.writeList(this.items);
    }

    public HotPlayList() {
    }

    private HotPlayList(Parcel in) {
        this.title = in.readString(); 
        // writeList tags each element with its type, and this loader turns those tags back into
        // classes. If the list was null when written, the field is null here.
        this.items = in.readArrayList(HotPlayList.class.getClassLoader());
    }

    public static final Creator<HotPlayList> CREATOR = new Creator<HotPlayList>() {
        public HotPlayList createFromParcel(Parcel source) {
            return new HotPlayList(source);
        }

        public HotPlayList[] newArray(int size) {
            return new HotPlayList[size];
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
