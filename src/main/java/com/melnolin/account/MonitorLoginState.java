/*
 * Listens on the local broadcast manager for login state changes and forwards each one to a
 * listener. Registration happens in the constructor and lasts until stopMonitoring, which
 * unregisters the receiver and drops the listener.
 */
package com.melnolin.account;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

public class MonitorLoginState {

    private LoginStateChangedListener loginListener = null;

    public MonitorLoginState(Context context, LoginStateChangedListener listener) {
        // loginReceiver is set by a field initializer, which runs before this constructor body.
        LocalBroadcastManager.getInstance(context).registerReceiver(loginReceiver, new IntentFilter("BROADCAST_LOGIN_STATE_CHANGED"));
        loginListener = listener;
    }

    public void stopMonitoring(Context context) {
        // With a null context the receiver stays registered and the listener is kept.
        if (context == null)
            return;

        LocalBroadcastManager.getInstance(context).unregisterReceiver(loginReceiver);
        loginListener = null;
    }

    private BroadcastReceiver loginReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String uid = intent.getStringExtra("uid");
            // The state extra is cast to LoginState, and the whole extras bundle also goes to the
            // listener.
            LoginState state = (LoginState) intent.getSerializableExtra("LOGIN_STATE");

            Bundle bundle = intent.getExtras();

            // This check also covers a null listener passed to the constructor.
            if (loginListener != null) {
                loginListener.onLoginStateChanged(uid, state, bundle);
            }
        }
    };

    public interface LoginStateChangedListener {
        void onLoginStateChanged(String uid, LoginState state, Bundle bundle);
    }
}
