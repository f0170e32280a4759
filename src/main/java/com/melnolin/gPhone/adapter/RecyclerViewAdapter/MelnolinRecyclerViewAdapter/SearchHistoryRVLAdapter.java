/*
 * Lists search history entries by showing each Song's name. Row taps reach the constructor's
 * listener, with the adapter position as the tag.
 */
package com.melnolin.gPhone.adapter.RecyclerViewAdapter.MelnolinRecyclerViewAdapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.tordenia.ui.RecyclerViewAdapter.RecyclerViewListAdapter;
import com.melnolin.gPhone.R;
import com.melnolin.gPhone.adapter.RecyclerViewAdapter.RecyclerViewHolder.SearchHistoryViewHolder;
import com.melnolin.model.Song;

import java.util.ArrayList;

public class SearchHistoryRVLAdapter extends RecyclerViewListAdapter {
    /**
     * Fixed at construction and attached to each new holder's row layout in onCreateViewHolder.
     */
    private View.OnClickListener clickListener;

    public SearchHistoryRVLAdapter(Context context, ArrayList<Song> items, View.OnClickListener clickListener) {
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
        Song history = (Song) getItem(position);
        // A null entry returns before anything is set, so a recycled row keeps the text and tag
        // from its previous bind.
        if (history == null) {
            return;
        }
        SearchHistoryViewHolder viewHolder = (SearchHistoryViewHolder) holder;
        // The position tag lets the listener find which history entry was tapped.
        viewHolder.itemLayout.setTag(position);
        viewHolder.keywordTextView.setText(history.getSongName());
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder fixedViewHolder = getFixedViewHolder(viewType);
        if (fixedViewHolder != null) {
            return fixedViewHolder;
        }

        View convertView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.ui_list_search_history, parent, false);
        SearchHistoryViewHolder viewHolder = new SearchHistoryViewHolder(convertView);
        viewHolder.itemLayout.setOnClickListener(clickListener);
        return viewHolder;
    }
}
