/*
 * Holds the container and keyword text of one hot-keyword search row. The view at
 * music_text_layout must be a TextView, or the assignment throws ClassCastException.
 */
package com.melnolin.gPhone.adapter.RecyclerViewAdapter.RecyclerViewHolder;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.melnolin.gPhone.R;

public class SearchHotKeywordViewHolder extends RecyclerView.ViewHolder{
    public LinearLayout itemLayout;
    public TextView keywordTextView;

    public SearchHotKeywordViewHolder(View itemView) {
        super(itemView);

        itemLayout = itemView.findViewById(R.id.v_rank_underlay_layout);
        keywordTextView = itemView.findViewById(R.id.music_text_layout);
    }
}
