/*
 * Holds one lazily created PrefsStore instance; getPrefName names the store that CarModeHelper
 * uses to persist the car-mode start time.
 */
package com.melnolin.Auto;

import com.tordenia.utility.PrefsStore;

public class AutoPreferences extends PrefsStore {
    private static AutoPreferences instance = null;
    public static AutoPreferences getInstance() {
        if (instance == null) {
            instance = new AutoPreferences();
        }
        return instance;
    }

    private AutoPreferences() {

    }

    @Override
    public String getPrefName() {
        return "melnolin_auto_prefs";
    }
}
