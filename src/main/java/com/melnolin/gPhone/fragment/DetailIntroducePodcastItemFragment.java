/*
 * Shows one podcast episode: its cover, title, formatted publish date and duration, and HTML
 * summary, plus listen-later, download and play buttons. openItem narrows the channel to the
 * chosen item and resets the index to 0, so the fragment always reads item 0 from its bundle.
 * initFragmentView stores that channel and index in fields, which onClick reads. onClick
 * dispatches on the view id. Download runs a chain of checks before handing a one-song list to
 * DownloadMusicHelper. Play hands a one-song list to MediaPlayerHelper. Listen-later inserts a
 * PodcastWaitingToListen record and reports the outcome in a toast.
 */
package com.melnolin.gPhone.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.tordenia.rss.model.RSSChannel;
import com.tordenia.rss.model.RSSItem;
import com.tordenia.ui.RadiusImageView.RadiusImageView;
import com.tordenia.utility.DeviceUtility;
import com.tordenia.utility.ImageUtility;
import com.tordenia.utility.DisplayUtils;
import com.melnolin.Tracker.AnalyticsTracker;
import com.melnolin.Tracker.TrackEvents;
import app.screens.TrackerLabels;
import com.melnolin.gPhone.R;
import com.melnolin.gPhone.activity.MenuDrawerActivity;
import com.melnolin.gPhone.service.DownloadMusicHelper;
import com.melnolin.gPhone.service.MediaPlayerHelper;
import com.melnolin.gPhone.utility.ActionGate;
import com.melnolin.gPhone.utility.AppBarUtility;
import com.melnolin.model.PodcastWaitingToListen;
import com.melnolin.model.Song;
import com.melnolin.provider.PodcastWaitingToListenDao;
import app.checks.DownloadChecks;

import java.util.ArrayList;

