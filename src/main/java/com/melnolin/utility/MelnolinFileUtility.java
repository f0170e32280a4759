/*
 * Works out where the app keeps cache and user data on disk, creates those folders, clears cached
 * data, and copies streams while reordering fixed-size blocks. Cache folders start from the
 * internal cache dir, move to the primary external cache dir when one exists, and move again to a
 * second mounted storage volume when present. User folders hang off a root read from a per-uid
 * saved choice that defaults to getRootDirPathDefault. Every folder getter re-resolves its base on
 * each call, so a changed saved path or uid shows up in the next call.
 */
package com.melnolin.utility;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.content.ContextCompat;
import androidx.core.os.EnvironmentCompat;

import com.tordenia.utility.DeviceUtility;
import com.tordenia.utility.FileUtility;
import com.melnolin.account.AccountManager2;

import config.AppConfig;
import ioutil.FileSystemHelper;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.regex.Pattern;

public class MelnolinFileUtility {
    private static final String TAG = "MelnolinFileUtility";

    /**
     * The base cache folder is created before the subfolders that sit inside it.
     */
    public static void makeCacheDirs(Context context) {
        Log.e(TAG, "makeCacheDir");

        FileUtility.makeDirectory(getCacheDirPathPreferRemovableSDCard(context));
        FileUtility.makeDirectory(getSongsDir(context));
        FileUtility.makeDirectory(getImagesDir(context));
        FileUtility.makeDirectory(getFwwDir(context));
        FileUtility.makeDirectory(getPhotoDir(context));
    }

    /**
     * The uid folder comes first so that its song and .image subfolders have a parent.
     */
    public static void makeUserDirs(Context context) {
        FileUtility.makeDirectory(getUserRootDir(context));//$path/$userID
        FileUtility.makeDirectory(getSongCacheDir(context));//$path/$userID/song
        FileUtility.makeDirectory(getImageCacheDir(context));//$path/$userID/.image
    }

    /**
     * Maps a path ending in a cache folder to the matching files folder. For
     * /v/Android/data/p/cache the prefix is /v/Android/data/p; an external files dir whose parent
     * equals that prefix is returned, else /v/Android/data/p/files is built. Empty paths and paths
     * not ending in cache pass through unchanged.
     */
    private static String replaceCacheWithFilesPath(Context context, String strFolderPath) {
        if (TextUtils.isEmpty(strFolderPath)) {
            return strFolderPath;
        }

        if (!strFolderPath.endsWith("cache")) {
            return strFolderPath;
        }

        int iCachePathIndex = strFolderPath.lastIndexOf(File.separator + "cache");
        String strFirstPart = strFolderPath.substring(0, iCachePathIndex);
        ArrayList<File> files = getExternalStorageDirs(context);
        if (files != null && files.size() > 0) {
            for (File file : files) {
                String strFilePath = file.getAbsolutePath();
                String strFilePath2 = strFilePath.substring(0, strFilePath.lastIndexOf(File.separator)); //remove  files,   cache
                if (strFilePath2.equals(strFirstPart)) {
                    Log.e(TAG, "replaceCacheToFiles:" + file.getAbsolutePath());
                    return file.getAbsolutePath();
                }
            }
        }

        return strFirstPart + File.separator + "files";
    }

    /**
     * Streams in to out with each whole iBlockCount-byte block reordered: with iBlockCount 4, ABCD
     * is written as CDAB. Bytes past the last whole block of a read move to the buffer front and
     * are completed by the next read, so blocks stay aligned to the start of the stream however
     * reads split it. Both streams are closed before the number of bytes read is returned.
     */
    public static long copyWithBlockSwap(Context context, InputStream in, BufferedOutputStream out, byte[] buffer, int iBlockCount) throws IOException {

        long iTotal = 0;
        int iHalfBlockCount = iBlockCount / 2;
        int iCurrent = 0;
        for (; ; ) {
            // The read fills only the space after the carried-over bytes; the buffer has to be at
            // least iBlockCount long so that this space is never zero.
            int t = in.read(buffer, iCurrent, buffer.length - iCurrent);
            if (t == -1) {
                break;
            }
            iTotal += t;
            t += iCurrent;
            // Example with iBlockCount 4, no carry and 10 bytes read: i is 2 and iRound is 2, so 8
            // bytes are swapped and written and 2 are carried. An odd count leaves the middle byte
            // in place, as with 5, where ABCDE becomes CDABE.
            int k = iBlockCount;
            int i = t % k;
            int iRound = t / k;
            t -= i;

            // swap the two halves of every complete block
            for (int j = 0; j < iRound; ++j) {
                byte[] b = new byte[iHalfBlockCount];
                System.arraycopy(buffer, j * iBlockCount, b, 0, iHalfBlockCount);
                System.arraycopy(buffer, j * iBlockCount + iHalfBlockCount, buffer, j * iBlockCount, iHalfBlockCount);
                System.arraycopy(b, 0, buffer, j * iBlockCount + iHalfBlockCount, iHalfBlockCount);
            } // write the converted buffer

            out.write(buffer, 0, t);
            iCurrent = i;
            System.arraycopy(buffer, t, buffer, 0, iCurrent);
        }
        // A final partial block is written unswapped.
        if (iCurrent > 0)
            out.write(buffer, 0, iCurrent);
        out.flush();

        closeStreams(in, out);

        return iTotal;
    }

