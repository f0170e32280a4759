/*
 * Shows the user's playlists with checkboxes and deletes the chosen ones on the server and then
 * locally. PlaylistCursorAdapter keeps the selection in a map from playlist id to UserPlaylist;
 * checkbox changes update that map and enable the delete button only while it is non-empty, and
 * the map is carried across recreation through the saved-instance bundle. On confirmation the
 * selection splits by type into one SetPlayListApi call for type 4 lists and one for all others,
 * and taskCount lets the shared progress dialog close, and the screen finish, only when the last
 * outstanding call returns.
 */
package com.melnolin.gPhone.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.os.Bundle;
import androidx.fragment.app.FragmentManager;
import androidx.cursoradapter.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.melnolin.gPhone.R;
import com.melnolin.gPhone.api.MelnolinRESTTask;
import com.melnolin.gPhone.api.SetPlayListApi;
import com.melnolin.gPhone.model.UserPlaylist;
import com.melnolin.provider.PlaylistContract;
import com.melnolin.gPhone.util.Log;
import com.melnolin.gPhone.view.DeletePlaylistFragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

public class DeleteSongMenuListActivity extends SingleFragmentActivity{
	/**
	 * This counts outstanding server calls, from 0 to 2. Each instance keeps its own count.
	 * The progress dialog closes, and on success the activity finishes, only when the count
	 * returns to zero.
	 */
	private int taskCount = 0;
	private DeletePlaylistFragment listFragment;
	private Button deleteBtn,cancelBtn;
	private Button selectBtn;
	private ProgressDialog progressDialog;
	private static final String TAG = DeleteSongMenuListActivity.class.getName();
	
	private PlaylistCursorAdapter adapter;
	/**
	 * Binds rows from a cursor with id, title and type columns; the selection lives in
	 * selectedPlaylists rather than in the views, so each bound row takes its checked state from
	 * the map.
	 */
	public class PlaylistCursorAdapter extends CursorAdapter{
		
		/**
		 * Flips on each toggleSelectAll call and is not changed by single checkbox clicks.
		 */
		private boolean selectAll;
		private HashMap<String,UserPlaylist> selectedPlaylists;
		
        /**
         * Replaces the map wholesale; onCreate uses this to put back the selection restored from
         * the saved bundle.
         */
        public void setSelectedPlaylists(HashMap<String,UserPlaylist> selectedPlaylists) {
            this.selectedPlaylists = selectedPlaylists;
        }

		public PlaylistCursorAdapter(Context context, Cursor c, HashMap<String,UserPlaylist> set) {
			super(context, c, 0);
			selectedPlaylists = set;
		}
		
		/**
		 * Turning on clears the map and refills it with every row, read through getItem, which
		 * moves the cursor to that position; turning off leaves the map empty.
		 * notifyDataSetChanged then rebinds the rows so their checkboxes follow the map.
		 */
		public void toggleSelectAll() {
			selectAll = !selectAll;
			selectedPlaylists.clear();
			
			if (selectAll) {
				for(int i = 0;i<getCount();i++) {
					Cursor cursor = (Cursor)getItem(i);
					selectedPlaylists.put(cursor.getString(cursor.getColumnIndexOrThrow("id")),
							UserPlaylist.fromCursor(cursor));
				}
			}
			notifyDataSetChanged();
		}
		
		public HashMap<String,UserPlaylist> getSelectedUserPlaylist() {
			return selectedPlaylists;
		}
		
		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent) {
			LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View view = inflater.inflate(R.layout.adapter_delete_songmenu_list, null);
			return view;
		}