public class DetailIntroducePodcastItemFragment extends MelnolinFragment
        implements View.OnClickListener {
    private static final String logTag = DetailIntroducePodcastItemFragment.class.getSimpleName();

    private TextView titleView;

    private TextView dateView;

    private TextView durationView;

    private RSSChannel channel;

    private RadiusImageView coverImage;

    private WebView descriptionView;

    private int itemIndex;

    private LinearLayout actionLayout;

    private RadiusImageView listenLaterButton;

    private RadiusImageView downloadButton;

    private RadiusImageView playButton;

    public DetailIntroducePodcastItemFragment() {

        super();
    }

    /**
     * The item is validated at the caller's original index before the channel is narrowed, so an
     * out-of-range index opens nothing.
     */
    public static void openItem(FragmentActivity activity, RSSChannel channel, int itemIndex) {
        if (channel == null ||
                TextUtils.isEmpty(channel.getMelnolin_PodcastId())
                || TextUtils.isEmpty(channel.getMelnolin_RSSFeedUrl())
                || RSSChannel.getRSSItem(channel, itemIndex) == null) {
            return;
        }

        // From here on, itemIndex refers to the channel returned by cloneRSSChannelWithOneRSSItem,
        // and the selected item is expected at position 0 of that channel.
        channel = RSSChannel.cloneRSSChannelWithOneRSSItem(channel, itemIndex);
        itemIndex = 0;

        Bundle args = new Bundle();
        args.putParcelable("Podcast_RSS_Channel", channel);
        args.putInt("Podcast_Item_Index", itemIndex);

        DetailIntroducePodcastItemFragment fragment
                = new DetailIntroducePodcastItemFragment();
        fragment.setArguments(args);

        if (activity instanceof MenuDrawerActivity) {
            // The item is fetched again from the narrowed channel; if it is missing, the method
            // returns before the event is sent or the fragment is shown.
            final RSSItem item = RSSChannel.getRSSItem(channel, itemIndex);
            String guid = "";
            if(item != null){
                guid = item.getGUID();
            }else {
                return;
            }

            AnalyticsTracker.sendEvent(activity, TrackEvents.screenView,
                    TrackEvents.podcastItem,
                    null, null, TrackEvents.forItem(guid));
            String title = channel.getTitle();
            ((MenuDrawerActivity)activity).showFragment(fragment, true,
                    title);
        }
    }

    @Override
    protected void initFragmentView(ViewGroup fragRootView,
                                    LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.e(logTag, "initFragmentView");

        // Needed so that onPrepareOptionsMenu is called for this fragment.
        setHasOptionsMenu(true);

        titleView = (TextView) fragRootView.findViewById(R.id.text_view_title);

        dateView = (TextView) fragRootView.findViewById(R.id.text_view_date);

        durationView = (TextView) fragRootView.findViewById(R.id.text_view_duration);

        descriptionView = (WebView)fragRootView.findViewById(R.id.webview_description);

        float screenWidth = DisplayUtils.getScreenWidth(getActivity());

        actionLayout = (LinearLayout) fragRootView.findViewById(R.id.layout_action);
        // The action button row takes 40% of the screen width and is right-aligned; on a 1080 px
        // screen that is 432 px, beside a 180 px cover on the left.
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams((int)(screenWidth * 0.4f), ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        lp.addRule(RelativeLayout.CENTER_VERTICAL);
        actionLayout.setLayoutParams(lp);

        listenLaterButton = (RadiusImageView)fragRootView.findViewById(R.id.imagebutton_listen_later);
        downloadButton = (RadiusImageView)fragRootView.findViewById(R.id.imagebutton_download);
        playButton = (RadiusImageView)fragRootView.findViewById(R.id.imagebutton_play);

        coverImage = (RadiusImageView)fragRootView.findViewById(R.id.image_view_podcast_cover);
        lp = new RelativeLayout.LayoutParams((int)(screenWidth / 6), ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        lp.addRule(RelativeLayout.CENTER_VERTICAL);
        coverImage.setLayoutParams(lp);

        // All three buttons share this fragment as their listener, and onClick tells them apart by
        // view id.
        listenLaterButton.setOnClickListener(this);
        downloadButton.setOnClickListener(this);
        playButton.setOnClickListener(this);

        channel = getArguments().getParcelable("Podcast_RSS_Channel");
        itemIndex = getArguments().getInt("Podcast_Item_Index");

        // If the item is missing, the views keep their layout defaults and no description loads,
        // but the buttons remain wired to onClick.
        final RSSItem item = RSSChannel.getRSSItem(channel, itemIndex);
        if(item == null){
            return;
        }

        ImageUtility.loadUrlCentered(getActivity(), item.getiTunes_Image_Href(),
                coverImage, R.drawable.adlib_blank_default, R.drawable.adlib_blank_default);
        titleView.setText(item.getTitle());

        // The date and duration are turned into display strings by the static RSSItem helpers
        // before they are shown.
        String pubDateStr = RSSItem.formatDate(item.getPubDate());
        dateView.setText(pubDateStr);

        String iTunesDurationStr = RSSItem.formatDuration(item.getiTunes_Duration());
        durationView.setText(iTunesDurationStr);

        descriptionView.getSettings().setJavaScriptEnabled(false);
        descriptionView.setBackgroundColor(0x00000000); //设置背景色
        descriptionView.setLayerType(View.LAYER_TYPE_SOFTWARE, null); //取消硬件加速
        if(DeviceUtility.supportsHardwareLayer()){
            descriptionView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        }else {
            descriptionView.setLayerType(View.LAYER_TYPE_SOFTWARE, null); //取消硬件加速
        }
        descriptionView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

        descriptionView.setNestedScrollingEnabled(true);
        // The episode's summary, or its description, is loaded as UTF-8 HTML with an empty base
        // URL.
        descriptionView.loadDataWithBaseURL("", item.getSummaryOrDescription(), "text/html", "UTF-8","");
    }

    @Override
    protected void updateFragmentView(Bundle savedInstanceState) {
        Log.e(logTag, "updateFragmentView");

        setActionBarState(true, false);
        AnalyticsTracker.sendScreenName(getActivity(), TrackerLabels.podcastItemIntro);
    }

    @Override
    public void onClick(View view) {
        // Clicks that arrive after the fragment is no longer alive, or before the channel has been
        // read, are ignored.
        if(!isFragmentAlive()){
            return;
        }
        if(channel == null){
            return;
        }
        int id = view.getId();
        if (id == R.id.imagebutton_download) {

            // The song is built from the stored channel and index; an empty GUID stops the action
            // before any event is sent.
            Song song = Song.fromRssItem(channel, itemIndex);
            if(TextUtils.isEmpty(song.getGuid())){
                return;
            }

            // This event is sent before the checks below, so it is recorded even when a later
            // check stops the download.
            AnalyticsTracker.sendEvent(getActivity(), TrackEvents.addOfflineUnit,
                    TrackEvents.podcastItem,
                    null, null, TrackEvents.forItem(song.getGuid()));

            ArrayList<Song> songs = new ArrayList<Song>();
            songs.add(song);

            // The checks run in this order and each one returns early: permission to play, the
            // download limit for one song, already downloaded, downloadable, then network and
            // login.
            if(!ActionGate.checkCanPlay(getActivity())){
                return;
            }
            if(!DownloadChecks.checkDownloadLimit(getActivity(), songs.size())){
                return;
            }
            // Unlike the other checks, a true result here means the song is already downloaded, so
            // the download is skipped.
            if(DownloadChecks.checkSongDownloaded(getActivity(), song)){
                return;
            }
            if(!song.isDownloadable()){
                return;
            }
            if(!DownloadChecks.checkNetworkAndLogin(getActivity())) {
                return;
            }
            DownloadMusicHelper.downloadSongs(getContext(), songs);
        }else if(id == R.id.imagebutton_play){

            Song song = Song.fromRssItem(channel, itemIndex);
            if(TextUtils.isEmpty(song.getGuid())){
                return;
            }

            ArrayList<Song> songs = new ArrayList<Song>();
            songs.add(song);

            // Starts playback at index 0 of the one-song list; the queue event is sent only after
            // the call returns.
            MediaPlayerHelper.playSongs(getActivity(), songs, 0);

            AnalyticsTracker.sendEvent(getActivity(), TrackEvents.addToPlayQueue,
                    TrackEvents.podcastItem,
                    TrackEvents.playIcon, null, TrackEvents.forItem(song.getGuid()));
        }else if(id == R.id.imagebutton_listen_later){

            // Refuses the add when the listen-later list cannot take one more entry.
            if(!PodcastWaitingToListenDao.canAddMore(getActivity(), 1, true)){
                return;
            }

            PodcastWaitingToListen waitingToListen
                    = PodcastWaitingToListen.fromChannel(channel, itemIndex);

            // A non-negative insert id counts as success; a negative one shows the list-full toast
            // instead.
            long insertId = PodcastWaitingToListenDao.add(getActivity().getContentResolver(),
                    waitingToListen, 300);
            if(insertId >= 0){
                Log.e(logTag, "new PodcastWaitingToListen insertId: " + String.valueOf(insertId));

                String title = waitingToListen.getItemTitle();
                String showTitle = title;
                // If the saved item has an empty title, the method returns without a toast or an
                // analytics event, even though the insert succeeded.
                if(TextUtils.isEmpty(title)){
                    return;
                }
                // Long titles are cut to their first 20 characters followed by "..."; a
                // 25-character title shows 20 characters and the ellipsis, and one of 20 or fewer
                // is shown whole.
                if(title.length() > 20){
                    showTitle = title.substring(0, 20) + "...";
                }
                Toast.makeText(getActivity(), getString(R.string.added_to_listening_list) + " " + showTitle,
                        Toast.LENGTH_LONG).show();
                AnalyticsTracker.sendEvent(getContext(), TrackEvents.addToListenList, null, null, null,
                        TrackEvents.forItem(waitingToListen.getGuid()));
            }else {
                Toast.makeText(getActivity(), getString(R.string.max_listen_list_toast),
                        Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        Log.e(logTag, "onPrepareOptionsMenu");
        // Makes the add-to-playlist action visible in the options menu that setHasOptionsMenu
        // enabled.
        AppBarUtility.setMenuItemVisible(menu, R.id.action_addtoplaylist, true);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_container_for_podcast_item_introduction;
    }

    /**
     * Adds nothing beyond the base class teardown.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

    }
}
