package com.melnolin.gPhone.widget;

import java.lang.ref.WeakReference;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.widget.ImageView;

/**
 * Decodes an image file at the given size off the main thread and shows it in the ImageView, if
 * the view is still there.
 */
public class BitmapWorkerTask extends AsyncTask<String, Void, Bitmap> {
	private final WeakReference<ImageView> imageViewReference;
	private final int width;
	private final int height;

	public BitmapWorkerTask(ImageView imageView, int width, int height) {
		imageViewReference = new WeakReference<ImageView>(imageView);
		this.width = width;
		this.height = height;
	}

	@Override
	protected Bitmap doInBackground(String... params) {
		return ImageFetcher.decodeSampledBitmapFromFile(params[0], width, height, null, true);
	}

	@Override
	protected void onPostExecute(Bitmap bitmap) {
		ImageView imageView = imageViewReference.get();
		if (bitmap != null && imageView != null) {
			imageView.setImageBitmap(bitmap);
		}
	}
}
