/*
 * Shows songs as rows with one radio button each and tracks a single selected index, redrawing the
 * list so only that row's radio is checked. rowSelected fires only when a row is checked while
 * nothing is selected, so later picks move the mark without a callback until clearSelectedIdx
 * resets the index to -1.
 */
package com.melnolin.gPhone.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.TextView;

import com.melnolin.gPhone.R;
import com.melnolin.model.Song;

import java.util.ArrayList;

public abstract class AddSongMenuListAdapter extends AbstractMelnoLinListAdapter<Song> {
	/**
	 * -1 means no row is selected; otherwise it holds the position of the checked row.
	 */
	private int selectedIdx = -1;
	
	public AddSongMenuListAdapter(Context context, ArrayList<Song> dataList) {
		super(context, dataList);
	}
	
	@Override
	public View getView(final int position, View arg1, ViewGroup parent) {
    	View view = inflater.inflate(R.layout.adapter_add_song_menu_list, null);
    	final Song song = dataList.get(position);
        
        TextView songMenuNameText = (TextView) view.findViewById(R.id.songMenuNameText);
        songMenuNameText.setText(song.getTitle());
        
        RadioButton selectRadio = (RadioButton) view.findViewById(R.id.selectRadio);
        // The checked state is set before the listener is attached, so drawing a row never runs
        // the selection logic; for example, after picking row 2 and then row 5, rowSelected ran
        // only for row 2.
        if(selectedIdx == position) selectRadio.setChecked(true);
        else selectRadio.setChecked(false);
        selectRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		    	if(isChecked) {
		    		if(selectedIdx == -1) rowSelected(song, position);	//select new item 
					selectedIdx = position;
					notifyDataSetChanged();
		    	}
			}
		});
        
        return view;
	}
	
	public void clearSelectedIdx() {
		selectedIdx = -1;
		notifyDataSetChanged();
	}
}
