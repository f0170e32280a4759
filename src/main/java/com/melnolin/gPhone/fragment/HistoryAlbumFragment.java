/*
 * Shows one singer's albums as an endlessly scrolling grid backed by a local content provider. On
 * first display it deletes this singer's cached rows and starts a REST loader for page 1. Each
 * finished load stores the returned albums as provider rows, re-queries every row for the singer
 * and swaps that cursor into the adapter. The adapter's start and end offsets serve as the paging
 * state shared by the load callback and the bottom-of-list handler, while loadingMore and the
 * footer view keep a single page request in flight. Tapping a tile opens the album's details and
 * tapping its icon queues the album for playback.
 */
package com.melnolin.gPhone.fragment;

import com.google.gson.reflect.TypeToken;
import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.tordenia.ui.RecyclerViewAdapter.FooterRecyclerViewHolder;
import com.tordenia.ui.RecyclerViewAdapter.RecyclerViewBaseAdapter;
import com.tordenia.ui.RecyclerViewUtility.ItemDecoration.MarginDecoration;
import com.tordenia.ui.RecyclerViewUtility.RecyclerViewUtility;
import com.melnolin.Tracker.AnalyticsTracker;
import com.melnolin.Tracker.TrackEvents;
import com.melnolin.account.AccountManager2;
import com.melnolin.gPhone.R;
import com.melnolin.gPhone.adapter.RecyclerViewAdapter.MelnolinRecyclerViewAdapter.ToasterStyle.HistoryAlbumRVCAdapter;
import com.melnolin.gPhone.restloader.MelnolinParseTagLoader;
import com.melnolin.gPhone.restloader.MelnolinRESTLoaderResponse;
import com.melnolin.gPhone.service.MediaPlayerHelper;
import com.melnolin.gPhone.utility.ActionGate;
import com.melnolin.gPhone.utility.AppBarUtility;
import com.melnolin.model.Album;
import com.melnolin.model.MultiColumnListModel;
import com.melnolin.provider.MultiColumnListContract;
import com.melnolin.provider.MelnolinContentManager;

import java.util.ArrayList;
import java.util.HashMap;

import layout.ColumnLayoutHelper;
import app.screens.TrackerLabels;

