/*
 * Caches the views of one new-album cell, looked up by id once per holder: a container, two cover
 * images and a title.
 */
package com.melnolin.gPhone.adapter.RecyclerViewAdapter.RecyclerViewHolder;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.tordenia.ui.RadiusImageView.RadiusImageView;
import com.melnolin.gPhone.R;

public class NewAlbumViewHolder extends RecyclerView.ViewHolder {
    // 新专辑容器
    public RelativeLayout container;
    
    // 专辑封面图片
    public RadiusImageView coverImage;

    // 备用封面图片
    public RadiusImageView secondaryImage;
    
    // 专辑标题
    public TextView titleView;

    public NewAlbumViewHolder(View itemView) {
        super(itemView);
        container = (RelativeLayout) itemView.findViewById(R.id.item_relate);
        // coverImage is the foreground view and secondaryImage is the mNewAlbumRadiusImageView
        // view. Both must be RadiusImageView or the casts throw.
        coverImage = (RadiusImageView) itemView.findViewById(R.id.mNewAlbumForegroundImageView);
        secondaryImage = (RadiusImageView) itemView.findViewById(R.id.mNewAlbumRadiusImageView);
        titleView = (TextView) itemView.findViewById(R.id.mNewAlbumTextView);
    }
}
