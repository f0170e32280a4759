/*
 * Runs an all-kinds search and shows songs, singers, albums and links to other result kinds as one
 * scrolling list of rows. A query goes to SearchAllApi; its result is written row by row into a
 * content provider under one shared function name, then read back kind by kind to build views
 * inside searchContainer. A sequence counter drops answers to older queries, and currentQuery
 * skips a repeat of the last query that fully succeeded. Tile, more and category clicks either
 * open detail screens, start playback or hand a JumpArgs bundle to resultListener.
 */
package com.melnolin.gPhone.fragment;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.melnolin.MelnolinApi.ApiResponse;
import com.melnolin.Tracker.AnalyticsTracker;
import com.melnolin.Tracker.TrackEvents;
import com.melnolin.gPhone.R;
import com.melnolin.gPhone.exception.DuplicateLoginExceptionHandlerActivity;
import com.melnolin.gPhone.jumpinfo.JumpArgs;
import com.melnolin.gPhone.listener.SearchAllSongListRowClickListener;
import com.melnolin.gPhone.service.MediaPlayerHelper;
import com.melnolin.gPhone.view.UIRowFactory;
import com.melnolin.model.Album;
import com.melnolin.model.MultiColumnListModel;
import com.melnolin.model.Singer;
import com.melnolin.model.Song;
import com.melnolin.provider.MultiColumnListContract;
import com.melnolin.restapi.SearchAllApi;

import app.ui.holder.ClickableHolder;
import layout.ColumnLayoutHelper;
import layout.LayoutMetrics;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;

public class SearchAllFragment extends MelnolinFragment implements View.OnClickListener {

	private static final String TAG = SearchAllFragment.class.getSimpleName();

	/***************************** Data *****************************/
	public class SearchResultString{
		/**
		 * These are the kindtitle values stored with each row; showSearchResults adds the same
		 * literal strings to contentList, and buildContentView matches on these constants, so both
		 * must stay equal.
		 */
		public static final String SONG  	 		= "歌曲結果";
		public static final String SINGER    		= "歌手結果";
		public static final String ALBUM             = "專輯結果";
		public static final String OTHER	   		= "Other";
	}

	/**
	 * Holds the last query whose result had all three lists; it is reset to "" on failure or by
	 * resetContent so the same text can be searched again.
	 */
	private String currentQuery = "";
	/**
	 * Bumped for each new query; a callback whose captured number no longer matches is ignored, so
	 * only the newest search draws its rows.
	 */
	private int searchSeq = 0;
	private LinearLayout searchContainer;

	/*******************************Layout*****************************/
	private int columnCount;
	/****************************Layout metrics***********************/
	private LayoutMetrics rowMetrics = null;

	/**
	 * Each more listener ignores clicks once the fragment is gone and otherwise passes a JumpArgs
	 * bundle to resultListener; singer, album and song differ only in the second argument.
	 */
	private View.OnClickListener singerMoreListener = new View.OnClickListener() {

		public void onClick(View which) {
			if (!isFragmentAlive()) {
				return;
			}
			Bundle data = JumpArgs.buildArgs(5001, 5003);
	    	resultListener.onResult(data);
		}
	};

	private View.OnClickListener albumMoreListener = new View.OnClickListener() {

		public void onClick(View which) {
			if (!isFragmentAlive()) {
				return;
			}
			Bundle data = JumpArgs.buildArgs(5001, 5004);
	    	resultListener.onResult(data);
		}
	};

	private View.OnClickListener songMoreListener = new View.OnClickListener() {

		public void onClick(View which) {
			if (!isFragmentAlive()) {
				return;
			}
			Bundle data = JumpArgs.buildArgs(5001, 5002);
	    	resultListener.onResult(data);
		}
	};

	/**
	 * Album tiles carry their MultiColumnListModel as the view tag: the tile body opens album
	 * info, while the icon starts playback and logs a queue event.
	 */
	private View.OnClickListener albumItemClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (!isFragmentAlive()) return;
			
