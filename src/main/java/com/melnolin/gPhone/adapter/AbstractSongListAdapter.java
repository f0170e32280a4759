/*
 * Base adapter that renders Song rows with title, album, singer and, when an ImageFetcher was
 * given, album art. The list, inflater and context come from the superclass, and each getView
 * inflates a fresh row in the layout picked by themeCode. Row taps go to rowSelected with the song
 * and its position. The two constructors differ only in whether thumbnails are loaded.
 */
package com.melnolin.gPhone.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melnolin.gPhone.R;
import com.melnolin.model.Song;
import com.melnolin.gPhone.widget.ImageFetcher;

import java.util.ArrayList;

// adapter base class for displaying song list in views
public abstract class AbstractSongListAdapter extends AbstractMelnoLinListAdapter<Song> {
	/**
	 * Theme codes select the row layout in getView: WHITE uses adapter_song_list and BLACK uses
	 * adapter_song_list_black.
	 */
	public static final int THEME_CODE_WHITE = 1;
	public static final int THEME_CODE_BLACK = 2;
	
	private ImageFetcher mImageFetcher;
	private int themeCode = THEME_CODE_WHITE;
	private boolean isShow;

	/**
	 * The fetcher passed here must be non-null, since initImageFetcher calls setImageSize on it at
	 * once.
	 */
	public AbstractSongListAdapter(Context context, ImageFetcher im, ArrayList<Song> songList) {
		super(context, songList);
		initImageFetcher(im);
	}
	
	public AbstractSongListAdapter(Context context, ArrayList<Song> songList) {
		super(context,songList);
	}

	/**
	 * Sizes the shared fetcher to the list thumbnail dimension so every loaded album image is
	 * scaled for a list row.
	 */
	private void initImageFetcher(ImageFetcher im) {
		mImageFetcher = im;
		mImageFetcher.setImageSize(context.getResources()
				.getDimensionPixelSize(R.dimen.image_list_thumbnail_size));
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view = null;
		// With a null or empty list, no view is inflated and null is returned.
		if (dataList != null && dataList.size() > 0) {
			final Song song = dataList.get(position);
			
			// Any themeCode other than THEME_CODE_WHITE, not only BLACK, falls through to the
			// black layout.
			if(themeCode == THEME_CODE_WHITE){
				view = inflater.inflate(R.layout.adapter_song_list, null);
			}else{
				view = inflater.inflate(R.layout.adapter_song_list_black, null);
				ImageView nowPlayingImg = (ImageView)view.findViewById(R.id.nowPlayingImg);
			}
	
			ImageView albumImg = (ImageView) view.findViewById(R.id.albumImg);
			// Rows load their album art through mImageFetcher when the three-argument
			// constructor supplied one.
			if (mImageFetcher != null) {
				mImageFetcher.loadImage(song.getPicUrl(), albumImg);
			}
	
			TextView songNameText = (TextView) view.findViewById(R.id.songNameText);
			songNameText.setText(song.getTitle());
	
			TextView albumNameText = (TextView) view
					.findViewById(R.id.albumNameText);
			albumNameText.setText(song.getAlbumTitle());
	
			TextView singerNameText = (TextView) view
					.findViewById(R.id.singerNameText);
			singerNameText.setText(song.getSinger());
			
			LinearLayout row = (LinearLayout) view.findViewById(R.id.songRowLayout);
			// position and song are final copies captured by the listener, so each row reports its
			// own item even after later rows are bound.
			row.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					rowSelected(song, position);
				}
			});
	
		}
		return view;
	}
}
