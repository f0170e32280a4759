/*
 * Controller dialog fragment that defers entirely to the stock MediaRouteControllerDialog;
 * ChromeCastMediaRouteDialogFactory hands it out for connected routes.
 */
package com.melnolin.ChromeCast;

import android.content.Context;
import android.os.Bundle;

import androidx.mediarouter.app.MediaRouteControllerDialog;
import androidx.mediarouter.app.MediaRouteControllerDialogFragment;

public class ChromeCastMediaRouteControllerDialogFragment extends MediaRouteControllerDialogFragment
{
    @Override
    public MediaRouteControllerDialog onCreateControllerDialog(Context context, Bundle savedInstanceState)
    {
        return super.onCreateControllerDialog(context, savedInstanceState);
    }
}