			MultiColumnListModel item = (MultiColumnListModel)v.getTag();
			switch(v.getId()){

			case R.id.ui_album_tile_ll_1:
				AlbumInfoFragment.openAlbumInfo(getActivity(), item.getPlayId());
				break;

			case R.id.album_icon:
				MediaPlayerHelper.playAlbum(getActivity(), item.getPlayId(), false);
				AnalyticsTracker.sendEvent(getActivity(), TrackEvents.addToPlayQueue, TrackEvents.albumKey, TrackEvents.playIcon,
						TrackEvents.forAlbum(item.getPlayId()), null);
				break;
			}
		}
		
	};

	/**
	 * Same pattern as the album listener: the row body logs a tap and opens singer info, the icon
	 * logs a queue event and plays the singer.
	 */
	private View.OnClickListener singerItemClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (!isFragmentAlive()) return;

			MultiColumnListModel item = (MultiColumnListModel)v.getTag();

			switch(v.getId()){

			case R.id.ui_layout_singers_rl:
				AnalyticsTracker.sendEvent(getActivity(), TrackEvents.tapSearchResultArtistImage, null, null,
						TrackEvents.forSongwriter(item.getPlayId()), null);
				SingerInfoFragment.show(getActivity(), item.getPlayId());
				break;

			case R.id.singer_icon:
				AnalyticsTracker.sendEvent(getActivity(), TrackEvents.addToPlayQueue, TrackEvents.artistKey, TrackEvents.playIcon,
						TrackEvents.forSongwriter(item.getPlayId()), null);
				MediaPlayerHelper.playSinger(getActivity(), item.getPlayId());
				break;
			}
		}
		
	};

	/**
	 * Writes one row from the shared map; uiType picks how buildContentView draws it: 4 is a song
	 * row, 1 a singer or album tile, 5 a category row.
	 */
	private void insertSearchRow(int uiType, HashMap<String,String> Objects)
	{
		ContentValues cv = new ContentValues();
		cv.put("functionname", Objects.get("functionname"));
		cv.put("kindtitle", Objects.get("kindtitle"));
		cv.put("name", Objects.get("name"));
		cv.put("subname", Objects.get("subname"));
		cv.put("uitype", uiType);
		cv.put("imageurl", Objects.get("imageurl"));
		cv.put("listposition", Objects.get("listposition"));
		// A missing playid is stored as a single space instead of null.
		cv.put("playid", Objects.get("playid") != null ? Objects.get("playid") : " ");
		getActivity().getContentResolver().insert(MultiColumnListContract.contentUri, cv);
	}

	/**
	 * Deletes only rows under this screen's function name, and does nothing when the activity is
	 * null or finishing.
	 */
	public static void clearSearchData(Activity activity) {
		if (activity != null && !activity.isFinishing()) {
			activity.getContentResolver().delete(MultiColumnListContract.contentUri, "functionname=?", new String[]{"線上搜尋-全部"});
			Log.e(TAG,"clearData");
		}
	}

	/**
	 * Rewrites the stored rows from a fresh result and then rebuilds the views from them; the map
	 * is reused for every row, which works because every insert first overwrites all seven keys
	 * that insertSearchRow reads.
	 */
	private void showSearchResults(SearchAllApi.Result result) {
		HashMap<String, String> Objects = new HashMap<String, String>();
		ArrayList<String> contentList = new ArrayList<String>();
		if (getActivity() == null) {
			return;
		}
		// If any of the three lists is null, returns before clearing anything, so the rows and
		// views from the previous search stay on screen.
		if (result.getSingerResult() == null || result.getSongResult() == null || result.getAlbumResult() == null) {
			return;
		}

        Log.e(TAG, "singer count: " + result.getSingerResult().size() + ",song count: " + result.getSongResult().size() + "album count: " + result.getAlbumResult().size());

		// Old rows are deleted before inserting, otherwise the readers below would also pick up
		// the previous search's rows.
		clearSearchData(getActivity());
		resetContent();
		// Positions restart at 0 for each kind, so three songs and two singers get positions 0,1,2
		// and 0,1.
		int list_position = 0;
		/*show song result*/
		for (Parcelable parcelable : result.getSongResult()) {
			Song mEls = (Song) parcelable;
            Log.e(TAG, "song.picurl: " + mEls.getImageUrl());
            Log.e(TAG, "song.mvurl: " + mEls.getTags());
            // The whole Song is stored as JSON in the playid column, so the song row can be
            // rebuilt from that one string.
            Type type = new TypeToken<Song>() {
            }.getType();
            Gson gson = new Gson();
            String json = gson.toJson(mEls, type);
			Objects.put("functionname", "線上搜尋-全部");
			Objects.put("kindtitle", SearchResultString.SONG);
			// Two song fields are joined with a comma into one column; the same is done for
			// imageurl below.
			Objects.put("name", mEls.getTitle() + "," + mEls.getAlbum());
			Objects.put("subname", mEls.getAuthor());
			Objects.put("listposition", Integer.toString(list_position));
			Objects.put("imageurl", mEls.getImageUrl() + "," + mEls.getTags());
			Objects.put("playid", json);
			insertSearchRow(4, Objects);
			list_position++;
		}
		if (result.getSongResult().size() > 0)
			contentList.add("歌曲結果");

		// Singer and album rows both use uiType 1, so buildContentView tells them apart only by
		// kindtitle.
		list_position = 0;
		/*show singer result*/
		for (Parcelable parcelable : result.getSingerResult()) {
			Singer mEls = (Singer) parcelable;
            Log.e(TAG, "singer.singerid:" + mEls.getId() + "singer.singername:" + mEls.getAlias());
			Objects.put("functionname", "線上搜尋-全部");
			Objects.put("kindtitle", SearchResultString.SINGER);
			Objects.put("name",mEls.getAlias() );
			Objects.put("subname", " ");
			Objects.put("listposition", Integer.toString(list_position));
			Objects.put("imageurl", mEls.getName());
			Objects.put("playid", mEls.getId());
			insertSearchRow(1, Objects);
			list_position++;
		}
		if (result.getSingerResult().size() > 0)
			contentList.add("歌手結果");

		list_position = 0;
		/*show album result*/
		for (Parcelable parcelable : result.getAlbumResult()) {
			// Album fields are stored into the columns exactly as assigned here, so anything
			// reading album rows must use this same column mapping.
			Album mEls = (Album) parcelable;
            Log.e(TAG, "album pic url:" + mEls.getReleaseDate());
			Objects.put("functionname", "線上搜尋-全部");
			Objects.put("kindtitle", SearchResultString.ALBUM);
			Objects.put("name", mEls.getAlbumId() );
			Objects.put("subname", mEls.getCoverUrl());
			Objects.put("listposition", Integer.toString(list_position));
			Objects.put("imageurl", mEls.getReleaseDate());
			Objects.put("playid", mEls.getTitle());
			insertSearchRow(1, Objects);
			list_position++;
		}
		if (result.getAlbumResult().size() > 0)
			contentList.add("專輯結果");


		// Each of the three other kinds adds one category row at position 0 whose name embeds the
		// value, e.g. a playlist value of 12 gives "歌單搜尋結果(12)".
		if (null != result.getPlaylistResult()) {
			//歌單搜尋結果
			Objects.put("functionname", "線上搜尋-全部");
			Objects.put("kindtitle", SearchResultString.OTHER);
			Objects.put("name", "歌單搜尋結果(" + result.getPlaylistResult() + ")");
			Objects.put("subname", " ");
			Objects.put("listposition", Integer.toString(0));
			Objects.put("imageurl", "");
			Objects.put("playid", " ");
			insertSearchRow(5, Objects);
		}
		if (null != result.getLyricsResult()) {
			//歌詞搜尋結果
			Objects.put("functionname", "線上搜尋-全部");
			Objects.put("kindtitle", SearchResultString.OTHER);
			Objects.put("name", "歌詞搜尋結果(" + result.getLyricsResult() + ")");
			Objects.put("subname", " ");
			Objects.put("listposition", Integer.toString(0));
			Objects.put("imageurl", "");
			Objects.put("playid", " ");
			insertSearchRow(5, Objects);

		}
		if (null != result.getMvResult()) {
			//MV搜尋結果
			Objects.put("functionname", "線上搜尋-全部");
			Objects.put("kindtitle", SearchResultString.OTHER);
			Objects.put("name", "MV搜尋結果(" + result.getMvResult() + ")");
			Objects.put("subname", " ");
			Objects.put("listposition", Integer.toString(0));
			Objects.put("imageurl", "");
			Objects.put("playid", " ");
			insertSearchRow(5, Objects);

		}
		// The order of contentList is the order sections appear: songs, singers, albums, then
		// Other.
		if(null != result.getPlaylistResult() || null != result.getLyricsResult() || null != result.getMvResult()){
			contentList.add("Other");
		}
		// The result's best-search type decides which single row is placed first under its own
		// heading.
		buildContentView(getActivity(),contentList,result.getBestSearch());

	}

	/**
	 * Looks up the first stored row of the kind named by searchType and draws it under a "最佳結果"
	 * heading; an empty value or "0" adds nothing, and an unrecognised type leaves key empty,
	 * which normally matches no rows and returns.
	 */
	private void addBestResultRow(final Context context, String searchType, int columnCount, int imageHeight, int imageWidth) {
		String key = "";
		if (!TextUtils.isEmpty(searchType) && !searchType.equals("0")) {
			if (searchType.equals("song")) {
				key = SearchResultString.SONG;
			} else if (searchType.equals("singer")) {
				key = SearchResultString.SINGER;
			} else if (searchType.equals("album")) {
				key = SearchResultString.ALBUM;
			}

			Cursor cur = context.getContentResolver().query(MultiColumnListContract.contentUri,
					null,
					"functionname=? AND kindtitle=?",
					new String[]{"線上搜尋-全部", key}, null);

			// A null or empty cursor leaves the list without a best result; the sections are still
			// built afterwards.
			if (cur != null) {
				cur.moveToFirst();
				if (cur.getCount() == 0) {
					cur.close();
					return;
				}
			} else {
				return;
			}
			// Only the first row the cursor returns is used; singer and album go through the same
			// tile factories as the sections, with a one-item list.
			final MultiColumnListModel mItem = MultiColumnListContract.fromCursor(cur);
			cur.close();
			cur = null;
			// rowMetrics comes from initFragmentView, so this must not run before the view is
			// initialised.
			View resultView = UIRowFactory.createTitledRow(context,searchContainer, "最佳結果", null, null,(int) rowMetrics.margin);
			searchContainer.addView(resultView);
			ArrayList<Parcelable> list = new ArrayList<Parcelable>();
			if (searchType.equals("song")) {
				View v = UIRowFactory.createSongRow(context, searchContainer, mItem, new SearchAllSongListRowClickListener(getActivity()));
				searchContainer.addView(v);
			} else if (searchType.equals("singer")) {
				list.add(mItem);
				resultView = UIRowFactory.createSingerToasterRow(context, searchContainer, list, columnCount, imageHeight, imageWidth, singerItemClickListener);
				searchContainer.addView(resultView);
				list.clear();
			} else if (searchType.equals("album")) {
				list.add(mItem);
				resultView = UIRowFactory.createAlbumToasterRow(context, searchContainer, list, columnCount, imageHeight, imageWidth, albumItemClickListener);
				searchContainer.addView(resultView);
				list.clear();
			}

			return;
		} else {
			return;
		}
	}

	/**
	 * Draws the best-result row and then one section per entry of contentList, reading each
	 * section's rows back from the provider.
	 */
	private void buildContentView(final Context context, ArrayList<String> contentList, String searchType ) {
		Log.e(TAG,"setSearchAllContentView size: " + contentList.size());
		// Views are removed before adding, so a rebuild never stacks sections on top of older
		// ones.
		searchContainer.removeAllViews();

		final LayoutInflater inflater = LayoutInflater.from(context);

		final int columnCount = getResources().getInteger(R.integer.phone_number_of_columns);

		// Dynamically calculate imageHeight & imageWidth: the toaster rows take them as the gaps beside and between their columns
		LayoutMetrics mLayoutMetrics = ColumnLayoutHelper.calculate(getActivity(), columnCount, 0.05, 0.33);
		// The tile factories take this margin as both imageHeight and imageWidth.
		final int imageHeight = ColumnLayoutHelper.getMargin(mLayoutMetrics, columnCount);
		final int imageWidth = imageHeight;

		if (context == null){
			return;
		}

		/*add the best search result*/
		addBestResultRow(context, searchType, columnCount, imageHeight, imageWidth);

		// A section with a null or empty cursor returns from the whole method, so the sections
		// after it are not drawn.
		for (int index = 0; index < contentList.size(); index++) {
			Cursor cur = context.getContentResolver().query(MultiColumnListContract.contentUri,
					null,
					"functionname=? AND kindtitle=?",
					new String[]{"線上搜尋-全部",contentList.get(index)}, null);

			if (cur != null) {
				cur.moveToFirst();
				if (cur.getCount() == 0) {
					cur.close();
					return;
				}
			} else {
				return;
			}

			ArrayList<Parcelable> list = new ArrayList<Parcelable>();
			View resultView = null;

			// Only song, singer and album sections get a title with a more link; the Other section
			// has no heading.
			if (!TextUtils.isEmpty(contentList.get(index)) && contentList.get(index).equals(SearchResultString.SONG)) {
				resultView = UIRowFactory.createTitledRow(context,searchContainer,contentList.get(index), songMoreListener, getString(R.string.list_earmore), (int) rowMetrics.margin);
			}
			if ((!TextUtils.isEmpty(contentList.get(index))) && (contentList.get(index).equals(SearchResultString.SINGER))) {
				resultView = UIRowFactory.createTitledRow(context,searchContainer,contentList.get(index), singerMoreListener, getString(R.string.list_earmore), (int) rowMetrics.margin);
			}
			if ((!TextUtils.isEmpty(contentList.get(index))) && (contentList.get(index).equals(SearchResultString.ALBUM))) {
				resultView = UIRowFactory.createTitledRow(context,searchContainer,contentList.get(index), albumMoreListener, getString(R.string.list_earmore), (int) rowMetrics.margin);
			}
			if (resultView != null)
				searchContainer.addView(resultView);

            int uitype;
			// Singer and album tiles are gathered until a row is full; with columnCount 3 and
			// seven singers, two full rows of 3 are drawn here and the last one is drawn after the
			// loop.
			do {
				MultiColumnListModel mItem = MultiColumnListContract.fromCursor(cur);
                uitype = mItem.getUiType();
				if (uitype == 1) {
					list.add(mItem);
					Log.e(TAG, "model.getKindTitle()" + mItem.getKindTitle());
					Log.e(TAG, "model.getName()" + mItem.getName());
					Log.e(TAG, "model.getSubName()" + mItem.getSubName());
					Log.e(TAG, "modellist \tsize:" + list.size());
					// A full row is turned into a tile row and the list is cleared so the next row
					// starts empty.
					if (list.size() == columnCount) {
						resultView = null;
						if ((!TextUtils.isEmpty(contentList.get(index))) && (contentList.get(index).equals(SearchResultString.SINGER))) {
							resultView = UIRowFactory.createSingerToasterRow(context, searchContainer, list, columnCount, imageHeight, imageWidth, singerItemClickListener);
						}
						if ((!TextUtils.isEmpty(contentList.get(index))) && (contentList.get(index).equals(SearchResultString.ALBUM))) {
							resultView = UIRowFactory.createAlbumToasterRow(context, searchContainer, list, columnCount, imageHeight, imageWidth, albumItemClickListener);
						}
						if (resultView != null) {
							searchContainer.addView(resultView);
							list.clear();
							resultView = null;
						}
					}
				} else if (uitype == 4) {
					View v = UIRowFactory.createSongRow(context, searchContainer, mItem, new SearchAllSongListRowClickListener(getActivity()));
					searchContainer.addView(v);

					// Song and category rows are drawn one per item, each followed by a gray
					// underline.
					searchContainer.addView(inflater.inflate(R.layout.common_gray_underline, searchContainer,
							false));
					Log.e(TAG, "Add common_gray_underline");
				} else if (uitype == 5) {
					View v = UIRowFactory.createCategoryRow(context, searchContainer, mItem, SearchAllFragment.this);
					searchContainer.addView(v);

					searchContainer.addView(inflater.inflate(R.layout.common_gray_underline, searchContainer,
							false));
				}
			} while (cur.moveToNext());
			cur.close();
			cur = null;
			// uitype still holds the last row's type, so leftover tiles are drawn only when the
			// section ended on a tile row.
			if (uitype == 1 && list.size() > 0) {
				resultView = null;
				if ((!TextUtils.isEmpty(contentList.get(index))) && (contentList.get(index).equals(SearchResultString.SINGER))) {
					resultView = UIRowFactory.createSingerToasterRow(context, searchContainer, list, columnCount, imageHeight, imageWidth, singerItemClickListener);
				}
				if ((!TextUtils.isEmpty(contentList.get(index))) && (contentList.get(index).equals(SearchResultString.ALBUM))) {
					resultView = UIRowFactory.createAlbumToasterRow(context, searchContainer, list, columnCount, imageHeight, imageWidth, albumItemClickListener);
				}

				if (resultView != null) {
					searchContainer.addView(resultView);
					list.clear();
					resultView = null;
				}
			}
		}

	}

	@Override
	protected int getLayoutId() {
		return R.layout.search_all_fragment_layout;
	}

	@Override
	protected void initFragmentView(ViewGroup rootView, LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Log.e(TAG,"initFragmentView: ");
		searchContainer = rootView.findViewById(R.id.search_all_container);
		/*******************************************************************/
		columnCount = getResources().getInteger(R.integer.phone_number_of_columns);
		// Computes rowMetrics with the same inputs buildContentView uses, so title margins and
		// tile gaps come from matching metrics.
		rowMetrics = ColumnLayoutHelper.calculate(getActivity(), columnCount, 0.05, 0.33);
	}

	@Override
	protected void updateFragmentView(Bundle savedInstanceState) {
		Log.e(TAG,"updateFragmentView: ");
		setTitleById(-1);
	}

	/**
	 * Starts a search unless there is no activity or the text equals the last fully successful
	 * query; the container is emptied and the loading layout is shown at once, before the answer
	 * arrives.
	 */
	public void querySearchAllData (final String queryData) {
		Log.e(TAG, "querySearchAllData: 1");
		if (getActivity() != null && !queryData.equals(getCurrentQuery())) {
			Log.e(TAG, "querySearchAllData: 2");
			// The number is captured by the callback, so a later query makes this answer stale.
			final int seq = ++searchSeq;
			new SearchAllApi(getActivity()) {
				@Override
				public void onResult(SearchAllApi.Result result, ApiResponse response) {
					if (!isFragmentAlive()) {
						return;
					}
					if (seq != searchSeq) {
						return;
					}
					// A null result or a status other than "0" only hides the loading layout; the
					// cleared container stays empty.
					if (result == null) {
						hideContentLayout();
						return;
					}
					if (result.getStatus().equals("0")) {
						Log.e(SearchAllFragment.TAG, "SearchAllApi onCompleted: ");
						showSearchResults(result);
						// Set after showSearchResults, because its resetContent call blanks
						// currentQuery; setting it before would always be undone.
						if (result.getSingerResult() != null && result.getSongResult() != null && result.getAlbumResult() != null) {
							setCurrentQuery(queryData);
						} else {
							setCurrentQuery("");
						}
						hideContentLayout();
					} else {
						setCurrentQuery("");
						hideContentLayout();
					}
				}

				@Override
				public void onDuplicateLogin(Context context) {
					DuplicateLoginExceptionHandlerActivity.switchUi(context);
				}
			}.search(queryData);
			searchContainer.removeAllViews();
			Log.e(TAG, "querySearchAllData: showLoading()");
			showContentLayout();
		}
		return;
	}

    /**
     * Clears both the stored query and the views, so the next query always runs, even with the
     * same text.
     */
    public void resetContent() {
        setCurrentQuery("");
        if (null != searchContainer) {
        	searchContainer.removeAllViews();
        }
    }

	/**
	 * Handles clicks on category rows: their tag is a ClickableHolder, and the text of its title
	 * decides which JumpArgs bundle goes to resultListener.
	 */
	@Override
	public void onClick(View v) {
		if (!isFragmentAlive())
			return;
		Object tag = v.getTag();
		Log.e(TAG,"onclick");
		if (tag instanceof ClickableHolder)
		{
			ClickableHolder mRowClick = (ClickableHolder) tag;
			// Matches by a label contained in the title, since category names also carry a value
			// in parentheses.
			if (mRowClick.titleView.getText().toString().indexOf("歌單搜尋結果") >= 0) {
				Bundle data = JumpArgs.buildArgs(5001, 5005);
				resultListener.onResult(data);
			} else if (mRowClick.titleView.getText().toString().indexOf("歌詞搜尋結果") >= 0) {
				Bundle data = JumpArgs.buildArgs(5001, 5006);
				resultListener.onResult(data);
			} else if (mRowClick.titleView.getText().toString().indexOf("MV搜尋結果") >= 0) {
				Bundle data = JumpArgs.buildArgs(5001, 5007);
				resultListener.onResult(data);
			} else if (mRowClick.titleView.getText().toString().indexOf("使用者搜尋結果") >= 0) {
				Bundle data = JumpArgs.buildArgs(5001, 5008);
				resultListener.onResult(data);
			}
		}
	}

	private String getCurrentQuery() {
		return currentQuery;
	}

	private void setCurrentQuery(String query) {
		this.currentQuery = query;
	}

}
