package com.tordenia.utility;

import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

/**
 * Static helpers for files and folders given by path.
 */
public class FileUtility {

  public static final String TAG = "FileUtility";

  public static boolean isExternalStorageMounted() {
    return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
  }

  /**
   * Creates the folder and any missing parents.
   */
  public static void makeDirectory(String path) {
    if (TextUtils.isEmpty(path)) return;
    File dir = new File(path);
    if (!dir.exists() && !dir.mkdirs()) {
      Log.e(TAG, "makeDirectory failed: " + path);
    }
  }

  public static boolean exists(String path) {
    return !TextUtils.isEmpty(path) && new File(path).exists();
  }

  /**
   * Deletes the file, or the folder with all it holds; a null or missing file is left alone.
   */
  public static void deleteFile(File file) {
    if (file == null || !file.exists()) return;
    File[] children = file.listFiles();
    if (children != null) {
      for (File child : children) {
        deleteFile(child);
      }
    }
    if (!file.delete()) {
      Log.e(TAG, "deleteFile failed: " + file.getPath());
    }
  }

  public static void deleteFile(String path) {
    if (TextUtils.isEmpty(path)) return;
    deleteFile(new File(path));
  }

  public static void deleteDirectory(String path) {
    deleteFile(path);
  }

  /**
   * Deletes every entry of the folder whose path is not in keep.
   */
  public static void deleteUnlisted(String dirPath, List<String> keep) {
    File[] children = new File(dirPath).listFiles();
    if (children == null) return;
    for (File child : children) {
      if (!keep.contains(child.getPath())) {
        deleteFile(child);
      }
    }
  }

  /**
   * The last part of the path or URL, after the last '/'.
   */
  public static String getFileName(String path) {
    return path.substring(path.lastIndexOf('/') + 1);
  }

  /**
   * The extension of the file name with its dot (".gif"), or "" when the name has none.
   */
  public static String getExtension(String path) {
    String name = getFileName(path);
    int dot = name.lastIndexOf('.');
    return dot < 0 ? "" : name.substring(dot);
  }

  public static String getFileNameWithoutExtension(String path) {
    String name = getFileName(path);
    int dot = name.lastIndexOf('.');
    return dot < 0 ? name : name.substring(0, dot);
  }

  /**
   * The name of the folder that holds the file.
   */
  public static String getParentName(String path) {
    File parent = new File(path).getParentFile();
    return parent == null ? "" : parent.getName();
  }

  /**
   * A new file name of the prefix, the current time in milliseconds and the extension
   * ("P1700000000000.jpg"); names made one after another differ.
   */
  public static synchronized String createFileName(String extension, String prefix) {
    long now = System.currentTimeMillis();
    if (now <= lastNameTime) {
      now = lastNameTime + 1;
    }
    lastNameTime = now;
    return prefix + now + extension;
  }

  private static long lastNameTime;

  /**
   * The file system path of a file:// URI; any other path as it is.
   */
  public static String getLocalPath(String path) {
    if (path != null && path.startsWith("file:")) {
      return Uri.parse(path).getPath();
    }
    return path;
  }

  public static void copyPath(String srcPath, String destPath) throws IOException {
    InputStream in = new FileInputStream(srcPath);
    try {
      OutputStream out = new FileOutputStream(destPath);
      try {
        byte[] buffer = new byte[1024 * 32];
        int read;
        while ((read = in.read(buffer)) != -1) {
          out.write(buffer, 0, read);
        }
      } finally {
        out.close();
      }
    } finally {
      in.close();
    }
  }

  /**
   * Writes the bitmap to the path in the format; false when it could not be written.
   */
  public static boolean saveBitmap(String path, Bitmap bitmap, Bitmap.CompressFormat format) {
    if (TextUtils.isEmpty(path) || bitmap == null) return false;
    try {
      OutputStream out = new FileOutputStream(path);
      try {
        return bitmap.compress(format, 100, out);
      } finally {
        out.close();
      }
    } catch (IOException e) {
      e.printStackTrace();
      return false;
    }
  }

  /**
   * Writes the bitmap to the path and lists the file in the media store, so that galleries show
   * it; the new media store entry, or null when either step failed.
   */
  public static Uri saveBitmapToMediaStore(Context context, String path, Bitmap bitmap, Bitmap.CompressFormat format) {
    if (!saveBitmap(path, bitmap, format)) return null;
    ContentValues values = new ContentValues();
    values.put(MediaStore.MediaColumns.DATA, path);
    values.put(MediaStore.MediaColumns.DISPLAY_NAME, getFileName(path));
    values.put(MediaStore.MediaColumns.MIME_TYPE, format == Bitmap.CompressFormat.PNG ? "image/png" : "image/jpeg");
    try {
      return context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
    } catch (Exception e) {
      e.printStackTrace();
      return null;
    }
  }
}
