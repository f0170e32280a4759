/*
 * Requests podcast news for the current account and parses the answer into one PodcastNews that
 * holds a banner group and a list of categories. parseResponse scans for status, reason, banners
 * and category. parseBanners reads the group's title and its banner children, each built by
 * BannerParser through parseBanner. Categories come from CategoryXmlParser. The Parcelable Result
 * lets the whole news object travel in a Parcel.
 */
package com.melnolin.restapi;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.tordenia.utility.XmlUtility;
import com.melnolin.account.AccountManager2;
import com.melnolin.model.Banner;
import com.melnolin.model.PodcastBanners;
import com.melnolin.model.PodcastNews;

import elementparser.BannerParser;
import elementparser.CategoryXmlParser;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public abstract class PodcastNewsApi extends XmlResultApi<PodcastNewsApi.Result>
{

    public PodcastNewsApi(Context context)
    {
        super(context, "podcast_news", false);
    }

    public void requestUrl()
    {
        super.execute(new String[] {
            AccountManager2.getInstance().buildUidQuery()
        });
    }


    /**
     * Delegates to BannerParser with a null namespace, then requires the parser to sit on the
     * END_TAG (3) named s, so the caller's loop resumes after the banner.
     */
    public Banner parseBanner(XmlPullParser xmlpullparser, String s)
        throws IOException, XmlPullParserException
    {
        Banner banner = BannerParser.parseBanner(xmlpullparser, null, s);
        xmlpullparser.require(3, ns, s);
        return banner;
    }

    /**
     * Needs the parser on the START_TAG (2) named s. The loop stops at the first END_TAG from
     * next, which is the group's own because each child is consumed whole, and require confirms
     * its name.
     */
    public PodcastBanners parseBanners(XmlPullParser xmlpullparser, String s)
        throws IOException, XmlPullParserException
    {
        xmlpullparser.require(2, ns, s);
        PodcastBanners podcastbanners = new PodcastBanners();
        do
        {
            if (xmlpullparser.next() == 3)
            {
                break;
            }
            if (xmlpullparser.getEventType() == 2)
            {
                String s1 = xmlpullparser.getName();
                if (s1.equals("title"))
                {
                    podcastbanners.setTitle(XmlUtility.readText(xmlpullparser, "title"));
                } else
                if (s1.equals("banner"))
                {
                    // Banners are appended, in document order, to the list returned by getBanners.
                    podcastbanners.getBanners().add(parseBanner(xmlpullparser, "banner"));
                } else
                {
                    XmlUtility.skipElement(xmlpullparser);
                }
            }
        } while (true);
        xmlpullparser.require(3, ns, s);
        return podcastbanners;
    }

    public static void ignoreResult(Result result)
    {
    }

    public Result parseResponse(XmlPullParser xmlpullparser)
        throws IOException, XmlPullParserException
    {
        Result result = new Result();
        // PodcastNews is created before the loop so that category entries can be added to it
        // directly.
        result.mPodcastNews = new PodcastNews();
        int i;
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
                if (s.equals("banners"))
                {
                    // Each banners element replaces the group set before it, so only the last one
                    // is kept.
                    result.mPodcastNews.setBanners(parseBanners(xmlpullparser, "banners"));
                } else
                if (s.equals("category"))
                {
                    result.mPodcastNews.getCategories().add(CategoryXmlParser.parseCategory(xmlpullparser, ns, "category"));
                }
            }
            // next runs after every event, including right after a handled element, moving one
            // step past where the helper left the parser.
            xmlpullparser.next();
        }
        return result;
    }

    public String getTaskName()
    {
        return TAG;
    }

    private static final String TAG = PodcastNewsApi.class.getSimpleName();
    private static final String ns = null;
    private static final String API_TAG = "podcast_news";


    /**
     * {@link Parcelable} of {@link PodcastNewsApi}
     */
    public static class Result implements Parcelable {
        public static final Parcelable.Creator<Result> CREATOR = new Parcelable.Creator<Result>() {
            public Result createFromParcel(Parcel in) {
                return new Result(in);
            }

            public Result[] newArray(int size) {
                return new Result[size];
            }
        };
        public String status;
        public String reason;
        public PodcastNews mPodcastNews;

        public Result() {
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // The order status, reason, mPodcastNews must match the parcel constructor's reads.
            dest.writeString(status);
            dest.writeString(reason);
            dest.writeParcelable(mPodcastNews, flags);
        }

        protected Result(Parcel in) {
            status = in.readString();
            reason = in.readString();
            // The PodcastNews class loader is used to rebuild the nested object. A null written by
            // writeParcelable reads back as null.
            mPodcastNews = in.readParcelable(PodcastNews.class.getClassLoader());
        }
    }
}
