/*
 * Web login screen that ends when the page reaches a known URL and returns its uid query
 * parameter. A last path segment starting with signin_success, or a loaded URL containing
 * #signin_completed, returns RESULT_OK with the uid. #back, #logoutfb or a page close request
 * returns RESULT_CANCELED. Terms-of-use links are opened with a view intent.
 */
package com.melnolin.gPhone.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.webkit.WebView;

public class LoginWebViewActivity extends AbstractWebActivity {
    private static final String TAG = LoginWebViewActivity.class.getSimpleName();

    @Override
    public boolean handleUrl(WebView view, String url) {
        Log.e(TAG, "onUrlChanged: " + url);

        String[] urlPathArray = url.split("/");

        // Example: ".../a/signin_success?uid=7" splits to the last segment "signin_success?uid=7",
        // which matches, and uid is 7. Without a uid parameter, getQueryParameter gives null and
        // null is returned.
        String lastUrlPath = urlPathArray[urlPathArray.length - 1];

        if (lastUrlPath.startsWith("signin_success")) {

            Log.e(TAG, "Email Login Success");

            Uri uri = Uri.parse(url);

            String uid = uri.getQueryParameter("uid");
            Intent data = new Intent();
            data.putExtra("uid", uid);

            setResult(Activity.RESULT_OK, data);
            finish();
            return true;
        }

        // Returning true here keeps the page where it is, while the terms page opens through the
        // system.
        if (lastUrlPath.startsWith("termsofuse")) {
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri
                    .parse(url));
            startActivity(browserIntent);
            return true;
        }

        return false;
    }

    @Override
    public void onPageLoaded(WebView view, String url) {
        Log.e(TAG, "onUrlChangedWithAnchor: " + url);

        // The cancel anchors are checked first, so a URL with both #back and #signin_completed
        // cancels.
        if (url.contains("#back") || url.contains("#logoutfb")) {
            setResult(Activity.RESULT_CANCELED, null);
            finish();
            return;
        }

        if (url.contains("#signin_completed")) {

            Uri parsedUri = Uri.parse(url);

            String uid = parsedUri.getQueryParameter("uid");

            Log.e(TAG, "uid: " + uid);

            Intent data = new Intent();
            data.putExtra("uid", uid);

            setResult(Activity.RESULT_OK, data);
            finish();
            return;
        }
    }

    @Override
    public void closeWindow(WebView view) {
        Log.e(TAG, "onClose");
        setResult(Activity.RESULT_CANCELED, null);
        finish();
    }
}
