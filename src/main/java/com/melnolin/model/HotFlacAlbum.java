/*
 * Holds a title and a list of items that cross a Parcel as a String followed by one Serializable
 * value. CREATOR rebuilds an instance through the private Parcel constructor.
 */
package com.melnolin.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class HotFlacAlbum implements Parcelable {

    private String title;
 
    private ArrayList<Parcelable> items;

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.title);
        // Java serialization writes the whole list at once, so every element must itself be
        // Serializable for this call to succeed. The reader casts the result back unchecked.
        dest.writeSerializable(this.items);
    }

    public HotFlacAlbum() {
    }

    private HotFlacAlbum(Parcel in) {
        this.title = in.readString(); 
        this.items = (ArrayList<Parcelable>) in.readSerializable();
    }

    public static final Creator<HotFlacAlbum> CREATOR = new Creator<HotFlacAlbum>() {
        public HotFlacAlbum createFromParcel(Parcel source) {
            return new HotFlacAlbum(source);
        }

        public HotFlacAlbum[] newArray(int size) {
            return new HotFlacAlbum[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }
}
