/*
 * Shows two tabs over the local song table: one lists rows whose song_data_path is set, the other
 * rows whose path is still null. Each tab's fragment fills a CursorAdapter from a CursorLoader,
 * and its footer buttons open playlist, delete or pin screens. The first tab also runs a second
 * loader to find this list's pin, and checks a chain of commands before it plays a row. The second
 * tab binds to DownloadFileService while resumed and registers with DownloadMusicHelper, so it can
 * show the pause state and redraw the row whose progress changed. The static Title carries the
 * first tab's label into the first tab's add-to-playlist extras.
 */
package com.melnolin.gPhone.activity;

import com.melnolin.gPhone.utility.ActionGate;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import androidx.fragment.app.FragmentTabHost;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;
import androidx.cursoradapter.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.melnolin.gPhone.R;
import com.melnolin.gPhone.account.MelnolinAccountManager;
import com.melnolin.gPhone.account.MelnolinTracker;
import com.melnolin.gPhone.adapter.DownloadingCursorAdapter;
import com.melnolin.model.LocalSong;
import com.melnolin.gPhone.model.PinItem;
import com.melnolin.model.Song;
import com.melnolin.provider.LocalSongContract;
import com.melnolin.gPhone.provider.MelnolinContentManager;
import com.melnolin.gPhone.provider.PinContract;
import com.melnolin.gPhone.service.BaseService;
import com.melnolin.gPhone.service.DownloadFileService;
import com.melnolin.gPhone.service.DownloadMusicHelper;
import com.melnolin.gPhone.service.MediaPlayerHelper;
import com.melnolin.gPhone.util.GPhoneConstant;
import com.melnolin.gPhone.util.GPhoneUtil;
import com.melnolin.gPhone.util.Log;
import com.melnolin.gPhone.validator.CommandValidator;
import com.melnolin.gPhone.validator.CommonCommand;
import com.melnolin.gPhone.validator.ICommand;
import com.melnolin.gPhone.validator.IResult;
import com.melnolin.gPhone.validator.M9114Command;
import com.melnolin.gPhone.validator.M932Command;
import com.melnolin.gPhone.view.ListWithFooterFragment;
import com.melnolin.gPhone.widget.CheckUi;
import com.melnolin.gPhone.widget.MelnolinAlert;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Hosts the two tab fragments. onResume rebuilds the whole activity when
 * GPhoneConstant.DownloadedUpdate is set.
 */
