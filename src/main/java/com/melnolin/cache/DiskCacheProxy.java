/*
 * Wraps a DiskLruCache over the songs cache folder. Each instance opens the cache in its
 * constructor, but only when the folder exists and free space exceeds the size limit. Otherwise
 * diskCache stays null and getSnapshot returns null. The size limit is a static field shared by
 * all instances and recomputed before each open. clearCache and closeCache serialise on one lock
 * object, and the static helpers run a short-lived instance on a new thread.
 */
package com.melnolin.cache;

import android.content.Context;
import android.util.Log;

import com.tordenia.utility.FileUtility;
import com.melnolin.utility.MelnolinFileUtility;
import com.jakewharton.disklrucache.DiskLruCache;

import java.io.File;

public class DiskCacheProxy {
    private static final String TAG = "DiskCacheProxy";

    private File cacheDir;
    /**
     * Defaults to 512 MiB (536,870,912 bytes) and is shared by all instances.
     */
    private static long maxCacheSize = 512 * 1024 * 1024;

    private DiskLruCache diskCache;
    private final Object lock = new Object();
    private Context appContext;

    /**
     * Exceptions are printed and swallowed, so a constructed proxy may hold no open cache.
     */
    public DiskCacheProxy(Context context) {
        try {
            appContext = context;
            initDiskCache();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Resets the limit to the 512 MiB default. When the file exists and hasMelnolinCachePath is
     * true, it then sets the limit to a tenth of SongCache.getTotalMemory; for example, 64 GB
     * total gives a 6.4 GB limit.
     */
    public static void updateCacheSize(Context context, File file) {
        maxCacheSize = 512 * 1024 * 1024;
        if (file != null && file.exists()) {
            if (MelnolinFileUtility.hasMelnolinCachePath(context)) {
                maxCacheSize = SongCache.getTotalMemory(file) / 10; // 1/10 of the size of sdcard
            }
        }
        Log.e(TAG, "CacheSize: " + maxCacheSize);
    }

    public static long getCacheSize() {
        return maxCacheSize;
    }

    /**
     * Opens the song cache once in the background, so its folder and journal are ready before the
     * first song plays.
     */
    public static void initialize(final Context context) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                new DiskCacheProxy(context).closeCache();
            }
        });

        thread.start();
    }

    public static void clearAndCloseAsync(final Context context) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                // Clearing reopens the cache, so it must be closed again afterwards to release it.
                DiskCacheProxy cache = new DiskCacheProxy(context);
                cache.clearCache();
                cache.closeCache();
            }
        });

        thread.start();
    }

    private void initDiskCache() {
        cacheDir = SongCache.getCacheFile(appContext, "songs");

        if (!cacheDir.exists()) {
            MelnolinFileUtility.makeCacheDirs(appContext);
        }

        synchronized (lock) {
            // The space check compares against the limit as it stands before updateCacheSize
            // recomputes it below.
            if (!hasEnoughSpace() || !cacheDir.exists()) {
                return;
            }

            updateCacheSize(appContext, cacheDir);
            try {
                // Opens with app version 1 and one value per entry; a failure leaves diskCache
                // null.
                diskCache = DiskLruCache.open(cacheDir, 1, 1, maxCacheSize);
                Log.e(TAG, "initDiskCache success");
            } catch (Exception e) {
                e.printStackTrace();
                diskCache = null;
            }

        }

    }

    public void clearCache() {
        synchronized (lock) {
            try {
                // With no open cache the method returns early, skipping the reset, external clear
                // and reopen below.
                if (diskCache == null || diskCache.isClosed()) {
                    return;
                }
                diskCache.delete();
                Log.e(TAG, "clearCacheInternal");
            } catch (Exception e) {
                e.printStackTrace();

                // If the library delete fails, the songs folder is removed directly instead.
                if (appContext != null) {
                    File cacheDir = SongCache.getCacheFile(appContext, "songs");
                    Log.e(TAG, "deleteFile: songs");
                    FileUtility.deleteFile(cacheDir);
                }
            }
            diskCache = null;
            MelnolinFileUtility.clearCache(appContext);
            // Reopening recreates the folder and journal, so the proxy stays usable after a clear.
            initDiskCache();
        }
    }

    public void closeCache() {
        synchronized (lock) {
            try {
                if (diskCache != null && !diskCache.isClosed()) {
                    diskCache.close();
                    diskCache = null;
                    Log.e(TAG, "closeCacheInternal");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public boolean hasEnoughSpace() {
        long lUsableSpace = SongCache.getFreeSpace(cacheDir);
        Log.e(TAG, "lUsableSpace(M): " + lUsableSpace);
        // The test is strictly greater, so free space equal to the limit counts as not enough.
        if (lUsableSpace > maxCacheSize) {
            return true;
        } else {
            return false;
        }
    }

    public DiskLruCache getDiskLruCache() {
        return diskCache;
    }

    /**
     * Returns null when the cache is not open, the key has no entry, or the read throws. A
     * returned snapshot holds open streams and should be closed by the caller.
     */
    public DiskLruCache.Snapshot getSnapshot(String key) {
        DiskLruCache cache = getDiskLruCache();

        try {
            if (cache != null && !cache.isClosed()) {
                return cache.get(key);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }
}
