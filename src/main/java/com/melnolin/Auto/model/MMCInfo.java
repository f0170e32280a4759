/*
 * Carries a track's title, artist and index between Android components as a Parcelable.
 * writeToParcel and the private Parcel constructor must keep the same order (title, then artist,
 * then index), or the fields are read back shifted.
 */
package com.melnolin.Auto.model;

import android.os.Parcel;
import android.os.Parcelable;

public class MMCInfo implements Parcelable {
    private String title;
    private String artist;
    private int index;

    /**
     * CREATOR rebuilds instances only through the private Parcel constructor.
     */
    public static final Creator<MMCInfo> CREATOR = new Creator<MMCInfo>() {
        @Override
        public MMCInfo createFromParcel(Parcel parcel) {
            return new MMCInfo(parcel);
        }

        @Override
        public MMCInfo[] newArray(int i) {
            return new MMCInfo[i];
        }
    };

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(this.title);
        parcel.writeString(this.artist);
        parcel.writeInt(this.index);
    }

    /**
     * Leaves both strings null and the index 0.
     */
    public MMCInfo(){}

    public MMCInfo(String title, String artist, int index){
        this.title = title;
        this.artist = artist;
        this.index = index;
    }

    private MMCInfo(Parcel parcel){
        this.title = parcel.readString();
        this.artist = parcel.readString();
        this.index = parcel.readInt();
    }



    public String getArtist() {
        return artist;
    }

    public String getTitle() {
        return title;
    }

    public int getIndex() {
        return index;
    }

    @Override
    public int describeContents() {
        return 0;
    }

}
