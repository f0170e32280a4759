package com.tordenia.ui.RecyclerViewUtility;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tordenia.ui.RecyclerViewAdapter.RecyclerViewBaseAdapter;
import com.tordenia.ui.RecyclerViewUtility.ItemDecoration.MarginDecoration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The layouts the list screens install: grid cells around a full-width header and footer, and switching layouts. */
@RunWith(RobolectricTestRunner.class)
public class RecyclerViewUtilityTest {

    private static class Adapter extends RecyclerViewBaseAdapter<RecyclerView.ViewHolder> {
        Adapter(Context context) {
            super(context);
        }

        @Override public int getDataCount() { return 5; }
        @Override public Object getItem(int position) { return position; }
        @Override public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type) {
            return new RecyclerView.ViewHolder(new View(parent.getContext())) { };
        }
        @Override public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) { }
    }

    @Test
    public void gridGivesHeaderAndFooterAWholeRow() {
        Context context = RuntimeEnvironment.getApplication();
        RecyclerView recyclerView = new RecyclerView(context);
        Adapter adapter = new Adapter(context);
        View fixed = new View(context);
        adapter.setHeader(new RecyclerView.ViewHolder(fixed) { });
        adapter.setFooter(new RecyclerView.ViewHolder(new View(context)) { });

        RecyclerViewUtility.setupGridLayoutWithSpanLookup(context, recyclerView, RecyclerView.VERTICAL,
                new MarginDecoration(context, 30), 3, adapter);

        GridLayoutManager.SpanSizeLookup lookup = ((GridLayoutManager) recyclerView.getLayoutManager()).getSpanSizeLookup();
        assertEquals(3, ((GridLayoutManager) recyclerView.getLayoutManager()).getSpanCount());
        assertEquals(3, lookup.getSpanSize(0));
        assertEquals(1, lookup.getSpanSize(1));
        assertEquals(1, lookup.getSpanSize(5));
        assertEquals(3, lookup.getSpanSize(6));
    }

    @Test
    public void switchingLayoutsDoesNotStackDecorations() {
        Context context = RuntimeEnvironment.getApplication();
        RecyclerView recyclerView = new RecyclerView(context);
        RecyclerViewUtility.setupLinearLayout(context, recyclerView, RecyclerView.VERTICAL, new MarginDecoration(context, 8), true);
        assertEquals(2, recyclerView.getItemDecorationCount());

        RecyclerViewUtility.removeAllItemDecorations(recyclerView);
        RecyclerViewUtility.setupGridLayout(context, recyclerView, RecyclerView.VERTICAL, new MarginDecoration(context, 8), 2);
        assertEquals(1, recyclerView.getItemDecorationCount());
    }
}
