/*
 * When run, turns a pending command code held in the static pendingAction into an intent for
 * MediaPlayerService. The code is shared by every instance, and each handled code is cleared to 0
 * before its intent is sent, so one request is delivered once.
 */
package com.melnolin.service;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class PendingActionRunnable implements Runnable {
    public static final String TAG = PendingActionRunnable.class.getSimpleName();
    private Context context;
    public static int pendingAction = 0;

    public PendingActionRunnable(Context context) {
        this.context = context;
    }

    private void sendSkipAction(Context context) {
        Intent intent = new Intent(context, MediaPlayerService.class);
        intent.setAction(MediaPlayerService.NEXT);

        context.startService(intent);
    }

    private void sendPlayAction(Context context) {
        Intent intent = new Intent(context, MediaPlayerService.class);
        intent.setAction(MediaPlayerService.PLAY_PAUSE);

        context.startService(intent);
    }

    private void sendStopAction(Context context) {
        Intent intent = new Intent(context, MediaPlayerService.class);
        intent.setAction(MediaPlayerService.PREVIOUS);

        context.startService(intent);
    }

    @Override
    public void run() {
        Log.e(TAG, "run");
        // When the service is not running the code is left untouched, so a later run can still
        // deliver it.
        if(!MediaPlayerService.isServiceRunning(context))
        {
            return;
        }
        // Code 1 sends PLAY_PAUSE, 2 sends NEXT and 3 sends PREVIOUS; 0 does nothing and any other
        // value is just cleared.
        switch (pendingAction) {
            case 0:
                break;

            case 1:
                pendingAction = 0;
                sendPlayAction(context);
                break;

            case 2:
                pendingAction = 0;
                sendSkipAction(context);
                break;

            case 3:
                pendingAction = 0;
                sendStopAction(context);
                break;

            default:
                pendingAction = 0;
                break;
        }
    }
}
