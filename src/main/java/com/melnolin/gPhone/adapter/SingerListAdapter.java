/*
 * Shows singer rows: each Song supplies a singer name and a singer picture URL, which is loaded
 * into a circular image view through the shared ImageFetcher. The themed constructor picks both
 * the row layout and the placeholder drawable shown while a picture loads. initImageFetcher then
 * applies that placeholder, the thumbnail size and no fade-in to the fetcher. getView reuses a
 * recycled view's ViewHolder when it has one.
 */
package com.melnolin.gPhone.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melnolin.gPhone.R;
import com.melnolin.model.Song;
import com.tordenia.ui.View.CircularImageView;
import com.melnolin.gPhone.widget.ImageFetcher;

import java.util.ArrayList;

public class SingerListAdapter extends MelnolinListAdapter<Song>{
	private ImageFetcher mImageFetcher;
	public static final int BLACK_THEME = 0;
	
	private static final int default_layout = R.layout.adapter_singer_list;
	private static final int black_layout = R.layout.adapter_singer_list_black;
	
	/**
	 * Drawable shown by the fetcher while a picture loads; only the themed constructor sets it,
	 * before initImageFetcher reads it.
	 */
	private int loading;
	private int layout = default_layout;
	
	public SingerListAdapter(Context context, ArrayList<Song> ds, ImageFetcher iF, int theme) {
		super(context, ds);
		
		switch (theme) {
		case BLACK_THEME:
			layout = black_layout;
			loading = R.drawable.black_default_singer;
			break;
		default:
			layout = default_layout;
			loading = R.drawable.white_default_singer;
			break;
		}

		initImageFetcher(iF);
	}
	
	public SingerListAdapter(Context context, ArrayList<Song> ds, ImageFetcher iF) {
		super(context, ds);
		initImageFetcher(iF);
	}
	
	
	private void initImageFetcher(ImageFetcher iF){
		mImageFetcher = iF;
		mImageFetcher.setImageSize(context.getResources().getDimensionPixelSize(R.dimen.image_list_thumbnail_size));
		// Runs after the theme switch, so the placeholder matches the chosen layout.
		mImageFetcher.setLoadingImage(loading);
		mImageFetcher.setImageFadeIn(false);
	}
	
	

	// gui cover circle in scroll.
	class ViewHolder {
		CircularImageView albumImg;
		TextView  singerNameText;
	}

	@SuppressWarnings("static-access")
	@Override
	public View getView(int position, View mConvertView, ViewGroup parent) {
		View v = null;

		if (dataList != null) {

			ViewHolder h;
			Song m = dataList.get(position);

			if (mConvertView == null) {
				LayoutInflater linf = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = linf.inflate(layout, null, true);

				h = new ViewHolder();
				h.albumImg = (CircularImageView) v.findViewById(R.id.albumImg);
				h.singerNameText = (TextView)  v.findViewById(R.id.singerNameText);
			} else {
				h = (ViewHolder) mConvertView.getTag();
				v = mConvertView;
			}

			// Every bind starts a new fetch, so a recycled row replaces the previous singer's
			// picture.
			mImageFetcher.loadImage(m.getSingerPicUrl(), h.albumImg);
			h.singerNameText.setText(m.getSinger());
			
			v.setTag(h);

		}

		return v;
	}


}
