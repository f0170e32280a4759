/*
 * Shows a grid of one user's public playlists. A REST loader (id 11) fetches the list, each
 * playlist is stored as a row in the MultiColumnListContract provider, and those rows are queried
 * back as the adapter's cursor. Rows are keyed by a fixed function name, the viewed user's uid and
 * uitype 1, so deleting, inserting and querying all use the same three values. initFragmentView
 * must run first, because it reads USER_UID. updateFragmentView starts the fetch only while the
 * list is empty, and onLoadFinished refreshes the stored rows and the grid. Tapping a card opens
 * the playlist's detail screen; tapping its icon shuffle-plays it.
 */
package com.melnolin.gPhone.fragment;

import com.google.gson.reflect.TypeToken;
import android.content.ContentValues;
import android.content.res.Resources;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.tordenia.ui.RecyclerViewUtility.ItemDecoration.MarginDecoration;
import com.tordenia.ui.RecyclerViewUtility.RecyclerViewUtility;
import com.melnolin.Tracker.AnalyticsTracker;
import com.melnolin.Tracker.TrackEvents;
import com.melnolin.account.AccountManager2;
import com.melnolin.gPhone.R;
import com.melnolin.gPhone.adapter.RecyclerViewAdapter.MelnolinRecyclerViewAdapter.ToasterStyle.PublicSongToasterRVCAdapter;
import com.melnolin.gPhone.parcelable.QueryInfoPlaylist;
import com.melnolin.gPhone.restloader.MelnolinParseTagLoader;
import com.melnolin.gPhone.restloader.MelnolinRESTLoaderResponse;
import com.melnolin.gPhone.service.MediaPlayerHelper;
import com.melnolin.gPhone.utility.AppBarUtility;
import com.melnolin.model.Album;
import com.melnolin.model.MultiColumnListModel;
import com.melnolin.provider.MultiColumnListContract;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import layout.ColumnLayoutHelper;
import app.screens.TrackerLabels;

public class PublicSongListFragment extends RecyclerViewFragment implements View.OnClickListener{

    private static final String TAG = PublicSongListFragment.class.getSimpleName();

    /**
     * Uid of the user whose playlists are shown; it is also the kindtitle key for the stored rows.
     */
    private String userUid = null;

    /**
     * Created on the first load result rather than in initFragmentView; updateAdapter relies on
     * null to know when to set up the grid.
     */
    private PublicSongToasterRVCAdapter adapter = null;

