/*
 * Reads an itunes:owner element's itunes:name and itunes:email children into a value object and
 * carries them through Parcels, clone, equals and hashCode. parse walks the children, skipping
 * unknown ones, and wraps any failure in IllegalStateException.
 */
package com.tordenia.rss.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.tordenia.utility.XmlUtility;

import org.xmlpull.v1.XmlPullParser;

public class ITunes_Owner
        implements
        Parcelable,
        Cloneable {

    public static final String ROOT_TAG = "itunes:owner";

    /**
     * Must be called on an itunes:owner start tag. Otherwise require throws, the exception is
     * passed on, and the object stays unchanged.
     */
    public static void parse(XmlPullParser parser, ITunes_Owner itunes_OwnerObj) {
        try {
            parser.require(XmlPullParser.START_TAG, null, ROOT_TAG);
            // Text and whitespace between children are passed over; the loop ends at the owner's
            // own end tag once each child has been read through its end tag.
            while (parser.next() != XmlPullParser.END_TAG) {
                if (parser.getEventType() != XmlPullParser.START_TAG) {
                    continue;
                }
                String tag = parser.getName();
                // A repeated name or email child overwrites the earlier value.
                if (tag.equals("itunes:name")) {
                    itunes_OwnerObj.setiTunes_Name(XmlUtility.readText(parser, tag));
                } else if (tag.equals("itunes:email")) {
                    itunes_OwnerObj.setiTunes_Email(XmlUtility.readText(parser, tag));
                } else {
                    XmlUtility.skipElement(parser);
                }
            }
        } catch (Exception e) {
            // A failure mid-parse is passed on, so the element is not taken for a whole one.
            e.printStackTrace();
            throw new IllegalStateException(e);
        }
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        // Both fields are immutable strings, so sharing them makes a full copy.
        ITunes_Owner dst = (ITunes_Owner) super.clone();
        dst.miTunes_Name = miTunes_Name;
        dst.miTunes_Email = miTunes_Email;
        return dst;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;

        ITunes_Owner that = (ITunes_Owner) o;

        if (!RSSUtils.nullSafeEquals(miTunes_Name, that.miTunes_Name))
            return false;
        if (!RSSUtils.nullSafeEquals(miTunes_Email, that.miTunes_Email))
            return false;
        return true;
    }

    @Override
    public int hashCode() {
        // Calls hashCode on both fields directly; with the constructor's empty strings the result
        // is 31*0+0 = 0.
        int result = miTunes_Name.hashCode();
        result = 31 * result + miTunes_Email.hashCode();
        return result;
    }

    public static final Parcelable.Creator<ITunes_Owner> CREATOR
            = new Parcelable.Creator<ITunes_Owner>() {

        public ITunes_Owner createFromParcel(Parcel in) {
            return new ITunes_Owner(in);
        }

        public ITunes_Owner[] newArray(int size) {
            return new ITunes_Owner[size];
        }
    };

    /**
     * Both fields start as empty strings and stay so when the element lacks those children.
     */
    public ITunes_Owner() {
        miTunes_Name = "";
        miTunes_Email = "";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        // The Parcel constructor reads in this same order: name, then email.
        dest.writeString(miTunes_Name);
        dest.writeString(miTunes_Email);
    }

    public ITunes_Owner(Parcel in) {
        miTunes_Name = in.readString();
        miTunes_Email = in.readString();
    }

    /**
     * @return the iTunes_Email
     */
    public String getiTunes_Email() {
        return miTunes_Email;
    }

    /**
     * @return the iTunes_Name
     */
    public String getiTunes_Name() {
        return miTunes_Name;
    }

    /**
     * @param iTunes_Email the iTunes_Email to set
     */
    public void setiTunes_Email(String iTunes_Email) {
        miTunes_Email = iTunes_Email;
    }

    /**
     * @param iTunes_Name the iTunes_Name to set
     */
    public void setiTunes_Name(String iTunes_Name) {
        miTunes_Name = iTunes_Name;
    }

    private String miTunes_Name;
    private String miTunes_Email;

}
