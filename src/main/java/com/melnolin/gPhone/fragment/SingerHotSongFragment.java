/*
 * Lists a singer's hot songs, passed in as a serialized SONG_LIST argument. A header offers
 * shuffle play and add-to, a footer shows the song count and total duration, and the side margins
 * are computed from the grid column count. initFragmentView builds everything once from the
 * arguments. It bails out early when the argument or the list is missing, which leaves the header,
 * adapter and footer unset. onClick handles both header buttons: play toggles shuffle and starts
 * playback at a random index, or shows an alert when casting is available, and the cart button
 * opens a multi-select fragment holding every song.
 */
package com.melnolin.gPhone.fragment;

import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.tordenia.ui.RecyclerViewAdapter.RecyclerViewListAdapter;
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

import java.util.ArrayList;

import app.screens.TrackerLabels;
import layout.ColumnLayoutHelper;

public class SingerHotSongFragment extends RecyclerViewFragment implements View.OnClickListener {
    private static final String logTag = SingerHotSongFragment.class.getSimpleName();
    private UiListSongFooterViewHolder footerViewHolder;
    private UiListSongRVLAdapter songAdapter;
    private UiListSongClickListener songClickListener;
    private View headerView;


    /**
     * Writes the fixed random-play label into the header and the count and TimeUtils-formatted
     * duration into the footer. The header and footer must already be created, so this runs only
     * at the end of initFragmentView.
     */
    private void showSongCountAndDuration(int numOfSongs, int duration) {


        TextView headerTextView = (TextView) headerView.findViewById(R.id.random_play_radtv);
        headerTextView.setText("隨機播放");

        String temp = "共" + numOfSongs + "首";

        footerViewHolder.titleTextView.setText(temp);
        footerViewHolder.countTextView.setText(TimeUtils.formatMinutes(duration));
    }

    /**
     * Replaces the list's layout params with match-parent RelativeLayout params. Their left and
     * right margins come from ColumnLayoutHelper for the configured column count, truncated to
     * whole pixels.
     */
    private void applyHorizontalMargins(RecyclerView rv) {
        Resources res = getResources();
        int columns = res.getInteger(R.integer.grid_columns);
        double margin = ColumnLayoutHelper.calculate(getContext(), columns, 0.05, 0.33).margin;
        RelativeLayout.LayoutParams lParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        lParams.setMargins((int) margin, 0, (int) margin, 0);
        rv.setLayoutParams(lParams);

    }


    @Override
    protected void initFragmentView(ViewGroup root, LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.initFragmentView(root, inflater, container, savedInstanceState);
        // Needed so that onPrepareOptionsMenu runs and can show the cast button.
        setHasOptionsMenu(true);

        if (getArguments() == null)
            return; // argument == null bail out

        ArrayList<Song> mSongList = (ArrayList<Song>) getArguments().getSerializable("SONG_LIST");
        if (mSongList == null)
            return; // no songlist found, bail out

        headerView = addRandomPlayHeader(inflater, root, this);


        RecyclerViewUtility.setupLinearLayoutNoFooterDivider(getActivity(), getRecyclerView());
        applyHorizontalMargins(getRecyclerView());
        songAdapter = new UiListSongRVLAdapter(getActivity(), mSongList, 111);
        // Song row clicks go to this listener, tagged with the hot-song play source and bound to
        // the same adapter.
        songClickListener = new UiListSongClickListener(getActivity(), songAdapter, PlaySourceType.HOT_SONG);
        songAdapter.setOnClickListener(songClickListener);

        View footerView = inflater.inflate(R.layout.listsong_view_footer, getRecyclerView(), false);
        footerViewHolder = new UiListSongFooterViewHolder(footerView);
        songAdapter.setFooter(footerViewHolder);

        setTitle(getResources().getString(R.string.title_hottest_song));
        setAdapter(songAdapter);

        // Sum of every song's getDuration for the footer total; an empty list gives 0.
        int totalSongDuration = 0;
        for (Song mSong : mSongList) {
            totalSongDuration += mSong.getDuration();
        }

        showSongCountAndDuration(mSongList.size(), totalSongDuration);
        showContent(true);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.list_without_searchview_main;
    }

