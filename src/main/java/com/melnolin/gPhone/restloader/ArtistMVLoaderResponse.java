/*
 * Holds one page of music-video results, meaning the paging counters and the list of ArtistMV
 * items, and lets that page travel between components as a Parcelable. writeToParcel and the
 * Parcel constructor must write and read the fields in exactly the same order. A one-byte flag
 * comes before the list, so a null list survives the round trip as null rather than as an empty
 * list.
 */
package com.melnolin.gPhone.restloader;

import android.os.Parcel;
import android.os.Parcelable;

import com.melnolin.model.ArtistMV;

import java.util.ArrayList;

public class ArtistMVLoaderResponse implements Parcelable {

    private int totalItems;
    private int totalPages;
    private int defaultPageItems;
    private int currentPage;
    private int currentPageItems;

    private ArrayList<ArtistMV> mvItems;

    public ArtistMVLoaderResponse() {}

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        // The order of these writes is the wire format; the Parcel constructor reads the five ints
        // back in the same sequence.
        dest.writeInt(totalItems);
        dest.writeInt(totalPages);
        dest.writeInt(defaultPageItems);
        dest.writeInt(currentPage);
        dest.writeInt(currentPageItems);
        // Flag byte 0 means the list is null and 1 means a list follows. An empty list is written
        // with flag 1, so it comes back empty, not null.
        if (mvItems == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeList(mvItems);
        }
    }

    public ArtistMVLoaderResponse(Parcel in) {
        totalItems = in.readInt();
        totalPages = in.readInt();
        defaultPageItems = in.readInt();
        currentPage = in.readInt();
        currentPageItems = in.readInt();
        // Any flag value other than 1 is read as a null list.
        byte mvItemsNull = in.readByte();
        if (mvItemsNull == 1) {
            mvItems = new ArrayList<ArtistMV>();
            // The ArtistMV class loader lets readList rebuild each element as its own type.
            in.readList(mvItems, ArtistMV.class.getClassLoader());
        } else {
            mvItems = null;
        }
    }

    /**
     * Required by the Parcelable contract; createFromParcel delegates to the Parcel constructor
     * above.
     */
    public static final Creator<ArtistMVLoaderResponse> CREATOR = new Creator<ArtistMVLoaderResponse>() {
        public ArtistMVLoaderResponse createFromParcel(Parcel source) {
            return new ArtistMVLoaderResponse(source);
        }

        public ArtistMVLoaderResponse[] newArray(int size) {
            return new ArtistMVLoaderResponse[size];
        }
    };

    public int getCurrentPage() {
        return currentPage;
    }

    public ArrayList<ArtistMV> getMvItems() {
        return mvItems;
    }

    public int getTotalPages() {
        return totalPages;
    }

    public void setCurrentPage(int currentPage) {
        this.currentPage = currentPage;
    }

    public void setCurrentPageItems(int currentPageItems) {
        this.currentPageItems = currentPageItems;
    }

    public void setMvItems(ArrayList<ArtistMV> mvItems) {
        this.mvItems = mvItems;
    }

    public void setDefaultPageItems(int defaultPageItems) {
        this.defaultPageItems = defaultPageItems;
    }

    public void setTotalItems(int totalItems) {
        this.totalItems = totalItems;
    }

    public void setTotalPages(int totalPages) {
        this.totalPages = totalPages;
    }
}
