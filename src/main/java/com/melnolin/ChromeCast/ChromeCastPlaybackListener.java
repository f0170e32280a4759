/*
 * Callbacks for a cast playback session: playlist with start position, volume, player state,
 * repeat and shuffle mode, current song, custom messages with an error type, method name and
 * arguments, and session end. Most methods also pass the ChromeCast instance that raised the
 * event.
 */
package com.melnolin.ChromeCast;

import android.os.Bundle;

import com.melnolin.model.Song;
import com.melnolin.service.PlayerErrorType;
import com.melnolin.service.PlayerState;
import com.melnolin.service.RepeatMode;

import java.util.ArrayList;

public interface ChromeCastPlaybackListener {
	public void onPlaylistUpdated(ChromeCast chromecast, final ArrayList<Song> songs, final int startPos);

    public void onVolumeChanged(ChromeCast chromecast, final int volume);

    public void onStatusChanged(ChromeCast chromecast, final PlayerState state);
    
    public void onLoadingChanged(final RepeatMode repeatMode, final boolean isShuffleMode);
    
    public void onSongChanged(ChromeCast chromecast, Song song);
    
    public boolean onCustomMessage(PlayerErrorType errorCode, final String methodname, final Bundle args);

    public void onSessionEnded();
}
