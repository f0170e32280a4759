/*
 * Holds no view references; its protected constructor lets only subclasses or code in the same
 * package create it.
 */
package com.melnolin.gPhone.adapter.RecyclerViewAdapter.RecyclerViewHolder;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class LocalSongViewHolder extends RecyclerView.ViewHolder {

    protected LocalSongViewHolder(View itemView) {
        super(itemView);
    }
}
