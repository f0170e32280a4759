/*
 * Sends a report and reduces the XML reply to a success flag and a reason. Each instance keeps a
 * list of unique, non-empty uuids built up through addUuid and exposed by getUuidList. Both
 * constructors pass the superclass two AES transformation names and a suffix from AesCipher, then
 * set both timeouts to 60 * 1000.
 */
package com.melnolin.restapi;

import android.content.Context;
import android.text.TextUtils;

import com.tordenia.utility.AesCipher;
import com.tordenia.utility.XmlUtility;

import java.io.IOException;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public abstract class ReportApi extends XmlResultApi<ReportApi.Result> {
    @Override
    public String getTaskName() {
        return ReportApi.class.getSimpleName();
    }

    private static final String API_TAG = "report_q_json";

    private ArrayList<String> mUUIDArrayList = new ArrayList<String>();

    public ReportApi(Context context) {
        super(context, API_TAG, "AES/ECB/PKCS5Padding", "AES/ECB/NoPadding",
                AesCipher.getOtherRandSuffix(), false);
        super.setTimeouts(60 * 1000, 60 * 1000);
    }

    /**
     * Same setup as the other constructor, but the API tag comes from the caller instead of
     * "report_q_json".
     */
    public ReportApi(Context context, String TAG) {
        super(context, TAG, "AES/ECB/PKCS5Padding", "AES/ECB/NoPadding",
                AesCipher.getOtherRandSuffix(), false);
        super.setTimeouts(60 * 1000, 60 * 1000);
    }

    /**
     * Adds a uuid to the report list, ignoring empty values and duplicates.
     */
    public void addUuid(String uuid) {
        if (TextUtils.isEmpty(uuid)) {
            return;
        }
        if (mUUIDArrayList == null) {
            mUUIDArrayList = new ArrayList<String>();
        }
        // Duplicates are dropped by a linear scan, and first-insertion order is kept: adding "a",
        // "", "a", "b" leaves [a, b].
        if (mUUIDArrayList.contains(uuid)) {
            return;
        }
        mUUIDArrayList.add(uuid);
    }

    /**
     * Returns the list itself, so changes made by a caller change this instance's list.
     */
    public ArrayList<String> getUuidList(){
        return mUUIDArrayList;
    }


    @Override
    public Result parseResponse(XmlPullParser parser) throws IOException, XmlPullParserException {
        Result result = new Result();
        int eventType = parser.getEventType();

        while (eventType != XmlPullParser.END_DOCUMENT) {
            if (eventType == XmlPullParser.START_TAG) {
                String tag = parser.getName();
                if (tag.equals("status")) {
                    String text = XmlUtility.readText(parser, "status");
                    // Only the exact text "0" marks success. Any other status text, or no status
                    // tag at all, leaves isSuccess false.
                    if ("0".equals(text)) {
                        result.isSuccess = true;
                    }
                } else if (tag.equals("reason")) {
                    result.reason = XmlUtility.readText(parser, "reason");
                }
            }
            eventType = parser.next();
        }

        return result;
    }

    @Override
    public String getTag() {
        return ReportApi.class.getSimpleName();
    }

    public static class Result {
        public String reason;
        public boolean isSuccess;

        /**
         * isSuccess starts false, so a reply without a status of "0" reads as a failure.
         */
        public Result() {
            super();
            this.isSuccess = false;
        }
    }

}
