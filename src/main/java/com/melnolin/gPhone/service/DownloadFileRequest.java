/*
 * Carries one song download through the download service: the song, source URL, destination path,
 * and a mutable status and progress that DownloadFileService updates as it queues, runs, pauses or
 * fails the request. It is Parcelable so it can travel inside an Intent extra, and the parcel
 * round trip keeps the id assigned at construction.
 */
package com.melnolin.gPhone.service;

import android.os.Parcel;
import android.os.Parcelable;

import com.melnolin.model.Song;

import java.util.concurrent.atomic.AtomicLong;

public class DownloadFileRequest implements Parcelable {

    /**
     * Shared across all instances in the process; getAndIncrement gives each newly built request a
     * distinct id starting at 0.
     */
    static final AtomicLong ID_COUNTER = new AtomicLong();

    private final long id;
    private Song song;
    private String url;
    private String filePath;
    private int status;
    private int progress;

    public DownloadFileRequest(Song song, String url, String filePath) {
        this.id = ID_COUNTER.getAndIncrement();
        // New requests start at status 0 and progress 0; the service resets both again when it
        // queues or pauses the request.
        this.status = 0;
        this.progress = 0;

        this.song = song;
        this.url = url;
        this.filePath = filePath;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The field order here must match the Parcel constructor exactly: id, status, progress,
        // song, url, filePath.
        dest.writeLong(this.id);
        dest.writeInt(this.status);
        dest.writeInt(this.progress);
        dest.writeParcelable(this.song, 0);
        dest.writeString(this.url);
        dest.writeString(this.filePath);
    }

    public static final Parcelable.Creator<DownloadFileRequest> CREATOR = new Parcelable.Creator<DownloadFileRequest>() {
        public DownloadFileRequest createFromParcel(Parcel in) {
            return new DownloadFileRequest(in);
        }

        public DownloadFileRequest[] newArray(int size) {
            return new DownloadFileRequest[size];
        }
    };

    public DownloadFileRequest(Parcel in) {
        this.id = in.readLong();
        this.status = in.readInt();
        this.progress = in.readInt();
        // The Song class loader is needed to rebuild the nested Parcelable song.
        this.song = in.readParcelable(Song.class.getClassLoader());
        this.url = in.readString();
        this.filePath = in.readString();
    }

    public String getFilePath() {
        return filePath;
    }

    public int getProgress() {
        return progress;
    }

    public Song getSong() {
        return song;
    }

    public String getUrl() {
        return url;
    }

    public int getStatus() {
        return status;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
