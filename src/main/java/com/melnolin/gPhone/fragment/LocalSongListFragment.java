/*
 * Lists the locally stored songs in a RecyclerView, filtered by a live title search, under a
 * header with shuffle play, sort and multi-select entries. initFragmentView builds the header, the
 * footer, the adapter and the search helper, then starts the loader. Each search change restarts
 * that same loader. Its background load queries the local song provider, hands the cursor to the
 * adapter and sums song sizes into totalSongSize. onLoadFinished then commits the adapter's
 * pending items and fills the header and footer from the count and that sum. Header taps either
 * queue the loaded list with a random start or push a sort or selection fragment.
 */
package com.melnolin.gPhone.fragment;

import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.RecyclerView;

import com.tordenia.ui.RecyclerViewUtility.RecyclerViewUtility;
import com.tordenia.utility.RandomUtility;
import com.tordenia.utility.TimeUtils;
import com.melnolin.ChromeCast.ChromeCast;
import com.melnolin.Tracker.AnalyticsTracker;
import com.melnolin.Tracker.TrackEvents;
import com.melnolin.gPhone.R;
import com.melnolin.gPhone.adapter.RecyclerViewAdapter.MelnolinRecyclerViewAdapter.LocalSongRVLAdapter;
import com.melnolin.gPhone.adapter.RecyclerViewAdapter.RecyclerViewHolder.UiListSongFooterViewHolder;
import com.melnolin.gPhone.listener.PlaySourceType;
import com.melnolin.gPhone.listener.UiListSongClickListener;
import com.melnolin.gPhone.service.MediaPlayerHelper;
import com.melnolin.gPhone.utility.SearchUtility;
import com.melnolin.gPhone.view.MelnolinAlert;
import com.melnolin.model.Song;
import com.melnolin.provider.LocalSongContract;
import com.melnolin.service.SongPlayScopeUtility;

import java.util.ArrayList;

import layout.ColumnLayoutHelper;

/**
 * 本機音樂
 */
public class LocalSongListFragment extends RecyclerViewFragment implements OnClickListener {
	// Fragment標籤
	private static final String TAG = LocalSongListFragment.class.getSimpleName();

	/* 標題 */
	private View headerView = null;
	/* Song List */
	private LocalSongRVLAdapter songAdapter;
	/**
	 * Click handler bound to the adapter, built with the LOCAL_SONG play source type.
	 */
	private UiListSongClickListener songClickListener;
	/**
	 * Sum of the song_size column over the last loaded cursor. It is written on the loader's
	 * background thread and read later in onLoadFinished, which formats it as minutes.
	 */
	private int totalSongSize = 0;
	/**
	 * Created in initFragmentView and handed to the adapter. onLoadFinished rewrites its texts and
	 * visibility after every load.
	 */
	private UiListSongFooterViewHolder footerHolder;
	/* 搜尋功能 */
	private SearchUtility searchUtility;
	/**
	 * Its text changes reach searchUtility through the TextWatcher added in initFragmentView.
	 */
	private EditText searchEditText;
	
