package com.melnolin.gPhone.widget;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.util.LruCache;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.bumptech.glide.disklrucache.DiskLruCache;
import com.melnolin.gPhone.util.Log;

/**
 * The bitmap cache of ImageFetcher: a memory cache sized from the app's memory class and a disk
 * cache of compressed bitmaps (Glide's DiskLruCache), both keyed by the image URL.
 */
public class ImageCache {
	private static final String TAG = "ImageCache";

	private static final int DEFAULT_MEM_CACHE_SIZE = 1024 * 5; // 5MB, in kilobytes
	private static final int DEFAULT_DISK_CACHE_SIZE = 1024 * 1024 * 10; // 10MB
	private static final int DEFAULT_COMPRESS_QUALITY = 70;
	private static final int DISK_CACHE_INDEX = 0;

	private final ImageCacheParams mCacheParams;
	private LruCache<String, Bitmap> mMemoryCache;
	private DiskLruCache mDiskLruCache;
	private final Object mDiskCacheLock = new Object();
	private boolean mDiskCacheStarting = true;

	public ImageCache(ImageCacheParams cacheParams) {
		mCacheParams = cacheParams;
		mMemoryCache = new LruCache<String, Bitmap>(cacheParams.memCacheSize) {
			@Override
			protected int sizeOf(String key, Bitmap bitmap) {
				return Math.max(1, bitmap.getByteCount() / 1024);
			}
		};
	}

	/**
	 * The cache kept in a retained fragment of the FragmentManager, so that it outlives a
	 * configuration change; made from the params the first time.
	 */
	public static ImageCache getInstance(FragmentManager fragmentManager, ImageCacheParams cacheParams) {
		RetainFragment retainFragment = (RetainFragment) fragmentManager.findFragmentByTag(TAG);
		if (retainFragment == null) {
			retainFragment = new RetainFragment();
			fragmentManager.beginTransaction().add(retainFragment, TAG).commitAllowingStateLoss();
		}
		if (retainFragment.imageCache == null) {
			retainFragment.imageCache = new ImageCache(cacheParams);
		}
		return retainFragment.imageCache;
	}

	/**
	 * Opens the disk cache; runs on a background thread, and disk reads wait for it.
	 */
	public void initDiskCache() {
		synchronized (mDiskCacheLock) {
			if (mCacheParams.diskCacheDir != null && (mDiskLruCache == null || mDiskLruCache.isClosed())) {
				File diskCacheDir = mCacheParams.diskCacheDir;
				if (!diskCacheDir.exists()) {
					diskCacheDir.mkdirs();
				}
				if (diskCacheDir.getUsableSpace() > mCacheParams.diskCacheSize) {
					try {
						mDiskLruCache = DiskLruCache.open(diskCacheDir, 1, 1, mCacheParams.diskCacheSize);
					} catch (IOException e) {
						mCacheParams.diskCacheDir = null;
						Log.e(TAG, "initDiskCache - " + e);
					}
				}
			}
			mDiskCacheStarting = false;
			mDiskCacheLock.notifyAll();
		}
	}

	public void addBitmapToMemCache(String data, Bitmap bitmap) {
		if (data != null && bitmap != null && mMemoryCache.get(data) == null) {
			mMemoryCache.put(data, bitmap);
		}
	}

	/**
	 * Writes the bitmap to the disk cache, compressed in the params' format; call it off the main
	 * thread.
	 */
	public void addBitmapToDiskCache(String data, Bitmap bitmap) {
		synchronized (mDiskCacheLock) {
			if (mDiskLruCache == null || data == null || bitmap == null) {
				return;
			}
			final String key = hashKeyForDisk(data);
			try {
				if (mDiskLruCache.get(key) == null) {
					DiskLruCache.Editor editor = mDiskLruCache.edit(key);
					if (editor != null) {
						OutputStream out = new FileOutputStream(editor.getFile(DISK_CACHE_INDEX));
						try {
							bitmap.compress(mCacheParams.compressFormat, DEFAULT_COMPRESS_QUALITY, out);
						} finally {
							out.close();
						}
						editor.commit();
					}
				}
			} catch (IOException e) {
				Log.e(TAG, "addBitmapToDiskCache - " + e);
			}
		}
	}

	public Bitmap getBitmapFromMemCache(String data) {
		return data == null ? null : mMemoryCache.get(data);
	}

