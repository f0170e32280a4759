/*
 * Pairs a title with a list of Banner entries and passes both through parcels, title first, then a
 * typed list rebuilt with Banner.CREATOR.
 */
package com.melnolin.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class PodcastBanners implements Parcelable {

    private String title;

    private ArrayList<Banner> banners;

    public PodcastBanners(Parcel in) {
        title = in.readString();
        // readTypedList fills an existing list, so one is created first. The no-argument
        // constructor also makes one and no setter replaces it, so getBanners never returns null.
        banners = new ArrayList<Banner>();
        in.readTypedList(banners, Banner.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(title);
        out.writeTypedList(banners);
    }

    public static final Creator<PodcastBanners> CREATOR = new Creator<PodcastBanners>() {
        public PodcastBanners createFromParcel(Parcel in) {
            return new PodcastBanners(in);
        }

        public PodcastBanners[] newArray(int size) {
            return new PodcastBanners[size];
        }
    };

    public PodcastBanners() {
        banners = new ArrayList<Banner>();
    }

    public ArrayList<Banner> getBanners() {
        return banners;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int describeContents() {
        return 0;
    }

}
