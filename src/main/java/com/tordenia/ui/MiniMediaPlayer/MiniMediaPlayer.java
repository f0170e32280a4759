/*
 * Plays one audio file through a single Android MediaPlayer and mirrors its play or pause state
 * onto an ImageButton. loadMusic creates and synchronously prepares the player. Until then
 * playMusic, pauseMusic, resetStartPosition and seekTo return early. playMusic requests audio
 * focus and pauseMusic abandons it, and any loss of focus pauses playback through the focus
 * listener. A Runnable on a main-looper Handler reports the position every 500 ms to an optional
 * listener. releaseMusic stops that polling and frees the player so loadMusic can run again.
 */
package com.tordenia.ui.MiniMediaPlayer;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.util.Log;
import android.widget.ImageButton;

import app.audio.AudioFocusHelper;

public class MiniMediaPlayer {
    private static final String TAG = "MiniMediaPlayer";
    private int pauseResId;
    private int playResId;
    private Context context = null;
    private ImageButton button;
    private Handler handler = null;
    private MediaPlayer mediaPlayer;
    /**
     * Offset in milliseconds that playMusic seeks to when it starts from a non-paused state; set
     * by loadMusic and resetStartPosition.
     */
    private int startPosition = 0;
    /**
     * True after pauseMusic or resetStartPosition and false after playMusic; decides whether
     * playMusic resumes in place or first seeks to startPosition.
     */
    private boolean paused = false;
    /**
     * Read from the player after a successful load; 0 before loading, after a failed load and
     * after releaseMusic.
     */
    private int duration = 0;

    public MiniMediaPlayer(Context context, ImageButton button, int pauseResId, int playResId) {
        this.context = context;
        this.button = button;
        this.pauseResId = pauseResId;
        this.playResId = playResId;
        handler = new Handler(context.getMainLooper());
    }

    private OnPositionUpdateListener positionUpdateListener;

    public interface OnPositionUpdateListener {
        /**
         * @return true continue; false stop
         */
        boolean onPositionUpdate(MediaPlayer mediaPlayer, int position);
    }

    /**
     * Reschedules itself every 500 ms. While playing with a listener set, the listener's return
     * value decides whether polling continues. While paused or without a listener it keeps polling
     * without reporting. An exception is logged and ends the chain, because postDelayed is then
     * never reached.
     */
    private Runnable positionUpdater = new Runnable() {
        @Override
        public void run() {
            try {
                boolean update = true;
                if (mediaPlayer.isPlaying() && positionUpdateListener != null) {
                    final boolean result = positionUpdateListener.onPositionUpdate(mediaPlayer,
                            mediaPlayer.getCurrentPosition());
                    update = result;
                }
                if (update) {
                    handler.postDelayed(this, 500);
                }
            } catch (Exception e) {
                Log.w(TAG, e.toString());
            }
        }
    };

    /**
     * Tracks whether the last request was granted, so repeated play or pause calls do not
     * re-request or re-abandon focus.
     */
    private boolean hasAudioFocus = false;
    private AudioManager.OnAudioFocusChangeListener audioFocusListener = new AudioManager.OnAudioFocusChangeListener() {
        @Override
        public void onAudioFocusChange(int focusChange) {
            // Every loss type, including the duckable one, pauses rather than lowering volume;
            // regaining focus only logs and does not resume playback.
            switch (focusChange) {
                case AudioManager.AUDIOFOCUS_GAIN:
                    Log.e(TAG, "AudioManager.AUDIOFOCUS_GAIN");
                    break;
                case AudioManager.AUDIOFOCUS_LOSS:
                    Log.e(TAG, "AudioManager.AUDIOFOCUS_LOSS");
                    pauseMusic();
                    break;
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                    Log.e(TAG, "AudioManager.AUDIOFOCUS_LOSS_TRANSIENT");
                    pauseMusic();
                    break;
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                    Log.e(TAG, "AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK");
                    pauseMusic();
                    break;
            }
        }
    };

    private void abandonAudioFocus() {
        if (!hasAudioFocus) {
            return;
        }

        // The flag is cleared only when the abandon is granted, so a failed abandon is tried again
        // on the next pause or release.
        if (AudioFocusHelper.abandonAudioFocus(context, audioFocusListener) ==
                AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            hasAudioFocus = false;
        }
    }

