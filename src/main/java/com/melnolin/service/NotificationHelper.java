/*
 * Builds the media-style playback notification from the session's metadata and playback state, and
 * keeps the service's foreground status in step with it. createNotification reads the title,
 * artist and album art, picks play or pause and the visible buttons from the state, and wires each
 * button to a PendingIntent that sends an action back to MediaPlayerService. Building also
 * promotes the service to the foreground, or drops it from the foreground while keeping the
 * notification when it may be dismissed. postNotification reposts a built notification only while
 * the service runs, and ensures the playback channel exists first.
 */
package com.melnolin.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.melnolin.R;
import com.tordenia.utility.DeviceUtility;

import notifications.ChannelInfo;
import notifications.NotificationChannels;

public class NotificationHelper {
    public static final String TAG = "d";
    
    /**
     * Computed once from the clock when the class initialises and truncated to int, so it stays
     * the same until the process restarts.
     */
    public static final int NOTIFICATION_ID = (int) System.currentTimeMillis();

    /**
     * Request code of the PendingIntent that opens the app from the notification.
     */
    public static final int NOTIFICATION_REQUEST_CODE = 1105919625;
    
    /**
     * Decides whether the notification may be swiped away. On channel-capable devices the answer
     * is always false, which keeps the service in the foreground. On older devices, a null state
     * or STATE_PAUSED gives true, and any other state, for example STATE_PLAYING, gives false.
     */
    public static boolean canRemoveNotification(PlaybackStateCompat playbackStateCompat) {
        if (DeviceUtility.supportsNotificationChannels()) {
            return false;
        }
        if (playbackStateCompat == null) {
            return true;
        } else {
            Log.e(TAG, "canRemoveNotification: " + playbackStateCompat.getState());
            return playbackStateCompat.getState() == PlaybackStateCompat.STATE_PAUSED;
        }
    }
    
