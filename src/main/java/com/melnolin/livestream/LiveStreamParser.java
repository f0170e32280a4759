/*
 * Turns a response text into an FVLiveStream: the text is HTML-decoded, handed to Gson, and the
 * object is kept for getResult.
 */
package com.melnolin.livestream;

import android.text.Html;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;

public class LiveStreamParser {
    public static final String TAG = "a";

    private String plainText = "";
    private FVLiveStream result = null;

    public LiveStreamParser() {
    }

    public boolean parse(String jsonText) {
        // Null or empty input returns false and leaves any earlier result in place.
        if (TextUtils.isEmpty(jsonText))
            return false;

        try {
            // The UTF-8 round trip gives back an equal string; Html.fromHtml then decodes entities
            // and strips tags before Gson sees the text.
            plainText = Html.fromHtml(new String(jsonText.getBytes("UTF-8"), "UTF-8")).toString();

            Gson gSon = new Gson();
            result = gSon.fromJson(plainText, FVLiveStream.class);

            // output log
            String res = FVLiveStream.describe(result);
            Log.e(TAG, res);

            // A missing data object still counts as success, so callers must null-check data
            // themselves.
            if (result.data == null) {
                Log.e(TAG, "setJsonResult empty");
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public FVLiveStream getResult() {
        return result;
    }
}
