/*
 * Service whose static showNotification posts a notification that, when tapped, starts this same
 * service with action "ACTION". Each start only logs and stops the service again at once. Binding
 * returns a LocalBinder that declares no methods. Because showNotification is static, callers can
 * post the notification without the service running.
 */
package com.melnolin.gPhone.research;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import com.melnolin.gPhone.R;

import notification.NotificationHelper;

public class TService extends Service {

    private static final String TAG = TService.class.getSimpleName();

    private final IBinder binder = new LocalBinder();
    public class LocalBinder extends Binder {
    }

    public static void showNotification(Context context) {
        Intent i = new Intent(context, TService.class);
        i.setAction("ACTION");
        // Request code 0 with an equal intent lets repeated calls get the same PendingIntent, and
        // FLAG_IMMUTABLE stops the notification system from changing the wrapped intent.
        PendingIntent pi = PendingIntent.getService(context, 0,
                i, PendingIntent.FLAG_IMMUTABLE);

        NotificationHelper.show(context,
                NotificationHelper.CHANNEL_ID, 1014919905, R.drawable.melnolin1_notication_logo_v642,
                "TService message...", pi,
                true, -2, 2);
    }


    @Override
    public void onCreate() {
        super.onCreate();
        Log.e(TAG, "onCreate");

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.e(TAG, "onDestroy");


    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.e(TAG, "onStartCommand");

        Log.e(TAG, "onStartCommand stopSelf");
        // stopSelf with no startId stops the service even if newer start requests are pending.
        // START_NOT_STICKY keeps the system from recreating the service after it is killed.
        stopSelf();
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent arg0) {
        return binder;
    }
}
