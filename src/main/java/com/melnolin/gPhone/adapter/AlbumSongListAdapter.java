/*
 * Lists an album's songs as numbered rows, inflating a new row on every call rather than reusing
 * the recycled view. A click anywhere on the row layout passes the song and its position to
 * rowSelected.
 */
package com.melnolin.gPhone.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melnolin.gPhone.R;
import com.melnolin.model.Song;

import java.util.ArrayList;

public abstract class AlbumSongListAdapter extends AbstractMelnoLinListAdapter<Song> {
	
	public AlbumSongListAdapter(Context context, ArrayList<Song> dataList) {
		super(context, dataList);
	}
	
	@Override
	public View getView(int position, View arg1, ViewGroup parent) {
    	View view = inflater.inflate(R.layout.adapter_album_song_list, null);
    	// Final copy so the click listener can capture the position.
    	final int pos = position;
    	final Song song = dataList.get(pos);
        
        TextView songMenuNameText = (TextView) view.findViewById(R.id.songMenuNameText);
        songMenuNameText.setText(song.getTitle());
        
        ImageView markImg = (ImageView) view.findViewById(R.id.markImg);
        ImageView markImgHot = (ImageView) view.findViewById(R.id.markImgHot);
        // Only an isHot value of exactly "1" shows the hot mark; TextUtils.equals treats a null
        // value as no match, so no exception is thrown for songs without the field.
        if (TextUtils.equals("1", song.getIsHot())) {
            markImgHot.setVisibility(View.VISIBLE);
        }
        TextView numText = (TextView) view.findViewById(R.id.numText);
        // Numbering is one-based: position 0 shows 1 and position 9 shows 10.
        numText.setText(String.valueOf(pos + 1));
        ImageView markImg2 = (ImageView) view.findViewById(R.id.markImg2);
        markImg2.setVisibility(View.GONE);
        
        LinearLayout songRowLayout = (LinearLayout) view.findViewById(R.id.songRowLayout);
        songRowLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				rowSelected(song, pos);
			}
		});
        
        return view;
	}
}
