/*
 * Describes one artist video as a Parcelable made of ten string fields. writeToParcel and the
 * Parcel constructor both follow declaration order, and CREATOR connects them. Beside the plain
 * getters, a second set such as getMvId and getPlayUrl returns the same fields under other names.
 * As a result, one setter can change the results of two getters at once.
 */
package com.melnolin.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 歌手MV
 */
public class ArtistMV implements Parcelable {
    private String name;// Mv名称
    private String cover;// mv的图片url
    private String artistId;// 歌手id
    private String artistName;// 歌手名称
    private String duration;// 播放时长
    private String publishDate;// 发布时间
    private String quality;// 清晰度
    private String resolution;// 分辨率
    private String url;// 视频地址
    private String thumbnail;// 视频的缩略图URL

    /**
     * Must read the ten strings in exactly the order writeToParcel writes them. A mismatch shifts
     * every later value into the wrong field.
     */
    public ArtistMV(Parcel in) {
        this.name = in.readString();
        this.cover = in.readString();
        this.artistId = in.readString();
        this.artistName = in.readString();
        this.duration = in.readString();
        this.publishDate = in.readString();
        this.quality = in.readString();
        this.resolution = in.readString();
        this.url = in.readString();
        this.thumbnail = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.name);
        dest.writeString(this.cover);
        dest.writeString(this.artistId);
        dest.writeString(this.artistName);
        dest.writeString(this.duration);
        dest.writeString(this.publishDate);
        dest.writeString(this.quality);
        dest.writeString(this.resolution);
        dest.writeString(this.url);
        dest.writeString(this.thumbnail);
    }

    public ArtistMV() {
    }

    /**
     * Android uses this static field to rebuild videos from a parcel through the Parcel
     * constructor.
     */
    public static final Parcelable.Creator<ArtistMV> CREATOR = new Parcelable.Creator<ArtistMV>() {
        @Override
        public ArtistMV createFromParcel(Parcel source) {
            return new ArtistMV(source);
        }

        @Override
        public ArtistMV[] newArray(int size) {
            return new ArtistMV[size];
        }
    };

    public String getPublishDate() {
        return publishDate;
    }

    public String getDuration() {
        return duration;
    }

    public String getUrl() {
        return url;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    /**
     * Returns 0 because the parcel holds no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    public String getCover() {
        return cover;
    }

    public String getName() {
        return name;
    }

    public String getQuality() {
        return quality;
    }

    public String getResolution() {
        return resolution;
    }

    public String getArtistName() {
        return artistName;
    }

    public String getArtistId() {
        return artistId;
    }

    public void setPublishDate(String publishDate) {
        this.publishDate = publishDate;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setQuality(String quality) {
        this.quality = quality;
    }

    public void setResolution(String resolution) {
        this.resolution = resolution;
    }

    public void setArtistName(String artistName) {
        this.artistName = artistName;
    }

    public void setArtistId(String artistId) {
        this.artistId = artistId;
    }

    // The MV parsers keep the MV id in cover, the title in name, the singer name in artistId, the
    // singer id in artistName, the album id in publishDate and the play URL in resolution.
    public String getMvId() {
        // Reads the cover field. After setCover("x"), both getCover and getMvId return "x".
        return cover;
    }

    public String getTitle() {
        // Same field as getName; setName changes both.
        return name;
    }

    public String getSubtitle() {
        // Returns artistId, the same value as getArtistId, not a separate subtitle field.
        return artistId;
    }

    public String getSingerId() {
        // Returns artistName, so it always equals getArtistName.
        return artistName;
    }

    public String getAlbumId() {
        // Returns publishDate, so setPublishDate changes this result too.
        return publishDate;
    }

    public String getPlayUrl() {
        // Returns resolution, so setResolution changes this result as well as getResolution.
        return resolution;
    }
}