    /**
     * Create notification for media service
     */
    public static Notification createNotification(Service service, MediaSessionCompat mediaSessionCompat) {
        Log.e(TAG, "create");
        
        int previousDrawable = R.drawable.ic_media_previous;
        int nextDrawable = R.drawable.ic_media_next;
        int playDrawable = R.drawable.ic_media_play;
        int pauseDrawable = R.drawable.ic_media_pause;
        
        // Create a new Notification
        NotificationCompat.Builder builder = null;
        // Channel-capable devices need the playback channel id on the builder; older devices use
        // the constructor without a channel.
        if (DeviceUtility.supportsNotificationChannels()) {
            builder = new NotificationCompat.Builder(service, NotificationChannels.PLAYBACK.id);
        } else {
            builder = new NotificationCompat.Builder(service);
        }
        
        androidx.media.app.NotificationCompat.MediaStyle mediaStyle =
                new androidx.media.app.NotificationCompat.MediaStyle();
        
        // Without a session the style gets no token and there is no controller, so the metadata
        // and state stay null, leaving empty title and text and the play icon.
        MediaControllerCompat mediaControllerCompat = null;
        if (mediaSessionCompat != null) {
            mediaStyle.setMediaSession(mediaSessionCompat.getSessionToken());
            mediaControllerCompat = mediaSessionCompat.getController();
        }
        
        MediaMetadataCompat mediaMetadataCompat = null;
        PlaybackStateCompat playbackStateCompat = null;
        
        if (mediaControllerCompat != null) {
            builder.setContentIntent(mediaControllerCompat.getSessionActivity());
            mediaMetadataCompat = mediaControllerCompat.getMetadata();
            playbackStateCompat = mediaControllerCompat.getPlaybackState();
        }
        
        if (playbackStateCompat != null) {
            Log.e(TAG, "create playbackStateCompat.getState(): " + playbackStateCompat.getState());
        }
        
        // Computed once and reused for the ongoing flag, the delete intent and cancel button, and
        // the foreground switch, so all three agree.
        boolean canRemoveNotification = canRemoveNotification(playbackStateCompat);
        
        // If canRemoveNotification, do not make notification ongoing
        applyOngoingState(builder, canRemoveNotification);
        
        String playLabel = "Play";
        
        // Only STATE_PLAYING shows the pause icon and label; every other state, and a missing
        // state, shows play.
        if (playbackStateCompat != null && playbackStateCompat.getState() == PlaybackStateCompat.STATE_PLAYING) {
            // Pause
            playDrawable = pauseDrawable;
            playLabel = "Pause";
        }
        
        // All four actions are built up front, though only some are added below, and each sends
        // its own action string to MediaPlayerService.
        NotificationCompat.Action playAction = createAction(service, MediaPlayerService.PLAY_PAUSE, playDrawable,
                                                            playLabel, PendingIntent.FLAG_IMMUTABLE);
        // Used only in STATE_ERROR: it has icon 0 and sends ACTION_NOTHING instead of PLAY_PAUSE.
        NotificationCompat.Action disablePlayButton = createAction(service, MediaPlayerService.ACTION_NOTHING, 0,
                                                                   "Play...", PendingIntent.FLAG_IMMUTABLE);
        NotificationCompat.Action prevAction = createAction(service, MediaPlayerService.PREVIOUS, previousDrawable,
                                                            "Previous", PendingIntent.FLAG_IMMUTABLE);
        NotificationCompat.Action nextAction = createAction(service, MediaPlayerService.NEXT, nextDrawable, "Next",
                                                            PendingIntent.FLAG_IMMUTABLE);
        
        // FLAG_CANCEL_CURRENT replaces any earlier close PendingIntent with this new one.
        PendingIntent closePendingIntent = createPendingIntent(service, MediaPlayerService.NOTIFICATION_CLOSE,
                                                               PendingIntent.FLAG_CANCEL_CURRENT |
                                                               PendingIntent.FLAG_IMMUTABLE);
        
        builder.setSmallIcon(R.drawable.small_icon);
        
        // Empty defaults keep the content title and text non-null when the metadata or a key is
        // missing.
        String title = "";
        String content = "";
        Bitmap largeIcon = null;
        
        if (mediaMetadataCompat != null) {
            // Set Album Icon
            if (mediaMetadataCompat.containsKey(MediaMetadataCompat.METADATA_KEY_ALBUM_ART)) {
                largeIcon = mediaMetadataCompat.getBitmap(MediaMetadataCompat.METADATA_KEY_ALBUM_ART);
            }
            // The large icon is set only when a bitmap was actually found.
            if (largeIcon != null) {
                builder.setLargeIcon(largeIcon);
            }
            
            // Set Title
            if (mediaMetadataCompat.containsKey(MediaMetadataCompat.METADATA_KEY_TITLE)) {
                title = mediaMetadataCompat.getString(MediaMetadataCompat.METADATA_KEY_TITLE);
            }
            
            // Set Artist
            if (mediaMetadataCompat.containsKey(MediaMetadataCompat.METADATA_KEY_ARTIST)) {
                content = mediaMetadataCompat.getString(MediaMetadataCompat.METADATA_KEY_ARTIST);
            }
        }
        
        builder.setContentTitle(title);
        builder.setContentText(content);
        builder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC);
        builder.setShowWhen(false);
        builder.setAutoCancel(false);
        builder.setPriority(NotificationCompat.PRIORITY_MAX);
        builder.setCategory(NotificationCompat.CATEGORY_SERVICE);
        
        // Only a removable notification gets a delete intent and a cancel button; dismissing it
        // sends NOTIFICATION_CLOSE to the service.
        if (canRemoveNotification) {
            builder.setDeleteIntent(closePendingIntent);
            mediaStyle.setShowCancelButton(true);
        }
        
        // Compact-view indices follow the order of the addAction calls. In the error state, 0 is
        // the disabled button. In station mode, 0 is play/pause and 1 is next. Otherwise, 0 is
        // previous, 1 is play/pause and 2 is next. Reordering the addAction calls requires
        // matching changes here.
        if (playbackStateCompat != null && playbackStateCompat.getState() == PlaybackStateCompat.STATE_ERROR) {
            builder.addAction(disablePlayButton);
            mediaStyle.setShowActionsInCompactView(0);
        } else {
            if (MediaPlayerService.isStationMode()) {
                builder.addAction(playAction);
                builder.addAction(nextAction);
                mediaStyle.setShowActionsInCompactView(0, 1);
            } else {
                builder.addAction(prevAction);
                builder.addAction(playAction);
                builder.addAction(nextAction);
                mediaStyle.setShowActionsInCompactView(0, 1, 2);
            }
        }
        
        builder.setStyle(mediaStyle);
        
        if (DeviceUtility.supportsNotificationColor()) {
            builder.setColor(service.getResources().getColor(R.color.material_purple));
        }
        
