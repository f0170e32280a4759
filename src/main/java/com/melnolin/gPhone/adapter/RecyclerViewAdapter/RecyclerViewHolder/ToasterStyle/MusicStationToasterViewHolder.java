/*
 * Caches the container, cover and title views of one music station tile, found once from the
 * inflated tile for the binding code.
 */
package com.melnolin.gPhone.adapter.RecyclerViewAdapter.RecyclerViewHolder.ToasterStyle;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.tordenia.ui.RadiusImageView.RadiusImageView;
import com.melnolin.gPhone.R;

public final class MusicStationToasterViewHolder extends RecyclerView.ViewHolder
{
    public LinearLayout containerLayout;
    public RadiusImageView coverImage;
    public TextView titleText;

    public MusicStationToasterViewHolder(View itemView)
    {
        super(itemView);

        // The three ids share the ui_layout_workout prefix of this tile's layout.
        containerLayout = itemView.findViewById(R.id.ui_layout_workout_rl);
        coverImage = itemView.findViewById(R.id.ui_layout_workout_img);
        titleText = itemView.findViewById(R.id.workout_tv);
    }
}
