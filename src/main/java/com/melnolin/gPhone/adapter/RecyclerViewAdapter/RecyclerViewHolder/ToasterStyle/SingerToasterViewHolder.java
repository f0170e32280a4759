/*
 * Holds the views of one singer toaster tile: a container, a header with an icon and a cover, and
 * an info area with the singer's name. Each view is found once in the constructor and read through
 * public fields.
 */
package com.melnolin.gPhone.adapter.RecyclerViewAdapter.RecyclerViewHolder.ToasterStyle;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.tordenia.ui.RadiusImageView.RadiusImageView;
import com.melnolin.gPhone.R;

public final class SingerToasterViewHolder extends RecyclerView.ViewHolder
{
    public LinearLayout containerLayout;
    public RelativeLayout headerLayout;
    public ImageView iconImage;
    public RadiusImageView coverImage;

    public LinearLayout infoLayout;
    public TextView nameText;

    public SingerToasterViewHolder(View itemView)
    {
        super(itemView);

        containerLayout = itemView.findViewById(R.id.ui_layout_singers_rl);

        headerLayout = itemView.findViewById(R.id.toaster_header_rl);
        iconImage = itemView.findViewById(R.id.singer_icon);
        coverImage = itemView.findViewById(R.id.singers_img);

        infoLayout = itemView.findViewById(R.id.ui_layout_play_options_ll);
        // The singer's name is read from toaster_desc_text, the id AlbumToasterViewHolder uses for
        // its subtitle.
        nameText = itemView.findViewById(R.id.toaster_desc_text);
    }
}
