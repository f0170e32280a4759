/*
 * Holds one RSS feed item, filled from an XmlPullParser, and carries it between Android components
 * through a Parcel. The parse method reads each known child element of an item into the fields and
 * collects categories. The Parcel constructor and writeToParcel copy the same fields in the same
 * sequence. Clone, equals and hashCode work over that full set of fields. The static helpers turn
 * a publication date into year.MM.dd text, give a day distance to today, format a duration and
 * derive a song key from the enclosure URL.
 */
package com.tordenia.rss.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;

import com.tordenia.utility.DeviceUtility2;
import com.tordenia.utility.XmlUtility;
import com.tordenia.utility.TimeUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

public class RSSItem implements Parcelable, Cloneable {
    /**
     * Character limit passed to XmlUtility.truncate for both the description and the
     * itunes:summary text in parse.
     */
    public static final int Max_Item_Description = 3072;
    public static final String ROOT_TAG = "item";
    public static final String TAG = RSSItem.class.getSimpleName();

    /**
     * Android uses this to rebuild an item from a Parcel, and it defers to the private Parcel
     * constructor.
     */
    public static final Creator<RSSItem> CREATOR = new Creator<RSSItem>() {
        @Override
        public RSSItem createFromParcel(Parcel in) {
            return new RSSItem(in);
        }

        @Override
        public RSSItem[] newArray(int size) {
            return new RSSItem[size];
        }
    };
    /**
     * Text fields start as "" so an item whose feed lacks a tag still returns a non-null value
     * from its getter. A setter can still store null.
     */
    private String mTitle = "";
    private String mLink = "";
    private String mGUID = "";
    private String mDescription = "";
    private String mAuthor = "";
    private String mComments = "";
    private String mPubDate = "";
    private Enclosure mEnclosure = new Enclosure();

    private String miTunes_Duration = "";
    private String miTunes_Author = "";
    private String miTunes_Explicit = "";
    private String miTunes_Summary = "";
    private String miTunes_Subtitle = "";
    private ITunes_Image miTunes_Image = new ITunes_Image();
    /**
     * Created with the item, because parse and the Parcel constructor add into this list rather
     * than replacing it.
     */
    private List<String> mCategorys = new ArrayList<String>();

