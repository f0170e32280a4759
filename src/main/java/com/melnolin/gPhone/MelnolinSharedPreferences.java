package com.melnolin.gPhone;

import android.content.Context;

import config.AppConfig;

/**
 * Static access to the app's own settings, the file AppConfig keeps (app_config), shared by every
 * user (per-user keys carry the uid in the key, as in "<uid>-DownloadNumber"). A missing key reads
 * as "" or 0.
 */
public class MelnolinSharedPreferences {

    public static String getString(Context context, String key) {
        return AppConfig.getInstance().getStringOrEmpty(context, key);
    }

    public static String getString(Context context, String key, String defaultVal) {
        return AppConfig.getInstance().getStringOrDefault(context, key, defaultVal);
    }

    public static void putString(Context context, String key, String value) {
        AppConfig.getInstance().putString(context, key, value);
    }

    public static int getInt(Context context, String key) {
        return AppConfig.getInstance().getIntOrDefault(context, key, 0);
    }

    public static void putInt(Context context, String key, int value) {
        AppConfig.getInstance().putInt(context, key, value);
    }
}
