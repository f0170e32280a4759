/*
 * Holds a singer's name, alias and region, with getters, setters and Parcel support. The three
 * strings are written and read in the order name, alias, region.
 */
package com.melnolin.model;

import android.os.Parcel;
import android.os.Parcelable;

public class LibrarySinger implements Parcelable {

    private String name;
    private String alias;
    private String region;

    public LibrarySinger() {
    }


    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.name);
        dest.writeString(this.alias);
        dest.writeString(this.region);
    }

    /**
     * A public constructor that CREATOR also uses. It must read in the same order writeToParcel
     * writes.
     */
    public LibrarySinger(Parcel in) {
        this.name = in.readString();
        this.alias = in.readString();
        this.region = in.readString();
    }

    public static final Creator<LibrarySinger> CREATOR = new Creator<LibrarySinger>() {
        public LibrarySinger createFromParcel(Parcel source) {
            return new LibrarySinger(source);
        }

        public LibrarySinger[] newArray(int size) {
            return new LibrarySinger[size];
        }
    };

    public String getName() {
        return name;
    }

    public String getAlias() {
        return alias;
    }

    public String getRegion() {
        return region;
    }

    // --Set--
    public void setName(String name) {
        this.name = name;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    /**
     * Returns the alias alone, so converting the object to text shows the alias. This returns null
     * when alias is unset.
     */
    @Override
    public String toString() {
        return alias;
    }
}