		@Override
		public void bindView(View view, Context context, Cursor cursor) {
			if(view != null && cursor != null)
			{				
				
				final CheckBox selectBox = (CheckBox)view.findViewById(R.id.selectBox);
				final String id = cursor.getString(cursor.getColumnIndexOrThrow("id"));
				
				final UserPlaylist userPlaylist = 
						UserPlaylist.fromCursor(cursor);
				
				// The listener is replaced before setChecked, so a recycled view's old listener,
				// which captured another row's id, cannot react to the new state; setChecked then
				// fires this listener only when the state actually changes, keeping the delete
				// button in step with the map.
				selectBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					
					@Override
					public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
						
						if (isChecked) {
							selectedPlaylists.put(id, userPlaylist);
						} else {
							selectedPlaylists.remove(id);
						}

						if (selectedPlaylists.isEmpty()) {
							deleteBtn.setEnabled(false);
						} else {
							deleteBtn.setEnabled(true);
						}
					}
				});
				selectBox.setChecked(selectedPlaylists.containsKey(id));
				
				TextView songNameText = (TextView)view.findViewById(R.id.songNameText);
				songNameText.setText(cursor.getString(cursor.getColumnIndexOrThrow("title")));
				
				ImageView markImg = (ImageView)view.findViewById(R.id.markImg);
				
				// Type 4 rows get the tracking-list mark, every other type the my-song-list mark.
				markImg.setImageResource((cursor.getInt(cursor.getColumnIndexOrThrow("type"))== 4) ? R.drawable.markicon_trackinglist : R.drawable.markicon_mysonglist);
				
			}
		}
		
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		Log.d(TAG, "onSavedInstanceState");
		
		// The selection map is saved as a Serializable under the adapter resource string, so its
		// UserPlaylist values must be serializable for the save to succeed.
		outState.putSerializable(getString(R.string.adapter), adapter.getSelectedUserPlaylist());
	}
	
	@Override
	public void onDestroy() {
		// A dialog still showing when the activity is destroyed would leak its window, so it is
		// dismissed before the superclass call.
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		super.onDestroy();
	}
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_delete_songmenu_list);
		
		deleteBtn = (Button)findViewById(R.id.deleteBtn);
		cancelBtn = (Button)findViewById(R.id.cancelBtn);
		selectBtn = (Button)findViewById(R.id.selectBtn);
		
		// Nothing is selected on a fresh start, so delete begins disabled until a checkbox change
		// enables it.
		deleteBtn.setEnabled(false);
		
		deleteBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// The map is read from the list view's adapter at click time, the same object the
				// checkbox listeners and toggleSelectAll modify.
				final HashMap<String,UserPlaylist> mSelectedMap=
						((PlaylistCursorAdapter)listFragment.getListView().getAdapter()).getSelectedUserPlaylist();
				
				AlertDialog.Builder dialog = new AlertDialog.Builder(DeleteSongMenuListActivity.this);
				dialog.setMessage(getString(R.string.m9_2_1));
				dialog.setCancelable(false);
				dialog.setPositiveButton("確定", 
					new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						String mDeleteIdLink="";
						String mCancelIdLink="";
						ArrayList<UserPlaylist> deleteList = new ArrayList<UserPlaylist>();
						ArrayList<UserPlaylist> cancelList = new ArrayList<UserPlaylist>();
						
						
						// Ids are quoted with sqlEscapeString and joined with commas to feed an
						// SQL IN clause; ids a and b build 'a','b', with a trailing comma that
						// substring removes later.
						for (String id : mSelectedMap.keySet()) {
							Log.d(TAG, "select " + id + "  Title:" + mSelectedMap.get(id).getTitle());
							// followList(=4) is cancelled, others are deleted
							if (mSelectedMap.get(id).getType() != 4) {
								mDeleteIdLink+=DatabaseUtils.sqlEscapeString(id)+",";
								deleteList.add(mSelectedMap.get(id));
							} else {
								mCancelIdLink+=DatabaseUtils.sqlEscapeString(id)+",";
								cancelList.add(mSelectedMap.get(id));
							} // if
						} // for each
						
						
						
						// taskCount is set to the number of calls about to start, 0, 1 or 2,
						// before either is started, so a callback reaches zero only when no other
						// call is still pending.
						taskCount = 0;
						if(!deleteList.isEmpty()){
							taskCount++;
						}
						if(!cancelList.isEmpty()){
							taskCount++;
						}
						
						// With an empty selection no call is made and no dialog opens; the
						// confirmation simply closes.
						if(taskCount > 0 ){
							progressDialog = ProgressDialog.show(DeleteSongMenuListActivity.this, "", getString(R.string.loading));	
						}
						
						//delete mySongList
						if(!deleteList.isEmpty()){							
							// deleteList is non-empty here, so the string ends in a comma and
							// dropping it leaves at least one quoted id.
							final String ids = mDeleteIdLink.substring(0, mDeleteIdLink.length()-1);
							SetPlayListApi mDeletetask = new SetPlayListApi(DeleteSongMenuListActivity.this, "SetPlayListCollection");
							
							mDeletetask.setApiCallback(new SetPlayListApi.ApiCallback() {
								@Override
								public void onCompleted(SetPlayListApi.Result result,
										MelnolinRESTTask.Response response) {
									// Each callback decrements taskCount once; only the one that
									// brings it to zero dismisses the dialog, and if that one
									// succeeded it also finishes the activity. When one call fails
									// and the other succeeds last, the failure toast shows and the
									// screen still finishes.
									if (!isFinishing()) {		
										taskCount--;											
										if (response.getError() != null) {
											if(taskCount == 0 && progressDialog != null){
												progressDialog.dismiss();
											}		
											Toast.makeText(DeleteSongMenuListActivity.this, "歌單刪除失敗", Toast.LENGTH_SHORT).show();
											Log.e(TAG, "Delete PlayList task failed...");
										} else {								
											if (result.isSuccess) {
												// Local rows are removed only after the server
												// confirms, using the id list captured before the
												// call.
												getContentResolver().delete(PlaylistContract.CONTENT_URI,
														"id IN (" + ids + ")", null);
												
												Log.i(TAG, "Delete PlayList sucessful!");
												if(taskCount == 0 && progressDialog != null){										
													progressDialog.dismiss();
													DeleteSongMenuListActivity.this.finish();
												}
											}else{
												if(taskCount == 0 && progressDialog != null){											
													progressDialog.dismiss();
												}	
												Toast.makeText(DeleteSongMenuListActivity.this, "歌單刪除失敗", Toast.LENGTH_SHORT).show();
												Log.e(TAG, "Delete PlayList failed...: " + result.reason);						
											}
										}
									}// if
								}
							});
							
							// Every playlist in this request is sent with action code 2, one entry
							// per playlist in deleteList order; the type 4 request below uses 4.
							int[] actions = new int[deleteList.size()];
							Arrays.fill(actions, 2);
							mDeletetask.execute(deleteList, actions); 
						}

						if(!cancelList.isEmpty()){
							// Cancel TrackingList
							final String ids = mCancelIdLink.substring(0, mCancelIdLink.length()-1);
							// Type 4 lists go to a separate request name; apart from that, the id
							// list and the action code, this callback matches the one above.
							SetPlayListApi mCanceltask = new SetPlayListApi(DeleteSongMenuListActivity.this, "SetTrackListCollection");
							
							mCanceltask.setApiCallback(new SetPlayListApi.ApiCallback() {
								@Override
								public void onCompleted(SetPlayListApi.Result result,
										MelnolinRESTTask.Response response) {
									if (!isFinishing()) {
										taskCount--;
										if (response.getError() != null) {
											if(taskCount == 0 && progressDialog != null){
												progressDialog.dismiss();
											}		
											Toast.makeText(DeleteSongMenuListActivity.this, "歌單刪除失敗", Toast.LENGTH_SHORT).show();
											Log.e(TAG, "Delete PlayList task failed...");
										} else {						
											if (result.isSuccess) {
												getContentResolver().delete(PlaylistContract.CONTENT_URI,
														"id IN (" + ids + ")", null);
												
												Log.i(TAG, "Delete PlayList sucessful!");
												if(taskCount == 0 && progressDialog != null){										
													progressDialog.dismiss();
													DeleteSongMenuListActivity.this.finish();
												}
											}else{
												if(taskCount == 0 && progressDialog != null){											
													progressDialog.dismiss();
												}
												Toast.makeText(DeleteSongMenuListActivity.this, "歌單刪除失敗", Toast.LENGTH_SHORT).show();
												Log.e(TAG, "Delete PlayList failed...: " + result.reason);						
											}
										}
									}// if
								}
							});
							
							int[] actions = new int[cancelList.size()];
							Arrays.fill(actions, 4);
							mCanceltask.execute(cancelList, actions); 
						}
					}
				});
				dialog.setNegativeButton("取消", null);
				dialog.show();
			}
		});
		
		cancelBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		
		selectBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				((PlaylistCursorAdapter)listFragment.getListView().getAdapter()).toggleSelectAll();
			}
		});
		
		if(findViewById(android.R.id.content) != null)
		{						
			FragmentManager fm = getSupportFragmentManager();
			
			// The adapter starts with no cursor and an empty selection; a saved selection replaces
			// that map before the fragment is attached.
			adapter =  new PlaylistCursorAdapter(this, null,new HashMap<String,UserPlaylist>());
			listFragment = new DeletePlaylistFragment(adapter);						
			
			if(savedInstanceState != null)
			{		
				adapter.setSelectedPlaylists((HashMap<String,UserPlaylist>)savedInstanceState.getSerializable(getString(R.string.adapter)));
			}

			// Using replace rather than add keeps a single list fragment in R.id.list when
			// onCreate runs again after recreation.
			fm.beginTransaction().replace(R.id.list,listFragment).commit();
		} 
		
	}
}
