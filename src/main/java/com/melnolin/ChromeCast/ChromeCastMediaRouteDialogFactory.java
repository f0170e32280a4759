/*
 * Supplies the route dialogs for buttons set up through ChromeCast:
 * ChromeCastMediaRouterChooserDialogFragment for choosing a device and
 * ChromeCastMediaRouteControllerDialogFragment for a connected route, logging each time a chooser
 * is created.
 */
package com.melnolin.ChromeCast;

import android.util.Log;

import androidx.annotation.NonNull;
import androidx.mediarouter.app.MediaRouteChooserDialogFragment;
import androidx.mediarouter.app.MediaRouteControllerDialogFragment;
import androidx.mediarouter.app.MediaRouteDialogFactory;

public class ChromeCastMediaRouteDialogFactory extends MediaRouteDialogFactory
{
    public static final String dialogLogTag = ChromeCastMediaRouteDialogFactory.class.getSimpleName();

    @Override
    @NonNull
    public MediaRouteChooserDialogFragment onCreateChooserDialogFragment()
    {
        Log.e(dialogLogTag, "ChromeCastMediaRouteDialogFactory");
        return new ChromeCastMediaRouterChooserDialogFragment();
    }

    @Override
    @NonNull
    public MediaRouteControllerDialogFragment onCreateControllerDialogFragment()
    {
        // Each call returns a new fragment; nothing is cached between calls.
        return new ChromeCastMediaRouteControllerDialogFragment();
    }
}
