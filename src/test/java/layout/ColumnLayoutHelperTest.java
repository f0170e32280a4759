package layout;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.tordenia.ui.RecyclerViewAdapter.RecyclerViewBaseAdapter;
import com.tordenia.ui.RecyclerViewUtility.ItemDecoration.MarginDecoration;
import com.tordenia.ui.RecyclerViewUtility.RecyclerViewUtility;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The grids size their cells with the column metrics, as the album and podcast lists do. */
@RunWith(RobolectricTestRunner.class)
public class ColumnLayoutHelperTest {

    private static class Adapter extends RecyclerViewBaseAdapter<RecyclerView.ViewHolder> {
        Adapter(Context context) {
            super(context);
        }

        @Override public int getDataCount() { return 6; }
        @Override public Object getItem(int position) { return position; }
        @Override public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type) {
            View cell = new View(parent.getContext());
            cell.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 40));
            return new RecyclerView.ViewHolder(cell) { };
        }
        @Override public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) { }
    }

    @Test
    public void gridCellsAreAsWideAsTheItemsWithEqualGapsAcrossTheScreen() {
        Context context = RuntimeEnvironment.getApplication();
        int width = context.getResources().getDisplayMetrics().widthPixels;
        int columns = 3;
        LayoutMetrics metrics = ColumnLayoutHelper.calculate(context, columns, 0.05, 0.33);
        int margin = ColumnLayoutHelper.getMargin(metrics, columns);

        RecyclerView grid = new RecyclerView(context);
        Adapter adapter = new Adapter(context);
        RecyclerViewUtility.setupGridLayoutWithSpanLookup(context, grid, RecyclerView.VERTICAL,
                new MarginDecoration(context, margin), columns, adapter);
        grid.setAdapter(adapter);
        grid.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, width, 1000);

        assertEquals(6, grid.getChildCount());
        for (int i = 0; i < grid.getChildCount(); i++) {
            assertEquals(metrics.itemWidth, grid.getChildAt(i).getWidth(), 2);
        }
        View first = grid.getChildAt(0);
        View second = grid.getChildAt(1);
        View third = grid.getChildAt(2);
        assertEquals(margin, first.getLeft(), 2);
        assertEquals(margin, second.getLeft() - first.getRight(), 2);
        assertEquals(margin, third.getLeft() - second.getRight(), 2);
        assertEquals(margin, width - third.getRight(), 2);
    }
}
