package com.google.android.gms.gcm;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.IOException;

/**
 * Stand-in for GoogleCloudMessaging of play-services-gcm (not served). A push service is not
 * rebuilt: register answers the registration id that the push host delivered and that
 * com.google.android.gcm.GCMBaseIntentService keeps in preferences, and fails as the real client
 * does when the service is not there to give one.
 */
public class GoogleCloudMessaging {

    /** The same file and key as in com.google.android.gcm.GCMBaseIntentService. */
    private static final String PREFERENCES = "gcm";
    private static final String KEY_REGISTRATION_ID = "registration_id";

    private final SharedPreferences preferences;

    private GoogleCloudMessaging(Context context) {
        preferences = context.getApplicationContext().getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    public static GoogleCloudMessaging getInstance(Context context) {
        return new GoogleCloudMessaging(context);
    }

    public String register(String... senderIds) throws IOException {
        String registrationId = preferences.getString(KEY_REGISTRATION_ID, null);
        if (registrationId == null) {
            throw new IOException("SERVICE_NOT_AVAILABLE");
        }
        return registrationId;
    }

    public void unregister() throws IOException {
        preferences.edit().remove(KEY_REGISTRATION_ID).apply();
    }
}
