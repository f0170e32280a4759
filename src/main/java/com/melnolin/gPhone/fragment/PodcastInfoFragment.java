/*
 * Shows one podcast channel: a header with cover, title, author, categories and description, and a
 * list of its episodes, opened through launch with an id and a feed URL. updateFragmentView first
 * asks the cache for the channel. On a hit, PrepareSongArrayListAsyncTask builds the song list and
 * then calls bindChannel. On a miss, PodcastInfoApi fetches the feed: onChannelReady caches the
 * channel, stores it and builds the songs, and onChannelLoaded binds the views. Row clicks and
 * popup menu choices read the shared channel field, and the songs list holds the channel's items
 * in reverse order.
 */
package com.melnolin.gPhone.fragment;

import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.AppBarLayout;
import com.tordenia.async.SimulateAsyncTask;
import com.tordenia.rss.model.ITunes_Category;
import com.tordenia.rss.model.RSSChannel;
import com.tordenia.ui.RadiusImageView.RadiusImageView;
import com.tordenia.ui.RecyclerViewUtility.RecyclerViewUtility;
import com.tordenia.utility.ImageUtility;
import com.tordenia.utility.XmlUtility;
import com.tordenia.utility.DisplayUtils;
import com.melnolin.ChromeCast.ChromeCastMenuItemFactory;
import com.melnolin.MelnolinApi.PodcastInfoApi;
import com.melnolin.Tracker.AnalyticsTracker;
import com.melnolin.Tracker.TrackEvents;
import com.melnolin.gPhone.R;
import com.melnolin.gPhone.activity.BottomPlayerActivity;
import com.melnolin.gPhone.activity.MenuDrawerActivity;
import com.melnolin.gPhone.adapter.RecyclerViewAdapter.MelnolinRecyclerViewAdapter.PodcastRSSItemRVLAdapter;
import com.melnolin.gPhone.listener.CollectPodcastListener;
import com.melnolin.gPhone.service.DownloadMusicHelper;
import com.melnolin.gPhone.service.MediaPlayerHelper;
import com.melnolin.gPhone.utility.ActionGate;
import com.melnolin.gPhone.utility.AppBarUtility;
import com.melnolin.gPhone.view.MelnolinPopupWindowUtility;
import com.melnolin.gPhone.view.PopupListHolder;
import com.melnolin.model.Podcast;
import com.melnolin.model.PodcastWaitingToListen;
import com.melnolin.model.Song;
import com.melnolin.provider.ApiCacheContract;
import com.melnolin.provider.PodcastWaitingToListenDao;
import app.screens.TrackerLabels;
import app.checks.DownloadChecks;
import menu.MenuItemTag;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class PodcastInfoFragment extends RecyclerViewFragment implements View.OnClickListener, Toolbar.OnMenuItemClickListener{
    private static final String TAG = PodcastInfoFragment.class.getSimpleName();

    private AppBarLayout appBarLayout;
    private Toolbar toolbar;
    private LinearLayout infoLayout;
    private RadiusImageView backgroundImage;
    private RadiusImageView coverImage;
    private ImageView collectView;
    private TextView titleView;
    private TextView authorView;
    private LinearLayout categoryLayout;
    private TextView descriptionView;
    private TextView moreView;
    private TextView extraView;
    private LinearLayout buttonLayout;
    /**
     * Stays null until the cache or the API supplies a channel, and each click handler and
     * bindChannel returns early while it is null.
     */
    private RSSChannel channel = null;

    /**
     * Filled from the fragment arguments in initFragmentView; the keys must match those written by
     * launch.
     */
    private String podcastId ="";
    private String rssFeedUrl = "";
    private ChromeCastMenuItemFactory castMenuFactory = null;
    private PodcastRSSItemRVLAdapter itemAdapter;
    /**
     * Built on the first "more" click and reused after that, with its menu items refreshed for the
     * tapped row.
     */
    private PopupListHolder popupHolder = null;

    /**
     * Time of the last accepted click, fed to ActionGate.checkClickInterval and replaced by the
     * second value it returns.
     */
    private long lastClickTime;

    /**
     * One Song per channel item in reverse order, filled by buildSongList, so songs[i] is item
     * size-1-i.
     */
    ArrayList<Song> songs = new ArrayList<Song>();
    PrepareSongArrayListAsyncTask songLoadTask = null;

    /**
     * Clears the old chips first, so binding again does not duplicate them. iTunes categories win,
     * and the plain category list is used only when the iTunes list is null or empty.
     */
    private void addCategories(Context context, RSSChannel channel) {
        categoryLayout.removeAllViews();
        if (channel == null) {
            return;
        }

        if (channel.getiTunes_Categorys() != null && channel.getiTunes_Categorys().size() > 0) {
            for (int i = 0; i < channel.getiTunes_Categorys().size(); i++) {
                ITunes_Category category =  channel.getiTunes_Categorys().get(i);
                String categoryName = category.getText();
                // When a subcategory has non-empty text, the chip shows that text in place of its
                // parent's.
                ITunes_Category subCategory = category.getSubiTunes_Category();
                if(subCategory!=null && !TextUtils.isEmpty(subCategory.getText())){
                    categoryName = subCategory.getText();
                }

                addCategoryView(context, "  " + categoryName + "  ", i
                        , channel.getiTunes_Categorys().size());
            }
        } else if (channel.getCategorys() != null && channel.getCategorys().size() > 0) {
            for (int i = 0; i < channel.getCategorys().size(); i++) {
                addCategoryView(context, "  " + channel.getCategorys().get(i) + "  ", i
                        , channel.getCategorys().size());
            }
        }

    }
    /**
     * Margins are 5dp. The first chip has no left margin and the last has no right margin, so the
     * row lines up with its edges; with size 3 the margins run (0,m,m,m), (m,m,m,m), (m,m,0,m).
     * With size 1 the first branch wins, so the single chip keeps its right margin.
     */
    private void addCategoryView(Context context, String name, int position , int size) {

        int margins = (int)DisplayUtils.dpToPx(getActivity(), 5);
        TextView categoryView = new TextView(context);
        LinearLayout.LayoutParams categoryParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        if (position == 0){
            categoryParams.setMargins(0,margins, margins, margins);
        }else if(position == size-1){
                categoryParams.setMargins(margins,margins, 0, margins);
        }else{
                categoryParams.setMargins(margins,margins, margins, margins);
        }

        categoryView.setLayoutParams(categoryParams);
        categoryView.setBackground(getResources().getDrawable(R.drawable.bg_folder_able));
        categoryView.setText(name);
        categoryView.setTextColor(getResources().getColor(R.color.TextMainColor));
        categoryView.setPadding(margins, margins, margins, margins);

        categoryLayout.addView(categoryView);

        Log.e(TAG, "category: "  + name);
    }

    private RSSChannel loadCachedChannel(String channelId) {
        // The anonymous TypeToken subclass keeps the RSSChannel type, so the cached data can be
        // turned back into that class.
        Type type = new TypeToken<RSSChannel>() {}.getType();
        // The overdue limit is 1000*60*60 = 3,600,000, one hour in milliseconds. The lookup key is
        // podcastId, but cacheChannel saves under channel.getMelnolin_PodcastId(). A hit needs the
        // two to match.
        return (RSSChannel) ApiCacheContract.getResponseDataWithOverdueCheck(
                getActivity(), "Podcast", channelId, type, 1000*60*60);
    }

    /**
     * Returns silently when either value is empty. Nothing is shown, and no event is sent, unless
     * the activity is a MenuDrawerActivity.
     */
    public static void launch(FragmentActivity activity, String podcastId, String rssFeedUrl) {
        if (TextUtils.isEmpty(podcastId) || TextUtils.isEmpty(rssFeedUrl)) {
            return;
        }
        Log.e(TAG, "Podcast_ID: " + podcastId);
        Log.e(TAG, "Podcast_RSS_Feed_URL: " + rssFeedUrl);
        Bundle args = new Bundle();
        args.putString("Podcast_ID", podcastId);
        args.putString("Podcast_RSS_Feed_URL", rssFeedUrl);

        Fragment newFragment = new PodcastInfoFragment();
        newFragment.setArguments(args);
        if (activity instanceof MenuDrawerActivity) {
            AnalyticsTracker.sendEvent(activity, TrackEvents.screenView,
                    TrackEvents.podcastChannel, null, null, TrackEvents.forPodcast(podcastId));
            ((MenuDrawerActivity) activity).showFragment(newFragment, true,
                    "Podcast");
        }
    }

    /**
     * Each episode row view carries its item position as an Integer tag; a missing or non-Integer
     * tag would fail the cast below.
     */
    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (!isFragmentAlive()) {
                return;
            }

            // The gate returns (tooFast, time). The time is stored before the check, so the next
            // click is measured against whatever the gate returned, even when this click is
            // dropped.
            Pair<Boolean, Long> clickCheckResult = ActionGate.checkClickInterval(lastClickTime);
            lastClickTime = clickCheckResult.second;
            if (clickCheckResult.first) {
                Log.e(TAG, "Click Fast");
                return;
            }

            if (channel == null) {
                return;
            }

            long viewId = view.getId();
            int pos = (Integer) view.getTag();
            if (viewId == R.id.more_layout) {
                // The row position goes into the menu items, so popupClickListener can read it
                // back from MenuItemTag.data.
                ArrayList<MenuItemTag> menuItems = MelnolinPopupWindowUtility.buildPreviewMenu(getActivity(), pos);

                if (popupHolder == null) {
                    popupHolder = MelnolinPopupWindowUtility.createPopup(getActivity(), menuItems, popupClickListener);
                } else {
                    MelnolinPopupWindowUtility.refreshPopup(popupHolder, menuItems);
                }

                // The popup is anchored to the toolbar and shown centered, not next to the tapped
                // row.
                MelnolinPopupWindowUtility.showPopupSafely(getActivity(), toolbar, popupHolder.getPopupWindow(),
                        Gravity.CENTER, 0, 0);
            } else if (viewId == R.id.profile_avatar_image || viewId == R.id.text_info_textview) {
                DetailIntroducePodcastItemFragment.openItem(getActivity(), channel, pos);
            }else if (viewId == R.id.play_image) {
                if (songs == null || pos >= songs.size()) {
                    return;
                }

                // the song list is built in reverse order of the channel items
                int startIdx = songs.size() - pos - 1;
                MediaPlayerHelper.playSongs(getActivity(), songs, startIdx);

                Song newSong = songs.get(startIdx);
                AnalyticsTracker.sendEvent(getActivity(), TrackEvents.addToPlayQueue
                        , TrackEvents.podcastItem, TrackEvents.playIcon
                        , null, TrackEvents.forItem(newSong.getGuid()));
            }
        }
    };

    /**
     * Handles popup menu picks. After the alive check, every path ends by dismissing the popup.
     */
    private View.OnClickListener popupClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (!isFragmentAlive()) {
                return;
            }

            if (channel == null) {
                popupHolder.getPopupWindow().dismiss();
                return;
            }
            int viewId = view.getId();
            // Only menu rows with this id carry a MenuItemTag; a click on any other view just
            // closes the popup.
            if (viewId != R.id.mOPWLinearLayout) {
                popupHolder.getPopupWindow().dismiss();
                return;
            }
            MenuItemTag menuItemTag = (MenuItemTag) view.getTag();
            long menuId = menuItemTag.id;
            Object tagData = menuItemTag.data;
            if (tagData == null) {
                popupHolder.getPopupWindow().dismiss();
                return;
            }
            int position = (Integer) tagData;

            if (menuId == R.id.ID_menuDownloadSong) {
                // The Song is built straight from the channel item at the row position, so no
                // reverse index is needed here.
                Song song = Song.fromRssItem(channel, position);
                if (TextUtils.isEmpty(song.getGuid())) {
                    popupHolder.getPopupWindow().dismiss();
                    return;
                }
                AnalyticsTracker.sendEvent(getContext(), TrackEvents.addOfflineUnit
                        , TrackEvents.podcastItem, null, null
                        , TrackEvents.forItem(song.getGuid()));

                ArrayList<Song> songs = new ArrayList<>();
                songs.add(song);
                // The checks run in order and the first failing one ends the chain. The single
                // song is downloaded only if playback is allowed, the limit admits one more, it is
                // not yet downloaded, it is downloadable, and the network/login check passes.
                if (!ActionGate.checkCanPlay(getActivity())) {
                } else if (!DownloadChecks.checkDownloadLimit(getActivity(), songs.size())) {
                } else if (DownloadChecks.checkSongDownloaded(getActivity(), song)) {
                } else if (!song.isDownloadable()) {
                } else if (DownloadChecks.checkNetworkAndLogin(getActivity())) {
                    DownloadMusicHelper.downloadSongs(getActivity(), songs);
                }

            } else if (menuId == R.id.ID_menuAddPlayingSongList) {
                // The cast assumes the host is a MenuDrawerActivity, used here through its
                // BottomPlayerActivity type.
                BottomPlayerActivity activity = (MenuDrawerActivity) getActivity();
                Song song = Song.fromRssItem(channel, position);
                if (TextUtils.isEmpty(song.getGuid())) {
                    popupHolder.getPopupWindow().dismiss();
                    return;
                }
                // The bottom player is brought up before a song is appended, so the queue has a
                // player to go with.
                if (!activity.isBottomPlayerReady()) {
                    activity.showBottomPlayer(false);
                }

                // Only the song now playing is compared by guid; a match elsewhere in the queue is
                // appended again. The current song is assumed to have a non-null guid.
                if (activity.getCurrentSong() != null
                        && activity.getCurrentSong().getGuid().equals(song.getGuid())) {
                    //Already Added to Play Queue
                } else {
                    MediaPlayerHelper.appendSong(activity,song);
                    AnalyticsTracker.sendEvent(activity,TrackEvents.addToPlayQueue
                            , TrackEvents.podcastItem, null
                            , null, TrackEvents.forItem(song.getGuid()));
                }

            } else if (menuId == R.id.ID_menuAddPodcastWaitingToListen) {
                // Asks for room for one entry before building the row; when there is none, the
                // popup closes with nothing added.
                if (!PodcastWaitingToListenDao.canAddMore(getActivity(), 1, true)) {
                    popupHolder.getPopupWindow().dismiss();
                    return;
                }
                PodcastWaitingToListen waitingToListen = PodcastWaitingToListen.fromChannel(channel, position);
                // A negative row id from add means the entry was not stored and leads to the
                // "full" toast below.
                long newRowId = PodcastWaitingToListenDao.add(getActivity().getContentResolver(), waitingToListen, 5 * 60);
                if (newRowId >= 0) {
                    Log.e(TAG, "new PodcastWaitingToListen insertId: " + String.valueOf(newRowId));

                    String title = waitingToListen.getItemTitle();
                    if (!TextUtils.isEmpty(title)) {
                        // Long titles are cut for the toast: a 25-character title becomes its
                        // first 20 characters plus "...", 23 in all. The toast and the event are
                        // skipped when the title is empty.
                        if (title.length() > 20) {
                            title = title.substring(0, 20) + "...";
                        }
                        Toast.makeText(getActivity(), getString(R.string.toast_waiting_for_listen) + " " + title,
                                Toast.LENGTH_LONG).show();

                        AnalyticsTracker.sendEvent(getContext(), TrackEvents.addToListenList
                                , null, null, null
                                , TrackEvents.forItem(waitingToListen.getGuid()));
                    }
                } else {
                    Toast.makeText(getActivity(), getString(R.string.toast_waiting_for_listen_full),
                            Toast.LENGTH_LONG).show();
                }
            }
            popupHolder.getPopupWindow().dismiss();
        }
    };

    /**
     * Fills every view from the channel field and swaps in a new adapter each call. It ends by
     * showing the views that initFragmentView left invisible, so it must run on the main thread
     * after channel is set.
     */
    private void bindChannel() {
        if (!isFragmentAlive()) {
            return;
        }
        if (channel == null) {
            return;
        }

        RSSChannel.print(channel);
        Podcast podcast = Podcast.fromRssChannel(channel);
        // The listener gets the podcast and the collect view with two icons, one for collected and
        // one for not collected.
        new CollectPodcastListener(this, collectView, podcast,
                R.drawable.action_offline_on, R.drawable.action_offline_off);

        titleView.setText(channel.getTitle());
        authorView.setText(channel.getiTunes_Author());

        Spanned descriptionStr = null;
        if (!TextUtils.isEmpty(channel.getDescription())) {
            // Image tags are removed before the HTML is parsed, so the description shows only text
            // and links. An empty description leaves descriptionStr null, which clears the view.
            descriptionStr = Html.fromHtml(XmlUtility.stripImgTags(channel.getDescription()));
        }
        descriptionView.setText(descriptionStr);

        ImageUtility.loadUrlCentered(getActivity(), channel.getiTunes_Image_Href(), coverImage
                , R.drawable.placeholder_artwork_album, R.drawable.placeholder_avatar);

        addCategories(getContext(), channel);

        // The adapter lists channel items in their own order, so the row positions it reports
        // index getItems directly; itemClickListener reverses them for songs.
        itemAdapter = new PodcastRSSItemRVLAdapter(getActivity(), channel.getItems());
        itemAdapter.setOnClickListener(itemClickListener);
        setAdapter(itemAdapter);

        showContent(true);

        setInfoVisibility(View.VISIBLE);
    }

    /**
     * Clears the list first, so a second build replaces it rather than appending. It walks from
     * the last item to the first: with 3 items, songs becomes [item2, item1, item0]. It assumes
     * getItems is non-null.
     */
    private void buildSongList() {
        if (channel == null) {
            return;
        }

        songs.clear();
        int itemCount = channel.getItems().size();
        for (int i = itemCount-1; i >= 0; i--) {
            Song song = Song.fromRssItem(channel, i);
            songs.add(song);
        }
        Log.e(TAG, "mSongArrayList.size(): " + songs.size());

    }


    /**
     * Runs buildSongList in doInBackground and bindChannel in onPostExecute, so the views are
     * bound only after the song list is ready. The String result is always null and is not used.
     */
    class PrepareSongArrayListAsyncTask extends SimulateAsyncTask<Integer, Integer, String> {
        @Override
        public String getTaskName() {
            return PrepareSongArrayListAsyncTask.class.getSimpleName();
        }

        @Override
        protected String doInBackground(Integer... params) {
            buildSongList();
            return null;
        }

        @Override
        protected void onPostExecute(String str) {
            bindChannel();
        }
    }

    private void cacheChannel(RSSChannel channel) {
        Type type = new TypeToken<RSSChannel>() {}.getType();
        // Saved under the channel's own podcast id with the same "Podcast" group and TypeToken
        // used by loadCachedChannel.
        ApiCacheContract.saveObject(getActivity(), "Podcast", channel.getMelnolin_PodcastId(), channel, type);
    }

    /**
     * Replaces the list's layout params with match-parent RelativeLayout params and 20dp side
     * margins, which assumes the RecyclerView sits in a RelativeLayout.
     */
    private void setListMargins(RecyclerView rv) {
        int margins = (int)DisplayUtils.dpToPx(getContext(), 20);
        RelativeLayout.LayoutParams rvParams =  new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        rvParams.setMargins(margins,0,margins,0);
        rv.setLayoutParams(rvParams);
    }
    /**
     * Toggles only the decorative parts of the header; the title, author, description and cover
     * stay visible.
     */
    private void setInfoVisibility(int visibility){
        backgroundImage.setVisibility(visibility);
        collectView.setVisibility(visibility);
        buttonLayout.setVisibility(visibility);
        extraView.setVisibility(visibility);
        moreView.setVisibility(visibility);
    }
    @Override
    protected void initFragmentView(ViewGroup fragmentRootView, LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.e(TAG,"initFragmentView");
        super.initFragmentView(fragmentRootView, inflater, container, savedInstanceState);

        RecyclerViewUtility.setupLinearLayoutNoFooterDivider(getActivity(), getRecyclerView());
        setListMargins(getRecyclerView());

        // getArguments is assumed non-null; launch always sets both keys.
        podcastId = getArguments().getString("Podcast_ID");
        rssFeedUrl = getArguments().getString("Podcast_RSS_Feed_URL");

        appBarLayout = fragmentRootView.findViewById(R.id.appbar);
        toolbar = fragmentRootView.findViewById(R.id.tb);

        // The fragment itself is the toolbar's menu listener, and the cast item is added to the
        // inflated menu afterwards.
        AppBarUtility.setupToolbar(getActivity(), "Podcast", "",
                toolbar, appBarLayout, -1, R.menu.menu_podcast_info, this);
        castMenuFactory = new ChromeCastMenuItemFactory();
        castMenuFactory.createChromeCastMenuItem(getActivity(), toolbar.getMenu(), R.id.ac_cast, false);

        infoLayout = fragmentRootView.findViewById(R.id.ll_info);
        buttonLayout = fragmentRootView.findViewById(R.id.ll_button);

        titleView = fragmentRootView.findViewById(R.id.tv_album_name);
        descriptionView = fragmentRootView.findViewById(R.id.tv_description);
        moreView = fragmentRootView.findViewById(R.id.tv_more);
        authorView = fragmentRootView.findViewById(R.id.tv_author);
        collectView = fragmentRootView.findViewById(R.id.iv_collect);
        categoryLayout = fragmentRootView.findViewById(R.id.ll_category);
        extraView=fragmentRootView.findViewById(R.id.tv_setting_title);
        coverImage = fragmentRootView.findViewById(R.id.iv_artwork);
        backgroundImage = fragmentRootView.findViewById(R.id.iv_artwork_bg);

        float screenWidth = DisplayUtils.getScreenWidth(getActivity());
        float percent = DisplayUtils.getIntegerPercent(getResources(), R.integer.DP_half_full_ratio);
        // The artwork height is the screen width times a resource ratio; a 1080px screen with a
        // ratio of 0.5 gives a 1080x540 cover and background.
        float fragmentHeight = screenWidth * percent;

        //Set artwork width,height
        ConstraintLayout.LayoutParams layoutParams = new ConstraintLayout.LayoutParams
                ((int)screenWidth, (int)fragmentHeight);
        layoutParams.topToTop = ConstraintLayout.LayoutParams.PARENT_ID;
        layoutParams.leftToLeft = ConstraintLayout.LayoutParams.PARENT_ID;

        coverImage.setLayoutParams(layoutParams);
        ConstraintLayout.LayoutParams backgroundParams = new ConstraintLayout.LayoutParams
                ((int)screenWidth, (int)fragmentHeight);
        backgroundParams.topToTop = ConstraintLayout.LayoutParams.PARENT_ID;
        backgroundParams.leftToLeft = ConstraintLayout.LayoutParams.PARENT_ID;
        backgroundImage.setLayoutParams(backgroundParams);

        //Set Collect Image Icon/Margins
        float colletWidth = screenWidth / 5.5f;
        float colletHeight = colletWidth;
        ConstraintLayout.LayoutParams collectparams = new ConstraintLayout.LayoutParams((int)colletWidth,(int)colletHeight);
        collectparams.rightToRight=infoLayout.getId();
        collectparams.topToTop=infoLayout.getId();
        // Constraining both the top and the bottom to the info layout's top centers the icon on
        // that edge, so half of it overlaps the header below.
        collectparams.bottomToTop=infoLayout.getId();
        collectparams.setMarginEnd((int)(colletWidth/3));

        collectView.setLayoutParams(collectparams);

        //Set buttons Height
        buttonLayout.setPadding(0,(int)(colletHeight/2),0,0);
        LinearLayout.LayoutParams buttonparams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        buttonLayout.setLayoutParams(buttonparams);

        // The header stays hidden until bindChannel reveals it.
        setInfoVisibility(View.INVISIBLE);

        // Clicks on the description or "more" go to this fragment's onClick.
        descriptionView.setOnClickListener(this);
        moreView.setOnClickListener(this);

    }

    /**
     * Hides the content while loading. The cache is tried first, and the API runs only on a miss;
     * the screen name is sent on both paths.
     */
    @Override
    protected void updateFragmentView(Bundle savedInstanceState) {
        Log.e(TAG, "updateFragmentView");
        setTitle(getString(R.string.podcast_default_title));
        setActionBarState(false, false);
        showContent(false);

        //load cache
        channel = loadCachedChannel(podcastId);
        if (channel != null) {
            Log.e(TAG, "mPodcastApiResult getPodcastInfoCache");
            songLoadTask = new PrepareSongArrayListAsyncTask();
            songLoadTask.execute();
        }else {
            //load api
            PodcastInfoApi api = new PodcastInfoApi(getActivity(), podcastId, rssFeedUrl, true);
            api.setCallback(new PodcastInfoApi.ApiCallback() {
                @Override
                public void onChannelReady(RSSChannel apiRSSChannel) {
                    if (apiRSSChannel == null) {
                        return;
                    }
                    try {
                        cacheChannel(apiRSSChannel);
                        channel = apiRSSChannel;
                        buildSongList();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onChannelLoaded(RSSChannel apiRSSChannel) {
                    if (!isFragmentAlive()) {
                        return;
                    }
                    if (apiRSSChannel == null) {
                        return;
                    }
                    bindChannel();
                }
            });
            api.execute(rssFeedUrl);
        }
        AnalyticsTracker.sendScreenName(getActivity(), TrackerLabels.podcastHomePage);
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        return false;
    }


    @Override
    public void onClick (View view){

        int viewId = view.getId();
        if (viewId == R.id.tv_description||viewId == R.id.tv_more) {
            DetailIntroducePodcastChannelFragment.openChannel(getActivity(), channel);
        }

    }
    @Override
    protected int getLayoutId() {
        return R.layout.fragment_podcast_info;
    }

}
