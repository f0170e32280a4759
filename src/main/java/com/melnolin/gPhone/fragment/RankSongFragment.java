/*
 * Shows one ranking's songs. initFragmentView reads a RankSongAttribute from the fragment
 * arguments and keeps the first group that DuplicateSongSplitter produces from its song list. It
 * then hands that list to a RankSongRVLAdapter that has a footer row. bindSongList fills the
 * footer with the count and total duration and wires the random-play and add-to-playlist buttons,
 * storing the list in each button's tag so onClick can read it back. The attribute's id and title
 * are copied into fields that the analytics calls read later. Without an attribute argument the
 * content stays hidden and nothing is bound.
 */
package com.melnolin.gPhone.fragment;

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
import androidx.recyclerview.widget.RecyclerView;

import com.tordenia.ui.RecyclerViewUtility.RecyclerViewUtility;
import com.tordenia.utility.RandomUtility;
import com.tordenia.utility.TimeUtils;
import com.melnolin.ChromeCast.ChromeCast;
import com.melnolin.Tracker.AnalyticsTracker;
import com.melnolin.Tracker.TrackEvents;
import com.melnolin.Tracker.TrackItem;
import com.melnolin.gPhone.R;
import com.melnolin.gPhone.adapter.RecyclerViewAdapter.MelnolinRecyclerViewAdapter.RankSongRVLAdapter;
import com.melnolin.gPhone.adapter.RecyclerViewAdapter.RecyclerViewHolder.UiListSongFooterViewHolder;
import com.melnolin.gPhone.listener.RankSongListRowClickListener;
import com.melnolin.gPhone.service.MediaPlayerHelper;
import com.melnolin.gPhone.utility.AppBarUtility;
import com.melnolin.gPhone.view.MelnolinAlert;
import com.melnolin.model.DuplicateSongSplitter;
import com.melnolin.model.RankSongAttribute;
import com.melnolin.model.Song;

import java.util.ArrayList;

import layout.ColumnLayoutHelper;
import app.screens.TrackerLabels;

public class RankSongFragment extends MelnolinFragment implements View.OnClickListener {
    private static final String TAG = RankSongFragment.class.getSimpleName();

    private LinearLayout container;
    private RecyclerView  recyclerView;

    private RankSongRVLAdapter         adapter;
    private UiListSongFooterViewHolder footerHolder;

    private RelativeLayout playRandomLayout;
    private RelativeLayout addToPlaylistLayout;

    /**
     * Parcelable read from the arguments. It stays null when the arguments are missing or lack the
     * key, which makes initFragmentView hide the content and return early.
     */
    private RankSongAttribute attribute;
    /**
     * Copied from attribute in initFragmentView and read through the getters by the tracking
     * calls; it stays null if no attribute was supplied.
     */
    private String attributeId;
    private String attributeTitle;


    /**
     * Sets equal left and right margins from ColumnLayoutHelper for the column count in resources.
     * The double margin is truncated, so 37.8 becomes 37 on each side. The new LinearLayout params
     * replace whatever params the RecyclerView had.
     */
    private void applyRecyclerMargins(@NonNull final RecyclerView recyclerView) {
        int             columnCount = getResources().getInteger(R.integer.ranking_detail_column_count);

        double              marginSide      = ColumnLayoutHelper.calculate(getContext(), columnCount, 0.05, 0.33).margin;
        LinearLayout.LayoutParams  recyclerLp      = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        recyclerLp.setMargins((int) marginSide, 0, (int) marginSide, 0);
        recyclerView.setLayoutParams(recyclerLp);
    }

