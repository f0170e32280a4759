/*
 * Builds the personal music home screen: a RecyclerView whose header holds navigation rows, a row
 * of collection shortcuts with counts and a playlist title row, followed by the user's own
 * playlists. initFragmentView assembles the header and adapter and applies the saved list or grid
 * mode. updateFragmentView then syncs (unless offline) and restarts cursor loaders, whose
 * callbacks swap in the playlist cursor and write counts into label views captured while the
 * header was built. A header button opens a dialog that validates a new playlist name, sends the
 * whole playlist set to a server API, and writes the accepted result to the content provider.
 */
package com.melnolin.gPhone.fragment;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.tordenia.async.SimulateAsyncTask;
import com.tordenia.ui.RecyclerViewAdapter.HeaderRecyclerViewHolder;
import com.tordenia.ui.RecyclerViewUtility.ItemDecoration.ItemDecorationLeftRightSpaceNoHeaderDivider;
import com.tordenia.ui.RecyclerViewUtility.ItemDecoration.MarginDecorationHeaderNoDecoration;
import com.tordenia.ui.RecyclerViewUtility.RecyclerViewUtility;
import com.tordenia.utility.DeviceUtility2;
import com.melnolin.MelnolinApi.ApiResponse;
import com.melnolin.Tracker.AnalyticsTracker;
import com.melnolin.Tracker.TrackEvents;
import com.melnolin.account.AccountManager2;
import com.melnolin.account.AccountPrefs;
import com.melnolin.gPhone.R;
import com.melnolin.gPhone.activity.MenuDrawerActivity;
import com.melnolin.gPhone.adapter.RecyclerViewAdapter.MelnolinRecyclerViewAdapter.MyMelnolinPlaylistRVCAdapter;
import com.melnolin.gPhone.exception.DuplicateLoginExceptionHandlerActivity;
import com.melnolin.gPhone.listener.MyMelnolinPlaylistClickListener;
import com.melnolin.gPhone.view.MelnolinAlert;
import com.melnolin.gPhone.view.MelnolinPopupWindowUtility;
import com.melnolin.gPhone.view.PopupListHolder;
import com.melnolin.gPhone.view.UIRowFactory;
import com.melnolin.gPhone.widget.AddPlaylistSong;
import com.melnolin.model.UserPlaylist;
import com.melnolin.provider.CollectAlbumContract;
import com.melnolin.provider.CollectPodcastContract;
import com.melnolin.provider.CollectSingerContract;
import com.melnolin.provider.MelnolinContentManager;
import com.melnolin.provider.PlaylistContract;
import com.melnolin.provider.SongContract;
import com.melnolin.restapi.SetPlayListApi;
import app.screens.TrackerLabels;
import app.sync.SyncHelper;
import app.ui.holder.ButtonRowHolder;
import dialog.DialogHelper;
import layout.ColumnLayoutHelper;
import layout.LayoutMetrics;
import menu.MenuItemTag;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.UUID;

