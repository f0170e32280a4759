/*
 * Translates media session callbacks into actions on MediaPlayerService, either by calling its
 * methods directly (seek, shuffle, repeat, queue jump, search and media-id playback) or by sending
 * action intents through MediaPlayerServiceIntentUtility and explicit NEXT or PREVIOUS intents.
 * During media-button handling the session, controller and playback state are read back from the
 * service, and if any is missing the framework's default handling runs. Headset hook presses are
 * counted in the static pendingAction field of PendingActionRunnable and processed by one delayed
 * run on a Handler once 600 ms pass without another press.
 */
package com.melnolin.service;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.util.Log;
import android.view.KeyEvent;

import com.melnolin.Auto.AutoQueueHelper;
import com.melnolin.assistant.AssistantUtility;

public class MediaSessionCallback extends MediaSessionCompat.Callback {
    public static final String TAG = "b";
    
    /**
     * A single runnable instance is rescheduled for every headset press, so at most one delayed
     * run is pending at a time.
     */
    private PendingActionRunnable clickRunnable;
    private MediaPlayerService service;
    /**
     * Created with the no-argument constructor, so it posts to the looper of the thread that
     * constructs this callback, and the delayed headset handling runs there.
     */
    private Handler handler = new Handler();
    
    MediaSessionCallback(MediaPlayerService service) {
        this.service = service;
        this.clickRunnable = new PendingActionRunnable(this.service);
    }
    
    /**
     * Skips are sent as a NEXT or PREVIOUS intent to MediaPlayerService through startServiceCompat
     * with its flag set to true, not as a direct method call.
     */
    private void sendSkipNext(Context context) {
        Log.e(TAG, "onSkipToNext next");
        Intent serviceIntent = new Intent(context, MediaPlayerService.class);
        serviceIntent.setAction(MediaPlayerService.NEXT);
        MediaPlayerServiceIntentUtility.startServiceCompat(context, serviceIntent, true);
    }
    
    private void sendSkipPrevious(Context context) {
        Log.e(TAG, "onSkipToPrevious previous");
        Intent serviceIntent = new Intent(context, MediaPlayerService.class);
        serviceIntent.setAction(MediaPlayerService.PREVIOUS);
        MediaPlayerServiceIntentUtility.startServiceCompat(context, serviceIntent, true);
    }
    
    @Override
    public void onSkipToPrevious() {
        super.onSkipToPrevious();
        Log.e(TAG, "mMediaSessionCallback: onSkipToPrevious");
        sendSkipPrevious(service);
    }
    
    @Override
    public void onSkipToQueueItem(long id) {
        super.onSkipToQueueItem(id);
        Log.e(TAG, "onSkipToQueueItem, id:" + id);
        // The index found in the session queue is used directly as a position in the service's
        // playlist, so the queue must be in the same order as that playlist.
        int index = AutoQueueHelper.indexOfQueueItem(service.getMediaSession().getController().getQueue(), id);
        // -1 means the id is not in the session queue, and the request is then ignored.
        if (index == -1) {
            return;
        }
        // Playback restarts from the chosen item at position 0.
        service.playPlaylist(service.getPlayList(), index, 0);
    }
    
    @Override
    public void onStop() {
        super.onStop();
        Log.e(TAG, "mMediaSessionCallback: onStop");
        MediaPlayerServiceIntentUtility.startPlaySong(service, null);
    }
    
    @Override
    public void onCustomAction(String action, Bundle extras) {
        super.onCustomAction(action, extras);
        Log.e(TAG, "onCustomAction: " + action);
        // Action strings other than these two are logged and ignored.
        if ("ACTION_AUTO_SET_SHUFFLE_MODE".equals(action)) {
            service.toggleShuffleMode();
        } else if ("ACTION_AUTO_SET_REPEAT_MODE".equals(action)) {
            service.cycleRepeatMode();
        }
    }
    
