/*
 * Lets the user pick downloaded songs and, after a confirmation dialog, removes each chosen song's
 * local record and its queued download, then closes the screen. This subclass sets the title and
 * action-button text, supplies the confirmed delete action through onSelectedSongAction, and
 * provides an adapter whose row artwork is read from each song's locally stored picture file
 * instead of the default image loading.
 */
package com.melnolin.gPhone.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.widget.ImageView;

import com.melnolin.gPhone.R;
import com.melnolin.model.LocalSong;
import com.melnolin.model.Song;
import com.melnolin.gPhone.provider.MelnolinContentManager;
import com.melnolin.gPhone.service.DownloadMusicHelper;
import com.melnolin.gPhone.widget.ImageFetcher;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;

public class DeleteDownloadSongListActivity extends SelectSongListActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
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

						// Each selected song is removed from the local store and from the download
						// queue by the same song id, so its row and any pending download go
						// together; an empty list goes straight to finish.
						for (Song song : selectedSongList) {
							MelnolinContentManager.deleteLocalSongBySongId(
									getContentResolver(), song.getSongId());
							// let download service removes request
							DownloadMusicHelper.getInstance()
									.removeDownload(song.getSongId());
						}

						// The screen closes as soon as the loop ends; the deletes are not
						// re-checked first.
						DeleteDownloadSongListActivity.this.finish();
					}
				});
		dialog.setNegativeButton("取消", null);
		dialog.show();

	}

	@Override
	public SelectSongListAdapter getSelectSongListAdapterInstance(Activity activity,
			ArrayList<Song> li, ImageFetcher im) {
		return new SelectDownloadSongListAdapter(activity, li, im);
	}

	public class SelectDownloadSongListAdapter extends SelectSongListAdapter {

		public SelectDownloadSongListAdapter(Context context,
				ArrayList<Song> songList, ImageFetcher im) {
			super(context, songList, im);
		}

		@Override
		public void loadImage(Song song, ImageView iv) {
			// The cursor is declared outside the try so the finally block can close it on every
			// path; if no local row matches, the cursor is empty, or anything throws, the image
			// view is left as it was.
			Cursor c = null;
			try {
				if ((c = MelnolinContentManager.findLocalSongBySongId(
						context.getContentResolver(), song.getSongId())) != null
						&& c.moveToFirst()) {

					// The stored picture path of the matching local row becomes the file Picasso
					// loads.
					LocalSong localSong = LocalSong.fromLocalSongCursor(c);
					File albumfile = new File(localSong.getPicDataPath());

					// Both the placeholder and the error image are default_album, so a missing or
					// unreadable picture file still shows the default artwork.
					Picasso.with(context).load(albumfile)
							.placeholder(R.drawable.default_album)
							.error(R.drawable.default_album).into(iv);
				}
			} catch (Exception e) {

			} finally {
				if (c != null) {
					c.close();
				}
			}

		}

	}
}
