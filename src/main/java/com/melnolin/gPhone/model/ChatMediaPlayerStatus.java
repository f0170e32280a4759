package com.melnolin.gPhone.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The player's answer to a chat room play request: a message and whether the chat file plays.
 * The service fills the fields in this order by reflection.
 */
public class ChatMediaPlayerStatus implements Parcelable {
    private String message;
    private boolean playing;

    public ChatMediaPlayerStatus() {
    }

    protected ChatMediaPlayerStatus(Parcel in) {
        message = in.readString();
        playing = in.readByte() == 1;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(message);
        dest.writeByte(playing ? (byte) 1 : (byte) 0);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ChatMediaPlayerStatus> CREATOR = new Creator<ChatMediaPlayerStatus>() {
        @Override
        public ChatMediaPlayerStatus createFromParcel(Parcel in) {
            return new ChatMediaPlayerStatus(in);
        }

        @Override
        public ChatMediaPlayerStatus[] newArray(int size) {
            return new ChatMediaPlayerStatus[size];
        }
    };

    public String getMessage() {
        return message;
    }
}
