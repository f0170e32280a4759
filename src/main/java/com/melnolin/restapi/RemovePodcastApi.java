/*
 * Parses the reply to a podcast removal call into a Result with status, reason, message and
 * timestamp as raw strings. Only response parsing and the API tag are defined here.
 */
package com.melnolin.restapi;

import android.content.Context;

import com.tordenia.utility.XmlUtility;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public abstract class RemovePodcastApi extends XmlResultApi<RemovePodcastApi.Result> {
    @Override
    public String getTaskName() {
        return RemovePodcastApi.class.getSimpleName();
    }

    private static final String TAG = "RemovePodcastApi";

    private static final String API_TAG = "remove_podcast";

    public RemovePodcastApi(Context context) {
        super(context, API_TAG, false);
    }

    @Override
    public Result parseResponse(XmlPullParser parser) throws IOException, XmlPullParserException {
        Result result = new Result();
        // Starts from the current event rather than next(), so a start tag the parser is already
        // on is checked too.
        int eventType = parser.getEventType();

        // Any matching tag at any depth is read, and a later one overwrites an earlier one.
        while (eventType != XmlPullParser.END_DOCUMENT) {
            if (eventType == XmlPullParser.START_TAG) {
                String tag = parser.getName();
                if (tag.equals("status")) {
                    result.status = XmlUtility.readText(parser, "status");
                } else if (tag.equals("reason")) {
                    result.reason = XmlUtility.readText(parser, "reason");
                } else if (tag.equals("message")) {
                    result.message = XmlUtility.readText(parser, "message");
                } else if (tag.equals("timestamp")) {
                    result.timestamp = XmlUtility.readText(parser, "timestamp");
                }
            }
            eventType = parser.next();
        }
        return result;
    }

    @Override
    public String getTag() {
        return TAG;
    }

    /**
     * Fields stay null when their tags are absent; timestamp is kept as text and not parsed.
     */
    public static class Result {
        public String reason;
        public String status;
        public String message;
        public String timestamp;
    }

}