    private void requestAudioFocus() {
        if (hasAudioFocus) {
            return;
        }

        if (AudioFocusHelper.requestAudioFocus(context, audioFocusListener) ==
                AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            hasAudioFocus = true;
            Log.e(TAG, "Get requestAudioFocus");
        } else {
            Log.e(TAG, "No requestAudioFocus");
        }
    }

    /**
     * A failure is printed and any created player is released and cleared, so a later load can
     * try again.
     */
    public void loadMusic(String mp3Path, final int startPosition) {
        // A second load while a player exists is ignored; releaseMusic must run first to load a
        // different file.
        if (mediaPlayer != null) {
            return;
        }
        this.startPosition = startPosition;
        Log.e(TAG, "loadMusic");
        Log.e(TAG, "mp3Path:" + mp3Path);
        try {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    // Removing before posting keeps a single polling chain even if this callback
                    // fires more than once.
                    handler.removeCallbacks(positionUpdater);
                    handler.post(positionUpdater);
                    if (MiniMediaPlayer.this.startPosition > 0) {
                        Log.e(TAG, "onPrepared mStartPosition" + String.valueOf(MiniMediaPlayer.this.startPosition));
                        try {
                            mediaPlayer.seekTo(MiniMediaPlayer.this.startPosition);
                        } catch (IllegalStateException e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
            mediaPlayer.setDataSource(mp3Path);
            // prepare blocks until the source is ready, so the seek and the duration read below
            // work on a prepared player.
            mediaPlayer.prepare();
            mediaPlayer.seekTo(this.startPosition);
            this.duration = mediaPlayer.getDuration();
        } catch (Exception e) {
            e.printStackTrace();
            if (mediaPlayer != null) {
                mediaPlayer.release();
                mediaPlayer = null;
            }
        }
    }

    public void pauseMusic() {
        // Focus is abandoned before the null check, so this also releases focus when no player is
        // loaded.
        abandonAudioFocus();
        Log.e(TAG, "pauseMusic");
        if (mediaPlayer == null) {
            return;
        }
        if (mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
        button.setImageResource(pauseResId);
        paused = true;
    }

    public void playMusic() {
        Log.e(TAG, "playMusic");
        if (mediaPlayer == null) {
            return;
        }
        requestAudioFocus();
        // A fresh start seeks to startPosition, while a start after a pause resumes where playback
        // stopped. For example, loading with 3000 starts playback at 3 s; pausing at 7 s and
        // playing again continues from 7 s.
        if (!paused) {
            mediaPlayer.seekTo(startPosition);
        }
        mediaPlayer.start();
        button.setImageResource(playResId);
        paused = false;
    }

    public void releaseMusic() {
        abandonAudioFocus();
        if (mediaPlayer == null) {
            return;
        }
        try {
            // Polling stops before the player is released and cleared, so the Runnable does not
            // run against it afterwards.
            handler.removeCallbacks(positionUpdater);
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
            mediaPlayer.release();
            mediaPlayer = null;
            duration = 0;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void resetStartPosition(final int startPosition) {
        Log.e(TAG, "resetMusicStartPosition");
        if (mediaPlayer == null) {
            return;
        }
        // Leaves the player paused at the new offset; since paused becomes true, the next
        // playMusic starts here without seeking again.
        if (mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
        button.setImageResource(pauseResId);
        paused = true;
        this.startPosition = startPosition;
        mediaPlayer.seekTo(startPosition);
    }

    public void seekTo(int startPosition) {
        if (mediaPlayer == null) {
            return;
        }
        // Moves only the player; startPosition is untouched, so a later non-paused playMusic still
        // seeks back to it.
        mediaPlayer.seekTo(startPosition);
    }

    public int getDuration() {
        return duration;
    }

    public boolean isPaused() {
        return paused;
    }

    public boolean isPlaying() {
        return mediaPlayer != null && mediaPlayer.isPlaying();
    }

    public void setOnPositionUpdateListener(OnPositionUpdateListener positionUpdateListener) {
        this.positionUpdateListener = positionUpdateListener;
    }
}