        // The notification is built before the foreground switch because startForeground needs the
        // finished object.
        Notification notification = builder.build();
        updateForeground(service, canRemoveNotification, notification);
        
        return notification;
    }
    
    /**
     * Start or stop the foreground state of the service
     */
    private static void updateForeground(Service service, boolean canRemoveNotification, Notification notification) {
        // When the notification is removable, the service leaves the foreground but passes false
        // so the notification stays visible. Otherwise the channel is ensured and startForeground
        // uses a fixed id, so each rebuild replaces the same foreground notification.
        if (canRemoveNotification) {
            // Stop foreground state while keeping notification
            service.stopForeground(false);
        } else {
            createNotificationChannel(service);
            service.startForeground(1105919625, notification);
        }
    }
    
    /**
     * Make notification ongoing unless canRemoveNotification == true
     */
    private static void applyOngoingState(NotificationCompat.Builder builder, boolean canRemoveNotification) {
        // setOngoing(false) is never called, so a removable notification relies on the builder's
        // default.
        if (!canRemoveNotification) {
            builder.setOngoing(true);
        }
    }
    
    private static NotificationCompat.Action createAction(Context context, String action, int icon, String title,
                                                          int flag) {
        PendingIntent pendingIntent = createPendingIntent(context, action, flag);
        return new NotificationCompat.Action(icon, title, pendingIntent);
    }
    
    /**
     * All these PendingIntents share request code 0 and the same service component, so only the
     * action string keeps them distinct. Two calls with the same action address the same
     * PendingIntent, which flags such as FLAG_CANCEL_CURRENT then affect.
     */
    private static PendingIntent createPendingIntent(Context context, String action, int flag) {
        // Add FLAG_IMMUTABLE when neither FLAG_IMMUTABLE nor FLAG_MUTABLE is set
        boolean checkIfContainFlags = (flag & PendingIntent.FLAG_IMMUTABLE) > 0 ||
                                      (flag & PendingIntent.FLAG_MUTABLE) > 0;
        
        // Example: FLAG_CANCEL_CURRENT alone becomes FLAG_CANCEL_CURRENT | FLAG_IMMUTABLE, while a
        // value already carrying FLAG_MUTABLE is left unchanged.
        if (!checkIfContainFlags) {
            flag = flag | PendingIntent.FLAG_IMMUTABLE;
        }
        
        Intent intent = new Intent(context, MediaPlayerService.class);
        intent.setAction(action);
        return PendingIntent.getService(context, 0, intent, flag);
    }
    
    /**
     * Registers the playback channel with low importance and with vibration and lights off. It
     * returns early on devices without channels and when the system service is unavailable. It
     * runs before startForeground and before notify on channel devices, so the channel exists
     * before anything is posted to it.
     */
    private static void createNotificationChannel(Service service) {
        if (!DeviceUtility.supportsNotificationChannels()) {
            return;
        }
        
        ChannelInfo channelInfo = NotificationChannels.PLAYBACK;
        
        CharSequence name = channelInfo.name;
        
        int importance = NotificationManager.IMPORTANCE_LOW;
        
        NotificationChannel mChannel = new NotificationChannel(channelInfo.id, name, importance);
        
        // Configure the notification channel.
        mChannel.setDescription(channelInfo.name);
        
        mChannel.enableVibration(false);
        mChannel.enableLights(false);
        
        NotificationManager notificationManager = service.getSystemService(NotificationManager.class);
        if (notificationManager == null) {
            return;
        }
        notificationManager.createNotificationChannel(mChannel);
    }
    
    /**
     * Posts an already built notification under the caller's id and drops the update when
     * MediaPlayerService reports it is not running. Channel devices go through NotificationManager
     * after the channel is ensured; older ones use NotificationManagerCompat.
     */
    public static void postNotification(Service service, int notificationId, Notification notification) {
        if (!MediaPlayerService.isServiceRunning(service)) {
            return;
        }
        if (DeviceUtility.supportsNotificationChannels()) {
            NotificationManager notificationManager = service.getSystemService(NotificationManager.class);
            if (notificationManager == null) {
                return;
            }
            createNotificationChannel(service);
            notificationManager.notify(notificationId, notification);
        } else {
            NotificationManagerCompat notificationManagerCompat = NotificationManagerCompat.from(service);
            notificationManagerCompat.notify(notificationId, notification);
        }
    }
}
