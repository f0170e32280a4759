/*
 * Media controller callback that only logs: it reports a null playback state and a destroyed
 * session at error level and otherwise leaves handling to the superclass.
 */
package com.melnolin.service;

import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.util.Log;

public class MediaControllerLogger extends MediaControllerCompat.Callback {
    public static final String TAG = MediaControllerLogger.class.getSimpleName();

    @Override
    public void onPlaybackStateChanged(PlaybackStateCompat state) {
        super.onPlaybackStateChanged(state);
        if (state==null){
            Log.e(TAG, "onPlaybackStateChanged: null");
        }
    }

    @Override
    public void onSessionDestroyed() {
        super.onSessionDestroyed();
        Log.e(TAG, "onSessionDestroyed");
    }
}
