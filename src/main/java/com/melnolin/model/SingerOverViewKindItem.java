/*
 * Carries a singer kind's name, id and image URL between Android components as a Parcelable.
 * writeToParcel and the Parcel constructor must handle the three strings in the same order (name,
 * id, imageUrl), because a Parcel is read back by position.
 */
package com.melnolin.model;

import android.os.Parcel;
import android.os.Parcelable;

public class SingerOverViewKindItem implements android.os.Parcelable {

    public String name;
    public String id;
    public String imageUrl;

    public SingerOverViewKindItem(String n, String i, String u) {
        name = n;
        id = i;
        imageUrl = u;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.name);
        dest.writeString(this.id);
        dest.writeString(this.imageUrl);
    }

    protected SingerOverViewKindItem(Parcel in) {
        this.name = in.readString();
        this.id = in.readString();
        this.imageUrl = in.readString();
    }

    /**
     * The platform uses this to rebuild items from a Parcel, so its name must stay CREATOR.
     */
    public static final Creator<SingerOverViewKindItem> CREATOR = new Creator<SingerOverViewKindItem>() {
        @Override
        public SingerOverViewKindItem createFromParcel(Parcel source) {
            return new SingerOverViewKindItem(source);
        }

        @Override
        public SingerOverViewKindItem[] newArray(int size) {
            return new SingerOverViewKindItem[size];
        }
    };
}
