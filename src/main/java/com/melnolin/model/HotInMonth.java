/*
 * A titled list of Parcelable items that can cross a Parcel. writeToParcel puts the title and then
 * the list, and the private constructor, reached through CREATOR, reads them back in that order.
 */
package com.melnolin.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * Holds a title and a list of items.
 */
public class HotInMonth implements Parcelable {

    private String title;

    private ArrayList<Parcelable> items;

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.title);
        dest.writeList(this.items);
    }

    public HotInMonth() {
    }

    private HotInMonth(Parcel in) {
        this.title = in.readString();
        // On reading, this class's loader resolves the Parcelable type recorded for each element.
        // A null list written by writeList comes back as null.
        this.items = in.readArrayList(HotInMonth.class.getClassLoader());
    }

    public static final Creator<HotInMonth> CREATOR = new Creator<HotInMonth>() {
        public HotInMonth createFromParcel(Parcel source) {
            return new HotInMonth(source);
        }

        public HotInMonth[] newArray(int size) {
            return new HotInMonth[size];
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
