/*
 * Requests hot search keywords using the account's uid query, and parses the XML reply into a
 * status, a reason and an ordered list of keyword strings.
 */
package com.melnolin.restapi;

import android.content.Context;

import com.tordenia.utility.XmlUtility;
import com.melnolin.account.AccountManager2;

import java.io.IOException;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Request hot keywords
 */

public abstract class HotKeywordApi extends XmlResultApi<HotKeywordApi.Result> {

    private static final String ns = null;
    private static final String API_TAG = "hot_keyword";

    public HotKeywordApi(Context context) {
        super(context, API_TAG, false);
    }

    public void requestHotKeywords() {
        String params = AccountManager2.getInstance().buildUidQuery();
        super.execute(params);
    }

    @Override
    public Result parseResponse(XmlPullParser parser) throws IOException, XmlPullParserException {
        Result result = new Result();
        // Created before parsing, so a reply with no hotkeyword element still yields an empty list
        // rather than null.
        result.hotKeywordArrayList = new ArrayList<String>();
        int eventType = parser.getEventType();
        // Checks the current event before advancing, so a start tag at the parser's starting
        // position is also seen.
        while (eventType != XmlPullParser.END_DOCUMENT) {
            if (eventType == XmlPullParser.START_TAG) {
                String name = parser.getName();
                if (name.equals("status")) {
                    result.status = XmlUtility.readText(parser, "status");
                } else if (name.equals("reason")) {
                    result.reason = XmlUtility.readText(parser, "reason");
                } else if (name.equals("hotkeyword")) {
                    parser.require(XmlPullParser.START_TAG, ns, "hotkeyword");
                    // Every child of hotkeyword counts as one keyword, whatever its tag name;
                    // non-start events such as whitespace are skipped, and the loop stops at the
                    // first end tag it meets.
                    while (parser.next() != XmlPullParser.END_TAG) {
                        if (parser.getEventType() != XmlPullParser.START_TAG) {
                            continue;
                        }
                        String word = parser.getName();
                        String hot_word = XmlUtility.readText(parser, word);
                        result.hotKeywordArrayList.add(hot_word);
                    }
                }
            }
            eventType = parser.next();
        }
        return result;
    }

    /**
     * A non-static inner class, so each Result is tied to an enclosing HotKeywordApi instance.
     */
    public class Result {
        public String status;
        public String reason;
        public ArrayList<String> hotKeywordArrayList;
    }

    @Override
    public String getTaskName() {
        return HotKeywordApi.class.getSimpleName();
    }
}
