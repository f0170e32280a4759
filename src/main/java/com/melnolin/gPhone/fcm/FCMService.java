/*
 * Handles Firebase Cloud Messaging callbacks. Incoming data messages become a single notification
 * that opens PushReportActivity, and new tokens are registered with the server through
 * DeviceRegistrar, with retries. Both paths read per-user state through AccountManager2: the push
 * preference keyed by uid in AppConfig, and whether a pay type id exists. The remaining overrides
 * only log or defer to the superclass.
 */
package com.melnolin.gPhone.fcm;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.tordenia.utility.DeviceUtility;
import com.melnolin.account.AccountManager2;
import com.melnolin.gPhone.R;
import com.melnolin.gPhone.activity.PushReportActivity;

import config.AppConfig;
import bitmap.BitmapDecoder;
import bitmap.BitmapResult;

import java.io.IOException;
import java.util.Random;

public class FCMService extends FirebaseMessagingService {
    public static final String TAG = FCMService.class.getSimpleName();

    /**
     * Also serves as the notification channel id, used both by the builder and by the channel
     * created in onMessageReceived.
     */
    public final static String CHANNEL_ID = FCMService.class.getSimpleName();
    public final static CharSequence CHANNEL_NAME = "推播";

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        String strUserEnableGCM = AppConfig.getInstance().getStringOrEmpty(FCMService.this, AccountManager2.getInstance().getUid() + "-com.melnolin.gPhone.PopFunction");
        // Only an explicit NO suppresses the notification. An empty or missing preference still
        // lets it through.
        if(strUserEnableGCM.equals("NO")){
            Log.e(TAG, "strUserEnableGCM: " + strUserEnableGCM);
            return;
        }


        Log.e(TAG, "onMessageReceived: " + remoteMessage.getMessageId());

        Log.e(TAG, "From: " + remoteMessage.getFrom());



        // Messages with no data payload are ignored, and so is an empty data map.
        if (remoteMessage.getData() == null)
            return;

        if (!(remoteMessage.getData().size() > 0))
            return;


        // The title is always the app name. Each payload field defaults to an empty string when
        // its key is absent.
        String title = getString(R.string.app_name);
        String message = "";
        String tempUrl = "";
        String ed = "";
        String ud = "";
        String imageUrl = "";

        if (remoteMessage.getData().containsKey("message")) {
            message = remoteMessage.getData().get("message");
        }

        if (remoteMessage.getData().containsKey("url")) {
            tempUrl = remoteMessage.getData().get("url");
        }

        if (remoteMessage.getData().containsKey("ed")) {
            ed = remoteMessage.getData().get("ed");
        }

        if (remoteMessage.getData().containsKey("ud")) {
            ud = remoteMessage.getData().get("ud");
        }

        if (remoteMessage.getData().containsKey("image")) {
            imageUrl = remoteMessage.getData().get("image");
        }

        Log.e(TAG, "title: " + title);
        Log.e(TAG, "message:" + message);
        Log.e(TAG, "url: " + tempUrl);
        Log.e(TAG, "ed: " + ed);
        Log.e(TAG, "ud: " + ud);
        Log.e(TAG, "image: " + imageUrl);



        Intent intent;
        // FLAG_IMMUTABLE is required for PendingIntents on newer Android versions.
        // FLAG_UPDATE_CURRENT with the fixed request code 0 means each message overwrites the
        // extras of the one shared PendingIntent.
        int flags = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;



        intent = new Intent(getApplicationContext(), PushReportActivity.class);
        // If PushReportActivity is already in the task, the activities above it are cleared.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("ARGS_ED", ed);
        intent.putExtra("ARGS_UD", ud);
        intent.putExtra("ARGS_URL", tempUrl);
        PendingIntent pendingIntent =
                PendingIntent.getActivity(
                        getApplicationContext(),
                        0, intent,
                        flags);

        NotificationCompat.Builder  builder;
        // Where notification channels exist, the builder must name the channel. Older versions use
        // the constructor that takes no channel.
        if (DeviceUtility.supportsNotificationChannels()) {
            builder = new NotificationCompat.Builder(this, CHANNEL_ID);
        } else {
            builder = new NotificationCompat.Builder(this);
        }

