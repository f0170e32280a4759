/*
 * Carries a home-screen banner's id, texts, time strings, link data and image URLs as a
 * Parcelable. writeToParcel and the Parcel constructor share one field sequence that differs from
 * declaration order, and CREATOR joins them. beginTime, extra and remark have setters but no
 * getters in this class, so they only travel along inside parcels.
 */
package com.melnolin.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 首页banners图片信息
 */
public class Banner implements Parcelable {
    private int bannerId;
    private String title;
    private String subtitle;
    private String description;
    private String extra;
    private String beginTime;
    private String endTime;
    private String remark;
    private String targetUrl;
    private String imageUrl;
    private String thumbnail;//缩略图
    private String linkType;

    /**
     * Reads bannerId as an int, then eleven strings in the sequence writeToParcel uses: title,
     * imageUrl, extra, targetUrl, description, subtitle, beginTime, linkType, thumbnail, endTime,
     * remark. A new field must take the same position on both sides, or later strings land in the
     * wrong fields.
     */
    public Banner(Parcel in) {
        this.bannerId = in.readInt();
        this.title = in.readString();
        this.imageUrl = in.readString();
        this.extra = in.readString();
        this.targetUrl = in.readString();
        this.description = in.readString();
        this.subtitle = in.readString();
        this.beginTime = in.readString();
        this.linkType = in.readString();
        this.thumbnail = in.readString();
        this.endTime = in.readString();
        this.remark = in.readString();
    }

    /**
     * Must stay in step with the Parcel constructor. bannerId is the only int and is written
     * first.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.bannerId);
        dest.writeString(this.title);
        dest.writeString(this.imageUrl);
        dest.writeString(this.extra);
        dest.writeString(this.targetUrl);
        dest.writeString(this.description);
        dest.writeString(this.subtitle);
        dest.writeString(this.beginTime);
        dest.writeString(this.linkType);
        dest.writeString(this.thumbnail);
        dest.writeString(this.endTime);
        dest.writeString(this.remark);
    }

    public Banner() {
    }

    /**
     * Android uses this static field to rebuild banners from a parcel through the Parcel
     * constructor.
     */
    public static final Parcelable.Creator<Banner> CREATOR = new Parcelable.Creator<Banner>() {
        @Override
        public Banner createFromParcel(Parcel source) {
            return new Banner(source);
        }

        @Override
        public Banner[] newArray(int size) {
            return new Banner[size];
        }
    };

    public String getTargetUrl() {
        return targetUrl;
    }

    public String getTitle() {
        return title;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public int getBannerId() {
        return bannerId;
    }

    /**
     * Returns 0 because the parcel holds no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getDescription() {
        return description;
    }

    public String getEndTime() {
        return endTime;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public String getLinkType() {
        return linkType;
    }

    public void setTargetUrl(String targetUrl) {
        this.targetUrl = targetUrl;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setBannerId(int bannerId) {
        this.bannerId = bannerId;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setBeginTime(String beginTime) {
        this.beginTime = beginTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public void setLinkType(String linkType) {
        this.linkType = linkType;
    }
}
