/*
 * Turns each incoming push message into a status-bar notification whose tap target depends on the
 * extras it carries. onMessage reads the "message", "url", "ed" and "ud" extras, picks a screen or
 * a browser view, wraps it in a PendingIntent and posts it under notification id 0, so a new push
 * replaces the one still shown. The registration, unregistration and error callbacks only log.
 */
package com.melnolin.gPhone;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import androidx.core.app.NotificationCompat;
import android.text.TextUtils;

import com.google.android.gcm.GCMBaseIntentService;
import com.melnolin.gPhone.activity.GCMReportActivity;
import com.melnolin.gPhone.activity.LauncherActivity;
import com.melnolin.gPhone.util.Log;

public class GCMIntentService extends GCMBaseIntentService {
    private static final String LOG_TAG = "GCMIntentService";
    private static final String GCM_SENDER_ID = "YOUR_GCM_SENDER_ID";

    public GCMIntentService() {
        super(GCM_SENDER_ID);
        Log.i(LOG_TAG, "GCMIntentService constructor called");
    }

    @Override
    protected void onError(Context context, String errorId) {
        Log.i(LOG_TAG, "GCMIntentService onError called: " + errorId);
    }

    @Override
    protected void onMessage(Context context, Intent intent) {
        // The title is the same for every push; only the body text comes from the message.
        String title = "Melnolin 推播訊息";
        String message = intent.getStringExtra("message"); // 內容
        String url = intent.getStringExtra("url");
        String eventid = intent.getStringExtra("ed");
        String uid = intent.getStringExtra("ud");

        Log.d(LOG_TAG, intent.toString());
        Log.d(LOG_TAG, intent.getExtras().toString());
        Log.d(LOG_TAG, "title:" + title + ", message:" + message);
        Log.d(LOG_TAG, "url:" + url);
        Log.d(LOG_TAG, "eventid:" + eventid + ", uid:" + uid);
        Intent resultIntent;

        // The first matching case wins: event id and uid open the report screen with both, an
        // event id alone opens it without a uid, a url alone opens the url, and with none of them
        // the launcher opens. E.g. ed set, ud empty and url set takes the second case, and the
        // report screen gets ARGS_EVENT_ID and ARGS_URL.
        if (!TextUtils.isEmpty(eventid) && !TextUtils.isEmpty(uid)) {
            // push_report
            resultIntent = new Intent(context, GCMReportActivity.class);
            // CLEAR_TOP together with SINGLE_TOP reuses an instance already at the top of the task
            // and hands it the new extras instead of stacking a second copy.
            resultIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            resultIntent.putExtra("ARGS_EVENT_ID", eventid);
            resultIntent.putExtra("ARGS_UID", uid);
            if (!TextUtils.isEmpty(url))
                resultIntent.putExtra("ARGS_URL", url);
        } else if (!TextUtils.isEmpty(eventid)) {
            // push_report
            resultIntent = new Intent(context, GCMReportActivity.class);
            resultIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            resultIntent.putExtra("ARGS_EVENT_ID", eventid);

            if (!TextUtils.isEmpty(url))
                resultIntent.putExtra("ARGS_URL", url);
        } else if (!TextUtils.isEmpty(url)) {
            // No component is named, so the system picks whichever app handles the url; Uri.parse
            // does not check the string.
            resultIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        } else {
            resultIntent = new Intent(context, LauncherActivity.class);
            resultIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        }

        // Request code 0 with FLAG_UPDATE_CURRENT makes each push reuse one PendingIntent and
        // overwrite its extras with the newest ones, which fits the fixed notification id below.
        PendingIntent pi = PendingIntent.getActivity(context, 0,
                resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        int sdk = Build.VERSION.SDK_INT;
        // API 16 and up get BigTextStyle so long text can expand; older releases get a ticker line
        // instead.
        if (sdk >= 16) {
            // Use new notification object.
            NotificationCompat.Builder mBuilder =
                    new NotificationCompat.Builder(context)
                            .setSmallIcon(R.drawable.status_message)
                            .setWhen(System.currentTimeMillis())
                            .setContentTitle(title)
                            .setContentText(message)
                            .setContentIntent(pi)
                            .setAutoCancel(true) // 再按一次清除通知訊息
                            .setStyle(new NotificationCompat.BigTextStyle()
                                    .bigText(message));

            NotificationManager mNotificationManager = (NotificationManager)
                    context.getSystemService(Context.NOTIFICATION_SERVICE);

            // The id is fixed at 0, so each push replaces the previous notification instead of
            // adding another.
            mNotificationManager.notify(0, mBuilder.build());
        } else {
            // Use deprecated object.
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            Notification notification = new NotificationCompat.Builder(context)
                    .setSmallIcon(R.drawable.status_message)
                    .setTicker(title)
                    .setWhen(System.currentTimeMillis())
                    .setContentTitle(title)
                    .setContentText(message)
                    .setContentIntent(pi)
                    .setAutoCancel(true) // 再按一次清除通知訊息
                    .build();
            // Auto-cancel is also set directly on the flags, so tapping the notification clears
            // it.
            notification.flags |= Notification.FLAG_AUTO_CANCEL;
            notificationManager.notify(0, notification);
        }
    }

    @Override
    protected void onRegistered(Context context, String registrationId) {
        Log.i(LOG_TAG, "GCMIntentService onRegistered called");
        Log.i(LOG_TAG, "Registration id is: " + registrationId);
    }

    @Override
    protected void onUnregistered(Context context, String registrationId) {
        Log.i(LOG_TAG, "GCMIntentService onUnregistered called");
        Log.i(LOG_TAG, "Registration id is: " + registrationId);
    }
}
