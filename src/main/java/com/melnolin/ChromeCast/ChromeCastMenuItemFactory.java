/*
 * Builds the cast menu item and, whenever the cast state reports devices, shows an introductory
 * overlay anchored to that item.
 */
package com.melnolin.ChromeCast;

import android.app.Activity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;

import com.google.android.gms.cast.framework.CastState;
import com.google.android.gms.cast.framework.IntroductoryOverlay;
import com.melnolin.R;

import com.google.android.gms.cast.framework.CastStateListener;

public class ChromeCastMenuItemFactory {
	/**
	 * The overlay currently shown; it is replaced on each qualifying state change, and the old one
	 * is removed first so only one stays attached.
	 */
	private IntroductoryOverlay overlay;
	public static final String logTag = ChromeCastMenuItemFactory.class.getSimpleName();
	
    public MenuItem createChromeCastMenuItem(final Activity activity, final Menu menu, int rid, final boolean isForChromecastMiniPlayer) {
    	
    	final MenuItem mediaRouteMenuItem = ChromeCast.setupMenuItem(activity, menu, rid);
    	
    	ChromeCast.addCastStateCallback(activity, new CastStateListener() {
			@Override
			public void onCastStateChanged(int i) {
				Log.e(logTag, "createChromeCastMenuItem onCastStateChanged");
				// Any state other than NO_DEVICES_AVAILABLE counts, and only while the menu item
				// exists and is visible, since the overlay anchors to it.
				if (i != CastState.NO_DEVICES_AVAILABLE) {
					if (mediaRouteMenuItem != null && mediaRouteMenuItem.isVisible()) {
						if (overlay != null) {
							overlay.remove();
						}
						overlay = ChromeCast.showIntroductoryOverlay(activity, mediaRouteMenuItem, activity.getString(R.string.chromecast_introducing_cast));
						ChromeCast.showIntroductoryOverlayDelayed(activity, overlay, isForChromecastMiniPlayer);
					}
				}
			}
		});
    	
    	return mediaRouteMenuItem;
    }
}
