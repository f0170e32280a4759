/*
 * Sends a purchase token to the server and reads back whether it was accepted. request appends the
 * token to the account's authentication query and hands the whole string to the inherited execute.
 * The XML reply goes to parseResponse, which fills a Result with status, reason and a type string.
 */
package com.melnolin.restapi;

import android.content.Context;

import com.tordenia.utility.XmlUtility;
import com.melnolin.MelnolinApi.ApiStatus;
import com.melnolin.account.AccountManager2;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public abstract class PurchaseApi extends XmlResultApi<PurchaseApi.Result> {
    @Override
    public String getTaskName() {
        return PurchaseApi.class.getSimpleName();
    }

    private static final String ns = null;
    private static final String API_TAG = "google_purchase";

    /**
     * Inner class, so it needs an enclosing PurchaseApi instance, which parseResponse has. status
     * and reason come from ApiStatus; mType starts as "" so callers get an empty string, not null,
     * when the reply has no type tag.
     */
    public class Result extends ApiStatus
    {
        public String mType = "";
    }

    public PurchaseApi(Context context)
    {
        super(context, API_TAG, false);
    }

    public void request(String purchaseToken)
    {
        String userKey = AccountManager2.getInstance().buildAuthQuery();
        // The token is joined straight onto the buildAuthQuery output and ends with "&", giving
        // one query string, e.g. "<auth query>purchase_token=abc&".
        userKey += "purchase_token=" + purchaseToken + "&";
        super.execute(new String[] { userKey });
    }

    @Override
    public Result parseResponse(XmlPullParser parser) throws IOException, XmlPullParserException {
        Result result = new Result();
        int eventType = parser.getEventType();

        // Every event up to the end of the document is scanned, so a status, reason or type tag at
        // any depth is read, and a later one overwrites an earlier one.
        while (eventType != XmlPullParser.END_DOCUMENT) {
            if (eventType == XmlPullParser.START_TAG) {
                String tag = parser.getName();
                if (tag.equals("status")) {
                    result.status = XmlUtility.readText(parser, "status");
                } else if (tag.equals("reason")) {
                    result.reason = XmlUtility.readText(parser, "reason");
                } else if (tag.equals("type")) {
                    result.mType = XmlUtility.readText(parser, "type");
                }
            }
            eventType = parser.next();
        }
        return result;
    }

    public static void handleResult(String uid, Result result)
    {

    }

    @Override
    public String getTag() {
        return PurchaseApi.class.getSimpleName();
    }
}
