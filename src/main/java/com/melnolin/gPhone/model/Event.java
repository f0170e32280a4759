package com.melnolin.gPhone.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

/**
 * An artist event of the legacy events calendar: its id, title, picture, singer, day and hours,
 * and whether its chat room is open ("true").
 */
public class Event implements Parcelable {
    private String eventId;
    private String eventTitle;
    private String picUrl;
    private String singer;
    private String singerId;
    private String singerUserId;
    private String enable;
    private Date eventDate;
    private Date startTime;
    private Date endTime;

    public Event() {
    }

    protected Event(Parcel in) {
        eventId = in.readString();
        eventTitle = in.readString();
        picUrl = in.readString();
        singer = in.readString();
        singerId = in.readString();
        singerUserId = in.readString();
        enable = in.readString();
        eventDate = readDate(in);
        startTime = readDate(in);
        endTime = readDate(in);
    }

    private static Date readDate(Parcel in) {
        long time = in.readLong();
        return time == -1 ? null : new Date(time);
    }

    private static void writeDate(Parcel dest, Date date) {
        dest.writeLong(date == null ? -1 : date.getTime());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(eventId);
        dest.writeString(eventTitle);
        dest.writeString(picUrl);
        dest.writeString(singer);
        dest.writeString(singerId);
        dest.writeString(singerUserId);
        dest.writeString(enable);
        writeDate(dest, eventDate);
        writeDate(dest, startTime);
        writeDate(dest, endTime);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Event> CREATOR = new Creator<Event>() {
        @Override
        public Event createFromParcel(Parcel in) {
            return new Event(in);
        }

        @Override
        public Event[] newArray(int size) {
            return new Event[size];
        }
    };

    public String getEventId() {
        return eventId;
    }

    public void setEventId(String eventId) {
        this.eventId = eventId;
    }

    public String getEventTitle() {
        return eventTitle;
    }

    public void setEventTitle(String eventTitle) {
        this.eventTitle = eventTitle;
    }

    public String getPicUrl() {
        return picUrl;
    }

    public void setPicUrl(String picUrl) {
        this.picUrl = picUrl;
    }

    public String getSinger() {
        return singer;
    }

    public void setSinger(String singer) {
        this.singer = singer;
    }

    public String getSingerId() {
        return singerId;
    }

    public void setSingerId(String singerId) {
        this.singerId = singerId;
    }

    public String getSingerUserId() {
        return singerUserId;
    }

    public void setSingerUserId(String singerUserId) {
        this.singerUserId = singerUserId;
    }

    public String getEnable() {
        return enable;
    }

    public void setEnable(String enable) {
        this.enable = enable;
    }

    public Date getEventDate() {
        return eventDate;
    }

    public void setEventDate(Date eventDate) {
        this.eventDate = eventDate;
    }

    public Date getStartTime() {
        return startTime;
    }

    public void setStartTime(Date startTime) {
        this.startTime = startTime;
    }

    public Date getEndTime() {
        return endTime;
    }

    public void setEndTime(Date endTime) {
        this.endTime = endTime;
    }
}
