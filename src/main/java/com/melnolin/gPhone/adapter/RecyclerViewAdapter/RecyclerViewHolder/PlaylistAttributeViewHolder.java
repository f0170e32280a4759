/*
 * Caches the container, two cover images and title of one playlist row, looking each view up once
 * so later binding can reuse the same references as the row is recycled.
 */
package com.melnolin.gPhone.adapter.RecyclerViewAdapter.RecyclerViewHolder;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.tordenia.ui.RadiusImageView.RadiusImageView;
import com.melnolin.gPhone.R;

public class PlaylistAttributeViewHolder extends RecyclerView.ViewHolder{
    public RelativeLayout contentLayout;
    public RadiusImageView firstCoverImage;
    public RadiusImageView secondCoverImage;
    public TextView titleTextView;

    /**
     * findViewById searches this row and its children. It returns null for an id the inflated
     * layout lacks, so any of these fields can be null.
     */
    public PlaylistAttributeViewHolder(View v) {
        super(v);

        contentLayout = v.findViewById(R.id.content_layout);
        firstCoverImage = v.findViewById(R.id.first_cover_image);
        secondCoverImage = v.findViewById(R.id.second_cover_image);
        titleTextView = v.findViewById(R.id.title_textview);
    }
}
