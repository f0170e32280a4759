/*
 * Reads the play_url text from a play_iphone XML response into a one-field Result and steps over
 * every other tag.
 */
package com.melnolin.restapi;

import android.content.Context;

import com.tordenia.utility.XmlUtility;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public abstract class PlayiPhoneApi extends XmlResultApi<PlayiPhoneApi.Result> {
    public class Result {
        public String playUrl;
    }

    private static final String API_TAG = "play_iphone";

    @Override
    public Result parseResponse(XmlPullParser parser) throws IOException, XmlPullParserException {
        Result result = new Result();
        int event;
        // The whole document is scanned. If play_url appears more than once, the last value wins;
        // if it is absent, playUrl stays null.
        while ((event = parser.getEventType()) != XmlPullParser.END_DOCUMENT) {
            if (event != XmlPullParser.START_TAG) {
                parser.next();
                continue;
            }

            String tagName = parser.getName();
            // readText must move the parser past play_url, because this branch does not call next.
            if (tagName.equals("play_url")) {
                result.playUrl = XmlUtility.readText(parser, "play_url");
            } else {
                parser.next();
            }
        }
        return result;
    }

    public PlayiPhoneApi(Context context) {
        super(context, API_TAG, false);
    }

    @Override
    public String getTaskName() {
        return PlayiPhoneApi.class.getSimpleName();
    }
}
