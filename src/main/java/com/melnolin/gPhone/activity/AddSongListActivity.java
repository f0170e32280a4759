/*
 * Adds the songs picked in the inherited selection screen to a user playlist, either creating the
 * playlist on the server first (action "ADD") or updating an existing one. onSelectedSongAction
 * reads the playlist's local songs, merges the selection into an ordered map keyed by song id,
 * checks the account's per-playlist limit, then calls callPlayListApi or callSongListApi.
 * callPlayListApi sends the new playlist with every non-deleted local playlist shifted one place
 * down, and on success writes those rows locally and chains into callSongListApi. The static
 * taskCount counts pending requests, so the progress dialog closes only when it is back to zero.
 */
package com.melnolin.gPhone.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import com.melnolin.gPhone.MelnolinSharedPreferences;
import com.melnolin.gPhone.R;
import com.melnolin.gPhone.account.MelnolinAccountManager;
import com.melnolin.gPhone.api.MelnolinRESTTask;
import com.melnolin.gPhone.api.SetPlayListApi;
import com.melnolin.gPhone.api.SetSongListApi;
import com.melnolin.model.Song;
import com.melnolin.gPhone.model.UserPlaylist;
import com.melnolin.gPhone.provider.MelnolinContentManager;
import com.melnolin.provider.PlaylistContract;
import com.melnolin.provider.SongContract;
import com.melnolin.gPhone.util.FileUtils;
import com.melnolin.gPhone.widget.CheckUi;
import com.melnolin.gPhone.widget.MelnolinAlert;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;