public class HistoryAlbumFragment extends RecyclerViewFragment implements
		View.OnClickListener, RecyclerViewFragment.EndlessScrollListener
{
	private static final String TAG = HistoryAlbumFragment.class
			.getSimpleName();

	/**
	 * Both values are read from the fragment arguments in initFragmentView. The id goes into the
	 * request query, and the name is the kindtitle under which rows are stored, queried and
	 * deleted.
	 */
	private String singerId = "";
	private String singerName = "";
	private View footerView = null;
	private HistoryAlbumRVCAdapter adapter = null;
	/**
	 * Set when a next-page request starts and cleared by hideFooter; while it is set,
	 * onScrolledToBottom ignores further bottom events.
	 */
	private boolean loadingMore = false;

	@Override
	protected int getLayoutId()
	{
		return R.layout.fragment_history_album;
	}

	@Override
	protected void initFragmentView(ViewGroup container,
			LayoutInflater inflater, ViewGroup root, Bundle savedInstanceState)
	{
		Log.e(TAG, "initFragmentView");
		super.initFragmentView(container, inflater, root, savedInstanceState);
		setHasOptionsMenu(true);

		// get/unzip data from caller
		singerId = getArguments().getString("ARG_SINGERID");
		// The caller must supply arguments, and neither key has a fallback value.
		singerName = getArguments().getString("ARG_SINGERNAME");

		// footer init
		footerView = inflater.inflate(R.layout.endless_progress_bar_main, null);
		// The footer is inflated before the adapter exists so that setupAdapter can wrap it; it
		// stays invisible until a page request starts.
		footerView.setVisibility(View.INVISIBLE);
	}

	@Override
	protected void updateFragmentView(Bundle savedInstanceState)
	{
		Log.e(TAG, "updateFragmentView");
		startHistoryAlbum();

		setTitleById(-1);
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
	}

	@Override
	public void onScrolledUp()
	{
	}

	@Override
	public void onScrolledDown()
	{
	}

	@Override
	public void onScrolledToBottom()
	{
		Log.e(TAG, "onScrolledToBottom");
		if (loadingMore)
		{
			Log.e(TAG, "onEndlessScroll still loading");
		}
		else
		{
			// The next page requested is start offset plus one. For example, after page 1 returns
			// albums, start is 1 and end is 2, so page "2" is requested.
			if (hasMorePages(adapter))
			{
				// show footer
				loadingMore = true;
				footerView.setVisibility(View.VISIBLE);

				// get more data
				Bundle bundle = buildAlbumRequestBundle(Integer.toString(adapter
						.getStartOffset() + 1));
				restartAlbumLoader(bundle);
				Log.e(TAG, "onEndlessScroll has more data");
			}
			else
			{
				// hide
				hideFooter();

				Log.e(TAG, "onEndlessScroll no more data");
			}
		}
	}

	@Override
	public void onScrolledToTop()
	{
	}

	@Override
	public void onClick(View v)
	{
		// Clicks that arrive after the fragment is gone, or while there is no network, are
		// dropped.
		if (!isFragmentAlive())
		{
			return;
		}
		if (!ActionGate.checkNetwork(getActivity()))
		{
			Log.e(TAG, "!CheckUi.isRedayOnClick");
			return;
		}
		Log.e(TAG, "onClick Start");

		final MultiColumnListModel data;
		Object tag = v.getTag();
		// Only views tagged with a MultiColumnListModel carry album data; any other click returns
		// without action.
		if (tag instanceof MultiColumnListModel)
		{
			Log.e(TAG, "onClick MultiColumnListModel");
			data = (MultiColumnListModel) v.getTag();
		}
		else
		{
			data = null;
		}
		if (data == null)
			return;

		int viewId = v.getId();
		switch (viewId)
		{
		case R.id.ui_album_tile_ll_1:
		{
			AlbumInfoFragment.openAlbumInfo(getActivity(), data.getPlayId());
			break;
		}
		case R.id.album_icon:
		{
			MediaPlayerHelper.playAlbum(getActivity(), data.getPlayId(), false);

			// AnalyticsTracker
			AnalyticsTracker.sendEvent(getActivity(),
					TrackEvents.addToPlayQueue, TrackEvents.albumKey,
					TrackEvents.playIcon,
					TrackEvents.forAlbum(data.getPlayId()), null);
			break;
		}
		default:
			break;
		}
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu)
	{
		Log.e(TAG, "onPrepareOptionsMenu");
		final int id = R.id.chromeCastRouteButton;
		AppBarUtility.setMenuItemVisible(menu, id, true);
	}

	/**
	 * Example: a page 3 with albums gives start 3 and end 4, so this is true. An empty page 4 then
	 * sets both to 4, so it is false and paging stops. An end offset of 0 or less also stops
	 * paging.
	 */
	private boolean hasMorePages(RecyclerViewBaseAdapter rvca)
	{
		// stop loading more once the list holds 1000 items
		return rvca.getItemCount() < 1000
				&& rvca.getEndOffset() > 0
				&& rvca.getStartOffset() < rvca.getEndOffset();
	}

	// ****************************Logic****************************//
	private void hideFooter()
	{
		Log.e(TAG, "onLoadMoreDataFinished");
		// The guard makes repeated calls harmless, since only the first call after a request
		// changes state.
		if (loadingMore)
		{
			// hide
			loadingMore = false;
			footerView.setVisibility(View.INVISIBLE);
		}
	}

	private void setupAdapter(Cursor cursor)
	{
		// The adapter is built on the first successful load. The grid's column count comes from
		// resources, and its margin comes from ColumnLayoutHelper with the fractions 0.05 and
		// 0.33.
		if (adapter == null)
		{
			// initial adapter
			adapter = new HistoryAlbumRVCAdapter(getActivity(), null, this);
			FooterRecyclerViewHolder vh = new FooterRecyclerViewHolder(
					footerView);
			adapter.setFooter(vh);

			int col_num = getResources()
					.getInteger(R.integer.default_grid_columns);
			int columnWidth = ColumnLayoutHelper.getMargin(
					ColumnLayoutHelper.calculate(getActivity(), col_num,
							0.05, 0.33), col_num);

			RecyclerViewUtility.setupGridLayoutWithSpanLookup(getActivity(),
					getRecyclerView(), 1,
					new MarginDecoration(getActivity(), columnWidth), col_num,
					adapter);
			// The first response arrives before the adapter exists, so its page number is never
			// recorded. These seeded values of 1 and 2 make the next bottom scroll request page 2.
			adapter.setStartOffset(1);
			adapter.setEndOffset(2);
			setEndlessScrollListener(this);
			setAdapter(adapter);
		}

		Log.e(TAG, "setupToasterAdapter: " + String.valueOf(cursor.getCount()));

		
		// swapCursor
		Cursor old = adapter.swapCursor(cursor);
		if(old != null && old != cursor && old.isClosed() == false)
		{
			old.close();
		}
	}

	private void startHistoryAlbum()
	{
		Log.e(TAG, "startHistoryAlbum enter");
		if (getRecyclerView() == null)
		{
			return;
		}
		// A reload happens only when the list is empty, so returning to a populated fragment keeps
		// its rows. Old rows for this singer are deleted first so that they do not mix with the
		// fresh page 1.
		if (getRecyclerView().getAdapter() == null
				|| getRecyclerView().getAdapter().getItemCount() == 0)
		{
			Log.e(TAG, "startHistoryAlbum reload");
			deleteDbData("\u6b77\u5e74\u5c08\u8f2f", singerName);
			Bundle bundle = buildAlbumRequestBundle("1");
			showContent(false);
			restartAlbumLoader(bundle);
		}

		AnalyticsTracker.sendScreenName(getActivity(),
				TrackerLabels.singerHistoricalAlbums);
	}

	private void restartAlbumLoader(Bundle args)
	{
		final LoaderManager lm = LoaderManager.getInstance(this);
		// restartLoader with id 11 discards any loader already using that id, so each page gets a
		// new MelnolinParseTagLoader built from the new args.
		lm.restartLoader(11, args,
				loaderCallbacks);
	}

	// Private ContentProvider Method
	private void saveAlbumList(ArrayList<HashMap<String, String>> alblns,
			String kindStr, String name)
	{
		try
		{
			HashMap<String, String> cndata = new HashMap<String, String>();
			int listPos = 0;
			// Before the adapter exists the position is 1; afterwards it is the adapter's current
			// start offset. Every row in one batch receives this same value.
			if (adapter == null)
			{
				listPos = 1;
			}
			else
			{
				listPos = adapter.getStartOffset();
			}

			ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
			ContentValues cv = null;
			final String PROVIDER_AUTH = "com.melnolin.gPhone.provider";

			// cndata is refilled and cleared on each pass. buildContentValues copies its strings
			// into a fresh ContentValues, so clearing the map does not alter operations already
			// queued.
			for (HashMap<String, String> alblst : alblns)
			{
				cndata.put("functionname",
						kindStr);
				cndata.put("kindtitle", name);
				cndata.put("name",
						alblst.get("album_title"));
				cndata.put("subname",
						alblst.get("release_date"));
				cndata.put("listposition",
						Integer.toString(listPos));
				cndata.put("imageurl",
						alblst.get("pic_url"));
				cndata.put("playid",
						alblst.get("album_id"));
				cv = buildContentValues(1, cndata);
				ops.add(ContentProviderOperation
						.newInsert(MultiColumnListContract.contentUri)
						.withValues(cv).build());
				cndata.clear();
			}
			
			// Any exception here is printed and swallowed. onLoadFinished still re-queries
			// afterwards and shows whatever rows the provider holds.
			MelnolinContentManager.applyBatchInChunks(getActivity().getContentResolver(), PROVIDER_AUTH, ops);	
			
			ops.clear();
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}

	/**
	 * offset is the page number as a string and fills the page= parameter. In the two maps each
	 * key maps to itself; they are passed to the loader as the response fields to extract.
	 */
	private Bundle buildAlbumRequestBundle(String offset)
	{
		Bundle bundle = null;
		{
			bundle = new Bundle();
			HashMap<String, Object> store1 = new HashMap<String, Object>();
			HashMap<String, Object> store2 = new HashMap<String, Object>();

			store1.put("kind_title",
					"kind_title");

			Log.e(TAG, "Make singer_info_album request");
			store1.put("singer_id",
					"singer_id");
			store1.put("singer_pic_url",
					"singer_pic_url");
			store1.put("singer_intro",
					"singer_intro");
			store1.put("singer_name",
					"singer_name");
			
			// ALBUM
			store2.put("album", "album");

			// API_PARAM
			String apiTag = "singer_info_album";
			String apiParam = String.format(
					"from=android&userid=%s&singerid=%s&page=%s", AccountManager2
							.getInstance().getUid(), singerId, offset);

			bundle.putString("ARG_API_TAG", apiTag);
			bundle.putString("ARG_API_PARAM", apiParam);
			bundle.putString("ARG_PARSE_TAG_Object_Class",
					"null");
			bundle.putSerializable("ARG_PARSE_TAG_Text",
					store1);
			bundle.putSerializable(
					"ARG_PARSE_TAG_Object_keyValue", store2);
		}
		return bundle;
	}

	private LoaderManager.LoaderCallbacks<MelnolinRESTLoaderResponse> loaderCallbacks = new LoaderManager.LoaderCallbacks<MelnolinRESTLoaderResponse>()
	{
		@Override
		public Loader<MelnolinRESTLoaderResponse> onCreateLoader(int id,
				Bundle args)
		{
			Log.e(TAG, "onCreateLoader");
			return new MelnolinParseTagLoader(getActivity(), args);
		}

		@Override
		public void onLoadFinished(Loader<MelnolinRESTLoaderResponse> loader,
				MelnolinRESTLoaderResponse data)
		{
			// 已經非當下activity
			if (!isFragmentAlive())
			{
				return;
			}

			// The loader is destroyed once its result is handled, so the same result is not
			// delivered again and the next restartLoader begins fresh.
			final LoaderManager lm = LoaderManager.getInstance(HistoryAlbumFragment.this);
			final int id = loader.getId();
			lm.destroyLoader(id);

			new TypeToken<MelnolinRESTLoaderResponse<Album>>()
			{
			}.getType();

			// On a null or non-200 response nothing is stored. Content is still shown and
			// loadingMore is cleared, so the next bottom scroll can retry.
			if (data != null && data.getCode() == 200)
			{
				final ArrayList<HashMap<String, String>> albums = data
						.getObjectKeyValueArrayList();
				if (adapter != null)
				{
					// An empty page sets start and end to the same value, which makes hasMorePages
					// false. A non-empty page sets end one past the current page, for example 3
					// and 4.
					if (albums.size() == 0)
					{
						adapter.setStartOffset(data.getCurrentPage());
						adapter.setEndOffset(data.getCurrentPage());
					}
					else if (albums.size() > 0)
					{
						adapter.setStartOffset(data.getCurrentPage());
						adapter.setEndOffset(data.getCurrentPage() + 1);
					}
					Log.e(TAG,
							"adapter current page:"
									+ adapter.getStartOffset()
									+ "\nadapter total   page:"
									+ adapter.getEndOffset());
				}

				saveAlbumList(albums, "\u6b77\u5e74\u5c08\u8f2f",
						singerName);

				// The query returns every stored row for the singer, not only the new page, so the
				// adapter shows the list accumulated so far.
				Cursor cur = queryDbData(
						"\u6b77\u5e74\u5c08\u8f2f", singerName);
				setupAdapter(cur);
			}
			showContent(true);
			hideFooter();
		}

		@Override
		public void onLoaderReset(Loader<MelnolinRESTLoaderResponse> loader)
		{
			Log.e(TAG, "onLoaderReset");
		}
	};

	/**
	 * Every column is filled, with defaults where the map lacks a key: " " for username and
	 * playid, "0" for issinger, and "" for the four album picture URLs. uiType is written to
	 * uitype, which the query and delete filter on.
	 */
	private ContentValues buildContentValues(int uiType, HashMap<String, String> data)
	{
		ContentValues cv = new ContentValues();
		cv.put("functionname",
				data.get("functionname"));
		cv.put("kindtitle",
				data.get("kindtitle"));
		cv.put("name",
				data.get("name"));
		cv.put("subname",
				data.get("subname"));
		cv.put("uitype", uiType);
		cv.put("imageurl",
				data.get("imageurl"));
		cv.put("listposition",
				data.get("listposition"));
		cv.put("username", " ");
		if (data.get("username") != null)
		{
			cv.put("username",
					data.get("username"));
		}
		{
			cv.put("issinger", "0");
			if (data.get("issinger") != null)
			{
				cv.put("issinger",
						data.get("issinger"));
			}
		}
		
		if (data.get("playid") != null)
		{
			cv.put("playid",
					data.get("playid"));
		}
		else
		{
			cv.put("playid", " ");
		}

		if (data.get("album_pic_url_1") != null)
		{
			cv.put("album_pic_url_1",
					data.get("album_pic_url_1"));
		}
		else
		{
			cv.put("album_pic_url_1", "");
		}
		if (data.get("album_pic_url_2") != null)
		{
			cv.put("album_pic_url_2",
					data.get("album_pic_url_2"));
		}
		else
		{
			cv.put("album_pic_url_2", "");
		}
		if (data.get("album_pic_url_3") != null)
		{
			cv.put("album_pic_url_3",
					data.get("album_pic_url_3"));
		}
		else
		{
			cv.put("album_pic_url_3", "");
		}
		if (data.get("album_pic_url_4") != null)
		{
			cv.put("album_pic_url_4",
					data.get("album_pic_url_4"));
		}
		else
		{
			cv.put("album_pic_url_4", "");
		}

		return cv;
	}

	/**
	 * The selection matches the rows written by saveAlbumList with uitype 1. The cursor is moved
	 * to its first row before being returned and is then owned by the adapter, which closes it
	 * when it is replaced.
	 */
	private Cursor queryDbData(final String functionName, final String kindTitle)
	{
		Cursor singerCurser = getActivity().getContentResolver().query(
				MultiColumnListContract.contentUri,
				null,
				"functionname=? AND kindtitle=? AND uitype=? ",
				new String[] { functionName, kindTitle,
						String.valueOf(1) },
				null);

		singerCurser.moveToFirst();
		return singerCurser;
	}

	/**
	 * This uses the same three-column selection as queryDbData, so it removes exactly the rows
	 * that query would return.
	 */
	private void deleteDbData(final String functionName, final String kindTitle)
	{
		Log.e(TAG, "deleteDBData");
		getActivity()
				.getContentResolver()
				.delete(MultiColumnListContract.contentUri,
						"functionname=? AND kindtitle=? AND uitype=?",
						new String[] {
								functionName,
								kindTitle,
								String.valueOf(1) });
	}
	// ****************************Logic****************************//
}
