/*
 * Reports whether the device has more than 10 MiB of free space where the "songs" cache lives,
 * optionally showing alert 9521 when it does not.
 */
package com.melnolin.gPhone.utility;

import android.content.Context;

import com.melnolin.cache.SongCache;
import com.melnolin.gPhone.view.MelnolinAlert;

import java.io.File;

public class SongCacheChecker {
	
	public static boolean isSongCacheFull(Context context, boolean withError) {
    	File cacheDir = SongCache.getCacheFile(context, "songs");
    	final long CACHE_FULL_LIMIT_SIZE = 10 * 1024 * 1024;
    	long freeSpace = SongCache.getFreeSpace(cacheDir);
    	// Strictly greater: exactly 10,485,760 free bytes counts as full.
    	boolean isSpaceAvailabel = freeSpace > CACHE_FULL_LIMIT_SIZE;
		if(!isSpaceAvailabel  && withError){
			new MelnolinAlert().createDialogForCode(context, 9521).show();
		}
		return isSpaceAvailabel;
    }
}