    public RSSItem() {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them. Moving, adding or dropping a
     * read here without the same change there would shift every later value into the wrong field.
     */
    private RSSItem(Parcel in) {
        this.mTitle = in.readString();
        this.mLink = in.readString();
        this.mGUID = in.readString();
        this.mDescription = in.readString();
        this.mAuthor = in.readString();
        this.mComments = in.readString();
        this.mPubDate = in.readString();
        this.mEnclosure = (Enclosure) in.readParcelable(Enclosure.class.getClassLoader());

        this.miTunes_Duration = in.readString();
        this.miTunes_Author = in.readString();
        this.miTunes_Explicit = in.readString();
        this.miTunes_Summary = in.readString();
        this.miTunes_Subtitle = in.readString();
        this.miTunes_Image = (ITunes_Image) in.readParcelable(ITunes_Image.class.getClassLoader());

        // The list is created with the item, so the parcel contents are copied into the existing
        // list instead of replacing it.
        in.readStringList(this.mCategorys);
    }

    /**
     * Expects the year.MM.dd text that formatDate produces and returns the absolute number of
     * whole days between it and now. It returns -1 for empty or unparsable input, so callers must
     * not take -1 as a real distance.
     */
    public static int checkDay(String strHDDate) {
        try {
            if (TextUtils.isEmpty(strHDDate)) return -1;

            Date dateToday = new Date(System.currentTimeMillis());
            SimpleDateFormat mFormat = new SimpleDateFormat("yyyy.MM.dd");
            Date dateHDTime = mFormat.parse(strHDDate);
            // Integer division drops any partial day. A gap of 36 hours gives 1, and a date in the
            // future gives a negative value that Math.abs turns positive.
            long days = (dateToday.getTime() - dateHDTime.getTime()) / 24 / 60 / 60 / 1000;
            return Math.abs((int) days);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * Hashes the enclosure URL with DeviceUtility2.md5. Every item without an enclosure or URL
     * hashes the same empty string, so all such items share one key.
     */
    public static String createSongID(RSSItem rssItem) {
        String strKey = "";
        if (rssItem == null || rssItem.getEnclosure() == null || TextUtils.isEmpty(rssItem.getEnclosure().getUrl())) {
            strKey = "";
        } else {
            strKey = rssItem.getEnclosure().getUrl();
        }
        return DeviceUtility2.md5(strKey);
    }

    /**
     * Turns a space-separated date into year.MM.dd. Token 1 is the day, token 2 the month name and
     * token 3 the year. Empty input, input under 17 characters or fewer than four tokens all give
     * "".
     */
    public static String formatDate(String strData) {
        String strPubDate = strData;
        try {
            if (TextUtils.isEmpty(strData)) {
                return "";
            }

            // Sat 25 Mar 2017 08:01:00 GMT
            if (strData.length() < 17) {
                return "";
            }

            // A split like "Sat, 5 Mar ..." gives day token 5, padded to 05, and the month is
            // mapped by monthToNumberFormat. An unknown month name passes through unchanged.
            String[] strDates = strData.split(" ");
            if (strDates == null || strDates.length < 4) {
                return "";
            }

            // A day token that is not a number throws here. The catch then returns the input
            // string unchanged rather than "".
            int day = Integer.valueOf(strDates[1]);
            String strDay = String.format("%02d", day);
            String strMonth = monthToNumberFormat(strDates[2]);
            String strYear = strDates[3];

            strPubDate = strYear + "." + strMonth + "." + strDay;
            Log.e(TAG, "formatDate: " + strPubDate);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return strPubDate;
    }

    /**
     * Values that already contain a colon are returned as they are. A plain number of seconds such
     * as "90" goes to TimeUtils.formatHms as 90. Text that is not a number is returned unchanged
     * after the exception is caught.
     */
    public static String formatDuration(String strDuration) {
        try {
            if (TextUtils.isEmpty(strDuration)) {
                return "";
            }
            if (strDuration.contains(":")) {
                return strDuration;
            }
            int iDuration = Integer.valueOf(strDuration);
            Log.e(TAG, "iDuration: " + iDuration);
            strDuration = TimeUtils.formatHms(iDuration);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return strDuration;
    }

    /**
     * Maps a month name, abbreviation, number or Chinese month name to two-digit text. Input is
     * lowercased and trimmed first, so "  MAR " matches "mar".
     */
    public static String monthToNumberFormat(String strMonth) {
        String month = "";

        if (TextUtils.isEmpty(strMonth)) {
            return month;
        }

        // Lowercasing happens before trimming, but both run before the switch, so their order does
        // not affect which case matches.
        strMonth = strMonth.toLowerCase();
        strMonth = strMonth.trim();

        switch (strMonth) {
            case "1":
            case "jan":
            case "jan.":
            case "january":
            case "一月":
                month = "01";
                break;
            case "2":
            case "feb":
            case "feb.":
            case "february":
            case "二月":
                month = "02";
                break;
            case "3":
            case "mar":
            case "mar.":
            case "march":
            case "三月":
                month = "03";
                break;
            case "4":
            case "apr":
            case "apr.":
            case "april":
            case "四月":
                month = "04";
                break;
            case "5":
            case "may":
            case "五月":
                month = "05";
                break;
            case "6":
            case "jun":
            case "jun.":
            case "june":
            case "六月":
                month = "06";
                break;
            case "7":
            case "jul":
            case "jul.":
            case "july":
            case "七月":
                month = "07";
                break;
            case "8":
            case "aug":
            case "aug.":
            case "august":
            case "八月":
                month = "08";
                break;
            case "9":
            case "sep":
            case "sep.":
            case "sept":
            case "sept.":
            case "september":
            case "九月":
                month = "09";
                break;
            // Only the numbers 1 to 9 have cases. The inputs "10" to "12" and padded forms such as
            // "03" fall to default and are returned as given.
            case "oct":
            case "oct.":
            case "october":
            case "十月":
                month = "10";
                break;
            case "nov":
            case "nov.":
            case "november":
            case "十一月":
                month = "11";
                break;
            case "dec":
            case "dec.":
            case "december":
            case "十二月":
                month = "12";
                break;
            default:
                // unknown month names are returned normalized but unchanged
                month = strMonth;
                break;
        }
        return month;
    }

    public static synchronized void print(int diagLevel, RSSItem item) {
    }

    /**
     * The parser must be on the <item> start tag. Each branch has to consume its whole child
     * element, so that the next END_TAG the loop meets is </item>. A repeated tag overwrites the
     * earlier value. An exception is passed on, so a half-read item is not taken for a whole one.
     */
    public static void parse(XmlPullParser parser, RSSItem rssItem) {
        // Any failure, including a parser that is not on an item start tag, ends up in the catch.
        // It is rethrown there as IllegalStateException.
        try {
            // Categories are gathered locally and added only after the whole item has been read.
            // If parsing fails midway, the item's own list is left unchanged.
            List<String> categorys = new ArrayList<String>();

            parser.require(XmlPullParser.START_TAG, null, ROOT_TAG);

            String strTag = null;
            // The loop stops at the first END_TAG it meets at this level. This is why each branch
            // must consume its child completely.
            while (parser.next() != XmlPullParser.END_TAG) {
                // Text, whitespace and other events between child elements are passed over here.
                if (parser.getEventType() != XmlPullParser.START_TAG) continue;

                strTag = parser.getName();

                if (strTag.equals("title")) {
                    rssItem.setTitle(XmlUtility.readText(parser, strTag));
                } else if (strTag.equals("link")) {
                    rssItem.setLink(XmlUtility.readText(parser, strTag));
                } else if (strTag.equals("guid")) {
                    rssItem.setGUID(XmlUtility.readText(parser, strTag));
                } else if (strTag.equals("description")) {
                    String strText = XmlUtility.readText(parser, strTag);
                    strText = XmlUtility.truncate(strText, Max_Item_Description);
                    rssItem.setDescription(strText);
                } else if (strTag.equals("author")) {
                    rssItem.setAuthor(XmlUtility.readText(parser, strTag));
                } else if (strTag.equals("comments")) {
                    rssItem.setComments(XmlUtility.readText(parser, strTag));
                } else if (strTag.equals("pubDate")) {
                    rssItem.setPubDate(XmlUtility.readText(parser, strTag));
                } else if (strTag.equals("enclosure")) {
                    // A fresh Enclosure is parsed for each enclosure tag, so a later tag replaces
                    // the earlier object instead of merging into it.
                    Enclosure enclosure = new Enclosure();
                    Enclosure.parse(parser, enclosure);
                    rssItem.setEnclosure(enclosure);
                } else if (strTag.equals("itunes:duration")) {
                    rssItem.setiTunes_Duration(XmlUtility.readText(parser, strTag));
                } else if (strTag.equals("itunes:author")) {
                    rssItem.setiTunes_Author(XmlUtility.readText(parser, strTag));
                } else if (strTag.equals("itunes:explicit")) {
                    rssItem.setiTunes_Explicit(XmlUtility.readText(parser, strTag));
                } else if (strTag.equals("itunes:summary")) {
                    String strText = XmlUtility.readText(parser, strTag);
                    strText = XmlUtility.truncate(strText, RSSItem.Max_Item_Description);
                    rssItem.setiTunes_Summary(strText);
                } else if (strTag.equals("itunes:subtitle")) {
                    rssItem.setiTunes_Subtitle(XmlUtility.readText(parser, strTag));
                } else if (strTag.equals("itunes:image")) {
                    ITunes_Image iTunes_Image = new ITunes_Image();
                    ITunes_Image.parse(parser, iTunes_Image);
                    rssItem.setiTunes_Image(iTunes_Image);
                } else if (strTag.equals("category")) {
                    String strCategory = XmlUtility.readText(parser, strTag);

                    // Empty categories are dropped. The rest are cleaned before the duplicate
                    // check, so "News" and " News\n" count as one entry.
                    if (!TextUtils.isEmpty(strCategory)) {
                        strCategory = RSSUtils.cleanText(strCategory);
                        if (!categorys.contains(strCategory)) {
                            categorys.add(strCategory);
                        }
                    }
                } else {
                    XmlUtility.skipElement(parser);
                }
            }
            // The entries are appended to whatever the item's list already holds. Entries already
            // in that list are not checked for duplicates.
            rssItem.getCategorys().addAll(categorys);
        } catch (Exception e) {
            e.printStackTrace();
            // Wrapping keeps the exception unchecked for callers while still carrying the cause.
            throw new IllegalStateException(e);
        }
    }

    /**
     * Builds on the shallow copy from super.clone. Strings are immutable and can be shared, but
     * the Enclosure, the ITunes_Image and the category list get their own copies. Changing those
     * objects in the clone therefore does not touch the original.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        // The super class implementation
        RSSItem item = (RSSItem) super.clone();

        if (this.mTitle != null) {
            item.mTitle = this.mTitle;
        }
        if (this.mLink != null) {
            item.mLink = this.mLink;
        }
        if (this.mGUID != null) {
            item.mGUID = this.mGUID;
        }
        if (this.mDescription != null) {
            item.mDescription = this.mDescription;
        }
        if (this.mAuthor != null) {
            item.mAuthor = this.mAuthor;
        }
        if (this.mComments != null) {
            item.mComments = this.mComments;
        }
        if (this.mPubDate != null) {
            item.mPubDate = this.mPubDate;
        }
        // Without this copy, the clone and the original would share one Enclosure instance.
        if (this.mEnclosure != null) {
            item.mEnclosure = (Enclosure) this.mEnclosure.clone();
        }
        if (this.miTunes_Duration != null) {
            item.miTunes_Duration = this.miTunes_Duration;
        }
        if (this.miTunes_Author != null) {
            item.miTunes_Author = this.miTunes_Author;
        }
        if (this.miTunes_Explicit != null) {
            item.miTunes_Explicit = this.miTunes_Explicit;
        }
        if (this.miTunes_Summary != null) {
            item.miTunes_Summary = this.miTunes_Summary;
        }
        if (this.miTunes_Subtitle != null) {
            item.miTunes_Subtitle = this.miTunes_Subtitle;
        }
        if (this.miTunes_Image != null) {
            item.miTunes_Image = (ITunes_Image) this.miTunes_Image.clone();
        }
        // The clone always gets a new list, empty when the source list is null or empty. Adding
        // categories to the clone therefore never alters the source.
        item.mCategorys = new ArrayList<String>();
        if (this.mCategorys != null && this.mCategorys.size() > 0) {
            item.mCategorys.addAll((ArrayList<String>) ((ArrayList<String>) this.mCategorys).clone());
        }
        return item;
    }

    @Override
    public boolean equals(Object object) {
        // Two items are equal only when all fifteen fields match, with null matching only null.
        // Enclosure and image equality depend on those classes' own equals.
        if (this == object)
            return true;
        if (object == null || getClass() != object.getClass())
            return false;

        RSSItem rssItem = (RSSItem) object;

        if (!RSSUtils.nullSafeEquals(this.mTitle, rssItem.mTitle))
            return false;
        if (!RSSUtils.nullSafeEquals(this.mLink, rssItem.mLink))
            return false;
        if (!RSSUtils.nullSafeEquals(this.mGUID, rssItem.mGUID))
            return false;
        if (!RSSUtils.nullSafeEquals(this.mDescription, rssItem.mDescription))
            return false;
        if (!RSSUtils.nullSafeEquals(this.mAuthor, rssItem.mAuthor))
            return false;
        if (!RSSUtils.nullSafeEquals(this.mComments, rssItem.mComments))
            return false;
        if (!RSSUtils.nullSafeEquals(this.mPubDate, rssItem.mPubDate))
            return false;
        if (!RSSUtils.nullSafeEquals(this.mEnclosure, rssItem.mEnclosure))
            return false;
        if (!RSSUtils.nullSafeEquals(this.miTunes_Duration, rssItem.miTunes_Duration))
            return false;
        if (!RSSUtils.nullSafeEquals(this.miTunes_Author, rssItem.miTunes_Author))
            return false;
        if (!RSSUtils.nullSafeEquals(this.miTunes_Explicit, rssItem.miTunes_Explicit))
            return false;
        if (!RSSUtils.nullSafeEquals(this.miTunes_Summary, rssItem.miTunes_Summary))
            return false;
        if (!RSSUtils.nullSafeEquals(this.miTunes_Subtitle, rssItem.miTunes_Subtitle))
            return false;
        if (!RSSUtils.nullSafeEquals(this.miTunes_Image, rssItem.miTunes_Image))
            return false;
        // List equality depends on order, so the same categories in a different order make the
        // items unequal.
        if (!RSSUtils.nullSafeEquals(this.mCategorys, rssItem.mCategorys))
            return false;

        return true;
    }

    /**
     * Prefers the iTunes summary, then falls back to the description, then to "". A null field
     * counts as empty here.
     */
    public String getSummaryOrDescription() {

        if (!TextUtils.isEmpty(getiTunes_Summary())) {
            return getiTunes_Summary();
        } else if (!TextUtils.isEmpty(getDescription())) {
            return getDescription();
        }
        return "";
    }

    /**
     * Returns "" instead of null when there is no image object or it has no href, so callers can
     * use the result directly.
     */
    public String getiTunes_Image_Href() {
        if (getiTunes_Image() != null && getiTunes_Image().getHref() != null) {
            return getiTunes_Image().getHref();
        }
        return "";
    }

    /**
     * Combines the same fields that equals compares, each step multiplying by 31. Items that are
     * equal therefore give the same hash. String fields are dereferenced directly, while the
     * enclosure, image and category list count as 0 when null.
     */
    @Override
    public int hashCode() {
        int result = this.mTitle.hashCode();
        result = 31 * result + this.mLink.hashCode();
        result = 31 * result + this.mGUID.hashCode();
        result = 31 * result + this.mDescription.hashCode();
        result = 31 * result + this.mAuthor.hashCode();
        result = 31 * result + this.mComments.hashCode();
        result = 31 * result + this.mPubDate.hashCode();
        result = 31 * result + (this.mEnclosure != null ? this.mEnclosure.hashCode() : 0);
        result = 31 * result + this.miTunes_Duration.hashCode();
        result = 31 * result + this.miTunes_Author.hashCode();
        result = 31 * result + this.miTunes_Explicit.hashCode();
        result = 31 * result + this.miTunes_Summary.hashCode();
        result = 31 * result + this.miTunes_Subtitle.hashCode();
        result = 31 * result + (this.miTunes_Image != null ? this.miTunes_Image.hashCode() : 0);
        result = 31 * result + (this.mCategorys != null ? this.mCategorys.hashCode() : 0);

        return result;
    }

    /**
     * Only "yes" in any letter case counts as explicit. Values such as "true", "clean" or an empty
     * string give false.
     */
    public boolean isExplicit() {
        return !TextUtils.isEmpty(getiTunes_Explicit()) && getiTunes_Explicit().toLowerCase().equals("yes");
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The write order here is the contract the Parcel constructor reads back. Both must be changed
     * together.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.mTitle);
        dest.writeString(this.mLink);
        dest.writeString(this.mGUID);
        dest.writeString(this.mDescription);
        dest.writeString(this.mAuthor);
        dest.writeString(this.mComments);
        dest.writeString(this.mPubDate);
        // The nested Parcelables are written with flags 0 rather than the caller's flags.
        dest.writeParcelable(this.mEnclosure, 0);

        dest.writeString(this.miTunes_Duration);
        dest.writeString(this.miTunes_Author);
        dest.writeString(this.miTunes_Explicit);
        dest.writeString(this.miTunes_Summary);
        dest.writeString(this.miTunes_Subtitle);
        dest.writeParcelable(this.miTunes_Image, 0);

        dest.writeStringList(this.mCategorys);
    }

    public String getAuthor() {
        return mAuthor;
    }

    public void setAuthor(String str) {
        this.mAuthor = str;
    }

    /**
     * Returns the live list rather than a copy, so callers that add or remove entries change this
     * item.
     */
    public List<String> getCategorys() {
        return mCategorys;
    }

    public String getComments() {
        return mComments;
    }

    public void setComments(String str) {
        this.mComments = str;
    }

    /**
     * Description and summary have no public getter. Outside code reads them only through
     * getSummaryOrDescription.
     */
    private String getDescription() {
        return mDescription;
    }

    private void setDescription(String str) {
        this.mDescription = str;
    }

    public Enclosure getEnclosure() {
        return mEnclosure;
    }

    public void setEnclosure(Enclosure en) {
        this.mEnclosure = en;
    }

    public String getGUID() {
        return mGUID;
    }

    public void setGUID(String s) {
        this.mGUID = s;
    }

    public String getLink() {
        return mLink;
    }

    public void setLink(String s) {
        this.mLink = s;
    }

    public String getPubDate() {
        return mPubDate;
    }

    public void setPubDate(String s) {
        this.mPubDate = s;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String s) {
        this.mTitle = s;
    }

    public String getiTunes_Author() {
        return miTunes_Author;
    }

    public void setiTunes_Author(String s) {
        this.miTunes_Author = s;
    }

    public String getiTunes_Duration() {
        return miTunes_Duration;
    }

    public void setiTunes_Duration(String s) {
        this.miTunes_Duration = s;
    }

    public String getiTunes_Explicit() {
        return miTunes_Explicit;
    }

    public void setiTunes_Explicit(String s) {
        this.miTunes_Explicit = s;
    }

    private ITunes_Image getiTunes_Image() {
        return miTunes_Image;
    }

    public void setiTunes_Image(ITunes_Image mITunes_Image) {
        this.miTunes_Image = mITunes_Image;
    }

    public String getiTunes_Subtitle() {
        return miTunes_Subtitle;
    }

    public void setiTunes_Subtitle(String s) {
        this.miTunes_Subtitle = s;
    }

    private String getiTunes_Summary() {
        return miTunes_Summary;
    }

    private void setiTunes_Summary(String s) {
        this.miTunes_Summary = s;
    }
}
