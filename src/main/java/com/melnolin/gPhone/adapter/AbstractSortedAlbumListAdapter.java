/*
 * Binds Album rows to adapter_album_list with cover art from an ImageFetcher, name, singer, sales
 * date, a sort image and a tag image. Rows are recycled, and their child views are found once and
 * cached in a ViewHolder on the view's tag.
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
import com.melnolin.gPhone.model.Album;
import com.melnolin.gPhone.widget.ImageFetcher;

import java.util.List;

/**
 * Album rows bound through a ViewHolder cached in the view's tag. getView, getCount and getItem
 * read its own dataList field.
 */
public class AbstractSortedAlbumListAdapter extends ArrayAdapter<Album>{

	private LayoutInflater inflater;
	private Context context;
	private ImageFetcher mImageFetcher;
	/**
	 * Kept separately from the list handed to ArrayAdapter's constructor; after setDataList the
	 * two may differ, and the overridden methods here use only this one.
	 */
	private List<Album> dataList;
	
	public List<Album> getDataList() {
		return dataList;
	}

	/**
	 * Swaps the list that getView, getCount and getItem read. Nothing is redrawn here.
	 */
	public void setDataList(List<Album> dataList) {
		this.dataList = dataList;
	}

	@Override
	public int getCount() {
		// A null list yields zero rows, so the ListView never calls getView or getItem for it.
		return dataList == null ? 0 : dataList.size();
	}

	@Override
	public Album getItem(int position) {
		return dataList.get(position);
	}

	/**
	 * The ImageFetcher must be non-null, because initImageFetcher calls it right away. The same
	 * list is given both to ArrayAdapter and to dataList.
	 */
	public AbstractSortedAlbumListAdapter(Context context, ImageFetcher im ,List<Album> dataList) {
		super(context, R.layout.adapter_album_list,dataList);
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
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View view = null;
		if (dataList == null)
			return view;
		
		ViewHolder vh;
		// A fresh row builds its holder once. The arrow is hidden only here, and because it stays
		// GONE the recycled rows keep it hidden without repeating the call.
		if (convertView == null){
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.adapter_album_list, null,true);
			vh = new ViewHolder();
			vh.albumImg = (ImageView)convertView.findViewById(R.id.albumImg);
			vh.albumImgTag = (ImageView)convertView.findViewById(R.id.albumImgTag);
			vh.albumNameText = (TextView)convertView.findViewById(R.id.albumNameText);
			vh.singerNameText = (TextView)convertView.findViewById(R.id.singerNameText);
			vh.salesDateText = (TextView)convertView.findViewById(R.id.salesDateText);
			convertView.findViewById(R.id.arrowImg).setVisibility(View.GONE);//Hide the arrow
			vh.sortImg = (ImageView) convertView.findViewById(R.id.sortImg);
		}else {
			// Recycled rows carry the holder set by setTag below on their first bind.
			vh = (ViewHolder)convertView.getTag();
		}
		
		Album album = dataList.get(position);
		
		// Set visible on every bind, so a recycled row is never left with a hidden sort image.
		vh.sortImg.setVisibility(View.VISIBLE);
		mImageFetcher.loadImage(album.getPicUrl(), vh.albumImg);
		
		// Both branches set visibility because rows are recycled. Without the GONE branch, a row
		// reused from an album with filetype 2 would keep showing the tag.
		if(album.getFiletype()==2){
			vh.albumImgTag.setVisibility(View.VISIBLE);
		}
		else{
			vh.albumImgTag.setVisibility(View.GONE);
		}
		
		vh.albumNameText.setText(album.getAlbumTitle());
		vh.singerNameText.setText(album.getSinger());
		vh.salesDateText.setText(album.getSalesDate());
		// Re-tagging on every bind is harmless for recycled views and is what stores the holder on
		// new ones.
		convertView.setTag(vh);
		view = convertView;
				
		return view;
	}
	
	class ViewHolder{
		ImageView albumImg,albumImgTag,sortImg;
		TextView albumNameText,singerNameText,salesDateText;
	}

}
