package com.melnolin.gPhone.activity;

import static com.melnolin.LoggedInBackend.idle;
import static com.melnolin.gPhone.Screens.adapterOf;
import static com.melnolin.gPhone.Screens.grantStartPermissions;
import static com.melnolin.gPhone.Screens.layOut;
import static com.melnolin.gPhone.Screens.openMainScreen;
import static com.melnolin.gPhone.Screens.page;
import static com.melnolin.gPhone.Screens.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.trackselection.TrackSelectionOverride;
import com.google.android.exoplayer2.trackselection.TrackSelectionParameters;
import com.google.android.exoplayer2.ui.StyledPlayerView;
import com.melnolin.LoggedInBackend;
import com.melnolin.gPhone.R;
import com.melnolin.gPhone.adapter.RecyclerViewAdapter.MelnolinRecyclerViewAdapter.ToasterStyle.RelateMVToasterRVLAdapter;
import com.melnolin.gPhone.jumpinfo.MelnolinFragmentController;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The video player as the main screen opens it: an MV by its link, whose address the backend
 * gives, an MV tile on a singer page, and the home page's live stream with its scenes.
 */
@RunWith(RobolectricTestRunner.class)
public class EXOPlayerActivityTest {
    private Application context;
    private LoggedInBackend backend;
    private MenuDrawerActivity main;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        grantStartPermissions(context);
        backend = new LoggedInBackend(context, "fet0912000001");
        main = openMainScreen();
    }

    @After
    public void tearDown() throws InterruptedException {
        backend.stop();
        // the app drops a tap that comes within a second of the last one: the next test starts clear
        Thread.sleep(1100);
    }

    /**
     * Runs the looper until the condition holds: answers from the backend and the players come on
     * workers. The players' threads keep time by the test's clock, so it moves on a little each round.
     */
    private static void waitFor(BooleanSupplier condition) {
        LoggedInBackend.waitFor(condition, 10);
    }

    /** The player screen that the main screen starts, once it asks for it. */
    private EXOPlayerActivity playerScreen() {
        List<Intent> started = new ArrayList<>();
        waitFor(() -> {
            Intent next = shadowOf(main).getNextStartedActivity();
            if (next != null && EXOPlayerActivity.class.getName().equals(next.getComponent().getClassName())) started.add(next);
            return !started.isEmpty();
        });
        return Robolectric.buildActivity(EXOPlayerActivity.class, started.get(0)).setup().get();
    }

    private static String mediaUri(Player player) {
        return player.getCurrentMediaItem().localConfiguration.uri.toString();
    }

    private static RecyclerView listOf(View view, RecyclerView.Adapter<?> adapter) {
        if (view instanceof RecyclerView && ((RecyclerView) view).getAdapter() == adapter) return (RecyclerView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                RecyclerView found = listOf(((ViewGroup) view).getChildAt(i), adapter);
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void anMvLinkAsksTheBackendForTheMvsAddressAndPlaysIt() {
        MelnolinFragmentController.handleSchemeUrl(main, "melnolin://playmv?mv_id=M2");
        EXOPlayerActivity screen = playerScreen();

        Player player = ((StyledPlayerView) screen.findViewById(R.id.player_view)).getPlayer();
        assertNotNull(player);
        // the catalogue's M2 is the video of song 1005, which the backend serves
        String uri = mediaUri(player);
        assertTrue(uri, uri.startsWith("http://127.0.0.1:") && uri.endsWith("/media/play_android?songid=1005"));
        // it reads the media there and plays it
        waitFor(() -> !player.getCurrentTracks().isEmpty());
        assertTrue(player.getPlayWhenReady());
    }

    @Test
    public void anMvTileOnASingerPageShowsTheMvsNameAndPlaysIt() {
        MelnolinFragmentController.gotoSinger(main, "S1", false);
        View singer = page(main).getView();
        waitFor(() -> adapterOf(singer, RelateMVToasterRVLAdapter.class) != null);
        RecyclerView tiles = listOf(singer, adapterOf(singer, RelateMVToasterRVLAdapter.class));
        layOut(tiles);
        View tile = tiles.findViewHolderForAdapterPosition(0).itemView;
        List<String> shown = texts(tile, new ArrayList<>());
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList("Lantern Bay (Video)", "Aria Sun")));

        tile.findViewById(R.id.audio_ring_ll_2).performClick();
        Player player = ((StyledPlayerView) playerScreen().findViewById(R.id.player_view)).getPlayer();
        assertTrue(mediaUri(player).endsWith("/media/play_android?songid=1001"));
    }

    @Test
    public void theLiveStreamEntryPlaysEverySceneAndSwitchingASceneSelectsItsTracks() throws Exception {
        // the home page offers the live stream the backend has on now
        View entry = main.findViewById(2131361813);
        waitFor(() -> entry != null && entry.isShown());
        Thread.sleep(1100);
        entry.performClick();
        EXOPlayerActivity screen = playerScreen();

        // one player a scene: the chosen one full size, each one as a thumbnail
        ViewGroup thumbnails = screen.findViewById(R.id.flyControlPanel);
        assertEquals(2, thumbnails.getChildCount());
        StyledPlayerView full = screen.findViewById(R.id.fullPlayerContainer).findViewById(R.id.mPlayerView);
        Player first = full.getPlayer();
        assertTrue(mediaUri(first).endsWith("songid=1001"));
        assertNull(((StyledPlayerView) thumbnails.getChildAt(0).findViewById(R.id.mPlayerView)).getPlayer());
        Player second = ((StyledPlayerView) thumbnails.getChildAt(1).findViewById(R.id.mPlayerView)).getPlayer();
        assertTrue(mediaUri(second).endsWith("songid=1005"));
        // once both have read their tracks, the main scene may take any of its tracks up to full HD and
        // the thumbnail keeps to its first
        waitFor(() -> !first.getCurrentTracks().isEmpty() && !second.getCurrentTracks().isEmpty()
                && first.getTrackSelectionParameters().maxVideoWidth == 1920 && second.getTrackSelectionParameters().overrides.size() == 1);
        assertTrue(first.getTrackSelectionParameters().overrides.isEmpty());
        assertEquals(Arrays.asList(0), second.getTrackSelectionParameters().overrides.values().iterator().next().trackIndices);
        assertEquals(1f, first.getVolume(), 0f);
        assertEquals(0f, second.getVolume(), 0f);

        // the second scene's thumbnail makes it the main one; the first goes back to its thumbnail
        // on its first track alone
        Thread.sleep(1100);
        thumbnails.getChildAt(1).findViewById(R.id.mForegroundButton).performClick();
        idle(100);
        assertSame(second, full.getPlayer());
        assertSame(first, ((StyledPlayerView) thumbnails.getChildAt(0).findViewById(R.id.mPlayerView)).getPlayer());
        assertEquals(1f, second.getVolume(), 0f);
        assertEquals(0f, first.getVolume(), 0f);
        assertEquals(1, first.getTrackSelectionParameters().overrides.size());
        TrackSelectionOverride firstTrack = first.getTrackSelectionParameters().overrides.values().iterator().next();
        assertEquals(Arrays.asList(0), firstTrack.trackIndices);
        assertSame(first.getCurrentTracks().getGroups().get(0).getMediaTrackGroup(), firstTrack.mediaTrackGroup);

        // ten seconds on, the new main scene may take any of its tracks up to full HD
        idle(10000);
        TrackSelectionParameters mainTracks = second.getTrackSelectionParameters();
        assertTrue(mainTracks.overrides.isEmpty());
        assertEquals(1920, mainTracks.maxVideoWidth);
        assertEquals(1080, mainTracks.maxVideoHeight);
    }
}
