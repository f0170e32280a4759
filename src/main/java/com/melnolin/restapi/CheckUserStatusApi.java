/*
 * Asks the server for the signed-in user's status, sending the auth query plus the account's pay
 * type id. The XML reply is parsed into status, reason and login strings. Call request after
 * construction; the base class runs the call and feeds the reply to parseResponse.
 */
package com.melnolin.restapi;

import android.content.Context;

import com.tordenia.utility.XmlUtility;
import com.melnolin.account.AccountManager2;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public abstract class CheckUserStatusApi extends XmlResultApi<CheckUserStatusApi.Result> {
    private static final String API_TAG = "checkUserStatus";

    public void request() {
        // The pay type id is appended last with no trailing ampersand, so the query ends on its
        // value.
        String param = AccountManager2.getInstance().buildAuthQuery()
                + "pay_type_id=" + AccountManager2.getInstance().getPayTypeId();

        super.execute(new String[]{param});
    }

    @Override
    public CheckUserStatusApi.Result parseResponse(XmlPullParser parser) throws IOException, XmlPullParserException {
        CheckUserStatusApi.Result result = new CheckUserStatusApi.Result();

        int eventType = parser.getEventType();

        // The whole document is scanned, so these tags are found at any depth, and a repeated tag
        // keeps its last value.
        while (eventType != XmlPullParser.END_DOCUMENT) {
            if (eventType == XmlPullParser.START_TAG) {
                String name = parser.getName();

                if (name.equals("status")) {
                    result.status = XmlUtility.readText(parser, "status");
                }
                else if (name.equals("reason")) {
                    result.reason = XmlUtility.readText(parser, "reason");
                }
                else if (name.equals("login")) {
                    // The login value is kept as raw text; any meaning of its value is left to the
                    // caller.
                    result.login = XmlUtility.readText(parser, "login");
                }
            }

            eventType = parser.next();
        }

        return result;
    }

    public CheckUserStatusApi(Context context) {
        super(context, API_TAG, false);
    }

    @Override
    public String getTaskName() {
        return CheckUserStatusApi.class.getSimpleName();
    }

    public class Result {
        public String status;
        public String reason;
        public String login;
    }

}
