/*
 * Caches the ten views of one podcast feed entry row: cover, title, author, date, duration, a
 * count text, a play icon, and two clickable areas. The constructor fills every public field once,
 * and binding code then reads these fields directly each time the row is reused.
 */
package com.melnolin.gPhone.adapter.RecyclerViewAdapter.RecyclerViewHolder;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.tordenia.ui.RadiusImageView.RadiusImageView;
import com.melnolin.gPhone.R;

public class PodcastRSSItemViewHolder extends RecyclerView.ViewHolder{
    public LinearLayout itemLayout;
    public RadiusImageView coverImage;
    public TextView titleTextView;
    public TextView authorTextView;
    public TextView dateTextView;
    public RelativeLayout actionLayout;
    public ImageView playImage;
    public TextView durationTextView;
    public TextView countTextView;
    public RelativeLayout moreLayout;

    /**
     * The final modifier only prevents reassigning the parameter. The lookups are independent of
     * each other, so their order carries no meaning, and any id missing from the layout leaves its
     * field null.
     */
    public PodcastRSSItemViewHolder(final View itemView) {
        super(itemView);

        itemLayout = itemView.findViewById(R.id.rss_item_layout);
        coverImage = itemView.findViewById(R.id.profile_avatar_image);
        titleTextView = itemView.findViewById(R.id.rss_title_textview);
        authorTextView = itemView.findViewById(R.id.rss_author_textview);
        dateTextView = itemView.findViewById(R.id.rss_date_textview);
        durationTextView = itemView.findViewById(R.id.duration_textview);
        playImage = itemView.findViewById(R.id.play_image);
        countTextView = itemView.findViewById(R.id.text_info_textview);
        actionLayout = itemView.findViewById(R.id.action_layout);
        moreLayout = itemView.findViewById(R.id.more_layout);
    }
}
