/*
 * Registers this device's FCM token with the app's server through the pns_register_fcm endpoint,
 * sending whether the current user accepts pushes. registerDevice reads the per-user push
 * preference, seeding it if absent. It then builds the form body with buildRegisterParams and
 * posts it. An empty response becomes an IOException, which lets callers retry.
 */
package com.melnolin.gPhone.fcm;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.tordenia.utility.DeviceUtility;
import com.tordenia.utility.HttpUtility;
import com.melnolin.MelnolinApi.MelnolinApiHelper;
import com.melnolin.account.AccountManager2;

import config.AppConfig;

import java.io.IOException;

public class DeviceRegistrar {

    private final static String TAG = "a";

    /**
     * Returns true whenever the post yields a non-empty response and otherwise throws, so it never
     * returns false. The delta argument is not read.
     */
    public static boolean registerDevice(Context context, String registrationId, int delta) throws IOException {
        Log.i(TAG, "registering device (token = " + registrationId + ")");
        String url = MelnolinApiHelper.getRequestUrl(context, "pns_register_fcm");

        // The preference key is the uid plus a fixed suffix, so each account has its own switch. A
        // missing or empty value is seeded with YES, which opts new users in.
        if (TextUtils.isEmpty(AppConfig.getInstance().getStringOrEmpty(context, AccountManager2.getInstance().getUid() + "-com.melnolin.gPhone.PopFunction"))) {
            AppConfig.getInstance().putString(context, AccountManager2.getInstance().getUid() + "-com.melnolin.gPhone.PopFunction", "YES");
        }

        String strUserEnable = AppConfig.getInstance().getStringOrEmpty(context, AccountManager2.getInstance().getUid() + "-com.melnolin.gPhone.PopFunction");
        Log.e(TAG, "strUserEnable: " + strUserEnable);
        String response;
        // Any stored value other than exactly YES, including NO, is sent as receive=N.
        if(strUserEnable.equals("YES")) {
            response = HttpUtility.post(context, url, buildRegisterParams(context, registrationId, "Y"), false);
        } else{
            response = HttpUtility.post(context, url, buildRegisterParams(context, registrationId, "N"), false);
        }

        if (TextUtils.isEmpty(response))
            throw new IOException("Post failed with error");

        return true;
    }

    private static String buildRegisterParams(Context context, String registrationId, String receive) {
        Log.e(TAG, "getApiRegisterParamString");

        // The body starts with the account's auth query, then appends key=value pairs that each
        // end in &, for example token_id=T&ver=V&os=R&appver=V&receive=Y&. Here ver and appver
        // carry the same app version.
        StringBuffer params = new StringBuffer();
        params.append(AccountManager2.getInstance().buildAuthQuery());
        params.append("token_id=").append(registrationId).append("&");
        params.append("ver=").append(DeviceUtility.getAppVersion(context)).append("&");
        params.append("os=").append(Build.VERSION.RELEASE).append("&");
        params.append("appver=").append(DeviceUtility.getAppVersion(context)).append("&");
        params.append("receive=").append(receive).append("&");

        return params.toString();
    }
}
