/*
 * Lists auto-fill suggestions by showing each Song's name. Row taps go to the listener given at
 * construction, with the adapter position as the tag.
 */
package com.melnolin.gPhone.adapter.RecyclerViewAdapter.MelnolinRecyclerViewAdapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.tordenia.ui.RecyclerViewAdapter.RecyclerViewListAdapter;
import com.melnolin.gPhone.R;
import com.melnolin.gPhone.adapter.RecyclerViewAdapter.RecyclerViewHolder.SearchAutoFillViewHolder;
import com.melnolin.model.Song;

import java.util.ArrayList;

public class SearchAutoFillRVLAdapter extends RecyclerViewListAdapter {
    /**
     * Fixed at construction and attached to the row layout of each new holder.
     */
    private View.OnClickListener clickListener;

    public SearchAutoFillRVLAdapter(Context context, ArrayList<Song> items, View.OnClickListener clickListener) {
        super(context, items);
        this.clickListener = clickListener;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (isFixedView(holder)) {
            return;
        }
        if (getItems() == null) {
            return;
        }
        SearchAutoFillViewHolder viewHolder = (SearchAutoFillViewHolder) holder;
        // Items are cast to Song here, so the list must contain only Song objects.
        viewHolder.keywordTextView.setText(((Song) getItem(position)).getSongName());
        // The listener reads this position to find which suggestion was chosen.
        viewHolder.itemLayout.setTag(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder fixedViewHolder = getFixedViewHolder(viewType);
        if (fixedViewHolder != null) {
            return fixedViewHolder;
        }

        View convertView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.ui_list_search_auto_fill, parent, false);
        SearchAutoFillViewHolder viewHolder = new SearchAutoFillViewHolder(convertView);
        viewHolder.itemLayout.setOnClickListener(clickListener);
        return viewHolder;
    }
}