    @Override
    protected void initFragmentView(@NonNull ViewGroup rootView, @NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Needed for onPrepareOptionsMenu to be called for this fragment.
        setHasOptionsMenu(true);

        this.container = (LinearLayout) rootView.findViewById(R.id.ui_list_song_container);

        recyclerView = (RecyclerView) rootView.findViewById(R.id.ui_list_song_recycler_view);
        RecyclerViewUtility.setupLinearLayoutNoFooterDivider(getActivity(), recyclerView);
        applyRecyclerMargins(recyclerView);

        if (getArguments() != null) {

            this.attribute = getArguments().getParcelable("ARG_RANK_SONG_ATTRIBUTE_TYPE_SELECT");
        }

        if (this.attribute == null) {
            hideContentLayout();
            return;
        }

        Log.e(TAG, " RankSong Attribute: " + this.attribute.getTitle());

        ArrayList<Song>    song_list = attribute.getSongList();
        ArrayList<Song>    validList = new ArrayList<>();

        // With a null or empty source list, validList stays empty. bindSongList below then skips
        // all binding, and the two buttons never get a click listener.
        if (song_list != null && song_list.size() > 0) {
            DuplicateSongSplitter splitter  = new DuplicateSongSplitter(song_list);
            // Only the first group produced by the splitter is shown; the other groups are
            // dropped.
            validList = splitter.getGroups().get(0);
        }
        this.adapter = new RankSongRVLAdapter(getActivity(), validList);
        this.adapter.setRowClickListener(new RankSongListRowClickListener(getActivity(), this.adapter));

        // footer
        {
            // Inflated against the RecyclerView for its layout params but not attached (false);
            // placement is left to the adapter through setFooter.
            View footerView = inflater.inflate(R.layout.layout_item_ui_list_song_footer, recyclerView, false);
            this.footerHolder = new UiListSongFooterViewHolder(footerView);
            this.adapter.setFooter(footerHolder);

        }
        recyclerView.setAdapter(this.adapter);

        this.playRandomLayout = (RelativeLayout) this.container.findViewById(R.id.ui_list_song_play_random);
        this.addToPlaylistLayout = (RelativeLayout) this.container.findViewById(R.id.ui_list_song_add_to_playlist);

        // Must run after footerHolder and both button layouts are assigned, since bindSongList
        // writes to all three.
        bindSongList(adapter.getItems());

        // These fields are set before dispatchRowClick because it receives them through the
        // getters, which would otherwise return null.
        this.attributeId = this.attribute.getId();
        this.attributeTitle = this.attribute.getTitle();

        adapter.dispatchRowClick(getAttributeId(), getAttributeTitle());

        // The same hide call as on the early-return path, but here it is followed by making the
        // list container and RecyclerView visible.
        hideContentLayout();
        this.container.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.VISIBLE);
    }

    @Override
    protected void updateFragmentView(@Nullable Bundle savedInstanceState) {
        Log.e(TAG, "updateFragmentView");

        setTitleById(-1);

        // Uses the id and title fields, which stay null if initFragmentView returned early for a
        // missing attribute.
        TrackItem trackItem = new TrackItem(this.getAttributeId(), this.getAttributeTitle());
        AnalyticsTracker.sendScreenName(getActivity(), trackItem);
    }

    /**
     * Sums getDuration over every song and shows the count and formatMinutes of the sum in the
     * footer; songs of 180, 200 and 220 pass 600. The list becomes the tag of both buttons, and
     * listeners are attached only for a non-empty list, so onClick never reads an empty or missing
     * tag. A null list throws on size().
     */
    public void bindSongList(ArrayList<Song> songList) {

        if (songList.size() > 0) {
            int count = songList.size();
            int totalTime = 0;
            for (Song song : songList) {
                totalTime += song.getDuration();
            }
            footerHolder.titleTextView.setText("共" + count + "首");
            footerHolder.countTextView.setText(TimeUtils.formatMinutes(totalTime));
            ((TextView) playRandomLayout.findViewById(R.id.ui_list_song_play_random_title)).setText("隨機播放");
            playRandomLayout.setTag(songList);
            addToPlaylistLayout.setTag(songList);
            playRandomLayout.setOnClickListener(this);
            addToPlaylistLayout.setOnClickListener(this);
        }
    }

    @Override
    public void onClick(@NonNull View v) {
        // Clicks arriving after the fragment is no longer alive are ignored.
        if (!isFragmentAlive()) return;

        int id = v.getId();
        if (id == R.id.ui_list_song_play_random) {

            // While casting is available, random play is refused: a dialog is shown and nothing is
            // played or tracked.
            if (ChromeCast.isCastAvailable(getContext())) {
                new MelnolinAlert().createDialog(getContext(), 12, MelnolinAlert.createMessageBundle(getActivity().getString(R.string.ai_song_not_support_for_castsong))).show();
                return;
            }

            // The tag stored by bindSongList, which is non-empty whenever this listener is
            // attached.
            final ArrayList<Song> songList = (ArrayList<Song>) v.getTag();

            // Shuffle is toggled before playback starts at the randomly chosen song.
            MediaPlayerHelper.toggleShuffle(getActivity(), getMediaPlayerService());

            // The same index picks the starting song and the song reported to analytics.
            int curSongIndex = RandomUtility.nextIndex(songList.size());
            MediaPlayerHelper.playSongs(getActivity(), songList, curSongIndex);

            Song s = songList.get(curSongIndex);
            AnalyticsTracker.sendEvent(getActivity(), TrackEvents.addToPlayQueue, TrackEvents.ranking, TrackEvents.randomPlayList, TrackEvents.create(this.getAttributeId(), this.getAttributeTitle()), TrackEvents.forTrack(s.getGuid()));

        } else if (id == R.id.ui_list_song_add_to_playlist) {
            AnalyticsTracker.sendEvent(getActivity(), TrackEvents.tapMenuCheck, TrackEvents.ranking, null, TrackEvents.create(this.getAttributeId(), this.getAttributeTitle()), null);

            final ArrayList<Song> songList = (ArrayList<Song>) v.getTag();

            // Title for the selection screen: the ranking title followed by a resource suffix.
            String titleName = attribute.getTitle() + getResources().getString(R.string.tip_mixer_toolbar_select_title);

            Bundle bundle = new Bundle();
            // The selection screen gets the song list itself under SONG_LIST, together with the
            // ALBUM_SONG type and the title.
            bundle.putSerializable("ARG_ENUM_MULTIPLE_SELECT", EnumSelectListType.ALBUM_SONG);
            bundle.putParcelableArrayList("SONG_LIST", songList);
            bundle.putString("ARGS_PLAYLIST_TITLE", titleName);

            final Fragment fragment = new EnumSelectListTypeFragment();
            fragment.setArguments(bundle);
            pushFragment(fragment, "選擇歌曲");
        }


    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Log.e(TAG, "onDestroyView");
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        Log.e(TAG, "onPrepareOptionsMenu");
        // Keeps the mixer action visible on this screen.
        AppBarUtility.setMenuItemVisible(menu, R.id.ui_mixer_action_mixer, true);
    }

    @Override
    protected int getLayoutId() {
        // This layout must contain the container, RecyclerView and both button ids that
        // initFragmentView looks up.
        return R.layout.layout_fragment_ui_list_song;
    }

    public String getAttributeId() {
        return attributeId;
    }

    public String getAttributeTitle() {
        return attributeTitle;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
