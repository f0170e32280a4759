/*
 * Reads an RSS image element's url, title and link children into a value object and carries those
 * three strings through Parcels, clone, equals and hashCode. parse walks the children, skipping
 * any others, and wraps a failure in IllegalStateException.
 */
package com.tordenia.rss.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.tordenia.utility.XmlUtility;

import org.xmlpull.v1.XmlPullParser;

public class Image
        implements
        Parcelable,
        Cloneable {

    public static final String ROOT_TAG = "image";

    public static void parse(XmlPullParser parser, Image imageObj) {
        try {
            // Throws if the parser is not on an image start tag. The exception is passed on, and
            // the object stays unchanged.
            parser.require(XmlPullParser.START_TAG, null, ROOT_TAG);
            // Text and whitespace are passed over; the loop ends at the image's own end tag once
            // every child has been read through its end tag, leaving the parser there.
            while (parser.next() != XmlPullParser.END_TAG) {
                if (parser.getEventType() != XmlPullParser.START_TAG) {
                    continue;
                }
                String tag = parser.getName();
                // A repeated url, title or link child overwrites the earlier value, so the last
                // one wins.
                if (tag.equals("url")) {
                    imageObj.setUrl(XmlUtility.readText(parser, tag));
                } else if (tag.equals("title")) {
                    imageObj.setTitle(XmlUtility.readText(parser, tag));
                } else if (tag.equals("link")) {
                    imageObj.setLink(XmlUtility.readText(parser, tag));
                } else {
                    XmlUtility.skipElement(parser);
                }
            }
        } catch (Exception e) {
            // A failure part-way is passed on, so the element is not taken for a whole one.
            e.printStackTrace();
            throw new IllegalStateException(e);
        }
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        // The fields are immutable strings, so sharing them makes a full copy.
        Image dst = (Image) super.clone();
        dst.mUrl = mUrl;
        dst.mTitle = mTitle;
        dst.mLink = mLink;
        return dst;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;

        Image that = (Image) o;

        if (!RSSUtils.nullSafeEquals(mUrl, that.mUrl))
            return false;
        if (!RSSUtils.nullSafeEquals(mTitle, that.mTitle))
            return false;
        if (!RSSUtils.nullSafeEquals(mLink, that.mLink))
            return false;

        return true;
    }

    @Override
    public int hashCode() {
        // Calls hashCode on each field directly; with the constructor's empty strings the result
        // is 31*(31*0+0)+0 = 0.
        int result = mUrl.hashCode();
        result = 31 * result + mTitle.hashCode();
        result = 31 * result + mLink.hashCode();
        return result;
    }

    public static final Parcelable.Creator<Image> CREATOR
            = new Parcelable.Creator<Image>() {

        public Image createFromParcel(Parcel in) {
            return new Image(in);
        }

        public Image[] newArray(int size) {
            return new Image[size];
        }
    };

    /**
     * Empty strings until parse or a setter fills them.
     */
    public Image() {
        mUrl = "";
        mTitle = "";
        mLink = "";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        // The Parcel constructor reads in this same order: url, title, link.
        dest.writeString(mUrl);
        dest.writeString(mTitle);
        dest.writeString(mLink);
    }

    public Image(Parcel in) {
        mUrl = in.readString();
        mTitle = in.readString();
        mLink = in.readString();
    }

    /**
     * @return the link
     */
    public String getLink() {
        return mLink;
    }

    /**
     * @return the title
     */
    public String getTitle() {
        return mTitle;
    }

    /**
     * @return the url
     */
    public String getUrl() {
        return mUrl;
    }

    /**
     * @param link the link to set
     */
    public void setLink(String link) {
        mLink = link;
    }

    /**
     * @param title the title to set
     */
    public void setTitle(String title) {
        mTitle = title;
    }

    /**
     * @param url the url to set
     */
    public void setUrl(String url) {
        mUrl = url;
    }

    private String mUrl;
    private String mTitle;
    private String mLink;
}
