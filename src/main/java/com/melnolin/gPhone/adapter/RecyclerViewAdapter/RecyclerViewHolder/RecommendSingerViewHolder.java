/*
 * Caches the container, circular avatar, verified badge, name text and follow button of one
 * recommended-singer row, each looked up once by id.
 */
package com.melnolin.gPhone.adapter.RecyclerViewAdapter.RecyclerViewHolder;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.tordenia.ui.View.CircularImageView;
import com.melnolin.gPhone.R;

public class RecommendSingerViewHolder extends RecyclerView.ViewHolder{
    public LinearLayout itemLayout;
    public CircularImageView avatarImage;
    public ImageView badgeImage;
    public TextView nameTextView;
    public Button followButton;

    /**
     * followButton is typed Button, so the view at its id must be a Button or a subclass; any
     * other class throws ClassCastException here, while an absent id just leaves the field null.
     */
    public RecommendSingerViewHolder(View itemView) {
        super(itemView);

        itemLayout = itemView.findViewById(R.id.recommend_singer_item_layout);
        avatarImage = itemView.findViewById(R.id.song_item_search_singer_avatar_image);
        badgeImage = itemView.findViewById(R.id.verified_badge_image);
        nameTextView = itemView.findViewById(R.id.song_item_search_singer_avatar_name);
        followButton = itemView.findViewById(R.id.song_item_song_singer_follow_layout);
    }
}
