package com.google.android.gcm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

/**
 * Stand-in for GCMBaseIntentService of the legacy GCM client (gcm.jar, on no registry). A push
 * service is not rebuilt: this service takes the two intents that the push host delivers, a
 * registration result and a message, keeps the registration id in preferences (where
 * GoogleCloudMessaging reads it) and hands each to the subclass's callbacks.
 */
public abstract class GCMBaseIntentService extends IntentService {

    static final String ACTION_REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";
    static final String ACTION_MESSAGE = "com.google.android.c2dm.intent.RECEIVE";

    /** The same file and key as in com.google.android.gms.gcm.GoogleCloudMessaging. */
    static final String PREFERENCES = "gcm";
    static final String KEY_REGISTRATION_ID = "registration_id";

    protected GCMBaseIntentService(String... senderIds) {
        super("GCMIntentService");
    }

    protected abstract void onMessage(Context context, Intent intent);

    protected abstract void onError(Context context, String errorId);

    protected abstract void onRegistered(Context context, String registrationId);

    protected abstract void onUnregistered(Context context, String registrationId);

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        if (ACTION_REGISTRATION.equals(intent.getAction())) {
            handleRegistration(intent);
        } else if (ACTION_MESSAGE.equals(intent.getAction())) {
            onMessage(this, intent);
        }
    }

    /**
     * An "error" extra reports a failed registration; "unregistered" drops the kept id; a
     * "registration_id" replaces it.
     */
    private void handleRegistration(Intent intent) {
        SharedPreferences preferences = getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
        String error = intent.getStringExtra("error");
        String registrationId = intent.getStringExtra(KEY_REGISTRATION_ID);
        if (error != null) {
            onError(this, error);
        } else if (intent.getStringExtra("unregistered") != null) {
            String oldId = preferences.getString(KEY_REGISTRATION_ID, "");
            preferences.edit().remove(KEY_REGISTRATION_ID).apply();
            onUnregistered(this, oldId);
        } else if (registrationId != null) {
            preferences.edit().putString(KEY_REGISTRATION_ID, registrationId).apply();
            onRegistered(this, registrationId);
        }
    }
}
