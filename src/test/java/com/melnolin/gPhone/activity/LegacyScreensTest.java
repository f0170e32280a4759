package com.melnolin.gPhone.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TabHost;
import android.widget.TextView;

import androidx.fragment.app.ListFragment;
import androidx.test.platform.app.InstrumentationRegistry;
import androidx.viewpager.widget.ViewPager;

import com.melnolin.LoggedInBackend;
import com.melnolin.account.AccountManager2;
import com.melnolin.account.LoginState;
import com.melnolin.gPhone.AppHost;
import com.melnolin.gPhone.R;
import com.melnolin.gPhone.Screens;
import com.melnolin.gPhone.account.MelnolinAccountManager;
import com.melnolin.gPhone.model.Event;
import com.melnolin.gPhone.model.OLife;
import com.melnolin.gPhone.model.PinItem;
import com.melnolin.gPhone.service.MediaPlayerService;
import com.melnolin.gPhone.utility.ActionGate;
import com.melnolin.gPhone.view.EventListFragment;
import com.melnolin.model.MV;
import com.melnolin.model.Song;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

/**
 * The older generation's screens as the program reaches them: the walk-through leads to the music
 * wall, whose side menu opens O-Life, the hot charts, the artists' events, My music, the search
 * results and the MVs; each shows its list from the replacement backend.
 */
