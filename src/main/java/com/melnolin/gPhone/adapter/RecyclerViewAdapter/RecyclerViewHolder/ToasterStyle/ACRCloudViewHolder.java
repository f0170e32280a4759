/*
 * Holds the views of one ACRCloud row: a container, three image slots each inside its own layout,
 * title and subtitle text, and a footer with a time label. All are looked up once from the
 * inflated row and left public for the binding code. Only the first slot has an extra icon view.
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

public class ACRCloudViewHolder extends RecyclerView.ViewHolder
{

    public LinearLayout containerLayout;

    public RelativeLayout firstLayout;
    public RadiusImageView firstImage;
    public ImageView firstIcon;

    public RelativeLayout secondLayout;
    public RadiusImageView secondImage;

    public RelativeLayout thirdLayout;
    public RadiusImageView thirdImage;

    public TextView titleText;
    public TextView subtitleText;
    public LinearLayout footerLayout;
    public TextView timeText;

    public ACRCloudViewHolder(View itemView)
    {
        super(itemView);

        containerLayout = itemView.findViewById(R.id.ui_row_ring_rl);

        firstLayout = itemView.findViewById(R.id.ring_song_container);
        firstImage = itemView.findViewById(R.id.ring_song_image);
        firstIcon = itemView.findViewById(R.id.ring_icon);

        secondLayout = itemView.findViewById(R.id.ring_song_container2);
        secondImage = itemView.findViewById(R.id.ring_song_image2);

        thirdLayout = itemView.findViewById(R.id.ring_song_container3);
        thirdImage = itemView.findViewById(R.id.ring_song_image3);

        // Title and subtitle use track_name_text and toaster_desc_text, ids that other rows also
        // use. This works because findViewById only searches within this itemView.
        titleText = itemView.findViewById(R.id.track_name_text);
        subtitleText = itemView.findViewById(R.id.toaster_desc_text);
        timeText = itemView.findViewById(R.id.ui_row_ring_time_tv);
        footerLayout = itemView.findViewById(R.id.ui_layout_widget_rl);
    }
}
