/*
 * Wires a MediaRouteButton to the Cast framework with the custom dialog factory, and registers a
 * cast state listener that only logs the state changes. Because setStateListener keeps a single
 * static slot, each call replaces the listener registered for any earlier button.
 */
package com.melnolin.ChromeCast;

import android.app.Activity;
import android.util.Log;

import androidx.mediarouter.app.MediaRouteButton;

import com.google.android.gms.cast.framework.CastStateListener;

public class ChromeCastMediaRouteButtonFactory
{
    public static final String buttonLogTag = ChromeCastMediaRouteButtonFactory.class.getSimpleName();

    public void attachCastButton(Activity activity, MediaRouteButton castButton, final boolean showIntroductoryOverlay)
    {
        ChromeCast.setupMediaRouteButton(activity,castButton);

        ChromeCast.setStateListener(activity, new CastStateListener()
        {
            @Override
            public void onCastStateChanged(int state)
            {
                Log.e(buttonLogTag, "createChromeCastButton onCastStateChanged: " + state);
            }
        });
    }
}
