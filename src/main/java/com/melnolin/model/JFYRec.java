/*
 * Holds a recommendation entry made of five strings, a list of string tags and a sort index, and
 * carries it through a Parcel. tags starts as an empty list and is written behind a presence byte,
 * so a null list and an empty one stay distinct after parcelling. sortIndex is written last.
 */
package com.melnolin.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class JFYRec implements Parcelable {

    private String title;
    private String subtitle;
    private String image;
    private String url;
    private String desc;
    /**
     * Starts empty so a new instance has a list to add to, though setTags may still replace it
     * with null.
     */
    private ArrayList<String> tags = new ArrayList<String>();

    /**
     * Stays -1 until setSortIndex is called, and is parcelled as a plain int.
     */
    private int sortIndex = -1;

    public JFYRec() {
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.title);
        dest.writeString(this.subtitle);
        dest.writeString(this.image);
        dest.writeString(this.url);
        dest.writeString(this.desc);
        // A 0 marks a null list with nothing after it. A 1 is followed by the list itself, which
        // the constructor reads only after seeing that byte.
        if (tags == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeList(tags);
        }
        dest.writeInt(this.sortIndex);
    }

    private JFYRec(Parcel in) {
        this.title = in.readString();
        this.subtitle = in.readString();
        this.image = in.readString();
        this.url = in.readString();
        this.desc = in.readString();
        // Reset first so that, when the presence byte is 0, the field initializer's empty list is
        // not kept. A list that was null when written therefore reads back as null.
        this.tags = null;
        if (in.readByte() == 1) {
            tags = new ArrayList<String>();
            // String's class loader is enough here because the elements are plain strings.
            in.readList(tags, String.class.getClassLoader());
        }
        this.sortIndex = in.readInt();
    }

    public static final Creator<JFYRec> CREATOR = new Creator<JFYRec>() {
        public JFYRec createFromParcel(Parcel source) {
            return new JFYRec(source);
        }

        public JFYRec[] newArray(int size) {
            return new JFYRec[size];
        }
    };

    public String getUrl() {
        return url;
    }

    public ArrayList<String> getTags() {
        return tags;
    }

    public String getTitle() {
        return title;
    }

    public String getDesc() {
        return desc;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getImage() {
        return image;
    }

    // --Get--
    public int getSortIndex() {
        return sortIndex;
    }

    // --Set--
    public void setUrl(String url) {
        this.url = url;
    }

    public void setTags(ArrayList<String> tags) {
        this.tags = tags;
    }

    public void setTitle(String _title) {
        this.title = _title;
    }


    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setSortIndex(int sortIndex) {
        this.sortIndex = sortIndex;
    }

    // The recommendation parser keeps the section in subtitle, the name in image, the picture in
    // desc and the album pictures in tags.
    public String getSection() {
        return subtitle;
    }

    public String getName() {
        return image;
    }

    public String getPicUrl() {
        return desc;
    }

    /**
     * Returns the tags field itself, not a copy, so changes through this getter and getTags show
     * in both.
     */
    public ArrayList<String> getAlbumPicUrls() {
        return tags;
    }
}
