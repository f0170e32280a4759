/*
 * Represents one attribute (id, name, group name and photo URL) that can be parceled, cloned and
 * compared. Identity rests only on attribute_id: equals and hashCode ignore the other three
 * fields. Lists and hash sets therefore treat attributes with the same id as the same entry.
 * CREATOR and the protected Parcel constructor mirror the field order of writeToParcel.
 */
package com.melnolin.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 属性详情
 */
public class Attribute implements Parcelable, Cloneable {
    private String attribute_id;//属性ID
    private String attribute_name;//属性名称
    private String attribute_group_name;//属性分组名称
    private String attribute_photo_url;//属性图片URL地址

    protected Attribute(Parcel in) {
        attribute_id = in.readString();
        attribute_name = in.readString();
        attribute_group_name = in.readString();
        attribute_photo_url = in.readString();
    }

    /**
     * Attribute implements Cloneable, so super.clone does not throw and copies every field. The
     * copy shares the same immutable String values as the original.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        Attribute attribute = (Attribute) super.clone();

        attribute.attribute_group_name = this.attribute_group_name;
        attribute.attribute_id = this.attribute_id;
        attribute.attribute_name = this.attribute_name;
        attribute.attribute_photo_url = this.attribute_photo_url;
        return attribute;
    }

    /**
     * Compares attribute_id only. Two attributes with id "7" are equal even if their names differ,
     * and two null ids count as equal. The getClass check means instances of different classes,
     * subclasses included, are never equal.
     */
    @Override
    public boolean equals(Object object) {
        if (this == object)
            return true;

        if (object == null)
            return false;

        if (getClass() != object.getClass())
            return false;

        Attribute attribute = (Attribute) object;

        if (attribute_id == null) {
            if (attribute.attribute_id != null)
                return false;
        } else if (!attribute_id.equals(attribute.attribute_id))
            return false;

        return true;
    }

    /**
     * Hashes only attribute_id, to stay consistent with equals. A null id gives 31 * 1 + 0 = 31;
     * any other id gives 31 plus the id's String hash, wrapping on int overflow.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((attribute_id == null) ? 0 : attribute_id.hashCode());
        return result;
    }

    public Attribute() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(attribute_id);
        dest.writeString(attribute_name);
        dest.writeString(attribute_group_name);
        dest.writeString(attribute_photo_url);
    }

    public static final Creator<Attribute> CREATOR = new Creator<Attribute>() {
        @Override
        public Attribute createFromParcel(Parcel in) {
            return new Attribute(in);
        }

        @Override
        public Attribute[] newArray(int size) {
            return new Attribute[size];
        }
    };

    public String getAttribute_group_name() {
        return attribute_group_name;
    }

    public String getAttribute_id() {
        return attribute_id;
    }

    public String getAttribute_name() {
        return attribute_name;
    }

    public String getAttribute_photo_url() {
        return attribute_photo_url;
    }

    public void setAttribute_group_name(String attribute_group_name) {
        this.attribute_group_name = attribute_group_name;
    }

    public void setAttribute_id(String attribute_id) {
        this.attribute_id = attribute_id;
    }

    public void setAttribute_name(String attribute_name) {
        this.attribute_name = attribute_name;
    }

    public void setAttribute_photo_url(String attribute_photo_url) {
        this.attribute_photo_url = attribute_photo_url;
    }

}
