/*
 * Removes chosen songs from a server-side song list: after confirmation it sends the songs that
 * should remain to SetSongListApi, and only when the server reports success does it store the
 * returned timestamp on the local playlist row and delete the removed songs' local rows. switchUi
 * starts the screen with the playlist id and title as extras, which onCreate reads into the fields
 * the later callback depends on. One lazily created progress dialog covers the server call.
 */
package com.melnolin.gPhone.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import com.melnolin.gPhone.R;
import com.melnolin.gPhone.api.MelnolinRESTTask;
import com.melnolin.gPhone.api.SetSongListApi;
import com.melnolin.model.Song;
import com.melnolin.provider.PlaylistContract;
import com.melnolin.provider.SongContract;
import com.melnolin.gPhone.util.GPhoneUtil;
import com.melnolin.gPhone.widget.CheckUi;

import java.util.ArrayList;
import java.util.LinkedHashMap;

public class DeleteSongListActivity extends SelectSongListActivity {

	private String id;
	private String title;

	/**
	 * The playlist id is stored twice, under the ID_KEY resource string and under
	 * ARGS_PLAYLIST_ID, and ISEDIT is set true; context must be an Activity because it is cast to
	 * one to apply the slide transition.
	 */
	public static void switchUi(Context context, final String songMenuId,
			String title) {
		Intent it = new Intent(context, DeleteSongListActivity.class);
		Bundle extras = new Bundle();
		extras.putString(context.getString(R.string.TITLE_KEY), title);
		extras.putString(context.getString(R.string.ID_KEY), songMenuId);
		extras.putBoolean(context.getString(R.string.ISEDIT), true);
		extras.putString("ARGS_PLAYLIST_ID", songMenuId);
		it.putExtras(extras);
		context.startActivity(it);
		((Activity) context).overridePendingTransition(R.drawable.slide_in,
				R.drawable.slide_out);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(getResources().getString(R.string.TITLE_DeleteSongList));
		setActionBtnText(getResources().getString(R.string.delete));

		Bundle extras = getIntent().getExtras();

		// Requires the extras put by switchUi; id is later used both as the server argument and as
		// the playlist row whose timestamp is updated.
		id = extras.getString(getString(R.string.ID_KEY));
		title = extras.getString(getString(R.string.TITLE_KEY));
	}

	@Override
	void onSelectedSongAction(final ArrayList<Song> selectedSongList) {

		// The confirmation dialog only opens when CheckUi.isRedayOnClick allows it.
		if (CheckUi.isRedayOnClick(this)) {

			AlertDialog.Builder dialog = new AlertDialog.Builder(this);
			dialog.setMessage(getString(R.string.m9_2_5));
			dialog.setCancelable(false);
			dialog.setPositiveButton("確定",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {

							// Builds the list to keep: the first unselected entry for each song id
							// goes into listmap in order, and any later entry whose id is already
							// there goes into dupSongList. For example A, B (selected), A gives a
							// kept list of [A] and one duplicate, the second A.
							final ArrayList<Song> dupSongList = new ArrayList<Song>();
							final LinkedHashMap<String, Song> listmap = new LinkedHashMap<String, Song>();

							for (Song song : getSongList()) {
								if (!song.isSelected()
										&& !listmap.containsKey(song
												.getSongId())) {
									listmap.put(song.getSongId(), song);
								} else if (listmap.containsKey(song.getSongId())) {
									dupSongList.add(song);
								}
							}// for

							final ArrayList<Song> saveSongList = new ArrayList<Song>(
									listmap.values());
							// Duplicates join the songs to delete so their extra local rows are
							// removed on success, while the server receives one copy of each kept
							// id.
							selectedSongList.addAll(dupSongList);
							listmap.clear();
							dupSongList.clear();

							SetSongListApi task = new SetSongListApi(
									DeleteSongListActivity.this, "SetPlayList");

							task.setApiCallback(new SetSongListApi.ApiCallback() {
								@Override
								public void onCompleted(
										SetSongListApi.Result result,
										MelnolinRESTTask.Response response) {

									// Results that arrive after the activity has begun finishing
									// are ignored.
									if (!isFinishing()) {

										// A transport error closes the screen, while a server-side
										// refusal below only shows the toast and leaves the screen
										// open for another try.
										if (response.getError() != null) {
											dismissProgressDialog();
											Toast.makeText(
													DeleteSongListActivity.this,
													"刪除失敗", Toast.LENGTH_SHORT)
													.show();
											finish();

										} else {
											// On success the playlist row's ts column takes
											// result.timestamp, then each removed song's row is
											// deleted by its internal id rather than its song id.
											if (result.isSuccess) {
												// update timestamp
												Uri uri = Uri
														.withAppendedPath(
																PlaylistContract.CONTENT_URI,
																id);
												ContentValues values = new ContentValues();
												values.put(
														"ts",
														result.timestamp);
												getContentResolver().update(
														uri, values,
														null, null);

												/*
												 * delete songs in songlist of
												 * SONG MENU
												 */
												for (Song song : selectedSongList) {
													Uri uri_sound = Uri
															.withAppendedPath(
																	SongContract.CONTENT_URI,
																	String.valueOf(song
																			.getInternalId()));
													getContentResolver().delete(
															uri_sound, null,
															null);
												}
												dismissProgressDialog();
												finish();
											} else {
												dismissProgressDialog();
												Toast.makeText(
														DeleteSongListActivity.this,
														"刪除失敗",
														Toast.LENGTH_SHORT)
														.show();
											}

										}
									}// if
								}

							});

							// The task gets the kept songs and the playlist id; the progress
							// dialog is shown right after the call is started.
							task.execute(saveSongList, id);
							showProgressDialog();
						}
					});
			dialog.setNegativeButton("取消", null);
			dialog.show();

		}// if
	}

	@Override
	protected void showProgressDialog() {
		// The dialog is created once and reused while it exists; dismissProgressDialog clears the
		// field, so the next call creates a fresh one.
		if (progress == null)
			progress = GPhoneUtil.showLoading(this);

		if (!progress.isShowing()) {
			progress.show();
		}
	}

	@Override
	protected void dismissProgressDialog() {
		if (progress != null && progress.isShowing()) {
			progress.dismiss();
			progress = null;
		}
	}

}
