/*
 * Static helpers for device and network state: hiding the soft keyboard, choosing a device
 * identifier, hex-encoding an MD5 digest and checking the active network's transports. The methods
 * share no state, and getDeviceId relies on DeviceUtility flags to pick its source.
 */
package com.tordenia.utility;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.inputmethod.InputMethodManager;

import java.security.MessageDigest;

public class DeviceUtility2 {

  public static final String TAG = "d";

  public static void hideKeyboard(Activity activity) {
    // Does nothing for a null or finishing activity, or when no view has focus or the focused view
    // has no window token; any exception is printed and swallowed.
    try {
      if (null != activity && !activity.isFinishing()) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm == null) return;

        if (activity.getCurrentFocus() == null || activity.getCurrentFocus().getWindowToken() == null) {
          return;
        }

        imm.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  public static String getDeviceId(Context context) {
    // Starts from ANDROID_ID. The branches below may replace it, and an exception leaves whatever
    // value was assigned last, possibly empty.
    String val = "";
    try {
      val = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);

      TelephonyManager Tel = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

      // The order sets priority: the android-id-only flag wins, then IMEI, then the telephony
      // device id if it is non-null.
      if (DeviceUtility.useAndroidIdOnly()) {
        Log.e(TAG, "getDeviceId SSID:" + val);
      } else if (DeviceUtility.canReadImei()) {
        val = Tel.getImei();
        Log.e(TAG, "getDeviceId getImei:" + val);
      } else if (Tel.getDeviceId() != null) {
        val = Tel.getDeviceId();
        Log.e(TAG, "getDeviceId getDeviceId:" + val);
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    return val;
  }

  public static String md5(String input) {
    try {
      // Null, empty or whitespace-only input gives an empty string, and so does any exception.
      if (input == null || TextUtils.isEmpty(input.trim())) return "";
      MessageDigest md = MessageDigest.getInstance("MD5");
      byte[] digest = md.digest(input.getBytes("UTF-8"));
      StringBuilder sb = new StringBuilder(digest.length * 2);
      for (byte b : digest) {
        int i = (b & 0xFF);
        // Pads small bytes so each byte takes two hex characters: 0x0a becomes 0a, which gives 32
        // characters for MD5's 16 bytes.
        if (i < 0x10) sb.append('0');
        sb.append(Integer.toHexString(i));
      }
      return sb.toString();
    } catch (Exception e) {
      return "";
    }
  }

  public static boolean isNetworkAvailable(Context context) {
    ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    Network nw = cm.getActiveNetwork();

    NetworkCapabilities actNw = cm.getNetworkCapabilities(nw);
    // No active network, or no capabilities for it, counts as unavailable.
    if (actNw == null) return false;

    boolean result = false;
    // Any one of these four transports counts as available; other capabilities are not examined.
    result = actNw.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) ||
      actNw.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) ||
      actNw.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) ||
      actNw.hasTransport(NetworkCapabilities.TRANSPORT_BLUETOOTH);

    return result;
  }
}
