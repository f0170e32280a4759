/*
 * Obtains the Firebase installation id and messaging token, then registers the token with the app
 * server on a background thread. register() stops early without Google Play services; otherwise it
 * starts two independent asynchronous lookups. Only the token callback launches
 * FCMRegisterAppServer, while the installation id is only stored and logged. stopRegistration sets
 * a flag the worker checks before each attempt, so a stop takes effect between attempts, not
 * during a request or sleep.
 */
package com.melnolin.gPhone.fcm;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;

import com.google.android.gms.common.ConnectionResult;
import com.google.firebase.installations.FirebaseInstallations;
import com.google.firebase.messaging.FirebaseMessaging;
import com.melnolin.account.AccountManager2;

import java.io.IOException;
import java.util.Random;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

public class FCMUtility {
    private static final String TAG = FCMUtility.class.getSimpleName();

    /**
     * Has a single value. It is stored here and passed to the worker, but it changes no behaviour
     * in this code.
     */
    public enum APP_MODE {
        MELNOLIN,
    }

    APP_MODE appMode = APP_MODE.MELNOLIN;
    Context context;
    private String installationId = "";
    private String authToken = "";
    /**
     * Holds the most recently started worker, and stopRegistration can only reach this one.
     */
    private FCMRegisterAppServer registerThread = null;

    public FCMUtility(Context context, APP_MODE appMode) {
        this.context = context;
        this.appMode = appMode;
    }

    public void register() {
        try {
            // Without a working Play services install, neither lookup starts and nothing is
            // registered.
            if (com.google.android.gms.common.GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context) != ConnectionResult.SUCCESS) {
                return;
            }

            FirebaseInstallations.getInstance().getId().addOnCompleteListener(new OnCompleteListener<String>() {
                @Override
                public void onComplete(@NonNull Task<String> task) {
                    try {
                        // A failed task or a null id leaves installationId empty. The callback
                        // never throws, because exceptions are caught and printed.
                        if (task == null || !task.isSuccessful() || task.getResult() == null) {
                            Log.e(TAG, "Unable to get Installation ID");
                            return;
                        }

                        installationId = task.getResult();
                        Log.e(TAG, "Firebase id(FirebaseInstallations):" + installationId);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            FirebaseMessaging.getInstance().getToken().addOnCompleteListener(new OnCompleteListener<String>() {
                @Override
                public void onComplete(@NonNull Task<String> task) {
                    try {
                        if (task == null || !task.isSuccessful() || task.getResult() == null) {
                            Log.e(TAG, "Unable to get Installation auth token");
                            return;
                        }
                        authToken = task.getResult();
                        // An empty token is treated like a failure, and no worker is started.
                        if (TextUtils.isEmpty(authToken)) {
                            Log.e(TAG, "token is empty");
                            return;
                        }

                        Log.e(TAG, "1.Firebase id(FirebaseMessaging:" + installationId);
                        Log.e(TAG, "2.Firebase Token(FirebaseMessaging):" + authToken);


                        // Each successful token callback starts a new thread and replaces the
                        // reference held in registerThread.
                        registerThread = new FCMRegisterAppServer(appMode);
                        registerThread.start();

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void stopRegistration(){
        if (registerThread != null){
            registerThread.requestStop();
        }
    }
    class FCMRegisterAppServer extends Thread {
        private static final int MAX_ATTEMPTS = 5;
        private static final int BACKOFF_MILLI_SECONDS = 2000;


        private APP_MODE m_APPMode = APP_MODE.MELNOLIN;
        /**
         * Declared volatile so that a stop request made on the caller's thread is seen by the
         * worker loop.
         */
        private volatile boolean m_boStop = false;

        public FCMRegisterAppServer(APP_MODE appMode) {
            this.m_APPMode = appMode;
        }

        @Override
        public void run() {
            // Uses the same schedule as the service's token retry: a first wait of 2000 to 2999 ms
            // that doubles after each IOException, for up to five attempts. For example, the waits
            // could be 2700, 5400, 10800 and 21600 ms.
            long backoff = BACKOFF_MILLI_SECONDS + new Random().nextInt(1000);
            for (int i = 1; i <= MAX_ATTEMPTS; i++) {
                // The flag is checked only at the top of each attempt, so a request that arrives
                // during a sleep takes effect after the sleep ends.
                if (m_boStop) {
                    return;
                }

                Log.i(TAG, "Attempt #" + i + " to register");
                try {
                    // Accounts without a pay type id end the thread without contacting the server.
                    if (AccountManager2.getInstance().hasNoPayTypeId()) {
                        return;
                    }
                    String message = String.format("Trying (attempt %1$d/%2$d) to register device on Demo Server.",
                            i, MAX_ATTEMPTS);

                    Log.i(TAG, message);

                    // perform registration
                    if (DeviceRegistrar.registerDevice(context, authToken, 0)) {
                        Log.i(TAG, "From Server: successfully added device!");
                    }
                    break;
                } catch (IOException e) {
                    Log.e(TAG, "Failed to register on attempt " + i, e);
                    if (i == MAX_ATTEMPTS) {
                        break;
                    }
                    try {
                        Log.d(TAG, "Sleeping for " + backoff + " ms before retry");
                        Thread.sleep(backoff);
                    } catch (InterruptedException e1) {
                        Log.d(TAG, "Thread interrupted: abort remaining retries!");
                        Thread.currentThread().interrupt();
                        break;
                    }

                    // increase backoff exponentially
                    backoff *= 2;
                }
            }
        }

        public void requestStop() {
            m_boStop = true;
        }
    }

}