    /**
     * True only when resolveExternalCachePath finds a mounted, existing cache dir on a second
     * storage volume, since the empty default is returned otherwise.
     */
    public static boolean hasMelnolinCachePath(Context context) {
        String strCachePath = resolveExternalCachePath(context, "");
        return !TextUtils.isEmpty(strCachePath);
    }

    /**
     * Both the device check and more than one counted CPU are needed.
     */
    public static boolean canRunAppCacheTask() {
        int cpuCount = getCpuCount();

        Log.e(TAG, "canRunAppCacheTask: " + cpuCount);

        if (DeviceUtility.canRunCacheTask() && cpuCount > 1) {
            return true;
        }

        return false;
    }

    /**
     * The first target is the internal cache when external storage is unmounted and removable,
     * otherwise the external cache dir. The internal cache is then removed only above 100 MB, so
     * 150 is cleared and exactly 100 is kept, and last the second-volume cache is removed. An
     * exception in any step, such as a null external cache dir, skips the rest.
     */
    public static void clearCache(Context context) {
        try {
            String path = "";
            if (!FileUtility.isExternalStorageMounted() && Environment.isExternalStorageRemovable()) {
                path = context.getCacheDir().getPath();
            } else {
                path = context.getExternalCacheDir().getPath();
            }
            //cache folder
            File file = new File(path);
            if (file.exists()) {
                FileSystemHelper.delete(file);
            }
            //internal cache
            if (context.getCacheDir().exists()) {
                float iCacheSize = FileSystemHelper.getFolderSize(context.getCacheDir()) / 1048576L;
                Log.e(TAG, "cache folder size(M):" + iCacheSize);
                if (iCacheSize > 100) {
                    FileSystemHelper.delete(context.getCacheDir());
                }
            }
            //melnolin cache folder
            String strCacheFolderPath = resolveExternalCachePath(context, "");
            if (!TextUtils.isEmpty(strCacheFolderPath)) {
                Log.e(TAG, "melnolinCachePath:" + strCacheFolderPath);
                FileSystemHelper.delete(new File(strCacheFolderPath));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Each stream is closed on its own, so a failing or null input still lets the output close.
     */
    public static void closeStreams(InputStream in, OutputStream out) {
        if (in != null) {
            try {
                in.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (out != null) {
            try {
                out.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static File getCacheDirFile(Context context) {
        Log.e(TAG, "getCacheDirFile()");
        return context.getCacheDir();
    }

    public static String getCacheDirPath(Context context) {
        Log.e(TAG, "getCacheDirPath()");
        return context.getCacheDir().getPath();
    }

    /**
     * Each stage overrides the previous one: the internal cache path, then the primary external
     * cache path if present, then the second-volume cache from resolveExternalCachePath. A
     * NullPointerException keeps whatever stage was reached.
     */
    public static String getCacheDirPathPreferRemovableSDCard(Context context) {
        Log.e(TAG, "getCacheDirPathPreferRemovableSDCard()");
        String strPath = getCacheDirPath(context);
        try {
            Log.e(TAG, "1. context.getCacheDir().getPath() from getCacheDirPath(): " + strPath);
            if (context.getExternalCacheDir() != null && !TextUtils.isEmpty(context.getExternalCacheDir().getPath())) {
                strPath = context.getExternalCacheDir().getPath();
                Log.e(TAG, "2. context.getExternalCacheDir().getPath(): " + strPath);
            } else {
                Log.e(TAG, "2. context.getExternalCacheDir().getPath(): NULL");
            }
            Log.e(TAG, "3. Melnolin Cache Path:" + strPath);
            strPath = resolveExternalCachePath(context, strPath);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        return strPath;
    }

    /**
     * Returns null when the device check fails or the system returns no array. Otherwise it
     * returns the external files dirs with the null entries, which stand for unavailable volumes,
     * removed. Removal walks backwards so indices not yet visited stay valid, and the resulting
     * positions are what getWhichStorageIndex reports.
     */
    public static ArrayList<File> getExternalStorageDirs(Context context) {
        if (!DeviceUtility.canGetExternalFilesDirs()) {
            return null;
        }
        ArrayList<File> externalFileArrayList = null;
        try {
            File[] externalFiles = ContextCompat.getExternalFilesDirs(context, null);
            if (externalFiles == null) {
                return null;
            }
            externalFileArrayList = new ArrayList<>(Arrays.asList(externalFiles));
            for (int i = externalFileArrayList.size() - 1; i >= 0; i--) {
                File file = externalFileArrayList.get(i);
                if (file == null) {
                    externalFileArrayList.remove(i);
                }
            }

            Log.e(TAG, "externalFileArrayList.size(): " + externalFileArrayList.size());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return externalFileArrayList;
    }

    /**
     * Counts entries in /sys/devices/system/cpu whose whole name is cpu plus digits, so cpu0 to
     * cpu7 give 8 while cpufreq and cpuidle are ignored. If listing fails, including a null
     * result, the runtime processor count is used.
     */
    private static int getCpuCount() {
        try {
            FileFilter cpuFilter = new FileFilter() {
                @Override
                public boolean accept(File pathname) {
                    if (Pattern.matches("cpu[0-9]+", pathname.getName())) {
                        return true;
                    }
                    return false;
                }
            };
            File[] files = new File("/sys/devices/system/cpu/").listFiles(cpuFilter);
            return files.length;
        } catch (Exception e) {
            return Runtime.getRuntime().availableProcessors();
        }
    }

    /**
     * Only index 1 of the external cache dirs, the first one after primary storage, is considered,
     * and only when it is mounted and exists; otherwise strDefaultPath comes back unchanged.
     */
    private static String resolveExternalCachePath(Context context, String strDefaultPath) {
        File externalCacheFile983O = null;
        File[] externalCacheFiles = ContextCompat.getExternalCacheDirs(context);
        if (externalCacheFiles.length > 1 && externalCacheFiles[1] != null
                && EnvironmentCompat.getStorageState(externalCacheFiles[1]).equals(Environment.MEDIA_MOUNTED)
        ) {
            externalCacheFile983O = externalCacheFiles[1];
        }
        if (externalCacheFile983O != null && externalCacheFile983O.exists()) {
            strDefaultPath = externalCacheFile983O.getAbsolutePath();
            Log.e(TAG, "4. Final Melnolin Cache Path:" + strDefaultPath);
        }
        return strDefaultPath;
    }

    /**
     * Scoped storage uses the app-specific external files dir, and unmounted external storage uses
     * the internal files dir. The result always ends in /melnolin.
     */
    public static String getRootDirPathDefault(Context context) {
        String strRootPathDefault;
        if (FileUtility.isExternalStorageMounted()) {
            strRootPathDefault = Environment.getExternalStorageDirectory().getPath();
            if (DeviceUtility.hasScopedStorage()) {
                strRootPathDefault = context.getExternalFilesDir(null).getAbsoluteFile().getPath();
            }
        } else {
            strRootPathDefault = context.getFilesDir().getAbsoluteFile().toString();
        }
        return strRootPathDefault + File.separator + "melnolin";
    }

    /**
     * The choice is stored per uid. A value equal to the default is returned as is, and one ending
     * in /melnolin is reset to the default. Any other value has a trailing cache folder mapped to
     * files, is saved again if that changed, and gets /melnolin appended.
     */
    public static String getRootDirPathUserSelect(Context context) {
        String strRootPathDefault = getRootDirPathDefault(context);
        String strRootPathUserSelect = strRootPathDefault;
        try {
            // The key carries the uid, so each account keeps its own choice. Example: a saved
            // /v/Android/data/p/cache is rewritten to the matching files dir, saved, and returned
            // with /melnolin appended. If a step throws, the value held at that point is returned
            // without /melnolin.
            strRootPathUserSelect = AppConfig.getInstance().getStringOrDefault(context,
                    AccountManager2.getInstance().getUid() + "-APP_KEY_SELECT_STORAGE_PATH", strRootPathDefault);
            if (strRootPathUserSelect.equals(strRootPathDefault)) {
                Log.e(TAG, "getRootDirPathUserSelect: " + strRootPathUserSelect);
                return strRootPathUserSelect;
            }
            if (strRootPathUserSelect.endsWith(File.separator + "melnolin")) {
                AppConfig.getInstance().putString(context,
                        AccountManager2.getInstance().getUid() + "-APP_KEY_SELECT_STORAGE_PATH", strRootPathDefault);
                strRootPathUserSelect = strRootPathDefault;
            } else {
                Log.e(TAG, "strRootPathUserSelect:" + strRootPathUserSelect);
                String strRootPathRealPath = replaceCacheWithFilesPath(context, strRootPathUserSelect);
                if (!strRootPathRealPath.equals(strRootPathUserSelect)) {
                    AppConfig.getInstance().putString(context,
                            AccountManager2.getInstance().getUid() + "-APP_KEY_SELECT_STORAGE_PATH", strRootPathRealPath);
                    strRootPathUserSelect = strRootPathRealPath;
                }
                strRootPathUserSelect += File.separator + "melnolin";
            }
            Log.e(TAG, "getRootDirPathUserSelect: " + strRootPathUserSelect);
            return strRootPathUserSelect;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return strRootPathUserSelect;
    }

    /**
     * availMem is in bytes; dividing by 1048576 gives whole megabytes, rounded down.
     */
    private static long getAvailableMemoryMb(Context context) {
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        activityManager.getMemoryInfo(memoryInfo);
        long availableMb = memoryInfo.availMem / 1048576L;
        Log.e(TAG, "Memory:" + availableMb);
        return availableMb;
    }

    /**
     * Returns 0 for any path under the default root, else the position of the first external files
     * dir that prefixes the path, else -1. Position 0 can therefore mean either the default root
     * or the first external dir, and a null path ends in the catch with -1.
     */
    public static int getWhichStorageIndex(Context context, String strDirPath) {
        try {
            if (strDirPath.startsWith(getRootDirPathDefault(context))) {
                Log.e(TAG, "getWhichStorageIndex getRootDirPathDefault: " + strDirPath);
                return 0;
            }
            ArrayList<File> externalFileArrayList = getExternalStorageDirs(context);
            if (externalFileArrayList == null) {
                return -1;
            }
            for (int i = 0; i < externalFileArrayList.size(); i++) {
                File file = externalFileArrayList.get(i);
                if (file != null) {
                    Log.e(TAG, "getWhichStorageIndex strDirPath: " + strDirPath);
                    Log.e(TAG, "getWhichStorageIndex file.getAbsolutePath(): " + file.getAbsolutePath());
                    if (!TextUtils.isEmpty(file.getAbsolutePath()) && strDirPath.startsWith(file.getAbsolutePath())) {
                        return i;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return -1;
    }

    public static void makeRootDir(Context context) {
        FileUtility.makeDirectory(getRootDirPathUserSelect(context));
    }

    public static void makeVideoDir(Context context) {
        FileUtility.makeDirectory(getVideoDir(context));
    }

    /**
     * At least 100 MB available counts as enough, the boundary included.
     */
    public static boolean hasEnoughMemory(Context context) {
        return getAvailableMemoryMb(context) >= 100L;
    }

    public static String toEncryptedName(String fileName) {
        return fileName + ".3pm";
    }

    public static String getAlbumDir(Context context) {
        return getRootDirPathUserSelect(context) + File.separator + "album";
    }

    /**
     * fww, photo, images and songs live under the resolved cache path, while album, video and the
     * per-uid folders live under the user-selected root.
     */
    public static String getFwwDir(Context context) {
        return getCacheDirPathPreferRemovableSDCard(context) + File.separator + "fww";
    }

    public static String getPhotoDir(Context context) {
        return getCacheDirPathPreferRemovableSDCard(context) + File.separator + "photo";
    }

    public static String getImagesDir(Context context) {
        return getCacheDirPathPreferRemovableSDCard(context) + File.separator + "images";
    }

    public static String getSongsDir(Context context) {
        return getCacheDirPathPreferRemovableSDCard(context) + File.separator + "songs";
    }

    /**
     * Appends the current uid, so song and .image folders are separate per account.
     */
    private static String getUserRootDir(Context context) {
        return getRootDirPathUserSelect(context) + File.separator + AccountManager2.getInstance().getUid();
    }

    public static String getImageCacheDir(Context context) {
        String userRootDir = getUserRootDir(context);
        return userRootDir + File.separator + ".image";
    }

    public static String getSongCacheDir(Context context) {
        String userRootDir = getUserRootDir(context);
        return userRootDir + File.separator + "song";
    }

    public static String getVideoDir(Context context) {
        return getRootDirPathUserSelect(context) + File.separator + "video";
    }

    public static void makeAlbumDir(Context context) {
        FileUtility.makeDirectory(getAlbumDir(context));
    }
}
