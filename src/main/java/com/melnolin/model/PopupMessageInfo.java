package com.melnolin.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The message that login hands to the main screen. LoginActivity sets the message text as title and
 * the link as message.
 */
public class PopupMessageInfo implements Parcelable {
    private String title;
    private String message;

    public PopupMessageInfo() {
    }

    protected PopupMessageInfo(Parcel in) {
        title = in.readString();
        message = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(message);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<PopupMessageInfo> CREATOR = new Creator<PopupMessageInfo>() {
        @Override
        public PopupMessageInfo createFromParcel(Parcel in) {
            return new PopupMessageInfo(in);
        }

        @Override
        public PopupMessageInfo[] newArray(int size) {
            return new PopupMessageInfo[size];
        }
    };

    public void setTitle(String title) {
        this.title = title;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getMessage() {
        return title;
    }

    public String getLinkUrl() {
        return message;
    }
}
