package com.melnolin.gPhone.view;

import androidx.fragment.app.ListFragment;

import com.melnolin.gPhone.widget.ImageCache;
import com.melnolin.gPhone.widget.ImageFetcher;

/**
 * A ListFragment whose rows load their pictures through an ImageFetcher: the one the host hands
 * in, or else one made on first use with its cache kept in the activity's FragmentManager.
 * Loading stops while the fragment is paused.
 */
public abstract class ImageFetcherListFragment extends ListFragment {
	private ImageFetcher mImageFetcher;

	public ImageFetcherListFragment() {
	}

	public ImageFetcherListFragment(ImageFetcher imageFetcher) {
		mImageFetcher = imageFetcher;
	}

	public ImageFetcher getImageFetcher() {
		if (mImageFetcher == null) {
			mImageFetcher = new ImageFetcher(getActivity(), 0);
			ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams(getActivity());
			cacheParams.setMemCacheSizePercent(0.25f);
			mImageFetcher.addImageCache(getActivity().getSupportFragmentManager(), cacheParams);
		}
		return mImageFetcher;
	}

	@Override
	public void onResume() {
		super.onResume();
		if (mImageFetcher != null) {
			mImageFetcher.setExitTasksEarly(false);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		if (mImageFetcher != null) {
			mImageFetcher.setPauseWork(false);
			mImageFetcher.setExitTasksEarly(true);
			mImageFetcher.flushCache();
		}
	}
}
