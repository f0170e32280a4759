package com.melnolin.gPhone.jumpinfo;

import static com.melnolin.LoggedInBackend.idle;
import static com.melnolin.gPhone.Screens.filled;
import static com.melnolin.gPhone.Screens.grantStartPermissions;
import static com.melnolin.gPhone.Screens.openMainScreen;
import static com.melnolin.gPhone.Screens.page;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.material.tabs.TabLayout;
import com.melnolin.LoggedInBackend;
import com.melnolin.gPhone.R;
import com.melnolin.gPhone.activity.MenuDrawerActivity;
import com.melnolin.gPhone.activity.SchemeProtocolActivity;
import com.melnolin.gPhone.adapter.RecyclerViewAdapter.MelnolinRecyclerViewAdapter.UiListSongRVLAdapter;
import com.melnolin.gPhone.fragment.AlbumInfoFragment;
import com.melnolin.gPhone.fragment.PlaylistInfoFragment;
import com.melnolin.gPhone.fragment.SearchTabFragment;
import com.melnolin.model.Song;
import com.melnolin.service.MediaPlayerService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** melnolin: links, from another app through SchemeProtocolActivity or from a banner in the app. */
@RunWith(RobolectricTestRunner.class)
public class SchemeLinkTest {
    private Application context;
    private LoggedInBackend backend;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        grantStartPermissions(context);
        backend = new LoggedInBackend(context, "fet0912000001");
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    /** Hands the link to SchemeProtocolActivity as Android does; returns the page it opens once the user is logged in. */
    private Fragment follow(String uri) {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
        SchemeProtocolActivity scheme = Robolectric.buildActivity(SchemeProtocolActivity.class, link).create().get();
        Intent toMain = shadowOf(scheme).getNextStartedActivity();
        assertEquals(MenuDrawerActivity.class.getName(), toMain.getComponent().getClassName());

        MenuDrawerActivity main = Robolectric.buildActivity(MenuDrawerActivity.class, toMain).setup().get();
        idle(1100);
        // the main screen logs the user in first, then follows the link
        ShadowActivity.IntentForResult login = shadowOf(main).getNextStartedActivityForResult();
        assertNotNull(login);
        shadowOf(main).receiveResult(login.intent, Activity.RESULT_OK, new Intent());
        return page(main);
    }

    @Test
    public void anAlbumLinkOpensThatAlbumsPageOnceTheUserIsLoggedIn() {
        Fragment page = follow("melnolin://goto?event=5&albumid=A3");
        assertTrue(page instanceof AlbumInfoFragment);
        long end = System.currentTimeMillis() + 15000;
        TextView title = page.getView().findViewById(R.id.album_info_title_text);
        while (!"Night Train".contentEquals(title.getText()) && System.currentTimeMillis() < end) {
            LoggedInBackend.idle();
        }
        assertEquals("Night Train", title.getText().toString());
    }

    @Test
    public void aSearchLinkListsTheMatchesOfItsKeywordInItsTab() {
        Fragment page = follow("melnolin://goto?event=1&page=1&key=train");
        assertTrue(page instanceof SearchTabFragment);
        assertEquals(1, ((TabLayout) page.getView().findViewById(R.id.tabLayout_search)).getSelectedTabPosition());
        List<String> songs = new ArrayList<>();
        for (Object song : filled(page.getView(), UiListSongRVLAdapter.class).getItems()) songs.add(((Song) song).getTitle());
        // the title holds the keyword, or the album (Night Train) does
        assertEquals(Arrays.asList("Last Train Home", "Platform Nine"), songs);
    }

    @Test
    public void aPlaylistLinkWithAnEmptyPageStillOpensThePlaylist() {
        MenuDrawerActivity main = openMainScreen();
        MelnolinFragmentController.handleSchemeUrl(main, "melnolin://goto?event=7&page=&playlistid=P1");
        idle(100);
        assertTrue(page(main) instanceof PlaylistInfoFragment);
    }

    @Test
    public void anAddToPlayLinkInABannerPlaysItsSong() {
        MenuDrawerActivity main = openMainScreen();
        shadowOf(context).clearStartedServices();
        MelnolinFragmentController.handleSchemeUrl(main, "melnolin://addtoplay?songid=1005");

        Intent play = null;
        for (long end = System.currentTimeMillis() + 15000; play == null && System.currentTimeMillis() < end; ) {
            LoggedInBackend.idle();
            Intent started = shadowOf(context).getNextStartedService();
            if (started != null && MediaPlayerService.PLAY_NEW_LIST.equals(started.getAction())) {
                play = started;
            }
        }
        assertNotNull(play);
        @SuppressWarnings("unchecked")
        ArrayList<Song> queue = (ArrayList<Song>) play.getSerializableExtra(MediaPlayerService.ARGS_PLAY_LIST);
        assertEquals("1005", queue.get(0).getSongId());
    }
}
