package com.melnolin.gPhone.account;

import android.content.Context;

import com.melnolin.account.AccountPrefs;

import java.lang.reflect.Type;

/**
 * Static access to the signed-in user's settings file, the one AccountPrefs keeps
 * (account_prefs_<uid>). A missing key reads as 0, false or "".
 */
public class AccountSharedPreferences {

    public static int getInt(Context context, String key) {
        return getInt(context, key, 0);
    }

    public static int getInt(Context context, String key, int defaultVal) {
        return AccountPrefs.getInstance().getInt(context, key, defaultVal);
    }

    public static void putInt(Context context, String key, int value) {
        AccountPrefs.getInstance().putInt(context, key, value);
    }

    public static boolean getBoolean(Context context, String key) {
        return getBoolean(context, key, false);
    }

    public static boolean getBoolean(Context context, String key, boolean defaultVal) {
        return AccountPrefs.getInstance().getBoolean(context, key, defaultVal);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        AccountPrefs.getInstance().putBoolean(context, key, value);
    }

    public static long getLong(Context context, String key) {
        return AccountPrefs.getInstance().getLong(context, key, 0);
    }

    public static void putLong(Context context, String key, long value) {
        AccountPrefs.getInstance().putLong(context, key, value);
    }

    public static String getString(Context context, String key) {
        return AccountPrefs.getInstance().getString(context, key);
    }

    public static void putString(Context context, String key, String value) {
        AccountPrefs.getInstance().putString(context, key, value);
    }

    public static Object getObject(Context context, String key, Type type) {
        return AccountPrefs.getInstance().getObject(context, key, type);
    }

    public static void putObject(Context context, String key, Object value, Type type) {
        AccountPrefs.getInstance().putObject(context, key, value, type);
    }
}
