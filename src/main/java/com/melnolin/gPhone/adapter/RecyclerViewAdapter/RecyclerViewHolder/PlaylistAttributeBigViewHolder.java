/*
 * Caches the views of one large playlist attribute cell, found by id once per holder: a container,
 * two cover images and a title.
 */
package com.melnolin.gPhone.adapter.RecyclerViewAdapter.RecyclerViewHolder;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.tordenia.ui.RadiusImageView.RadiusImageView;
import com.melnolin.gPhone.R;

public class PlaylistAttributeBigViewHolder extends RecyclerView.ViewHolder {
    // 播放列表项容器
    public RelativeLayout container;
    
    // 播放列表封面图片
    public RadiusImageView coverImage;

    // 备用封面图片
    public RadiusImageView secondaryImage;
    
    // 播放列表标题
    public TextView titleView;

    public PlaylistAttributeBigViewHolder(View itemView) {
        super(itemView);
        container = (RelativeLayout) itemView.findViewById(R.id.default_layout_play2_attribute_item);
        // coverImage is the foreground view and secondaryImage is the
        // mPlaylistAttributeRadiusImageView view. An id absent from the cell leaves its field
        // null, and a view of another class makes the cast throw.
        coverImage = (RadiusImageView) itemView.findViewById(R.id.mPlaylistAttributeForegroundImageView);
        secondaryImage = (RadiusImageView) itemView.findViewById(R.id.mPlaylistAttributeRadiusImageView);
        titleView = (TextView) itemView.findViewById(R.id.mPlaylistAttributeTextView);
    }
}
