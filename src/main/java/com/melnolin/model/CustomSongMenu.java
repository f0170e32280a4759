/*
 * Holds a song menu's fields and moves them through an Android Parcel. writeToParcel writes them
 * in a fixed order, and the Parcel constructor, reached through CREATOR, reads them back in that
 * same order. The nullable createTime and attributes each sit behind a presence byte, so null
 * survives the round trip.
 */
package com.melnolin.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class CustomSongMenu implements Parcelable {

    private String name;
    private String description;
    private int type;
    private Long createTime;
    private int count;
    private boolean isPublic;
    private String cover;
    private ArrayList<Attribute> attributes;

    private String tags;

    private String coverPath;

    private String remark;

    public CustomSongMenu() {
    }

    /**
     * Reads in exactly the order writeToParcel writes. Tags and coverPath come before attributes
     * here, although the fields are declared in another order, and a change on either side must be
     * mirrored on the other.
     */
    public CustomSongMenu(Parcel in) {
        name = in.readString();
        description = in.readString();
        type = in.readInt();
        // A 1 means a long follows. A 0 means createTime was null and no long was written, so
        // reading one anyway would shift every later field.
        createTime = in.readByte() == 1 ? in.readLong() : null;
        count = in.readInt();
        isPublic = in.readByte() == 1;
        cover = in.readString();
        tags = in.readString();
        coverPath = in.readString();
        // This is the presence byte for attributes. A 0 restores null rather than an empty list,
        // and on a 1 the Attribute class loader resolves the list's elements.
        if (in.readByte() == 1) {
            attributes = new ArrayList<Attribute>();
            in.readList(attributes, Attribute.class.getClassLoader());
        } else {
            attributes = null;
        }
        remark = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(description);
        dest.writeInt(type);
        if (createTime == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeLong(createTime);
        }
        dest.writeInt(count);
        dest.writeByte((byte) (isPublic ? 1 : 0));
        dest.writeString(cover);
        dest.writeString(tags);
        dest.writeString(coverPath);
        if (attributes == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeList(attributes);
        }
        dest.writeString(remark);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<CustomSongMenu> CREATOR = new Creator<CustomSongMenu>() {
        @Override
        public CustomSongMenu createFromParcel(Parcel in) {
            return new CustomSongMenu(in);
        }

        @Override
        public CustomSongMenu[] newArray(int size) {
            return new CustomSongMenu[size];
        }
    };
}
