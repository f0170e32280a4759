/*
 * Carries a name, count, rank, album and singer between Android components as a Parcelable.
 * writeToParcel and the Parcel constructor must handle the fields in the same order (count, name,
 * rank, album, singer), because a Parcel is read back by position. CREATOR is the hook the
 * framework calls to rebuild an instance.
 */
package com.melnolin.gPhone.parcelable;

import android.os.Parcel;
import android.os.Parcelable;

import com.melnolin.model.Album;
import com.melnolin.model.Singer;

public class CollectAlbumParcelData implements Parcelable {


    public static final String TAG = CollectAlbumParcelData.class.getSimpleName();


    private String name;
    private int count;
    private int rank;
    private Album album;
    private Singer singer;

    public static final Creator<CollectAlbumParcelData> CREATOR = new Creator<CollectAlbumParcelData>() {
        @Override
        public CollectAlbumParcelData createFromParcel(Parcel in) {
            return new CollectAlbumParcelData(in);
        }

        @Override
        public CollectAlbumParcelData[] newArray(int size) {
            return new CollectAlbumParcelData[size];
        }
    };

    /**
     * Reads the fields in exactly the order writeToParcel writes them; swapping two reads would
     * shift every later value.
     */
    protected CollectAlbumParcelData(Parcel in) {
        count  = in.readInt();
        name   = in.readString();
        rank   = in.readInt();
        // Each nested value is read with its own class's loader so the framework can find the
        // concrete type. A null album or singer written by writeParcelable comes back as null.
        album  = in.readParcelable(Album.class.getClassLoader());
        singer = in.readParcelable(Singer.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(count);
        dest.writeString(name);
        dest.writeInt(rank);
        dest.writeParcelable(album,  0);
        dest.writeParcelable(singer, 0);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public CollectAlbumParcelData() {

    }

    public Album getAlbum() {
        return album;
    }

    public String getName() {
        return name;
    }

    public int getCount() {
        return count;
    }

    public void setAlbum(Album album) {
        this.album = album;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
