/*
 * Carries one music video entry as eight string fields and passes it between Android components as
 * a Parcelable. writeToParcel and the Parcel constructor move the fields in one fixed order, and
 * CREATOR pairs them for the framework. Besides the plain accessors, a second set of alias
 * accessors stores other meanings in the same fields. A field such as url can therefore be read as
 * a URL or as a singer name, depending on which accessor is used, and setting through an alias
 * changes what the matching plain getter returns.
 */
package com.melnolin.model;

import android.os.Parcel;
import android.os.Parcelable;

public class MV implements Parcelable {

    private String mvId;

    private String title;

    private String artist;

    private String imageUrl;

    private String url;

    private String duration;

    private String hdUrl;

    private String sdUrl;

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mvId);
        dest.writeString(title);
        dest.writeString(artist);
        dest.writeString(imageUrl);
        dest.writeString(url);
        dest.writeString(duration);
        dest.writeString(hdUrl);
        dest.writeString(sdUrl);
    }

    public static final Creator<MV> CREATOR = new Creator<MV>() {
        public MV createFromParcel(Parcel in) {
            return new MV(in);
        }

        public MV[] newArray(int size) {
            return new MV[size];
        }
    };

    public MV() {

    }

    /**
     * Reads the eight strings in writeToParcel order; a field written as null comes back null.
     */
    public MV(Parcel in) {
        mvId = in.readString();
        title = in.readString();
        artist = in.readString();
        imageUrl = in.readString();
        url = in.readString();
        duration = in.readString();
        hdUrl = in.readString();
        sdUrl = in.readString();
    }

    public String getUrl() {
        return url;
    }

    public String getSdUrl() {
        return sdUrl;
    }

    public String getTitle() {
        return title;
    }

    public String getHdUrl() {
        return hdUrl;
    }

    public int describeContents() {
        return 0;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getMvId() {
        return mvId;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setSdUrl(String sdUrl) {
        this.sdUrl = sdUrl;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setHdUrl(String hdUrl) {
        this.hdUrl = hdUrl;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setMvId(String mvId) {
        this.mvId = mvId;
    }

    // The MV parsers and lists reach the fields above under these names: the id is mvId, the
    // cover is sdUrl, the play URL is hdUrl, the singer is url, the singer id is imageUrl, the
    // album title is artist and the album id is duration.

    public String getId() {
        return mvId;
    }

    public void setId(String id) {
        this.mvId = id;
    }

    /**
     * getConver, setConver and setCover all use sdUrl, so either setter overwrites the same cover
     * value, which getSdUrl also returns.
     */
    public String getConver() {
        return sdUrl;
    }

    public void setConver(String cover) {
        this.sdUrl = cover;
    }

    public void setCover(String cover) {
        this.sdUrl = cover;
    }

    public String getPlayUrl() {
        return hdUrl;
    }

    public void setPlayUrl(String playUrl) {
        this.hdUrl = playUrl;
    }

    public String getSinger() {
        return url;
    }

    public void setSinger(String singer) {
        this.url = singer;
    }

    public String getSingerId() {
        return imageUrl;
    }

    public void setSingerId(String singerId) {
        this.imageUrl = singerId;
    }

    public String getAlbumTitle() {
        return artist;
    }

    public void setAlbumTitle(String albumTitle) {
        this.artist = albumTitle;
    }

    /**
     * The album id shares duration with setDuration, so whichever is called last wins; no getter
     * exposes the value.
     */
    public void setAlbumId(String albumId) {
        this.duration = albumId;
    }

    /**
     * One MV category of the category list (mv_type): its id and title.
     */
    public static class TypeObject {
        public String typeid;
        public String title;
    }
}