    @Override
    protected void updateFragmentView(Bundle savedInstanceState) {
        Log.e(logTag, "updateFragmentView");
        AnalyticsTracker.sendScreenName(getActivity(), TrackerLabels.singerHotSongs);
    }

    public View addRandomPlayHeader(LayoutInflater inflater, View root, View.OnClickListener playCallbackList) {
        LinearLayout Header = (LinearLayout) root.findViewById(R.id.header_layout);
        View headerView = inflater.inflate(R.layout.random_play_header_main, Header, false);
        Header.addView(headerView);

        RelativeLayout mHeaderPlay, mHeaderCart;
        mHeaderPlay = (RelativeLayout) headerView.findViewById(R.id.random_play_header_play);
        mHeaderPlay.setOnClickListener(playCallbackList);
        mHeaderCart = (RelativeLayout) headerView.findViewById(R.id.random_play_header_cart);
        mHeaderCart.setOnClickListener(playCallbackList);


        RelativeLayout mHeaderEdit = (RelativeLayout) headerView.findViewById(R.id.random_play_header_edit);
        mHeaderEdit.setVisibility(View.GONE);


        return headerView;
    }

    @Override
    public void onClick(View v) {
        if (!isFragmentAlive()) return;

        int id = v.getId();
        if (id == R.id.random_play_header_play) {
            ArrayList<Song> mSongList = new ArrayList<>();

            // When casting is available, an alert is shown instead and nothing plays.
            if (ChromeCast.isCastAvailable(getContext())) {
                MelnolinAlert mMelnolinAlert = new MelnolinAlert();
                mMelnolinAlert.createDialog(getContext(), 12, MelnolinAlert.createMessageBundle(getActivity().getString(R.string.online_play_song_message))).show();

                return;
            }

            RecyclerViewListAdapter adapter = songAdapter;
            // Needs at least one loaded song. The adapter's items are added to a new list, so
            // playback gets its own list object.
            if (adapter != null && adapter.getDataCount() > 0) {
                mSongList.addAll(songAdapter.getItems());   // 把歌單的 歌曲 加入
                if (mSongList.size() > 0) {

                    MediaPlayerHelper.toggleShuffle(getActivity(), getMediaPlayerService());

                    // A random index picks the starting song, and that song's guid and description
                    // also feed the analytics event.
                    int params = RandomUtility.nextIndex(mSongList.size());
                    Song song = mSongList.get(params);
                    String songGuid = song.getGuid();
                    String songWriterName = song.getDescription();

                    MediaPlayerHelper.playSongs(getActivity(), mSongList, params);

                    AnalyticsTracker.sendEvent(getActivity(), TrackEvents.addToPlayQueue, TrackEvents.artistHotListPage,
                            TrackEvents.randomPlayList, TrackEvents.forSongwriter(songWriterName),
                            TrackEvents.forTrack(songGuid));
                }
            }

        } else if (id == R.id.random_play_header_cart) {
            // The first song's description serves as the songwriter name for analytics, and a null
            // first item stops the click.
            Song songToAddToCart = songAdapter.getItem(0);
            if (songToAddToCart == null) {
                return;
            }
            String songWriterName = songToAddToCart.getDescription();
            AnalyticsTracker.sendEvent(getActivity(), TrackEvents.tapMenuCheck, TrackEvents.artistHotListPage, null, TrackEvents.forSongwriter(songWriterName), null);
            Bundle mBundle = new Bundle();
            // The multi-select fragment gets the ALBUM_SONG list type and every song in the
            // adapter, and it is pushed with the add-to title.
            mBundle.putSerializable("ARG_ENUM_MULTIPLE_SELECT", EnumSelectListType.ALBUM_SONG);
            mBundle.putParcelableArrayList("SONG_LIST", songAdapter.getItems());

            EnumSelectListTypeFragment mEnumSelectListTypeFragment = new EnumSelectListTypeFragment();
            mEnumSelectListTypeFragment.setArguments(mBundle);
            pushFragment(mEnumSelectListTypeFragment, getString(R.string.common_add_to));
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Log.e(logTag, "onDestroyView");
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        Log.e(logTag, "onPrepareOptionsMenu");
        // Keeps the cast route button visible in the app bar while this screen is shown.
        AppBarUtility.setMenuItemVisible(menu, R.id.chromeCastRouteButton, true);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

}
