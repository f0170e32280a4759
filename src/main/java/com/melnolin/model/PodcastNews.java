package com.melnolin.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * The podcast news page: its banners and its categories.
 */
public class PodcastNews implements Parcelable {
    private PodcastBanners banners;
    private ArrayList<PodcastCategory> categories = new ArrayList<PodcastCategory>();

    public PodcastNews() {
    }

    protected PodcastNews(Parcel in) {
        banners = in.readParcelable(PodcastBanners.class.getClassLoader());
        categories = in.createTypedArrayList(PodcastCategory.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(banners, flags);
        dest.writeTypedList(categories);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<PodcastNews> CREATOR = new Creator<PodcastNews>() {
        @Override
        public PodcastNews createFromParcel(Parcel in) {
            return new PodcastNews(in);
        }

        @Override
        public PodcastNews[] newArray(int size) {
            return new PodcastNews[size];
        }
    };

    public PodcastBanners getBanners() {
        return banners;
    }

    public void setBanners(PodcastBanners banners) {
        this.banners = banners;
    }

    public ArrayList<PodcastCategory> getCategories() {
        return categories;
    }
}