    @Override
    public boolean onMediaButtonEvent(Intent mediaButtonEvent) {
        Log.e(TAG, "onMediaButtonEvent");
        
        // Session, controller and playback state must each exist before the button is inspected;
        // if one is missing, the intent goes to the superclass's default handling.
        MediaSessionCompat mediaSessionCompat = service.getMediaSession();
        if (mediaSessionCompat == null) {
            Log.e(TAG, "mMediaSessionCompat == null");
            return super.onMediaButtonEvent(mediaButtonEvent);
        }
        
        MediaControllerCompat mediaControllerCompat = mediaSessionCompat.getController();
        if (mediaControllerCompat == null) {
            Log.e(TAG, "mediaControllerCompat == null");
            return super.onMediaButtonEvent(mediaButtonEvent);
        }
        
        PlaybackStateCompat playbackStateCompat = mediaControllerCompat.getPlaybackState();
        if (playbackStateCompat == null) {
            Log.e(TAG, "playbackStateCompat == null");
            return super.onMediaButtonEvent(mediaButtonEvent);
        }
        
        KeyEvent keyEventCompat = mediaButtonEvent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
        
        Log.e(TAG, "onMediaButtonEvent keyEventCompat: " + keyEventCompat.toString());
        
        // Only key-down events are considered, so a press and its release count once; ACTION_UP
        // goes to the default handling.
        if (keyEventCompat.getAction() != KeyEvent.ACTION_DOWN) {
            return super.onMediaButtonEvent(mediaButtonEvent);
        }
        
        int videoKeyCode = keyEventCompat.getKeyCode();
        playbackStateCompat.getState();
        
        if (videoKeyCode == KeyEvent.KEYCODE_HEADSETHOOK) {
            // Count headset button presses and handle them together after a short delay
            if (clickRunnable != null) {
                // Example: two presses 300 ms apart raise pendingAction by 2, and because the
                // earlier post is removed each time, the runnable runs once, 600 ms after the
                // second press. Returning true skips the superclass's own handling of the headset
                // key.
                PendingActionRunnable.pendingAction++;
                handler.removeCallbacks(clickRunnable);
                handler.postDelayed(clickRunnable, 600);
                
                return true;
            }
        }
        
        // In case it's not handled, fall back to the default handling
        return super.onMediaButtonEvent(mediaButtonEvent);
    }
    
    @Override
    public void onPause() {
        super.onPause();
        Log.e(TAG, "mMediaSessionCallback: onPause");
        MediaPlayerServiceIntentUtility.sendPause(service, true);
    }
    
    @Override
    public void onPlay() {
        super.onPlay();
        Log.e(TAG, "mMediaSessionCallback: onPlay");
        MediaPlayerServiceIntentUtility.sendSkipNext(service, true);
    }
    
    @Override
    public void onPlayFromMediaId(String mediaId, Bundle extras) {
        super.onPlayFromMediaId(mediaId, extras);
        // Playback by media id is delegated entirely to the service's auto music provider.
        service.getAutoMusicProvider().playFromMediaId(mediaId, extras);
    }
    
    @Override
    public void onPlayFromSearch(String query, Bundle extras) {
        // Unlike the other callbacks, this one does not call super, so search playback is left
        // wholly to AssistantUtility.
        Log.e(TAG, "onPlayFromSearch: query: " + query + ", exreas:" + extras);
        AssistantUtility.onPlayFromSearch(query, extras, service);
    }
    
    @Override
    public void onRewind() {
        super.onRewind();
        Log.e(TAG, "onRewind");
        // Rewind jumps to the start of the track (position 0) rather than stepping back.
        service.seekTo(0);
    }
    
    @Override
    public void onSeekTo(long position) {
        super.onSeekTo(position);
        Log.e(TAG, "onSeekTo: " + position);
        // The long position in milliseconds is cast to int, so only values up to 2147483647 pass
        // through unchanged.
        service.seekTo((int) position);
    }
    
    @Override
    public void onSkipToNext() {
        super.onSkipToNext();
        Log.e(TAG, "mMediaSessionCallback: onSkipToNext");
        sendSkipNext(service);
    }
}
