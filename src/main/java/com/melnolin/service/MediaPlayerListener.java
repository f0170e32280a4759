/*
 * Callback contract a listener implements to hear from the player about its state, playback
 * progress, buffering percentage, audio effect style with its custom band list, the current song,
 * the playlist with its index, errors, and repeat and shuffle settings on connection changes.
 */
package com.melnolin.service;

import android.os.Bundle;

import com.tordenia.AudioEffectUtility.Model.BandInfo;
import com.tordenia.AudioEffectUtility.Model.StyleInfo;
import com.melnolin.model.Song;

import java.util.ArrayList;

public interface MediaPlayerListener {

    void onStateChanged(MyMediaPlayer player, PlayerState state);

    void onProgressChanged(MyMediaPlayer player, int progress);

    void onBufferingUpdate(MyMediaPlayer player, int percent);

    void onStyleChanged(StyleInfo styleInfo, ArrayList<BandInfo> customBandInfoList);

    void onSongChanged(MyMediaPlayer player, Song song);

    void onPlaylistChanged(MyMediaPlayer player, ArrayList<Song> songList, int index);

    boolean onError(PlayerErrorType playerErrorType, String extra, Bundle bundle);

    void onConnectionChanged(RepeatMode repeatMode, boolean shuffle);

}
