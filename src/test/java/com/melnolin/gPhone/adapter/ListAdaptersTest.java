package com.melnolin.gPhone.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.database.MatrixCursor;
import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melnolin.gPhone.R;
import com.melnolin.gPhone.adapter.RecyclerViewAdapter.MelnolinRecyclerViewAdapter.SelectStyle.AddSongToPlaylistRVCAdapter;
import com.melnolin.gPhone.adapter.RecyclerViewAdapter.MelnolinRecyclerViewAdapter.SortStyle.SortPlaylistRVSODCAdapter;
import com.tordenia.ui.RecyclerVierItemTouchHelper.SortTouchHelperCallback;
import com.tordenia.ui.RecyclerViewAdapter.FooterRecyclerViewHolder;
import com.tordenia.ui.RecyclerViewAdapter.HeaderRecyclerViewHolder;
import com.tordenia.ui.RecyclerViewAdapter.RecyclerViewSwipeOrDragListAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import selection.ItemSelection;

/**
 * The list rules the playlist, queue and sort screens rest on: a cursor list shows its cursor's
 * rows in the real row layout, and a drag or swipe changes the order shown and reports it.
 */
@RunWith(RobolectricTestRunner.class)
public class ListAdaptersTest {

    private static RecyclerView showList(Activity activity, RecyclerView.Adapter<?> adapter) {
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        list.setAdapter(adapter);
        activity.setContentView(list);
        layOut(list);
        return list;
    }

