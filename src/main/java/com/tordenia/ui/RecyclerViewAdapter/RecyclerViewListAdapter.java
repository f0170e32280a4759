/*
 * Holds list rows in an ArrayList and rebuilds that list from a Cursor in two steps. First,
 * prepareDataArrayList turns each cursor row into an item through buildItem and keeps the result
 * as pendingItems. Then commitPendingItems makes that list the live one and redraws. A stop flag
 * under its own lock lets setStopped or clearItems end a build early from another thread, and
 * limitPosition can cap the rows RecyclerView sees.
 */
package com.tordenia.ui.RecyclerViewAdapter;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import java.util.ArrayList;

public abstract class RecyclerViewListAdapter<T> extends RecyclerViewBaseAdapter {
    public static final String TAG = "RecyclerViewListAdapter";
    private ArrayList<T> items;
    private ArrayList<T> pendingItems;
    private int limitPosition = -1;
	private boolean stopped=false;
    /**
     * stopped is guarded by lock.
     */
    private Object lock=new Object();

    public RecyclerViewListAdapter(Context context, ArrayList<T> items) {
        super(context);
        this.items=items;
    }

    public boolean isStopped() {
        synchronized(lock){
            return stopped;
        }
    }

    /**
     * Returns invalidPosition for an unusable cursor or an exception, 0 for an empty cursor, -1
     * when stopped partway and otherwise the number of items built. The cursor goes back to its
     * entry position, and a stopped build still leaves its partial list pending.
     */
    public synchronized int prepareDataArrayList(Cursor cursor) {
        int first = RecyclerViewBaseAdapter.invalidPosition;
        try {
            // Clears any earlier stop, so only a setStopped(true) made during this call can end
            // it.
            setStopped(false);
            first = canMoveToFirst(cursor);
            if (first == RecyclerViewBaseAdapter.invalidPosition) {
                Log.e(RecyclerViewListAdapter.TAG, "prepareDataArrayList: Error_Position");
                return first;
            }
            Log.e(RecyclerViewListAdapter.TAG, "prepareDataArrayList first pos:" + first);
            ArrayList<T> tempItems = new ArrayList<>();
            int cnt=cursor.getCount();
            if(cnt==0){
                Log.e(RecyclerViewListAdapter.TAG, "prepareDataArrayList cursor.getCount()==0" );
                pendingItems=tempItems;
                return 0;
            }
            STOP:
            while (true) {
                if (isStopped()) {
                    Log.e(RecyclerViewListAdapter.TAG, "prepareDataArrayList isStop == true");
                    cursor.moveToPosition(first);
                    pendingItems=tempItems;
                    return -1;
                }
                T item = buildItem(cursor);
                // Null items are skipped, so the result can be shorter than the cursor.
                if (item != null) {
                    tempItems.add(item);
                }
                if (!cursor.moveToNext()) {
                    break STOP;
                }
            }
            cursor.moveToPosition(first);

            pendingItems=tempItems;
            Log.e(RecyclerViewListAdapter.TAG, "prepareDataArrayList new: " + pendingItems.size());
        } catch (Exception e) {
            e.printStackTrace();
            if (first != RecyclerViewBaseAdapter.invalidPosition && !cursor.isClosed()) {
                cursor.moveToPosition(first);
            }
            return RecyclerViewBaseAdapter.invalidPosition;
        }
        return pendingItems.size();
    }

    /**
     * Returns the cursor's position from before the call, which is -1 for a cursor not yet moved;
     * prepareDataArrayList uses it to restore the cursor. An empty cursor is not moved.
     */
    protected static int canMoveToFirst(Cursor cursor) {
        if (cursor == null) {
            Log.e(RecyclerViewListAdapter.TAG, "canMoveToFirst: cursor==null");
            return RecyclerViewBaseAdapter.invalidPosition;
        }
        if (cursor.isClosed()) {
            Log.e(RecyclerViewListAdapter.TAG, "canMoveToFirst: cursor.isClosed()");
            return RecyclerViewBaseAdapter.invalidPosition;
        }
        int first = cursor.getPosition();
        if (cursor.getCount() == 0) {
            Log.e(RecyclerViewListAdapter.TAG, "canMoveToFirst: cursor.getCount() == 0");
            return first;
        }
        if (!cursor.moveToFirst()) {
            Log.e(RecyclerViewListAdapter.TAG, "canMoveToFirst: !cursor.moveToFirst()");
            return RecyclerViewBaseAdapter.invalidPosition;
        }
        return first;
    }
    public void commitPendingItems() {
        ArrayList<T> oldItems = items;
        if(oldItems==pendingItems){
            return;
        }
        // The old list is emptied after the swap, so any outside reference to it, such as the list
        // given to the constructor, then sees it empty. A null pendingItems leaves no data rows.
        items = pendingItems;
        notifyDataSetChanged();
        if(oldItems!=null)
            oldItems.clear();
    }
	public void setStopped(boolean state) {
        synchronized(lock){
            stopped=state;
        }
	}

    @Override
    public T getItem(int position) {
        if (getItems()==null)
            return null;
        if (getItems().size()==0)
            return null;
        int index=getDataPosition(position);
        if (index>=getItems().size())
            return null;
        return getItems().get(index);
    }

    @Override
    public int getItemCount() {
        // Example: 10 items with limitPosition 4 give 5 rows, and the header and footer are not
        // added in that case.
        if (limitPosition==-1 || limitPosition>=getDataCount()) {
            return super.getItemCount();
        } else {
            return limitPosition + 1;
        }
    }
	
	@Override
    public int getDataCount() {
        if (getItems()==null) {
            return 0;
        } else {
            return getItems().size();
        }
    }

    @Override
    public long getItemId(int position) {
        // Ids follow the data index, not the item, so a header row gets -1.
        return (long) getDataPosition(position);
    }
    public void addItems(ArrayList<T> items) {
        if (items == null) return;
        // With no list yet, the given list itself is adopted rather than copied; no notify is sent
        // here.
        if (getItems() == null)
            this.items=items;
        else
            getItems().addAll(items);

    }
    public void clearItems() {
        setStopped(true);
        if (getItems() != null) {
            getItems().clear();
            resetLimitPosition();
            setStartOffset(0);
            setEndOffset(0);
            notifyDataSetChanged();
        }
    }

    public void removeItem(int position) {
        int index =getDataPosition(position);
        if (items != null && items.size() > 0) {
            if (index >= items.size()) {
                return;
            }
            items.remove(index);
        }
    }

    public ArrayList<T> getItems() {
        return items;
    }

    protected T buildItem(Cursor cursor) {
        // Unless a subclass overrides this method, every row is skipped and each build produces an
        // empty list.
        return null;
    }

    public void setItems(ArrayList<T> items) {
        this.items=items;
    }

    public void setLimitPosition(int position) {
        limitPosition =position;
    }

    public void resetLimitPosition() {
        limitPosition =-1;
    }
}
