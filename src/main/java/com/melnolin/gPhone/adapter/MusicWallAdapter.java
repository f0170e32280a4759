/*
 * Abstract list adapter that shows PinItem entries as rows on a pin wall. Each row gets a mark
 * icon chosen by the pin's type and one or two lines of text. A tap on the row is forwarded to
 * rowSelected with the pin and its position. The edit flag, fixed when the adapter is built,
 * replaces the arrow with a remove icon whose taps go to the registered OnEditClickListener.
 */
package com.melnolin.gPhone.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melnolin.gPhone.R;
import com.melnolin.gPhone.model.PinItem;

import java.util.ArrayList;

public abstract class MusicWallAdapter extends AbstractMelnoLinListAdapter<PinItem>{
	
	private OnEditClickListener editClickListener;
	/**
	 * Set only in the constructor, so switching between edit and normal mode needs a new adapter.
	 */
	private boolean isEditMode;
	
	public MusicWallAdapter(Context con,ArrayList<PinItem>  pinItemList,boolean isEditMode){
		super(con,pinItemList);
		this.isEditMode=isEditMode;
	}
		
	/**
	 * Callback for the remove icon, which is shown only in edit mode. It receives the PinItem of
	 * the tapped row.
	 */
	public abstract static class OnEditClickListener{
		public abstract void editPinData(PinItem pinData);
	}
	
	public void setEditClickListener(OnEditClickListener editClickListener) {
		this.editClickListener = editClickListener;
	}
	
	public void setPinItemList(ArrayList<PinItem>  pinItemList) {
		// Replaces the list without notifying the view, so the caller must call
		// notifyDataSetChanged for the rows to update.
		this.dataList = pinItemList;
	}
	
	public ArrayList<PinItem> getPinItemList() {
		return dataList;
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {			
		// A new row is inflated each time and convertView is ignored, so the visibility and
		// listener changes below never carry over to another row.
		View v = inflater.inflate(R.layout.adapter_music_wall, null);
		final PinItem pin= dataList.get(position);
		
		//set markImg
		ImageView markImg = (ImageView)v.findViewById(R.id.markImg);
		Integer imgKey = null;
		// Maps the pin type code to its mark icon. Types 6 and 8 both use the song-list icon.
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
		// If there is a subtitle, both lines are filled. If not, the title is moved into
		// subTitleText and titleText is hidden. For example, a pin with title "A" and no subtitle
		// shows only "A", in the subtitle view.
		if(pin.getSubTitle()!=null){
			titleText.setText(pin.getTitle());
			subTitleText.setText(pin.getSubTitle());
		}else{
			titleText.setVisibility(View.GONE);
			subTitleText.setText(pin.getTitle());
		}
		
		//rowlisten
		LinearLayout rowLayout = (LinearLayout)v.findViewById(R.id.rowLayout);
		// position is final so this handler can capture it and pass it to rowSelected along with
		// the pin.
		rowLayout.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {			
				rowSelected(pin,position);
			}			
		});
		
		//removeImg and arrow
		if(isEditMode){
			ImageView removeImg = (ImageView)v.findViewById(R.id.removeImg);
			ImageView arrowImg = (ImageView)v.findViewById(R.id.arrowImg);
			removeImg.setVisibility(View.VISIBLE);
			arrowImg.setVisibility(View.GONE);
			removeImg.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {			
					// Until a listener is registered, remove taps do nothing.
					if(editClickListener!=null)
						editClickListener.editPinData(pin);
				}			
			});
		}else{
			ImageView removeImg = (ImageView)v.findViewById(R.id.removeImg);
			ImageView arrowImg = (ImageView)v.findViewById(R.id.arrowImg);
			arrowImg.setVisibility(View.VISIBLE);
			removeImg.setVisibility(View.GONE);
		}
		
		return v;
	}

}
