/*
 * Holds the container and keyword text of one search history row, resolving both by id once so
 * that binding code can rewrite the keyword on each reuse.
 */
package com.melnolin.gPhone.adapter.RecyclerViewAdapter.RecyclerViewHolder;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.melnolin.gPhone.R;

public class SearchHistoryViewHolder extends RecyclerView.ViewHolder{
    public LinearLayout itemLayout;
    public TextView keywordTextView;

    public SearchHistoryViewHolder(View itemView) {
        super(itemView);

        itemLayout = itemView.findViewById(R.id.history_textview_layout);
        keywordTextView = itemView.findViewById(R.id.v_search_history_content_textview);
    }
}
