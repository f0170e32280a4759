/*
 * Lists the user's playlists from the content provider and lets the user rename one. A
 * CursorLoader reads rows not marked deleted, in sort_index order, and swaps the cursor into the
 * adapter passed to the constructor. Tapping a row opens an edit dialog; confirming sends the new
 * title through SetPlayListApi and shows a progress dialog. On success the callback writes the
 * title and timestamp to the provider row; on failure it shows a toast. The no-argument
 * constructor leaves adapter null, so the list depends on the adapter constructor being used.
 */
package com.melnolin.gPhone.view;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import androidx.fragment.app.ListFragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.melnolin.gPhone.R;
import com.melnolin.gPhone.activity.UpdateSongMenuListActivity;
import com.melnolin.gPhone.api.MelnolinRESTTask;
import com.melnolin.gPhone.api.SetPlayListApi;
import com.melnolin.gPhone.model.UserPlaylist;
import com.melnolin.provider.PlaylistContract;
import com.melnolin.gPhone.widget.MelnolinAlert;

public class UpdatePlaylistFragment extends ListFragment implements LoaderManager.LoaderCallbacks<Cursor> {
	private ProgressDialog progressDialog;
	
	private UpdateSongMenuListActivity.PlaylistCursorAdapter adapter;
	
	/**
	 * The adapter is owned by the activity. setListAdapter, swapCursor in onLoadFinished and
	 * swapCursor in onLoaderReset all use this instance.
	 */
	public UpdatePlaylistFragment(UpdateSongMenuListActivity.PlaylistCursorAdapter adapter) {
		this.adapter = adapter;
	}
	public UpdatePlaylistFragment() {}
	
	private final int PLAYLIST_LOADER_ID = 1;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Bundle bundle = getArguments();
		setListAdapter(adapter);
		// The list stays hidden until onLoadFinished shows it.
		setListShown(false); /*隱藏listview*/
		getLoaderManager().initLoader(PLAYLIST_LOADER_ID, bundle, this);
	}
	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		final UserPlaylist playlist = UserPlaylist.fromCursor((Cursor)l.getAdapter().getItem(position));
		// Type 4 playlists get a toast instead of the rename dialog.
		if (playlist.getType() == 4) {
			Toast.makeText(getActivity(), "追蹤歌單不可更名", Toast.LENGTH_SHORT).show();
		} else {
			LayoutInflater factory = LayoutInflater.from(getActivity());
			final View login_view = factory.inflate(R.layout.dialog_udp_editview, null );

			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			builder.setTitle(R.string.MSG_EditSongMenu);
			builder.setView(login_view);

			final EditText editNewTitle = (EditText)login_view.findViewById(R.id.editText1);
			editNewTitle.setText(playlist.getTitle());

			
			builder.setPositiveButton(R.string.check, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					SetPlayListApi task = new SetPlayListApi(getActivity(), "SetPlayListCollection");
					task.setApiCallback(new SetPlayListApi.ApiCallback() {
						@Override
						public void onCompleted(SetPlayListApi.Result result, MelnolinRESTTask.Response response) {
							// The reply can arrive while the activity is closing. No UI or
							// provider work is done then, beyond closing the progress dialog.
							if (getActivity() == null) {
								return;
							}
							if (getActivity().isFinishing()) {
								if (progressDialog != null) progressDialog.dismiss();
								return;
							}
	
							if (response.getError() != null) { // request fail !!
								if (progressDialog != null) progressDialog.dismiss();
								Toast.makeText(getActivity(), "歌單更名失敗", Toast.LENGTH_SHORT).show();
							} else {
								if(result.isSuccess) { // request success !!
									// update playlist.
									
									String playlist_id = playlist.getId();
									// The row is addressed by adding the playlist id to the
									// content URI, so the update needs no selection.
									Uri uri = Uri.withAppendedPath(PlaylistContract.CONTENT_URI, playlist_id);
									ContentValues values = new ContentValues();
									values.put("title", playlist.getTitle()); // new title
									values.put("ts", result.timestamp); // timestamp
							    	getActivity().getContentResolver().update(uri, values, null, null);
									if (progressDialog != null) progressDialog.dismiss();
								} else {
									// invalid code handle.
									if (progressDialog != null) progressDialog.dismiss();
									Toast.makeText(getActivity(), "歌單更名失敗", Toast.LENGTH_SHORT).show();
								}
							}
						}
					});
					
					// The title is set on the shared playlist object before execute. So the
					// request carries the new title, and the success callback later stores
					// playlist.getTitle(), which is the edited title, in the provider.
					playlist.setTitle(editNewTitle.getText().toString()); // set new title.
					task.execute(playlist, 3);
					// Kept in a field so the callback, which runs later, can dismiss it on every
					// outcome.
					progressDialog = ProgressDialog.show(getActivity(), "", getString(R.string.loading));
					
					dialog.dismiss();
				}
			});
			
			builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					dialog.dismiss();
				}
			});

			MelnolinAlert alert = new MelnolinAlert();
			AlertDialog dialog = alert.checkEditTextDialog(builder, editNewTitle);
			dialog.show();
		}
	}
	
	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		switch (id) {
		case PLAYLIST_LOADER_ID:
			return new CursorLoader(getActivity(), PlaylistContract.CONTENT_URI, null, 
					"deleted!=1", null, "sort_index ASC"); // sort_index ASC
		default:
			// Only PLAYLIST_LOADER_ID is supported; any other id throws.
			throw new UnsupportedOperationException("Loader ID: " + id + " not supported.");
		}
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
		switch (loader.getId()) {
			case PLAYLIST_LOADER_ID:
				adapter.swapCursor(cursor);
				
				if (isResumed()) {
		            setListShown(true);
		        } else {
		            setListShownNoAnimation(true);
		        }
				break;
		}
		
	}
	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		switch (loader.getId()) {
			case PLAYLIST_LOADER_ID:
				// Passing null makes the adapter drop the cursor the loader is about to close.
				adapter.swapCursor(null);
				break;
		}
	}
}
