/*
 * Backs RecyclerView rows with the rows of a Cursor, on top of the base adapter's header and
 * footer handling. The adapter keeps three values together: the current cursor, the dataValid flag
 * and the _id column index. initCursor sets them at construction, and swapCursor replaces all
 * three, moves any observers to the new cursor and notifies on the main thread. Binding moves the
 * shared cursor to the row through getCursorAt and hands it to the subclass's
 * bindCursorToViewHolder, while getItemId reads the _id column for stable ids. The class also
 * implements the CursorFilterClient callbacks for the filter built in getFilter.
 */
package com.tordenia.ui.RecyclerViewAdapter;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.database.DataSetObserver;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Filter;
import android.widget.FilterQueryProvider;
import android.widget.Filterable;

import androidx.recyclerview.widget.RecyclerView;

public abstract class RecyclerViewCursorAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerViewBaseAdapter<VH>
        implements Filterable, CursorFilter.CursorFilterClient {
    public static final String TAG=RecyclerViewCursorAdapter.class.getSimpleName();
    protected Context context2;
    /**
     * False while the cursor is absent or invalidated; getDataCount then reports 0, so only the
     * header and footer rows remain.
     */
    protected boolean dataValid;
    protected int idColumnIndex;

    protected Cursor cursor;
    protected CursorFilter cursorFilter;
    protected FilterQueryProvider filterQueryProvider;
    protected DataSetObserver dataSetObserver;

    protected ChangeObserver changeObserver;
    public abstract void bindCursorToViewHolder(VH holder , Cursor cursor);
    public RecyclerViewCursorAdapter(Context context,Cursor c,int flags){
        super(context);
        initCursor(context,c,flags);
    }
    void initCursor(Context context,Cursor c,int flags){
    boolean cursorPresent=c!=null;
    cursor=c;
    dataValid=cursorPresent;
    context2=context;
    // getColumnIndexOrThrow throws when the cursor has no _id column, so every cursor given to
    // this adapter needs one.
    idColumnIndex=cursorPresent?c.getColumnIndexOrThrow("_id"):-1;
        // flag 2 registers the content and data set observers
        if ((flags & 2) ==2){
            changeObserver=new ChangeObserver();
            dataSetObserver= new MyDataSetObserver();
        }else{
            changeObserver=null;
            dataSetObserver=null;
        }
        if (cursorPresent){
            if(changeObserver!=null){
                c.registerContentObserver(changeObserver);
            }
            if(dataSetObserver!=null){
                c.registerDataSetObserver(dataSetObserver);
            }
        }
        // The header and footer report their own ids; other positions without a cursor row report id 0.
        setHasStableIds(true);
    }
    @Override
    public void changeCursor(Cursor cursor) {
        Cursor old = swapCursor(cursor);
        // swapCursor returns null when the same cursor is passed again, so the current cursor is
        // never closed here.
        if (old != null && !old.isClosed()) {
            old.close();
        }
    }
    public Cursor swapCursor(Cursor newCursor) {
        Log.e(TAG,"swapCursor");
        Cursor oldCursor;
        if (newCursor == cursor) {
            return null;
        }
        // The observers are taken off the old cursor before the field changes, so its later
        // changes stop reaching this adapter. The old cursor is returned still open.
        oldCursor = cursor;
        if (oldCursor != null) {
            if (changeObserver != null) oldCursor.unregisterContentObserver(changeObserver);
            if (dataSetObserver != null) oldCursor.unregisterDataSetObserver(dataSetObserver);
        }
        cursor = newCursor;
        if (newCursor != null) {
            if (changeObserver != null) newCursor.registerContentObserver(changeObserver);
            if (dataSetObserver != null) newCursor.registerDataSetObserver(dataSetObserver);
            idColumnIndex = newCursor.getColumnIndexOrThrow("_id");
            dataValid = true;
            // notify the observers about the new cursor
            postNotifyDataSetChanged();
        } else {
            idColumnIndex = -1;
            dataValid = false;
            // notify the observers about the lack of a data set
            postNotifyDataSetChanged();
        }
        return oldCursor;
    }

    private void postNotifyDataSetChanged(){
        // On the main thread the notify is delivered at once. Elsewhere it is posted to the main
        // looper so that a swap can happen on any thread.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            notifyDataSetChanged();
            return;
        }
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                notifyDataSetChanged();
            }
        });
    }
    @Override
    public CharSequence convertToString(Cursor cursor) {
        return cursor==null ? "" : cursor.toString();
    }
    @Override
    public Filter getFilter() {
        // Created on first use and reused afterwards.
        if (cursorFilter==null) {
            cursorFilter= new CursorFilter(this);
        }
        return cursorFilter;
    }
    @Override
    public Cursor runQueryOnBackgroundThread(CharSequence constraint) {
        // Without a query provider, the filter gets the current cursor back unchanged.
        if (filterQueryProvider!=null) {
            return filterQueryProvider.runQuery(constraint);
        }
        return cursor;
    }

    @Override
    public Cursor getCursor() {
        return cursor;
    }

    @Override
    public Object getItem(int position) {
        // Returns the one shared cursor moved to this row, whether or not the move succeeds, so
        // its values must be read before any other call moves it.
        int offset= getDataPosition(position);
        if (dataValid && cursor != null && !cursor.isClosed()) {
            cursor.moveToPosition(offset);
            return cursor;
        } else {
            return null;
        }
    }
    public Cursor getCursorAt(int position) {
        int offset= getDataPosition(position);
        if (dataValid && cursor != null && !cursor.isClosed()) {
            // The cursor is returned only when the move lands on a row; otherwise the checks below
            // log which condition failed, and null comes back.
            if(cursor.moveToPosition(offset))
                return cursor;
        }
        if(!dataValid){
            Log.e(TAG,"getCursor mDataValid == false");
            return null;
        }
        else if(cursor==null){
            Log.e(TAG,"getCursor mCursor == null");
            return null;
        }
        else if(cursor.isClosed()){
            Log.e(TAG,"getCursor mCursor.isClosed()");
            return null;
        }
        else if(cursor.moveToPosition(offset)==false)
            Log.e(TAG,"getCursor !mCursor.moveToPosition(position)");
        return null;
    }

    public Object getItemAt(int position) {
        // Moves to the position as given, without the header adjustment that getItem applies.
        if (dataValid && cursor !=null) {
            cursor.moveToPosition(position);
            return cursor;
        } else {
            return null;
        }
    }
    @Override
    public long getItemId(int position) {
        // The header and the footer get fixed ids that differ from each other. With a header,
        // position 1 reads the _id of cursor row 0.
        int type = getItemViewType(position);
        if (type == 0) return Long.MIN_VALUE;
        if (type == 1) return Long.MIN_VALUE + 1;
        int offset= getDataPosition(position);
        if (dataValid && cursor != null && !cursor.isClosed()) {
            if (cursor.moveToPosition(offset)) {
                return cursor.getLong(idColumnIndex);
            } else {
                // Other positions with no cursor row, such as positions past the end, get id 0.
                return 0;
            }
        } else {
            return 0;
        }
    }

    @Override
    public int getDataCount() {
        if (dataValid && cursor != null && !cursor.isClosed()) {
            return cursor.getCount();
        } else {
            return 0;
        }
    }

    @Override
    public void onBindViewHolder(VH holder, int position) {
        // header (0) and footer (1) rows are not bound to cursor data
        if(getItemViewType(position)==0
            ||getItemViewType(position)==1)
            return;
        // Subclasses must accept a null cursor, which is passed when the data is invalid or the
        // row cannot be reached.
        if (!dataValid) {
            Log.e(TAG,"this should only be called when the cursor is valid");
            bindCursorToViewHolder(holder,null);
            return;
        }
        Cursor cursor= getCursorAt(position);
        if (cursor==null) {
            Log.e(TAG,"couldn't move cursor to position " + position);
            bindCursorToViewHolder(holder,null);
            return;
        }
        bindCursorToViewHolder(holder,this.cursor);
    }
    @Override
     public int getItemCount() {
        return super.getItemCount();
     }

    /**
     * Exists only when flag 2 is passed. After an invalidation, getDataCount reports 0 until the
     * next onChanged.
     */
    private class MyDataSetObserver extends DataSetObserver {
        @Override
        public void onChanged() {
            dataValid=true;
            notifyDataSetChanged();
        }

        @Override
        public void onInvalidated() {
            dataValid=false;
            notifyDataSetChanged();
        }
    }

    private class ChangeObserver extends ContentObserver {
        public ChangeObserver(){
            // new Handler() binds to the looper of the thread that builds the adapter, so onChange
            // runs on that thread.
            super(new Handler());
        }

        @Override
        public boolean deliverSelfNotifications() {
            return true;
        }

        @Override
        public void onChange(boolean selfChange) {
            onContentChanged();
        }
    }

    /**
     * Called for every content change the ChangeObserver sees; it does nothing unless a subclass
     * overrides it.
     */
    protected void onContentChanged() {
    }

}
