package com.melnolin.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The banner that login hands to the main screen. LoginActivity sets the event id as imageUrl, the
 * image as linkUrl, the link as title and the show limit as displaySeconds.
 */
public class PopupBannerInfo implements Parcelable {
    private String imageUrl;
    private String linkUrl;
    private String title;
    private int displaySeconds;

    public PopupBannerInfo() {
    }

    protected PopupBannerInfo(Parcel in) {
        imageUrl = in.readString();
        linkUrl = in.readString();
        title = in.readString();
        displaySeconds = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(imageUrl);
        dest.writeString(linkUrl);
        dest.writeString(title);
        dest.writeInt(displaySeconds);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<PopupBannerInfo> CREATOR = new Creator<PopupBannerInfo>() {
        @Override
        public PopupBannerInfo createFromParcel(Parcel in) {
            return new PopupBannerInfo(in);
        }

        @Override
        public PopupBannerInfo[] newArray(int size) {
            return new PopupBannerInfo[size];
        }
    };

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setLinkUrl(String linkUrl) {
        this.linkUrl = linkUrl;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setDisplaySeconds(int displaySeconds) {
        this.displaySeconds = displaySeconds;
    }

    public String getEventId() {
        return imageUrl;
    }

    public String getImageUrl() {
        return linkUrl;
    }

    public String getLinkUrl() {
        return title;
    }

    public int getShowTimesLimit() {
        return displaySeconds;
    }
}
