/*
 * Bundles a paged video result (total, page size, a menu list and a video list) for passing
 * through a Parcel. Each list is preceded by a flag byte, so null and empty lists are told apart.
 * writeToParcel and the Parcel constructor must keep the same sequence of values.
 */
package com.melnolin.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * 歌手MV信息
 */
public class ArtistMVApiResult implements Parcelable {
    private int total;// 结果总数
    private int pageSize;// 每页显示的size
    private ArrayList<ArtistMVMenu> menus = null;// 菜单
    private ArrayList<ArtistMV> mvs = null;// 歌手MV

    /**
     * A new instance starts with two empty lists. An instance read from a parcel can have either
     * list set to null.
     */
    public ArtistMVApiResult() {
        menus = new ArrayList<>();
        mvs = new ArrayList<>();
    }

    public ArtistMVApiResult(Parcel in) {
        this.total = in.readInt();
        this.pageSize = in.readInt();
        // 0x01 means a list follows. Any other byte means the writer had null, and nothing more is
        // read for that list. An empty list comes back empty and a null one comes back null.
        if (in.readByte() == 0x01) {
            menus = new ArrayList<>();
            // writeList records each element's class. The class loader lets readList find that
            // class and rebuild the element.
            in.readList(menus, ArtistMVMenu.class.getClassLoader());
        } else {
            menus = null;
        }
        if (in.readByte() == 0x01) {
            mvs = new ArrayList<>();
            in.readList(mvs, ArtistMV.class.getClassLoader());
        } else {
            mvs = null;
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.total);
        dest.writeInt(this.pageSize);
        // Writes the same flag-then-list pattern twice: first for menus, then for mvs.
        if (menus == null) {
            dest.writeByte((byte) (0x00));
        } else {
            dest.writeByte((byte) (0x01));
            dest.writeList(menus);
        }
        if (mvs == null) {
            dest.writeByte((byte) (0x00));
        } else {
            dest.writeByte((byte) (0x01));
            dest.writeList(mvs);
        }
    }

    public static final Parcelable.Creator<ArtistMVApiResult> CREATOR = new Parcelable.Creator<ArtistMVApiResult>() {
        @Override
        public ArtistMVApiResult createFromParcel(Parcel source) {
            return new ArtistMVApiResult(source);
        }

        @Override
        public ArtistMVApiResult[] newArray(int size) {
            return new ArtistMVApiResult[size];
        }
    };
}