@SuppressLint("NewApi")
public class DownloadedTabActivity extends MenuFragmentActivity {
	private static final String TAG = DownloadedTabActivity.class.getName();
	private FragmentTabHost mTabHost;
	/**
	 * Static, so it holds the label set by the last initView of any instance. DownloadFragment
	 * reads it when it builds the playlist extras.
	 */
	static String Title;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_download_tab);
	}

	@Override
	protected void initView() {
		super.initView();
		mTabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
		// FragmentTabHost needs setup before any addTab call. R.id.realtabcontent is the container
		// the tab fragments are placed in.
		mTabHost.setup(this, getSupportFragmentManager(), R.id.realtabcontent);
		mTabHost.getTabWidget().setDividerDrawable(R.drawable.tab_divider);
		// setDividerPadding exists only from API 14, so older devices skip it.
		if (Build.VERSION.SDK_INT >= 14)
			mTabHost.getTabWidget().setDividerPadding(0);

		View downloadTab = LayoutInflater.from(this).inflate(
				R.layout.tabview, null);
		TextView downLoadtabName = (TextView) downloadTab
				.findViewById(R.id.tabNameText);
		downLoadtabName.setText(R.string.TITLE_DownloadedSongList);
		// Stores the label text that was just set, so the playlist screen gets the same title as
		// the tab.
		Title = (String) downLoadtabName.getText();
		// Tab tag "download" creates DownloadFragment with no arguments.
		mTabHost.addTab(
				mTabHost.newTabSpec("download").setIndicator(downloadTab),
				DownloadFragment.class, null);

		View transTab = LayoutInflater.from(this).inflate(
				R.layout.tabview, null);
		TextView transTabName = (TextView) transTab
				.findViewById(R.id.tabNameText);
		transTabName.setText(R.string.TITLE_TransmissionCenter);
		// Tab tag "contacts" creates CenterFragment with no arguments.
		mTabHost.addTab(
				mTabHost.newTabSpec("contacts").setIndicator(transTab),
				CenterFragment.class, null);
		mTabHost.setCurrentTab(0); // 預設顯示第一頁
	}

	@Override
	protected void onResume() {
		super.onResume();

		// The flag is cleared before the restart. Otherwise the new instance would see it again in
		// its own onResume and restart without end.
		if (GPhoneConstant.DownloadedUpdate) {
			GPhoneConstant.DownloadedUpdate = false;
			finish();
			// Restart this activity so the tabs are rebuilt
			Intent it = new Intent(DownloadedTabActivity.this,
					DownloadedTabActivity.class);
			it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(it);
			finish();
		}

	}

	// 已下載歌曲的ListView cursor
	public static class LocalSongCursorAdapter extends CursorAdapter {
		/**
		 * Row layout for each downloaded song. It must contain the five view ids that newView
		 * looks up.
		 */
		private static final int layout = R.layout.adapter_song_list;
		private Context mContext;

		public LocalSongCursorAdapter(Context context, Cursor c) {
			super(context, c, 0);

			mContext = context;
		}

		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent) {
			LayoutInflater li = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// With a null root, attachToRoot has no effect: the inflated row is returned and its
			// root layout params are not applied.
			View view = li.inflate(layout, null, true);

			// Caches the child views in the row's tag, so bindView does not search the row again
			// each time it is recycled.
			ViewHolder vh = new ViewHolder();
			vh.albumImg = (ImageView) view.findViewById(R.id.albumImg);
			vh.albumImgTag = (ImageView) view.findViewById(R.id.albumImgTag);
			vh.songNameText = (TextView) view.findViewById(R.id.songNameText);
			vh.albumNameText = (TextView) view.findViewById(R.id.albumNameText);
			vh.singerNameText = (TextView) view
					.findViewById(R.id.singerNameText);

			view.setTag(vh);

			return view;
		}

		@Override
		public void bindView(View view, Context context, Cursor cursor) {
			// A null view or cursor leaves the row unchanged.
			if (view == null || cursor == null) {
				return;
			}

			// Set in newView. bindView only receives views that newView created.
			ViewHolder vh = (ViewHolder) view.getTag();

			// A failure to read the path shows default_album, and the row keeps its text.
			// Picasso shows default_album while loading and on error.
			try {
				// Use offline path to load offline image
				String path = cursor.getString(cursor
						.getColumnIndexOrThrow("pic_data_path"));
				// A null pic_data_path makes File throw a NullPointerException, and a missing
				// column makes getColumnIndexOrThrow throw. Both lead to the catch block below.
				File albumfile = new File(path);
				int default_album = 	R.drawable.default_album;
				Picasso.with(context).load(albumfile).placeholder(default_album)
						.error(default_album).into(vh.albumImg);
			} catch (Exception e) {
				// Cancels any earlier load aimed at this recycled ImageView, so it cannot replace
				// the default image when it finishes.
				Picasso.with(context).cancelRequest(vh.albumImg);
				vh.albumImg.setImageResource(R.drawable.default_album);
			}

			// Visibility is set in both branches because a recycled row may still show the tag
			// from its previous song. Only filetype 2 shows it.
			if (cursor.getInt(cursor
					.getColumnIndexOrThrow("filetype")) == 2)
				vh.albumImgTag.setVisibility(View.VISIBLE);
			else
				vh.albumImgTag.setVisibility(View.GONE);

			vh.songNameText.setText(cursor.getString(cursor
					.getColumnIndexOrThrow("title")));
			vh.albumNameText
					.setText(cursor.getString(cursor
							.getColumnIndexOrThrow("album_title")));
			vh.singerNameText.setText(cursor.getString(cursor
					.getColumnIndexOrThrow("singer")));
		}

		/**
		 * Holder for the views of one row, stored with setTag in newView.
		 */
		class ViewHolder {
			ImageView albumImg;
			ImageView albumImgTag;
			TextView songNameText;
			TextView albumNameText;
			TextView singerNameText;
		}
	}

	/**
	 * Lists downloaded songs and tracks whether this list is pinned. Its footer offers add to
	 * playlist, delete and pin.
	 */
	public static class DownloadFragment extends ListWithFooterFragment
			implements LoaderManager.LoaderCallbacks<Cursor> {
		/**
		 * The two loader ids share one set of callbacks. They only need to differ within this
		 * fragment's LoaderManager.
		 */
		private static final int SONG_LOADER_ID = 1;
		private static final int PIN_LOADER_ID = 2;

		/**
		 * Created in onActivityCreated. The footer buttons read its current cursor to build song
		 * lists.
		 */
		LocalSongCursorAdapter songAdapter;
		// Footer items
		Button pinSelectBtn;
		/**
		 * Set in onCreateFooterView and updated by the song loader with the row count.
		 */
		TextView countText;

		@Override
		public void onStart() {
			super.onStart();
			// GA
			MelnolinTracker.getInstance(getActivity()).sendScreenStartToGA(
					"5.5 已下載歌曲");
		}

		@Override
		public void onStop() {
			super.onStop();
			// GA
			MelnolinTracker.getInstance(getActivity()).sendScreenStopToGA();
		}

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
		}

		@Override
		public void onDestroy() {
			super.onDestroy();
		}

		@Override
		public void onDestroyView() {
			super.onDestroyView();
		}

		@Override
		public void onActivityCreated(Bundle savedInstanceState) {
			super.onActivityCreated(savedInstanceState);

			setEmptyText(getResources().getString(
					R.string.LABEL_DOWNLOADED_NoSong));

			// Starts with no cursor. Rows appear when onLoadFinished swaps in the loaded cursor.
			songAdapter = new LocalSongCursorAdapter(getActivity(), null);
			setListAdapter(songAdapter);
			// Shows the progress state until the first load finishes.
			setListShown(false);
			
			// initLoader reuses an existing loader with the same id, for example after a
			// configuration change, instead of running the query again.
			getLoaderManager().initLoader(SONG_LOADER_ID, null, this);
			getLoaderManager().initLoader(PIN_LOADER_ID, null, this);
		}

		// Last login time of the active account, or null if it can't be parsed
		private Calendar getLastLoginTime() {
			// SimpleDateFormat.parse reads from the start of the string, so the text must begin in
			// this exact layout.
			String serverTimeTaiWanFormat = "yyyy-MM-dd HH:mm:ss";
			SimpleDateFormat formatter = new SimpleDateFormat(
					serverTimeTaiWanFormat, Locale.TAIWAN);
			Calendar cal = null;
			try {
				MelnolinAccountManager.Account account = MelnolinAccountManager.getInstance().getActiveAccount();
				Date serverDate = formatter.parse(account.lastLoginTime);
				cal = Calendar.getInstance();
				cal.setTime(serverDate);
			} catch (Exception e) {
				e.printStackTrace();
				cal = null;
			}
			return cal;
		}

		/**
		 * Compares whole days between the last login and now. It returns false when the login time
		 * is unknown or the calculation throws.
		 */
		private boolean isOver7Day() {
			boolean isOver7Day = false;
			try {
				Calendar pre_serverDate = getLastLoginTime();
				if (pre_serverDate != null) {
					// The locale changes only calendar fields. getTimeInMillis is absolute, so the
					// difference does not depend on the locale.
					Calendar today = Calendar
							.getInstance(Locale.TAIWAN);

					// Logs only the day-of-month of each time, not the full difference.
					Log.e(TAG, "last login time:" + pre_serverDate.get(Calendar.DATE)
							+ "current time:" + today.get(Calendar.DATE));
					/**
					 * 
					 * 1000 = 1秒 60 * 1000 = 1分鐘 60 * 60 * 1000 = 1小時 24 * 60 * 60 * 1000
					 * = 一天
					 */
					int check7day = (int) ((today.getTimeInMillis() - pre_serverDate
							.getTimeInMillis())
							/ (24 * 60 * 60 * 1000));
					// Integer division truncates toward zero. For example, 7 days 23 hours gives 7
					// and is not over, 8 days gives 8 and is over. A login 1.5 days in the future
					// gives -1, which also counts as over. Half a day in the future gives 0, which
					// does not.
					if (check7day < 0 || check7day > 7) {
						isOver7Day = true;
					}
				}
			} catch (Exception e) {
				Log.e(TAG, e.getMessage());
				isOver7Day = false;
			}
			return isOver7Day;
		}

		@Override
		public void onListItemClick(ListView l, View v, int position, long id) {
			// 檢查
			Cursor cursor = (Cursor) getListAdapter().getItem(position);
			// CursorAdapter.getItem returns the shared cursor moved to this row, so LocalSong
			// reads the clicked song from it.
			if (cursor != null) {
				Song song = LocalSong.fromLocalSongCursor(cursor);

				// The list position goes to playDownloadedList. The list is in _id DESC order, as
				// set by the song loader.
				final int index = position;

				CommandValidator validator = new CommandValidator();

				boolean isError = false;
				// isError is true only when full-song listening is not allowed and the account is
				// offline.
				if (!MelnolinAccountManager.getInstance().allowListenFullSong(
						getActivity())) {
					// 不能聽
					if (MelnolinAccountManager.getInstance().isOffline()) { // 離線時
						isError = true;
					}
				}

				ICommand mcommand = new M9114Command(getActivity(), isError);
				validator.addCommand(mcommand);

				// Wraps the result of isOver7Day with the m9_1_8 message.
				mcommand = new CommonCommand(isOver7Day(),
						getString(R.string.m9_1_8), 1);
				validator.addCommand(mcommand);

				mcommand = new M932Command(getActivity(), song);
				validator.addCommand(mcommand);

				IResult alertCmd = validator.validate(getActivity());

				// Playback starts only when validate returns null. Any other result ends the click
				// here.
				if (alertCmd == null) {
					MediaPlayerHelper.playDownloadedList(getActivity(), index);
				}
			}
		}

		@Override
		public View onCreateFooterView(LayoutInflater inflater,
				ViewGroup container, Bundle savedInstanceState) {
			View footerView = inflater.inflate(R.layout.downloaded_song_footer,
					container, false);
			// 避免TRACK_UI底下被點選
			footerView.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View touchedView, MotionEvent event) {
					// Returning true consumes touches on the footer's background so they don't
					// reach the list below. The buttons still handle their own touches first.
					return true;
				}

			});

			Button plusBtn = (Button) footerView.findViewById(R.id.plusBtn);
			plusBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View clickedView) {
					// Only proceeds when CheckUi.isRedayOnClick returns true.
					if (CheckUi.isRedayOnClick(getActivity())) {
						ArrayList<Song> localDownloadedSongList = LocalSong
								.newArrayFromCursor(songAdapter.getCursor());
						if ((localDownloadedSongList == null)
								|| (localDownloadedSongList.size() <= 0)) {
							GPhoneUtil.alert(getActivity(), "目前尚未有歌曲.");
						} else {
							// GA追踪
							sendEventToGA("14.1 加入歌單");
							Bundle extras = new Bundle();
							// Marks the request as coming from the downloaded list. The title,
							// type "7" and edit flag are stored under keys read from string
							// resources.
							extras.putBoolean("ARGS_IS_DOWNLOADED_SONG", true);
							extras.putString(getString(R.string.TITLE_KEY),
									Title);
							extras.putString(getString(R.string.TYPE_KEY), "7");
							extras.putBoolean(getString(R.string.ISEDIT), true);
							BaseService.switchUI(getActivity(),
									AddSongMenuListActivity.class, extras);
						}
					}
				}

			});

			Button deleteBtn = (Button) footerView
					.findViewById(R.id.deleteBtn);
			deleteBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View clickedView) {
					// The delete screen gets a flag rather than a song list. The transfer tab's
					// delete passes the list itself.
					ArrayList<Song> localDownloadedSongList = LocalSong
							.newArrayFromCursor(songAdapter.getCursor());
					if ((localDownloadedSongList == null)
							|| (localDownloadedSongList.size() <= 0)) {
						GPhoneUtil.alert(getActivity(), "目前尚未有歌曲.");
					} else {
						sendEventToGA("14.3 刪除");
						Intent intent = new Intent(getActivity(),
								DeleteDownloadSongListActivity.class);
						intent.putExtra("ARGS_IS_DOWNLOADED_SONG", true);

						intent.putExtra(
								getActivity().getString(R.string.ISEDIT), true);
						startActivity(intent);
						BaseService.switchUI(getActivity());
					}
				}
			});

			pinSelectBtn = (Button) footerView.findViewById(R.id.pinSelectBtn);
			pinSelectBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (CheckUi.isRedayOnClick(getActivity())) {
						// The tag holds the pin's _id, or -1 when none exists. Both are set in
						// onLoadFinished. The button stays disabled until that load finishes, so
						// the tag is set before any click.
						if ((Integer) v.getTag() != -1) {
							// Only a toast is shown here. The button's look and tag change only
							// through the pin loader's onLoadFinished.
							if (MelnolinContentManager.deletePin(
									getActivity().getContentResolver(),
									(Integer) v.getTag())) {
								GPhoneUtil.deletePinSuccessToast(getActivity());
							}
						} else {
							// A count below 10 means 0 to 9 pins exist, so adding one leaves at
							// most 10.
							if (MelnolinContentManager
									.getPinCount(getActivity()
											.getContentResolver()) < 10) {
								PinItem pin = new PinItem();
								// Type 8 and this id are the same values the pin loader's
								// selection filters on.
								pin.setType(8);
								pin.setId("LocalDownloadedSongList");
								pin.setSubTitle(getString(R.string.TITLE_DownloadedSongList));
								pin.setTitle(getActivity().getResources()
										.getString(
												R.string.TITLE_DownloadedSongList));
								String param = "";
								pin.setTag("PinType_Downloaded");
								pin.setParam(param);
								pin.setRedirectType(1);
								// Any result above -1 counts as a successful add.
								if (MelnolinContentManager.addPin(getActivity()
										.getContentResolver(), pin) > -1) {
									// GA追踪
									sendEventToGA("14.5 有樂釘");
									GPhoneUtil.addPinSuccessToast(getActivity());
								}
							} else {
								// 最多只能有10個釘選
								new AlertDialog.Builder(getActivity())
										.setMessage(R.string.LABEL_MUSIC_WALL_FULL)
										.setPositiveButton(R.string.check, null)
										.show();
							}
						}
					}
				}
			});

			countText = (TextView) footerView.findViewById(R.id.countText);

			return footerView;
		}

		/**
		 * pinSelectBtn must already be set by onCreateFooterView before the pin loader is created.
		 */
		@Override
		public Loader<Cursor> onCreateLoader(int id, Bundle args) {
			CursorLoader loader;
			switch (id) {
			case SONG_LOADER_ID:
				// Rows with a file path, newest _id first, using the lite projection.
				loader = new CursorLoader(
						getActivity(),
						LocalSongContract.CONTENT_URI,
						MelnolinContentManager.PROJECTION_LOCAL_SONG_LITE,
						"song_data_path is not null",
						null, "_id DESC");
				break;

			case PIN_LOADER_ID:
				// Disabled until the pin query returns.
				pinSelectBtn.setEnabled(false);
				// A null projection returns every column. onLoadFinished reads only _id from the
				// first match.
				loader = new CursorLoader(
						getActivity(),
						PinContract.CONTENT_URI,
						null,
						"type=? AND cat_id=?",
						new String[] { String.valueOf(8),
								"LocalDownloadedSongList" }, null);
				break;

			default:
				// Only the two ids above are ever passed to initLoader.
				throw new UnsupportedOperationException("Loader ID: " + id
						+ " not supported.");
			}

			return loader;
		}

		@Override
		public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
			switch (loader.getId()) {
			case SONG_LOADER_ID:
				// For example, 12 rows puts 12 into the song_count format. An empty or null cursor
				// hides the count.
				if (cursor != null && cursor.getCount() > 0) {
					countText.setVisibility(View.VISIBLE);
					countText.setText(String.format(
							getString(R.string.song_count), cursor.getCount()));
				} else {
					countText.setVisibility(View.GONE);
				}

				// swapCursor does not close the old cursor. The loader that produced it owns and
				// closes it.
				songAdapter.swapCursor(cursor);
				// Animates the list in only when the fragment is resumed. Before that, it shows
				// the list without animation.
				if (isResumed()) {
					setListShown(true);
				} else {
					setListShownNoAnimation(true);
				}
				break;

			case PIN_LOADER_ID:
				// moveToFirst is false for an empty cursor, which means this list has no pin.
				if (cursor != null && cursor.moveToFirst()) {
					pinSelectBtn
							.setBackgroundResource(R.drawable.function_mark_btn_press);
					pinSelectBtn.setTag(cursor.getInt(cursor
							.getColumnIndexOrThrow("_id")));
				} else {
					pinSelectBtn.setBackgroundResource(R.drawable.function_mark_btn);
					pinSelectBtn.setTag(-1);
				}
				// Re-enables the button that onCreateLoader disabled, now that the tag is valid.
				pinSelectBtn.setEnabled(true);
				break;
			}
		}

		@Override
		public void onLoaderReset(Loader<Cursor> loader) {
			switch (loader.getId()) {
			case SONG_LOADER_ID:
				// Drops the adapter's reference before the loader closes the cursor.
				songAdapter.swapCursor(null);
				break;

			case PIN_LOADER_ID:
				// Disables the button because its tag may no longer match a pin.
				pinSelectBtn.setEnabled(false);
				break;
			}
		}
		
		/**
		 * An way to send ui event to google analysis.
		 * @param eventValue The text of event
		 */
		final void sendEventToGA(String eventValue) {
			// Category and action are fixed, and the value is always 1. Only the label varies.
			MelnolinTracker.getInstance(getActivity()).sendEventToGA(
					"UI操作", "點擊", eventValue, 1L);
		}
	}

	/**
	 * Lists songs whose file path is still null. It shows the service's pause state and redraws
	 * rows when DownloadMusicHelper reports progress.
	 */
	public static class CenterFragment extends ListWithFooterFragment implements
			LoaderManager.LoaderCallbacks<Cursor>, DownloadMusicHelper.Callback {
		private static final int SONG_LOADER_ID = 1;
		/**
		 * Shadows the outer TAG, so this fragment logs under its own class name.
		 */
		static final String TAG = CenterFragment.class.getName();
		DownloadingCursorAdapter downloadingAdapter;

		/**
		 * True from bindService until unbind. onPause uses it to decide whether to call
		 * unbindService.
		 */
		boolean mIsBound = false;
		/**
		 * Null until connected and after a disconnect. pauseBtn is disabled in both states.
		 */
		DownloadFileService mBoundService;
		Button pauseBtn;

		/**
		 * Connects the footer button and the adapter's request map to the bound service.
		 */
		private ServiceConnection mConnection = new ServiceConnection() {
			@Override
			public void onServiceConnected(ComponentName className,
					IBinder service) {
				// mIsBound is also set when the bind is registered, so doUnbindService unbinds
				// even if no connection has arrived.
				mIsBound = true;
				mBoundService = ((DownloadFileService.LocalBinder) service)
						.getService();
				// Matches the button background to the service's current pause state.
				if(mBoundService.isPaused()){
					pauseBtn.setBackgroundResource(R.drawable.function_pause_un_btn);
				}else{
					pauseBtn.setBackgroundResource(R.drawable.function_pause_btn);
				}
				pauseBtn.setEnabled(true);
				// Gives the adapter the service's request map, then redraws all rows with it.
				downloadingAdapter
						.setRequestMap(mBoundService.getRequests());
				downloadingAdapter.notifyDataSetChanged();
				Log.d(TAG, "Bind to DownloadMusicHelper");
			}

			@Override
			public void onServiceDisconnected(ComponentName className) {
				// mIsBound stays true here, so onPause still unbinds the connection.
				mBoundService = null;
				pauseBtn.setEnabled(false);
				pauseBtn.setBackgroundResource(R.drawable.function_pause_btn);
				downloadingAdapter.setRequestMap(null);
			}
		};
		
		@Override
		public void onStart() {
			super.onStart();
			MelnolinTracker.getInstance(getActivity())
					.sendScreenStartToGA("5.5.1 傳輸中心");
		}

		@Override
		public void onStop() {
			super.onStop();
			MelnolinTracker.getInstance(getActivity()).sendScreenStopToGA();
		}

		/**
		 * Flags of 0 omit BIND_AUTO_CREATE, so the connection arrives only while the service is
		 * running from some other start. The button stays disabled until then.
		 */
		public void doBindService() {
			pauseBtn.setEnabled(false);
			mIsBound = getActivity().bindService(
					new Intent(getActivity(), DownloadFileService.class),
					mConnection, 0);
		}

		/**
		 * Safe to call more than once because mIsBound is cleared after the first unbind.
		 */
		public void doUnbindService() {
			if (mIsBound) {
				// If we have received the service, and hence registered with
				// it, then now is the time to unregister.
				getActivity().unbindService(mConnection);
				mIsBound = false;
				Log.d(TAG, "Unbind to DownloadMusicHelper");
			}
		}

		@Override
		public void onResume() {
			super.onResume();
			// Registers on resume and removes in onPause, so callbacks only reach a resumed
			// fragment.
			DownloadMusicHelper.getInstance().addCallback(this);
			doBindService();
		}
		
		@Override
		public void onPause() {
			super.onPause();
			DownloadMusicHelper.getInstance().removeCallback(this);
			doUnbindService();
		}

		@Override
		public void onDestroyView() {
			super.onDestroyView();
		}

		/**
		 * Converts the adapter position into a child index. For example, with first visible 5,
		 * position 7 is child 2. An off-screen row gives null, so getView builds a detached view
		 * and nothing visible changes.
		 */
		private void updateChildView(int position) {
			int first = this.getListView().getFirstVisiblePosition();
			View view = this.getListView().getChildAt(position - first);
			this.getListView()
					.getAdapter()
					.getView(position, view, this.getListView());
		}

		/**
		 * Returns null when the position is not currently on screen.
		 */
		private View getChildView(int position) {
			int first = this.getListView().getFirstVisiblePosition();
			View view = this.getListView().getChildAt(position - first);
			return view;
		}

		/**
		 * Scans the adapter cursor for the row whose song_id equals key, counting positions from
		 * 0, then redraws that row. state and progress are not used here.
		 */
		@Override
		public void onProgress(final String key, final int state,
				final int progress) {
			try {
				Cursor c = downloadingAdapter.getCursor();
				// For an empty cursor, isAfterLast is true at once, so the loop does not run. A
				// null cursor before the first load throws and is logged below.
				c.moveToFirst();
				int position = 0;
				while (c.isAfterLast() == false) {
					if (c.getString(
							c.getColumnIndexOrThrow("song_id"))
							.equals(key)) {
						updateChildView(position);
						break;
					}
					c.moveToNext();
					position++;
				}
			} catch (Exception e) {
				Log.w(TAG, "Fail to update progress: " + e.toString());
			}
		}

		@Override
		public void onActivityCreated(Bundle savedInstanceState) {
			super.onActivityCreated(savedInstanceState);

			setEmptyText(getResources().getString(
					R.string.LABEL_DOWNLOADING_NoSong));

			// Starts empty. onLoadFinished supplies the cursor of rows still waiting for a file.
			downloadingAdapter = new DownloadingCursorAdapter(getActivity(),
					null);
			setListAdapter(downloadingAdapter);
			setListShown(false);
			
			getLoaderManager().initLoader(SONG_LOADER_ID, null, this);
		}

		/**
		 * Rows in this tab ignore clicks.
		 */
		@Override
		public void onListItemClick(ListView l, View v, int position, long id) {
		}

		@Override
		public Loader<Cursor> onCreateLoader(int id, Bundle args) {
			// Serves the only loader id this fragment uses. A null sort order leaves row order to
			// the provider.
			CursorLoader loader = new CursorLoader(
					getActivity(),
					LocalSongContract.CONTENT_URI,
					MelnolinContentManager.PROJECTION_LOCAL_SONG_LITE,
					"song_data_path is null", null, null);
			return loader;
		}

		@Override
		public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
			// As in the other tab, the loader keeps ownership of the old cursor.
			downloadingAdapter.swapCursor(cursor);
			if (isResumed()) {
				setListShown(true);
			} else {
				setListShownNoAnimation(true);
			}
		}

		@Override
		public void onLoaderReset(Loader<Cursor> loader) {
			downloadingAdapter.swapCursor(null);
		}

		@Override
		public View onCreateFooterView(LayoutInflater inflater,
				ViewGroup container, Bundle savedInstanceState) {
			View footerView = inflater.inflate(R.layout.footer_download_center,
					container, false);

			// start pause btn
			pauseBtn = (Button) footerView.findViewById(R.id.pauseBtn);
			pauseBtn.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					// mBoundService is not null here because the button is enabled only while
					// connected.
					if(mBoundService.isPaused()){
						// Resumes only when downloads are allowed. Otherwise, it shows alert 9107
						// for a paid account that isOpened reports false for, and alert 2 with
						// m9_4_1 for all others.
						if(MelnolinAccountManager.getInstance().allowDownload()){ //有續訂
							pauseBtn.setBackgroundResource(R.drawable.function_pause_btn);
							mBoundService.resumeAll();
							Toast.makeText(getActivity(), "繼續下載", Toast.LENGTH_LONG).show();
							sendEventToGA("14.10 繼續下載");
						}else{
							if (MelnolinAccountManager.getInstance().isPaidUser() 
									&& !MelnolinAccountManager.getInstance().isOpened()) {
								MelnolinAlert alert = new MelnolinAlert();
								AlertDialog cDialog = alert.create(getActivity(),
										9107);
								cDialog.show();
							} else {
								MelnolinAlert alert = new MelnolinAlert();
								AlertDialog payDialog = alert.create(getActivity(),
										2,
										getActivity().getString(R.string.m9_4_1));
								payDialog.show();
							}
						}
					}else{
						// Pausing needs no account check. The background changes before the
						// service call.
						pauseBtn.setBackgroundResource(R.drawable.function_pause_un_btn);
						mBoundService.pauseAll();
						Toast.makeText(getActivity(), "停止下載", Toast.LENGTH_LONG).show();
						sendEventToGA("14.9 暫停下載");
					}
				}	
			});
			// end of pause btn

			Button deleteBtn = (Button) footerView.findViewById(R.id.deleteBtn);
			deleteBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View clickedView) {
					// avoid double click
					if (!ActionGate.isRapidClick()) {
						// Unlike the downloaded tab, this passes the pending songs themselves as
						// an ArrayList extra.
						ArrayList<Song> pendingDownloadSongsList = LocalSong
								.newArrayFromCursor(downloadingAdapter
										.getCursor());
						if ((pendingDownloadSongsList == null)
								|| (pendingDownloadSongsList.size() <= 0)) {
							GPhoneUtil.alert(getActivity(), "目前尚未有歌曲.");
						} else {
							// GA追踪
							sendEventToGA("14.3 刪除");
							Intent intent = new Intent(getActivity(),
									DeleteDownloadSongListActivity.class);
							intent.putExtra("ARGS_SONG_LIST",
									pendingDownloadSongsList);

							intent.putExtra(getString(R.string.ISEDIT), true);
							startActivity(intent);
							BaseService.switchUI(getActivity());
						}
					}
				}
			});

			return footerView;
		}
		
		/**
		 * An way to send ui event to google analysis.
		 * @param eventValue The text of event
		 */
		final void sendEventToGA(String eventValue) {
			// Same event format as DownloadFragment: fixed category and action, value 1.
			MelnolinTracker.getInstance(getActivity()).sendEventToGA(
					"UI操作", "點擊", eventValue, 1L);
		}

		/**
		 * The DownloadMusicHelper callback, not the lifecycle onPause(). It only changes the
		 * button background and leaves its enabled state alone.
		 */
		@Override
		public void onPause(boolean paused) {
			if(paused){
				pauseBtn.setBackgroundResource(R.drawable.function_pause_un_btn);
			}else{
				pauseBtn.setBackgroundResource(R.drawable.function_pause_btn);
			}
		}
	}
}
