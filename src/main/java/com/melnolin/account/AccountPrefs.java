/*
 * A single shared preferences store for account settings whose file name carries the current
 * account uid, so each uid reads and writes its own values. The getters below are thin wrappers
 * that forward to the PrefsStore lookups with defaults.
 */
package com.melnolin.account;

import android.content.Context;

import com.tordenia.utility.PrefsStore;

public class AccountPrefs extends PrefsStore {
    private static AccountPrefs instance;

    @Override
    public String getPrefName() {
        // Built on every call, so the name follows whatever uid AccountManager2 reports at that
        // moment.
        return "account_prefs_" + AccountManager2.getInstance().getUid();
    }

    /**
     * Creates the instance on first use; later calls return the same object.
     */
    public static AccountPrefs getInstance() {
        if (instance == null) {
            instance = new AccountPrefs();
        }
        return instance;
    }

    private AccountPrefs() {
    }

    // The names the settings, player and screens read this file by.

    public int getInt(Context context, String key, int defaultVal) {
        return getIntOrDefault(context, key, defaultVal);
    }

    public int getSettingInt(Context context, String key, int defaultVal) {
        return getIntOrDefault(context, key, defaultVal);
    }

    public boolean getBoolean(Context context, String key, boolean defaultVal) {
        return getBooleanOrDefault(context, key, defaultVal);
    }

    /**
     * The int default is widened to long.
     */
    public long getLong(Context context, String key, int defaultVal) {
        return getLongOrDefault(context, key, defaultVal);
    }

    /**
     * With no default given, a missing key gives the empty-string result of getStringOrEmpty.
     */
    public String getString(Context context, String key) {
        return getStringOrEmpty(context, key);
    }

    public String getString(Context context, String key, String defaultVal) {
        return getStringOrDefault(context, key, defaultVal);
    }
}
