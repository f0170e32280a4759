/*
 * Logs the action of every broadcast it receives at error level. Only the exact action string
 * "ACTION" goes on to start a browsable view of a fixed web address; all other actions are logged
 * and ignored.
 */
package com.melnolin.gPhone.research;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

/**
 *
 * Opens a web page in the browser when the "ACTION" broadcast is received.
 */
public class TBroadcastReceiver extends BroadcastReceiver {

    public static final String TAG = TBroadcastReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.e(TAG, "TBroadcastReceiver onReceive...." + intent.getAction());
        if ("ACTION".equals(intent.getAction()))
        {
            Intent browse = new Intent( Intent.ACTION_VIEW , Uri.parse( "http://www.google.com" ) );
            browse.addCategory(Intent.CATEGORY_BROWSABLE);
            // A receiver's Context is not an Activity, so startActivity needs
            // FLAG_ACTIVITY_NEW_TASK to launch from here.
            browse.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity( browse );
        }

    }
}
