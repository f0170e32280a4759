/*
 * Gives the Cast framework its options: media options with no notification options, and a fixed
 * receiver application ID that decides which receiver app a session launches.
 */
package com.melnolin.ChromeCast;

import android.content.Context;

import com.google.android.gms.cast.framework.CastOptions;
import com.google.android.gms.cast.framework.media.CastMediaOptions;

import java.util.List;

import com.google.android.gms.cast.framework.OptionsProvider;
import com.google.android.gms.cast.framework.SessionProvider;

public class CastOptionsProvider implements OptionsProvider {

    @Override
    public CastOptions getCastOptions(Context context) {

        CastMediaOptions mediaOptions = new CastMediaOptions.Builder()
                .setNotificationOptions(null)
                .build();

        return new CastOptions.Builder()
                .setCastMediaOptions(mediaOptions)
                .setReceiverApplicationId("D04291A8")
                .build();
    }

    @Override
    public List<SessionProvider> getAdditionalSessionProviders(Context context) {
        // No session providers are supplied beyond the framework's own Cast provider.
        return null;
    }
}
