/*
 * Drives ItemTouchHelper drag-to-reorder and swipe-to-delete for a RecyclerView, passing each
 * result to a SwipeDragAdapter. getMovementFlags picks the allowed directions per row, and onMove
 * and onSwiped forward moves and dismissals to the adapter. onSelectedChanged and clearView
 * bracket each gesture with onTouchDown and onTouchUp on TouchStateViewHolder rows. While a row is
 * swiped, onChildDraw holds it still for the first 120 px and then paints a red, labeled area
 * behind it; while a row is dragged, it is drawn at half opacity.
 */
package com.tordenia.ui.RecyclerVierItemTouchHelper;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.Log;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.tordenia.R;

import itemtouch.SwipeDragAdapter;
import touch.TouchStateViewHolder;

public class SortTouchHelperCallback extends ItemTouchHelper.Callback {
    private static String TAG = "SortTouchHelperCallback";
    private final SwipeDragAdapter adapter;
    private boolean longPressDragEnabled = true;
    private boolean swipeEnabled = false;
    /**
     * Shared by every drawDeleteButton call, which resets its color on each call; its text size is
     * set once in the constructor.
     */
    private Paint paint = new Paint();
    private float textSize = 55F;
    private int textOffset = 150;
    private String deleteLabel = "";

    public SortTouchHelperCallback(Context context, SwipeDragAdapter adapter) {
        this.adapter = adapter;
        paint.setAntiAlias(true);
        paint.setTextSize(textSize);
        // The label is read once here, and drawDeleteButton measures it on each draw.
        deleteLabel=context.getString(R.string.DELETE);
    }

    public SortTouchHelperCallback(Context context,SwipeDragAdapter adapter,boolean longPressDragEnabled,boolean swipeEnabled){
        this(context,adapter);
        this.longPressDragEnabled=longPressDragEnabled;
        this.swipeEnabled=swipeEnabled;
    }

    @Override
    public int getMovementFlags(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder){
        // Grid rows may be dragged in all four directions and never swiped, and the adapter is not
        // consulted. Other layouts ask the adapter for each row, giving vertical drag and
        // start-side swipe only where it allows them.
        if(recyclerView.getLayoutManager() instanceof GridLayoutManager) {
            int dragFlags=ItemTouchHelper.UP|ItemTouchHelper.DOWN|ItemTouchHelper.LEFT|ItemTouchHelper.RIGHT;
            return makeMovementFlags(dragFlags ,0);
        }else{
            int dragFlags=0;
            int swipeFlags=0;
            boolean canDrag=adapter.canDrag(viewHolder.getAdapterPosition());
            if(canDrag){
                dragFlags=ItemTouchHelper.UP|ItemTouchHelper.DOWN;
            }
            boolean canSwipe=adapter.canSwipe(viewHolder.getAdapterPosition());
            if(canSwipe){
                swipeFlags=ItemTouchHelper.START;
            }
            return makeMovementFlags(dragFlags,swipeFlags);
        }
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return longPressDragEnabled;
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return swipeEnabled;
    }

    @Override
    public float getSwipeThreshold(RecyclerView.ViewHolder viewHolder) {
        // A swipe counts once the row has moved 60% of its width; a shorter swipe springs back.
        return 0.6f;
    }

    @Override
    public float getSwipeVelocityThreshold(float defaultValue) {
        return 0.00005f;
    }

    @Override
    public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {
        adapter.onItemDismiss(viewHolder.getAdapterPosition());
    }

    @Override
    public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder source, @NonNull RecyclerView.ViewHolder target) {
        // Rows of different view types never swap; returning false tells ItemTouchHelper the move
        // did not happen, so the adapter is not told.
        if (source.getItemViewType() != target.getItemViewType()) {
            return false;
        }
        adapter.onItemMove(source.getAdapterPosition(), target.getAdapterPosition());
        return true;
    }

    @Override
    public void clearView(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
        Log.e(TAG,"clearView");
        // Only TouchStateViewHolder rows get their alpha restored from the drag's 0.5, their
        // onTouchUp call and the adapter's onClearView.
        super.clearView(recyclerView, viewHolder);
        if (viewHolder instanceof TouchStateViewHolder) {
            viewHolder.itemView.setAlpha(1.0f);
            ((TouchStateViewHolder) viewHolder).onTouchUp();
            adapter.onClearView();
        }
    }

    @Override
    public void onSelectedChanged(@Nullable RecyclerView.ViewHolder viewHolder, int actionState) {
        // The end of a gesture arrives as IDLE, usually with a null holder, so only active states
        // reach onTouchDown.
        if (actionState != ItemTouchHelper.ACTION_STATE_IDLE) {
            if (viewHolder instanceof TouchStateViewHolder) {
                 ((TouchStateViewHolder) viewHolder).onTouchDown();
            }
        }super.onSelectedChanged(viewHolder,actionState);
    }

    @Override
    public void onChildDraw(Canvas c, RecyclerView recyclerView,
                            RecyclerView.ViewHolder viewHolder, float dX, float dY,
                            int actionState, boolean isCurrentlyActive)
    {
       float dX1=dX;
        // Example with width 1000: dX -50 gives dX1 70, which is reset to 0, so the row stays put.
        // dX -300 gives dX1 -180 and a 180 px red area. Once dX reaches -1000, the raw dX is used
        // so the row can leave fully.
        if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE){
            // A row already gone from the adapter reports -1 and is drawn with the unshifted dX.
            if(viewHolder.getAdapterPosition()!=-1){
                // the delete area only shows once the swipe passes 120px
                dX1+=120;
                if(dX1<0){
                    dX1=dX>-viewHolder.itemView.getWidth()?dX1:dX;
                    drawDeleteButton(c,viewHolder,dX1);
                }else{
                    dX1=0;
                }
            }
        }else if (actionState == ItemTouchHelper.ACTION_STATE_DRAG) {
            // The row is half opaque while dragged and is drawn opaque again whenever dY compares
            // equal to 0.
            viewHolder.itemView.setAlpha(0.5F);
            Float defvalue=Float.valueOf("0.0");
            int cx= defvalue.compareTo(dY);
            if(cx==0)
            {
               viewHolder.itemView.setAlpha(1.0F);
            }

        }
        super.onChildDraw(c, recyclerView, viewHolder, dX1, dY, actionState, isCurrentlyActive);
    }
    
    private void drawDeleteButton(Canvas c, RecyclerView.ViewHolder viewHolder, float dX){
        c.save();
        paint.setColor(Color.RED);
        View itemView = viewHolder.itemView;
        // dX is negative here, so the rectangle runs from dX left of the row's right edge to that
        // edge, filling the gap the shifted row leaves.
        RectF background = new RectF(itemView.getRight()+dX, itemView.getTop(), itemView.getRight(), itemView.getBottom());
        c.drawRoundRect(background,0,0, paint);
        paint.setColor(Color.WHITE);
        float textWidth=paint.measureText(deleteLabel);
        // Centers the label on a point textOffset in from the area's left edge, with its baseline
        // half the text size below the area's vertical center.
        c.drawText(deleteLabel,background.left+textOffset - (textWidth/2),background.centerY() + textSize/2, paint);
        c.restore();
    }

}