	/**
	 * The bitmap stored for the URL, or null; waits while the disk cache is being opened.
	 */
	public Bitmap getBitmapFromDiskCache(String data) {
		final String key = hashKeyForDisk(data);
		synchronized (mDiskCacheLock) {
			while (mDiskCacheStarting) {
				try {
					mDiskCacheLock.wait();
				} catch (InterruptedException e) {
					return null;
				}
			}
			if (mDiskLruCache != null) {
				try {
					DiskLruCache.Value value = mDiskLruCache.get(key);
					if (value != null) {
						return BitmapFactory.decodeFile(value.getFile(DISK_CACHE_INDEX).getPath());
					}
				} catch (IOException e) {
					Log.e(TAG, "getBitmapFromDiskCache - " + e);
				}
			}
			return null;
		}
	}

	/**
	 * Empties the memory cache and deletes the disk cache, which opens again empty.
	 */
	public void clearCache() {
		mMemoryCache.evictAll();
		synchronized (mDiskCacheLock) {
			mDiskCacheStarting = true;
			if (mDiskLruCache != null && !mDiskLruCache.isClosed()) {
				try {
					mDiskLruCache.delete();
				} catch (IOException e) {
					Log.e(TAG, "clearCache - " + e);
				}
				mDiskLruCache = null;
			}
		}
		initDiskCache();
	}

	/**
	 * Writes the disk cache's journal.
	 */
	public void flush() {
		synchronized (mDiskCacheLock) {
			if (mDiskLruCache != null) {
				try {
					mDiskLruCache.flush();
				} catch (IOException e) {
					Log.e(TAG, "flush - " + e);
				}
			}
		}
	}

	public void close() {
		synchronized (mDiskCacheLock) {
			if (mDiskLruCache != null) {
				try {
					if (!mDiskLruCache.isClosed()) {
						mDiskLruCache.close();
					}
				} catch (IOException e) {
					Log.e(TAG, "close - " + e);
				}
				mDiskLruCache = null;
			}
		}
	}

	/**
	 * A folder of the app's cache: on the external storage when it is mounted and has a cache
	 * folder, else in the internal cache.
	 */
	private static File getDiskCacheDir(Context context, String uniqueName) {
		File cacheDir = null;
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			cacheDir = context.getExternalCacheDir();
		}
		if (cacheDir == null) {
			cacheDir = context.getCacheDir();
		}
		return new File(cacheDir, uniqueName);
	}

	/**
	 * The MD5 of the text in hex, which is a valid file name; the text's hash code when MD5 is
	 * missing.
	 */
	private static String hashKeyForDisk(String key) {
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			byte[] bytes = digest.digest(key.getBytes());
			StringBuilder sb = new StringBuilder();
			for (byte b : bytes) {
				String hex = Integer.toHexString(0xFF & b);
				if (hex.length() == 1) {
					sb.append('0');
				}
				sb.append(hex);
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			return String.valueOf(key.hashCode());
		}
	}

	/**
	 * Settings of an ImageCache: memory cache size, disk cache folder and size, and the format in
	 * which bitmaps are stored on disk.
	 */
	public static class ImageCacheParams {
		public int memCacheSize = DEFAULT_MEM_CACHE_SIZE;
		public int diskCacheSize = DEFAULT_DISK_CACHE_SIZE;
		public File diskCacheDir;
		public Bitmap.CompressFormat compressFormat = Bitmap.CompressFormat.JPEG;

		public ImageCacheParams(Context context) {
			diskCacheDir = getDiskCacheDir(context, "images");
		}

		/**
		 * Images fetched at this size get a folder of their own, so that one URL cached at two
		 * sizes does not mix.
		 */
		public ImageCacheParams(Context context, int width, int height) {
			diskCacheDir = getDiskCacheDir(context, "images_" + width + "x" + height);
		}

		/**
		 * Sizes the memory cache as a share (0.01 to 0.8) of the app's maximum memory.
		 */
		public void setMemCacheSizePercent(float percent) {
			if (percent < 0.01f || percent > 0.8f) {
				throw new IllegalArgumentException("setMemCacheSizePercent - percent must be "
						+ "between 0.01 and 0.8 (inclusive)");
			}
			memCacheSize = Math.round(percent * Runtime.getRuntime().maxMemory() / 1024);
		}
	}

	/**
	 * A fragment without a view that the FragmentManager keeps across configuration changes; it
	 * holds the cache.
	 */
	public static class RetainFragment extends Fragment {
		private ImageCache imageCache;

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setRetainInstance(true);
		}
	}
}
