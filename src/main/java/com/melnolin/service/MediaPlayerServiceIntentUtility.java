/*
 * Sends commands to MediaPlayerService by building an explicit intent with one action constant and
 * handing it to startServiceCompat. That method is the single place that chooses between a
 * foreground start and a plain start, and that absorbs any start failure.
 */
package com.melnolin.service;

import android.content.Context;
import android.content.Intent;
import android.support.v4.media.MediaMetadataCompat;
import android.util.Log;

import com.tordenia.utility.DeviceUtility;

public class MediaPlayerServiceIntentUtility {
    public static final String TAG = "e";

    /**
     * A null metadata object is simply left off the intent.
     */
    public static void startPlaySong(Context context, MediaMetadataCompat mediaMetadataCompat) {
        Intent intent = new Intent(context, MediaPlayerService.class);
        intent.setAction(MediaPlayerService.ACTION_CLOSE_BY_OTHER_CONTROLLER);
        if (mediaMetadataCompat != null) {
            intent.putExtra(MediaPlayerService.ARGS_MEDIA_METADATA_COMPAT, mediaMetadataCompat);
        }
        startServiceCompat(context, intent, true);
    }

    /**
     * Stop never asks for a foreground start, so it goes through startService even on devices that
     * allow foreground starts.
     */
    public static void sendStop(Context context) {
        Intent intent = new Intent(context, MediaPlayerService.class);
        intent.setAction(MediaPlayerService.CLOSE);
        startServiceCompat(context, intent, false);
    }

    public static void sendPause(Context context, boolean useForegroundService) {
        Intent intent = new Intent(context, MediaPlayerService.class);
        intent.setAction(MediaPlayerService.PAUSE);
        startServiceCompat(context, intent, useForegroundService);
    }

    public static void sendSkipNext(Context context, boolean useForegroundService) {
        Intent intent = new Intent(context, MediaPlayerService.class);
        intent.setAction(MediaPlayerService.START);
        startServiceCompat(context, intent, useForegroundService);
    }

    /**
     * A foreground start happens only when the device check passes and the caller asked for it.
     * Any exception is printed and dropped, so callers get no sign that the service did not start.
     */
    public static void startServiceCompat(Context context, Intent intent, boolean useForegroundService) {
        try {
            if (DeviceUtility.canStartForegroundService() && useForegroundService) {
                Log.e(TAG, "MediaPlayerServiceIntentUtility startForegroundService");
                context.startForegroundService(intent);
            } else {
                context.startService(intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
