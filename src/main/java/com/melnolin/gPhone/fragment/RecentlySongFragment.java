/*
 * Lists the songs of one playlist read from the content provider. updateFragmentView hides the
 * content and restarts a CursorLoader, and onLoadFinished fills the UiListSongRVLAdapter, writes
 * the totals and shows the content. The header holding the random-play and add-to-playlist buttons
 * is inflated once in initFragmentView, with this fragment as its click listener. The same
 * playlist id literal is used by the loader query, the total lookup and the row click listener, so
 * all three must change together. Random play reads the adapter's current items rather than a
 * stored copy.
 */
package com.melnolin.gPhone.fragment;

import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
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
import com.melnolin.gPhone.adapter.RecyclerViewAdapter.MelnolinRecyclerViewAdapter.UiListSongRVLAdapter;
import com.melnolin.gPhone.adapter.RecyclerViewAdapter.RecyclerViewHolder.UiListSongFooterViewHolder;
import com.melnolin.gPhone.listener.PlaySourceType;
import com.melnolin.gPhone.listener.UiListSongClickListener;
import com.melnolin.gPhone.service.MediaPlayerHelper;
import com.melnolin.gPhone.utility.AppBarUtility;
import com.melnolin.gPhone.view.MelnolinAlert;
import com.melnolin.model.Song;
import com.melnolin.provider.MelnolinContentManager;
import com.melnolin.provider.SongContract;

import java.util.ArrayList;

import layout.ColumnLayoutHelper;
import app.screens.TrackerLabels;

public class RecentlySongFragment extends RecyclerViewFragment implements View.OnClickListener {

    private static final String  TAG = RecentlySongFragment.class.getSimpleName();
    /**
     * Set in initFragmentView. bindHeader looks up the random-play title inside it, so it must
     * exist before the first load finishes.
     */
    private View                       headerView            = null;
    private UiListSongRVLAdapter       adapter;
    private UiListSongClickListener    clickListener;
    private UiListSongFooterViewHolder footerHolder;


    /**
     * count is the adapter's row count. count1 is shown through formatMinutes as a time, the same
     * way the ranking screen shows summed song durations.
     */
    private void bindHeader(int count, int count1) {
        View button = headerView.findViewById(R.id.ui_list_song_play_random_title);
        ((TextView) button).setText("隨機播放");

        footerHolder.titleTextView.setText("共" + count + "首");
        footerHolder.countTextView.setText(TimeUtils.formatMinutes(count1));
    }

    /**
     * Callbacks for the loader restarted in updateFragmentView; results that arrive after the
     * fragment dies are dropped by the isFragmentAlive check.
     */
    private LoaderManager.LoaderCallbacks<Cursor> loaderCallbacks = new LoaderManager.LoaderCallbacks<Cursor>() {

        @NonNull
        @Override
        public Loader<Cursor> onCreateLoader(int id, @Nullable Bundle args) {
            Log.e(TAG, "onCreateLoader");

            // Selects rows of the one playlist id with a null projection, which returns all
            // columns, ordered by _id descending so the highest ids come first.
            String conditions   = "playlist_id=?";
            String order        = "_id DESC";
            return new CursorLoader(getActivity(), SongContract.CONTENT_URI, null, conditions, new String[]{"ABC-123"}, order);
        }

        @Override
        public void onLoadFinished(@NonNull Loader<Cursor> loader, Cursor data) {
            Log.e(TAG, "onLoadFinished");

            // Drops the result before touching any view if the fragment is no longer alive.
            if (!isFragmentAlive()) return;

            // Two steps: the cursor is turned into pending items and then committed, so
            // getDataCount below sees the new rows.
            adapter.prepareDataArrayList(data);
            adapter.commitPendingItems();

            int count = adapter.getDataCount();
            // The total comes from a separate content query, not from the loaded cursor.
            int count1 = MelnolinContentManager.getTotalSongSize(getActivity().getContentResolver(),
                    "ABC-123",
                    false);

            bindHeader(count, count1);

            // Reverses the showContent(false) issued in updateFragmentView.
            showContent(true);
        }

        @Override
        public void onLoaderReset(@NonNull Loader<Cursor> loader) {
            // The cursor is being released, so the adapter drops the items built from it.
            adapter.clearItems();
        }
    };

    /**
     * Uses the same margin rule as the ranking screen, but with RelativeLayout params instead of
     * LinearLayout ones; the type must match what the RecyclerView's parent accepts.
     */
    private void applyRecyclerMargins(@NonNull final RecyclerView recyclerView) {
        int             columnCount = getResources().getInteger(R.integer.ranking_detail_column_count);

        double              marginSide      = ColumnLayoutHelper.calculate(getContext(), columnCount, 0.05, 0.33).margin;
        RelativeLayout.LayoutParams  recyclerLp      = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        recyclerLp.setMargins((int) marginSide, 0, (int) marginSide, 0);
        recyclerView.setLayoutParams(recyclerLp);
    }

