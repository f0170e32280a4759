/*
 * Shows an introduction screen for one podcast channel, with its cover image, title and HTML
 * description. openChannel validates the channel, puts a cloned copy into the argument bundle and,
 * only when the host is a MenuDrawerActivity, logs a screen-view event and shows the fragment.
 * initFragmentView later reads the channel back under the same bundle key, so that key string must
 * match in both methods. updateFragmentView then sets the action bar state and reports the screen
 * name.
 */
package com.melnolin.gPhone.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.tordenia.rss.model.RSSChannel;
import com.tordenia.ui.RadiusImageView.RadiusImageView;
import com.tordenia.utility.DeviceUtility;
import com.tordenia.utility.ImageUtility;
import com.tordenia.utility.DisplayUtils;
import com.melnolin.Tracker.AnalyticsTracker;
import com.melnolin.Tracker.TrackEvents;
import app.screens.TrackerLabels;
import com.melnolin.gPhone.R;
import com.melnolin.gPhone.activity.MenuDrawerActivity;

public class DetailIntroducePodcastChannelFragment extends MelnolinFragment {
    private static final String logTag = DetailIntroducePodcastChannelFragment.class.getSimpleName();

    private TextView titleView;

    private RSSChannel channel;

    private RadiusImageView coverImage;

    private WebView descriptionView;

    public DetailIntroducePodcastChannelFragment() {

        super();
    }

    /**
     * Returns silently if the channel is null or lacks a podcast id or an RSS feed URL, so callers
     * get no signal that nothing was opened.
     */
    public static void openChannel(FragmentActivity activity, RSSChannel channel) {
        if (channel == null ||
                TextUtils.isEmpty(channel.getMelnolin_PodcastId())
                || TextUtils.isEmpty(channel.getMelnolin_RSSFeedUrl())) {
            return;
        }

        // The bundle receives the object returned by cloneRSSChannelWithoutRSSItem, not the
        // argument that was passed in.
        channel = RSSChannel.cloneRSSChannelWithoutRSSItem(channel);

        Bundle args = new Bundle();
        args.putParcelable("Podcast_RSS_Channel", channel);

        DetailIntroducePodcastChannelFragment fragment
                = new DetailIntroducePodcastChannelFragment();
        fragment.setArguments(args);

        // For any other activity type the fragment is built but never shown, and no analytics
        // event is sent.
        if (activity instanceof MenuDrawerActivity) {
            String podcastId = channel.getMelnolin_PodcastId();
            AnalyticsTracker.sendEvent(activity, TrackEvents.screenView,
                    TrackEvents.podcastChannelMore,
                    null, null, TrackEvents.forPodcast(podcastId));
            String title = channel.getTitle();
            ((MenuDrawerActivity)activity).showFragment(fragment, true,
                    title);
        }
    }

    @Override
    protected void initFragmentView(ViewGroup fragRootView,
                                    LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.e(logTag, "initFragmentView");

        titleView = (TextView) fragRootView.findViewById(R.id.text_view_title);

        descriptionView = (WebView)fragRootView.findViewById(R.id.webview_description);

        float screenWidth = DisplayUtils.getScreenWidth(getActivity());

        coverImage = (RadiusImageView)fragRootView.findViewById(R.id.image_view_podcast_cover);
        RelativeLayout.LayoutParams lp;
        // The cover is one sixth of the screen width, left-aligned and vertically centred; on a
        // 1080 px wide screen it is 180 px wide with a height that wraps its content.
        lp = new RelativeLayout.LayoutParams((int)(screenWidth / 6), ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        lp.addRule(RelativeLayout.CENTER_VERTICAL);
        coverImage.setLayoutParams(lp);

        // Precondition: the arguments must hold a channel under this key, as openChannel provides;
        // the methods below dereference it without a null check.
        channel = getArguments().getParcelable("Podcast_RSS_Channel");

        ImageUtility.loadUrlCentered(getActivity(), channel.getiTunes_Image_Href(),
                coverImage, R.drawable.adlib_blank_default, R.drawable.adlib_blank_default);
        titleView.setText(channel.getTitle());

        // With JavaScript off, the description renders as static HTML.
        descriptionView.getSettings().setJavaScriptEnabled(false);
        descriptionView.setBackgroundColor(0); //设置背景色
        descriptionView.setLayerType(View.LAYER_TYPE_SOFTWARE, null); //取消硬件加速
        // Whichever branch runs sets the final layer type, depending on what the device supports.
        if(DeviceUtility.supportsHardwareLayer()){
            descriptionView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        }else {
            descriptionView.setLayerType(View.LAYER_TYPE_SOFTWARE, null); //取消硬件加速
        }
        descriptionView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

        descriptionView.setNestedScrollingEnabled(true);
        // The description string is loaded directly as UTF-8 HTML with an empty base URL and
        // history URL.
        descriptionView.loadDataWithBaseURL("", channel.getDescription(), "text/html", "UTF-8","");
    }

    @Override
    protected void updateFragmentView(Bundle savedInstanceState) {
        Log.e(logTag, "updateFragmentView");

        // Runs after the views are set up, and reports the channel-intro screen name each time.
        setActionBarState(true, false);
        AnalyticsTracker.sendScreenName(getActivity(), TrackerLabels.podcastChannelIntro);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_container_for_podcast_channel_introduction;
    }
}
