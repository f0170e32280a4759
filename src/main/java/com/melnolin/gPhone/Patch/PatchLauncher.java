/*
 * Maps a patch key stored in PatchPrefs to the thread that performs it, and reports whether a key
 * is already marked done.
 */
package com.melnolin.gPhone.Patch;

import android.content.Context;
import android.util.Log;

public class PatchLauncher {
    public static final String TAG = "c";

    public static boolean isPatchDone(Context context, String str) {
        // a failed lookup counts as done so the patch is not run
        boolean z = true;
        try {
            z = PatchPrefs.getInstance().getBooleanOrDefault(context, str, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return z;
    }

    /**
     * Starts the matching patch thread and returns at once, always with null; an unknown key
     * starts nothing.
     */
    public static Object runPatch(Context context, String str) {
        if (str.equals("KEY_PATCH_001")) {
            Log.e(TAG, "patch001");
            new PlaylistPatch(context).start();
        }
        if (str.equals("KEY_PATCH_002")) {
            Log.e(TAG, "patch002");
            new Patch002(context).start();
            return null;
        }
        return null;
    }
}