    @Override
    protected void initFragmentView(@NonNull ViewGroup rootView, @NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Base setup runs first, before getRecyclerView() is used below.
        super.initFragmentView(rootView, inflater, container, savedInstanceState);
        setHasOptionsMenu(true);

        this.headerView = inflateHeader(inflater, rootView, this);
        RecyclerViewUtility.setupLinearLayoutNoFooterDivider(getActivity(), getRecyclerView());
        applyRecyclerMargins(getRecyclerView());

        // Created with no data; rows arrive only through onLoadFinished.
        adapter = new UiListSongRVLAdapter(getActivity(), null, 111);

        clickListener = new UiListSongClickListener(getActivity(), this.adapter, PlaySourceType.RECENTLY, PlaylistScope.MY_RECENTLY);
        // The same playlist id as the loader query and the total lookup.
        clickListener.setPlaylistId("ABC-123");

        adapter.setOnClickListener(clickListener);

        // footer
        {
            View footerView = inflater.inflate(R.layout.layout_item_ui_list_song_footer, getRecyclerView(), false);
            footerHolder = new UiListSongFooterViewHolder(footerView);
            adapter.setFooter(footerHolder);


        }
        setTitle(getResources().getString(R.string.fragment_title_my_rcent_song));
        // Only the title and adapter are set here; the data comes later from the loader.
        setAdapter(adapter);
    }


    @Override
    public void updateFragmentView(@Nullable Bundle savedInstanceState) {
        Log.e(TAG, "updateFragmentView");
        // The content stays hidden until onLoadFinished shows it.
        showContent(false);

        // restartLoader discards any existing loader with id 1 and starts a fresh query, so every
        // call reloads the list. The arguments are passed as args, but onCreateLoader does not
        // read them.
        restartSongLoader(1, getArguments());

        AnalyticsTracker.sendScreenName(getActivity(), TrackerLabels.myMusicRecentPlay);
    }

    /**
     * Adds the header to the container found by id under the given view, routes both button clicks
     * to the listener and hides the extra button. The view must contain that container.
     */
    public View inflateHeader(@NonNull LayoutInflater inflater, @NonNull View view, @NonNull View.OnClickListener listener) {

        LinearLayout container = (LinearLayout) view.findViewById(R.id.fragment_ui_list_recycler_view_container);
        View myPlaylistHeader = inflater.inflate(R.layout.layout_item_ui_list_song_header, container, false);
        container.addView(myPlaylistHeader);

        View playRandomButton = myPlaylistHeader.findViewById(R.id.ui_list_song_play_random);
        playRandomButton.setOnClickListener(listener);

        View addToPlaylistButton = myPlaylistHeader.findViewById(R.id.ui_list_song_add_to_playlist);
        addToPlaylistButton.setOnClickListener(listener);

        View extraButton = myPlaylistHeader.findViewById(R.id.ui_list_song_extra_button);
        extraButton.setVisibility(View.GONE);

        return myPlaylistHeader;

    }


    @Override
    public void onClick(View view) {
        final int id = view.getId();

        // No song list is passed here; only the RECENTLY_SONG type tells the selection screen what
        // to list.
        if (id == R.id.ui_list_song_add_to_playlist) {
            AnalyticsTracker.sendEvent(getActivity(), TrackEvents.tapMenuCheck, TrackEvents.recentPlay, null, null, null);

            Bundle bundle = new Bundle();
            bundle.putSerializable("ARG_ENUM_MULTIPLE_SELECT", EnumSelectListType.RECENTLY_SONG);
            Fragment fragment = new EnumSelectListTypeFragment();
            fragment.setArguments(bundle);
            pushFragment(fragment, getString(R.string.fragment_title_select_song));

        } else if (id == R.id.ui_list_song_play_random) {

            // Random play is blocked with a dialog while casting is available.
            if (ChromeCast.isCastAvailable(getContext())) {
                new MelnolinAlert().createDialog(getContext(), 12, MelnolinAlert.createMessageBundle(getActivity().getString(R.string.ai_song_not_support_for_castsong))).show();
                return;
            }

            // Together these checks make a click before the first load, or on an empty playlist,
            // do nothing.
            if (adapter != null && adapter.getDataCount() > 0) {

                ArrayList<Song> songList = adapter.getItems();
                if (songList != null && songList.size() > 0) {

                    // Shuffle is toggled, then playback starts at one random index, which is also
                    // the track sent to analytics.
                    MediaPlayerHelper.toggleShuffle(getActivity(), getMediaPlayerService());

                    int randomIndex = RandomUtility.nextIndex(songList.size());

                    Song s = songList.get(randomIndex);

                    MediaPlayerHelper.playSongs(getActivity(), songList, randomIndex);

                    AnalyticsTracker.sendEvent(getActivity(), TrackEvents.addToPlayQueue, TrackEvents.recentPlay, TrackEvents.randomPlayList, null, TrackEvents.forTrack(s.getGuid()));
                }
            }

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

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        Log.e(TAG, "onPrepareOptionsMenu");
        AppBarUtility.setMenuItemVisible(menu, R.id.ui_mixer_action_mixer, true);
    }

    private void restartSongLoader(int loaderId, @Nullable Bundle args) {
        // Loaders are scoped to this fragment through getInstance(this).
        LoaderManager.getInstance(this).restartLoader(loaderId, args, loaderCallbacks);
    }

    @Override
    protected int getLayoutId() {
        // This layout must hold the container that inflateHeader looks up by id.
        return R.layout.layout_fragment_recyclerview;
    }
}
