/*
 * Keeps the views of one album tile in the toaster style, resolved once from the inflated tile and
 * exposed as public fields. The tile has a header with an icon and a cover, and an info area with
 * title and subtitle text.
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

public final class AlbumToasterViewHolder extends RecyclerView.ViewHolder
{
    public LinearLayout containerLayout;
    public RelativeLayout headerLayout;
    public ImageView iconImage;
    public RadiusImageView coverImage;
    public LinearLayout infoLayout;
    public TextView titleText;
    public TextView subtitleText;

    public AlbumToasterViewHolder(View itemView)
    {
        super(itemView);

        containerLayout = itemView.findViewById(R.id.ui_album_tile_ll_1);

        // The header layout, icon and cover are found separately. Keeping the header reference
        // means the icon and cover can be shown or hidden together through their parent.
        headerLayout = itemView.findViewById(R.id.toaster_header_rl);
        iconImage = itemView.findViewById(R.id.album_icon);
        coverImage = itemView.findViewById(R.id.album_image);

        infoLayout = itemView.findViewById(R.id.ui_layout_play_options_ll);
        titleText = itemView.findViewById(R.id.toaster_name_text);
        subtitleText = itemView.findViewById(R.id.toaster_desc_text);
    }
}
