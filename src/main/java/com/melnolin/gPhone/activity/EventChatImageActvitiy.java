/*
 * Shows one image full screen, loaded asynchronously from the URL passed in the extra whose key is
 * the R.string.url text, and closes on a tap on the image or its background. The ImageFetcher is
 * built lazily on first use, with a memory cache of a quarter of app memory.
 */
package com.melnolin.gPhone.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.melnolin.gPhone.R;
import com.melnolin.gPhone.widget.ImageCache;
import com.melnolin.gPhone.widget.ImageFetcher;

public class EventChatImageActvitiy extends Activity implements
		View.OnClickListener {

	protected ImageFetcher mImageFetcher;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_chat_image);
		// Any failure in showImage, such as missing extras, is only printed, and the screen is
		// left without an image.
		try {
			showImage();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public ImageFetcher getImageFetcher() {

		// Later calls reuse the same fetcher and its cache; showImage calls this twice.
		if (mImageFetcher == null) {

			ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams(this);
			cacheParams.setMemCacheSizePercent(0.25f); // Set memory cache to 25%
														// of app memory

			// The ImageFetcher takes care of loading images into our ImageView
			// children asynchronously
			mImageFetcher = new ImageFetcher(this, 0);
			mImageFetcher.addImageCache(cacheParams);
		}
		return mImageFetcher;
	}

	private void showImage() throws Exception {
		RelativeLayout rootLayout = (RelativeLayout) findViewById(R.id.rootLayout);
		ImageView albumImg = (ImageView) findViewById(R.id.albumImg);
		getImageFetcher().setLoadingImage(null);
		getImageFetcher().loadImage(
				getIntent().getExtras().getString(
						getResources().getString(R.string.url)),
				albumImg);
		// finish this activity when click event happened
		rootLayout.setOnClickListener(this);
		albumImg.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		finish();
	}

}
