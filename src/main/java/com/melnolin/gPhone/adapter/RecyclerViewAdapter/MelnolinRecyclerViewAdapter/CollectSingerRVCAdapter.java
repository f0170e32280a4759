/*
 * Binds rows of a collected-singer cursor to RecyclerView items showing avatar and name. There is
 * no getItemViewType override, so each type from the base class is either served by
 * getFixedViewHolder or inflated as the singer layout. Each container is tagged with its cursor
 * position for the shared click listener.
 */
package com.melnolin.gPhone.adapter.RecyclerViewAdapter.MelnolinRecyclerViewAdapter;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.melnolin.gPhone.R;
import com.tordenia.ui.RecyclerViewAdapter.RecyclerViewCursorAdapter;
import com.tordenia.utility.ImageUtility;
import com.melnolin.gPhone.adapter.RecyclerViewAdapter.RecyclerViewHolder.CollectSingerViewHolder;

public class CollectSingerRVCAdapter extends RecyclerViewCursorAdapter<RecyclerView.ViewHolder> {

    private View.OnClickListener mListener;

    public CollectSingerRVCAdapter(Context context, Cursor cursor, View.OnClickListener listener) {
        super(context, cursor, 0);
        mListener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Any type without a fixed holder gets item_collect_singer; no type check is made.
        RecyclerView.ViewHolder fixedViewHolder = getFixedViewHolder(viewType);
        if(fixedViewHolder != null) {
            return fixedViewHolder;
        } else {

            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_collect_singer, parent, false);
            CollectSingerViewHolder vh = new CollectSingerViewHolder(v);
            vh.container.setOnClickListener(mListener);
            return vh;
        }
    }

    @Override
    public void bindCursorToViewHolder(RecyclerView.ViewHolder holder, Cursor cursor) {
        if(cursor == null) {
            return;
        }

        CollectSingerViewHolder vh = (CollectSingerViewHolder) holder;
        // Loads the avatar from singer_pic with the singer placeholder for loading and error; no
        // earlier reset is done, so this call and setText replace the recycled content.
        ImageUtility.loadUrlCentered(context, cursor.getString(cursor.getColumnIndexOrThrow("singer_pic")), vh.avatarView, R.drawable.placeholder_singer, R.drawable.placeholder_singer);
        vh.nameView.setText(cursor.getString(cursor.getColumnIndexOrThrow("singer")));

        Cursor newCursor = cursor;
        // The tag is the cursor position as an Integer, so a handler must move the cursor back to
        // that row to read it.
        int dataIndex = newCursor.getPosition();
        vh.container.setTag(Integer.valueOf(dataIndex));
    }
}