public class AddSongListActivity extends SelectSongListActivity {
	private String playListId, action, title;
	private ProgressDialog progressDialog;
	/**
	 * Static counter shared by all callbacks: reset at each tap, decremented in every callback
	 * that runs, and raised again before the chained song request.
	 */
	private static int taskCount;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(getResources().getString(R.string.TITLE_AddSongList));
		this.setActionBtnText(getResources().getString(R.string.addIn));
		// getExtras returns null when the intent has no extras, so the id, action and title extras
		// must be supplied by the caller.
		Bundle extras = getIntent().getExtras();
		this.playListId = extras.getString(getString(R.string.ID_KEY));
		this.action = extras.getString("actionID");
		this.title = extras.getString(getString(R.string.TITLE_KEY));
		this.selectAll();
	}

	@Override
	void onSelectedSongAction(ArrayList<Song> selectedSongList) {
		if (CheckUi.isRedayOnClick(this)) {
			Cursor cursor = null;
			int originalMaxSortIndex = 0;
			// The counter is set to one for the first request, so the dialog is always shown here
			// and stays up until a callback brings it back to zero.
			taskCount = 0;
			taskCount++;
			if (taskCount > 0) {
				progressDialog = ProgressDialog.show(this, "",
						getString(R.string.loading));
			}

			// Insertion order is kept, so values() yields existing songs in sort_index order and
			// then new ones; when an id repeats, the repeated row is queued for deletion while the
			// map keeps that id at its first position.
			LinkedHashMap<String, Song> mSongMap = new LinkedHashMap<String, Song>();
			ArrayList<Song> delSongList = new ArrayList<Song>();
			try {

				cursor = getContentResolver().query(SongContract.CONTENT_URI,
						null, "playlist_id=?", new String[] { playListId },
						"sort_index ASC");
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					Song song = Song.fromCursor(cursor);
					if (mSongMap.containsKey(song.getSongId())) {
						delSongList.add(song);
					}
					mSongMap.put(song.getSongId(), song);
					cursor.moveToNext();
				}
				cursor.close();
				// MAX(sort_index) gives the highest existing index, and new songs are numbered
				// after it; an exception in either query is swallowed, leaving the index at 0 and
				// the map possibly partial.
				cursor = getContentResolver()
						.query(SongContract.CONTENT_URI,
								new String[] { "MAX(sort_index) AS max_sort" },
								"playlist_id=?", new String[]{playListId},
								null);
				cursor.moveToFirst();
				originalMaxSortIndex = cursor.getInt(cursor
						.getColumnIndex("max_sort"));
			} catch (Exception e) {

			} finally {
				if (cursor != null)
					cursor.close();
			}
			// A selected song already in the playlist has its old row queued for deletion and is
			// moved to the end; existing A, B, C with selection B, D give order A, C, B, D and
			// delete B's old row.
			for (Song selectedSong : selectedSongList) {
				if (mSongMap.containsKey(selectedSong.getSongId())) {
					delSongList.add(mSongMap.get(selectedSong.getSongId()));
					mSongMap.remove(selectedSong.getSongId());
				}
				mSongMap.put(selectedSong.getSongId(), selectedSong);
			}
			// The limit applies to the merged distinct count; with a limit of 100 and 105 merged
			// songs the alert asks the user to remove 5.
			if (!MelnolinAccountManager.getInstance().allowPlayListAddSong(this,
					mSongMap.size())) {
				this.dismissDialog();
				int limit = MelnolinAccountManager.getInstance()
						.getPlayListAddSongLimit(this);
				MelnolinAlert alert = new MelnolinAlert();
				AlertDialog noticeDialog = alert.create(this, 1, "每則歌單歌曲上限為"
						+ limit + "首喔！剛剛選擇的歌曲超過上限了，要刪除"
						+ (mSongMap.size() - limit) + "首才能順利加入喔！");
				noticeDialog.show();
				return;
			}

			if (action.equals("ADD")) {
				UserPlaylist playlist = new UserPlaylist();
				playlist.setId(playListId);
				// Index 0 puts the new playlist first, which is why callPlayListApi shifts every
				// other playlist by one.
				playlist.setType(3);
				playlist.setTitle(title);
				playlist.setIndex(0);
				ArrayList<UserPlaylist> addList = new ArrayList<UserPlaylist>();
				addList.add(playlist);
				callPlayListApi(addList, new ArrayList<Song>(mSongMap.values()),
						selectedSongList, playListId, delSongList,
						originalMaxSortIndex);

			} else {
				callSongListApi(this.playListId, new ArrayList<Song>(
						mSongMap.values()), selectedSongList, delSongList,
						originalMaxSortIndex);
			}
		}
	}

	/**
	 * Also resets the shared counter; used when the song limit stops the flow before any request
	 * is sent.
	 */
	private void dismissDialog() {
		if (progressDialog != null) {
			taskCount = 0;
			progressDialog.dismiss();
		}
	}

	/**
	 * The per-account limit is stored as text under "uid-DownloadNumber"; a missing or non-numeric
	 * value falls back to 200.
	 */
	private int getCurrentDownloadSetting() {
		String tempNumber = MelnolinSharedPreferences.getString(this,
				MelnolinAccountManager.getInstance().getActiveAccount().uid
						+ "-" + "DownloadNumber", "200");

		int tempDownloadNumber;
		try {
			tempDownloadNumber = Integer.valueOf(tempNumber);
		} catch (NumberFormatException e) {
			tempDownloadNumber = 200;
		}
		return tempDownloadNumber;
	}

	/**
	 * The difference must be strictly positive: limit 200 with 150 local and 50 selected songs
	 * gives 0, so download is refused.
	 */
	private boolean isAllowToDownload(int selectedSongSize) {
		int DownloadedSongSize = MelnolinContentManager
				.getLocalSongSize(getContentResolver());

		return getCurrentDownloadSetting()
				- (DownloadedSongSize + selectedSongSize) > 0;
	}

	private void callPlayListApi(final ArrayList<UserPlaylist> playlists,
			final ArrayList<Song> songList,
			final ArrayList<Song> selectedSongList,
			final String isAddPlayListId, final ArrayList<Song> delSongList,
			final int originalMaxSortIndex) {
		ArrayList<UserPlaylist> menuList = new ArrayList<UserPlaylist>();
		Cursor c = null;
		try {
			// Every non-deleted playlist moves one index down so the new playlist at index 0 comes
			// before them.
			c = getContentResolver().query(PlaylistContract.CONTENT_URI, null,
					"deleted!=1", null, "sort_index ASC");
			c.moveToFirst();
			while (!c.isAfterLast()) {
				UserPlaylist newSortUserPlaylist = UserPlaylist.fromCursor(c);
				newSortUserPlaylist
						.setIndex(newSortUserPlaylist.getIndex() + 1);
				menuList.add(newSortUserPlaylist);
				c.moveToNext();
			}
		} catch (Exception e) {

		} finally {
			if (c != null)
				c.close();
		}

		// The new playlist stays at position 0; the actions array and playlists.get(0) in the
		// callback rely on that order.
		playlists.addAll(menuList);
		SetPlayListApi task = new SetPlayListApi(this,
				"SetPlayListCollection");
		task.setApiCallback(new SetPlayListApi.ApiCallback() {
			@Override
			public void onCompleted(SetPlayListApi.Result result, MelnolinRESTTask.Response response) {
				// Once the activity is finishing, the callback does nothing, not even decrement
				// the counter.
				if (!AddSongListActivity.this.isFinishing()) {
					taskCount--;
					if (response.getError() != null) {
						if (taskCount == 0 && progressDialog != null)
							progressDialog.dismiss();
						Toast.makeText(AddSongListActivity.this, "歌單新增失敗",
								Toast.LENGTH_SHORT).show();
						AddSongListActivity.this.finish();
					} else {
						if (result.isSuccess) {
							for (UserPlaylist playlist : playlists) {
								// Only the new playlist is inserted; the others get their shifted
								// sort_index and the server timestamp.
								if (isAddPlayListId.equals(playlist.getId())) {
									getContentResolver().insert(
											PlaylistContract.CONTENT_URI,
											playlist.getContentValues());
								} else {
									Uri uri = Uri.withAppendedPath(
											PlaylistContract.CONTENT_URI,
											playlist.getId());
									ContentValues values = new ContentValues();
									values.put("sort_index",
											playlist.getIndex());
									values.put("ts", result.timestamp);
									getContentResolver().update(uri, values, null,
											null);
								}
							}

							// Counted before the chained call so the dialog is not dismissed
							// between the two requests; the check below runs while the song
							// request is still pending.
							taskCount++;
							callSongListApi(playlists.get(0).getId(), songList,
									selectedSongList, delSongList,
									originalMaxSortIndex);

							if (taskCount == 0 && progressDialog != null) {
								progressDialog.dismiss();
							}
						} else {
							if (taskCount == 0 && progressDialog != null)
								progressDialog.dismiss();
							Toast.makeText(AddSongListActivity.this, "歌單新增失敗",
									Toast.LENGTH_SHORT).show();
						}
					}
				}
			}
		});
		// first entry is the new playlist, the others only get re-sorted
		int[] actions = new int[playlists.size()];
		Arrays.fill(actions, 0, 1, 1);
		// With only the new playlist, this second fill covers an empty range.
		Arrays.fill(actions, 1, actions.length, 3);
		task.execute(playlists, actions);
	}

	private void callSongListApi(final String playListId,
			ArrayList<Song> songList, final ArrayList<Song> selectedSongList,
			final ArrayList<Song> delSongList, final int originalMaxSortIndex) {
		// The server receives songList in the full merged order, while only selectedSongList is
		// written locally.
		SetSongListApi task = new SetSongListApi(this, "SetPlayList");
		task.setApiCallback(new SetSongListApi.ApiCallback() {
			@Override
			public void onCompleted(SetSongListApi.Result result, MelnolinRESTTask.Response response) {
				if (!AddSongListActivity.this.isFinishing()) {
					taskCount--;
					if (response.getError() != null) {
						if (taskCount == 0 && progressDialog != null)
							progressDialog.dismiss();
						Toast.makeText(AddSongListActivity.this, "歌曲加入失敗",
								Toast.LENGTH_SHORT).show();
					} else {
						if (result.isSuccess) {
						
							Uri uri = Uri.withAppendedPath(
									PlaylistContract.CONTENT_URI, playListId);
							ContentValues values = new ContentValues();
							values.put("ts", result.timestamp);
							getContentResolver().update(uri, values, null, null);

							int deletecount = 0;
							// New rows follow the old maximum: with max 7 and three selected songs
							// they get sort_index 8, 9 and 10.
							for (int i = 0; i < selectedSongList.size(); i++) {
								ContentValues songValues = selectedSongList
										.get(i).getContentValues();
								songValues.put("playlist_id", playListId);
								songValues.put("sort_index",
										originalMaxSortIndex + 1 + i);
								getContentResolver().insert(
										SongContract.CONTENT_URI, songValues);
							}
							// Old rows of moved or repeated songs are deleted by internal id after
							// the inserts, and the deleted count goes into the crash log report.
							for (Song song : delSongList) {
								Uri songUri = Uri.withAppendedPath(
										SongContract.CONTENT_URI,
										String.valueOf(song.getInternalId()));
								deletecount += getContentResolver().delete(
										songUri, null, null);
							}
							FileUtils
									.sendCrashLog(
											AddSongListActivity.this,
											AddSongListActivity.class
													.getSimpleName()
													+ " delsonglist size:"
													+ delSongList.size()
													+ ",delete count:"
													+ deletecount,
											AddSongListActivity.class
													.getSimpleName());
							Toast.makeText(AddSongListActivity.this, "歌曲加入成功",
									Toast.LENGTH_SHORT).show();
							// Automatic download runs only if the account allows downloads and the
							// "uid-AddAndDownload" preference is "YES".
							if(MelnolinAccountManager.getInstance().allowDownload()&&MelnolinSharedPreferences.getString(AddSongListActivity.this, MelnolinAccountManager.getInstance().getUid()+"-"+"AddAndDownload").equals("YES")){
								if(isAllowToDownload(selectedSongList.size())){
									DownloadSongListActivity.downloadJob(AddSongListActivity.this, selectedSongList);								
								}else{
									Toast.makeText(AddSongListActivity.this, "已達下載數量上限，無法自動下載", Toast.LENGTH_SHORT).show();
								}													
							}
							// The screen closes only on this success path once no request is
							// pending; other failures leave it open, except a failed playlist
							// request, which finishes it.
							if (taskCount == 0 && progressDialog != null) {
								progressDialog.dismiss();
								AddSongListActivity.this.finish();
							}

						} else {
							if (taskCount == 0 && progressDialog != null)
								progressDialog.dismiss();
							Toast.makeText(AddSongListActivity.this, "歌曲加入失敗",
									Toast.LENGTH_SHORT).show();
						}
					}
				}
			}
		});
		task.execute(songList, playListId);
	}
}
