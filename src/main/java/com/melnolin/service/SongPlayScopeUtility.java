/*
 * Limits a song list to iLimit songs by taking a run that starts at iStart and wraps past the end
 * of the list. A list no longer than the limit comes back as the same object; otherwise a new list
 * is built from a copy.
 */
package com.melnolin.service;

import android.content.Context;
import android.util.Log;

import com.melnolin.model.Song;

import java.util.ArrayList;

public class SongPlayScopeUtility {
    public static final String TAG = "k";

    public static int maxPlayCount = 500;

    public static ArrayList<Song> filterSongsByPlayScope(Context context, ArrayList<Song> songList, int iStart, int iLimit) {
        Log.e(TAG, "checkAllSongNotOverPlayScope iLimit:" + String.valueOf(iLimit));
        Log.e(TAG, "checkAllSongNotOverPlayScope iStart:" + String.valueOf(iStart));
        Log.e(TAG, "checkAllSongNotOverPlayScope Song Size:" + String.valueOf(songList.size()));
        Log.e(TAG, "checkAllSongNotOverPlayScope First Song :" + songList.get(0).getTitle());

        if (songList.size() <= iLimit) {
            return songList;
        }
        final ArrayList<Song> safeCopy = new ArrayList<>(songList);
        ArrayList<Song> allowedSongs = new ArrayList<>();

        try {
            for (int i = 0; i < iLimit; i++) {
                // Indices wrap with the modulo: size 5, iStart 3 and iLimit 3 pick 3, 4, 0. A
                // negative iStart such as -1 makes the first index -1, the get throws, and the
                // catch returns the songs gathered so far, here none.
                allowedSongs.add(safeCopy.get((i + iStart) % safeCopy.size()));
            }
            safeCopy.clear();
            Log.e(TAG, "checkAllSongNotOverPlayScope2 iLimit:" + String.valueOf(iLimit));
            Log.e(TAG, "checkAllSongNotOverPlayScope2 iStart:" + String.valueOf(iStart));
            Log.e(TAG, "checkAllSongNotOverPlayScope2 Song Size:" + String.valueOf(allowedSongs.size()));
            Log.e(TAG, "checkAllSongNotOverPlayScope2 First Song :" + allowedSongs.get(0).getTitle());
            return allowedSongs;
        } catch (Exception e) {
            return allowedSongs;
        }
    }
}
