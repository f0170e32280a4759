/*
 * Lets the rows of a cursor adapter be reordered by drag without changing the cursor. positionMap
 * records, for each displayed position whose row moved, the position its row came from. getItemId
 * and getCursorAt read through that map, so the parent's binding shows moved rows in their new
 * places. getDbPositionMap hands the map, minus the header offset, to callers that store the new
 * order, and changeCursor drops the map. Flags 0 are passed up, so no cursor observers are
 * registered.
 */
package com.tordenia.ui.RecyclerViewAdapter;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;
import android.util.SparseIntArray;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.ItemTouchHelper;

import java.util.LinkedList;
import java.util.List;

import itemtouch.SwipeDragAdapter;

public abstract class RecyclerViewSwipeOrDragCursorAdapter extends RecyclerViewCursorAdapter implements SwipeDragAdapter {
    private String tag = RecyclerViewSwipeOrDragCursorAdapter.class.getSimpleName();
    protected ItemTouchHelper itemTouchHelper;
    private SparseIntArray positionMap = new SparseIntArray();
    private boolean autoClear = true;

    public RecyclerViewSwipeOrDragCursorAdapter(Context context,Cursor cursor){
        super(context,cursor,0);
    }
    @Override
    public void onItemMove(int source, int target){
        if(source == target){
            return;
        }
        // Positions outside 0 to getItemCount()-1 are ignored, such as ItemTouchHelper's -1 for a
        // row no longer in the adapter.
        if(!(source >= 0 && target >= 0) || source >= getItemCount() || target >= getItemCount()) {
            return;
        }
        // Example: moving 1 to 3 on an empty map gives {1:2, 2:3, 3:1}. Moving 3 back to 1
        // restores every entry to itself, and removeIdentityMappings then drops them all, leaving
        // the map empty.
        int mapKey = positionMap.get(source, source);
        if(source > target) {
            for(int i = source; i > target; i--) {
                positionMap.put(i, positionMap.get(i - 1, i - 1));
            }
        } else if(source < target) {
            for (int i = source; i < target; i++) {
                positionMap.put(i, positionMap.get(i + 1, i + 1));
            }
        }
        positionMap.put(target, mapKey);
        removeIdentityMappings();
        notifyItemMoved(source, target);
    }
    private void removeIdentityMappings(){
        Log.e(tag,"cleanMap: "+positionMap.size());
        List<Integer> mapRemove = new LinkedList<>();
        // Keys are collected first because deleting while indexing would shift later entries.
        // Afterwards an empty map means no row is out of place.
        for(int i = 0; i < positionMap.size(); i++) {
            if(positionMap.keyAt(i) == positionMap.valueAt(i)) {
                mapRemove.add(positionMap.keyAt(i));
            }
        }
        for(int i : mapRemove) {
            positionMap.delete(i);
        }
    }
    private android.util.SparseIntArray toDbPositionMap(@NonNull SparseIntArray mapIn) {
        SparseIntArray mapOut = new SparseIntArray();
        int headerOffset = this.getHeader() != null ? 1 : 0;

        for(int i = 0; i < mapIn.size(); i++) {
            int key = mapIn.keyAt(i);
            // With a header, {2:3} becomes {1:2}.
            mapOut.put(key - headerOffset, mapIn.get(key) - headerOffset);
        }

        return mapOut;
    }


    public SparseIntArray getDbPositionMap(){
        Log.e(tag,"getDBPositionMap: "+positionMap.size());
        return toDbPositionMap(positionMap);
    }

    public boolean hasPositionMap(){
        Log.e(tag,"getPositionMap: "+positionMap.size());
        return positionMap.size()>0;
    }


    @Override
    public void changeCursor(@Nullable Cursor cursor) {
        super.changeCursor(cursor);
        // autoClear is true and has no setter, so a new cursor always discards the recorded order.
        if (autoClear) {
            clearPositionMap();
        }
    }
    @Override
    public boolean canSwipe(int position){
        return false;
    }
    @Override
    public boolean canDrag(int position){
        return true;
    }

    @Override
    public void onItemDismiss(int pos){

    }
    @Override
    public void onClearView(){

    }
    @Override
    public long getItemId(int position) {
        return super.getItemId(positionMap.get(position, position));
    }

    @Override
    public Cursor getCursorAt(int position) {
        Log.e(tag,"getCurrsor position/mCursorPositionMap.Size(): "+position+"/"+positionMap.size());
       return super.getCursorAt(positionMap.get(position, position));
    }

    public void clearPositionMap() {
        positionMap.clear();
    }
    public void setItemTouchHelper(ItemTouchHelper itemTouchHelper) {
        this.itemTouchHelper = itemTouchHelper;
    }

}
