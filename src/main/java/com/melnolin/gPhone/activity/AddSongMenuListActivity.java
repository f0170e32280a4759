/*
 * Lets the user pick an existing playlist or name a new one, then hands the songs from the
 * launching intent to AddSongListActivity. The new-playlist radio button and the rows of
 * PlaylistCursorAdapter exclude each other: checking a row unchecks the radio, checking the radio
 * clears the row selection, and typing a non-blank name checks the radio. The typed name and the
 * selected playlist are saved in onSaveInstanceState and restored in onCreate before the list
 * fragment is built. The next button either checks and creates a new playlist ("ADD") or forwards
 * the selected one ("OLD").
 */
package com.melnolin.gPhone.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import androidx.fragment.app.FragmentManager;
import androidx.cursoradapter.widget.CursorAdapter;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.melnolin.gPhone.R;
import com.melnolin.gPhone.account.MelnolinAccountManager;
import com.melnolin.model.Song;
import com.melnolin.gPhone.model.UserPlaylist;
import com.melnolin.provider.PlaylistContract;
import com.melnolin.gPhone.service.BaseService;
import com.melnolin.gPhone.util.Log;
import com.melnolin.gPhone.view.AddSongPlaylistFragment;
import com.melnolin.gPhone.widget.CheckUi;
import com.melnolin.gPhone.widget.MelnolinAlert;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.UUID;

public class AddSongMenuListActivity extends SingleFragmentActivity
{
	private static final String TAG = AddSongMenuListActivity.class.getName();
	/**
	 * Intent extra key for a boolean; when the launching intent has it, that flag is forwarded to
	 * AddSongListActivity in place of the song list.
	 */
	public static final String ARGS_IS_DOWNLOADED_SONG = "ARGS_IS_DOWNLOADED_SONG";

	private String id;
	private String title;
	private PlaylistCursorAdapter adapter;
	/**
	 * Songs from the DATA_KEY extra, forwarded under "ARGS_SONG_LIST" when ARGS_IS_DOWNLOADED_SONG
	 * is absent; stays null if the extra was not sent.
	 */
	private ArrayList<Song> songList;
	private EditText songMenuText;
	private RadioButton addNewRadio;
	private Button nextBtn;
	private Button cancelBtn;
	private AddSongPlaylistFragment listFragment;

	/**
	 * Binds playlist rows, each with a radio button, and keeps the single selected playlist across
	 * rebinds so a recycled row does not show a stale check.
	 */
	public class PlaylistCursorAdapter extends CursorAdapter
	{
		/**
		 * The one chosen playlist, or null when none is chosen or the new-playlist radio is
		 * checked; rows match it by id, not by reference.
		 */
		private UserPlaylist selectedPlaylist = null;

		public PlaylistCursorAdapter(Context context, Cursor c)
		{
			super(context, c, 0);
		}

		public UserPlaylist getSelectedUserPlaylist()
		{
			return selectedPlaylist;
		}

		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent)
		{
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View view = inflater.inflate(R.layout.adapter_add_song_menu_list, null);

			return view;
		}

		/**
		 * Called when the new-playlist radio is checked; the refresh rebinds every row so all row
		 * radios show unchecked.
		 */
		public void clearSelected()
		{
			selectedPlaylist = null;
			notifyDataSetChanged();
		}

		@Override
		public void bindView(View view, Context context, Cursor cursor)
		{
			if (view == null || cursor == null)
				return;

			// A fresh listener is attached on every bind because views are recycled, so the
			// closure must point at this row's playlist.
			final UserPlaylist playlist = UserPlaylist.fromCursor(cursor);

			final RadioButton selectRadio = (RadioButton) view.findViewById(R.id.selectRadio);

			final CompoundButton.OnCheckedChangeListener listener = new CompoundButton.OnCheckedChangeListener()
			{
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
				{
					if (isChecked)
					{
						// Choosing a row unchecks the new-playlist radio and refreshes the list so
						// the previously checked row is unchecked.
						selectedPlaylist = playlist;

						addNewRadio.setChecked(false);
						notifyDataSetChanged();
					}
				}
			};

			// The listener is attached before the checked state is set below, so checking the
			// selected row here also runs it.
			selectRadio.setOnCheckedChangeListener(listener);
			final TextView songNameText = (TextView) view.findViewById(R.id.songNameText);
			final String songTitle = cursor.getString(cursor.getColumnIndexOrThrow("title"));
			songNameText.setText(songTitle);

			// A row counts as selected when its id equals the stored selection's id; that row
			// shows the stored playlist's title.
			if (selectedPlaylist != null && playlist.getId().equals(selectedPlaylist.getId()))
			{
				selectRadio.setChecked(true);
				songNameText.setText(selectedPlaylist.getTitle());
			} else
			{
				selectRadio.setChecked(false);
			}

		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		Log.d(TAG, "onSavedInstanceState");

		CharSequence userText = songMenuText.getText();
		outState.putCharSequence("songMenuText", userText);
		// The selected playlist may be null; onCreate reads it back under the same
		// R.string.adapter key.
		outState.putSerializable(getString(R.string.adapter), adapter.getSelectedUserPlaylist());
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_add_songmenu_list);

