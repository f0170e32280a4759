/*
 * Shows the songs of one playlist, picked by a PLAYLIST_ID argument, in a recycler list with a
 * header of action buttons and a footer of totals. initFragmentView must run first, since it
 * builds the header, footer, adapter and click listener that the loader callbacks later fill. Each
 * updateFragmentView hides the content and restarts a cursor loader filtered by playlist id and
 * ordered by sort_index. When rows arrive, the adapter takes them, the content is shown and the
 * labels are rewritten from row count and total duration. Header clicks start playback, open a
 * sort-order screen or open an edit screen.
 */
package com.melnolin.gPhone.fragment;

import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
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
import com.melnolin.gPhone.R;
import com.melnolin.gPhone.adapter.RecyclerViewAdapter.MelnolinRecyclerViewAdapter.UiListSongRVLAdapter;
import com.melnolin.gPhone.adapter.RecyclerViewAdapter.RecyclerViewHolder.UiListSongFooterViewHolder;
import com.melnolin.gPhone.listener.PlaySourceType;
import com.melnolin.gPhone.listener.UiListSongClickListener;
import com.melnolin.gPhone.parcelable.QueryInfoPlaylist;
import com.melnolin.gPhone.service.MediaPlayerHelper;
import com.melnolin.gPhone.view.MelnolinAlert;
import com.melnolin.model.Song;
import com.melnolin.provider.MelnolinContentManager;
import com.melnolin.provider.SongContract;
import com.melnolin.service.SongPlayScopeUtility;

import java.util.ArrayList;

import layout.ColumnLayoutHelper;
import layout.LayoutMetrics;

/**
 * define collect song list fragment
 */
