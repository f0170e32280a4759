/*
 * Binds Singer rows to adapter_singer_list with a photo loaded through an ImageFetcher and the
 * singer name, recycling rows through a ViewHolder stored in the view's tag. At construction the
 * fetcher is set to thumbnail size, a default singer placeholder and no fade-in. getView, getCount
 * and getItem read the adapter's own dataList.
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
import com.melnolin.gPhone.model.Singer;
import com.melnolin.gPhone.widget.ImageFetcher;

import java.util.List;

public class AbstractSortedSingerListAdapter extends ArrayAdapter<Singer>{

	private LayoutInflater inflater;
	private Context context;
	private ImageFetcher mImageFetcher;
	private List<Singer> dataList;
	
	public List<Singer> getDataList() {
		return dataList;
	}

	/**
	 * Replaces the list that getView, getCount and getItem read, without triggering a redraw.
	 */
	public void setDataList(List<Singer> dataList) {
		this.dataList = dataList;
	}

	@Override
	public int getCount() {
		// A null list reports zero rows, so getView's null check is reached only when the list is
		// swapped after a count was taken.
		return dataList == null ? 0 : dataList.size();
	}

	@Override
	public Singer getItem(int position) {
		return dataList.get(position);
	}

	/**
	 * The ImageFetcher must not be null. It is set up immediately, so the size, placeholder and
	 * fade-in choices are made on the passed instance before any row loads.
	 */
	public AbstractSortedSingerListAdapter(Context context, ImageFetcher im ,List<Singer> dataList) {
		super(context, R.layout.adapter_singer_list,dataList);
		this.context = context;
		inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.dataList = dataList;
		initImageFetcher(im);
	}
	
	private void initImageFetcher(ImageFetcher im) {
		mImageFetcher = im;
		mImageFetcher.setImageSize(context.getResources()
				.getDimensionPixelSize(
						R.dimen.image_list_thumbnail_size));
		// While a photo loads, or if it is missing, the row shows white_default_singer; fade-in is
		// turned off so the image swaps in directly.
		mImageFetcher.setLoadingImage(R.drawable.white_default_singer);
		mImageFetcher.setImageFadeIn(false);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View view = null;
		if (dataList == null)
			return view;
		
		ViewHolder vh;
		// The holder is filled only when a new view is inflated; recycled views reuse the cached
		// lookups.
		if (convertView == null){
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.adapter_singer_list, null,true);
			vh = new ViewHolder();
			vh.albumImg = (ImageView)convertView.findViewById(R.id.albumImg);
			vh.singerNameText = (TextView)convertView.findViewById(R.id.singerNameText);
			vh.sortImg = (ImageView) convertView.findViewById(R.id.sortImg);
			
		}else {
			vh = (ViewHolder)convertView.getTag();
		}
		
		Singer singer = dataList.get(position);
		
		// Visibility is set again on each bind so recycled rows keep the sort image shown.
		vh.sortImg.setVisibility(View.VISIBLE);
		// Each bind starts a load into the cached image view; the fetcher is what keeps a recycled
		// view from keeping the old singer's photo.
		mImageFetcher.loadImage(singer.getSingerPicUrl(), vh.albumImg);
		vh.singerNameText.setText(singer.getSingerName());
		convertView.setTag(vh);
		view = convertView;
				
		return view;
	}
	
	class ViewHolder{
		ImageView albumImg,sortImg;
		TextView singerNameText;
	}

}
