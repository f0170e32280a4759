/*
 * Holds six strings that describe a live stream: title, url, cover, stream key, status and
 * quality. They are set through setters and carried through a Parcel, where writeToParcel and the
 * private constructor used by CREATOR handle them in the same order.
 */
package com.melnolin.model;

import android.os.Parcel;
import android.os.Parcelable;

public class LiveStreaming implements Parcelable {

    private String title;
    private String url;
    private String cover;
    private String streamKey;
    private String status;
	private String quality;

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.title);
        dest.writeString(this.url);
        dest.writeString(this.cover);
        dest.writeString(this.streamKey);
        dest.writeString(this.status);
		// quality is written last, so the reader must take it after status. Adding a field at
		// different spots on the two sides would misalign every string after it.
		dest.writeString(this.quality);
    }

    public LiveStreaming() {
    }

    private LiveStreaming(Parcel in) {
        this.title = in.readString();
        this.url = in.readString();
        this.cover = in.readString();
        this.streamKey = in.readString();
        this.status = in.readString();
		this.quality = in.readString();
    }

    public static final Creator<LiveStreaming> CREATOR = new Creator<LiveStreaming>() {
        public LiveStreaming createFromParcel(Parcel source) {
            return new LiveStreaming(source);
        }

        public LiveStreaming[] newArray(int size) {
            return new LiveStreaming[size];
        }
    };


    public void setStreamKey(String streamKey) {
        this.streamKey = streamKey;
    }

	public void setQuality(String quality){
		this.quality = quality;
	}

    public void setStatus(String status) {
        this.status = status;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

}
