/*
 * Abstract expandable-list adapter that shows channels grouped by ChannelKind: each kind in the
 * supplied list is a group, and its Channel list provides the children. The constructor sets the
 * shared ImageFetcher's thumbnail size before any row is drawn, and each child row then asks that
 * fetcher to load the channel cover into the row's image. Group 0 shows no expand arrow, while
 * every other group shows one that reflects its state. Rows are inflated again on each call rather
 * than recycled.
 */
package com.melnolin.gPhone.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.melnolin.gPhone.R;
import com.melnolin.model.Channel;
import com.melnolin.gPhone.model.ChannelKind;
import com.melnolin.gPhone.widget.ImageFetcher;

import java.util.ArrayList;

public abstract class MusicStationAdapter extends BaseExpandableListAdapter{
	private LayoutInflater inflater;
	private Context context;
	private ImageFetcher mImageFetcher;
	/**
	 * Kept by reference, not copied. Changes the caller makes to this list appear here only after
	 * the list is notified.
	 */
	private ArrayList<ChannelKind> channels;
	

	public MusicStationAdapter(Context con, ImageFetcher im,ArrayList<ChannelKind> ls) {
		context=con;
		inflater= (LayoutInflater) con.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		channels=ls;
		initImageFetcher(im);
		
	}
	private void initImageFetcher(ImageFetcher im) {
		mImageFetcher = im;
		// Runs from the constructor, so the thumbnail size is set on the fetcher before the first
		// loadImage call. Any other holder of the same fetcher sees the new size too.
		mImageFetcher.setImageSize(context.getResources().getDimensionPixelSize(R.dimen.image_list_thumbnail_size));
	}
	
	@Override
	public Object getGroup(int groupPosition) {
		return channels.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return channels.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		View v = inflater.inflate(R.layout.adapter_group_music_station, null);
		ChannelKind channelkind=channels.get(groupPosition);
		TextView typeText = (TextView)v.findViewById(R.id.typeText);
		typeText.setText(channelkind.getChannelKindTitle());			
		
		// Group 0 gets no arrow. INVISIBLE still keeps the arrow's space, so the group 0 title
		// lines up with the other titles.
		if(groupPosition!=0){
			ImageView typeOnOffImg = (ImageView)v.findViewById(R.id.typeOnOffImg);
			// For example, an expanded group 2 gets menu_arrow_on, and the arrow switches when the
			// list redraws the group after a toggle.
			typeOnOffImg.setBackgroundResource((isExpanded)?R.drawable.menu_arrow_on:R.drawable.menu_arrow_off);
		}else{
			View typeOnOffImg = v.findViewById(R.id.typeOnOffImg);
			typeOnOffImg.setVisibility(View.INVISIBLE);
		}
		
		return v;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return channels.get(groupPosition).getChannelList().get(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		View v = inflater.inflate(R.layout.adapter_child_music_station, null);
		// This local variable shadows the field of the same name, so the field is reached through
		// this.channels. From here on, channels means the single Channel for this row.
		Channel channels=this.channels.get(groupPosition).getChannelList().get(childPosition);
		
		ImageView stationImg = (ImageView)v.findViewById(R.id.stationImg);	
		// The fetcher does the loading. It is given the cover address and the target view and
		// fills the view itself.
		mImageFetcher.loadImage(channels.getChannelCover(), stationImg);
		TextView songNameText = (TextView)v.findViewById(R.id.songNameText);
		songNameText.setText(channels.getChannelTitle());	
		
		ImageView nowPlayingImg = (ImageView)v.findViewById(R.id.nowPlayingImg);
		
		return v;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Throws if groupPosition is out of range or the kind's channel list is null. The list
		// only asks for positions below getGroupCount.
		return channels.get(groupPosition).getChannelList().size();
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

}