	@Override
	protected int getLayoutId() {
		return R.layout.fragment_local_song_list;
	}
	/**
	 * 列出所有歌曲的Loader回呼物件
	 */
	private LoaderManager.LoaderCallbacks<Cursor> loaderCallbacks = new LoaderManager.LoaderCallbacks<Cursor>() {
		// 當回傳Loader結果時被呼叫
		@Override
		public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
			Log.e(TAG, "onLoadFinished");
			// Nothing below runs unless isFragmentAlive is true, so headerView and footerHolder
			// are only touched while the fragment is live.
			if (!isFragmentAlive()) {
				return;
			}
			// Called before getDataCount, so the count read below comes after the adapter takes in
			// this load's items.
			songAdapter.commitPendingItems();
			showContent(true);
			
			int songCount = songAdapter.getDataCount();
			Log.e(TAG, "songCount: "+songCount);
			StringBuilder sb = new StringBuilder();
			TextView titleText = (TextView)headerView.findViewById(R.id.list_song_title_countTextView);			
			// Above the shuffle cap, the header names the cap and the footer shows only the song
			// count. For example, if maxPlayCount were 200 and 350 songs loaded, the header would
			// show 200 and the footer only 350 songs. At or below the cap, the footer's icon and
			// duration also show.
			if (songCount > SongPlayScopeUtility.maxPlayCount) {
				sb.append("隨機播放(" + SongPlayScopeUtility.maxPlayCount + "首)");
				footerHolder.titleTextView.setText("共"+songCount+"首");
				footerHolder.iconImage.setVisibility(View.GONE);
				footerHolder.countTextView.setVisibility(View.GONE);

			} else {
				sb.append("隨機播放");
				footerHolder.titleTextView.setText("共"+songCount+"首");
				footerHolder.iconImage.setVisibility(View.VISIBLE);
				footerHolder.countTextView.setVisibility(View.VISIBLE);

				// totalSongSize was computed in loadInBackground for this same cursor.
				footerHolder.countTextView.setText(TimeUtils.formatMinutes(totalSongSize));
			}
			titleText.setText(sb.toString());

		}

		@Override
		public Loader<Cursor> onCreateLoader(int id, Bundle args) {

			String[] selectionArgs = null;
			String selection = null;

			// With no search text, every row with a data path is listed. Otherwise the title must
			// contain the escaped text: the text ab becomes the bound LIKE argument %ab%, which
			// matches ab anywhere in a title. Because it is bound through ?, the text is never
			// spliced into the SQL.
			if (TextUtils.isEmpty(searchUtility.getSearchText())) {
				Log.e(TAG, "onCreateLoader 1");
				selection = "song_data_path is not null";
				
			} else {
				Log.e(TAG, "onCreateLoader 2");
				String str = searchUtility.getEscapedSearchText();
				Log.e(TAG, "str: "+str);
				selectionArgs = new String[] { "%" + str + "%" };
				selection = "song_data_path is not null AND title LIKE ?";
			}

			// 建立Loader物件
			CursorLoader cursorLoader = new CursorLoader(getActivity(), LocalSongContract.CONTENT_URI, null // projection
					, selection // selection
					, selectionArgs // selection args
					, "sort_index DESC") {
				// Runs off the main thread. It clears the adapter's stopped flag, lets the adapter
				// read the fresh cursor, then sums sizes. The cursor it returns is the one
				// onLoadFinished receives.
				@Override
				public Cursor loadInBackground() {
					 Log.e(TAG, "mSongCursorCallBack loadInBackground");
					if (songAdapter != null) {
						songAdapter.setStopped(false);
					}
					Cursor cursor = super.loadInBackground();
					if (songAdapter != null) {
						songAdapter.prepareDataArrayList(cursor);
					}
					// Assigned on the worker thread. onLoadFinished reads it only after this
					// method has returned.
					totalSongSize = computeTotalSize(cursor);
					return cursor;
				}
			};
			return cursorLoader;
		}

