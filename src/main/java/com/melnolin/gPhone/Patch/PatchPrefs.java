/*
 * Keeps patch completion flags in a preference store whose name includes the current account uid,
 * so each uid gets its own flags and runs the patches separately.
 */
package com.melnolin.gPhone.Patch;

import com.tordenia.utility.PrefsStore;
import com.melnolin.account.AccountManager2;

public class PatchPrefs extends PrefsStore {
    private static PatchPrefs instance;

    public static PatchPrefs getInstance() {
        if (instance == null) {
            instance = new PatchPrefs();
        }
        return instance;
    }

    @Override
    public String getPrefName() {
        return "patch_prefs_" + AccountManager2.getInstance().getUid();
    }
}
