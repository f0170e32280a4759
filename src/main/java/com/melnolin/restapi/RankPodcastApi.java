/*
 * Fetches a podcast channel ranking for a given kind and parses the XML reply into a Parcelable
 * Result. request joins the kind to the uid query and passes it to the inherited execute.
 * parseResponse then fills status, reason and one category, which CategoryXmlParser parses as a
 * whole subtree.
 */
package com.melnolin.restapi;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.tordenia.utility.XmlUtility;
import com.melnolin.account.AccountManager2;
import com.melnolin.model.PodcastCategory;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import elementparser.CategoryXmlParser;

public abstract class RankPodcastApi extends XmlResultApi<RankPodcastApi.Result> {
    @Override
    public String getTaskName() {
        return RankPodcastApi.class.getSimpleName();
    }

    private static final String ns = null;
    private static final String API_TAG = "podcast_channel_rank";
    private static final String TAG = "RankPodcastApi";

    public RankPodcastApi(Context context) {
        super(context, API_TAG, false);
    }

    public void request(String kind) {
        String userKey = AccountManager2.getInstance().buildUidQuery();
        // The kind is added after an "&", e.g. a uid query "uid=7" and kind "week" give
        // "uid=7&kind=week".
        userKey += "&kind=" + kind;
        super.execute(new String[]{userKey});
    }

    @Override
    public Result parseResponse(XmlPullParser parser) throws IOException, XmlPullParserException {
        Result result = new Result();
        // The category starts as an empty object, so the result never holds a null category even
        // when the reply has no category tag; a parsed category replaces it, and the last one
        // wins.
        result.podcastCategory = new PodcastCategory();
        int eventType = parser.getEventType();
        while (eventType != XmlPullParser.END_DOCUMENT) {
            if (eventType == XmlPullParser.START_TAG) {
                String tag = parser.getName();
                // Each branch reads its whole element, so the loop resumes after that element's
                // end tag.
                if (tag.equals("status"))
                    result.status = XmlUtility.readText(parser, "status");
                else if (tag.equals("reason"))
                    result.reason = XmlUtility.readText(parser, "reason");
                else if (tag.equals("category"))
                    result.podcastCategory = CategoryXmlParser.parseCategory(parser, ns, "category");
            }
            eventType = parser.next();
        }
        return result;
    }

    @Override
    public String getTag() {
        return TAG;
    }

    public static void handleResult(Result result) {
    }


    /**
     * Fields are written and read in one fixed order: status, reason, category. The parcel
     * constructor must keep the same order as writeToParcel, or the values shift into the wrong
     * fields.
     */
    public static class Result implements Parcelable {
        public String reason;
        public String status;
        public PodcastCategory podcastCategory;

        protected Result(Parcel in) {
            status = in.readString();
            reason = in.readString();
            podcastCategory = in.readParcelable(PodcastCategory.class.getClassLoader());
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(status);
            dest.writeString(reason);
            dest.writeParcelable(podcastCategory, flags);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Parcelable needs this static CREATOR to rebuild Result objects and arrays from a Parcel.
         */
        public static final Creator<Result> CREATOR = new Creator<Result>() {
            @Override
            public Result createFromParcel(Parcel in) {
                return new Result(in);
            }

            @Override
            public Result[] newArray(int size) {
                return new Result[size];
            }
        };

        /**
         * Used by parseResponse; every field stays null until the parser sets it.
         */
        public Result() {

        }

    }
}
