/*
 * Lets the user tick songs in a list and hands the ticked ones to a subclass through
 * onSelectedSongAction. onCreate fills one song list from saved state, an intent-supplied list,
 * downloaded songs or a playlist query. It then gives that same list to the adapter and the
 * fragment, so the checkboxes, the select-all button and the action button all read and set flags
 * on the same Song objects. Two selectability flags decide which rows get a checkbox and which
 * songs bulk selection may touch. The action button either passes the selected songs on directly
 * or first fetches them again through SongInfoApi.
 */
package com.melnolin.gPhone.activity;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import androidx.fragment.app.FragmentManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.melnolin.gPhone.R;
import com.melnolin.gPhone.account.MelnolinAccountManager;
import com.melnolin.gPhone.adapter.MelnolinListAdapter;
import com.melnolin.gPhone.api.MelnolinRESTTask;
import com.melnolin.gPhone.api.SongInfoApi;
import com.melnolin.model.LocalSong;
import com.melnolin.model.Song;
import com.melnolin.gPhone.provider.MelnolinContentManager;
import com.melnolin.provider.SongContract;
import com.melnolin.gPhone.util.Log;
import com.melnolin.gPhone.view.SelectSongListFragment;
import com.melnolin.gPhone.widget.ImageFetcher;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;

public abstract class SelectSongListActivity extends SingleFragmentActivity {
	private static final String TAG = SelectSongListActivity.class.getName();

	public static final String ARGS_SONG_LIST = "ARGS_SONG_LIST";
	public static final String ARGS_IS_DOWNLOADED_SONG = "ARGS_IS_DOWNLOADED_SONG";
	public static final String ARGS_PLAYLIST_ID = "ARGS_PLAYLIST_ID";

	private static final boolean DEFAULT_DOWNLOADED_SELECTABLE = true;
	private static final boolean DEFAULT_UNAUTHORIZED_SELECTABLE = true;

	/**
	 * Both flags default to true. When one is cleared, matching songs lose their checkbox and
	 * select-all skips them. getView reads the flags for each row, so a later change only shows
	 * once the rows are redrawn.
	 */
	public boolean downloadedSelectable = DEFAULT_DOWNLOADED_SELECTABLE;
	public boolean unauthorizedSelectable = DEFAULT_UNAUTHORIZED_SELECTABLE;
	public boolean selectAllOnCreate = false;

	private Button actionBtn;
	private Button cancelBtn;
	private Button selectAllBtn;
	private ArrayList<Song> songList;
	private SelectSongListFragment listFragment;

	/**
	 * Toggle state for the select-all button: each press flips it and writes the new value to
	 * every selectable song, so a first press selects and a second press clears.
	 */
	private boolean isSelectAll = false;

	public void setDownloadSelectable(boolean selectable) {
		downloadedSelectable = selectable;
	}

	public void setUnauthorizedSelectable(boolean selectable) {
		unauthorizedSelectable = selectable;
	}

	public void setTitle(String title) {
		((TextView) findViewById(R.id.titleText)).setText(title);
	}

	public void setActionBtnText(String text) {
		actionBtn.setText(text);
	}

	/**
	 * Marks every selectable song as selected and sets isSelectAll, so the next select-all press
	 * clears instead; it does not redraw the list view itself.
	 */
	public void selectAll() {
		for (Song song : songList) {
			if (unselectableForDownload(song) || unselectableForUnauthorized(song)) {
				continue;
			}
			song.setSelected(true);
		}

		isSelectAll = true;

	}

	public ArrayList<Song> getSongList() {
		return songList;
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		Log.d(TAG, "onSavedInstanceState outstate is null:" + (outState == null));
		// Saved under the same key that onCreate reads back from savedInstanceState, as a copy,
		// since onDestroy clears this list while a configuration change keeps the saved bundle.
		outState.putParcelableArrayList(getString(R.string.adapter), new ArrayList<Song>(getSongList()));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_song_list);
		Bundle arg = getIntent().getExtras();

		// Saved state is tried before the intent, so a recreated activity keeps the user's ticks.
		// Otherwise the extras are tried in order: an explicit list, a downloaded flag set to
		// true, then a playlist id. A downloaded flag of false falls through to the playlist
		// check, and having none of these throws.
		if (savedInstanceState != null) {
			songList = savedInstanceState.getParcelableArrayList(getString(R.string.adapter));
		} else {
			if (arg != null) {
				if (arg.containsKey(ARGS_SONG_LIST)) {
					songList = (ArrayList<Song>) getIntent().getSerializableExtra(ARGS_SONG_LIST);
				} else if (arg.containsKey(ARGS_IS_DOWNLOADED_SONG) && arg.getBoolean(ARGS_IS_DOWNLOADED_SONG)) {
					songList = MelnolinContentManager.listDownloadedSongsArray(getContentResolver());
				} else if (arg.containsKey(ARGS_PLAYLIST_ID)) {
					songList = new ArrayList<Song>();

					// Loads the playlist's songs ordered by sort_index. An empty result leaves
					// songList empty, because moveToFirst on an empty cursor leaves it after the
					// last row and the loop never runs.
					Cursor cursor = getContentResolver().query(SongContract.CONTENT_URI, null,
							"playlist_id=?",
							new String[]{arg.getString(ARGS_PLAYLIST_ID)},
							"sort_index ASC");
					cursor.moveToFirst();
					while (!cursor.isAfterLast()) {
						songList.add(Song.fromCursor(cursor));

						cursor.moveToNext();
					}
					cursor.close();
				} else {
					throw new UnsupportedOperationException("Please give me a song!");
				}
			} else {
				throw new UnsupportedOperationException("Please give me a song!");
			}
		}

