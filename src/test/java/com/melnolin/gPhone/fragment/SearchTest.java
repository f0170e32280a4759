package com.melnolin.gPhone.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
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
import com.melnolin.gPhone.adapter.RecyclerViewAdapter.MelnolinRecyclerViewAdapter.SearchSingerRVLAdapter;
import com.melnolin.gPhone.adapter.RecyclerViewAdapter.MelnolinRecyclerViewAdapter.SignerOverviewSearchRVLAdapter;
import com.melnolin.gPhone.adapter.RecyclerViewAdapter.MelnolinRecyclerViewAdapter.UiListSongRVLAdapter;
import com.melnolin.model.Album;
import com.melnolin.model.LibrarySinger;
import com.melnolin.model.Singer;
import com.melnolin.model.Song;
import com.tordenia.ui.RecyclerViewAdapter.RecyclerViewListAdapter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The search page (drawer entry 0) against the replacement backend's catalogue: a keyword's
 * songs, singers and albums in their tabs, the empty keyword, the keyword with no match, the
 * search history, and the singer overview that the page's toolbar opens.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {
    private Application context;
    private LoggedInBackend backend;
    private MenuDrawerActivity activity;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        shadowOf(context).grantPermissions(Manifest.permission.GET_ACCOUNTS, Manifest.permission.READ_MEDIA_AUDIO,
                Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.BLUETOOTH_CONNECT);
        backend = new LoggedInBackend(context, "fet0912000001");
        activity = Robolectric.buildActivity(MenuDrawerActivity.class).setup().get();
        idle(1100);
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Runs the looper until the condition holds: answers from the backend come on workers. */
    private static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            LoggedInBackend.idle();
        }
        assertTrue("not in time", condition.getAsBoolean());
    }

    /** The search page as the drawer's first entry opens it. */
    private SearchTabFragment openSearch() {
        activity.selectMenuItem(0);
        idle(100);
        Fragment page = activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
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

    /** The first descendant RecyclerView showing an adapter of this type, or null. */
    private static <T> T adapterOf(View view, Class<T> type) {
        if (view instanceof RecyclerView && type.isInstance(((RecyclerView) view).getAdapter())) {
            return type.cast(((RecyclerView) view).getAdapter());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = adapterOf(((ViewGroup) view).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The list adapter of a type once it holds items. */
    private static <T extends RecyclerViewListAdapter<?>> T filled(View view, Class<T> type) {
        waitFor(() -> adapterOf(view, type) != null && adapterOf(view, type).getDataCount() > 0);
        return adapterOf(view, type);
    }

    /** Every text shown under the view. */
    private static List<String> texts(View view, List<String> out) {
        if (view instanceof TextView) out.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts(((ViewGroup) view).getChildAt(i), out);
        }
        return out;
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
            if (tab instanceof EnumSearchListTypeFragment && ((EnumSearchListTypeFragment) tab).getAdapter2() instanceof UiListSongRVLAdapter) {
                songs = (EnumSearchListTypeFragment) tab;
            }
        }
        View empty = songs.getView().findViewById(R.id.empty_view);
        waitFor(() -> empty.getVisibility() == View.VISIBLE);
        assertEquals(0, ((UiListSongRVLAdapter) songs.getAdapter2()).getDataCount());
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
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.history_textview_layout).performClick();
        idle(100);
        assertEquals("harbo", ((TextView) page.getView().findViewById(R.id.searchText)).getText().toString());
        assertEquals(View.VISIBLE, page.getView().findViewById(R.id.pagetAdapter).getVisibility());
        assertFalse(page.getView().findViewById(R.id.historyList).getVisibility() == View.VISIBLE);
    }

    private Fragment page() {
        idle(100);
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    /** Taps the button of a kind page that shows this text, then lets the overview take it. */
    private void pick(String text) {
        View rows = page().getView().findViewById(R.id.mix_libkind);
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
        SingerOverviewFragment overview = (SingerOverviewFragment) page();

        overview.getView().findViewById(R.id.mix_libsearch_btn_kind).performClick();
        pick("Band");
        assertEquals(overview, page());
        assertEquals(Arrays.asList("Blue Harbor", "Dawn Choir"), overviewSingers(overview, 2));

        overview.getView().findViewById(R.id.mix_libsearch_btn_language).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        idle(100);
        pick("B");
        assertEquals(Arrays.asList("Blue Harbor"), overviewSingers(overview, 1));

        RecyclerView list = (RecyclerView) overview.getView().findViewById(R.id.mix_tab_view_pager).findViewById(R.id.recycler_view);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertTrue(page() instanceof SingerInfoFragment);
    }
}
