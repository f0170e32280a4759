package com.melnolin.gPhone.fragment;

import static com.melnolin.LoggedInBackend.idle;
import static com.melnolin.LoggedInBackend.waitFor;
import static com.melnolin.gPhone.Screens.grantStartPermissions;
import static com.melnolin.gPhone.Screens.layOut;
import static com.melnolin.gPhone.Screens.openMainScreen;
import static com.melnolin.gPhone.Screens.page;
import static com.melnolin.gPhone.Screens.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.melnolin.LoggedInBackend;
import com.melnolin.MelnolinApi.PodcastInfoApi;
import com.melnolin.account.LoginState;
import com.melnolin.account.AccountManager2;
import com.melnolin.gPhone.R;
import com.melnolin.gPhone.activity.MenuDrawerActivity;
import com.melnolin.gPhone.adapter.RecyclerViewAdapter.MelnolinRecyclerViewAdapter.PodcastRSSItemRVLAdapter;
import com.melnolin.gPhone.adapter.RecyclerViewAdapter.MelnolinRecyclerViewAdapter.PodcastWaitingToListenRVLAdapter;
import com.melnolin.gPhone.adapter.RecyclerViewAdapter.MelnolinRecyclerViewAdapter.ToasterStyle.PodcastItemToasterRVLAdapter;
import com.melnolin.gPhone.adapter.RecyclerViewAdapter.MelnolinRecyclerViewAdapter.ToasterStyle.PodcastToasterRVLAdapter;
import com.melnolin.gPhone.jumpinfo.JumpArgs;
import com.melnolin.gPhone.jumpinfo.MelnolinFragmentController;
import com.melnolin.model.Banner;
import com.melnolin.model.Podcast;
import com.melnolin.model.Song;
import com.melnolin.provider.CollectPodcastContract;
import com.melnolin.provider.PodcastWaitingToListenDao;
import com.melnolin.service.MediaPlayerService;
import com.sun.net.httpserver.HttpServer;
import com.tordenia.rss.model.RSSItem;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

/**
 * The podcast drawer entry against the replacement backend: the news tab, a channel page read
 * from its RSS feed, the waiting-to-listen list and its playback, and subscribing.
 */
