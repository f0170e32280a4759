/*
 * Saves and restores the last play queue: a song list, a current index and an optional play
 * action, kept under three keys of LastSongPrefs. saveLastPlayList copies the songs, wraps them
 * with assignState, and writes the list, the index and, when valid, the action. getLastPlayList
 * reads them back, checks the first song and the index, and returns null when data is missing,
 * unusable or throws. clearLastPlayList removes the list and the action and resets the index to 0.
 */
package com.melnolin.model;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.reflect.TypeToken;
import com.melnolin.account.LastSongPrefs;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class LastPlayList {

    public static final String TAG = "LastPlayList";

    
    private ArrayList<Song> songs = new ArrayList<Song>();
    private int index = 0;
    
    private SpecifyPlayAction action = null;

    public static LastPlayList getLastPlayList(Context context) {
        try {
            Log.e(TAG, "1.getLastPlayList");
            // The anonymous TypeToken subclass keeps the full generic type ArrayList<Song>, which
            // ArrayList.class alone would lose to erasure.
            Type type = new TypeToken<ArrayList<Song>>() {
            }.getType();
            ArrayList<Song> restoreSongArrayList = (ArrayList<Song>) LastSongPrefs.getInstance().getObject(context, "KEY_SONG_LIST", type);
            if (restoreSongArrayList == null || restoreSongArrayList.size() <= 0) {
                Log.e(TAG, "getLastPlayList no restoreSongArrayList");
                return null;
            }

            Song song = restoreSongArrayList.get(0);
            // Only the first song is checked. If it lacks a guid or a title, the whole saved list
            // is treated as unusable and nothing is restored.
            if (TextUtils.isEmpty(song.getGuid()) || TextUtils.isEmpty(song.getTitle())) {
                Log.e(TAG, "getLastPlayList no song.getSongId()");
                return null;
            }

            int index = LastSongPrefs.getInstance().getIntOrDefault(context, "KEY_PLAY_INDEX", 0);
            // An index past the end falls back to 0: with 3 songs, a stored 5 becomes 0 while 2
            // stays 2. Only the upper bound is compared here.
            index = index < restoreSongArrayList.size() ? index : 0;
            type = new TypeToken<SpecifyPlayAction>() {
            }.getType();
            // The action may be absent because saving writes it only when it is valid. A null is
            // passed on as it is.
            SpecifyPlayAction action = (SpecifyPlayAction) LastSongPrefs.getInstance().getObject(context, "KEY_SPECIFY_PLAY_ACTION", type);

            LastPlayList lastPlayList = new LastPlayList();
            lastPlayList.assignState(restoreSongArrayList, index, action);

            return lastPlayList;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static void clearLastPlayList(Context context) {
        Log.e(TAG, "resetSharedPreferences: ");
        LastSongPrefs.getInstance().remove(context, "KEY_SONG_LIST");
        LastSongPrefs.getInstance().putInt(context, "KEY_PLAY_INDEX", 0);
        LastSongPrefs.getInstance().remove(context, "KEY_SPECIFY_PLAY_ACTION");
    }

    public static void saveLastPlayList(Context context, ArrayList<Song> songList, int index, SpecifyPlayAction action) {

        try {
            Log.e(TAG, "1.setLastPlayList");
            // Nothing is saved unless the index points into the list. For 3 songs, index 3 returns
            // early and the previously saved values stay.
            if (songList == null || songList.size() <= 0 || songList.size() <= index) {
                return;
            }

            LastPlayList lastPlayList = new LastPlayList();


            ArrayList<Song> songArrayList = new ArrayList<Song>();
            for (Song song : songList) {
                // The stored list holds the results of each song's copy(), not the caller's
                // instances.
                songArrayList.add(song.copy());
            }
            lastPlayList.assignState(songArrayList, index, action);

            Type type = new TypeToken<ArrayList<Song>>() {
            }.getType();
            LastSongPrefs.getInstance().putObject(context, "KEY_SONG_LIST", lastPlayList.getSongs(), type);

            LastSongPrefs.getInstance().putInt(context, "KEY_PLAY_INDEX", lastPlayList.getIndex());

            // When the action is not valid, its key is left untouched, so an earlier saved action
            // is not removed here and can be restored alongside a newer list.
            if (SpecifyPlayAction.isValid(action)) {
                type = new TypeToken<SpecifyPlayAction>() {
                }.getType();
                LastSongPrefs.getInstance().putObject(context, "KEY_SPECIFY_PLAY_ACTION", lastPlayList.getAction(), type);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void assignState(ArrayList<Song> songList, int index, SpecifyPlayAction action) {
        // A null list leaves the defaults in place: an empty list, index 0 and a null action.
        if (songList == null) {
            return;
        }
        this.songs = songList;
        this.index = index;
        this.action = action;
    }
    
    public int getIndex() {
        return index;
    }
    
    public ArrayList<Song> getSongs() {
        return songs;
    }
    
    public SpecifyPlayAction getAction() {
        return action;
    }
}