public class CollectSongListFragment extends RecyclerViewFragment implements
        View.OnClickListener {
    private final static String TAG = CollectSongListFragment.class.getSimpleName();

    /**
     * Used as the only selection argument of the query; it stays "" when the fragment has no
     * PLAYLIST_ID argument.
     */
    private String playlistId = ""; // playlist id
    /**
     * Set in initFragmentView; onLoadFinished reads it, so a load must not finish before the view
     * is built.
     */
    private View headerView = null;
    private UiListSongRVLAdapter adapter; // Recycler View Adapter
    private UiListSongClickListener clickListener; // recycler view listener

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_collect_song_list;
    }


    /**
     * Shared by every restartLoader call in loadSongs, so each reload reports to the same adapter
     * and header.
     */
    private LoaderManager.LoaderCallbacks<Cursor> loaderCallbacks =
            new LoaderManager.LoaderCallbacks<Cursor>() {
                @NonNull
                @Override
                public Loader<Cursor> onCreateLoader(int id, @Nullable Bundle args) {
                    Log.e(TAG, "onCreateLoader");
                    // Queries every column of the song table for rows whose playlist_id equals the
                    // current playlistId, sorted by sort_index ascending; playlistId is read when
                    // the loader is created, so a restart picks up its latest value.
                    return new CursorLoader(
                            getActivity(),
                            SongContract.CONTENT_URI,
                            null, // projection
                            "playlist_id=?",
                            new String[]{playlistId},
                            "sort_index ASC");
                }

                @Override
                public void onLoadFinished(@NonNull Loader<Cursor> loader,
                                           @Nullable Cursor cursor) {
                    Log.e(TAG, "onLoadFinished");
                    // A load can finish after the fragment has left the screen; returning early
                    // keeps the adapter and header views from being touched then.
                    if (!isFragmentAlive()) {
                        return;
                    }
                    // The cursor is handed to the adapter first and the pending items committed,
                    // so the list reflects the new rows before the header and footer are updated.
                    adapter.prepareDataArrayList(cursor);
                    adapter.commitPendingItems();

                    showContent(true);
                    int count = 0;
                    int duration = 0;
                    // With a null cursor, count and duration stay 0, so the footer shows zero
                    // songs and a zero duration.
                    if (cursor != null) {
                        // calculate song duration count
                        count = cursor.getCount();
                        duration = MelnolinContentManager.getTotalDuration(cursor);
                        Log.e(TAG, "songCount: " + count);
                    }

                    // count song duration
                    TextView pickTextView = headerView.findViewById(R.id.list_title_pick_text_view);
                    StringBuilder sb = new StringBuilder();
                    UiListSongFooterViewHolder footerViewHolder =
                            (UiListSongFooterViewHolder) adapter.getFooter();
                    // Above the play cap the header names the cap instead of the full count. For
                    // example, if the cap were 200 and the playlist held 250 songs, the header
                    // would read 隨機播放(200首), the footer 共250首, and the duration and its icon would
                    // be hidden.
                    if (count > SongPlayScopeUtility.maxPlayCount) {
                        // The maximum amount count
                        sb.append("隨機播放(")
                                .append(SongPlayScopeUtility.maxPlayCount)
                                .append("首)");
                        // The footer holder is the one passed to setFooter in initFragmentView, so
                        // this cast holds as long as that setup is kept.
                        footerViewHolder.titleTextView.setText("共"+count+"首");
                        footerViewHolder.iconImage.setVisibility(View.GONE);
                        footerViewHolder.countTextView.setVisibility(View.GONE);
                    } else {
                        // The total amount does not exceed the maximum amount
                        sb.append("隨機播放");
                        // Within the cap, the footer shows the count and the summed duration
                        // formatted as minutes, and the icon and duration view are made visible
                        // again in case an earlier load hid them.
                        footerViewHolder.titleTextView.setText("共"+count+"首");
                        footerViewHolder.countTextView.setText(TimeUtils.formatMinutes(duration));
                        footerViewHolder.iconImage.setVisibility(View.VISIBLE);
                        footerViewHolder.countTextView.setVisibility(View.VISIBLE);
                    }
                    pickTextView.setText(sb.toString());
                }

                @Override
                public void onLoaderReset(@NonNull Loader<Cursor> loader) {
                    // Drops the adapter's rows when the loader's cursor is being released, so the
                    // list no longer refers to it.
                    adapter.clearItems();
                }
            };

    @Override
    protected void initFragmentView(ViewGroup container, LayoutInflater inflater,
                                    ViewGroup parent,
                                    Bundle savedInstanceState) {
        super.initFragmentView(container, inflater, parent, savedInstanceState);

        // get bundle arguments
        if (getArguments() != null && getArguments().containsKey("PLAYLIST_ID")) {
            // Only overrides the "" default when the key is present.
            playlistId = getArguments().getString("PLAYLIST_ID");
        }
        setTitle(getResources().getString(R.string.song_collect));

        // header
        LinearLayout headerLayout = container.findViewById(R.id.list_title_header_layout);
        // Inflated with attachToRoot false and then added by hand, so headerView is the inflated
        // header itself rather than its parent layout.
        headerView = inflater.inflate(R.layout.collect_song_list_header, headerLayout, false);
        headerLayout.addView(headerView);
        RelativeLayout playAllRelativeLayout =
                headerView.findViewById(R.id.list_title_play_all_relative_layout);
        RelativeLayout editRelativeLayout = headerView.findViewById(R.id.list_title_edit_relative_layout);
        RelativeLayout ShufflRelativeLayout = headerView.findViewById(R.id.list_title_shuffle_relative_layout);
        // All three header buttons share this fragment as listener; onClick tells them apart by
        // view id.
        ShufflRelativeLayout.setOnClickListener(this);
        playAllRelativeLayout.setOnClickListener(this);
        editRelativeLayout.setOnClickListener(this);

        // init recycler view adapter
        RecyclerViewUtility.setupLinearLayout(getActivity(), getRecyclerView());
        // Replaces the list's layout params, so the side margins computed here take effect
        // whatever the layout file set.
        applyListMargins(getRecyclerView());
        adapter = new UiListSongRVLAdapter(getActivity(), null,
                111);
        clickListener = new UiListSongClickListener(getActivity(), adapter,
                PlaySourceType.COLLECT_SONG,
                PlaylistScope.MY_EDIT); // OnItemClickListener
        // The listener gets the same playlist id as the loader query, so item actions act on the
        // playlist being shown.
        clickListener.setPlaylistId(playlistId);
        adapter.setOnClickListener(clickListener);
        // init footer
        View footerView = inflater.inflate(R.layout.layout_item_ui_list_song_footer,
                getRecyclerView(), false);
        UiListSongFooterViewHolder footerViewHolder = new UiListSongFooterViewHolder(footerView);
        // The footer must be set before onLoadFinished runs, since that callback casts and fills
        // it.
        adapter.setFooter(footerViewHolder);
        setAdapter(adapter);
    }

    /**
     * Asks ColumnLayoutHelper for a margin based on the resource span count and applies it equally
     * to left and right, truncated to whole pixels, with zero top and bottom; the list fills its
     * parent otherwise.
     */
    private void applyListMargins(RecyclerView recyclerView) {
        int gridSpanCount = getResources().getInteger(R.integer.app_recycler_view_span_count);
        LayoutMetrics layoutHelper = ColumnLayoutHelper.calculate(
                getContext(),
                gridSpanCount,
                0.05,
                0.33);
        RelativeLayout.LayoutParams layoutParams =
                new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT,
                        RelativeLayout.LayoutParams.MATCH_PARENT);
        layoutParams.setMargins((int) layoutHelper.margin, 0, (int) layoutHelper.margin, 0);

        recyclerView.setLayoutParams(layoutParams);
    }

    @Override
    public void updateFragmentView(Bundle actionBundle) {
        Log.e(TAG, "updateFragmentView");
        // Content stays hidden until onLoadFinished calls showContent(true).
        showContent(false);
        loadSongs(1);
    }

    private void loadSongs(int id) {
        // restartLoader discards any earlier loader with this id and runs a new query, so
        // returning to the fragment or changing sort order always reloads from the provider.
        LoaderManager.getInstance(this).restartLoader(id, null, loaderCallbacks);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.list_title_play_all_relative_layout) {
            // restrict not to play audio for Chromecast
            if (ChromeCast.isCastAvailable(getContext())) {
                Bundle messageArgs = MelnolinAlert
                        .createMessageBundle(getActivity().getString(R.string.message_chromecast_not_allow_play_local_audio));
                new MelnolinAlert()
                        .createDialog(
                                getContext(),
                                12,
                                messageArgs).show();
                return;
            }
            // play all songs
            if (adapter != null && adapter.getDataCount() > 0) {
                // get items to play
                ArrayList<Song> songs = adapter.getItems();
                // toggle shuffle
                MediaPlayerHelper.toggleShuffle(
                        getActivity(),
                        getMediaPlayerService());
                // get random start position
                int position = RandomUtility.nextIndex(songs.size());
                MediaPlayerHelper.playSongs(
                        getActivity(), // context
                        songs, // queue songs
                        position); // specify position
            }
        } else if (id == R.id.list_title_shuffle_relative_layout) {
            // select sort order
            Bundle bundle = new Bundle();
            bundle.putSerializable(
                    "ARG_ENUM_SORT_TYPE",
                    EnumSortListType.PLAYLIST_SONG);
            bundle.putString(
                    "playlist_id",
                    playlistId);
            Fragment fragment = new EnumSortListTypeFragment();
            fragment.setArguments(bundle);
            pushFragment(fragment, getString(R.string.shuffle_order));
        } else if (id == R.id.list_title_edit_relative_layout) {
            // select edit
            String title = getString(R.string.song_collect);

            // create query info
            Bundle bundle = new Bundle();
            // The same selection, argument and sort order used by the loader are packed into
            // queryInfo, in its type, tags and version fields, with the playlist id in name and
            // the title in album and remark.
            QueryInfoPlaylist queryInfo = new QueryInfoPlaylist();
            queryInfo.setName(playlistId);
            queryInfo.setAlbum(title);
            queryInfo.setUri(SongContract.CONTENT_URI);
            queryInfo.setType("playlist_id=?");
            queryInfo.setTags(new String[]{playlistId});
            queryInfo.setVersion("sort_index ASC");
            queryInfo.setRemark(getString(R.string.song_collect));
            // The edit screen also gets the id, title and scope as separate arguments alongside
            // the parcelable query.
            bundle.putSerializable(
                    "ARG_ENUM_MULTIPLE_SELECT",
                    EnumSelectListType.PLAYLIST_SONG);
            bundle.putString("ARGS_PLAYLIST_ID", playlistId);
            bundle.putString("ARGS_PLAYLIST_TITLE", title);
            bundle.putSerializable("ARGS_PLAYLIST_TYPE", PlaylistScope.MY_EDIT);
            bundle.putParcelable(QueryInfoPlaylist.SIMPLE_NAME, queryInfo);
            Fragment fragment = new EnumSelectListTypeFragment();
            fragment.setArguments(bundle);
            pushFragment(fragment, getString(R.string.edit_playlist));
        }
    }

    @Override
    public void onDestroy() {
        // Only defers to the base class; the loader is managed by LoaderManager and needs no
        // cleanup here.
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }
}