public class MyMelnolinFragment extends RecyclerViewFragment implements
        View.OnClickListener {

	private final static String TAG = MyMelnolinFragment.class.getSimpleName();

	/**
	 * Label views captured by addCollectionRow so the loader callbacks can write counts into them;
	 * any row not built stays null, which setCountText tolerates.
	 */
	private TextView collectPlaylistCountView, podcastCountView, albumCountView,
			singerCountView, collectSongCountView;
	private MyMelnolinPlaylistRVCAdapter playlistAdapter;

	/**
	 * Loader ids, matched against loader.getId() in every callback; each id must stay unique
	 * within this fragment's LoaderManager.
	 */
	private final int LOADER_ID_PLAYLIST = 10, LOADER_ID_COLLECT_PLAYLIST = 20,
			LOADER_ID_PODCAST = 30, LOADER_ID_ALBUM = 40, LOADER_ID_SINGER = 50,
			LOADER_ID_SONG = 60;

	private MyMelnolinPlaylistClickListener playlistListener = null;

	private View headerView;
	private LayoutMetrics layoutMetrics = null;
	private EditText playlistNameInput = null;
	/**
	 * Holds whatever DialogHelper.toggleLoading returns, so each show or hide call must be given
	 * the previous value and have its result stored back here.
	 */
	private AlertDialog playlistDialog = null;
	private PopupListHolder popupHelper = null;

	/**
	 * Counts playlist save requests still awaiting a server reply; the loading indicator is hidden
	 * only once this returns to zero.
	 */
	private int pendingRequestCount;
	/**
	 * Grid column count read from resources, used both for the column metrics and for the grid
	 * layout's span setup.
	 */
	private int spanCount;

	/**
	 * Shared by all loaders; the id decides which query is built and which view the finished
	 * cursor updates.
	 */
	private LoaderManager.LoaderCallbacks<Cursor> loaderCallbacks = new LoaderManager.LoaderCallbacks<Cursor>() {
		@Override
		public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
			Log.e(TAG, "onLoadFinished: " + loader.getId());
			// Results that arrive after the fragment is gone are dropped so no views of a dead
			// fragment are touched.
			if (isFragmentAlive() == false)
				return;

			if (cursor == null)
				return;

			// The playlist result is handled apart from the chain below: the adapter takes the
			// cursor, the header title gets the row count, and the list, hidden since
			// initFragmentView, is shown.
			if (loader.getId() == LOADER_ID_PLAYLIST) {
				playlistAdapter.swapCursor(cursor);
				setCountText(
						(TextView) headerView.findViewById(androidx.media.R.id.title),
						getString(R.string.my_music_playlist_title), cursor.getCount());
				showContent(true);
			}

			// Each collection title gets a newline and a space appended, so a count of 7 reads as
			// the title, then " 7" on a second line.
			if (loader.getId() == LOADER_ID_COLLECT_PLAYLIST) {
				setCountText(collectPlaylistCountView,
						getString(R.string.my_music_collect_playlist_title)+"\n ", cursor.getCount());
			} else if (loader.getId() == LOADER_ID_PODCAST) {
				setCountText(podcastCountView,
						getString(R.string.my_music_collect_podcast_title)+"\n ", cursor.getCount());
			} else if (loader.getId() == LOADER_ID_ALBUM) {
				setCountText(albumCountView,
						getString(R.string.my_music_collect_album_title)+"\n ", cursor.getCount());
			} else if (loader.getId() == LOADER_ID_SINGER) {
				setCountText(singerCountView,
						getString(R.string.my_music_collect_singer_title)+"\n ", cursor.getCount());
			}else if (loader.getId() == LOADER_ID_SONG) {
				Log.e(TAG, "onLoadFinished LOADER_ID_COLLECT_SONG");
				setCountText(collectSongCountView,
						getString(R.string.singer_page_collect_song_title_collectsong)+"\n ", cursor.getCount());
			}
		}

		@Override
		public void onLoaderReset(Loader<Cursor> loader) {
		}

		@Override
		public Loader<Cursor> onCreateLoader(int id, Bundle bundle) {

			// Own playlists are rows of type 1 to 3 and collected playlists are type 4, both
			// without rows flagged deleted, in sort_index order.
			if (id == LOADER_ID_PLAYLIST) {
				return new CursorLoader(getActivity(),
						PlaylistContract.CONTENT_URI, null,
						"deleted!=1 AND type>0 AND type<4", null,
						"sort_index ASC");
			} else if (id == LOADER_ID_COLLECT_PLAYLIST) {
				return new CursorLoader(getActivity(),
						PlaylistContract.CONTENT_URI, null,
						"deleted!=1 AND type=4", null,
						"sort_index ASC");
			} else if (id == LOADER_ID_PODCAST) {
				return new CursorLoader(getActivity(),
						CollectPodcastContract.CONTENT_URI, null, null, null, null);
			} else if (id == LOADER_ID_ALBUM) {
				return new CursorLoader(getActivity(), CollectAlbumContract.CONTENT_URI,
						null, null, null, null);
			} else if (id == LOADER_ID_SINGER) {
				return new CursorLoader(getActivity(),
						CollectSingerContract.CONTENT_URI, null, null, null, null);
			}

			// The collect-song playlist id comes from AddPlaylistSong; when none is stored, the
			// fixed id written here is used instead.
			String playlistID = AddPlaylistSong.getCollectPlaylistId(getActivity());
			if (TextUtils.isEmpty(playlistID))
				playlistID = "9473E591-E7FC-4CB0-8DD7-B6F9E6B9CE56";

			if (id == LOADER_ID_SONG) {
				return new CursorLoader(getActivity(),
						SongContract.CONTENT_URI,
						null,
						"playlist_id=?",
						new String[] { playlistID },
						"sort_index ASC");
			}

			// Any id not handled above gets no loader.
			return null;
		}
	};

	public MyMelnolinFragment(){
		super();

	}

	@Override
	protected void initFragmentView(ViewGroup viewGroup,
			LayoutInflater inflater, ViewGroup container, Bundle icicle) {
		Log.e(TAG, "initFragmentView");
		super.initFragmentView(viewGroup, inflater, container, icicle);

		// The span count and the two fractions decide layoutMetrics.margin, which every header row
		// below uses as its side spacing.
		spanCount = getResources().getInteger(R.integer.grid_span_count);
		layoutMetrics = ColumnLayoutHelper.calculate(getActivity(),
				spanCount, 0.05, 0.33);

		LinearLayout topView = new LinearLayout(getActivity());
		topView.setOrientation(LinearLayout.VERTICAL);
		addMenuRow(inflater, topView, getString(R.string.my_music_download_title),
				R.drawable.download_icon, (int) layoutMetrics.margin);
		addMenuRow(inflater, topView, getString(R.string.my_music_recent_title),
				R.drawable.history_icon,(int) layoutMetrics.margin);
		addMenuRow(inflater, topView, getString(R.string.my_music_song_title),
				R.drawable.song_icon,(int) layoutMetrics.margin );
		// The realtime row, like the podcast shortcut in addCollectionSection, exists only when
		// the account has a pay type id.
		if (AccountManager2.getInstance().hasPayTypeId())
			addMenuRow(inflater, topView, getString(R.string.my_music_realtime_title),
					R.drawable.realtime_icon, (int) layoutMetrics.margin);

		addCollectionSection(inflater, topView);

		// headerView must be set before showListLayout or showGridLayout runs, since both wrap it
		// in a ButtonRowHolder to swap the mode button icon.
		headerView = UIRowFactory.createTitleRow(getActivity(), topView,
				getString(R.string.my_music_playlist_title), headerClickListener,
				(int) layoutMetrics.margin);
		topView.addView(headerView);

		HeaderRecyclerViewHolder headerViewHolder = new HeaderRecyclerViewHolder(
				topView);
		playlistListener = new MyMelnolinPlaylistClickListener(this);
		playlistAdapter = new MyMelnolinPlaylistRVCAdapter(getActivity(), null,
				playlistListener);
		playlistAdapter.setHeader(headerViewHolder);

		// Needs playlistAdapter to exist, because its current capacity is the default when no mode
		// was saved; 1000 selects the list and any other value the grid.
		int layoutConfig = getLayoutModePreference();
		if (layoutConfig == 1000)
        	showListLayout();
		else
			showGridLayout();

		setAdapter(playlistAdapter);

		showContent(false); // Hidden until the playlist loader has finished
	}

	@Override
	protected void updateFragmentView(Bundle arguments) {
		Log.e(TAG, "updateFragmentView");
		AnalyticsTracker.sendScreenName(getActivity(),
				TrackerLabels.myMusicHome);
		syncPlaylists();
	}

	@Override
	protected int getLayoutId() {
		return R.layout.my_melnolin_page;
	}

	@Override
	public void onClick(View view) {

		// The row label was stored as the tag, so dispatch compares it with the same localized
		// strings the rows were built from.
		Object tag = view.getTag();

		if (view.getId() == R.id.menu_body_layout) {

			final String tagName = (String) tag;
			// These four rows do not push a fragment here; they send source and target fragment
			// ids through resultListener for the host to act on.
			if (tagName.equals(getString(R.string.my_music_download_title))) {

				Bundle b = new Bundle();
				b.putInt("FROM_FRAGMENT_ID", 2000);
				b.putInt("TO_FRAGMENT_ID", 2001);
				resultListener.onResult(b);

			} else if (tagName.equals(getString(R.string.my_music_recent_title))) {

				Bundle b = new Bundle();
				b.putInt("FROM_FRAGMENT_ID", 2000);
				b.putInt("TO_FRAGMENT_ID", 2002);
				resultListener.onResult(b);

			} else if (tagName.equals(getString(R.string.my_music_song_title))) {
				Bundle b = new Bundle();
				b.putInt("FROM_FRAGMENT_ID", 2000);
				b.putInt("TO_FRAGMENT_ID", 2007);
				resultListener.onResult(b);

			} else if (tagName
					.equals(getString(R.string.my_music_realtime_title))) {
				Bundle b = new Bundle();
				b.putInt("FROM_FRAGMENT_ID", 2000);
				b.putInt("TO_FRAGMENT_ID", 2008);
				resultListener.onResult(b);

			} else if (tagName
					.equals(getString(R.string.my_music_collect_playlist_title))) {
				pushFragment(new CollectPlaylistListFragment(),
						getString(R.string.collect_song_collect_playlist_title));

			} else if (tagName
					.equals(getString(R.string.my_music_collect_podcast_title))) {
				pushFragment(new CollectPodcastListFragment(),
						getString(R.string.collect_podcast_list_title));

			} else if (tagName
					.equals(getString(R.string.my_music_collect_album_title))) {
				pushFragment(new CollectAlbumListFragment(),
						getString(R.string.collect_album_list_title));
			} else if (tagName
					.equals(getString(R.string.my_music_collect_singer_title))) {
				// The singer list receives its query (provider URI, selection, sort order) and its
				// empty-state text as arguments instead of building them itself.
				Fragment fragment = new InterestSingerListFragment();
				Bundle bundle = new Bundle();
				bundle.putParcelable("CONTENT_URI",
						CollectSingerContract.CONTENT_URI);
				bundle.putString("SELECTION", "deleted!=1");
				bundle.putString("SORT_ORDER", "sort_index DESC");
				bundle.putString("EMPTY_TEXT", "還沒收藏任何歌手喔！");
				fragment.setArguments(bundle);

				pushFragment(fragment,
						getString(R.string.interest_singer_list_title));
			}else if (tagName
					.equals(getString(R.string.singer_page_collect_song_title_collectsong))) {


				// Uses the same fallback id as the song loader so both resolve to the same
				// playlist when none is stored.
				String playlistID = AddPlaylistSong.getCollectPlaylistId(getActivity());
				if (TextUtils.isEmpty(playlistID))
					playlistID = "9473E591-E7FC-4CB0-8DD7-B6F9E6B9CE56";

				Fragment fragment = new CollectSongListFragment();
				Bundle bundle = new Bundle();
				bundle.putString("PLAYLIST_ID", playlistID);
				fragment.setArguments(bundle);
				pushFragment(fragment, getString(R.string.collect_menu_title_collectsong));
			}

		}
	}

	/**
	 * The count is appended only when positive: a count of 0 leaves just the text, and 12 appends
	 * "12".
	 */
	private void setCountText(TextView textView, String text, int count) {
		if (textView == null)
			return;
		textView.setText(text + ((count > 0) ? String.valueOf(count) : ""));
	}

	/**
	 * Builds one full-width navigation row and appends it to topView.
	 */
	private void addMenuRow(LayoutInflater inflater, LinearLayout topView,
			String menuName, int imageId,int margin ) {
		View menuView = null;

		menuView = inflater.inflate(R.layout.full_width_row_no_padding,
				topView, false);
		menuView.setOnClickListener(this);

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);

		params.setMargins(margin,0,margin,0);

		LinearLayout menuBodyLayout = (LinearLayout) menuView
				.findViewById(R.id.menu_body_layout);
		// Margins go on the inner body layout, which is also the view that carries the tag onClick
		// reads.
		menuBodyLayout.setLayoutParams(params);
		menuBodyLayout.setTag(menuName);

		ImageView imageView = (ImageView) menuView
				.findViewById(R.id.menu_row_imageView);
		imageView.setImageDrawable(getResources().getDrawable(imageId));

		TextView textView = (TextView) menuView.findViewById(R.id.TitleView);
		textView.setPadding(margin,0,0,0);
		textView.setText(menuName);

		topView.addView(menuView);
	}

	/**
	 * Builds one shortcut inside the horizontal collection strip and records its title view for
	 * later counts.
	 */
	private void addCollectionRow(LayoutInflater inflater,
			LinearLayout topView, String collectionName, int imageId, int margin) {
		View menuView = null;

		menuView = inflater.inflate(R.layout.collection_subitem_row, topView,
				false);
		menuView.setOnClickListener(this);

		// Zero width with weight 1 makes every shortcut in the strip take an equal share; with
		// four shortcuts each gets a quarter.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		params.weight = 1;
		params.gravity = Gravity.CENTER;

		params.setMargins(0,0,0,0);

		LinearLayout collectionBodyLayout = (LinearLayout) menuView
				.findViewById(R.id.menu_body_layout);
		collectionBodyLayout.setLayoutParams(params);
		collectionBodyLayout.setTag(collectionName);

		ImageView imageView = (ImageView) menuView
				.findViewById(R.id.menu_row_imageView);
		imageView.setImageDrawable(getResources().getDrawable(imageId));

		TextView textView = (TextView) menuView
				.findViewById(R.id.TitleView);
		// The title view is kept in the field matching the collection name; a name matching none
		// is shown but never updated with a count.
		if (collectionName
				.equals(getString(R.string.my_music_collect_playlist_title))) {
			collectPlaylistCountView = textView;
		} else if (collectionName
				.equals(getString(R.string.my_music_collect_podcast_title))) {
			podcastCountView = textView;
		} else if (collectionName
				.equals(getString(R.string.my_music_collect_album_title))) {
			albumCountView = textView;
		}  else if (collectionName
				.equals(getString(R.string.my_music_collect_singer_title))) {
			singerCountView = textView;
		}else if (collectionName
				.equals(getString(R.string.singer_page_collect_song_title_collectsong))) {
			collectSongCountView = textView;
		}
		// Only the bare name is shown until the matching loader delivers a count.
		textView.setText(collectionName);
		topView.addView(menuView);
	}

	/**
	 * Adds a section title followed by one horizontal strip of collection shortcuts.
	 */
	private void addCollectionSection(LayoutInflater inflater,
			LinearLayout topView) {
		topView.addView(UIRowFactory.createTitledRow(getActivity(), topView,
				getString(R.string.my_music_favorite_title), null, "",
				(int) layoutMetrics.margin));

		LinearLayout menuLayout = new LinearLayout(getActivity());
		menuLayout.setOrientation(LinearLayout.HORIZONTAL);

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		// Bottom margin separates the strip from the playlist title row that follows.
		params.setMargins((int) layoutMetrics.margin, 0, (int) layoutMetrics.margin, (int) layoutMetrics.margin);
		menuLayout.setLayoutParams(params);

		addCollectionRow(inflater, menuLayout,
				getString(R.string.my_music_collect_playlist_title),
				R.drawable.collect_playlist_icon, (int) layoutMetrics.margin);

		// Without a pay type id there is no podcast shortcut, so podcastCountView stays null.
		if (AccountManager2.getInstance().hasPayTypeId()) {
			addCollectionRow(inflater, menuLayout,
					getString(R.string.my_music_collect_podcast_title),
					R.drawable.collect_broadcast_icon, (int) layoutMetrics.margin);
		}
		addCollectionRow(inflater, menuLayout,
				getString(R.string.my_music_collect_album_title),
				R.drawable.collect_album_icon, (int) layoutMetrics.margin);
		addCollectionRow(inflater, menuLayout,
				getString(R.string.my_music_collect_singer_title),
				R.drawable.collect_singer_icon, (int) layoutMetrics.margin);

		topView.addView(menuLayout);
	}

	private void restartLoaders() {
		if (isFragmentAlive() == false)
			return;
		// The fragment arguments are passed along, though onCreateLoader builds every query
		// without reading them.
		Bundle bundle = getArguments();
		// restartLoader discards any earlier result for the id and queries again, so counts
		// reflect the provider after a sync.
		LoaderManager.getInstance(this).restartLoader(LOADER_ID_COLLECT_PLAYLIST, bundle,
				loaderCallbacks);
		LoaderManager.getInstance(this).restartLoader(LOADER_ID_PODCAST, bundle, loaderCallbacks);
		LoaderManager.getInstance(this).restartLoader(LOADER_ID_ALBUM, bundle, loaderCallbacks);
		LoaderManager.getInstance(this).restartLoader(LOADER_ID_SINGER, bundle, loaderCallbacks);
		LoaderManager.getInstance(this).restartLoader(LOADER_ID_PLAYLIST, bundle, loaderCallbacks);

	}

	/**
	 * An offline user reloads straight from the local provider. Otherwise two sync requests are
	 * made first, and the loaders restart when that task finishes.
	 */
	private void syncPlaylists() {
		if (isFragmentAlive() == false)
			return;
		// The sync runs on a SimulateAsyncTask; the three null arguments are passed on but
		// doInBackground does not read them.
		if (AccountManager2.getInstance().isOffline())
			restartLoaders();
		else
			new SyncPlaylistAsyncTask().execute(new Integer[] { null, null, null });
	}

	@Override
	public void onResume() {
		super.onResume();
		Log.e(TAG, "onResume");
	}

	class FindCollectSongPlaylistIdAsyncTask extends SimulateAsyncTask<Integer, Integer, String> {
		@Override
		public String getTaskName() {
			return FindCollectSongPlaylistIdAsyncTask.class.getSimpleName();
		}

		@Override
		protected String doInBackground(Integer... rs) {
			Log.e(TAG, "FindCollectSongPlaylistIdAsyncTask");
			try {
				if (isFragmentAlive() == false)
					return "";

				UserPlaylist selection = MelnolinContentManager.getCollectSongPlaylist(getActivity()
						.getContentResolver());


				if(selection != null && !TextUtils.isEmpty(selection.getPlaylistId())) {
					AddPlaylistSong.setCollectPlaylistId(getActivity(), selection.getPlaylistId());
					Log.e(TAG, "FindCollectSongPlaylistIdAsyncTask will Use "+ selection.getPlaylistId());
				}
				else {
					Log.e(TAG, "FindCollectSongPlaylistIdAsyncTask will Use fake playlistID");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return "";
		}

		@Override
		protected void onPostExecute(String r) {
			syncPlaylists();
		}
	}

	/**
	 * Requests two syncs in the background, then restarts the loaders if the fragment still
	 * exists.
	 */
	class SyncPlaylistAsyncTask extends SimulateAsyncTask<Integer, Integer, String> {
		@Override
		public String getTaskName() {
			return SyncPlaylistAsyncTask.class.getSimpleName();
		}

		@Override
		protected String doInBackground(Integer... rs) {
			// Each requestSync call takes a sync type number.
			SyncHelper.requestSync(2);
			SyncHelper.requestSync(5);
			return null;
		}

		@Override
		protected void onPostExecute(String r) {
			super.onPostExecute(r);

			// The task may finish after the fragment is gone; restarting loaders then is skipped.
			if (isFragmentAlive() == false)
				return;
			restartLoaders();
		}
	}

	/**
	 * Dispatches clicks from the playlist title row by button id: add playlist, switch view mode,
	 * or open the options popup.
	 */
	private View.OnClickListener headerClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {

			if (v.getId() == R.id.mAddNewPlaylistBtn) {
				createNewPlaylistDialog().show();

			} else if (v.getId() == R.id.mBrowseTypeBtn) {
				toggleLayoutMode();
			} else if (v.getId() == R.id.gridTextMoreBtn) {
				showPopupMenu();
			}
			return;
		}
	};

	/**
	 * Capacity 1000 marks list mode, so a list switches to grid and anything else switches to
	 * list.
	 */
	private void toggleLayoutMode() {
		if (playlistAdapter.getCapacity() == 1000)
			showGridLayout();
		else
			showListLayout();
	}

	/**
	 * The mode is saved per account under a fixed key; getLayoutModePreference reads the same key.
	 */
	private void saveLayoutMode(int capacity) {
		AccountPrefs.getInstance().putInt(getActivity(),
				"UI_Browse_Type_MyMelnolinFragment_mMyMelnolinPlaylistRVCAdapter", capacity);
	}

	private int getLayoutModePreference() {
		return AccountPrefs.getInstance().getInt(getActivity(),
				"UI_Browse_Type_MyMelnolinFragment_mMyMelnolinPlaylistRVCAdapter", playlistAdapter.getCapacity());
	}

	private void showGridLayout() {

		// Old decorations are removed first so switching modes never stacks spacing from both
		// layouts.
		RecyclerViewUtility.removeAllItemDecorations(getRecyclerView());

		ButtonRowHolder holder = new ButtonRowHolder(headerView);
		// The button shows the list icon while in grid mode, so it displays the mode the next tap
		// switches to.
		holder.getAddButton().setBackground(getResources().getDrawable(R.drawable.list_icon));

		// Item spacing comes from the same column metrics used for the header margins.
		int margin = ColumnLayoutHelper.getMargin(layoutMetrics,spanCount);
		RecyclerViewUtility.setupGridLayoutWithSpanLookup(getActivity(),
				getRecyclerView(), LinearLayoutManager.VERTICAL,
				new MarginDecorationHeaderNoDecoration(getActivity(), margin),
				spanCount, playlistAdapter);
		// The adapter's capacity is the mode flag read by toggleLayoutMode and saved below; 2000
		// marks grid.
		playlistAdapter.setCapacity(2000);

		// A full refresh is needed because every item changes its view form when the mode changes.
		playlistAdapter.notifyDataSetChanged();
		saveLayoutMode(playlistAdapter.getCapacity());
	}

	private void showListLayout(){
		RecyclerViewUtility.removeAllItemDecorations(getRecyclerView());

		ButtonRowHolder holder = new ButtonRowHolder(headerView);
		// In list mode the button shows the grid icon, the mode a tap would switch to.
		holder.getAddButton().setBackground(getResources().getDrawable(R.drawable.grid_icon));

		RecyclerViewUtility.setupLinearLayout(getActivity(), getRecyclerView(), LinearLayoutManager.VERTICAL,null,false);
		ItemDecorationLeftRightSpaceNoHeaderDivider itemDecoRow = new ItemDecorationLeftRightSpaceNoHeaderDivider(
				getContext(), LinearLayoutManager.VERTICAL);
		// Left and right item insets come from integer resources, not from layoutMetrics.
		itemDecoRow.setLeftSpace(getResources().getInteger(R.integer.user_playlist_detail_margin_start));
		itemDecoRow.setRightSpace(getResources().getInteger(R.integer.user_playlist_detail_margin_end));
		getRecyclerView().addItemDecoration(itemDecoRow);
		playlistAdapter.setCapacity(1000);

		playlistAdapter.notifyDataSetChanged();
		saveLayoutMode(playlistAdapter.getCapacity());
	}

	/**
	 * Handles popup menu item clicks; every path ends by dismissing the popup.
	 */
	private View.OnClickListener popupItemClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {

			if (isFragmentAlive() == false)
				return;

			// Only the item row layout carries a MenuItemTag; a click on any other view just
			// closes the popup.
			if (view.getId() != R.id.mOPWLinearLayout) {
				popupHelper.getPopupWindow().dismiss();
				return;
			}

			MenuItemTag item = (MenuItemTag) view.getTag();
			if (item == null) {
				popupHelper.getPopupWindow().dismiss();
				return;
			}

			if (item.id == R.id.ID_menuDeletePlaylist) {

				Toast.makeText(getActivity(), getString(R.string.create_playlist_batch_delete_title), Toast.LENGTH_SHORT)
						.show();

				// The host activity is cast to MenuDrawerActivity, so this menu only works inside
				// that activity.
				MenuDrawerActivity activity = (MenuDrawerActivity) getActivity();
				Bundle bundle=new Bundle();
				// The enum argument tells the shared multi-select screen to list playlists; the
				// flag marks that it was opened from this page.
				bundle.putSerializable("ARG_ENUM_MULTIPLE_SELECT", EnumSelectListType.PLAYLIST);
				bundle.putBoolean("IS_FROM_MY_PLAYLIST", true);

				Fragment newFragment = new EnumSelectListTypeFragment();
				newFragment.setArguments(bundle);
				activity.showFragment(newFragment, true, getString(R.string.create_playlist_batch_delete_title));

			} else if (item.id == R.id.ID_menuSortPlaylist) {

				Toast.makeText(getActivity(), getString(R.string.create_playlist_sort_title), Toast.LENGTH_SHORT)
						.show();

				MenuDrawerActivity activity = (MenuDrawerActivity) getActivity();
				Bundle bundle=new Bundle();
				bundle.putSerializable("ARG_ENUM_SORT_TYPE", EnumSortListType.PLAYLIST);
				bundle.putBoolean("IS_FROM_MY_PLAYLIST", true);

				Fragment newFragment = new EnumSortListTypeFragment();
				newFragment.setArguments(bundle);
				activity.showFragment(newFragment, true, getString(R.string.create_playlist_sort_title));

			} else if (item.id == R.id.ID_menuRenamePlaylist) {
				MenuDrawerActivity activity = (MenuDrawerActivity) getActivity();
				activity.showFragment(new UpdatePlaylistFragment(), true, getString(R.string.reset_melnolin_playlist_title));
			}

			popupHelper.getPopupWindow().dismiss();
		}
	};

	/**
	 * The popup and its item list are built on first use and then reused, so the click listener
	 * set here serves every later showing.
	 */
	private void showPopupMenu() {

		if (popupHelper == null) {
			final ArrayList<MenuItemTag> menuList = MelnolinPopupWindowUtility
					.buildLocalOptionsMenu(getActivity());
			popupHelper = MelnolinPopupWindowUtility.createPopup(getActivity(),
					menuList, popupItemClickListener);
		}
		MelnolinPopupWindowUtility.showPopupSafely(getActivity(), getRecyclerView(),
				popupHelper.getPopupWindow(), Gravity.CENTER, 0, 0);
	}

	/**
	 * Returns true when there are no playlists yet or the account allows one more for the current
	 * count; otherwise shows an alert and returns false.
	 */
	private boolean canAddPlaylist() {

		// With no adapter or no playlists the account limit is not checked at all.
		if (playlistAdapter == null || playlistAdapter.getDataCount()==0)
			return true;

		if (AccountManager2.getInstance()
				.canAddSongToPlaylist(getActivity(), playlistAdapter.getDataCount()) == false) {

			String message = getString(R.string.playlist_count_exceeding_maximum_message);
			new MelnolinAlert()
					.createDialog(
							getActivity(),
							1,
							MelnolinAlert.createMessageBundle(message))
					.show();

			return false;
		}
		return true;
	}

	/**
	 * Rejects blank names and names that already exist, showing an alert for each case.
	 */
	private boolean isPlaylistNameValid(String newPlaylistName) {
		if (newPlaylistName.trim().length() == 0) {
			new MelnolinAlert()
					.createDialog(getActivity(), 1,
							MelnolinAlert.createMessageBundle("新歌單尚未輸入名稱"))
					.show();
			return false;
		} else {
			// The title match is exact and the query has no deleted filter, so any row with that
			// title blocks the name.
			Cursor cursor = getActivity().getContentResolver().query(
					PlaylistContract.CONTENT_URI, null,
					"title=?",
					new String[] { newPlaylistName },
					"sort_index ASC");
			if (cursor.getCount() > 0) {
				new MelnolinAlert()
						.createDialog(getActivity(), 1,
								MelnolinAlert.createMessageBundle("歌單名稱重複"))
						.show();
				cursor.close();
				return false;
			}
			cursor.close();
		}
		return true;
	}

	private AlertDialog createNewPlaylistDialog() {
		DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				// -1 and -2 are the platform values for the positive and negative buttons.
				case -1:	// "Ok"
					if (playlistNameInput == null)
						return;

					// Counted before validation so the loading indicator stays up for the pending
					// save request; a failed check resets the count to zero and hides it again.
					pendingRequestCount++;
					playlistDialog = DialogHelper.toggleLoading(getActivity(), playlistDialog, true);
					if (isPlaylistNameValid(playlistNameInput.getText().toString().trim()) == false ||
							canAddPlaylist() == false) {
						pendingRequestCount = 0;
						playlistDialog = DialogHelper.toggleLoading(getActivity(), playlistDialog, false);
						return;
					}

					// New playlists get a random upper-case UUID as id; the same id later picks
					// out which entry to insert rather than update.
					String playlistId = UUID.randomUUID().toString().toUpperCase();
					String playlistName = playlistNameInput.getText().toString().trim();
					UserPlaylist userPlaylist = new UserPlaylist();
					userPlaylist.setPlaylistId(playlistId);
					// The new playlist starts with follower count 3 and song count 0.
					userPlaylist.setFollowerCount(3);
					userPlaylist.setTitle(playlistName);
					userPlaylist.setSongCount(0);
					ArrayList<UserPlaylist> userPlaylists = new ArrayList<>();
					userPlaylists.add(userPlaylist);

					// The new playlist is first in the list, which syncNewPlaylists relies on when
					// it assigns type codes by position.
					syncNewPlaylists(userPlaylists, playlistId);
					AnalyticsTracker.sendEvent(getActivity(), TrackEvents.createPlaylist,
							null, null, TrackEvents.forPlaylist(playlistId), null);
				// After the Ok branch, execution falls into the Cancel label and leaves through
				// its break; Cancel itself does nothing, and the dialog is not cancelable
				// otherwise.
				case -2:	// "Cancel"
				default:
					break;
				}
			}
		};

		Context context = getActivity();
		// Create linear layout with padding to add edit text and title
		LinearLayout linearLayout = new LinearLayout(context);
		linearLayout.setOrientation(LinearLayout.VERTICAL);
		linearLayout.setPadding(50, 0, 50, 0);

		// Create dialog title
		TextView titleView = new TextView(context);
		titleView.setText(getString(R.string.create_playlist_name_hint));
		titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		titleView.setTextColor(getResources().getColor(R.color.white));
		titleView.setPadding(0, 20, 0, 40);
		titleView.setGravity(Gravity.CENTER_HORIZONTAL);
		linearLayout.addView(titleView);

		// Create edit text
		playlistNameInput = new EditText(context);
		LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		playlistNameInput.setLayoutParams(lParams);
		playlistNameInput.setHint(getString(R.string.create_playlist_input_hint));
		playlistNameInput.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		playlistNameInput.setBackground(getResources().getDrawable(R.drawable.edittext_custom));
		linearLayout.addView(playlistNameInput);

		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
		dialogBuilder
				.setView(linearLayout)
				.setPositiveButton(getString(R.string.global_alert_ok), dialogClickListener)
				.setNegativeButton(getString(R.string.global_alert_cancel), dialogClickListener)
				.setCancelable(false);

		return dialogBuilder.create();
	}

	/**
	 * Sends the new playlist together with every existing non-deleted playlist to the server, then
	 * applies the reply to the provider.
	 */
	private void syncNewPlaylists(final ArrayList<UserPlaylist> userPlaylists, final String newPlaylistID) {
		ArrayList<UserPlaylist> playlists = new ArrayList<>();
		Cursor cursor = null;
		try {
			cursor = getActivity().getContentResolver().query(
					PlaylistContract.CONTENT_URI, null,
					"deleted!=1", null,
					"sort_index ASC");
			cursor.moveToFirst();
			while (cursor.isAfterLast() == false) {
				UserPlaylist playlist = PlaylistContract.fromCursor(cursor);
				// Each existing playlist's song count is raised by one; the reply handler later
				// writes this value as its sort_index, so a playlist read with 2 is stored with
				// sort_index 3.
				playlist.setSongCount(playlist.getSongCount() + 1);
				playlists.add(playlist);
				cursor.moveToNext();
			}
		} catch (Exception e) {
			// keep whatever was read before the failure
		} finally {
			if (cursor != null)
				cursor.close();
		}
		// The new playlist stays first, followed by the existing ones in sort_index order.
		userPlaylists.addAll(playlists);

		SetPlayListApi api = new SetPlayListApi(getActivity(), "SetPlayListCollection") {
			@Override
			public void onResult(Result result, ApiResponse r) {
				// Replies arriving after the activity is gone are ignored, leaving the pending
				// count unchanged.
				if (MyMelnolinFragment.this.isActivityAlive() == false)
					return;

				pendingRequestCount--;
				// A transport error and a failed result both end with a toast; the loading
				// indicator is hidden only if no other request is still pending.
				if (r.getError() != null) {
					if (pendingRequestCount == 0)
						playlistDialog = DialogHelper.toggleLoading(MyMelnolinFragment.this.getActivity(), playlistDialog, false);

					Toast.makeText(MyMelnolinFragment.this.getActivity(),"歌單新增失敗",Toast.LENGTH_SHORT).show();
					DeviceUtility2.hideKeyboard(MyMelnolinFragment.this.getActivity());
					return;
				}

				if (result.isSuccess == false) {
					if (pendingRequestCount == 0)
						playlistDialog = DialogHelper.toggleLoading(MyMelnolinFragment.this.getActivity(), playlistDialog, false);

					Toast.makeText(MyMelnolinFragment.this.getActivity(),"歌單新增失敗",Toast.LENGTH_SHORT).show();
					return;
				}

				// The entry with the new id is inserted with the account's nickname and user id;
				// every other entry is updated by id with its new sort_index, the server timestamp
				// and a content-updated flag.
				for(UserPlaylist info : userPlaylists) {
					if (newPlaylistID.equals(info.getPlaylistId())) {
						ContentValues values = PlaylistContract.toContentValues(info);
						values.put("nick_name", AccountManager2.getInstance().getNickname1());
						values.put("userid", AccountManager2.getInstance().getUid());
						MyMelnolinFragment.this.getActivity().getContentResolver().insert(PlaylistContract.CONTENT_URI, values);
					} else {
						Uri uri = Uri.withAppendedPath(PlaylistContract.CONTENT_URI, info.getPlaylistId());
						ContentValues values = new ContentValues();
						values.put("sort_index", info.getSongCount());
						values.put("ts", result.timestamp);
						values.put("content_updated", 1);
						MyMelnolinFragment.this.getActivity().getContentResolver().update(uri, values, null, null);
					}
				}

				if(pendingRequestCount == 0)
					playlistDialog = DialogHelper.toggleLoading(MyMelnolinFragment.this.getActivity(), playlistDialog, false);
			}

			@Override
			public void onDuplicateLogin(Context context) {
				DuplicateLoginExceptionHandlerActivity.switchUi(context);
			}
		};
		// Type codes are by position: the first entry gets 1 and all others 3, so four playlists
		// give 1, 3, 3, 3; with one playlist the second fill covers an empty range.
		int[] types = new int[userPlaylists.size()];
		Arrays.fill(types, 0, 1, 1);
		Arrays.fill(types, 1, userPlaylists.size(),	3);
		api.setPlaylists(userPlaylists, types);
	}
}
