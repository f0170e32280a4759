/*
 * A title and a list of Parcelable items that can be parcelled. The write order is title then
 * list, and the private constructor used by CREATOR must read them in exactly that order.
 */
package com.melnolin.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * Holds a title and a list of items.
 */
public class HotRecommendation implements Parcelable {

    
    private String title;
 
    private ArrayList<Parcelable> items;

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.title); 
        dest.writeList(this.items);
    }

    public HotRecommendation() {
    }

    private HotRecommendation(Parcel in) {
        this.title = in.readString(); 
        // The element classes are looked up through this class's loader. Elements may be of mixed
        // Parcelable types, and a list that was null on writing reads back as null rather than
        // empty.
        this.items = in.readArrayList(HotRecommendation.class.getClassLoader());
    }

    public static final Creator<HotRecommendation> CREATOR = new Creator<HotRecommendation>() {
        public HotRecommendation createFromParcel(Parcel source) {
            return new HotRecommendation(source);
        }

        public HotRecommendation[] newArray(int size) {
            return new HotRecommendation[size];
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
