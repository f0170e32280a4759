/*
 * Builds an itunes:category element and its nested subcategories into a chain of objects. parse
 * reads the text attribute, then parseSub walks the children, calling parse again for each nested
 * category and skipping the rest. clone, equals, hashCode and the Parcel methods all follow the
 * chain down through the subcategory. Parse failures are wrapped in IllegalStateException and
 * thrown; each level of nesting adds a further wrapper.
 */
package com.tordenia.rss.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.tordenia.utility.XmlUtility;

import org.xmlpull.v1.XmlPullParser;

public class ITunes_Category
        implements
        Parcelable,
        Cloneable {

    public static final String TAG = ITunes_Category.class.getSimpleName();
    public static final String ROOT_TAG = "itunes:category";

    /**
     * The parser must be on an itunes:category start tag; on return it sits on that element's end
     * tag.
     */
    public static void parse(XmlPullParser parser, ITunes_Category categoryObj) {
        try {
            categoryObj.setText(parser.getAttributeValue(null, "text"));
            parseSub(parser, categoryObj);
        } catch (Exception e) {
            e.printStackTrace();
            throw new IllegalStateException(e);
        }
    }

    public static void parseSub(XmlPullParser parser, ITunes_Category categoryObj) {
        try {
            // Throws if the parser is not on an itunes:category start tag. The exception is
            // passed on, and the object keeps only its text.
            parser.require(XmlPullParser.START_TAG, null, ROOT_TAG);
            // The loop stops at the first END_TAG it meets, so each child must be read through its
            // own end tag by the recursive parse or by skipElement; otherwise the loop would stop
            // early.
            while (parser.next() != XmlPullParser.END_TAG) {
                if (parser.getEventType() != XmlPullParser.START_TAG) {
                    continue;
                }
                String tag = parser.getName();
                // Only the last nested category is kept, since each one replaces the previous.
                // Example: children with text "B" and then "C" leave only "C" as the subcategory.
                if (tag.equals(ROOT_TAG)) {
                    ITunes_Category subObj = new ITunes_Category();
                    ITunes_Category.parse(parser, subObj);
                    categoryObj.setSubiTunes_Category(subObj);
                } else {
                    XmlUtility.skipElement(parser);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw new IllegalStateException(e);
        }
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        // Clones the subcategory chain recursively, so the copy shares no ITunes_Category objects
        // with the original.
        ITunes_Category dst = (ITunes_Category) super.clone();
        dst.mText = mText;
        if (mSub_ITunes_Category != null) {
            dst.mSub_ITunes_Category = (ITunes_Category) mSub_ITunes_Category.clone();
        }
        return dst;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;

        ITunes_Category that = (ITunes_Category) o;
        Log.e(TAG, "equals:" + mText + "/" + that.mText);

        if (!RSSUtils.nullSafeEquals(mText, that.mText))
            return false;
        if (!RSSUtils.nullSafeEquals(mSub_ITunes_Category, that.mSub_ITunes_Category))
            return false;

        Log.e(TAG, "equals same");

        return true;
    }

    @Override
    public int hashCode() {
        int result = mText != null ? mText.hashCode() : 0;
        // Recurses down the chain. Example: "A" hashes to 65 and "B" to 66; B with no child gives
        // 31*66+0 = 2046, and A with child B gives 31*65+2046 = 4061.
        result = 31 * result + (mSub_ITunes_Category != null ? mSub_ITunes_Category.hashCode() : 0);
        return result;
    }

    public static final Parcelable.Creator<ITunes_Category> CREATOR
            = new Parcelable.Creator<ITunes_Category>() {

        public ITunes_Category createFromParcel(Parcel in) {
            return new ITunes_Category(in);
        }

        public ITunes_Category[] newArray(int size) {
            return new ITunes_Category[size];
        }
    };

    public ITunes_Category() {
        mText = "";
        mSub_ITunes_Category = null;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        dest.writeString(mText);
        // writeParcelable also accepts a null subcategory, and the Parcel constructor reads it
        // back in the same position.
        dest.writeParcelable(mSub_ITunes_Category, 0);
    }

    public ITunes_Category(Parcel in) {
        mText = in.readString();
        // The class loader is needed to rebuild the nested ITunes_Category from the Parcel.
        mSub_ITunes_Category = in.readParcelable(ITunes_Category.class.getClassLoader());
    }

    /**
     * @return the iTunes_Category
     */
    public ITunes_Category getSubiTunes_Category() {
        return mSub_ITunes_Category;
    }

    /**
     * @return the text
     */
    public String getText() {
        return mText;
    }

    /**
     * @param iTunes_Category the iTunes_Category to set
     */
    public void setSubiTunes_Category(ITunes_Category iTunes_Category) {
        mSub_ITunes_Category = iTunes_Category;
    }

    /**
     * @param text the text to set
     */
    public void setText(String text) {
        mText = text;
    }

    private String mText;
    private ITunes_Category mSub_ITunes_Category;
}
