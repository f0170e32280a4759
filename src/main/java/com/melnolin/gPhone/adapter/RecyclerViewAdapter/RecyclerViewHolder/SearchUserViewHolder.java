/*
 * Caches the root, circular avatar, VIP image, badge image and name text of one user search result
 * row, each found once in the constructor.
 */
package com.melnolin.gPhone.adapter.RecyclerViewAdapter.RecyclerViewHolder;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.tordenia.ui.View.CircularImageView;
import com.melnolin.gPhone.R;

public class SearchUserViewHolder extends RecyclerView.ViewHolder{
    public LinearLayout itemLayout;
    public CircularImageView avatarImage;
    public ImageView vipImage;
    public ImageView badgeImage;
    public TextView nameTextView;

    /**
     * vipImage and badgeImage are both typed ImageView, so the view at either id must be an
     * ImageView or a subclass, otherwise the assignment throws ClassCastException.
     */
    public SearchUserViewHolder(View itemView) {
        super(itemView);

        itemLayout = itemView.findViewById(R.id.user_item_layout);
        avatarImage = itemView.findViewById(R.id.suggest_artists_avatar_circleimageview);
        vipImage = itemView.findViewById(R.id.search_vip_verified_image);
        badgeImage = itemView.findViewById(R.id.suggest_artists_more_imageview);
        nameTextView = itemView.findViewById(R.id.album_textview);
    }
}
