/*
 * Sends an add-podcast request that carries the caller's ids and the account's auth query. The XML
 * reply is turned into a Result with status, reason, message and timestamp strings. Construct the
 * object with the ids and call request; the base class runs the call and hands the parser to
 * parseResponse.
 */
package com.melnolin.restapi;

import android.content.Context;

import com.tordenia.utility.XmlUtility;
import com.melnolin.account.AccountManager2;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public abstract class AddPodcastApi extends XmlResultApi<AddPodcastApi.Result> {
    private static final String TAG = AddPodcastApi.class.getSimpleName();

    private static final String API_TAG = "add_podcast";

    private String ids;

    public AddPodcastApi(Context context, String ids) {
        super(context, API_TAG, false);
        this.ids = ids;
    }

    public void request() {
        // The auth query comes first and the ids are inserted as given. The trailing ampersand
        // leaves the string ready for more pairs.
        String param = AccountManager2.getInstance().buildAuthQuery()
                + "podcast_id=" + ids
                + "&";

        super.execute(new String[]{param});
    }

    @Override
    public AddPodcastApi.Result parseResponse(XmlPullParser parser) throws IOException,
            XmlPullParserException {
        AddPodcastApi.Result result = new AddPodcastApi.Result();

        // Scanning starts at the parser's current event and walks to the end of the document.
        // Matching tags are therefore picked up at any depth, and a later duplicate tag overwrites
        // an earlier one.
        int eventType = parser.getEventType();

        while (eventType != XmlPullParser.END_DOCUMENT) {
            if (eventType == XmlPullParser.START_TAG) {
                String name = parser.getName();

                if (name.equals("status")) {
                    result.status = XmlUtility.readText(parser, "status");
                } else if (name.equals("reason")) {
                    result.reason = XmlUtility.readText(parser, "reason");
                } else if (name.equals("message")) {
                    result.message = XmlUtility.readText(parser, "message");
                } else if (name.equals("timestamp")) {
                    result.timestamp = XmlUtility.readText(parser, "timestamp");
                }
            }
            // Every event is advanced here, including the text and end events left after readText,
            // so the loop always reaches END_DOCUMENT.
            eventType = parser.next();
        }

        return result;
    }

    @Override
    public String getTaskName() {
        return TAG;
    }

    public static class Result {
        public String status;
        public String reason;
        public String message;
        public String timestamp;
    }

}
