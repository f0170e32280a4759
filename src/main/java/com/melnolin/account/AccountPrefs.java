package com.melnolin.account;

import com.tordenia.utility.PrefsStore;

public class AccountPrefs extends PrefsStore {
    private static AccountPrefs instance;

    @Override
    public String getPrefName() {
        // The file name is built from the current uid on each call, so a different user reads a
        // different file.
        return "account_prefs_" + AccountManager2.getInstance().getUid();
    }

    public static AccountPrefs getInstance() {
        if (instance == null) {
            instance = new AccountPrefs();
        }
        return instance;
    }

    private AccountPrefs() {
    }
}
