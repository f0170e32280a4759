/*
 * Asks the server, using only the account's auth query, whether the user holds a purchase. The XML
 * reply is parsed into a Result: status and reason are stored on the ApiStatus fields, and the
 * purchase details fill a CheckBuy object. hasOwnFridayMusic reads the status afterward and
 * returns true only when it equals the code held in Result_Status_Has_Own_Friday_Music.
 */
package com.melnolin.restapi;

import android.content.Context;

import com.tordenia.utility.XmlUtility;
import com.melnolin.MelnolinApi.ApiStatus;
import com.melnolin.account.AccountManager2;
import com.melnolin.model.CheckBuy;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public abstract class CheckBuyApi extends XmlResultApi<CheckBuyApi.Result> {

    private static final String API_TAG = "google_check_buy";
    public static final String Result_Status_Has_Own_Friday_Music = "-9";

    public static boolean hasOwnFridayMusic(Result r) {
        // A null result or a null status both give false, so this can be called on any Result
        // without a prior check.
        if ((r != null) && r.status != null) {
            if (r.status.equals(Result_Status_Has_Own_Friday_Music)) {
                return true;
            }
        }
        return false;
    }

    public void request() {
        // The request carries the auth query alone, with no extra pairs.
        String param = AccountManager2.getInstance().buildAuthQuery();

        super.execute(new String[]{param});
    }

    @Override
    public CheckBuyApi.Result parseResponse(XmlPullParser parser) throws IOException, XmlPullParserException {
        CheckBuyApi.Result result = new CheckBuyApi.Result();

        int eventType = parser.getEventType();

        while (eventType != XmlPullParser.END_DOCUMENT) {
            if (eventType == XmlPullParser.START_TAG) {
                String name = parser.getName();

                if (name.equals("status")) {
                    result.status = XmlUtility.readText(parser, "status");
                } else if (name.equals("reason")) {
                    result.reason = XmlUtility.readText(parser, "reason");
                } else if (name.equals("uid")) {
                    // Each purchase tag's text goes to the CheckBuy setter named on its line.
                    // mCheckBuy is created together with the Result, so these calls never meet
                    // null.
                    result.mCheckBuy.setOrderId(XmlUtility.readText(parser, "uid"));
                } else if (name.equals("due_date")) {
                    result.mCheckBuy.setPayMethod(XmlUtility.readText(parser, "due_date"));
                } else if (name.equals("pay_type_id")) {
                    result.mCheckBuy.setProductName(XmlUtility.readText(parser, "pay_type_id"));
                } else if (name.equals("pay_type_name")) {
                    result.mCheckBuy.setPrice(XmlUtility.readText(parser, "pay_type_name"));
                } else if (name.equals("paid_status")) {
                    result.mCheckBuy.setStatus(XmlUtility.readText(parser, "paid_status"));
                } else if (name.equals("pay_due")) {
                    result.mCheckBuy.setPayUrl(XmlUtility.readText(parser, "pay_due"));
                }
            }

            eventType = parser.next();
        }

        return result;
    }

    public CheckBuyApi(Context context) {
        super(context, API_TAG, false);
    }

    @Override
    public String getTaskName() {
        return CheckBuyApi.class.getSimpleName();
    }

    public class Result extends ApiStatus {
        /**
         * Created eagerly, so a reply with no purchase tags still yields a CheckBuy whose fields
         * were never set.
         */
        public CheckBuy mCheckBuy = new CheckBuy();
    }

    public static void handleResult(String status, Result result) {
    }
}
