package com.melnolin.gPhone.widget;

import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.ImageView;

import androidx.fragment.app.FragmentManager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.Target;
import com.melnolin.gPhone.util.Log;

/**
 * Loads images from URLs into ImageViews off the main thread: from the ImageCache's memory, else
 * its disk, else fetched and decoded at the set size through Glide, then kept in the cache. A view
 * shows the loading image meanwhile and only the image of the URL it asked for last.
 */
public class ImageFetcher {
	private static final String TAG = "ImageFetcher";
	private static final int FADE_IN_TIME = 200;

	/** Three workers, which never keep the process alive on their own. */
	private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(3, new ThreadFactory() {
		@Override
		public Thread newThread(Runnable runnable) {
			Thread thread = new Thread(runnable, TAG);
			thread.setDaemon(true);
			return thread;
		}
	});

	private final Context mContext;
	private final Handler mMainHandler = new Handler(Looper.getMainLooper());
	/** The URL each view asked for last; read and written on the main thread only. */
	private final Map<ImageView, String> mRequests = new WeakHashMap<ImageView, String>();
	private ImageCache mImageCache;
	private int mImageWidth;
	private int mImageHeight;
	private Bitmap mLoadingBitmap;
	private boolean mFadeInBitmap = true;
	private boolean mExitTasksEarly = false;
	private boolean mPauseWork = false;
	private final Object mPauseWorkLock = new Object();

	/**
	 * Images are fetched at imageSize × imageSize; 0 keeps their own size.
	 */
	public ImageFetcher(Context context, int imageSize) {
		this(context, imageSize, imageSize);
	}

	public ImageFetcher(Context context, int imageWidth, int imageHeight) {
		mContext = context;
		setImageSize(imageWidth, imageHeight);
	}

	public void setImageSize(int size) {
		setImageSize(size, size);
	}

	public void setImageSize(int width, int height) {
		mImageWidth = width;
		mImageHeight = height;
	}

	public void setLoadingImage(Bitmap bitmap) {
		mLoadingBitmap = bitmap;
	}

	public void setLoadingImage(int resId) {
		mLoadingBitmap = BitmapFactory.decodeResource(mContext.getResources(), resId);
	}

	public void setImageFadeIn(boolean fadeIn) {
		mFadeInBitmap = fadeIn;
	}

	/**
	 * Uses the cache kept in the FragmentManager, so that it survives a configuration change.
	 */
	public void addImageCache(FragmentManager fragmentManager, ImageCache.ImageCacheParams cacheParams) {
		setImageCache(ImageCache.getInstance(fragmentManager, cacheParams));
	}

	public void addImageCache(ImageCache.ImageCacheParams cacheParams) {
		setImageCache(new ImageCache(cacheParams));
	}

