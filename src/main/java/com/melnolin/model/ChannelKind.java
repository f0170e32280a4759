/*
 * Describes a channel category (name, kind id, sort value and its channels) as a Parcelable.
 * setOrder and setTotals accept boxed Integers and write them into kindId and sort. writeToParcel
 * and the protected Parcel constructor must share the field order, with a flag byte before the
 * channel list.
 */
package com.melnolin.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * 频道分类信息
 */
public class ChannelKind implements Parcelable {
    private String name;//分类名称
    private int kindId;//分类编号
    private int sort;//排序字段
    /**
     * Null until setChannels or a parcel provides a list, so getChannels can return null.
     */
    private ArrayList<Channel> channels;

    public ChannelKind() {
    }

    public int getKindId() {
        return kindId;
    }

    public String getName() {
        return name;
    }

    public ArrayList<Channel> getChannels() {
        return channels;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.name);
        dest.writeInt(this.kindId);
        dest.writeInt(this.sort);
        // 0x00 marks a null list and 0x01 a list that follows. Reading mirrors this, so a null
        // list stays null and an empty list stays empty.
        if (channels == null) {
            dest.writeByte((byte) (0x00));
        } else {
            dest.writeByte((byte) (0x01));
            dest.writeList(channels);
        }
    }

    protected ChannelKind(Parcel in) {
        this.name = in.readString();
        this.kindId = in.readInt();
        this.sort = in.readInt();
        if (in.readByte() == 0x01) {
            channels = new ArrayList<Channel>();
            // The Channel class loader lets readList rebuild the elements that writeList recorded
            // with their class.
            in.readList(channels, Channel.class.getClassLoader());
        } else {
            channels = null;
        }
    }

    public static final Creator<ChannelKind> CREATOR = new Creator<ChannelKind>() {
        @Override
        public ChannelKind createFromParcel(Parcel in) {
            return new ChannelKind(in);
        }

        @Override
        public ChannelKind[] newArray(int size) {
            return new ChannelKind[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    public void setKindId(int kindId) {
        this.kindId = kindId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSort(int sort) {
        this.sort = sort;
    }

    public void setChannels(ArrayList<Channel> channels) {
        this.channels = channels;
    }

    /**
     * The kind's order is its kind id. A value that is no number (null) leaves it unchanged.
     */
    public void setOrder(Integer order) {
        // The null check also stops auto-unboxing from throwing a NullPointerException.
        if (order != null) {
            this.kindId = order;
        }
    }

    /**
     * The number of channels is kept in sort. A value that is no number (null) leaves it
     * unchanged.
     */
    public void setTotals(Integer totals) {
        // Unboxing a null Integer would throw, hence the check before the assignment.
        if (totals != null) {
            this.sort = totals;
        }
    }
}