		actionBtn = (Button) findViewById(R.id.actionBtn);
		// Starts disabled; only the row checkbox listener enables it, once at least one song is
		// ticked.
		actionBtn.setEnabled(false);
		actionBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ArrayList<Song> selectedSongList = new ArrayList<Song>();
				// Builds a comma list with a trailing comma, so songs 5 and 9 give "5,9,".
				String ids = "";
				for (Song song : songList) {
					if (song.isSelected()) {
						selectedSongList.add(song);
						ids = ids + song.getSongId() + ",";
						Log.d(TAG, "Select " + song.getTitle() + ", " + song.getSongId());
					}
				}

				Bundle arg = getIntent().getExtras();
				// With the ISCALLAPI extra, the selected ids go to SongInfoApi, and the songs it
				// returns, not the local objects, are passed to onSelectedSongAction. An error
				// response is only logged and nothing is passed on. Without the extra, the local
				// selection is passed at once.
				if(arg.containsKey(getString(R.string.ISCALLAPI))) {
					String prefix = MelnolinAccountManager.getInstance().getAuthIdString();
					SongInfoApi task = new SongInfoApi(SelectSongListActivity.this, SongInfoApi.TAG_SONGINFO);
					task.setApiCallback(new SongInfoApi.Callback() {
						@Override
						public void onCompleted(SongInfoApi.Result result, MelnolinRESTTask.Response response) {
							if(response.getError()!=null) {
								Log.e(SelectSongListActivity.class.getSimpleName(), "" + response.getError());
							} else {
								if(result.getSongList()!=null) {
									onSelectedSongAction(result.getSongList());
								}
							}

						}
					});
					task.execute(new String[]{prefix+"songid="+ids});
				}else{
					onSelectedSongAction(selectedSongList);
				}
			}
		});

		cancelBtn = (Button) findViewById(R.id.cancelBtn);
		cancelBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				SelectSongListActivity.this.finish();
			}
		});

		selectAllBtn = (Button) findViewById(R.id.selectBtn);
		selectAllBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				isSelectAll = !isSelectAll;
				// Unselectable songs keep their current flag. notifyDataSetChanged then redraws
				// the rows, and each row's setChecked fires its listener, which updates the action
				// button.
				for (Song song : songList) {
					if (unselectableForDownload(song) || unselectableForUnauthorized(song)) {
						continue;
					}

					song.setSelected(isSelectAll);
				}

				((BaseAdapter) listFragment.getListView().getAdapter()).notifyDataSetChanged();
			}
		});

		// The fragment and the adapter share songList; the adapter comes from the overridable
		// factory at the end of this class.
		if (findViewById(android.R.id.content) != null) {
			FragmentManager fm = getSupportFragmentManager();
			listFragment = new SelectSongListFragment(getSelectSongListAdapterInstance(this, songList,
					getImageFetcher()), songList);
			fm.beginTransaction().replace(R.id.list, listFragment).commit();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Clearing also empties the list that the adapter and the fragment hold, because they
		// share the same reference.
		songList.clear();
		songList = null;
		actionBtn = null;
		cancelBtn = null;
		selectAllBtn = null;
		listFragment = null;
	}

	/**
	 * Receives either the locally selected songs or the list returned by SongInfoApi, depending on
	 * the ISCALLAPI extra.
	 */
	abstract void onSelectedSongAction(ArrayList<Song> selectedSongList);

	/**
	 * Queries the content resolver on each call, and is called once per song in select-all and
	 * once per row in getView.
	 */
	private boolean unselectableForDownload(Song song) {
		return !downloadedSelectable && MelnolinContentManager.isLocalSongExist(getContentResolver(), song.getSongId());
	}

	private boolean unselectableForUnauthorized(Song song) {
		// A null rights value counts as unauthorized, as does any string other than "1".
		return !unauthorizedSelectable && (song.getRights() == null || !song.getRights().equals("1"));
	}

	public class SelectSongListAdapter extends MelnolinListAdapter<Song> {

		private ImageFetcher mImageFetcher;

		public SelectSongListAdapter(Context context, ArrayList<Song> songList, ImageFetcher im) {
			super(context, songList);

			if (im != null) {
				initImageFetcher(im);
			}
		}

		private void initImageFetcher(ImageFetcher im) {
			mImageFetcher = im;
			mImageFetcher.setImageSize(
					context.getResources().getDimensionPixelSize(R.dimen.image_list_thumbnail_size));
		}

		/**
		 * Prefers a locally stored album picture found by album id, loaded from its file through
		 * Picasso with the default album drawable as placeholder and error image. Otherwise the
		 * picture URL goes to the ImageFetcher. Any exception is swallowed so a failed image never
		 * stops the row from rendering, and the cursor is closed in every case.
		 */
		public void loadImage(Song song, ImageView iv) {

			Cursor c = null;
			try {
				context.getResources().getDimensionPixelSize(R.dimen.image_list_thumbnail_size);
				c = MelnolinContentManager.findLocalPicByAlbumId(context.getContentResolver(), song.getAlbumId());
				if (c != null && c.moveToFirst()) {
					LocalSong localSong = LocalSong.fromLocalSongCursor(c);
					File albumfile = new File(localSong.getPicDataPath());
					int default_album = R.drawable.default_album;

					Picasso.with(context).load(albumfile).placeholder(default_album).error(default_album).into(iv);

				} else {
					mImageFetcher.loadImage(song.getPicUrl(), iv);
				}
			} catch (Exception e) {
				// image loading failures are ignored
			} finally {
				if (c != null) {
					c.close();
				}
			}
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			if (convertView == null) {
				// create
				convertView = inflater.inflate(R.layout.list_item_select_song, null);

				ViewHolder vh = new ViewHolder();
				vh.albumImg = (ImageView) convertView.findViewById(R.id.albumImg);
				vh.albumImgTag = (ImageView) convertView.findViewById(R.id.albumImgTag);
				vh.songNameText = (TextView) convertView.findViewById(R.id.songNameText);
				vh.albumNameText = (TextView) convertView.findViewById(R.id.albumNameText);
				vh.singerNameText = (TextView) convertView.findViewById(R.id.singerNameText);
				vh.selectBox = (CheckBox) convertView.findViewById(R.id.selectBox);
				vh.statusText = (TextView) convertView.findViewById(R.id.statusText);

				convertView.setTag(vh);
			}

			final Song song = dataList.get(position);
			final ViewHolder vh = (ViewHolder) convertView.getTag();

			// Download status is checked first, so a song that is both downloaded and unauthorized
			// shows the downloaded status text.
			if (unselectableForDownload(song)) {
				vh.selectBox.setVisibility(View.GONE);
				vh.statusText.setVisibility(View.VISIBLE);
				vh.statusText.setText("已下載");
			} else if (unselectableForUnauthorized(song)) {
				vh.selectBox.setVisibility(View.GONE);
				vh.statusText.setVisibility(View.VISIBLE);
				vh.statusText.setText("未授權");
			} else {
				vh.selectBox.setVisibility(View.VISIBLE);
				// The listener is replaced before setChecked so that, on a recycled row, the check
				// event updates this row's song rather than the song the row showed before.
				vh.selectBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						song.setSelected(isChecked);
						// Unticking scans the whole list, so the action button stays enabled while
						// any other song is still selected.
						if (!isChecked) {
							boolean hasSelectedOne = false;
							for (Song s : dataList) {
								if (s.isSelected()) {
									hasSelectedOne = true;
									break;
								}
							}

							if (!hasSelectedOne) {
								actionBtn.setEnabled(false);
							} else {
								actionBtn.setEnabled(true);
							}
						} else {
							actionBtn.setEnabled(true);
						}
					}
				});

				vh.selectBox.setChecked(song.isSelected());
				vh.statusText.setVisibility(View.GONE);
			}

			// image
			loadImage(song, vh.albumImg);
			// type
			if (song.getFiletype() == 2) {
				vh.albumImgTag.setVisibility(View.VISIBLE);
			} else {
				vh.albumImgTag.setVisibility(View.GONE);
			}

			// title
			vh.songNameText.setText(song.getTitle());

			// album
			vh.albumNameText.setText(song.getAlbumTitle());
			// singer
			vh.singerNameText.setText(song.getSinger());

			convertView.setTag(vh);
			return convertView;
		}

		class ViewHolder {
			ImageView albumImg;
			ImageView albumImgTag;
			TextView songNameText;
			TextView albumNameText;
			TextView singerNameText;
			CheckBox selectBox;
			TextView statusText;
		}

	}

	/**
	 * Factory used by onCreate; a subclass can override it to supply its own adapter for the same
	 * shared list.
	 */
	public SelectSongListAdapter getSelectSongListAdapterInstance(Activity activity, ArrayList<Song> li, ImageFetcher im) {
		return new SelectSongListAdapter(activity, li, im);
	}

}
