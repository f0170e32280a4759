package com.tordenia.ui.RecyclerViewAdapter;

import android.content.Context;
import android.util.SparseIntArray;

import androidx.recyclerview.widget.ItemTouchHelper;

import java.util.ArrayList;

import itemtouch.SwipeDragAdapter;

/**
 * List-backed adapter whose rows are reordered by drag and removed by swipe. While a drag goes
 * on, the list itself stays as it is: positionMap maps a display position to the position whose
 * item it shows, as in RecyclerViewSwipeOrDragCursorAdapter. When the gesture ends,
 * onItemMoveEnd reports it; getListPositionMap gives the map in item indexes.
 */
public abstract class RecyclerViewSwipeOrDragListAdapter<T> extends RecyclerViewListAdapter<T> implements SwipeDragAdapter {
    protected ItemTouchHelper itemTouchHelper;
    private SparseIntArray positionMap = new SparseIntArray();

    public RecyclerViewSwipeOrDragListAdapter(Context context, ArrayList<T> items) {
        super(context, items);
    }

    public abstract boolean canMoveItem(int position);

    public abstract boolean canDismissItem(int position);

    @Override
    public boolean canDrag(int position) {
        return canMoveItem(position);
    }

    @Override
    public boolean canSwipe(int position) {
        return canDismissItem(position);
    }

    @Override
    public void onItemMove(int source, int target) {
        if (source == target) {
            return;
        }
        if (source < 0 || target < 0 || source >= getItemCount() || target >= getItemCount()) {
            return;
        }
        int mapKey = positionMap.get(source, source);
        if (source > target) {
            for (int i = source; i > target; i--) {
                positionMap.put(i, positionMap.get(i - 1, i - 1));
            }
        } else {
            for (int i = source; i < target; i++) {
                positionMap.put(i, positionMap.get(i + 1, i + 1));
            }
        }
        positionMap.put(target, mapKey);
        for (int i = positionMap.size() - 1; i >= 0; i--) {
            if (positionMap.keyAt(i) == positionMap.valueAt(i)) {
                positionMap.removeAt(i);
            }
        }
        notifyItemMoved(source, target);
    }

    /**
     * Removes the row shown at the position. A pending reorder is applied to the list first, so
     * getItems() then holds the rows in the order shown.
     */
    @Override
    public void onItemDismiss(int position) {
        applyPositionMap();
        int index = getDataPosition(position);
        if (getItems() == null || index < 0 || index >= getItems().size()) {
            return;
        }
        getItems().remove(index);
        notifyItemRemoved(position);
    }

    @Override
    public void onClearView() {
        onItemMoveEnd();
    }

    /**
     * Called when a drag or swipe gesture ends.
     */
    public void onItemMoveEnd() {
    }

    private void applyPositionMap() {
        if (!hasPositionMap() || getItems() == null) {
            return;
        }
        SparseIntArray map = getListPositionMap();
        ArrayList<T> sorted = new ArrayList<>();
        for (int i = 0; i < getItems().size(); i++) {
            sorted.add(getItems().get(map.get(i, i)));
        }
        getItems().clear();
        getItems().addAll(sorted);
        positionMap.clear();
    }

    public boolean hasPositionMap() {
        return positionMap.size() > 0;
    }

    /**
     * The map with the header offset removed from keys and values: for each shown index, the
     * index in getItems() of the item shown there.
     */
    public SparseIntArray getListPositionMap() {
        SparseIntArray map = new SparseIntArray();
        int headerOffset = getHeader() != null ? 1 : 0;
        for (int i = 0; i < positionMap.size(); i++) {
            map.put(positionMap.keyAt(i) - headerOffset, positionMap.valueAt(i) - headerOffset);
        }
        return map;
    }

    @Override
    public T getItem(int position) {
        return super.getItem(positionMap.get(position, position));
    }

    @Override
    public long getItemId(int position) {
        return super.getItemId(positionMap.get(position, position));
    }

    /**
     * A new list starts with no reordering.
     */
    @Override
    public void setItems(ArrayList<T> items) {
        super.setItems(items);
        positionMap.clear();
    }

    public void setItemTouchHelper(ItemTouchHelper itemTouchHelper) {
        this.itemTouchHelper = itemTouchHelper;
    }
}
