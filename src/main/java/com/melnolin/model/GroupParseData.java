/*
 * Holds a title, a tag group and a list of string maps, and can be cloned or passed through a
 * Parcel. The list travels as one Serializable value, and the Parcel constructor casts it back
 * unchecked. The getter creates an empty list on first use, so callers always get a list to add
 * to.
 */
package com.melnolin.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.HashMap;

public class GroupParseData implements Parcelable, Cloneable {

    private String title;
    private String tag_group;

    private ArrayList<HashMap<String, String>> group_list_map;

    @Override
    public Object clone() throws CloneNotSupportedException {
        // super.clone already copies every field, and the assignments below copy the same
        // references again. The clone and the original therefore share one group_list_map, and a
        // change to it shows in both.
        GroupParseData groupParseData = (GroupParseData) super.clone();
        groupParseData.title = title;
        groupParseData.tag_group = tag_group;
        groupParseData.group_list_map = group_list_map;
        return groupParseData;
    }

    // --Get--
    public ArrayList<HashMap<String, String>> getGroup_list_map() {
        // A fresh or unparcelled object with a null list hands back a new empty list here, and
        // that list is then kept in the field.
        if (group_list_map == null) {
            group_list_map = new ArrayList<HashMap<String, String>>();
        }
        return group_list_map;
    }

    // --Set--
    public void setGroup_list_map(ArrayList<HashMap<String, String>> group_list_map) {
        this.group_list_map = group_list_map;
    }

    public GroupParseData() {
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.title);
        dest.writeString(this.tag_group);
        // ArrayList and HashMap are both Serializable, so the whole nested structure is written in
        // one call. A null list is written and read back as null.
        dest.writeSerializable(this.group_list_map);
    }

    private GroupParseData(Parcel in) {
        this.title = in.readString();
        this.tag_group = in.readString();
        this.group_list_map = (ArrayList<HashMap<String, String>>) in.readSerializable();
    }

    public static final Creator<GroupParseData> CREATOR = new Creator<GroupParseData>() {
        public GroupParseData createFromParcel(Parcel source) {
            return new GroupParseData(source);
        }

        public GroupParseData[] newArray(int size) {
            return new GroupParseData[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }


    public String getTag_group() {
        return tag_group;
    }

    public String getTitle() {
        return title;
    }

    public void setTag_group(String tag_group) {
        this.tag_group = tag_group;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
