/*
 * Lets the user pick songs and, after confirmation, removes them from the media player by their
 * positions through MediaPlayerHelper, then closes the screen.
 */
package com.melnolin.gPhone.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;

import com.melnolin.gPhone.R;
import com.melnolin.model.Song;
import com.melnolin.gPhone.service.MediaPlayerHelper;

import java.util.ArrayList;

public class DeleteSongSingerPlayerBackActivity extends SelectSongListActivity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setTitle(getResources().getString(R.string.TITLE_DeleteSongList));
		setActionBtnText(getResources().getString(R.string.delete));
	}

	@Override
	void onSelectedSongAction(final ArrayList<Song> selectedSongList) {

		AlertDialog.Builder dialog = new AlertDialog.Builder(this);		
		dialog.setMessage(getString(R.string.m9_2_5));
		dialog.setCancelable(false);
		dialog.setPositiveButton("確定", 
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						
						// Collects positions, not song objects, by scanning getSongList for
						// selected flags: songs x, y, z with y and z selected give [1, 2].
						ArrayList<Integer> list = new ArrayList<Integer>();
						
						for(int i = 0; i<getSongList().size();i++) {
							Song song = getSongList().get(i);
							if (song.isSelected()) {
								list.add(i);
							}
						}// for each song

						// An empty index list skips the removal call, but the screen still
						// finishes.
						if (list.size() > 0) {
							MediaPlayerHelper.removeSongByIndices(DeleteSongSingerPlayerBackActivity.this, list);
						}
						DeleteSongSingerPlayerBackActivity.this.finish();
					}
				});
		dialog.setNegativeButton("取消", null);
		dialog.show();

	}
}
