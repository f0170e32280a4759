/*
 * Requests the podcast kind list for the current account and parses it into a Result. Each
 * podcast_kind element is built by CategoryXmlParser and added to the Result's list, alongside
 * status and reason. requestUrl sends only the uid query from AccountManager2 through the
 * inherited execute. Result is Parcelable so the parsed list can be passed on in a Parcel.
 */
package com.melnolin.restapi;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.tordenia.utility.XmlUtility;
import com.melnolin.account.AccountManager2;
import com.melnolin.model.PodcastKind;

import elementparser.CategoryXmlParser;

import java.io.IOException;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public abstract class PodcastKindApi extends XmlResultApi<PodcastKindApi.Result>
{

    public PodcastKindApi(Context context)
    {
        super(context, "podcast_kind", false);
    }

    public void requestUrl()
    {
        super.execute(new String[] {
            AccountManager2.getInstance().buildUidQuery()
        });
    }

    public static void ignoreResult(Result result)
    {
    }

    public Result parseResponse(XmlPullParser xmlpullparser)
        throws IOException, XmlPullParserException
    {
        Result result = new Result();
        int i;
        // Event 1 ends the loop and only event 2 starts a tag. next runs after every event,
        // including right after a handled element.
        while ((i = xmlpullparser.getEventType()) != 1) 
        {
            if (i == 2)
            {
                String s = xmlpullparser.getName();
                if (s.equals("status"))
                {
                    result.status = XmlUtility.readText(xmlpullparser, "status");
                } else
                if (s.equals("reason"))
                {
                    result.reason = XmlUtility.readText(xmlpullparser, "reason");
                } else
                if (s.equals("podcast_kind"))
                {
                    // Each podcast_kind appends one entry, in document order. The list already
                    // exists because the Result constructor creates it.
                    PodcastKind podcastkind = CategoryXmlParser.parsePodcastKind(xmlpullparser, ns, "podcast_kind");
                    result.mPodcastKindArrayList.add(podcastkind);
                }
            }
            xmlpullparser.next();
        }
        return result;
    }

    public String getTaskName()
    {
        return TAG;
    }

    private static final String TAG = PodcastKindApi.class.getSimpleName();
    private static final String ns = null;
    private static final String API_TAG = "podcast_kind";


    /**
     * {@link Parcelable} of {@link PodcastKindApi}
     */
    public static class Result implements Parcelable {
        public static final Creator<Result> CREATOR = new Creator<Result>() {
            public Result createFromParcel(Parcel in) {
                return new Result(in);
            }

            public Result[] newArray(int size) {
                return new Result[size];
            }
        };
        public String status;
        public String reason;
        public ArrayList<PodcastKind> mPodcastKindArrayList;

        /**
         * Starting with an empty list lets parseResponse add entries without a null check; a
         * response with no podcast_kind gives an empty list.
         */
        public Result() {
            mPodcastKindArrayList = new ArrayList<PodcastKind>();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Write order must match the parcel constructor's read order: status, reason, then the
            // kind list.
            dest.writeString(status);
            dest.writeString(reason);
            dest.writeTypedList(mPodcastKindArrayList);
        }

        protected Result(Parcel in) {
            status = in.readString();
            reason = in.readString();
            // Replaces the list with the one from the parcel. A null list written by
            // writeTypedList comes back as null.
            mPodcastKindArrayList = in.createTypedArrayList(PodcastKind.CREATOR);
        }
    }
}
