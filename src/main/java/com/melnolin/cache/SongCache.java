/*
 * Maps songs to cache files under a "songs" folder of the app cache directory and offers small
 * helpers around them. A play URL is hashed by md5 into a hex key, and getSongCacheFile turns that
 * key into a relative path. getCacheFile then resolves the path against the removable-card cache
 * directory, or against the default cache directory if that lookup throws. deleteSongCache chains
 * these steps to remove one song's file, and the space helpers report usable and total bytes for a
 * given path.
 */
package com.melnolin.cache;

import android.content.Context;
import android.os.StatFs;
import android.util.Log;

import com.melnolin.MelnolinApi.PlayUrlBuilder;
import com.melnolin.model.Song;
import com.melnolin.utility.MelnolinFileUtility;

import java.io.File;
import java.security.MessageDigest;

import ioutil.FileSystemHelper;

public class SongCache {
    public static final String TAG = "a";

    /**
     * Each byte is masked to 0–255 and left-padded to two digits, so 0x0A gives "0a" and -1 gives
     * "ff". A 16-byte MD5 digest therefore becomes 32 characters.
     */
    private static String toHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < bytes.length; ++i) {
            String s = Integer.toHexString(0xFF & bytes[i]);
            if (s.length() == 1) {
                sb.append('0');
            }
            sb.append(s);
        }
        return sb.toString();
    }

    public static String md5(String input) {
        String xxx;
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.update(input.getBytes("UTF-8"));
            byte[] messageDigest = digest.digest();
            xxx = toHex(messageDigest);
        } catch (Exception e) {
            // If MD5 or UTF-8 is unavailable, the key becomes the decimal String.hashCode of the
            // input, which is shorter and collides more readily than the hex digest.
            xxx = String.valueOf(input.hashCode());
            e.printStackTrace();
        }
        return xxx;
    }

    /**
     * Falls back to getCacheDirPath only when the preferred lookup throws. The returned file is
     * not created here.
     */
    public static File getCacheFile(Context context, String filepath) {
        File cacheFile;
        try {
            String cacheDir = MelnolinFileUtility
                    .getCacheDirPathPreferRemovableSDCard(context);
            cacheFile = new File(cacheDir + File.separator + filepath);
        } catch (Exception e) {
            String cacheDir = MelnolinFileUtility
                    .getCacheDirPath(context);
            cacheFile = new File(cacheDir + File.separator + filepath);
        }
        return cacheFile;
    }

    public static long getFreeSpace(File path) {
        return path.getUsableSpace();
    }

    public static long getTotalMemory(File path) {
        StatFs stat = new StatFs(path.getAbsolutePath());
        long blockSize = stat.getBlockSize();
        long totalBlocks = stat.getBlockCount();
        // Both factors are long, so the product stays in long arithmetic: 4096-byte blocks times
        // 1,000,000 blocks gives 4,096,000,000.
        long size = totalBlocks * blockSize;
        Log.e(TAG, "Size of total Memory: " + size);
        return size;
    }

    public static File getSongCacheFile(Context context, String cacheKey, boolean isRemote) {
        // A key "abc" yields "songs/abc.0" relative to the cache directory. To reach the file that
        // deleteSongCache removes, the key must be the md5 of the song's play URL.
        String fileName = "songs" + File.separator + cacheKey + "." + 0;
        File f = getCacheFile(context, fileName);
        return f;
    }

    public static void deleteSongCache(Context context, Song song) {
        try {
            String playUrl = PlayUrlBuilder.buildPlayUrlByQuality(context, song);
            String md5Key = SongCache.md5(playUrl);
            File cacheFile = getSongCacheFile(context, md5Key, true);
            // Any failure, whether building the URL or deleting the file, is only printed, so
            // callers cannot tell whether the file was removed.
            FileSystemHelper.delete(cacheFile);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


}
