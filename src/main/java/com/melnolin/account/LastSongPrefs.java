/*
 * A single preferences store for last-song data whose file name ends with the current account uid,
 * so each uid keeps separate values.
 */
package com.melnolin.account;

import com.tordenia.utility.PrefsStore;

public class LastSongPrefs extends PrefsStore {
    private static LastSongPrefs instance;

    @Override
    public String getPrefName() {
        return "Last_song_prefs_" + AccountManager2.getInstance().getUid();
    }

    public static LastSongPrefs getInstance() {
        if (instance == null) {
            instance = new LastSongPrefs();
        }
        return instance;
    }

    private LastSongPrefs() {
    }
}
