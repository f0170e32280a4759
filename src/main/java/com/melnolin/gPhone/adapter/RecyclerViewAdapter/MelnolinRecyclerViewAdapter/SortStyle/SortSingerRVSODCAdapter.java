/*
 * Shows singers from a cursor as a reorderable list whose icon image is the drag handle. Each row
 * shows an avatar loaded from the singer_pic column and a name from the singer column. Touching
 * the icon starts a drag through the inherited item touch helper.
 */
package com.melnolin.gPhone.adapter.RecyclerViewAdapter.MelnolinRecyclerViewAdapter.SortStyle;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.view.MotionEventCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.melnolin.gPhone.R;
import com.tordenia.ui.RecyclerViewAdapter.RecyclerViewSwipeOrDragCursorAdapter;
import com.tordenia.utility.ImageUtility;
import com.melnolin.gPhone.adapter.RecyclerViewAdapter.RecyclerViewHolder.SortStyle.SortSingerViewHolder;

public class SortSingerRVSODCAdapter extends RecyclerViewSwipeOrDragCursorAdapter {

    public SortSingerRVSODCAdapter(Context context, Cursor cursor) {
        super(context, cursor);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // A non-null holder from the base adapter for this view type is returned unchanged.
        RecyclerView.ViewHolder viewHolder = getFixedViewHolder(viewType);
        if (viewHolder != null) {
            return viewHolder;
        }
        final View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_sort_singer, parent, false);
        final SortSingerViewHolder vh = new SortSingerViewHolder(v);
        vh.iconImage.setVisibility(View.VISIBLE);
        // Pressing down starts the drag immediately when a helper is set. Returning false leaves
        // the event unconsumed.
        vh.iconImage.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (MotionEventCompat.getActionMasked(event) == MotionEvent.ACTION_DOWN) {
                    if (itemTouchHelper != null) {
                        itemTouchHelper.startDrag(vh);
                    }
                }
                return false;
            }
        });
        return vh;
    }

    @Override
    public void bindCursorToViewHolder(RecyclerView.ViewHolder holder, Cursor cursor) {
        if (cursor == null) {
            return;
        }
        // A missing column or a wrong holder type is printed instead of crashing. If the picture
        // column throws, the name is not set either.
        try {
            SortSingerViewHolder singerHolder = (SortSingerViewHolder) holder;

            String singerPic = cursor.getString(cursor.getColumnIndexOrThrow("singer_pic"));
            // The singer placeholder is used for both image arguments.
            ImageUtility.loadUrlCentered(context, singerPic, singerHolder.avatarImage, R.drawable.placeholder_singer, R.drawable.placeholder_singer);


            singerHolder.nameText.setText(cursor.getString(cursor.getColumnIndexOrThrow("singer")));


        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