        builder
                .setSmallIcon(R.drawable.ic_stat_notify_white)
                .setWhen(System.currentTimeMillis())
                .setContentTitle(title)
                .setContentText(message)
                .setContentIntent(pendingIntent)
                .setAutoCancel(true)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(message));

        // The image is fetched synchronously on this callback's thread. If decoding fails, the
        // big-text style set above is kept. A successful bitmap replaces it with the big-picture
        // style.
        if (!TextUtils.isEmpty(imageUrl)) {
            BitmapResult bitmapResult = BitmapDecoder.decodeFromUrl(this, imageUrl);
            if (bitmapResult.isSuccess()) {
                NotificationCompat.BigPictureStyle bigTextStyle = new NotificationCompat.BigPictureStyle();
                bigTextStyle.bigPicture(bitmapResult.getBitmap());
                builder.setStyle(bigTextStyle);
            }
        }

        NotificationManager notificationManager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
        if(notificationManager==null) {
            return;
        }

        if (DeviceUtility.supportsNotificationChannels()) {
            // The platform allows creating a channel with the same id on every message. Low
            // importance, plus disabled vibration and lights, keeps these pushes silent.
            int importance = NotificationManager.IMPORTANCE_LOW;
            NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ID, CHANNEL_NAME, importance);

            notificationChannel.setDescription("");
            notificationChannel.enableVibration(false);
            notificationChannel.enableLights(false);

            notificationManager.createNotificationChannel(notificationChannel);
        }

        // The fixed id 0 means a new push replaces the one already shown rather than adding
        // another.
        notificationManager.notify(0, builder.build());
    }

    /**
     * Called if the FCM registration token is updated. This may occur if the security of
     * the previous token had been compromised. Note that this is called when the FCM registration
     * token is initially generated so this is where you would retrieve the token.
     */
    @Override
    public void onNewToken(String token) {
        Log.e(TAG, "onNewToken: ");

        Log.e(TAG, "Device token = " + token);

        // Accounts without a pay type id never register the token. The check is repeated inside
        // the loop, so a change during the retries stops further attempts.
        if (AccountManager2.getInstance().hasNoPayTypeId()) {
            return;
        }

        // The wait starts at 2000 to 2999 ms and doubles after each failed attempt, for example
        // 2400, 4800, 9600 and 19200 ms before attempts 2 to 5. That gives at most five attempts
        // and four sleeps, all blocking this callback's thread.
        long backoff = 2000 + new Random().nextInt(1000);
        for (int i = 1; i <= 5; i++) {
            Log.i(TAG, "Attempt #" + i + " to register");
            try {
                if (AccountManager2.getInstance().hasNoPayTypeId()) {
                    return;
                }

                Log.i(TAG,
                        String.format("Trying (attempt %1$d/%2$d) to register device on Demo Server.",
                                i, 5));

                // perform registration
                if (DeviceRegistrar.registerDevice(getApplicationContext(), token, 0)) {
                    Log.i(TAG, "From Server: successfully added device!");
                }
                // Any call that does not throw ends the loop, because registerDevice signals
                // failure only through IOException.
                break;
            } catch (IOException e) {
                Log.e(TAG, "Failed to register on attempt " + i, e);
                if (i == 5) {
                    break;
                }
                try {
                    Log.d(TAG, "Sleeping for " + backoff + " ms before retry");
                    Thread.sleep(backoff);
                } catch (InterruptedException e1) {
                    Log.d(TAG, "Thread interrupted: abort remaining retries!");
                    // Restoring the interrupt flag lets the caller see the interruption after the
                    // loop exits.
                    Thread.currentThread().interrupt();
                    break;
                }
                // increase backoff exponentially
                backoff *= 2;
            }
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDeletedMessages() {
        Log.e(TAG, "onDeletedMessages: ");
    }

    @Override
    public void onMessageSent(String messageId) {
        Log.e(TAG, "onMessageSent: ");
    }

    @Override
    public void onSendError(String messageId, Exception e) {
        Log.e(TAG, "onSendError: ");
    }
}
