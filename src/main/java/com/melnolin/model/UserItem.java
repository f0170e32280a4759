/*
 * Holds a user's name, email, avatar URL and verified flag, and passes them between Android
 * components as a Parcelable. The verified flag is kept as the raw string and interpreted only by
 * isVerified. writeToParcel and the private Parcel constructor keep the four strings in the order
 * name, email, avatarUrl, verified, which must stay the same on both sides because a Parcel is
 * read back by position.
 */
package com.melnolin.model;

import android.os.Parcel;
import android.os.Parcelable;

public class UserItem implements Parcelable {

    private String name;
    private String email;
    private String avatarUrl;

    private String verified;

    public UserItem() {

    }

    public String getName() {
        return name;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public String getEmail() {
        return email;
    }

    public boolean isVerified() {
        // Only the exact string "1" counts as verified, and null, "", "0" or "true" give false.
        // Calling equals on the literal keeps a null field from throwing.
        return "1".equals(verified);
    }

    public void setVerified(String verified) {
        this.verified = verified;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.name);
        dest.writeString(this.email);
        dest.writeString(this.avatarUrl);
        dest.writeString(this.verified);
    }

    private UserItem(Parcel in) {
        this.name = in.readString();
        this.email = in.readString();
        this.avatarUrl = in.readString();
        this.verified = in.readString();
    }

    /**
     * The private Parcel constructor is reached only through this CREATOR, which the platform
     * finds by that name.
     */
    public static final Creator<UserItem> CREATOR = new Creator<UserItem>() {
        @Override
        public UserItem createFromParcel(Parcel source) {
            return new UserItem(source);
        }

        @Override
        public UserItem[] newArray(int size) {
            return new UserItem[size];
        }
    };
}
