package com.melnolin.gPhone.fragment;

import static com.melnolin.LoggedInBackend.idle;
import static com.melnolin.LoggedInBackend.waitFor;
import static com.melnolin.gPhone.Screens.adapterOf;
import static com.melnolin.gPhone.Screens.filled;
import static com.melnolin.gPhone.Screens.grantStartPermissions;
import static com.melnolin.gPhone.Screens.layOut;
import static com.melnolin.gPhone.Screens.openMainScreen;
import static com.melnolin.gPhone.Screens.page;
import static com.melnolin.gPhone.Screens.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.melnolin.LoggedInBackend;
import com.melnolin.gPhone.R;
import com.melnolin.gPhone.activity.MenuDrawerActivity;
import com.melnolin.gPhone.adapter.RecyclerViewAdapter.MelnolinRecyclerViewAdapter.SearchAlbumRVLAdapter;
import com.melnolin.gPhone.adapter.RecyclerViewAdapter.MelnolinRecyclerViewAdapter.SearchAutoFillRVLAdapter;
import com.melnolin.gPhone.adapter.RecyclerViewAdapter.MelnolinRecyclerViewAdapter.SearchHistoryRVLAdapter;
import com.melnolin.gPhone.adapter.RecyclerViewAdapter.MelnolinRecyclerViewAdapter.SearchHotKeywordRVLAdapter;
import com.melnolin.gPhone.adapter.RecyclerViewAdapter.MelnolinRecyclerViewAdapter.SearchPlayListRVLAdapter;
import com.melnolin.gPhone.adapter.RecyclerViewAdapter.MelnolinRecyclerViewAdapter.SearchSingerRVLAdapter;
import com.melnolin.gPhone.adapter.RecyclerViewAdapter.MelnolinRecyclerViewAdapter.SignerOverviewSearchRVLAdapter;
import com.melnolin.gPhone.adapter.RecyclerViewAdapter.MelnolinRecyclerViewAdapter.UiListSongRVLAdapter;
import com.melnolin.model.Album;
import com.melnolin.model.LibrarySinger;
import com.melnolin.model.Singer;
import com.melnolin.model.Song;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The search page (drawer entry 0) against the replacement backend's catalogue: a keyword's
 * songs, singers, albums and playlists in their tabs, the empty keyword, the keyword with no
 * match, the search history, and the singer overview that the page's toolbar opens.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {
    private Application context;
    private LoggedInBackend backend;
    private MenuDrawerActivity activity;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        grantStartPermissions(context);
        backend = new LoggedInBackend(context, "fet0912000001");
        activity = openMainScreen();
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    /** The search page as the drawer's first entry opens it. */
    private SearchTabFragment openSearch() {
        activity.selectMenuItem(0);
        Fragment page = page(activity);
        assertTrue(page instanceof SearchTabFragment);
        return (SearchTabFragment) page;
    }

    /** Types the keyword into the search box and presses the keyboard's search key. */
    private static void search(SearchTabFragment page, String keyword) {
        TextView box = page.getView().findViewById(R.id.searchText);
        box.setText(keyword);
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        idle(100);
    }

    private static void selectTab(SearchTabFragment page, int index) {
        TabLayout tabs = page.getView().findViewById(R.id.tabLayout_search);
        tabs.getTabAt(index).select();
        idle(100);
    }

    @Test
    public void aKeywordListsTheCatalogueMatchesInTheAllSongSingerAndAlbumTabs() {
        SearchTabFragment page = openSearch();
        // before any search the page offers the hot keywords
        assertTrue(filled(page.getView(), SearchHotKeywordRVLAdapter.class).getDataCount() > 0);

        // typing offers the catalogue's names that hold the text
        ((TextView) page.getView().findViewById(R.id.searchText)).setText("harbo");
        List<String> offered = new ArrayList<>();
        for (Object title : filled(page.getView(), SearchAutoFillRVLAdapter.class).getItems()) offered.add(((Song) title).getTitle());
        assertEquals(Arrays.asList("Blue Harbor", "Harbour Lights"), offered.subList(0, 2));

        search(page, "harbo");
        View all = page.getView().findViewById(R.id.search_all_container);
        waitFor(() -> texts(all, new ArrayList<>()).contains("Harbour Lights"));
        List<String> shown = texts(all, new ArrayList<>());
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList("Lantern Bay", "Wave Rider", "Blue Harbor")));
        // the singer tile's name shows under its cover
        layOut(all);
        ArrayList<View> name = new ArrayList<>();
        all.findViewsWithText(name, "Blue Harbor", View.FIND_VIEWS_WITH_TEXT);
        assertTrue(name.get(0).getHeight() > 0);

        selectTab(page, 1);
        List<String> songs = new ArrayList<>();
        for (Object song : filled(page.getView(), UiListSongRVLAdapter.class).getItems()) songs.add(((Song) song).getTitle());
        assertEquals(Arrays.asList("Lantern Bay", "Tide Song", "Wave Rider", "Sand Castle"), songs);

        selectTab(page, 2);
        List<?> singers = filled(page.getView(), SearchSingerRVLAdapter.class).getItems();
        assertEquals(1, singers.size());
        assertEquals("Blue Harbor", ((Singer) singers.get(0)).getAlias());

        selectTab(page, 3);
        List<?> albums = filled(page.getView(), SearchAlbumRVLAdapter.class).getItems();
        assertEquals(1, albums.size());
        // the album row shows the title that AlbumListLoader keeps under getAlbumId
        assertEquals("Harbour Lights", ((Album) albums.get(0)).getAlbumId());
    }

    @Test
    public void thePlaylistsTabShowsTheMatchingPlaylistsTitle() {
        SearchTabFragment page = openSearch();
        selectTab(page, 4);
        search(page, "seaside");
        filled(page.getView(), SearchPlayListRVLAdapter.class);
        RecyclerView list = null;
        for (Fragment tab : page.getChildFragmentManager().getFragments()) {
            if (tab instanceof EnumSearchListTypeFragment && ((EnumSearchListTypeFragment) tab).getAdapter() instanceof SearchPlayListRVLAdapter) {
                list = ((EnumSearchListTypeFragment) tab).getRecyclerView();
            }
        }
        layOut(list);
        TextView title = list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.second_title_textview);
        assertEquals("Seaside Calm", title.getText().toString());
        assertTrue(title.isShown());
    }

    @Test
    public void anEmptyKeywordIsNotSearched() {
        SearchTabFragment page = openSearch();
        search(page, "   ");
        assertEquals(context.getString(R.string.search_empty), ShadowToast.getTextOfLatestToast());
        assertNotEquals(View.VISIBLE, page.getView().findViewById(R.id.pagetAdapter).getVisibility());
        // nothing was kept as a past search either
        page.getView().findViewById(R.id.cleanBtn).performClick();
        idle(100);
        assertEquals(0, adapterOf(page.getView(), SearchHistoryRVLAdapter.class).getDataCount());
    }

    @Test
    public void aKeywordWithoutMatchShowsTheEmptyState() {
        SearchTabFragment page = openSearch();
        selectTab(page, 1);
        search(page, "zzz");
        EnumSearchListTypeFragment songs = null;
        for (Fragment tab : page.getChildFragmentManager().getFragments()) {
            if (tab instanceof EnumSearchListTypeFragment && ((EnumSearchListTypeFragment) tab).getAdapter() instanceof UiListSongRVLAdapter) {
                songs = (EnumSearchListTypeFragment) tab;
            }
        }
        View empty = songs.getView().findViewById(R.id.empty_view);
        waitFor(() -> empty.getVisibility() == View.VISIBLE);
        assertEquals(0, ((UiListSongRVLAdapter) songs.getAdapter()).getDataCount());
    }

    @Test
    public void aSearchedKeywordIsKeptAndOfferedAgainOnTheNextVisit() {
        SearchTabFragment page = openSearch();
        search(page, "harbo");
        idle(1000);

        // another page, then back to search: the empty box offers the past keyword
        activity.selectMenuItem(7);
        idle(500);
        page = openSearch();
        page.getView().findViewById(R.id.cleanBtn).performClick();
        idle(100);
        SearchHistoryRVLAdapter history = adapterOf(page.getView(), SearchHistoryRVLAdapter.class);
        assertEquals(1, history.getDataCount());
        assertEquals("harbo", ((Song) history.getItems().get(0)).getTitle());

        // tapping it searches it again
        RecyclerView list = page.getView().findViewById(R.id.historyList);
        layOut(list);
        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.history_textview_layout).performClick();
        idle(100);
        assertEquals("harbo", ((TextView) page.getView().findViewById(R.id.searchText)).getText().toString());
        assertEquals(View.VISIBLE, page.getView().findViewById(R.id.pagetAdapter).getVisibility());
        assertFalse(page.getView().findViewById(R.id.historyList).getVisibility() == View.VISIBLE);
    }

    /** Taps the button of a kind page that shows this text, then lets the overview take it. */
    private void pick(String text) {
        View rows = page(activity).getView().findViewById(R.id.mix_libkind);
        waitFor(() -> texts(rows, new ArrayList<>()).contains(text));
        ArrayList<View> found = new ArrayList<>();
        rows.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        ((Button) found.get(0)).performClick();
        idle(100);
    }

    /** The singers the overview's first tab lists once its answer came. */
    private List<String> overviewSingers(SingerOverviewFragment overview, int atLeast) {
        waitFor(() -> adapterOf(overview.getView(), SignerOverviewSearchRVLAdapter.class).getDataCount() >= atLeast);
        List<String> names = new ArrayList<>();
        for (Object singer : adapterOf(overview.getView(), SignerOverviewSearchRVLAdapter.class).getItems()) {
            names.add(((LibrarySinger) singer).getAlias());
        }
        return names;
    }

    @Test
    public void theSingerOverviewListsTheSingersOfACategoryAndLetterAndOpensTheirPage() {
        openSearch();
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_overview));
        SingerOverviewFragment overview = (SingerOverviewFragment) page(activity);

        overview.getView().findViewById(R.id.mix_libsearch_btn_kind).performClick();
        pick("Band");
        assertEquals(overview, page(activity));
        assertEquals(Arrays.asList("Blue Harbor", "Dawn Choir"), overviewSingers(overview, 2));

        overview.getView().findViewById(R.id.mix_libsearch_btn_language).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        idle(100);
        pick("B");
        assertEquals(Arrays.asList("Blue Harbor"), overviewSingers(overview, 1));

        RecyclerView list = (RecyclerView) overview.getView().findViewById(R.id.mix_tab_view_pager).findViewById(R.id.recycler_view);
        layOut(list);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertTrue(page(activity) instanceof SingerInfoFragment);
    }
}
