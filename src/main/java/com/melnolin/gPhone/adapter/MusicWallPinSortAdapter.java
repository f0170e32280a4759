/*
 * Row adapter for sorting PinItem entries. It uses the same layout, type icons and title/subtitle
 * rules as MusicWallAdapter. Instead of the arrow or remove icon it shows only the sort handle,
 * and it attaches no click handlers to the row. The data is the PinItem list passed in or later
 * set through setPinItemList.
 */
package com.melnolin.gPhone.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.melnolin.gPhone.R;
import com.melnolin.gPhone.model.PinItem;

import java.util.ArrayList;

public abstract class MusicWallPinSortAdapter extends AbstractMelnoLinListAdapter<PinItem>{
	
	public MusicWallPinSortAdapter(Context con,ArrayList<PinItem>  pinItemList){
		super(con,pinItemList);
		// Assigns inflater, context and dataList on the base class directly from the constructor
		// arguments.
		super.inflater = (LayoutInflater) con.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		super.context=con;
		super.dataList = pinItemList;
	}
	
	public static abstract class OnEditClickListener{
		public abstract void editPinData(PinItem pinData);
	}
	
	public void setPinItemList(ArrayList<PinItem>  pinItemList) {
		// Swaps the backing list without notifying the view. A refresh needs notifyDataSetChanged
		// from the caller.
		this.dataList = pinItemList;
	}
	
	public ArrayList<PinItem> getPinItemList() {
		return dataList;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {			
		// Inflates a new row on every call. Because convertView is never reused, the fixed
		// visibility settings below apply to each row from scratch.
		View v = inflater.inflate(R.layout.adapter_music_wall, null);
		final PinItem pin= dataList.get(position);
		
		//set markImg
		ImageView markImg = (ImageView)v.findViewById(R.id.markImg);
		Integer imgKey = null;
		// Uses the same type-to-icon mapping as MusicWallAdapter. Types 6 and 8 share the
		// song-list icon.
		switch(pin.getType())
		{
			case 1:imgKey=R.drawable.markicon_listenfirst;break;
			case 2:imgKey=R.drawable.markicon_hot;break;
			case 3:imgKey=R.drawable.markicon_recommand;break;
			case 4: imgKey=R.drawable.markicon_star;break;
			case 5:imgKey=R.drawable.markicon_artist;break;
			case 6:imgKey=R.drawable.markicon_mysonglist;break;
			case 8:imgKey=R.drawable.markicon_mysonglist;break;
			case 9:imgKey=R.drawable.markicon_trackinglist;break;
			case 10:imgKey=R.drawable.markicon_album;break;
			case 11:imgKey=R.drawable.markicon_singer;break;
		}
		markImg.setImageResource(imgKey);
		
		//set titleText
		TextView titleText = (TextView)v.findViewById(R.id.titleText);
		TextView subTitleText = (TextView)v.findViewById(R.id.subTitleText);
		// A null subtitle hides titleText and shows the title in subTitleText instead. Otherwise
		// the title and subtitle each go in their own view.
		if(pin.getSubTitle()!=null){
			titleText.setText(pin.getTitle());
			subTitleText.setText(pin.getSubTitle());
		}else{
			titleText.setVisibility(View.GONE);
			subTitleText.setText(pin.getTitle());
		}
		
		//ImageView img
		ImageView removeImg = (ImageView)v.findViewById(R.id.removeImg);
		ImageView arrowImg = (ImageView)v.findViewById(R.id.arrowImg);
		ImageView sortImg = (ImageView)v.findViewById(R.id.sortImg);
		// Every row shows only the sort handle, with remove and arrow hidden, and no listeners are
		// attached to these views.
		sortImg.setVisibility(View.VISIBLE);
		removeImg.setVisibility(View.GONE);
		arrowImg.setVisibility(View.GONE);
		
		return v;
	}

}
