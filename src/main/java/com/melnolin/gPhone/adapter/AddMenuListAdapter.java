/*
 * Shows custom song menus, each with a title and a radio button, and keeps a single selected index
 * across rows. Checking a radio records its position and redraws, so every other row is unchecked.
 * rowSelected is called only when the first selection is made from the cleared state.
 * clearSelectedIdx resets that state.
 */
package com.melnolin.gPhone.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.TextView;

import com.melnolin.gPhone.R;
import com.melnolin.gPhone.model.CustomSongMenu;

import java.util.ArrayList;

public abstract class AddMenuListAdapter extends AbstractMelnoLinListAdapter<CustomSongMenu> {

	/**
	 * -1 means no row is chosen; otherwise it holds the position of the only row whose radio is
	 * shown checked.
	 */
	private int selectedIdx = -1;

	public AddMenuListAdapter(Context context, ArrayList<CustomSongMenu> dataList) {
		super(context, dataList);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view = inflater.inflate(R.layout.adapter_add_song_menu_list, null);

		final CustomSongMenu menu = dataList.get(position);

		TextView songMenuNameText = (TextView)view.findViewById(R.id.songMenuNameText);
		songMenuNameText.setText(menu.getTitle());

		RadioButton selectRadio = (RadioButton)view.findViewById(R.id.selectRadio);
		
		// The checked state is set before the listener is attached, so binding a row never fires
		// onCheckedChanged.
		if(selectedIdx == position){
			selectRadio.setChecked(true);
		}else{
			selectRadio.setChecked(false);
		}
		
		selectRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// Unchecking does nothing. Only a check event moves the selection, and the redraw
				// unchecks the old row.
				if(isChecked){
					// 記錄點選索引位置
					
					if(selectedIdx == -1){
						// rowSelected fires only when moving from no selection. For example,
						// tapping row 2 and then row 5 calls rowSelected once, for row 2, and
						// leaves selectedIdx at 5.
						rowSelected(menu, position);
					}
					
					selectedIdx = position;
					notifyDataSetChanged();
				}
			}
		});

		return view;
	}
	
	/**
	 * Resets to no selection and redraws every radio unchecked, so the next check calls
	 * rowSelected again.
	 */
	public void clearSelectedIdx(){
		selectedIdx = -1;
		notifyDataSetChanged();
	}
}