@RunWith(RobolectricTestRunner.class)
public class PodcastTest {
    private Application context;
    private LoggedInBackend backend;
    private MenuDrawerActivity activity;
    private String feedUrl;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        grantStartPermissions(context);
        // a paid member of the catalogue
        backend = new LoggedInBackend(context, "fet0912000001", true);
        feedUrl = backend.server.bootstrapUrl().replace("/api/checkversion", "/rss/D1");
        activity = openMainScreen();
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    /** Every adapter of this type shown by a RecyclerView under the view. */
    private static <T> List<T> adaptersOf(View view, Class<T> type, List<T> found) {
        if (view instanceof RecyclerView && type.isInstance(((RecyclerView) view).getAdapter())) {
            found.add(type.cast(((RecyclerView) view).getAdapter()));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) adaptersOf(((ViewGroup) view).getChildAt(i), type, found);
        }
        return found;
    }

    /** The row of a list at a position, laid out as a phone screen would show it. */
    private static View row(RecyclerView list, int position) {
        layOut(list);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** A channel page as a podcast link opens it, once its feed is read. */
    private PodcastInfoFragment openChannel(String podcastId) {
        final Fragment before = page(activity);
        MelnolinFragmentController.handleSchemeUrl(activity, "melnolin://goto?event=9&podcast_id=" + podcastId
                + "&rss_feed=" + feedUrl.replace("D1", podcastId));
        waitFor(() -> page(activity) != before);
        final PodcastInfoFragment channel = (PodcastInfoFragment) page(activity);
        waitFor(() -> channel.getAdapter() instanceof PodcastRSSItemRVLAdapter);
        return channel;
    }

    /** Plays a queue the screen handed to the media service, until its song ends. */
    private MediaPlayerService play(Intent intent, String url) {
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(4000, 10));
        MediaPlayerService service = Robolectric.buildService(MediaPlayerService.class, intent).create().startCommand(0, 1).get();
        idle(500);
        return service;
    }

    @Test
    public void theNewsTabListsTheEpisodesPlayedLastAndEachKindsChannels() {
        PodcastInfoFragment channel = openChannel("D1");
        shadowOf(context).clearStartedServices();
        tap(row(channel.getRecyclerView(), 1).findViewById(R.id.play_image));
        play(shadowOf(context).getNextStartedService(), feedUrl.replace("/rss/D1", "/episode/D1/1"));
        // played to its end, which also stops the play-record countdown that runs on the wall clock
        idle(5000);

        activity.selectMenuItem(2);
        PodcastTabFragment tab = (PodcastTabFragment) page(activity);
        PodcastNewsFragment news = null;
        for (Fragment f : tab.getChildFragmentManager().getFragments()) {
            if (f instanceof PodcastNewsFragment) news = (PodcastNewsFragment) f;
        }
        assertNotNull(news);
        final View view = news.getView();
        waitFor(() -> adaptersOf(view, PodcastToasterRVLAdapter.class, new ArrayList<>()).size() == 2
                && adaptersOf(view, PodcastItemToasterRVLAdapter.class, new ArrayList<>()).size() == 1);

        List<String> episodes = new ArrayList<>();
        for (Object song : adaptersOf(view, PodcastItemToasterRVLAdapter.class, new ArrayList<>()).get(0).getItems()) {
            episodes.add(((Song) song).getTitle());
        }
        assertEquals(List.of("The Fisher"), episodes);
        List<String> titles = new ArrayList<>();
        for (PodcastToasterRVLAdapter kind : adaptersOf(view, PodcastToasterRVLAdapter.class, new ArrayList<>())) {
            for (Object podcast : kind.getItems()) titles.add(((Podcast) podcast).getTitle());
        }
        assertEquals(List.of("Harbour Stories", "Band Room"), titles);

        RecyclerView stories = (RecyclerView) ((ViewGroup) view.findViewById(R.id.podcast_news_category_holder)).getChildAt(1);
        tap(row(stories, 0));
        assertEquals("D1", page(activity).getArguments().getString("Podcast_ID"));
    }

    /** The first view under this one whose tag is a banner. */
    private static View withBanner(View view) {
        if (view.getTag() instanceof Banner) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = withBanner(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void theHomePagesPodcastCoverOpensItsChannel() {
        final View home = page(activity).getView();
        waitFor(() -> withBanner(home) != null);
        tap(withBanner(home));
        waitFor(() -> page(activity) instanceof PodcastInfoFragment);
        assertEquals("D1", page(activity).getArguments().getString("Podcast_ID"));
    }

    @Test
    public void aChannelPageReadsItsFeedIntoEpisodes() {
        PodcastInfoFragment channel = openChannel("D1");
        List<String> episodes = new ArrayList<>();
        for (Object item : ((PodcastRSSItemRVLAdapter) channel.getAdapter()).getItems()) episodes.add(((RSSItem) item).getTitle());
        assertEquals(List.of("The Lighthouse", "The Fisher"), episodes);
        assertEquals("Harbour Stories", ((TextView) channel.getView().findViewById(R.id.tv_album_name)).getText().toString());

        // the second episode's play icon queues the channel from that episode's enclosure
        shadowOf(context).clearStartedServices();
        tap(row(channel.getRecyclerView(), 1).findViewById(R.id.play_image));
        Intent play = shadowOf(context).getNextStartedService();
        @SuppressWarnings("unchecked")
        ArrayList<Song> queue = (ArrayList<Song>) play.getSerializableExtra(MediaPlayerService.ARGS_PLAY_LIST);
        Song first = queue.get(play.getIntExtra(MediaPlayerService.ARGS_PLAY_INDEX, -1));
        assertEquals("The Fisher", first.getTitle());
        assertEquals(feedUrl.replace("/rss/D1", "/episode/D1/1"), first.getMediaUrl());
    }

    @Test
    public void anEpisodeAddedToWaitToListenIsStoredAndPlaysFromItsEnclosure() {
        PodcastInfoFragment channel = openChannel("D1");
        // the first episode's summary opens its page, whose listen-later button stores it
        tap(row(channel.getRecyclerView(), 0).findViewById(R.id.text_info_textview));
        Fragment episode = page(activity);
        assertTrue(episode instanceof DetailIntroducePodcastItemFragment);
        tap(episode.getView().findViewById(R.id.imagebutton_listen_later));
        assertEquals(1, PodcastWaitingToListenDao.count(context.getContentResolver()));
        // the same episode is kept once
        tap(episode.getView().findViewById(R.id.imagebutton_listen_later));
        assertEquals(1, PodcastWaitingToListenDao.count(context.getContentResolver()));

        // My page's waiting-to-listen entry
        activity.onResult(JumpArgs.buildArgs(2000, 2008));
        final PodcastWaitToListenFragment list = (PodcastWaitToListenFragment) page(activity);
        waitFor(() -> ((PodcastWaitingToListenRVLAdapter) list.getAdapter()).getDataCount() == 1);

        String enclosure = feedUrl.replace("/rss/D1", "/episode/D1/0");
        shadowOf(context).clearStartedServices();
        tap(row(list.getRecyclerView(), 0).findViewById(R.id.song_item_layout));
        Intent intent = shadowOf(context).getNextStartedService();
        assertEquals(MediaPlayerService.PLAY_NEW_LIST, intent.getAction());
        MediaPlayerService service = play(intent, enclosure);
        assertEquals("The Lighthouse", service.getCurrentSong().getTitle());
        assertEquals(DataSource.toDataSource(enclosure), shadowOf(service.getCurrentMediaPlayer()).getDataSource());
        // played to its end, which also stops the play-record countdown that runs on the wall clock
        idle(5000);
    }

    /** The podcast ids collected on this phone, which the collected-podcast list shows. */
    private List<String> collected() {
        List<String> ids = new ArrayList<>();
        try (Cursor c = context.getContentResolver().query(CollectPodcastContract.CONTENT_URI, null, null, null, null)) {
            while (c.moveToNext()) ids.add(c.getString(c.getColumnIndexOrThrow("podcast_id")));
        }
        return ids;
    }

    /** Taps the channel page's collect icon once its stored state is known, then lets the tap's animation end. */
    private void toggleCollect(PodcastInfoFragment channel) {
        final View icon = channel.getView().findViewById(R.id.iv_collect);
        waitFor(icon::isEnabled);
        tap(icon);
        idle(1000);
    }

    @Test
    public void subscribingAndUnsubscribingAChannelChangesTheCollectedList() {
        toggleCollect(openChannel("D1"));
        waitFor(() -> collected().equals(List.of("D1")));

        toggleCollect(openChannel("D1"));
        waitFor(() -> collected().isEmpty());
    }

    @Test
    public void aSubscriptionPastTheCapIsRefused() throws Exception {
        // the key table as a server with a cap of 0 sends it: the count before a collect may not pass the cap
        LoggedInBackend.setTableNumber(context, "collect_podcast_max", "0");
        toggleCollect(openChannel("D1"));
        waitFor(() -> collected().equals(List.of("D1")));

        toggleCollect(openChannel("D2"));
        assertEquals("可收藏的數量已滿，請刪除不使用的收藏，再重新操作一次。",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals(List.of("D1"), collected());
    }

    @Test
    public void aClosedAccountIsAlertedInsteadOfOpeningThePodcasts() {
        Fragment before = page(activity);
        AccountManager2.getInstance().setLoginState(LoginState.CLOSED);
        activity.selectMenuItem(2);
        assertNotNull(ShadowAlertDialog.getLatestDialog());
        assertTrue(ShadowAlertDialog.getLatestDialog().isShowing());
        assertEquals(before, page(activity));
    }

    @Test
    public void aFeedThatBreaksOffPartwayIsNotTakenForAWholeChannel() throws Exception {
        // a feed host whose answer ends inside the second episode
        byte[] half = "<rss><channel><title>Half</title><item><title>One</title></item><item><title>Tw".getBytes("UTF-8");
        HttpServer feedHost = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        feedHost.createContext("/", exchange -> {
            exchange.sendResponseHeaders(200, half.length);
            exchange.getResponseBody().write(half);
            exchange.close();
        });
        feedHost.start();
        try {
            assertNull(PodcastInfoApi.fetchChannel(context, "http://127.0.0.1:" + feedHost.getAddress().getPort() + "/rss/D9"));
        } finally {
            feedHost.stop(0);
        }
    }
}