		this.loadingCircle.setVisibility(View.GONE);

		nextBtn = (Button) findViewById(R.id.nextBtn);
		cancelBtn = (Button) findViewById(R.id.cancelBtn);
		addNewRadio = (RadioButton) findViewById(R.id.addNewRadio);
		songMenuText = (EditText) findViewById(R.id.songMenuText);
		songMenuText.setSelected(false);

		// Keeps the keyboard hidden when the screen opens, even though the name field is present.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		Bundle bunble = getIntent().getExtras();

		id = bunble.getString(getString(R.string.ID_KEY));

		if (bunble.containsKey(getString(R.string.DATA_KEY)))
		{
			songList = (ArrayList<Song>) getIntent().getSerializableExtra(getString(R.string.DATA_KEY));
		}

		title = bunble.getString(getString(R.string.TITLE_KEY));
		// Runs before the TextWatcher is added, so prefilling the title does not check the
		// new-playlist radio.
		songMenuText.setText(title);

		nextBtn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The click is ignored unless CheckUi.isRedayOnClick returns true.
				if (CheckUi.isRedayOnClick(AddSongMenuListActivity.this))
				{
					Hashtable<String, String> result = new Hashtable<String, String>();
					if (addNewRadio.isChecked())
					{
						// Collects the result of each check below; the new playlist is created
						// only if none of them set it to false, and each failing check shows its
						// own alert.
						boolean tempCheck = true;
						if (songMenuText.getText().toString().trim().length() == 0)
						{
							MelnolinAlert alert = new MelnolinAlert();
							AlertDialog noticeDialog = alert.create(AddSongMenuListActivity.this, 1, "新歌單尚未輸入名稱");
							noticeDialog.show();
							tempCheck = false;
						}

						// 檢查歌單名稱，如果有重複的不新增
						if (!listFragment.getListView().getAdapter().isEmpty())
						{
							// 檢查是否允許再新增歌單
							boolean isAlowCreateNewPlayList = MelnolinAccountManager.getInstance().allowCreateNewPlayList(AddSongMenuListActivity.this, listFragment.getListView().getAdapter().getCount());
							if (!isAlowCreateNewPlayList)
							{
								tempCheck = false;
								MelnolinAlert alert = new MelnolinAlert();
								AlertDialog noticeDialog = alert.create(AddSongMenuListActivity.this, 1, AddSongMenuListActivity.this.getString(R.string.m9_2_3));
								noticeDialog.show();
							} else
							{
								// Looks for an existing playlist with the same trimmed title; any
								// match blocks creation.
								Cursor cursor = getContentResolver().query(PlaylistContract.CONTENT_URI, null, "title=?", new String[] { songMenuText.getText().toString().trim() }, "sort_index ASC");
								if (cursor.getCount() > 0)
								{
									tempCheck = false;
									MelnolinAlert alert = new MelnolinAlert();
									AlertDialog noticeDialog = alert.create(AddSongMenuListActivity.this, 1, "歌單名稱重複");
									noticeDialog.show();
								}
								cursor.close();
							}
						}

						if (tempCheck)
						{
							// The new playlist gets a fresh upper-case UUID as its id, sent with
							// actionID "ADD" and the trimmed name.
							String getNewId = UUID.randomUUID().toString().toUpperCase();

							String title = songMenuText.getText().toString().trim();

							Bundle bunble = new Bundle();
							bunble.putString("actionID", "ADD");
							bunble.putString(AddSongMenuListActivity.this.getString(R.string.TITLE_KEY), title);
							bunble.putString(AddSongMenuListActivity.this.getString(R.string.ID_KEY), getNewId);
							// Downloaded songs are sent as the boolean flag alone; otherwise the
							// song list from the intent is passed on.
							if (AddSongMenuListActivity.this.getIntent().getExtras().containsKey(ARGS_IS_DOWNLOADED_SONG))
							{
								bunble.putBoolean(ARGS_IS_DOWNLOADED_SONG, AddSongMenuListActivity.this.getIntent().getExtras().getBoolean(ARGS_IS_DOWNLOADED_SONG));
							} else
							{
								bunble.putParcelableArrayList("ARGS_SONG_LIST", songList);
							}
							bunble.putBoolean(AddSongMenuListActivity.this.getString(R.string.ISEDIT), true);
							BaseService.switchUI(AddSongMenuListActivity.this, AddSongListActivity.class, bunble);

							AddSongMenuListActivity.this.finish();
						}
					} else
					{
						// Old
						Bundle bunble = new Bundle();
						// Existing-playlist path: the choice comes from the adapter, and a missing
						// selection or empty id shows a toast and keeps the screen open.
						UserPlaylist selected = ((PlaylistCursorAdapter) listFragment.getListView().getAdapter()).getSelectedUserPlaylist();
						String playlistId = selected != null ? selected.getId() : null;

						if (AddSongMenuListActivity.this.getIntent().getExtras().containsKey(ARGS_IS_DOWNLOADED_SONG))
						{
							bunble.putBoolean(ARGS_IS_DOWNLOADED_SONG, AddSongMenuListActivity.this.getIntent().getExtras().getBoolean(ARGS_IS_DOWNLOADED_SONG));
						} else
						{
							bunble.putParcelableArrayList("ARGS_SONG_LIST", songList);
						}

						bunble.putBoolean(AddSongMenuListActivity.this.getString(R.string.ISEDIT), true);

						if (!TextUtils.isEmpty(playlistId))
						{
							bunble.putString("actionID", "OLD");
							bunble.putString(AddSongMenuListActivity.this.getString(R.string.ID_KEY), playlistId);

							BaseService.switchUI(AddSongMenuListActivity.this, AddSongListActivity.class, bunble);
							AddSongMenuListActivity.this.finish();
						} else
						{
							Toast.makeText(AddSongMenuListActivity.this, "歌單新增失敗", Toast.LENGTH_SHORT).show();
						}

					}
				}
			}
		});
		cancelBtn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				AddSongMenuListActivity.this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
				AddSongMenuListActivity.this.onBackPressed();
			}
		});

		// Checking the new-playlist radio drops any row selection so only one choice stays active.
		addNewRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				if (isChecked)
				{
					adapter.clearSelected();
				}
			}
		});

		songMenuText.addTextChangedListener(new TextWatcher()
		{

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{
			}

			@Override
			public void afterTextChanged(Editable s)
			{
				// Any non-blank typed name switches to new-playlist mode, e.g. typing "a" checks
				// the radio, and that in turn clears the row selection.
				if (!addNewRadio.isChecked() && s.toString().trim().length() != 0)
				{
					addNewRadio.setChecked(true);
				}
			}
		});

		if (findViewById(android.R.id.content) != null)
		{
			FragmentManager fm = getSupportFragmentManager();

			// The adapter starts with no cursor and is given to the fragment, which also reads it
			// back in the next-button handler.
			adapter = new PlaylistCursorAdapter(this, null);
			if (savedInstanceState != null)
			{
				// Restoring the text fires the watcher, which can check the radio and clear the
				// selection, so the saved selection is set afterwards to survive that.
				CharSequence userText = savedInstanceState.getCharSequence("songMenuText");
				songMenuText.setText(userText);
				adapter.selectedPlaylist = (UserPlaylist) savedInstanceState.getSerializable(getString(R.string.adapter));
			}
			listFragment = new AddSongPlaylistFragment(adapter);

			fm.beginTransaction().replace(R.id.list, listFragment).commit();
		}
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		this.dismissProgressDialog();
	}
}
