/*
 * Creates, describes and releases the MediaSessionCompat used for media controls.
 * createMediaSession attaches the session and controller callbacks, activates the session and sets
 * the activity it opens. The metadata builders produce what the session displays, and
 * releaseMediaSession deactivates and releases the session at the end.
 */
package com.melnolin.service;

import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.util.Log;

import com.melnolin.model.Song;

public class MediaSessionHelper {
    public static final String TAG = "h";

    public static MediaSessionCompat createMediaSession(Context context, PendingIntent pendingIntent, MediaSessionCompat.Callback callback,
                                                        MediaControllerCompat.Callback controllerCallback) {
        MediaSessionCompat mediaSessionCompat = new MediaSessionCompat(context, TAG);
        mediaSessionCompat.setCallback(callback);

        // When getController() returns null, controllerCallback is never attached.
        if (mediaSessionCompat.getController() != null) {
            Log.e(TAG, "mediaSessionCompat.getController() != null");
            mediaSessionCompat.getController().registerCallback(controllerCallback);
        }

        mediaSessionCompat.setActive(true);

        mediaSessionCompat.setSessionActivity(pendingIntent);
        return mediaSessionCompat;
    }

    /**
     * Artist and album are always set to empty strings; only the title varies, and album art is
     * added only for a non-null bitmap.
     */
    public static MediaMetadataCompat buildMetadata(String title, Bitmap bitmap) {
        MediaMetadataCompat.Builder builder = new MediaMetadataCompat.Builder();

        builder.putString(MediaMetadataCompat.METADATA_KEY_ARTIST, "");
        builder.putString(MediaMetadataCompat.METADATA_KEY_ALBUM, "");
        builder.putString(MediaMetadataCompat.METADATA_KEY_TITLE, title);
        if (bitmap != null) {
            builder.putBitmap(MediaMetadataCompat.METADATA_KEY_ALBUM_ART, bitmap);
        }
        return builder.build();
    }

    /**
     * A null song keeps the placeholder artist, album and title and a duration of 0. The song's
     * duration is multiplied by 1000 because the duration key is read in milliseconds, so 215
     * becomes 215000.
     */
    public static MediaMetadataCompat buildSongMetadata(Song song, Bitmap bitmap) {
        String artist = "Singer";
        String album = "Album";
        String title = "Title";
        String imageUrl = "";
        int iDuration = 0;
        if (song != null) {
            artist = song.getAuthor();
            album = song.getAlbum();
            title = song.getTitle();
            imageUrl = song.getImageUrl();
            iDuration = song.getDuration() * 1000;
            Log.e(TAG, "iDuration: "+iDuration);
        }
        MediaMetadataCompat.Builder builder = new MediaMetadataCompat.Builder();

        builder.putString(MediaMetadataCompat.METADATA_KEY_ARTIST, artist);
        builder.putString(MediaMetadataCompat.METADATA_KEY_ALBUM, album);
        builder.putString(MediaMetadataCompat.METADATA_KEY_TITLE, title);
        // A zero or negative duration, including the null-song case, leaves the duration key out
        // instead of publishing 0.
        if (iDuration > 0) {
            builder.putLong(MediaMetadataCompat.METADATA_KEY_DURATION, iDuration);
        }
        if (bitmap != null) {
            builder.putBitmap(MediaMetadataCompat.METADATA_KEY_ALBUM_ART, bitmap);
        }

        return builder.build();
    }

    /**
     * A null session is logged and ignored. The session is deactivated before it is released, and
     * any exception from either step is printed and swallowed.
     */
    public static void releaseMediaSession(MediaSessionCompat mediaSessionCompat) {
        try {
            if (mediaSessionCompat == null) {
                Log.e(TAG, "release mediaSessionCompat == null");
                return;
            }

            Log.e(TAG, "release mediaSessionCompat start");

            mediaSessionCompat.setActive(false);
            mediaSessionCompat.release();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