    /**
     * Deletes the rows stored under the same key first, so a reload replaces the previous result
     * instead of adding to it.
     */
    private void cachePlaylistRows(ArrayList<HashMap<String,String>> playlistVector,String functionName,String kindTitle) {
        if(adapter!=null)
        {int startOffset=adapter.getStartOffset();
        }
        deleteCachedRows(functionName,kindTitle);

        Iterator<HashMap<String, String>> i = playlistVector.iterator();
        while (i.hasNext()) {
            HashMap<String, String> m = i.next();
            HashMap<String,String> publicPlaylist = new HashMap<>();
            publicPlaylist.put("functionname",functionName);
            publicPlaylist.put("kindtitle", kindTitle);
            // Maps each response entry onto the column names insertPlaylistRow expects.
            // listposition is always "1", and imageurl is set only when the picture URL is
            // non-empty.
            publicPlaylist.put("name",m.get("playlist_name"));
            publicPlaylist.put("subname", "");
            publicPlaylist.put("listposition", "1");
            if(!TextUtils.isEmpty(m.get("playlist_pic_url")))
                publicPlaylist.put("imageurl", m.get("playlist_pic_url"));
            // Joins playlist_id and playlist_uid with a comma, for example "42,7";
            // playOrOpenPlaylist splits it back apart.
            publicPlaylist.put("playid", m.get("playlist_id")+","+m.get("playlist_uid"));
            publicPlaylist.put("username", m.get("user_name"));
            if(m.get("is_singer")!=null)
                publicPlaylist.put("issinger", m.get("is_singer"));
            publicPlaylist.put("album_pic_url_1", m.get("album_pic_url"));
            publicPlaylist.put("album_pic_url_2", m.get("album_pic_url2"));
            publicPlaylist.put("album_pic_url_3", m.get("album_pic_url3"));
            publicPlaylist.put("album_pic_url_4", m.get("album_pic_url4"));
            insertPlaylistRow(1,publicPlaylist);
        }
    }
    /**
     * Writes one provider row and substitutes defaults for missing keys: username " ", issinger
     * "0", playid " " and the four album pictures "". imageurl is copied as is, even when absent.
     * uiType is stored in the uitype column that the delete and query filters match on.
     */
    private void insertPlaylistRow(int uiType, HashMap<String,String> playlistRow) {
        ContentValues values = new ContentValues();
        values.put("functionname",playlistRow.get("functionname"));
        values.put("kindtitle",playlistRow.get("kindtitle"));
        values.put("name",playlistRow.get("name"));
        values.put("subname",playlistRow.get("subname"));
        values.put("uitype",uiType);
        values.put("imageurl",playlistRow.get("imageurl"));
        values.put("listposition",playlistRow.get("listposition"));
        values.put("username"," ");
        if(playlistRow.get("username")!=null)
            values.put("username",playlistRow.get("username"));
        values.put("issinger","0");
        if(playlistRow.get("issinger")!=null)
            values.put("issinger",playlistRow.get("issinger"));
        if (playlistRow.get("playid") != null) {
            values.put("playid",playlistRow.get("playid"));
        } else {
            values.put("playid", " ");
        }
        if (playlistRow.get("album_pic_url_1") != null) {
            values.put("album_pic_url_1",playlistRow.get("album_pic_url_1"));
        } else {
            values.put("album_pic_url_1", "");
        }
        if (playlistRow.get("album_pic_url_2") != null) {
            values.put("album_pic_url_2",playlistRow.get("album_pic_url_2"));
        } else {
            values.put("album_pic_url_2","");
        }
        if (playlistRow.get("album_pic_url_3") != null) {
            values.put("album_pic_url_3",playlistRow.get("album_pic_url_3"));
        } else {
            values.put("album_pic_url_3","");
        }
        if (playlistRow.get("album_pic_url_4") != null) {
            values.put("album_pic_url_4",playlistRow.get("album_pic_url_4"));
        } else {
            values.put("album_pic_url_4","");
        }
        getActivity().getContentResolver().insert(MultiColumnListContract.contentUri, values);
    }

    /**
     * Uses the same three-column filter as queryCachedRows, with uitype fixed at "1" to match the
     * rows cachePlaylistRows inserts.
     */
    private void deleteCachedRows(String functionName,String kindTitle) {
        getActivity().getContentResolver().delete(MultiColumnListContract.contentUri, "functionname=? AND kindtitle=? AND uitype=?", new String[] { functionName,kindTitle,String.valueOf(1) });
    }

    private Cursor queryCachedRows(String functionName,String kindTitle) {
        return getActivity().getContentResolver().query(MultiColumnListContract.contentUri, null, "functionname=? AND kindtitle=? AND uitype=? ", new String[] { functionName,kindTitle,String.valueOf(1) }, null);
    }

