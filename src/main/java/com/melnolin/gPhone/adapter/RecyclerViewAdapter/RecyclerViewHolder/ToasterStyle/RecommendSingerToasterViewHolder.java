/*
 * Keeps the views of one recommended singer tile: a container, a circular avatar, a badge icon, a
 * name and a follow button. They are found once from the inflated tile and exposed as public
 * fields for the binding code.
 */
package com.melnolin.gPhone.adapter.RecyclerViewAdapter.RecyclerViewHolder.ToasterStyle;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.tordenia.ui.View.CircularImageView;
import com.melnolin.gPhone.R;

public class RecommendSingerToasterViewHolder extends RecyclerView.ViewHolder
{
    public LinearLayout containerLayout;
    public CircularImageView avatarImage;
    public ImageView badgeIcon;
    public TextView nameText;
    /**
     * No listener is attached to followButton here, so clicks do nothing until other code sets
     * one.
     */
    public Button followButton;


    public RecommendSingerToasterViewHolder(View itemView)
    {
        super(itemView);

        containerLayout = itemView.findViewById(R.id.ui_layout_recommended_sg_ll_id);
        avatarImage = itemView.findViewById(R.id.ui_layout_recommended_sg_img_id);
        badgeIcon = itemView.findViewById(R.id.id_verified_recomended_img);
        nameText = itemView.findViewById(R.id.ui_layout_recommended_sg_tv_txt);
        followButton = itemView.findViewById(R.id.ui_layout_recommended_sg_bt);
    }
}
