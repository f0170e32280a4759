/*
 * Requests the podcast_explore_channel list for one kind and parses the answer into a Parcelable
 * Result. requestUrl builds a query from the account's uid query plus a kind parameter and passes
 * it to the inherited execute. parseResponse scans for status, reason and podcast_kind.
 * parsePodcastKind then fills the result's kind and its category list from that element's
 * children, building each category with CategoryXmlParser.
 */
package com.melnolin.restapi;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.tordenia.utility.XmlUtility;
import com.melnolin.account.AccountManager2;
import com.melnolin.model.PodcastCategory;
import com.melnolin.model.PodcastKind;

import elementparser.CategoryXmlParser;

import java.io.IOException;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public abstract class PodcastExploreChannelApi extends XmlResultApi<PodcastExploreChannelApi.Result>
{

    public PodcastExploreChannelApi(Context context)
    {
        super(context, "podcast_explore_channel", false);
    }

    /**
     * The argument is appended as the kind value. With s = "7", the query is the uid query
     * followed by &kind=7.
     */
    public void requestUrl(String s)
    {
        String s1 = (new StringBuilder()).append(AccountManager2.getInstance().buildUidQuery()).append("&kind=").append(s).toString();
        super.execute(new String[] {
            s1
        });
    }

    /**
     * Expects a START_TAG (2) named s1 in namespace s, and stops at the first END_TAG (3) that
     * next returns; the closing require checks that it is s1. The category list and kind are
     * created anew on each call, so if the response holds two podcast_kind elements, only the
     * second one's data remains.
     */
    private void parsePodcastKind(XmlPullParser xmlpullparser, String s, String s1, Result result)
        throws IOException, XmlPullParserException
    {
        xmlpullparser.require(2, s, s1);
        result.podcastCategoryArrayList = new ArrayList();
        result.podcastKind = new PodcastKind();
        do
        {
            if (xmlpullparser.next() == 3)
            {
                break;
            }
            if (xmlpullparser.getEventType() == 2)
            {
                String s2 = xmlpullparser.getName();
                // The title text is stored through setId and the kind text through setName.
                if (s2.equals("title"))
                {
                    result.podcastKind.setId(XmlUtility.readText(xmlpullparser, "title"));
                } else
                if (s2.equals("kind"))
                {
                    result.podcastKind.setName(XmlUtility.readText(xmlpullparser, "kind"));
                } else
                if (s2.equals("category"))
                {
                    result.podcastCategoryArrayList.add(CategoryXmlParser.parseCategory(xmlpullparser, s, "category"));
                } else
                {
                    // Other children are skipped whole, so their end tags do not end the loop.
                    XmlUtility.skipElement(xmlpullparser);
                }
            }
        } while (true);
        xmlpullparser.require(3, s, s1);
    }

    public static void ignoreResult(Result result)
    {
    }

    public Result parseResponse(XmlPullParser xmlpullparser)
        throws IOException, XmlPullParserException
    {
        Result result = new Result();
        int i;
        // Event 1 is END_DOCUMENT and 2 is START_TAG. next runs after every event, including right
        // after a handled element, so each branch is followed by one step beyond where readText or
        // parsePodcastKind left the parser.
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
                    parsePodcastKind(xmlpullparser, ns, "podcast_kind", result);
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

    /**
     * Simple class name, returned by getTaskName.
     */
    private static final String TAG = PodcastExploreChannelApi.class.getSimpleName();
    private static final String ns = null;
    private static final String API_TAG = "podcast_explore_channel";


    /**
     * {@link Parcelable} of {@link PodcastExploreChannelApi}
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
        public PodcastKind podcastKind;
        public ArrayList<PodcastCategory> podcastCategoryArrayList;

        public Result() {
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Fields are written in the order status, reason, podcastKind, category list, and the
            // parcel constructor reads them in that same order. writeTypedList pairs with
            // createTypedArrayList, which turns a null list back into null.
            dest.writeString(status);
            dest.writeString(reason);
            dest.writeParcelable(podcastKind, flags);
            dest.writeTypedList(podcastCategoryArrayList);
        }

        protected Result(Parcel in) {
            status = in.readString();
            reason = in.readString();
            // The PodcastKind class loader lets the nested parcelable be rebuilt.
            podcastKind = in.readParcelable(PodcastKind.class.getClassLoader());
            podcastCategoryArrayList = in.createTypedArrayList(PodcastCategory.CREATOR);
        }
    }
}
