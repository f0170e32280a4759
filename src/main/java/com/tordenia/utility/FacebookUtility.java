/*
 * Helpers around the Facebook SDK: checking login state, logging out, creating a callback manager
 * and sharing a local video straight to the Facebook composer. shareVideo finds the composer among
 * the activities that accept a video send intent and then addresses the intent to it explicitly.
 */
package com.tordenia.utility;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.util.Log;

import androidx.core.content.FileProvider;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.login.LoginManager;

import java.io.File;
import java.util.Arrays;
import java.util.List;

public class FacebookUtility {

  private static final String TAG = "e";

  public static final List<String> READ_PERMISSIONS = Arrays.asList("user_birthday", "email");

  public static void logout() {
    Log.e(TAG, "fbLogout");
    LoginManager.getInstance().logOut();
  }

  public static void shareVideo(Context context, String path) {
    Intent shareIntent = new Intent(Intent.ACTION_SEND);
    shareIntent.setType("video/*");

    // Lists every activity that can handle a video send; the loop below stops at the first one
    // whose class name contains the composer marker.
    List<ResolveInfo> resInfos = context.getPackageManager().queryIntentActivities(shareIntent, 0);

    for (ResolveInfo resolveInfo : resInfos) {
      // The match uses the activity class name; the package name is read only when the
      // ComponentName is built.
      String packageName = resolveInfo.activityInfo.name;

      if (packageName.contains("facebook.composer.shareintent")) {
        ComponentName name = new ComponentName(resolveInfo.activityInfo.applicationInfo.packageName, resolveInfo.activityInfo.name);

        File file = new File(path);

        // A missing file is only logged and nothing is started, though the loop still ends because
        // the composer was found.
        if (!file.exists()) {
          Log.e(TAG, "File not exist");
        } else {
          shareIntent.addCategory(Intent.CATEGORY_LAUNCHER);
          shareIntent.setComponent(name);
          // From API 24 a file:// URI may not leave the app, so the file goes through the app's
          // FileProvider, with read access granted to the composer.
          if (DeviceUtility.shouldUseFileProvider()) {
            shareIntent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file));
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
          } else {
            shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
          }

          context.startActivity(shareIntent);
        }
        break;
      }
    }
  }

  public static CallbackManager getCallbackManager() {
    // Each call builds a new manager, so a caller keeps one instance to register callbacks and
    // receive results through.
    return CallbackManager.Factory.create();
  }

  public static boolean isLoggedIn() {
    // Login means a current access token exists; its expiry is not checked here.
    return AccessToken.getCurrentAccessToken() != null;
  }
}
