/*
 * Shows the songs in the played playlist by giving a CursorSongListFragment its query arguments:
 * content URI, a playlist_id filter and newest-first sort. A footer fragment starts hidden. When
 * the list fragment reports its loaded songs through onLoadFinished, a non-empty result fills the
 * footer's plus and download buttons and count and makes it visible.
 */
package com.melnolin.gPhone.activity;

import android.os.Bundle;
import androidx.fragment.app.FragmentManager;
import android.view.View;

import com.google.analytics.tracking.android.EasyTracker;
import com.melnolin.gPhone.MelnolinApplication;
import com.melnolin.gPhone.R;
import com.melnolin.model.Song;
import com.melnolin.provider.SongContract;
import com.melnolin.gPhone.view.CursorSongListFragment;
import com.melnolin.gPhone.view.FooterFragment;

import java.util.ArrayList;

/**
 * 顯示已播放過歌曲的清單
 */
public class PlayedSongListActivity extends MenuFragmentActivity
implements CursorSongListFragment.OnLoadFinishedListener {
	@Override
	public void onStart() {
		super.onStart();
		EasyTracker.getInstance(this).activityStart(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		EasyTracker.getInstance(this).activityStop(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_played_song_list);

		getIntent().getExtras();
		
		if (findViewById(android.R.id.content) != null) {
			FragmentManager fm = getSupportFragmentManager();

			CursorSongListFragment list = (CursorSongListFragment) fm.findFragmentById(R.id.list);
			// On recreation the fragment manager already holds the list fragment, so a new one is
			// only built and added when none is found; the listener is attached in both cases.
			if (list == null) {
				list = new CursorSongListFragment();

				Bundle bundle = new Bundle();
				bundle.putParcelable("CONTENT_URI", SongContract.CONTENT_URI);
				bundle.putString("SELECTION", "playlist_id=?");
				bundle.putStringArray("SELECTION_ARGS", new String[] {MelnolinApplication.PLAYED_PLAYLIST_ID});
				// Sorting by _id descending puts the most recently inserted row first, for example
				// _id 12 before _id 7.
				bundle.putString("SORT_ORDER", "_id DESC");
				bundle.putString("EMPTY_TEXT", getString(R.string.LABEL_PLAYED_NoSongList));
			
				list.setArguments(bundle);
				fm.beginTransaction().add(R.id.list, list).commit();
			}
			list.setOnLoadFinishedListener(this);

			FooterFragment footer = new FooterFragment();
			// replace puts a fresh footer in the container each time onCreate runs, so footers
			// never pile up.
			fm.beginTransaction().replace(R.id.footer, footer).commit();
			
			// 預設是hide然後若有資料再顯示
			findViewById(R.id.footer).setVisibility(View.GONE);
		}
	}

	/**
	 * Listener for CursorSongListFragment LoadFinished event
	 */
	@Override
	public void onLoadFinished(ArrayList<Song> songList) {
		// 如果資料數為0, 就不顯示footer, 反之則顯示
		if (songList.size()>0) {
			FragmentManager fm = getSupportFragmentManager();
			// Relies on the footer transaction committed in onCreate having been applied by the
			// time loading finishes. With zero songs this block is skipped and the footer stays
			// hidden.
			FooterFragment footer = (FooterFragment) fm.findFragmentById(R.id.footer);
			// 設置footer add & download
			footer.setPlusButton(getString(R.string.TITLE_SongList), songList);
			footer.setDownloadButton(songList);
			// 設置筆數
			footer.setCountTextSong(songList.size());
			// 顯示footer
			findViewById(R.id.footer).setVisibility(View.VISIBLE);
		}
	}
}
