package com.facebook.share.widget;

import android.app.Activity;
import android.util.Log;

import com.facebook.share.model.ShareLinkContent;

/**
 * Stand-in for the Facebook SDK as the app uses it (3.x Session/Request and 4.x LoginManager,
 * which no single published version holds together). A share service is not rebuilt: there is
 * no Facebook app or share page here, so a share is cancelled and nothing is posted.
 */
public class ShareDialog {

    public enum Mode {
        AUTOMATIC
    }

    private static final String TAG = "ShareDialog";

    public ShareDialog(Activity activity) {
    }

    public void show(ShareLinkContent content, Mode mode) {
        Log.i(TAG, "share of " + content.getContentUrl() + " cancelled: no Facebook here");
    }
}
