/*
 * Wraps a given view in a plain RecyclerView.ViewHolder that adds no behavior of its own.
 */
package com.tordenia.ui.RecyclerViewAdapter;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class FooterRecyclerViewHolder extends RecyclerView.ViewHolder {
    public FooterRecyclerViewHolder(View view) {
        super(view);
    }
}
