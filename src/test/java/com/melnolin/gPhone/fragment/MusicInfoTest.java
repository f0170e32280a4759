package com.melnolin.gPhone.fragment;

import static com.melnolin.LoggedInBackend.idle;
import static com.melnolin.LoggedInBackend.waitFor;
import static com.melnolin.gPhone.Screens.filled;
import static com.melnolin.gPhone.Screens.grantStartPermissions;
import static com.melnolin.gPhone.Screens.layOut;
import static com.melnolin.gPhone.Screens.openMainScreen;
import static com.melnolin.gPhone.Screens.page;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.MediaMetadata;
import android.media.session.MediaController;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.daimajia.slider.library.SliderAdapter;
import com.daimajia.slider.library.Tricks.InfinitePagerAdapter;
import com.daimajia.slider.library.Tricks.ViewPagerEx;
import com.google.android.material.tabs.TabLayout;
import com.melnolin.LoggedInBackend;
import com.melnolin.MelnolinApi.PlayUrlBuilder;
import com.melnolin.gPhone.R;
import com.melnolin.gPhone.activity.MenuDrawerActivity;
import com.melnolin.gPhone.adapter.RecyclerViewAdapter.MelnolinRecyclerViewAdapter.NewAlbumRVLAdapter;
import com.melnolin.gPhone.adapter.RecyclerViewAdapter.MelnolinRecyclerViewAdapter.RankSongRVLAdapter;
import com.melnolin.gPhone.exception.DuplicateLoginExceptionHandlerActivity;
import com.melnolin.model.Channel;
import com.melnolin.model.RankSongAttribute;
import com.melnolin.model.Song;
import com.melnolin.model.SongAlbumMenuItem;
import com.melnolin.service.MediaPlayerService;
import com.melnolin.service.MediaSessionHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The music-info home (drawer entry 1, the page shown after launch), its charts tab, and the
 * situational stations (drawer entry 3), filled from the replacement backend's catalogue.
 */
@RunWith(RobolectricTestRunner.class)
public class MusicInfoTest {
    private Application context;
    private LoggedInBackend backend;
    private MenuDrawerActivity activity;
    private ServiceController<MediaPlayerService> player;