    private LoaderManager.LoaderCallbacks<MelnolinRESTLoaderResponse> loaderCallbacks = new LoaderManager.LoaderCallbacks<MelnolinRESTLoaderResponse>() {

        @Override
        public Loader<MelnolinRESTLoaderResponse> onCreateLoader(int id, Bundle args) {
            return new MelnolinParseTagLoader(getActivity(), args);
        }

        @SuppressWarnings("unchecked")
        @Override
        public void onLoadFinished(Loader<MelnolinRESTLoaderResponse> loader, MelnolinRESTLoaderResponse melnolinRESTLoaderResponse) {
            // A result that arrives after the fragment is gone is ignored.
            if(!isFragmentAlive()) return;

            // Only an HTTP 200 response with a non-null list is used. Any other result leaves the
            // view in the state set by updateFragmentView's showContent(false).
            if (melnolinRESTLoaderResponse != null && melnolinRESTLoaderResponse.getCode() == 200
                    && melnolinRESTLoaderResponse.getObjectKeyValueArrayList() != null){

                TypeToken<MelnolinRESTLoaderResponse<Album>> typeToken = new TypeToken<MelnolinRESTLoaderResponse<Album>>(){};
                typeToken.getType();
                ArrayList<HashMap<String,String>> playlistVector = melnolinRESTLoaderResponse.getObjectKeyValueArrayList();

                if (adapter != null) {
                    // The page offsets record whether more pages may follow. On page 3 with items
                    // the offsets become 3 and 4; on page 3 with no items both become 3.
                    if (playlistVector.size() == 0) {
                        adapter.setStartOffset(melnolinRESTLoaderResponse.getCurrentPage());
                        adapter.setEndOffset(melnolinRESTLoaderResponse.getCurrentPage());
                    } else if (playlistVector.size() > 0) {
                        adapter.setStartOffset(melnolinRESTLoaderResponse.getCurrentPage());
                        adapter.setEndOffset(melnolinRESTLoaderResponse.getCurrentPage() + 1);
                    }
                    Log.e(TAG, "adapter current page:" + adapter.getStartOffset() + "\nadapter total   page:" + adapter.getEndOffset());
                }
                // Replaces the stored rows with this response, reads them back as a cursor and
                // shows them.
                cachePlaylistRows(playlistVector, "開放歌單", userUid);
                Cursor cursor = queryCachedRows("開放歌單", userUid);
                updateAdapter(cursor);
                showContent(true);
            }
        }

        @Override
        public void onLoaderReset(Loader<MelnolinRESTLoaderResponse> loader) {
        }
    };

    /**
     * Builds the loader arguments for the user_info_playlist API. The parameter is the account's
     * auth query with viewuserid=<uid> appended. The map passed under
     * ARG_PARSE_TAG_Object_keyValue holds the single playlist_item entry.
     */
    public static Bundle buildUserPlaylistArgs(String userUid) {
        HashMap<String,String> requestKeyMap = new HashMap<>();
        requestKeyMap.put("playlist_item", "playlist_item");

        String param = AccountManager2.getInstance().buildAuthQuery()+String.format("viewuserid=%s",userUid);

        Bundle bundle = new Bundle();
        bundle.putString("ARG_API_TAG", "user_info_playlist");
        bundle.putString("ARG_API_PARAM", param);
        bundle.putString("ARG_PARSE_TAG_Object_Class", "null");
        bundle.putSerializable("ARG_PARSE_TAG_Text", null);
        bundle.putSerializable("ARG_PARSE_TAG_Object_keyValue", requestKeyMap);

        return bundle;
    }

    /**
     * Static so that any MelnolinFragment can call it. It logs a playlist view, builds a
     * QueryInfoPlaylist (the artist is set only when username is non-empty) and pushes a
     * PlaylistInfoFragment with those arguments.
     */
    public static void openPlaylistInfo(MelnolinFragment fragment,String value,String name,String username) {

        AnalyticsTracker.sendEvent(fragment.getActivity(), TrackEvents.screenView, TrackEvents.playlistKey,
                null, TrackEvents.forPlaylist(name),null);

        QueryInfoPlaylist queryInfoPlaylist = new QueryInfoPlaylist();
        queryInfoPlaylist.setName(name);
        if(!TextUtils.isEmpty(username))
            queryInfoPlaylist.setArtist(username);
        queryInfoPlaylist.setAlbum(value);

        Bundle bundle = PlaylistInfoFragment.createArguments(fragment.getActivity(), queryInfoPlaylist, false);
        Fragment playlistInfoFragment =  new PlaylistInfoFragment();
        playlistInfoFragment.setArguments(bundle);
        fragment.pushFragment(playlistInfoFragment, "歌單");
    }

    private void playOrOpenPlaylist(MultiColumnListModel model, boolean isShuffle) {
        Log.e(TAG, "playid: " + model.getPlayId());
        // The first comma-separated part is the id. For "42,7" the id is "42"; the default playid
        // " " gives a single part " ".
        String[] playIds = model.getPlayId().split(",");
        String id = playIds[0];

        if (isShuffle) {
            // The shuffle path starts playback of the id directly, without opening any screen.
            MediaPlayerHelper.playPlaylist(getActivity(), id, true);
            AnalyticsTracker.sendEvent(getActivity(), TrackEvents.addToPlayQueue,
                    TrackEvents.playlistKey, TrackEvents.playIcon, TrackEvents.forPlaylist(id), null);
        } else {
            String username = "";
            // The second part is used only when playid splits into exactly two parts; otherwise an
            // empty string is passed.
            if (playIds.length == 2) {
                username = playIds[1];
            }
            openPlaylistInfo(this, model.getName(), id, username);
        }
    }

