/*
 * Receives the system's enter/exit car-mode broadcasts and forwards each to CarModeHelper, using
 * the MediaPlayerService given at construction. A null intent, an empty action or any other action
 * is ignored.
 */
package com.melnolin.Auto;

import android.app.UiModeManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.melnolin.service.MediaPlayerService;

public class AutoConnectedStatusBroadcastReceiver extends BroadcastReceiver{
    private final static String TAG = AutoConnectedStatusBroadcastReceiver.class.getSimpleName();
    public final static String ENTER_CAR_MODE_ACTION = UiModeManager.ACTION_ENTER_CAR_MODE;
    public final static String EXIT_CAR_MODE_ACTION = UiModeManager.ACTION_EXIT_CAR_MODE;
    /**
     * Passed as-is to CarModeHelper; if it is null, both the connect and disconnect handlers
     * return without doing anything.
     */
    MediaPlayerService service = null;

    public AutoConnectedStatusBroadcastReceiver(MediaPlayerService service) {
        Log.e(TAG,"new Receiver");
        this.service = service;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.e(TAG,"onReceive");
        if(intent == null) {
            return;
        }
        String action = intent.getAction();
        if(TextUtils.isEmpty(action)) {
            return;
        }
        Log.e(TAG,"action:"+action);
        // Comparing the constant to the action keeps this check false for unexpected actions; the
        // empty case was already rejected above.
        if(ENTER_CAR_MODE_ACTION.equals(action)) {
            CarModeHelper.onCarConnected(service);
        }else if(EXIT_CAR_MODE_ACTION.equals(action)) {
            CarModeHelper.onCarDisconnected(service);
        }
    }
}
