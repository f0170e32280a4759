/*
 * Web page activity whose way of closing depends on the device limit. While the limit is reached,
 * only a loaded page whose URL matches the over_action pattern ends it. Otherwise a close request
 * from the page does. Both routes return RESULT_OK with an empty intent.
 */
package com.melnolin.gPhone.activity;

import android.content.Intent;
import android.util.Log;
import android.webkit.WebView;

import com.tordenia.utility.DeviceUtility;

public class DevicesExceedWebViewActivity extends AbstractWebActivity {
    @Override
    public boolean handleUrl(WebView view, String url) {

        Log.e(DevicesExceedWebViewActivity.class.getSimpleName(), "url changed:" + url);

        return false;

    }

    @Override
    public void onPageLoaded(WebView view, String url) {
        if(DeviceUtility.isDeviceLimitReached()) {
            final String tail = url.substring(url.length() - 1);
            // Example: a URL ending in "/over_action.php#" contains the name past index 0 and its
            // last character is "#", so the activity finishes. The same URL without the trailing
            // "#" leaves it open.
            if(url.indexOf("over_action.php") > 0 && tail.indexOf("#") >= 0) {
                finishWithResult();
            }
        }
    }

    @Override
    public void closeWindow(WebView view) {
        // While the limit is reached, close requests are ignored, so only the onPageLoaded match
        // can end the screen.
        if(!DeviceUtility.isDeviceLimitReached()){
            finishWithResult();
        }
    }

    private void finishWithResult() {
        // Prepare data intent
        Intent data = new Intent();

        // Activity finished ok, return the data
        setResult(RESULT_OK, data);

        // close this activity
        finish();
    }

}
