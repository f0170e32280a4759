/*
 * Adapter for the search suggestion list. It shows one Song title per row and reuses recycled rows
 * through a ViewHolder kept in each view's tag. The layout comes from a fixed set of theme
 * constants, and only the black layout is defined.
 */
package com.melnolin.gPhone.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melnolin.gPhone.R;
import com.melnolin.model.Song;

import java.util.ArrayList;

public class SearchAutoFillListAdapter extends MelnolinListAdapter<Song> {
	public static final int BLACK_THEME = 0;
	private static final int black_layout= R.layout.adapter_searchautofill_list_black;
	/**
	 * The default is an alias for the black layout, so layout always resolves to
	 * adapter_searchautofill_list_black, since nothing in this class changes it.
	 */
	private static final int default_layout=black_layout;

	private int layout=default_layout;
	
	public SearchAutoFillListAdapter(Context con,ArrayList<Song> list){
		super(con,list);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = null;
		if(dataList!=null){
			ViewHolder holder = null;
			if(convertView==null){
				LayoutInflater inflater= (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				// A new row is inflated only when no recycled view is offered. The holder's view
				// lookups are done once per inflated row.
				convertView = inflater.inflate(layout, null, true);
				holder = new ViewHolder();
				// autoFillLayout is looked up and stored, but only the text view is bound below.
				holder.autoFillLayout = (LinearLayout)convertView.findViewById(R.id.autoFillLayout);
				holder.autoFillText = (TextView)convertView.findViewById(R.id.autoFillText);
			} else {
				holder = (ViewHolder)convertView.getTag();
			}
			Song song = dataList.get(position);
			
			holder.autoFillText.setText(song.getTitle());
			
			// Stores the holder on both new and recycled rows, so the getTag call at the next
			// recycle always finds one.
			convertView.setTag(holder);
			v = convertView;
		}
		
		return v;
	}
	
	
	/**
	 * Make imageView and textView in ViewHolder
	 */
	class ViewHolder{
		LinearLayout autoFillLayout;
		TextView autoFillText;
	}
	
}
