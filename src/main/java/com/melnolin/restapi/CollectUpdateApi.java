/*
 * Sends collection changes for albums or singers to the server and parses the XML reply into a
 * success flag, reason and timestamp. The ALBUM and SINGER type codes and the INSERT, UPDATE and
 * DELETE event codes go straight into the query. Each changed item travels as a JSON object with
 * event_id and sort inside a JSON array. request sends a single item, while requestBatchUpdate
 * sends lists built by buildContent, and both hand the finished query to the base class's execute.
 */
package com.melnolin.restapi;

import android.content.Context;

import com.tordenia.utility.XmlUtility;
import com.melnolin.account.AccountManager2;
import com.melnolin.model.Album;
import com.melnolin.model.Singer;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public abstract class CollectUpdateApi extends XmlResultApi<CollectUpdateApi.Result> {
    private static final String API_TAG = "setcollect";

    /**
     * These codes are sent unchanged as the type parameter.
     */
    public static final int ALBUM = 0;
    public static final int SINGER = 1;

    /**
     * These codes are sent unchanged as event_type. They are unrelated to the XmlPullParser event
     * types used in parseResponse.
     */
    public static final int INSERT = 0;
    public static final int UPDATE = 1;
    public static final int DELETE = 2;

    public CollectUpdateApi(Context context) {
        super(context, API_TAG, false);
    }

    public void request(int type, int eventType, String eventId, int sort) {
        String param = AccountManager2.getInstance().buildAuthQuery()
                + "type=" + type
                + "&event_type=" + eventType;

        JSONArray content = new JSONArray();
        JSONObject item = new JSONObject();
        // A JSONException is swallowed, so the item is still sent with whatever keys were set
        // before the failure.
        try {
            item.put("event_id", eventId);
            item.put("sort", sort);
        } catch (JSONException e) {
            // ignore it
        }
        content.put(item);

        // add content
        if (content.length() > 0) {
            // For example, eventId "42" and sort 3 add a content pair whose value is the JSON
            // array [{"event_id":"42","sort":3}].
            super.execute(new String[]{param + "&content=" + content});
        }

    }

    public void requestBatchUpdate(int type, int eventType, ArrayList<Album> albums, ArrayList<Singer> singers) {
        String param = AccountManager2.getInstance().buildAuthQuery()
                + "type=" + type
                + "&event_type=" + eventType;

        // Albums and singers are built by separate calls. When both lists are non-empty, the query
        // carries two content pairs, one for each list.
        if (albums != null && albums.size() > 0) {
            param += buildContent(albums, null);
        }

        if (singers != null && singers.size() > 0) {
            param += buildContent(null, singers);
        }


        // Sent even when both lists are null or empty; the query then has only the auth, type and
        // event_type pairs.
        super.execute(new String[]{param});

    }

    /**
     * Each caller here passes one list and null for the other. If both were passed, their items
     * would be merged into one array.
     */
    private String buildContent(ArrayList<Album> albums, ArrayList<Singer> singers) {

        JSONArray content = new JSONArray();
        if (albums != null && albums.size() > 0) {
            for (Album album : albums) {
                JSONObject item = new JSONObject();
                try {
                    // For albums, the title is sent as event_id and the song count as sort.
                    item.put("event_id", album.getTitle());
                    item.put("sort", album.getSongCount());
                } catch (JSONException e) {
                    // ignore it
                }
                content.put(item);
            }
        }


        if (singers != null && singers.size() > 0) {
            for (Singer singer : singers) {
                JSONObject item = new JSONObject();
                try {
                    // For singers, the id is sent as event_id and the rank as sort.
                    item.put("event_id", singer.getId());
                    item.put("sort", singer.getRank());
                } catch (JSONException e) {
                    // ignore it
                }
                content.put(item);
            }
        }



        String param = "";
        // add content
        if (content.length() > 0) {
            param += ("&content=" + content);
        }

        param += "&";
        return param;
    }

    //region parser
    @Override
    public CollectUpdateApi.Result parseResponse(XmlPullParser parser) throws IOException, XmlPullParserException {
        CollectUpdateApi.Result result = new CollectUpdateApi.Result();

        int eventType = parser.getEventType();

        while (eventType != XmlPullParser.END_DOCUMENT) {
            if (eventType == XmlPullParser.START_TAG) {
                String name = parser.getName();
                // parser status tag
                if (name.equals("status")) {
                    // Only the exact text "0" marks success. Any other status, or a reply with no
                    // status tag, leaves isSuccess false.
                    if ("0".equals(XmlUtility.readText(parser, "status"))) {
                        result.isSuccess = true;
                    }
                }
                else if (name.equals("reason")) {
                    result.reason = XmlUtility.readText(parser, "reason");
                }
                else if (name.equals("ts")) {
                    // The reply's ts tag is stored as the timestamp text.
                    result.timestamp = XmlUtility.readText(parser, "ts");
                }
            }

            eventType = parser.next();

        }

        return result;
    }

    @Override
    public String getTaskName() {
        return CollectUpdateApi.class.getSimpleName();
    }

    public class Result {
        public boolean isSuccess = false;

        public String reason;

        public String timestamp;

    }
    //endregion
}
