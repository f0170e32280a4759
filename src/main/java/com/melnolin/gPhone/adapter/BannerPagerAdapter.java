package com.melnolin.gPhone.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

import com.melnolin.gPhone.model.Banner;
import com.melnolin.gPhone.widget.ImageFetcher;

import java.util.ArrayList;

/**
 * Pages of the banner pager: the image view at each index shows the picture of the banner at the
 * same index, loaded when the page is first built.
 */
public class BannerPagerAdapter extends PagerAdapter {
	private ImageFetcher imageFetcher;
	private ArrayList<ImageView> imageList;
	private ArrayList<Banner> bannerList;

	public BannerPagerAdapter(ImageFetcher imageFetcher, ArrayList<ImageView> imageList,
			ArrayList<Banner> bannerList) {
		this.imageFetcher = imageFetcher;
		this.imageList = imageList;
		this.bannerList = bannerList;
	}

	@Override
	public int getCount() {
		return imageList == null ? 0 : imageList.size();
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		ImageView imageView = imageList.get(position);
		if (imageView.getParent() != null) {
			((ViewGroup) imageView.getParent()).removeView(imageView);
		}
		if (bannerList != null && position < bannerList.size()) {
			imageFetcher.loadImage(bannerList.get(position).getPicUrl(), imageView);
		}
		container.addView(imageView);
		return imageView;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}
}
