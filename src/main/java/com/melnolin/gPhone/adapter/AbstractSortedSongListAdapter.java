/*
 * Binds Song rows to adapter_sorted_song_list with album art, title, album and singer. getView,
 * getCount and getItem read the adapter's own songList. Every getView inflates a new view,
 * ignoring convertView, so no per-row state is carried over.
 */
package com.melnolin.gPhone.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.melnolin.gPhone.R;
import com.melnolin.model.Song;
import com.melnolin.gPhone.widget.ImageFetcher;

import java.util.ArrayList;
import java.util.List;

// adapter base class for displaying song list in views
public class AbstractSortedSongListAdapter extends ArrayAdapter<Song>{

	private LayoutInflater inflater;
	private ImageFetcher mImageFetcher;
	private Context context;
	/**
	 * The list that getCount, getItem and getView read, held apart from ArrayAdapter's internal
	 * list.
	 */
	private List<Song> songList;

	public List<Song> getSongList() {
		return songList;
	}

	/**
	 * Changes the list that getView, getCount and getItem read.
	 */
	public void setSongList(List<Song> songList) {
		this.songList = songList;
	}

	@Override
	public int getCount() {
		// A null list yields zero rows instead of an exception.
		return songList == null ? 0 : songList.size();
	}

	@Override
	public Song getItem(int position) {
		return songList.get(position);
	}
	
	/**
	 * im must be non-null, since initImageFetcher uses it at once to set the thumbnail size.
	 */
	public AbstractSortedSongListAdapter(Context context, ImageFetcher im ,ArrayList<Song> songList) {
		super(context, R.layout.adapter_sorted_song_list,songList);
		this.context = context;
		inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.songList = songList;
		initImageFetcher(im);
	}
	
	private void initImageFetcher(ImageFetcher im) {
		mImageFetcher = im;
		mImageFetcher.setImageSize(context.getResources()
				.getDimensionPixelSize(
						R.dimen.image_list_thumbnail_size));
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// A new view is inflated on every call, so each bind starts from the layout defaults.
		View view = inflater.inflate(R.layout.adapter_sorted_song_list, null);
		final Song song = songList.get(position);
		
		ImageView albumImg = (ImageView)view.findViewById(R.id.albumImg);
		// The thumbnail is requested through the fetcher sized in initImageFetcher.
		mImageFetcher.loadImage(song.getPicUrl(), albumImg);
		
		TextView songNameText = (TextView)view.findViewById(R.id.songNameText);
		songNameText.setText(song.getTitle());
		
		TextView albumNameText = (TextView)view.findViewById(R.id.albumNameText);
		albumNameText.setText(song.getAlbumTitle());
		
		TextView singerNameText = (TextView)view.findViewById(R.id.singerNameText);
		singerNameText.setText(song.getSinger());
		
		return view;
	}
	
}