    private void start(String uid) throws Exception {
        context = RuntimeEnvironment.getApplication();
        grantStartPermissions(context);
        backend = new LoggedInBackend(context, uid, "fet0912000001".equals(uid));
        activity = openMainScreen();
    }

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        // the service keeps station mode and counts play time until it is gone
        if (player != null) {
            player.get().pausePlayback();
            idle(100);
            player.destroy();
        }
        if (backend != null) backend.stop();
    }

    /** Taps a view; taps closer than a second apart are dropped as the app drops them. */
    private static void tap(View view) throws InterruptedException {
        Thread.sleep(1100);
        idle(1100);
        assertTrue(view.performClick());
        idle(100);
    }

    /** The first descendant with this id whose tag is of this type, or null. */
    private static View tagged(View view, int id, Class<?> type) {
        if (view.getId() == id && type.isInstance(view.getTag())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = tagged(((ViewGroup) view).getChildAt(i), id, type);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The music-info page as drawer entry 1 opens it, on the tab the user picks. */
    private MusicInfoTabFragment openMusicInfo(int tab) {
        activity.selectMenuItem(1);
        MusicInfoTabFragment musicInfo = (MusicInfoTabFragment) page(activity);
        ((TabLayout) musicInfo.getView().findViewById(R.id.tabLayout)).getTabAt(tab).select();
        idle(100);
        return musicInfo;
    }

    private static <T extends Fragment> T tab(Fragment parent, Class<T> type) {
        for (Fragment f : parent.getChildFragmentManager().getFragments()) {
            if (type.isInstance(f)) return type.cast(f);
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    @Test
    public void theHomePageListsTheNewestAlbumsAndTheirBannersAndABannerOpensItsAlbum() throws Exception {
        start("fet0912000001");
        View news = tab(openMusicInfo(0), BreakingNewsFragment.class).getView();

        List<String> newAlbums = new ArrayList<>();
        for (Object album : filled(news, NewAlbumRVLAdapter.class).getItems()) newAlbums.add(((SongAlbumMenuItem) album).getTitle());
        List<String> newest = Arrays.asList("Rain Letters", "Morning Hymns", "Night Train", "Salt and Sand", "Harbour Lights");
        assertEquals(newest, newAlbums);

        ViewPagerEx slides = news.findViewById(R.id.daimajia_slider_viewpager);
        SliderAdapter banners = ((InfinitePagerAdapter) slides.getAdapter()).getRealAdapter();
        List<String> bannerTitles = new ArrayList<>();
        for (int i = 0; i < banners.getCount(); i++) bannerTitles.add(banners.getSliderView(i).getDescription());
        assertEquals(newest, bannerTitles);

        tap(banners.getSliderView(0).getView());
        final AlbumInfoFragment album = (AlbumInfoFragment) page(activity);
        final TextView title = album.getView().findViewById(R.id.album_info_title_text);
        waitFor(() -> "Rain Letters".contentEquals(title.getText()));
    }

    @Test
    public void aChartListsItsSongsInRankOrderAndATappedSongPlaysFromThere() throws Exception {
        start("fet0912000001");
        View charts = tab(openMusicInfo(1), RankSongAttrFragment.class).getView();
        waitFor(() -> {
            layOut(charts);
            return tagged(charts, R.id.v_midify_cardview, RankSongAttribute.class) != null;
        });
        tap(tagged(charts, R.id.v_midify_cardview, RankSongAttribute.class));

        waitFor(() -> page(activity) instanceof RankSongFragment);
        View chart = page(activity).getView();
        RankSongRVLAdapter songs = filled(chart, RankSongRVLAdapter.class);
        List<String> titles = new ArrayList<>();
        for (Object song : songs.getItems()) titles.add(((Song) song).getTitle());
        assertEquals(Arrays.asList("Last Train Home", "Lantern Bay", "Wave Rider", "Rain Letter", "Sunrise Psalm"), titles);
        assertEquals("Top Songs歌曲排行", activity.getSupportActionBar().getTitle().toString());
        // the charts' loading box is closed once their data has come
        assertTrue(ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing));

        RecyclerView list = chart.findViewById(R.id.ui_list_song_recycler_view);
        layOut(list);
        shadowOf(context).clearStartedServices();
        tap(list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.song_list_item_root_layout));

        Intent play = shadowOf(context).getNextStartedService();
        assertEquals(MediaPlayerService.PLAY_NEW_LIST, play.getAction());
        @SuppressWarnings("unchecked")
        ArrayList<Song> queue = (ArrayList<Song>) play.getSerializableExtra(MediaPlayerService.ARGS_PLAY_LIST);
        List<String> queued = new ArrayList<>();
        for (Song song : queue) queued.add(song.getTitle());
        assertEquals(titles, queued);
        assertEquals(1, play.getIntExtra(MediaPlayerService.ARGS_PLAY_INDEX, -1));
    }

    /** The station page as drawer entry 3 opens it. */
    private View openStations() {
        activity.selectMenuItem(3);
        SituationalStationTabFragment stations = (SituationalStationTabFragment) page(activity);
        return tab(stations, MusicStationFragment.class).getView();
    }

    @Test
    public void aStationPlaysItsSongsInStationModeWithNoPreviousButton() throws Exception {
        start("fet0912000001");
        View stations = openStations();
        waitFor(() -> {
            layOut(stations);
            return tagged(stations, R.id.ui_layout_workout_rl, Channel.class) != null;
        });
        View rainyDay = tagged(stations, R.id.ui_layout_workout_rl, Channel.class);
        assertEquals("Rainy Day", ((Channel) rainyDay.getTag()).getName());
        shadowOf(context).clearStartedServices();
        tap(rainyDay);
        waitFor(() -> shadowOf(context).peekNextStartedService() != null);

        // the service starts with the station's songs, as the player is started on a phone
        Intent play = shadowOf(context).getNextStartedService();
        assertEquals(MediaPlayerService.ACTION_PLAY_ON_STATION, play.getAction());
        @SuppressWarnings("unchecked")
        ArrayList<Song> queue = (ArrayList<Song>) play.getSerializableExtra(MediaPlayerService.ARGS_PLAY_LIST);
        List<String> queued = new ArrayList<>();
        for (Song song : queue) {
            queued.add(song.getTitle());
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(PlayUrlBuilder.buildPlayUrlByQuality(context, song)),
                    new ShadowMediaPlayer.MediaInfo(600000, 10));
        }
        assertEquals(Arrays.asList("Last Train Home", "Rain Letter", "Umbrella", "Platform Nine"), queued);
        player = Robolectric.buildService(MediaPlayerService.class, play);
        MediaPlayerService service = player.create().startCommand(0, 1).get();
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(context, MediaPlayerService.class);
        shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).setServices(new ArrayList<>(List.of(running)));
        idle(100);
        assertTrue(MediaPlayerService.isStationMode());
        assertEquals("Last Train Home", service.getCurrentSong().getTitle());

        // next moves on, previous is ignored
        service.onStartCommand(new Intent(context, MediaPlayerService.class).setAction(MediaPlayerService.NEXT), 0, 2);
        idle(700);
        service.onStartCommand(new Intent(context, MediaPlayerService.class).setAction(MediaPlayerService.PREVIOUS), 0, 3);
        idle(700);
        assertEquals("Rain Letter", service.getCurrentSong().getTitle());

        // the notification offers play and next only; Robolectric keeps no session server, so the
        // test hands the session's song to its controller as the system does
        MediaController controller = (MediaController) service.getMediaSession().getController().getMediaController();
        shadowOf(controller).setMetadata((MediaMetadata) MediaSessionHelper
                .buildSongMetadata(service.getCurrentSong(), null).getMediaMetadata());
        service.onStartCommand(new Intent(context, MediaPlayerService.class).setAction(MediaPlayerService.PLAY_PAUSE), 0, 4);
        idle(100);
        Notification notification = shadowOf(service).getLastForegroundNotification();
        assertNotNull(notification);
        List<String> buttons = new ArrayList<>();
        for (Notification.Action action : notification.actions) buttons.add(String.valueOf(action.title));
        assertEquals(2, buttons.size());
        assertEquals("Next", buttons.get(1));
    }

    @Test
    public void aGuestAndAPhoneWithoutNetworkGetTheStationAlertInsteadOfStations() throws Exception {
        // a catalogue user with no pay type: the alert has no way to go offline
        start("fb.wang");
        View stations = openStations();
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(context.getString(R.string.account_not_synced), shadowOf(alert).getMessage().toString());
        assertTrue(alert.getButton(AlertDialog.BUTTON_POSITIVE).getVisibility() == View.VISIBLE);
        assertTrue(alert.getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility() != View.VISIBLE);
        idle(1000);
        layOut(stations);
        assertEquals(null, tagged(stations, R.id.ui_layout_workout_rl, Channel.class));
        alert.dismiss();
        backend.stop();

        // a member whose phone has no network may go offline from it
        start("fet0912000001");
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        openStations();
        alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(context.getString(R.string.account_not_synced), shadowOf(alert).getMessage().toString());
        assertEquals(context.getString(R.string.stop_season_pass), alert.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
    }

    @Test
    public void aLoginOnAnotherPhoneEndsTheSessionAtTheStationsRequest() throws Exception {
        start("fet0912000001");
        // the same member logs in on another phone: this phone's ticket is no longer the current one
        assertEquals("0", LoggedInBackend.confirm(context, "from=android&userid=fet0912000001&hwid=another-phone&hwname=x&login_type=1&").status);
        openStations();
        waitFor(() -> shadowOf(context).peekNextStartedActivity() != null);
        assertEquals(DuplicateLoginExceptionHandlerActivity.class.getName(),
                shadowOf(context).getNextStartedActivity().getComponent().getClassName());
    }
}