		// 當重設Loader時被呼叫
		@Override
		public void onLoaderReset(Loader<Cursor> loader) {
			// Empties the adapter once the loader drops its cursor.
			songAdapter.clearItems();
		}
	};
	
    /**
     * Adds song_size over every row, then puts the cursor back at its original position for later
     * readers. A null, closed or empty cursor gives 0. Any exception, such as
     * getColumnIndexOrThrow finding no song_size column, is printed, and the sum reached so far is
     * returned without restoring the position.
     */
    private int computeTotalSize(Cursor cursor) {
        int size = 0;
        if (cursor != null) {
        	try {
                if (!cursor.isClosed() && cursor.getCount() != 0) {
                	int currentCursorPos = cursor.getPosition();
                    if (!cursor.moveToFirst()) {
                        return 0;
                    }
                    do {
                        size += cursor.getInt(cursor.getColumnIndexOrThrow("song_size"));
                    } while (cursor.moveToNext());
                    // Restores the position saved before moveToFirst, so summing does not move the
                    // cursor for later readers.
                    cursor.moveToPosition(currentCursorPos);
                }
          } catch (Exception e) {
            e.printStackTrace();
          }
        }
        return size;
    }


	/**
	 * 重新啟動列出歌曲Loader
	 * 
	 * @param args Loader 參數
	 */
	private void restartSongLoader(Bundle args) {
		// 取得LoaderManager，並重新啟動
		LoaderManager.getInstance(this).restartLoader(1, args, loaderCallbacks);
	}

	/**
	 * Replaces the RecyclerView's layout params with match-parent RelativeLayout params. It sets
	 * equal left and right margins from ColumnLayoutHelper's margin, cast down to whole pixels.
	 */
	private void applyListMargins(RecyclerView recyclerView)
	{
		double recyclerViewItemMargin = 0.0;
		int maxColumnCount = getResources().getInteger(R.integer.grid_maximum_columns);

		// 傳入螢幕寬、最大分割數、margin 與 item 比例，自動計算出安排多少欄，與容器的尺寸
		recyclerViewItemMargin = ColumnLayoutHelper.calculate(getContext(), maxColumnCount, 0.05, 0.33).margin;

		RelativeLayout.LayoutParams rvContainerParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT
		);

		rvContainerParams.setMargins((int)recyclerViewItemMargin,0,(int)recyclerViewItemMargin,0);

		recyclerView.setLayoutParams(rvContainerParams);
	}

	@Override
	protected void initFragmentView(final ViewGroup rootView, LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.initFragmentView(rootView, inflater, container, savedInstanceState );
		Log.e(TAG, "initFragmentView");
		setTitle( getResources().getString(R.string.local_song) );
		RecyclerViewUtility.setupLinearLayout(getActivity(), getRecyclerView());
		applyListMargins(getRecyclerView());

		// 初始化搜尋功能
		searchUtility = new SearchUtility(new SearchUtility.OnSearchListener() {

			@Override
			public boolean shouldSearch() {
				// Hides the list while the new query runs; showContent(true) in onLoadFinished
				// brings it back.
				showContent(false);
				return true;
			}

			@Override
			public void onSearchSubmit() {
			}

			@Override
			public void onSearch(String str) {
				// Any search change restarts loader 1, so onCreateLoader rebuilds the selection
				// from the current search text.
				restartSongLoader(null);
			}
		});

		
		searchEditText = (EditText) rootView.findViewById(R.id.local_song_list_search_editText);
		// 設定軟鍵盤動作按鈕為完成
		searchEditText.setImeOptions(EditorInfo.IME_ACTION_DONE);
		// 設定收尋器改變事件的監聽器
		TextWatcher textWatcher = searchUtility.getTextWatcher();
		searchEditText.addTextChangedListener(textWatcher);

		LinearLayout headerLayout = (LinearLayout)rootView.findViewById(R.id.local_song_list_header_layout);
		// Inflated without attaching and then added by hand. The header is a child of
		// headerLayout, not a list item.
		headerView = inflater.inflate(R.layout.local_song_list_header, headerLayout, false);
		headerLayout.addView(headerView);
		RelativeLayout playRandomLayout = (RelativeLayout)headerView.findViewById(R.id.listLocalSong_playRandom_layout);
		playRandomLayout.setOnClickListener(this);
		RelativeLayout sortLayout = (RelativeLayout)headerView.findViewById(R.id.listLocalSong_sort_layout);
		sortLayout.setOnClickListener(this);
		RelativeLayout selectionLayout = (RelativeLayout)headerView.findViewById(R.id.listLocalSong_selection_layout);
		selectionLayout.setOnClickListener(this);

        // Inflated against the RecyclerView for its layout params but not attached. The adapter
        // receives the view through the holder below.
        View footerView = inflater.inflate(R.layout.layout_item_ui_list_song_footer, getRecyclerView(), false);
        footerHolder = new UiListSongFooterViewHolder(footerView);
		
		
		// 初始化歌曲adapter物件
		songAdapter = new LocalSongRVLAdapter(getActivity(), null, 111);
        // The footer is set before the first load, so onLoadFinished always has a holder to fill.
        songAdapter.setFooter(footerHolder);
		// 歌曲在點選時執行的事件
		songClickListener = new UiListSongClickListener(getActivity(), songAdapter, PlaySourceType.LOCAL_SONG);


		// 將歌曲列表的adapter和點選事件綁定
		songAdapter.setOnClickListener(songClickListener);

		// 將歌曲adapter設定到RecyclerView
		setAdapter(songAdapter);
		// First load. The args are null because onCreateLoader reads only searchUtility's text,
		// which is why searchUtility is created above.
		restartSongLoader(null);
	}

	@Override
	public void updateFragmentView(Bundle bundle) {
		Log.e(TAG, "updateFragmentView");
		// The list stays hidden until the next onLoadFinished shows it again.
		showContent(false);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.listLocalSong_playRandom_layout:
			 // While casting is available, random play is refused with a dialog and nothing is
			 // queued.
			 if (ChromeCast.isCastAvailable(getContext())) {
				 new MelnolinAlert().createDialog(getContext(), 12,
						 MelnolinAlert.createMessageBundle(getActivity().getString(R.string.cast_not_support_play_list)))
						 .show();
				 return;
			 }
			// With no loaded songs the tap does nothing.
			if (songAdapter.getDataCount() <= 0) {
				break;
			}
			ArrayList<Song> songList = songAdapter.getItems();
			if (songList != null && songList.size() > 0) {
				// Shuffle is toggled first. The whole list is then queued from the index
				// RandomUtility picks. The event logged depends on whether the song at that start
				// index is a podcast item.
				MediaPlayerHelper.toggleShuffle(getActivity(), getMediaPlayerService());
				int startIndex = RandomUtility.nextIndex(songList.size());
				MediaPlayerHelper.playSongs(getActivity(), songList, startIndex);
				if (Song.isPodcastSong(songList.get(startIndex))){
					// 回報事件紀錄
					AnalyticsTracker.sendEvent(getActivity(), TrackEvents.addToPlayQueue, TrackEvents.playOfflineUnits,
							TrackEvents.randomPlayList,
							null, TrackEvents.forItem(songList.get(startIndex).getGuid()));
				}
				else {AnalyticsTracker.sendEvent(getActivity(), TrackEvents.addToPlayQueue, TrackEvents.playOfflineSongs,
						TrackEvents.randomPlayList, null,
						TrackEvents.forTrack(songList.get(startIndex).getGuid()));}
			}
			break;
		
		case R.id.listLocalSong_selection_layout:
			// 紀錄事件-按下選取歌曲管理按鈕
			AnalyticsTracker.sendEvent(getActivity(), TrackEvents.tapMenuCheck, TrackEvents.playOfflineSongs, null, null, null);
			
			// 提供歌曲多選刪除的畫面
			Bundle bundle = new Bundle();
			// The list type travels to the pushed screen as a Serializable argument under this
			// key.
			bundle.putSerializable("ARG_ENUM_MULTIPLE_SELECT", EnumSelectListType.LOCALSONG);

			Fragment fragment = new EnumSelectListTypeFragment();
			fragment.setArguments(bundle);
			pushFragment( fragment, getString(R.string.local_song_songs_management) );

			break;
		case R.id.listLocalSong_sort_layout:
			// 提供選取歌曲列表排序類型的畫面
			Bundle bundle2 = new Bundle();
			// Same pattern as the selection screen, with the sort list type under its own key.
			bundle2.putSerializable("ARG_ENUM_SORT_TYPE", EnumSortListType.LOCALSONG);
			
			Fragment fragment2 = new EnumSortListTypeFragment();
			fragment2.setArguments(bundle2);
			pushFragment( fragment2, getString(R.string.sort_type_action_sort_by) );

			break;
		default:
			break;
		}
	}


	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}
	
}
