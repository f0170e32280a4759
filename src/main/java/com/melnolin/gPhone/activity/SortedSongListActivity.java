/*
 * Lets the user reorder the songs of one playlist and saves that order through the set-playlist
 * API. The playlist id comes from the launching intent, and the songs come from saved instance
 * state or from the song provider, filtered by that id in ascending sort_index order. Dragging
 * moves songs inside the adapter, while sendNewSort sends the whole song list and shows a loading
 * dialog. On success it stamps the playlist with the server timestamp and rewrites each song's
 * sort_index as its list position starting at 0.
 */
package com.melnolin.gPhone.activity;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.widget.ArrayAdapter;
import android.widget.Toast;

import com.melnolin.gPhone.R;
import com.melnolin.gPhone.account.MelnolinTracker;
import com.melnolin.gPhone.adapter.AbstractSortedSongListAdapter;
import com.melnolin.gPhone.api.MelnolinRESTTask;
import com.melnolin.gPhone.api.SetSongListApi;
import com.melnolin.model.Song;
import com.melnolin.provider.PlaylistContract;
import com.melnolin.provider.SongContract;
import com.melnolin.gPhone.util.FileUtils;
import com.melnolin.gPhone.util.GPhoneUtil;
import com.melnolin.gPhone.util.Log;

import java.util.ArrayList;

public class SortedSongListActivity extends SortedActivity {
	
	private static final String TAG = SortedSongListActivity.class.getName();
	private AbstractSortedSongListAdapter adapter;
	/**
	 * Null until restored or loaded; getAdapter queries the provider only while it is still null.
	 */
	private ArrayList<Song> songList; 
	/**
	 * Playlist id read from the intent extras in getAdapter and used by both the query and the API
	 * call.
	 */
	private String id;
	
	/**
	 * Passes the playlist id and name; context is cast to Activity for the slide transition.
	 */
	public static void switchUi(Context context, String id, String playlistName) {
		Intent intent = new Intent(context, SortedSongListActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString(context.getString(R.string.TITLE_KEY), playlistName);
		bundle.putString(context.getString(R.string.ID_KEY), id);
		bundle.putBoolean(context.getString(R.string.ISEDIT), true);
		intent.putExtras(bundle);
		context.startActivity(intent);
		((Activity) context).overridePendingTransition(R.drawable.slide_in, R.drawable.slide_out);
	}
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		Log.d(TAG, "onSavedInstanceState outstate is null:" + (outState == null));
		// Saves the adapter's song list so a recreated screen keeps the dragged order.
		outState.putParcelableArrayList(getString(R.string.adapter), (ArrayList<? extends Parcelable>) adapter.getSongList());
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Set before super.onCreate so a getAdapter call made during it skips the provider query.
		if (savedInstanceState != null) 
			songList = savedInstanceState.getParcelableArrayList(getString(R.string.adapter));
		super.onCreate(savedInstanceState);
		//send to GA
		MelnolinTracker.getInstance(this).sendEventToGA("UI操作", "點擊", "14.4 排序", 1L);
	}

	@Override
	public void sendNewSort() {
		// Unlike the collected-item screens, every song is sent, not only the changed ones.
		SetSongListApi setSongListApi = new SetSongListApi(this, "SetPlayList");
		setSongListApi.setApiCallback(new SetSongListApi.ApiCallback() {

			@Override
			public void onCompleted(SetSongListApi.Result result, MelnolinRESTTask.Response response) {
				if (isFinishing()) return;
				// A request error dismisses the dialog and closes the screen without writing to
				// the provider.
				if (response.getError() != null) {
					dismissProgressDialog();
					Toast.makeText(SortedSongListActivity.this, "排序失敗", Toast.LENGTH_SHORT).show();
					finish();
				} else {
					if(result.isSuccess){
						// The playlist row's ts is updated once, then each song row is updated
						// separately.
						Uri uri = Uri.withAppendedPath(PlaylistContract.CONTENT_URI, id);
						ContentValues values = new ContentValues();
						values.put("ts", result.timestamp);
						getContentResolver().update(uri, values, null, null);
						for(int i = 0; i< songList.size(); i++){
							ContentValues value = new ContentValues();
							Uri uri2 = Uri.withAppendedPath(SongContract.CONTENT_URI, String.valueOf(songList.get(i).getInternalId()));
							Log.w("FFF", "songuri:" + uri2);
							// Indexes are zero-based list positions, so the first song gets 0 and
							// the third gets 2, matching the ascending query in getAdapter.
							value.put("sort_index", i);
							getContentResolver().update(uri2, value, null, null);
						}
						dismissProgressDialog();
						cancelAction();
					} else {
						// On a rejected save nothing is written and the screen stays open for
						// another attempt.
						dismissProgressDialog();
						Toast.makeText(SortedSongListActivity.this, "排序失敗", Toast.LENGTH_SHORT).show();
					}
				}
			}

		});
		setSongListApi.execute(songList, id);

		FileUtils.sendCrashLog(this, SortedSongListActivity.class.getSimpleName()+" sorted songlist size:"+songList.size(),SortedSongListActivity.class.getSimpleName());
		// Shown after the request starts and the log is sent; every callback branch past the
		// isFinishing check dismisses it.
		showProgressDialog();
		
	}
	
	@Override
	protected void showProgressDialog() {
		// Creates the dialog lazily and shows it only if it is not already visible, so repeated
		// calls don't stack dialogs.
		if(progress == null){
			progress = GPhoneUtil.showLoading(this);
		}
		if(!progress.isShowing()){
			progress.show();
		}
		
	}
	@Override
	protected void dismissProgressDialog() {
		if(progress != null && progress.isShowing()){
			progress.dismiss();
			// Clearing the reference makes the next showProgressDialog build a fresh dialog.
			progress = null;
		}
		
		
	}
	@Override
	protected String getAlertMessage() {
		return getString(R.string.m9_2_6);
	}


	@Override
	protected ArrayAdapter<?> getAdapter() {
		Bundle bundle = this.getIntent().getExtras();
		// Read on every call, so id is set even when songList came from saved state and the query
		// is skipped.
		id = bundle.getString(getString(R.string.ID_KEY));
		if(songList == null){
			songList = new ArrayList<Song>();
			Cursor cursor = null;
			try{
				cursor = getContentResolver().query(SongContract.CONTENT_URI, null, "playlist_id=?", new String[] {id}, "sort_index ASC");
				cursor.moveToFirst();
				// Walks the cursor from the first row until it is past the last, converting each
				// row into a Song.
				while(!cursor.isAfterLast()){
					songList.add(Song.fromCursor(cursor));
					cursor.moveToNext();
				}
				
			}catch(Exception e){
				
			}
			finally{
				if(cursor != null){
					cursor.close();
				}
			}
			
		}
		adapter = new AbstractSortedSongListAdapter(this, getImageFetcher(), songList);
		return adapter;
	}



	@Override
	protected void onDropListView(int from, int to) {
		// Remove then insert at the target position, so moving 0 to 1 in [A,B,C] gives [B,A,C].
		Song item = adapter.getItem(from);
		adapter.remove(item);
	    adapter.insert(item, to);
	}

}
