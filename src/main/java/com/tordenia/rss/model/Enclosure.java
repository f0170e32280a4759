/*
 * Holds the url, type and length attributes of an RSS enclosure element and carries them through
 * Parcels, clone, equals and hashCode. parse reads the attributes from the start tag and moves the
 * parser on to the next tag. Parse errors are printed, not thrown, so the caller gets whatever
 * fields were set before the failure.
 */
package com.tordenia.rss.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.xmlpull.v1.XmlPullParser;

public class Enclosure
        implements
        Parcelable,
        Cloneable {

    /**
     * The parser must be on the enclosure start tag. Exceptions are printed and not thrown, unlike
     * the parse methods of the other model classes.
     */
    public static void parse(XmlPullParser parser, Enclosure enclosure) {
        try {
            enclosure.setUrl(parser.getAttributeValue(null, "url"));
            enclosure.setType(parser.getAttributeValue(null, "type"));
            // A missing or non-numeric length makes parseInt throw. url and type are already set
            // by then, length keeps its old value, and nextTag is skipped.
            enclosure.setLength(Integer.parseInt(parser.getAttributeValue(null, "length")));
            // For an empty element such as <enclosure url="a" type="b" length="5"/>, this moves to
            // its end tag; text content other than whitespace makes it throw.
            parser.nextTag();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        // Strings are immutable, so sharing the references is enough to make the copy independent.
        Enclosure enclosure = (Enclosure) super.clone();

        enclosure.mUrl = mUrl;
        enclosure.mType = mType;
        enclosure.mLength = mLength;

        return enclosure;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;

        Enclosure that = (Enclosure) o;

        if (!RSSUtils.nullSafeEquals(mUrl, that.mUrl))
            return false;
        if (!RSSUtils.nullSafeEquals(mType, that.mType))
            return false;
        if (mLength != that.mLength)
            return false;

        return true;
    }

    @Override
    public int hashCode() {
        int result = mUrl != null ? mUrl.hashCode() : 0;
        result = 31 * result + (mType != null ? mType.hashCode() : 0);
        // Example: url "" and type "" both hash to 0, so length 5 gives 31*0+5 = 5.
        result = 31 * result + mLength;
        return result;
    }

    public static final Parcelable.Creator<Enclosure> CREATOR
            = new Parcelable.Creator<Enclosure>() {

        public Enclosure createFromParcel(Parcel in) {
            return new Enclosure(in);
        }

        public Enclosure[] newArray(int size) {
            return new Enclosure[size];
        }
    };

    /**
     * Empty strings and 0 until a setter or parse fills them.
     */
    public Enclosure() {
        mUrl = "";
        mType = "";
        mLength = 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        // The Parcel constructor reads in this same order: url, type, length.
        dest.writeString(mUrl);
        dest.writeString(mType);
        dest.writeInt(mLength);
    }

    public Enclosure(Parcel in) {
        mUrl = in.readString();
        mType = in.readString();
        mLength = in.readInt();
    }

    /**
     * @return the length
     */
    public int getLength() {
        return mLength;
    }

    /**
     * @return the type
     */
    public String getType() {
        return mType;
    }

    /**
     * @return the url
     */
    public String getUrl() {
        return mUrl;
    }

    /**
     * @param length the length to set
     */
    public void setLength(int length) {
        mLength = length;
    }

    /**
     * @param type the type to set
     */
    public void setType(String type) {
        mType = type;
    }

    /**
     * @param url the url to set
     */
    public void setUrl(String url) {
        mUrl = url;
    }

    private String mUrl;
    private String mType;
    private int mLength;
}
