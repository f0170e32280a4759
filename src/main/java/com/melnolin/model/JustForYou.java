/*
 * A title and Parcelable items that cross a Parcel together. writeToParcel writes the title and
 * then the list, and the private constructor reached by CREATOR reads them back in the same
 * sequence.
 */
package com.melnolin.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * Holds a title and items.
 */
public class JustForYou implements Parcelable {

    private String title;

    private ArrayList<Parcelable> items;

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.title);
        dest.writeList(this.items);
    }

    public JustForYou() {
    }

    private JustForYou(Parcel in) {
        this.title = in.readString(); 
        // This class's loader resolves the type that writeList recorded for each element. A null
        // list on the writing side yields null here.
        this.items = in.readArrayList(JustForYou.class.getClassLoader());
    }

    public static final Creator<JustForYou> CREATOR = new Creator<JustForYou>() {
        public JustForYou createFromParcel(Parcel source) {
            return new JustForYou(source);
        }

        public JustForYou[] newArray(int size) {
            return new JustForYou[size];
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
