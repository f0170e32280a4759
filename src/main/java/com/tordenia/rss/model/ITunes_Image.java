/*
 * Holds an itunes:image element: its href attribute and the text of its itunes:url and itunes:link
 * children. parse reads href, then parseSub walks the children, reading the two known ones as text
 * and skipping all others. Parse failures are wrapped in IllegalStateException and thrown. The
 * class also carries the three strings through Parcels, clone, equals and hashCode.
 */
package com.tordenia.rss.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.tordenia.utility.XmlUtility;

import org.xmlpull.v1.XmlPullParser;

public class ITunes_Image
        implements
        Parcelable,
        Cloneable {

    private static final String TAG = ITunes_Image.class.getSimpleName();
    public static final String ROOT_TAG = "itunes:image";

    /**
     * The parser must be on the itunes:image start tag; on return it sits on that element's end
     * tag.
     */
    public static void parse(XmlPullParser parser, ITunes_Image imageObj) {
        try {
            imageObj.setHref(parser.getAttributeValue(null, "href"));
            ITunes_Image.parseSub(parser, imageObj);
        } catch (Exception e) {
            e.printStackTrace();
            throw new IllegalStateException(e);
        }
    }

    public static void parseSub(XmlPullParser parser, ITunes_Image itunesImageObj) {
        try {
            // Throws if the parser is not on an itunes:image start tag. The exception is passed
            // on, and only href is set.
            parser.require(XmlPullParser.START_TAG, null, ROOT_TAG);
            // Whitespace and text between children are passed over. The loop ends at the first
            // END_TAG, which is the element's own once every child has been read through its end
            // tag.
            while (parser.next() != XmlPullParser.END_TAG) {
                if (parser.getEventType() != XmlPullParser.START_TAG) {
                    continue;
                }
                String tag = parser.getName();
                // A repeated itunes:url or itunes:link child overwrites the earlier value, so the
                // last one wins.
                if (tag.equals("itunes:url")) {
                    itunesImageObj.setUrl(XmlUtility.readText(parser, tag));
                } else if (tag.equals("itunes:link")) {
                    itunesImageObj.setLink(XmlUtility.readText(parser, tag));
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
        // All three fields are immutable strings, so sharing them makes a full copy.
        ITunes_Image dst = (ITunes_Image) super.clone();
        dst.mHref = mHref;
        dst.mUrl = mUrl;
        dst.mLink = mLink;
        return dst;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;

        ITunes_Image that = (ITunes_Image) o;

        if (!RSSUtils.nullSafeEquals(mHref, that.mHref))
            return false;
        if (!RSSUtils.nullSafeEquals(mUrl, that.mUrl))
            return false;
        if (!RSSUtils.nullSafeEquals(mLink, that.mLink))
            return false;

        return true;
    }

    @Override
    public int hashCode() {
        // Null fields count as 0; with the constructor's empty strings the result is 31*(31*0+0)+0
        // = 0.
        int result = mHref != null ? mHref.hashCode() : 0;
        result = 31 * result + (mUrl != null ? mUrl.hashCode() : 0);
        result = 31 * result + (mLink != null ? mLink.hashCode() : 0);
        return result;
    }

    public static final Parcelable.Creator<ITunes_Image> CREATOR
            = new Parcelable.Creator<ITunes_Image>() {

        public ITunes_Image createFromParcel(Parcel in) {
            return new ITunes_Image(in);
        }

        public ITunes_Image[] newArray(int size) {
            return new ITunes_Image[size];
        }
    };

    /**
     * Empty strings until parse or a setter fills them; a missing href attribute sets href to
     * null.
     */
    public ITunes_Image() {
        mHref = "";
        mUrl = "";
        mLink = "";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        // The Parcel constructor must read in this same order: href, url, link.
        dest.writeString(mHref);
        dest.writeString(mUrl);
        dest.writeString(mLink);
    }

    public ITunes_Image(Parcel in) {
        mHref = in.readString();
        mUrl = in.readString();
        mLink = in.readString();
    }

    /**
     * @return the href
     */
    public String getHref() {
        return mHref;
    }

    /**
     * @return the link
     */
    public String getLink() {
        return mLink;
    }

    /**
     * @return the url
     */
    public String getUrl() {
        return mUrl;
    }

    /**
     * @param href the href to set
     */
    public void setHref(String href) {
        mHref = href;
    }

    /**
     * @param link the link to set
     */
    public void setLink(String link) {
        mLink = link;
    }

    /**
     * @param url the url to set
     */
    public void setUrl(String url) {
        mUrl = url;
    }

    private String mHref;
    private String mUrl;
    private String mLink;
}
