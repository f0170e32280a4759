/*
 * Fetches a ranked list of podcast episodes for a given kind and parses it into a Parcelable
 * Result. request builds the query from the uid query and the kind. parseResponse scans the reply
 * for status, reason and one rank_podcast_item element. parseRankPodcastItem reads that element's
 * direct children into a RankPodcastItem. Each podcast_item child is parsed by CategoryXmlParser
 * and turned into a Song.
 */
package com.melnolin.restapi;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.tordenia.utility.XmlUtility;
import com.melnolin.account.AccountManager2;
import com.melnolin.model.RankPodcastItem;
import com.melnolin.model.Song;

import java.io.IOException;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import elementparser.CategoryXmlParser;

public abstract class RankPodcastItemApi extends XmlResultApi<RankPodcastItemApi.Result> {
    @Override
    public String getTaskName() {
        return RankPodcastItemApi.class.getSimpleName();
    }

    public static final String TAG = "RankPodcastItemApi";
    private static String ns = null;
    private static final String API_TAG = "podcast_item_rank";

    public RankPodcastItemApi(Context context) {
        super(context, API_TAG, false);
    }

    public void request(String kind) {
        String userKey = AccountManager2.getInstance().buildUidQuery();
        userKey += "&kind=" + kind;
        super.execute(new String[]{userKey});
    }

    @Override
    public Result parseResponse(XmlPullParser parser) throws IOException, XmlPullParserException {
        Result result = new Result();
        // The loop starts with next(), so the event the parser is on when it is handed in is never
        // checked.
        int eventType = parser.next();

        while (eventType != XmlPullParser.END_DOCUMENT) {
            // getName is null for events that are not tags; it is only used inside the START_TAG
            // branch.
            String tag = parser.getName();
            if (eventType == XmlPullParser.START_TAG) {
                if (tag.equals("status")) {
                    result.status = XmlUtility.readText(parser, "status");
                } else if (tag.equals("reason")) {
                    result.reason = XmlUtility.readText(parser, "reason");
                } else if (tag.equals("rank_podcast_item")) {
                    // If the reply has more than one rank_podcast_item, the last one parsed
                    // replaces the earlier ones.
                    result.mRankPodcastItem = parseRankPodcastItem(parser, ns, "rank_podcast_item");
                }
            }
            eventType = parser.next();
        }
        return result;
    }

    /**
     * Must be called with the parser on the named start tag, or require throws. The loop stops at
     * the first END_TAG. That works only because every child branch reads its whole element, so
     * that END_TAG is this element's own.
     */
    private RankPodcastItem parseRankPodcastItem(XmlPullParser parser, String ns, String tag) throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, ns, tag);
        RankPodcastItem rankPodcastItem = new RankPodcastItem();
        // The song list starts empty, so a ranking with no podcast_item children yields an empty
        // list, not null.
        rankPodcastItem.setSongs(new ArrayList<>());
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            if (name.equals("title")) {
                // The title text goes into the id field and the kind text into the title field.
                rankPodcastItem.setId(XmlUtility.readText(parser, "title"));
            } else if (name.equals("kind")) {
                rankPodcastItem.setTitle(XmlUtility.readText(parser, "kind"));
            } else if (name.equals("podcast_item")) {
                // Songs are appended in document order, so the ranking order from the reply is
                // kept.
                Song song = Song.fromPodcastItem(CategoryXmlParser.parsePodcastItem(parser, ns, "podcast_item"));
                rankPodcastItem.getSongs().add(song);
            } else {
                // Any other child is skipped with all its descendants, so its nested tags can't
                // end the loop early.
                XmlUtility.skipElement(parser);
            }
        }
        // Leaves the parser on this element's end tag, so the caller's next() moves past it.
        parser.require(XmlPullParser.END_TAG, ns, tag);
        return rankPodcastItem;
    }

    public static void handleResult(Result result) {
    }

    @Override
    public String getTag() {
        return RankPodcastItemApi.class.getSimpleName();
    }

    /**
     * Parcel order is status, reason, then the ranking item; the parcel constructor and
     * writeToParcel must agree on it.
     */
    public static class Result implements Parcelable {
        public String reason;
        public String status;
        public RankPodcastItem mRankPodcastItem;

        protected Result(Parcel in) {
            status = in.readString();
            reason = in.readString();
            mRankPodcastItem = in.readParcelable(RankPodcastItem.class.getClassLoader());
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(status);
            dest.writeString(reason);
            dest.writeParcelable(mRankPodcastItem, flags);
        }

        @Override
        public int describeContents() {
            return 0;
        }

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

        public Result() {
        }
    }

}
