/*
 * Asks a carrier gateway for header-based authorization and passes three response header values to
 * a subclass callback. The gateway URL comes from an app setting, not from AIC_URL. doInBackground
 * returns the map built by fetchHeaders, and onPostExecute splits that map into the x_acr,
 * nickname and msisdn arguments of onAuthorized. If the response is not 200, or an exception
 * occurs before the headers are read, the map stays empty and every argument is null.
 */
package com.melnolin.MelnolinApi;

import android.content.Context;
import android.util.Log;

import com.tordenia.async.SimulateAsyncTask;
import com.tordenia.utility.HttpUtility;
import com.melnolin.gPhone.R;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public abstract class AicAuthTask extends SimulateAsyncTask<Void, Void, Map<String, String>> {
    @Override
    public String getTaskName() {
        return AicAuthTask.class.getSimpleName();
    }

    private static final String TAG = "a";

    public static final String AIC_URL = "https://login2.telecom.example/aic/x/melnolin/app/authorization/aic";
    public static final String HEADER_KEY_X_ACR = "X-ACR";
    public static final String HEADER_KEY_NICKNAME = "nickname";
    public static final String HEADER_KEY_MSISDN = "msisdn";

    private Context mContext;
    public AicAuthTask(Context context) {
        mContext = context;
    }

    /**
     * Starts with an empty map so the caller always gets a map back, even when the request fails.
     */
    private Map<String, String> fetchHeaders() {
        Map<String, String> result = new HashMap<>();
        HttpURLConnection urlConnection = null;
        // The gateway is the setting carrier_gateway_url, which stands for AIC_URL on this machine.
        String url = MelnolinApiHelper.getSetting(mContext, R.string.carrier_gateway_url);
        try {
            urlConnection = HttpUtility.openConnection(url);
            // Headers are read only on a 200 response; any other status returns the empty map.
            if (urlConnection.getResponseCode() == 200) {
                ArrayList<String> keyList = new ArrayList<>();
                keyList.add(HEADER_KEY_X_ACR);
                keyList.add(HEADER_KEY_NICKNAME);
                keyList.add(HEADER_KEY_MSISDN);
                result = HttpUtility.getHeaderFields(urlConnection, keyList);

                Log.e(TAG, "URL: " + url);
                // Only header names are logged; the values carry credentials and the phone number
                Log.e(TAG, "HeaderFilds: " + urlConnection.getHeaderFields().keySet());
            }
        } catch (Exception e) {
            // The exception is swallowed, so failures reach onAuthorized only as null values.
            e.printStackTrace();
        } finally {
            // The null check covers openConnection throwing before a connection exists.
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }

        return result;
    }

    @Override
    protected Map<String, String> doInBackground(Void... params) {
        return fetchHeaders();
    }

    @Override
    protected void onPostExecute(Map<String, String> result) {
        onAuthorized(result.get(HEADER_KEY_X_ACR), result.get(HEADER_KEY_NICKNAME), result.get(HEADER_KEY_MSISDN));
    }

    /**
     * Subclasses must implement this; a missing header arrives as null.
     */
    public abstract void onAuthorized(String x_acr, String nickname, String msisdn);
}
