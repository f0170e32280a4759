/*
 * Holds the container and keyword text of one search auto-fill suggestion row, both found once by
 * id so that recycled rows can be rebound without new lookups.
 */
package com.melnolin.gPhone.adapter.RecyclerViewAdapter.RecyclerViewHolder;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.melnolin.gPhone.R;

public class SearchAutoFillViewHolder extends RecyclerView.ViewHolder{
    public LinearLayout itemLayout;
    public TextView keywordTextView;

    public SearchAutoFillViewHolder(View itemView) {
        super(itemView);

        itemLayout = itemView.findViewById(R.id.search_autofill_item_layout);
        keywordTextView = itemView.findViewById(R.id.search_autofill_textview);
    }
}