	private void setImageCache(final ImageCache imageCache) {
		mImageCache = imageCache;
		EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				imageCache.initDiskCache();
			}
		});
	}

	/**
	 * While true (a screen going away), queued loads end without fetching.
	 */
	public void setExitTasksEarly(boolean exitTasksEarly) {
		mExitTasksEarly = exitTasksEarly;
		setPauseWork(false);
	}

	/**
	 * While true (a list being flung), loads wait before fetching.
	 */
	public void setPauseWork(boolean pauseWork) {
		synchronized (mPauseWorkLock) {
			mPauseWork = pauseWork;
			if (!mPauseWork) {
				mPauseWorkLock.notifyAll();
			}
		}
	}

	/**
	 * Fetches the image into the cache only, to have it at hand later.
	 */
	public void loadImage(String url) {
		loadImage(url, null);
	}

	public void loadImage(final String url, final ImageView imageView) {
		if (TextUtils.isEmpty(url)) {
			if (imageView != null) {
				mRequests.remove(imageView);
				imageView.setImageBitmap(mLoadingBitmap);
			}
			return;
		}
		Bitmap bitmap = mImageCache != null ? mImageCache.getBitmapFromMemCache(url) : null;
		if (bitmap != null) {
			if (imageView != null) {
				mRequests.remove(imageView);
				imageView.setImageBitmap(bitmap);
			}
			return;
		}
		if (imageView != null) {
			mRequests.put(imageView, url);
			imageView.setImageBitmap(mLoadingBitmap);
		}
		EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				final Bitmap result = fetch(url);
				if (result == null || imageView == null) {
					return;
				}
				mMainHandler.post(new Runnable() {
					@Override
					public void run() {
						if (url.equals(mRequests.get(imageView)) && !mExitTasksEarly) {
							mRequests.remove(imageView);
							setImageBitmap(imageView, result);
						}
					}
				});
			}
		});
	}

	/**
	 * Runs on a worker thread: the cached bitmap, or the one Glide fetches and decodes, which is
	 * then cached; null when the screen went away or the fetch failed.
	 */
	private Bitmap fetch(String url) {
		synchronized (mPauseWorkLock) {
			while (mPauseWork && !mExitTasksEarly) {
				try {
					mPauseWorkLock.wait();
				} catch (InterruptedException e) {
					return null;
				}
			}
		}
		if (mExitTasksEarly) {
			return null;
		}
		final ImageCache imageCache = mImageCache;
		Bitmap bitmap = imageCache != null ? imageCache.getBitmapFromDiskCache(url) : null;
		if (bitmap == null) {
			try {
				bitmap = Glide.with(mContext.getApplicationContext()).asBitmap().load(url)
						.diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true)
						.submit(mImageWidth > 0 ? mImageWidth : Target.SIZE_ORIGINAL,
								mImageHeight > 0 ? mImageHeight : Target.SIZE_ORIGINAL)
						.get();
			} catch (Exception e) {
				Log.e(TAG, "fetch failed: " + url + " " + e);
				return null;
			}
			if (imageCache != null) {
				imageCache.addBitmapToDiskCache(url, bitmap);
			}
		}
		if (imageCache != null) {
			imageCache.addBitmapToMemCache(url, bitmap);
		}
		return bitmap;
	}

	private void setImageBitmap(ImageView imageView, Bitmap bitmap) {
		if (mFadeInBitmap) {
			Drawable from = mLoadingBitmap != null
					? new BitmapDrawable(mContext.getResources(), mLoadingBitmap)
					: new ColorDrawable(Color.TRANSPARENT);
			TransitionDrawable transition = new TransitionDrawable(new Drawable[] { from,
					new BitmapDrawable(mContext.getResources(), bitmap) });
			imageView.setImageDrawable(transition);
			transition.startTransition(FADE_IN_TIME);
		} else {
			imageView.setImageBitmap(bitmap);
		}
	}

	public void clearCache() {
		if (mImageCache != null) {
			final ImageCache imageCache = mImageCache;
			EXECUTOR.execute(new Runnable() {
				@Override
				public void run() {
					imageCache.clearCache();
				}
			});
		}
	}

	public void flushCache() {
		if (mImageCache != null) {
			final ImageCache imageCache = mImageCache;
			EXECUTOR.execute(new Runnable() {
				@Override
				public void run() {
					imageCache.flush();
				}
			});
		}
	}

	public void closeCache() {
		if (mImageCache != null) {
			final ImageCache imageCache = mImageCache;
			mImageCache = null;
			EXECUTOR.execute(new Runnable() {
				@Override
				public void run() {
					imageCache.close();
				}
			});
		}
	}

	/**
	 * Decodes the image file at about the requested size: it is read at the largest power-of-two
	 * reduction that stays at least reqWidth × reqHeight, and then, when exactSize is set, scaled
	 * to exactly that size. The cache, when given, keeps the result under the path.
	 */
	public static Bitmap decodeSampledBitmapFromFile(String filename, int reqWidth, int reqHeight,
			ImageCache cache, boolean exactSize) {
		Bitmap bitmap = cache != null ? cache.getBitmapFromMemCache(filename) : null;
		if (bitmap != null) {
			return bitmap;
		}
		final BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(filename, options);
		options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
		options.inJustDecodeBounds = false;
		bitmap = BitmapFactory.decodeFile(filename, options);
		if (bitmap != null && exactSize && reqWidth > 0 && reqHeight > 0
				&& (bitmap.getWidth() != reqWidth || bitmap.getHeight() != reqHeight)) {
			bitmap = Bitmap.createScaledBitmap(bitmap, reqWidth, reqHeight, true);
		}
		if (cache != null && bitmap != null) {
			cache.addBitmapToMemCache(filename, bitmap);
		}
		return bitmap;
	}

	/**
	 * The largest power of two that divides the image's width and height down to no less than
	 * the requested ones; 1 for an unknown or smaller image.
	 */
	static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
		int inSampleSize = 1;
		if (reqWidth <= 0 || reqHeight <= 0) {
			return inSampleSize;
		}
		final int halfHeight = options.outHeight / 2;
		final int halfWidth = options.outWidth / 2;
		while ((halfHeight / inSampleSize) >= reqHeight && (halfWidth / inSampleSize) >= reqWidth) {
			inSampleSize *= 2;
		}
		return inSampleSize;
	}
}
