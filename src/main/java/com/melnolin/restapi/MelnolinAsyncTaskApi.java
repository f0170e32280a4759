/*
 * Runs one encrypted HTTP POST to an API endpoint and produces an ApiResponse. The constructor
 * resolves the URL from the tag. doInBackground passes the arguments through preprocessParams,
 * adds appver to the first one, AES-encrypts it into a q field and may add an img field. It then
 * decrypts the reply unless the task is SNS, and calls onResponseParsed. Every failure becomes an
 * ApiResponse carrying an ApiError instead of an exception. onPostExecute hands the response to
 * the callback, if one is set.
 */
package com.melnolin.restapi;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.tordenia.async.SimulateAsyncTask;
import com.tordenia.utility.AesCipher;
import com.tordenia.utility.DeviceUtility;
import com.tordenia.utility.HttpUtility;
import com.melnolin.MelnolinApi.ApiError;
import com.melnolin.MelnolinApi.ApiResponse;
import com.melnolin.MelnolinApi.MelnolinApiHelper;

import java.net.HttpURLConnection;
import java.net.ProtocolException;

/**
 * MELNOLIN Async Task Api
 */
public abstract class MelnolinAsyncTaskApi extends SimulateAsyncTask<String, Void, ApiResponse> {

    private static String TAG = MelnolinAsyncTaskApi.class.getSimpleName();
    public static final String Parameter_Error = "Parameter_Error";
    private String mAPITag = "";
    private Callback mCallback;
    private Context mContext;
    /**
     * These starting values are replaced in configure by both constructors.
     */
    private String mTransformationEncrypt = "AES/CBC/PKCS5Padding";
    private String mTransformationDecrypt = "AES/CBC/PKCS5Padding";
    /**
     * For each task, the same suffix is passed to both encrypt and decrypt.
     */
    private String mRand = AesCipher.getRandSuffix();
    private String mRequestUrl;
    private boolean mIsSNS;
    /**
     * In milliseconds; read by HttpUtility.openPostConnection when doInBackground runs, so
     * setTimeouts must be called before execute to take effect.
     */
    private int mHttpConnectionTimeout = 60 * 1000;    // 60 seconds
    private int mHttpSocketTimeout = 60 * 1000;       // 60 seconds


    public interface Callback {
        void onResult(ApiResponse result);
    }

    public MelnolinAsyncTaskApi(Context context, String api_tag, boolean isSNS) {
        // Uses the same transformation in both directions and a fresh random suffix for each task.
        configure(context, api_tag, "AES/CBC/PKCS5Padding", "AES/CBC/PKCS5Padding", AesCipher.getRandSuffix(), isSNS);
    }

    public MelnolinAsyncTaskApi(Context context, String api_tag, String transEncode, String transDecode,
                              String rand, boolean isSNS) {
        configure(context, api_tag, transEncode, transDecode, rand, isSNS);
    }

    private void configure(Context context, String api_tag, String transEncode, String transDecode,
                           String rand, boolean isSNS) {
        mContext = context;

        mTransformationEncrypt = transEncode;
        mTransformationDecrypt = transDecode;
        mRand = rand;

        Log.e(geLogTag(), "1.TAG = " + api_tag);

        // For SNS the tag becomes part of the path; for example, tag "x" gives the sns_api base
        // plus "/sdk/v2/servlet/com.melnolin.servlet.social.x". mAPITag stays "", so getTag
        // returns an empty string for SNS tasks.
        if (isSNS) {
            mRequestUrl = MelnolinApiHelper.getRequestUrl(context, "sns_api");
            mRequestUrl += "/sdk/v2/servlet/com.melnolin.servlet.social." + api_tag;
        } else {
            mRequestUrl = MelnolinApiHelper.getRequestUrl(context, api_tag);
            setApiTag(api_tag);
        }
        mIsSNS = isSNS;

    }

    /**
     * set API TAG
     */
    private void setApiTag(String TAG) {
        mAPITag = TAG;
    }

