package com.melnolin.gPhone.adapter.RecyclerViewAdapter.MelnolinRecyclerViewAdapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.tordenia.ui.RecyclerViewAdapter.RecyclerViewListAdapter;
import com.melnolin.gPhone.R;
import com.melnolin.gPhone.adapter.RecyclerViewAdapter.RecyclerViewHolder.SearchHotKeywordViewHolder;

import java.util.ArrayList;

/**
 * Lists hot search keywords as plain strings. Row taps reach the listener given at construction,
 * with the adapter position as the tag.
 */
public class SearchHotKeywordRVLAdapter extends RecyclerViewListAdapter {
    /**
     * Fixed at construction and attached to each new holder's row layout in onCreateViewHolder.
     */
    private View.OnClickListener clickListener;

    public SearchHotKeywordRVLAdapter(Context context, ArrayList<String> items, View.OnClickListener clickListener) {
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
        // Each item is cast to String, so the list must contain only strings.
        String history = (String) getItem(position);
        SearchHotKeywordViewHolder viewHolder = (SearchHotKeywordViewHolder) holder;
        // The position tag lets the listener find which keyword was tapped.
        viewHolder.itemLayout.setTag(position);
        viewHolder.keywordTextView.setText(history);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder fixedViewHolder = getFixedViewHolder(viewType);
        if (fixedViewHolder != null) {
            return fixedViewHolder;
        }

        View convertView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.ui_list_search_hot_keyword, parent, false);
        SearchHotKeywordViewHolder viewHolder = new SearchHotKeywordViewHolder(convertView);
        viewHolder.itemLayout.setOnClickListener(clickListener);
        return viewHolder;
    }
}