    private static void layOut(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 2000);
    }

    private static MatrixCursor playlists(String... titles) {
        MatrixCursor cursor = new MatrixCursor(new String[]{"_id", "id", "type", "title"});
        for (int i = 0; i < titles.length; i++) {
            cursor.addRow(new Object[]{i + 1, "p" + (i + 1), 0, titles[i]});
        }
        return cursor;
    }

    @Test
    public void playlistPickerShowsTheRowsOfItsCursorAndTicksThem() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ItemSelection selection = new ItemSelection();
        selection.setMultiSelect(true);
        selection.toggle(1);
        AddSongToPlaylistRVCAdapter adapter = new AddSongToPlaylistRVCAdapter(activity,
                playlists("Rain", "Road", "Night"), selection, null);
        RecyclerView list = showList(activity, adapter);

        assertEquals(3, list.getChildCount());
        assertEquals("Road", ((TextView) list.getChildAt(1).findViewById(R.id.song_list_title_text)).getText().toString());
        assertTrue(((CheckedTextView) list.getChildAt(1).findViewById(R.id.playlist_checked_text_view)).isChecked());
        assertFalse(((CheckedTextView) list.getChildAt(0).findViewById(R.id.playlist_checked_text_view)).isChecked());

        // A tap on a row ticks it in the shared selection.
        list.getChildAt(2).findViewById(R.id.list_item_layout).performClick();
        assertEquals(Arrays.asList(1, 2), selection.getSelectedPositions());
        assertTrue(((CheckedTextView) list.getChildAt(2).findViewById(R.id.playlist_checked_text_view)).isChecked());

        // A new cursor replaces the rows once the posted refresh runs.
        adapter.changeCursor(playlists("Morning"));
        ShadowLooper.idleMainLooper();
        layOut(list);
        assertEquals(1, list.getChildCount());
        assertEquals("Morning", ((TextView) list.getChildAt(0).findViewById(R.id.song_list_title_text)).getText().toString());
    }

    @Test
    public void aHeaderOrFooterAddedReplacedOrTakenAwayIsReportedAsSuch() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AddSongToPlaylistRVCAdapter adapter = new AddSongToPlaylistRVCAdapter(activity,
                playlists("Rain", "Road"), new ItemSelection(), null);
        final List<String> changes = new ArrayList<>();
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeInserted(int start, int count) {
                changes.add("+" + start);
            }

            @Override
            public void onItemRangeRemoved(int start, int count) {
                changes.add("-" + start);
            }

            @Override
            public void onItemRangeChanged(int start, int count) {
                changes.add("~" + start);
            }
        });

        adapter.setHeader(new HeaderRecyclerViewHolder(new View(activity)));
        adapter.setFooter(new FooterRecyclerViewHolder(new View(activity)));
        adapter.setFooter(new FooterRecyclerViewHolder(new View(activity)));
        adapter.setFooter(null);
        adapter.setHeader(null);
        assertEquals(Arrays.asList("+0", "+3", "~3", "-3", "-0"), changes);
        assertEquals(2, adapter.getItemCount());
    }

    private static String shown(RecyclerView list, int position) {
        View row = list.findViewHolderForAdapterPosition(position).itemView;
        TextView title = row.findViewById(R.id.list_name_text);
        return (title != null ? title : (TextView) row).getText().toString();
    }

    private static MatrixCursor sortedPlaylists(String... titles) {
        MatrixCursor cursor = new MatrixCursor(new String[]{"_id", "title", "playlist_pic_url",
                "album_pic_url_1", "album_pic_url_2", "album_pic_url_3", "album_pic_url_4"});
        for (int i = 0; i < titles.length; i++) {
            cursor.addRow(new Object[]{i + 1, titles[i], null, null, null, null, null});
        }
        return cursor;
    }

    @Test
    public void dragInTheSortScreenMovesTheRowAndReportsTheNewOrder() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SortPlaylistRVSODCAdapter adapter = new SortPlaylistRVSODCAdapter(activity, sortedPlaylists("A", "B", "C", "D"), true);
        RecyclerView list = showList(activity, adapter);
        SortTouchHelperCallback callback = new SortTouchHelperCallback(activity, adapter);

        // Drag the last row to the top, one step at a time, as ItemTouchHelper reports it.
        for (int position = 3; position > 0; position--) {
            callback.onMove(list, list.findViewHolderForAdapterPosition(position),
                    list.findViewHolderForAdapterPosition(position - 1));
            layOut(list);
        }

        assertEquals("D", shown(list, 0));
        assertEquals("A", shown(list, 1));
        assertEquals("C", shown(list, 3));
        SparseIntArray order = adapter.getDbPositionMap();
        assertEquals(3, order.get(0));
        assertEquals(0, order.get(1));
        assertEquals(2, order.get(3));
        assertEquals(4, adapter.getItemId(0));

        // Dragging it back leaves nothing to save.
        for (int position = 0; position < 3; position++) {
            callback.onMove(list, list.findViewHolderForAdapterPosition(position),
                    list.findViewHolderForAdapterPosition(position + 1));
            layOut(list);
        }
        assertFalse(adapter.hasPositionMap());
    }

    /** The playing queue's adapter shape: rows that can move and be swiped away. */
    private static class QueueAdapter extends RecyclerViewSwipeOrDragListAdapter<String> {
        SparseIntArray reported;

        QueueAdapter(Context context, ArrayList<String> items) {
            super(context, items);
        }

        @Override
        public boolean canMoveItem(int position) {
            return true;
        }

        @Override
        public boolean canDismissItem(int position) {
            return position != 0;
        }

        @Override
        public void onItemMoveEnd() {
            reported = getListPositionMap();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new RecyclerView.ViewHolder(new TextView(parent.getContext())) { };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ((TextView) holder.itemView).setText(getItem(position));
        }
    }

    @Test
    public void queueDragAndSwipeChangeTheRowsShownAndTheOrderReported() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        QueueAdapter adapter = new QueueAdapter(activity, new ArrayList<>(Arrays.asList("A", "B", "C")));
        RecyclerView list = showList(activity, adapter);
        SortTouchHelperCallback callback = new SortTouchHelperCallback(activity, adapter, false, true);

        callback.onMove(list, list.findViewHolderForAdapterPosition(0), list.findViewHolderForAdapterPosition(1));
        layOut(list);
        callback.onMove(list, list.findViewHolderForAdapterPosition(1), list.findViewHolderForAdapterPosition(2));
        layOut(list);
        assertEquals("B", shown(list, 0));
        assertEquals("A", shown(list, 2));

        // The end of the gesture reports, for each row shown, the item it shows.
        adapter.onClearView();
        assertEquals(1, adapter.reported.get(0));
        assertEquals(2, adapter.reported.get(1));
        assertEquals(0, adapter.reported.get(2));

        // Swiping a row away removes the item it shows; the first row cannot be swiped.
        assertFalse(adapter.canSwipe(0));
        callback.onSwiped(list.findViewHolderForAdapterPosition(1), 0);
        layOut(list);
        assertEquals(Arrays.asList("B", "A"), adapter.getItems());
        assertEquals("A", shown(list, 1));
    }
}
