package com.melnolin.gPhone.util;

import java.io.File;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.melnolin.cache.DiskCacheProxy;
import com.melnolin.cache.SongCache;
import com.melnolin.gPhone.account.MelnolinAccountManager;
import com.melnolin.gPhone.api.CrashLogReportApi;
import com.melnolin.gPhone.widget.MelnolinAlert;

/**
 * File helpers of the old screens: the room left for the song cache, crash reports and bitmap
 * files.
 */
public class FileUtils {
	private static final String TAG = FileUtils.class.getSimpleName();

	/**
	 * True when the song cache's folder has more free space than the cache may take; otherwise,
	 * when showAlert is set, the storage alert is shown.
	 */
	public static boolean isCacheEnabled(Context context, boolean showAlert) {
		File cacheDir = SongCache.getCacheFile(context, "songs");
		File volume = cacheDir.exists() ? cacheDir : cacheDir.getParentFile();
		boolean enabled = volume != null && SongCache.getFreeSpace(volume) > DiskCacheProxy.getCacheSize();
		if (!enabled && showAlert) {
			new MelnolinAlert().create(context, MelnolinAlert.CHECK_EXTERNAL_STORAGE).show();
		}
		return enabled;
	}

	/**
	 * Whether the song cache has room to take a song.
	 */
	public static boolean canRunCache(Context context) {
		return isCacheEnabled(context, false);
	}

	/**
	 * Sends the message to the server's crash log as the signed-in user's report; tag names the
	 * sender in the app's log.
	 */
	public static void sendCrashLog(Context context, String message, String tag) {
		Log.w(TAG, tag + " sendCrashLog: " + message);
		new CrashLogReportApi(context).execute(MelnolinAccountManager.getInstance().getActiveAccount(), message);
	}

	/**
	 * The bitmap of the image file, or null when it cannot be read.
	 */
	public static Bitmap decodeFile(String pathName) {
		return BitmapFactory.decodeFile(pathName);
	}
}
