package com.tordenia.utility;

import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.os.Environment;

import java.io.File;

/**
 * Static device capability checks, mostly platform levels under the names the callers give them,
 * and the app version.
 */
public class DeviceUtility {

  public static final String TAG = "DeviceUtility";

  /**
   * hasEnoughSpace wants this much free storage: a 30-second video with its trimmed song and
   * photo frames fits well inside it.
   */
  private static final long MIN_FREE_SPACE = 50L * 1024 * 1024;

  private static boolean isAtLeast(int sdk) {
    return Build.VERSION.SDK_INT >= sdk;
  }

  /**
   * The versionName of the installed package, or an empty string when the package manager cannot
   * tell it.
   */
  public static String getAppVersion(Context context) {
    try {
      String versionName = context.getPackageManager()
        .getPackageInfo(context.getPackageName(), 0).versionName;
      return versionName == null ? "" : versionName;
    } catch (Exception e) {
      e.printStackTrace();
      return "";
    }
  }

  public static String getVersionName(Context context) {
    return getAppVersion(context);
  }

  public static boolean isNougatOrAbove() {
    return isAtLeast(Build.VERSION_CODES.N);
  }

  /**
   * App shortcuts (ShortcutManager) exist from API 25.
   */
  public static boolean isShortcutSupported() {
    return isAtLeast(Build.VERSION_CODES.N_MR1);
  }

  public static boolean hasOreo() {
    return isAtLeast(Build.VERSION_CODES.O);
  }

  public static boolean isAtLeastOreo() {
    return isAtLeast(Build.VERSION_CODES.O);
  }

  public static boolean canStartForegroundService() {
    return isAtLeast(Build.VERSION_CODES.O);
  }

  public static boolean supportsNotificationChannels() {
    return isAtLeast(Build.VERSION_CODES.O);
  }

  /**
   * TelephonyManager.getImei exists from API 26.
   */
  public static boolean canReadImei() {
    return isAtLeast(Build.VERSION_CODES.O);
  }

  /**
   * From API 29 the IMEI and the telephony device id are closed to apps, so only ANDROID_ID is
   * left.
   */
  public static boolean useAndroidIdOnly() {
    return isAtLeast(Build.VERSION_CODES.Q);
  }

  public static boolean isAtLeastP() {
    return isAtLeast(Build.VERSION_CODES.P);
  }

  public static boolean hasScopedStorage() {
    return isAtLeast(Build.VERSION_CODES.Q);
  }

  public static boolean isAndroid12OrAbove() {
    return isAtLeast(Build.VERSION_CODES.S);
  }

  public static boolean isAtLeastApi31() {
    return isAtLeast(Build.VERSION_CODES.S);
  }

  /**
   * RenderScript is deprecated from API 31; blurs there go through the Toolkit.
   */
  public static boolean useToolkitBlur() {
    return isAtLeast(Build.VERSION_CODES.S);
  }

  /**
   * MediaPlayer.setPlaybackParams exists from API 23.
   */
  public static boolean supportsPlaybackSpeed() {
    return isAtLeast(Build.VERSION_CODES.M);
  }

  /**
   * The car app library's CarConnection needs API 23; older platforms use the car mode
   * broadcasts.
   */
  public static boolean supportsCarConnection() {
    return isAtLeast(Build.VERSION_CODES.M);
  }

  /**
   * Per-volume app folders (getExternalFilesDirs), which storage selection lists, exist from
   * API 19.
   */
  public static boolean isStorageSelectionSupported() {
    return isAtLeast(Build.VERSION_CODES.KITKAT);
  }

  public static boolean canGetExternalFilesDirs() {
    return isAtLeast(Build.VERSION_CODES.KITKAT);
  }

  /**
   * The cache tasks run on their own executor (AsyncTask.executeOnExecutor, API 11).
   */
  public static boolean canRunCacheTask() {
    return isAtLeast(Build.VERSION_CODES.HONEYCOMB);
  }

  public static boolean supportsNotificationColor() {
    return isAtLeast(Build.VERSION_CODES.LOLLIPOP);
  }

  public static boolean supportsHardwareLayer() {
    return isAtLeast(Build.VERSION_CODES.HONEYCOMB);
  }

  public static boolean isHardwareLayerSupported() {
    return supportsHardwareLayer();
  }

  /**
   * The device-limit page marks its end with a '#' at the end of the URL from Android 5.0 (API
   * 21); below that it closes itself through closeWindow.
   */
  public static boolean isDeviceLimitReached() {
    return isAtLeast(Build.VERSION_CODES.LOLLIPOP);
  }

  /**
   * Rounded, bordered image drawing uses the float rounded-rect calls of API 21.
   */
  public static boolean isFeatureEnabled() {
    return isAtLeast(Build.VERSION_CODES.LOLLIPOP);
  }

  /**
   * The live stream player needs API 21.
   */
  public static boolean isSupported() {
    return isAtLeast(Build.VERSION_CODES.LOLLIPOP);
  }

  /**
   * The collapsing app bar shows the expanded title and the collapsed title in turn from API 21.
   */
  public static boolean shouldSwitchToolbarTitle() {
    return isAtLeast(Build.VERSION_CODES.LOLLIPOP);
  }

  /**
   * Below API 21 the navigation drawer cannot switch to the main tab under a link, so the current
   * page stays.
   */
  public static boolean shouldKeepCurrentPage() {
    return !isAtLeast(Build.VERSION_CODES.LOLLIPOP);
  }

  /**
   * The share dialog needs API 15.
   */
  public static boolean supportsShareDialog() {
    return isAtLeast(Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1);
  }

  /**
   * From API 24 a file:// URI may not leave the app, so files are shared through the
   * FileProvider.
   */
  public static boolean shouldUseFileProvider() {
    return isAtLeast(Build.VERSION_CODES.N);
  }

  /**
   * A tablet has a smallest screen width of 600 dp or more.
   */
  public static boolean isTablet() {
    return Resources.getSystem().getConfiguration().smallestScreenWidthDp >= 600;
  }

  public static boolean isEmulator() {
    return Build.FINGERPRINT.startsWith("generic")
      || Build.FINGERPRINT.startsWith("unknown")
      || Build.MODEL.contains("google_sdk")
      || Build.MODEL.contains("Emulator")
      || Build.MODEL.contains("Android SDK built for x86")
      || Build.MANUFACTURER.contains("Genymotion")
      || Build.HARDWARE.contains("goldfish")
      || Build.HARDWARE.contains("ranchu")
      || Build.PRODUCT.contains("sdk");
  }

  /**
   * True when the shared storage (or, without one, the internal storage) has MIN_FREE_SPACE
   * free.
   */
  public static boolean hasEnoughSpace() {
    File root = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
      ? Environment.getExternalStorageDirectory() : Environment.getDataDirectory();
    return root.getUsableSpace() >= MIN_FREE_SPACE;
  }
}
