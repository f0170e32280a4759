/*
 * Groups a list of Attribute objects under a name and an icon, with lazy list creation, copying
 * and parceling. getAttributeList and addAttribute create an empty list when none exists.
 * setAttributeList or a parcel can still leave the field null. The copy constructor goes through
 * clone, which gives the copy its own list holding the same Attribute objects. writeToParcel marks
 * the list with a flag byte so the Parcel constructor can restore a null list.
 */
package com.melnolin.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * 属性分组详情
 */
public class AttributeGroup implements Parcelable, Cloneable {
    private String attribute_group_icon;//属性分组图标
    private ArrayList<Attribute> attributeList;//属性列表
    private String attribute_group_name;//属性分组名称

    /**
     * Throws NullPointerException if another is null, because clone is called on it. The fields
     * are copied from the clone, so this group ends up with its own list object.
     */
    public AttributeGroup(AttributeGroup another) {
        try {
            AttributeGroup copy = (AttributeGroup) another.clone();
            attribute_group_icon = copy.attribute_group_icon;
            attribute_group_name = copy.attribute_group_name;
            attributeList = copy.attributeList;
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Creates the list only when it is absent, so an existing list, empty or not, is kept.
     */
    private void newAttributeList() {
        if (attributeList == null)
            attributeList = new ArrayList<Attribute>();
    }

    public void addAttribute(Attribute attribute) {
        newAttributeList();
        attributeList.add(attribute);
    }

    /**
     * super.clone copies all fields by reference, and the list is then cloned. Adding to or
     * removing from the copy's list leaves this group's list unchanged. The Attribute elements are
     * still shared, so an edit to one is seen by both groups.
     */
    @Override
    protected Object clone() throws CloneNotSupportedException {
        AttributeGroup attributeGroup = (AttributeGroup) super.clone();

        if (attribute_group_icon != null)
            attributeGroup.attribute_group_icon = this.attribute_group_icon;

        if (attribute_group_name != null)
            attributeGroup.attribute_group_name = this.attribute_group_name;

        if (attributeList != null)
            attributeGroup.attributeList = (ArrayList<Attribute>) attributeList.clone();

        return attributeGroup;
    }

    public AttributeGroup() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Never returns null: a null list is first replaced by a new empty one, so this getter can
     * change state.
     */
    public ArrayList<Attribute> getAttributeList() {
        newAttributeList();
        return attributeList;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(attribute_group_icon);
        // A flag byte of 0x00 marks a null list and 0x01 a list written with writeList. The icon
        // comes before the flag and the name after the list.
        if (attributeList == null) {
            dest.writeByte((byte) (0x00));
        } else {
            dest.writeByte((byte) (0x01));
            dest.writeList(attributeList);
        }
        dest.writeString(attribute_group_name);
    }

    public static final Creator<AttributeGroup> CREATOR = new Creator<AttributeGroup>() {
        @Override
        public AttributeGroup createFromParcel(Parcel in) {
            return new AttributeGroup(in);
        }

        @Override
        public AttributeGroup[] newArray(int size) {
            return new AttributeGroup[size];
        }
    };

    protected AttributeGroup(Parcel in) {
        attribute_group_icon = in.readString();
        // Mirrors the writer: only 0x01 is followed by a list, and any other byte leaves
        // attributeList null.
        if (in.readByte() == 0x01) {
            attributeList = new ArrayList<Attribute>();
            in.readList(attributeList, Attribute.class.getClassLoader());
        } else {
            attributeList = null;
        }
        attribute_group_name = in.readString();
    }

    public String getAttribute_group_icon() {
        return attribute_group_icon;
    }

    public String getAttribute_group_name() {
        return attribute_group_name;
    }

    public void setAttributeList(ArrayList<Attribute> attributeList) {
        this.attributeList = attributeList;
    }

    public void setAttribute_group_icon(String attribute_group_icon) {
        this.attribute_group_icon = attribute_group_icon;
    }

    public void setAttribute_group_name(String attribute_group_name) {
        this.attribute_group_name = attribute_group_name;
    }
}
