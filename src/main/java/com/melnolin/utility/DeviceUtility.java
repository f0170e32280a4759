/*
 * Supplies a device identifier, tells whether a context's activity is still usable, and asks the
 * system to kill this package's background processes. The identifier depends on storage mode:
 * without scoped storage it comes from DeviceUtility2, and with scoped storage it is a random
 * value persisted in AppConfig.
 */
package com.melnolin.utility;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import com.tordenia.utility.DeviceUtility2;

import config.AppConfig;

import java.util.UUID;

public class DeviceUtility {
    public static final String TAG = "a";

    /**
     * ANDROID_ID is read first and serves as the fallback both when the stored id comes back empty
     * and when a later step throws.
     */
    public static String getDeviceId(Context context) {
        String strDeviceId = "";

        try {
            strDeviceId = Settings.Secure.getString(context.getContentResolver(),
                    Settings.Secure.ANDROID_ID);
            if (!com.tordenia.utility.DeviceUtility.hasScopedStorage()) {
                return DeviceUtility2.getDeviceId(context);
            }
            String strFDeviceId = getStoredDeviceId(context);
            if (TextUtils.isEmpty(strFDeviceId)) {
                Log.e(TAG, "getDeviceId getFakeDeviceId null use SSID:" + strDeviceId);
                return strDeviceId;
            }

            strDeviceId = strFDeviceId;
            Log.e(TAG, "getDeviceId getFakeDeviceId:" + strDeviceId);
            return strDeviceId;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return strDeviceId;
    }

    /**
     * The first call stores a UUID with its dashes removed, 32 hex characters, under
     * ARGS_DEVICE_ID, and later calls read it back; if storing throws, the fresh value is returned
     * anyway.
     */
    private static String getStoredDeviceId(Context context) {
        String strDeviceId = "";
        try {
            strDeviceId = AppConfig.getInstance().getStringOrEmpty(context, "ARGS_DEVICE_ID");
            if (TextUtils.isEmpty(strDeviceId)) {
                strDeviceId = UUID.randomUUID().toString().replaceAll("-", "");
                AppConfig.getInstance().putString(context, "ARGS_DEVICE_ID", strDeviceId);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return strDeviceId;
    }

    /**
     * Only an Activity can be reported as gone; any other non-null context counts as alive.
     */
    public static boolean isActivityAlive(Context context) {
        if (context == null) {
            return false;
        }

        if ((context instanceof Activity)) {
            return !((Activity) context).isFinishing();
        }

        return true;
    }

    @SuppressLint({"MissingPermission"})
    public static void killBackgroundProcesses(Context context) {
        try {
            ((ActivityManager) context.getSystemService(Activity.ACTIVITY_SERVICE)).killBackgroundProcesses(context.getPackageName());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