    /**
     * The first call creates the adapter with offsets 1 and 2, sets up the grid with margin
     * spacing from the column layout calculation, and attaches the adapter. Later calls only swap
     * in the new cursor.
     */
    private void updateAdapter(Cursor cursor) {
        if (adapter != null) {
            adapter.swapCursor(cursor);
        } else {
            adapter = new PublicSongToasterRVCAdapter(getActivity(), cursor, this);
            adapter.setStartOffset(1);
            adapter.setEndOffset(2);

            Resources res = getResources();

            int numOfColumn = res.getInteger(R.integer.default_column_span);
            double sideMarginPercent = 0.05;
            double columnMarginPercent = 0.33;
            int spacingDp = ColumnLayoutHelper.getMargin(ColumnLayoutHelper.calculate(getActivity(), numOfColumn, sideMarginPercent, columnMarginPercent), numOfColumn);

            RecyclerViewUtility.setupGridLayout(getActivity(), getRecyclerView(), 1, new MarginDecoration(getActivity(), spacingDp), numOfColumn);
            setAdapter(adapter);
        }
    }

    @Override
    protected void initFragmentView(ViewGroup container, LayoutInflater inflater, ViewGroup view, Bundle savedInstanceState) {
        super.initFragmentView(container, inflater, view, savedInstanceState);
        setHasOptionsMenu(true);
        // Reads USER_UID once; every later cache and fetch call uses this value.
        userUid = getArguments().getString("USER_UID");
        setTitle(getString(R.string.public_song_list));
    }

    @Override
    protected void updateFragmentView(Bundle args) {
        Log.e(TAG, "updateFragmentView");
        AnalyticsTracker.sendScreenName(getActivity(), TrackerLabels.personalFilePlaylist);

        // Fetches only while there is no adapter or it has no items, so returning to a filled list
        // does not reload it. The stored rows are cleared before the fetch.
        if (getRecyclerView() == null) return;
        if ( getRecyclerView().getAdapter() == null || getRecyclerView().getAdapter().getItemCount() == 0) {
            deleteCachedRows("開放歌單", userUid);
            showContent(false);
            restartPlaylistLoader(buildUserPlaylistArgs(userUid));
        }
    }

    @SuppressWarnings("ConstantConditions")
    @Override
    public void onClick(View v) {
        if(!isFragmentAlive()) return;

        MultiColumnListModel model = null;
        Object tag = v.getTag();
        // Only views tagged with a MultiColumnListModel are handled; anything else returns without
        // doing anything.
        if(tag instanceof MultiColumnListModel){
            Log.e(TAG,"onClick MultiColumnListModel");
            model = (MultiColumnListModel)tag;
        }

        if(model == null) return;
        switch (v.getId()) {
            // A tap on the card opens the detail screen, and a tap on the playlist icon
            // shuffle-plays.
            case R.id.weekly_albums_layout_id:
                playOrOpenPlaylist(model, false);
                break;
            case R.id.playlist_icon:
                playOrOpenPlaylist(model, true);
                break;
        }
    }

    @Override
    public void onDestroy() {
        Log.e(TAG, "onDestroy");
        super.onDestroy();
        // Destroys loader 11, the same id restartPlaylistLoader uses.
        LoaderManager.getInstance(this).destroyLoader(11);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        Log.e(TAG, "onPrepareOptionsMenu");
        AppBarUtility.setMenuItemVisible(menu, R.id.action_menu_item_add, true);
    }

    private void restartPlaylistLoader(Bundle args) {
        // Uses loader id 11. restartLoader drops any earlier load with this id and builds a new
        // MelnolinParseTagLoader from args.
        LoaderManager.getInstance(this).restartLoader(11, args, loaderCallbacks);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_public_song_list;
    }


}
