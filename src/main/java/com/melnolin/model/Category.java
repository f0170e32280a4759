package com.melnolin.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A song category of the singer overview (song_type): its id and name, read as public fields.
 */
public class Category implements Parcelable {
    public String catId;
    public String name;
    public String title;
    public String typeId;
    public String typeName;

    public Category() {
    }

    protected Category(Parcel in) {
        catId = in.readString();
        name = in.readString();
        title = in.readString();
        typeId = in.readString();
        typeName = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(catId);
        dest.writeString(name);
        dest.writeString(title);
        dest.writeString(typeId);
        dest.writeString(typeName);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Category> CREATOR = new Creator<Category>() {
        @Override
        public Category createFromParcel(Parcel in) {
            return new Category(in);
        }

        @Override
        public Category[] newArray(int size) {
            return new Category[size];
        }
    };
}