@RunWith(RobolectricTestRunner.class)
public class LegacyScreensTest {
    private Application context;
    private LoggedInBackend backend;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        backend = new LoggedInBackend(context, "fet0912000001");
        // the banners a wall fetched and the last accepted tap stay for the process; each test
        // starts without them
        MusicWallActivity.bannerList = null;
        Field lastTap = ActionGate.class.getDeclaredField("lastClickTime");
        lastTap.setAccessible(true);
        lastTap.setLong(null, 0);
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    private static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            LoggedInBackend.idle();
        }
        assertTrue("not in time", condition.getAsBoolean());
    }

    private static <T extends Activity> T start(Class<T> type, Intent intent) {
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The walk-through's last page leads to the music wall, as on a first start. */
    private MusicWallActivity openMusicWall() {
        WalkThroughActivity walkThrough = Robolectric.buildActivity(WalkThroughActivity.class).setup().get();
        ViewPager pages = walkThrough.findViewById(R.id.pager);
        pages.setCurrentItem(pages.getAdapter().getCount() - 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertTrue(pages.findViewById(R.id.finishBtn).performClick());
        MusicWallActivity wall = start(MusicWallActivity.class, shadowOf(walkThrough).getNextStartedActivity());
        // the wall, opened to log in, hands over to the login first
        assertEquals(LoginActivity.class.getName(), shadowOf(wall).getNextStartedActivity().getComponent().getClassName());
        return wall;
    }

    /** Taps an entry of the music wall's side menu and opens the screen it starts. */
    private static <T extends Activity> T openFromMenu(MusicWallActivity wall, int group, int child, Class<T> type) {
        ExpandableListView menu = wall.menuDrawer.getMenuListView();
        int position = menu.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child));
        menu.performItemClick(null, position, 0);
        return start(type, shadowOf(wall).getNextStartedActivity());
    }

    @Test
    public void theMusicWallShowsTheBackendsBannersAndTheDefaultPins() {
        MusicWallActivity wall = openMusicWall();
        ViewPager banners = wall.findViewById(R.id.imgViewpager);
        waitFor(() -> banners.getAdapter() != null);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < MusicWallActivity.bannerList.size(); i++) {
            titles.add(MusicWallActivity.bannerList.get(i).getBannerTitle());
        }
        // one banner for each of the catalogue's newest albums
        assertEquals(Arrays.asList("Rain Letters", "Morning Hymns", "Night Train", "Salt and Sand", "Harbour Lights"), titles);
        assertEquals(5, banners.getAdapter().getCount());

        ListView pins = wall.findViewById(R.id.pinListVw);
        assertEquals(4, pins.getAdapter().getCount());
        assertEquals("新歌搶聽", ((PinItem) pins.getAdapter().getItem(0)).getSubTitle());
    }

    @Test
    public void backingOutOfTheWallsEditScreenKeepsItsPins() {
        MusicWallActivity wall = openMusicWall();
        assertTrue(shadowOf(wall).clickMenuItem(R.id.deletePinItem));
        Intent edit = shadowOf(wall).getNextStartedActivityForResult().intent;
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(wall);
        // back gives no result intent
        shadowOf(wall).receiveResult(edit, Activity.RESULT_CANCELED, null);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(wall);
        ListView pins = wall.findViewById(R.id.pinListVw);
        assertEquals(View.VISIBLE, pins.getVisibility());
        assertEquals(4, pins.getAdapter().getCount());
    }

    @Test
    public void aNewPlaylistsNameOutlivesARotation() {
        Intent intent = new Intent(context, AddSongMenuListActivity.class).putExtra(context.getString(R.string.TITLE_KEY), "");
        ActivityController<AddSongMenuListActivity> add = Robolectric.buildActivity(AddSongMenuListActivity.class, intent).setup();
        ((EditText) add.get().findViewById(R.id.songMenuText)).setText("Road Trip");
        add.recreate();
        assertEquals("Road Trip", ((EditText) add.get().findViewById(R.id.songMenuText)).getText().toString());
        assertTrue(((RadioButton) add.get().findViewById(R.id.addNewRadio)).isChecked());
    }

    @Test
    public void thePendingDownloadsPickedForDeletingOutliveARotation() {
        ArrayList<Song> pending = new ArrayList<>();
        for (String title : new String[]{"One", "Two"}) {
            Song song = new Song();
            song.setTitle(title);
            pending.add(song);
        }
        Intent intent = new Intent(context, DeleteDownloadSongListActivity.class).putExtra("ARGS_SONG_LIST", pending)
                .putExtra(context.getString(R.string.ISEDIT), true);
        ActivityController<DeleteDownloadSongListActivity> delete = Robolectric.buildActivity(DeleteDownloadSongListActivity.class, intent).setup();
        assertTrue(delete.get().findViewById(R.id.selectBtn).performClick());
        delete.recreate();
        assertEquals(2, delete.get().getSongList().size());
        assertTrue(delete.get().getSongList().get(1).isSelected());
    }

    @Test
    public void oLifeShowsTheSituationsOfTheTimeOfDayAndPlaysOne() {
        OLifeActivity oLife = openFromMenu(openMusicWall(), 0, 4, OLifeActivity.class);
        GridView situations = oLife.findViewById(R.id.olifeGridView);
        waitFor(() -> situations.getAdapter() != null);
        assertEquals(1, situations.getAdapter().getCount());
        OLife.ItemObject situation = (OLife.ItemObject) situations.getAdapter().getItem(0);
        assertEquals("Rainy Day", situation.getName());

        shadowOf(context).clearStartedServices();
        situations.performItemClick(null, 0, 0);
        waitFor(() -> shadowOf(context).peekNextStartedService() != null);
        Intent play = shadowOf(context).getNextStartedService();
        assertEquals(MediaPlayerService.ACTION_PLAY_ON_OLIFE, play.getAction());
        List<String> queued = new ArrayList<>();
        for (Song song : play.<Song>getParcelableArrayListExtra(MediaPlayerService.ARGS_PLAY_LIST)) {
            queued.add(song.getTitle());
        }
        assertEquals(Arrays.asList("Last Train Home", "Rain Letter", "Umbrella", "Platform Nine"), queued);
    }

    @Test
    public void aHotChartOpensItsSongsFromTheBackend() {
        HotListActivity charts = openFromMenu(openMusicWall(), 0, 2, HotListActivity.class);
        ListView list = charts.findViewById(R.id.pinSelectListVw);
        // the first chart's row, as the list shows it
        assertTrue(list.getAdapter().getView(0, null, list).findViewById(R.id.pinRowLayout).performClick());
        SongListActivity songs = start(SongListActivity.class, shadowOf(charts).getNextStartedActivity());
        ListView rows = songs.findViewById(android.R.id.list);
        waitFor(() -> rows != null && rows.getAdapter() != null && rows.getAdapter().getCount() > 0);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            titles.add(((Song) rows.getAdapter().getItem(i)).getTitle());
        }
        assertEquals(Arrays.asList("Last Train Home", "Lantern Bay", "Wave Rider", "Rain Letter", "Sunrise Psalm"), titles);
    }

    @Test
    public void theEventsShowTheArtistsSessionsAndTodaysOneListensAlongWithTheArtist() {
        TracingStarListActivity events = openFromMenu(openMusicWall(), 1, 0, TracingStarListActivity.class);
        EventListFragment upcoming = (EventListFragment) events.getSupportFragmentManager().findFragmentById(R.id.list);
        ListView list = upcoming.getListView();
        waitFor(() -> list.getAdapter().getCount() > 0);
        List<String> sessions = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            sessions.add(((Event) list.getAdapter().getItem(i)).getEventTitle());
        }
        assertEquals(Arrays.asList("Harbour Night Listening", "Songs for the Last Train"), sessions);

        // a paying account of the older screens, as only a test may set it, joins today's session
        MelnolinAccountManager.Account account = MelnolinAccountManager.getInstance().new Account(context, MelnolinAccountManager.LoginType.FET, "fet0912000001");
        account.payTypeId = "1";
        account.setState(MelnolinAccountManager.AccountState.OPENED);
        MelnolinAccountManager.getInstance().setActiveAccount(account);
        shadowOf(context).clearStartedServices();
        assertTrue(list.getAdapter().getView(0, null, list).findViewById(R.id.tracingBtn).performClick());
        Intent follow = shadowOf(context).getNextStartedService();
        assertEquals(MediaPlayerService.ACTION_PLAY_ON_FOLLOWING, follow.getAction());
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = follow.getComponent();
        shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).setServices(new ArrayList<>(List.of(running)));
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(180000, 0));
        MediaPlayerService service = Robolectric.buildService(MediaPlayerService.class, follow).create().startCommand(0, 1).get();
        // the artist's account played Lantern Bay most
        waitFor(() -> service.getCurrentSong() != null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertEquals("Lantern Bay", service.getCurrentSong().getTitle());
        assertTrue(service.isPlaying());
    }

    /** Goes through the walk-through, whose login opens the music wall, as a new user does. */
    private void openTheWallLoggedIn(AppHost host) {
        Screens.grantStartPermissions(context);
        host.start(new Intent(context, WalkThroughActivity.class));
        ViewPager pages = host.top().findViewById(R.id.pager);
        pages.setCurrentItem(pages.getAdapter().getCount() - 1);
        LoggedInBackend.idle(500);
        host.tap(pages.findViewById(R.id.finishBtn));
        assertTrue(host.waitFor(() -> host.top() instanceof MusicWallActivity && host.dialog() == null, 15000));
    }

    @Test
    public void theWalkThroughsLoginGivesTheWallAndTheOlderSettingsTheSignedInUser() {
        AppHost host = new AppHost();
        try {
            openTheWallLoggedIn(host);
            MelnolinAccountManager older = MelnolinAccountManager.getInstance();
            assertEquals("Lin", older.getAccountName());
            assertEquals(MelnolinAccountManager.AccountState.OPENED, older.getAccountState());
            assertEquals(AccountManager2.getInstance().getTicket(), older.getTicket());
            assertEquals("fet0912000001", older.getUid());
            // the backend gives the user no plan
            assertFalse(older.isValidUser());

            host.tap(host.top().findViewById(R.id.settingLine));
            assertTrue(host.top() instanceof PersonalSettingsActivity);
            assertEquals("Lin", ((TextView) host.top().findViewById(R.id.accountName)).getText().toString());
            // going offline and logging out reach it too: 線上播放, and alert 9107's 連線 (the
            // nickname edit while offline), sign the user in again
            for (int way = 0; way < 2; way++) {
                AccountManager2.getInstance().goOffline(context);
                LoggedInBackend.idle();
                assertEquals(MelnolinAccountManager.AccountState.OFFLINE, older.getAccountState());
                int launched = host.launched.size();
                if (way == 0) {
                    host.tap(host.top().findViewById(R.id.lineListenBtn));
                } else {
                    host.tap(host.top().findViewById(R.id.nicknameBtn));
                    host.tap(AppHost.POSITIVE);
                }
                assertTrue(host.waitFor(() -> older.getAccountState() == MelnolinAccountManager.AccountState.OPENED
                        && AccountManager2.getInstance().getLoginState() == LoginState.OPENED, 15000));
                assertTrue(host.launched.size() > launched && host.launched.get(host.launched.size() - 1) instanceof LoginActivity);
            }
            AccountManager2.getInstance().logout(context);
            LoggedInBackend.idle();
            assertEquals(MelnolinAccountManager.AccountState.CLOSED, older.getAccountState());
        } finally {
            host.close();
        }
    }

    @Test
    public void theOlderSettingsStoreANicknameWithAnAmpersandWhole() {
        AppHost host = new AppHost();
        try {
            openTheWallLoggedIn(host);
            host.tap(host.top().findViewById(R.id.settingLine));
            host.tap(host.top().findViewById(R.id.nicknameBtn));
            ((EditText) host.dialog().findViewById(R.id.editText1)).setText("Tom & Jerry");
            host.tap(AppHost.POSITIVE);
            TextView nickname = host.top().findViewById(R.id.nickName);
            assertTrue(host.waitFor(() -> nickname.getText().toString().equals("Tom & Jerry"), 15000));
            assertEquals("Tom & Jerry", LoggedInBackend.confirm(context, "from=android&userid=fet0912000001&hwid=another-phone&hwname=x&login_type=1&").nickname);
        } finally {
            host.close();
        }
    }

    @Test
    public void myMusicsEntriesOpenTheUsersSongsAlbumsSingersAndDownloads() {
        MusicWallActivity wall = openMusicWall();
        List<Class<? extends Activity>> lists = List.of(PlayedSongListActivity.class, BrowseByAlbumListActivity.class,
                BrowseBySingerListActivity.class, DownloadedTabActivity.class);
        for (int i = 0; i < lists.size(); i++) {
            openFromMenu(wall, 2, i, lists.get(i));
        }
    }

    @Test
    public void theOlderSettingsLoginAndJoinOpenTheLoginAndRegisterSelections() {
        AppHost host = new AppHost();
        try {
            openTheWallLoggedIn(host);
            host.tap(host.top().findViewById(R.id.settingLine));
            // a user without a plan may log in anew or join
            host.tap(host.top().findViewById(R.id.joinBtn));
            assertTrue(host.top() instanceof RegisterSelectionActivity);
            host.tap(host.find(PersonalSettingsActivity.class).findViewById(R.id.loginBtn));
            // the carrier's line is known: its login is offered first, then the other ways
            host.tap(AppHost.NEGATIVE);
            assertTrue(host.top() instanceof LoginSelectionActivity);
        } finally {
            host.close();
        }
    }

    /** Searches the keyword on the search results screen and returns what the tab at that place lists. */
    private static List<String> results(SearchResultActivity search, String keyword, int tab) {
        ((TextView) search.findViewById(R.id.searchText)).setText(keyword);
        assertTrue(search.findViewById(R.id.searchBtn).performClick());
        TabHost tabs = search.findViewById(android.R.id.tabhost);
        tabs.setCurrentTab(tab);
        ListView rows = ((ListFragment) search.getSupportFragmentManager().findFragmentByTag(tabs.getCurrentTabTag())).getListView();
        waitFor(() -> rows.getAdapter().getCount() > 0);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            // a row's first text: a song's title, an album's or a singer's name
            names.add(Screens.texts(rows.getAdapter().getView(i, null, rows), new ArrayList<>()).stream()
                    .filter(text -> !text.isEmpty()).findFirst().get());
        }
        return names;
    }

    @Test
    public void theSearchResultsListAKeywordsSongsSingersAndAlbums() {
        MusicWallActivity wall = openMusicWall();
        assertTrue(wall.findViewById(R.id.searchLine).performClick());
        SearchResultActivity search = start(SearchResultActivity.class, shadowOf(wall).getNextStartedActivity());
        LoggedInBackend.idle(500);
        // it opens with no error
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(8, ((TabHost) search.findViewById(android.R.id.tabhost)).getTabWidget().getTabCount());
        assertTrue(search.findViewById(R.id.searchBtn).performClick());
        assertEquals(context.getString(R.string.LABEL_SEARCH_NoKeyword), ShadowToast.getTextOfLatestToast());

        assertEquals(Arrays.asList("Last Train Home", "Platform Nine"), results(search, "train", 4));
        assertEquals(Arrays.asList("Night Train"), results(search, "train", 6));
        assertEquals(Arrays.asList("Last Train Home", "Platform Nine", "Rain Letter", "Umbrella"), results(search, "rain", 4));
        assertEquals(Arrays.asList("Night Train", "Rain Letters"), results(search, "rain", 6));
        assertEquals(Arrays.asList("Aria Sun"), results(search, "aria", 5));
    }

    @Test
    public void theSearchResultsTurnedSuggestForTheTextTheyHad() {
        MusicWallActivity wall = openMusicWall();
        assertTrue(wall.findViewById(R.id.searchLine).performClick());
        ActivityController<SearchResultActivity> search = Robolectric.buildActivity(SearchResultActivity.class, shadowOf(wall).getNextStartedActivity()).setup();
        ((TextView) search.get().findViewById(R.id.searchText)).setText("aria");
        // turned, the screen starts anew with the text it had
        search.recreate();
        SearchResultActivity turned = start(SearchResultActivity.class, shadowOf(search.get()).getNextStartedActivity());
        LoggedInBackend.idle(500);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        TabHost tabs = turned.findViewById(android.R.id.tabhost);
        ListView rows = ((ListFragment) turned.getSupportFragmentManager().findFragmentByTag(tabs.getCurrentTabTag())).getListView();
        waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getCount() > 0);
    }

    @Test
    public void anAlbumsShareNamesTheAlbumAndItsSinger() {
        MusicWallActivity wall = openMusicWall();
        AlbumActivity.switchUI(wall, "A1");
        AlbumActivity album = start(AlbumActivity.class, shadowOf(wall).getNextStartedActivity());
        View share = album.findViewById(R.id.shareSelectBtn);
        waitFor(share::hasOnClickListeners);
        assertTrue(share.performClick());
        ShareActivity shared = start(ShareActivity.class, shadowOf(album).getNextStartedActivity());
        TextView name = shared.findViewById(R.id.shareNameText);
        waitFor(() -> name.getText().length() > 0);
        assertEquals("Harbour Lights", name.getText().toString());
        assertEquals("Aria Sun", ((TextView) shared.findViewById(R.id.shareCaptionText)).getText().toString());
    }

    @Test
    public void theMvListShowsTheCataloguesMvs() {
        MVListActivity mvs = openFromMenu(openMusicWall(), 0, 7, MVListActivity.class);
        // the list of the first MV kind (正式MV) replaces the empty one
        Supplier<ListAdapter> rows = () -> ((ListFragment) mvs.getSupportFragmentManager().findFragmentById(R.id.list)).getListAdapter();
        waitFor(() -> rows.get() != null && rows.get().getCount() > 0);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < rows.get().getCount(); i++) titles.add(((MV) rows.get().getItem(i)).getTitle());
        assertEquals(Arrays.asList("Lantern Bay (Video)"), titles);
    }
}