    @Override
    protected ApiResponse doInBackground(String... args) {
        ApiResponse result = null;
        HttpURLConnection conn = null;
        try {
            // A hook that lets subclasses rewrite the arguments before the body is built.
            args = preprocessParams(args);
            String body = "";

            conn = HttpUtility.openPostConnection(mRequestUrl, mHttpConnectionTimeout, mHttpSocketTimeout);

            // With no arguments the body stays empty, and an empty POST is still sent.
            if (null == args || args.length <= 0) {    // no parameter
            } else {
                String requestData = args[0].toString();

                // A sentinel argument returns error -1 without writing a body; the connection is
                // already open, and finally still disconnects it.
                if (requestData.equals(Parameter_Error)) {
                    result = new ApiResponse();
                    result.setError(new ApiError(-1, Parameter_Error));
                    return result;
                }

                // XML payloads are sent unchanged. Query strings get appver, and the indexOf
                // search starts at the last character, so only a trailing "&" is detected: "a=1"
                // and "a=1&" both become "a=1&appver=V&".
                if (requestData.indexOf("<?xml version=") < 0) {
                    if (requestData.indexOf("&", requestData.length() - 1) > -1)
                        requestData += "appver=" + DeviceUtility.getAppVersion(mContext) + "&";
                    else
                        requestData += "&appver=" + DeviceUtility.getAppVersion(mContext) + "&";
                }

                if (!TextUtils.isEmpty(requestData)) {
                    Log.e(geLogTag(), "2.Request (encrypt) = ");
                    // The encrypted text is appended to the body without URL-encoding here.
                    String params = "q=" + AesCipher.encrypt(mTransformationEncrypt, requestData, mRand);
                    body += params;
                }

                // A subclass that returns a non-empty image parameter adds it as an unencrypted
                // img field after q.
                if (!TextUtils.isEmpty(getImageParam())) {
                    Log.e(geLogTag(), "2.Request (&img)= ");
                    body += "&img=" + getImageParam();
                }
            }

            HttpUtility.logResponse(TAG, mRequestUrl + "?" + body);
            HttpUtility.writeBody(conn, body);

            // Any status other than 200 becomes an error whose code is that HTTP status.
            switch (conn.getResponseCode()) {
                case HttpURLConnection.HTTP_OK:
                    String nativeString = HttpUtility.readResponseBody(conn);
                    String decodedString;
                    Log.e(geLogTag(), "3-0.Result = ");
                    // SNS replies are used as plain text; all others are decrypted with the
                    // decrypt transformation and the same random suffix used for the request.
                    if (mIsSNS) {
                        decodedString = nativeString;
                        HttpUtility.logResponse(TAG, "Social API: " + decodedString);
                    } else {
                        decodedString = AesCipher.decrypt(mTransformationDecrypt, nativeString, mRand);
                    }
                    result = new ApiResponse(decodedString);
                    // Runs inside doInBackground on the decoded response, before onPostExecute
                    // delivers it.
                    onResponseParsed(result);
                    break;

                default:
                    Log.e(geLogTag(), "Http post fail : conn.getResponseCode() = " + conn.getResponseCode());
                    result = new ApiResponse();
                    result.setError(new ApiError(conn.getResponseCode(), "HTTP status code != 200"));
                    break;
            }
        } catch (ProtocolException e) {
            e.printStackTrace();
            result = new ApiResponse();
            result.setError(new ApiError(1000001, e.toString()));
            Log.e(geLogTag(), "doInBackground Error: " + getTaskName());
        } catch (Exception e) {
            e.printStackTrace();
            result = new ApiResponse();
            result.setError(new ApiError(-1, e.toString()));
            Log.e(geLogTag(), "doInBackground Error: " + getTaskName());
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }

        return result;
    }

    @Override
    protected void onPostExecute(ApiResponse apiResponse) {
        // Without a callback, the response is discarded.
        if (null != mCallback) {
            mCallback.onResult(apiResponse);
        }
    }

    public void onResponseParsed(ApiResponse r) {
    }

    public String[] preprocessParams(String... args) {
        return args;
    }

    public String getTag() {
        return mAPITag;
    }

    /**
     * The tag of this task's log lines; a subclass may give its own.
     */
    public String geLogTag() {
        return TAG;
    }

    public boolean isSns() {
        return mIsSNS;
    }

    public String getImageParam() {
        return "";
    }

    /**
     * Affects only connections opened later, so call this before execute.
     */
    public void setTimeouts(int connectionTimeout, int socketTimeout) {
        mHttpConnectionTimeout = connectionTimeout;
        mHttpSocketTimeout = socketTimeout;
    }

    public Context getContext() {
        return mContext;
    }

    public void setCallback(Callback callback) {
        this.mCallback = callback;
    }

}
