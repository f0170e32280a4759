/*
 * Caches the views of one artist MV list row, found by id once per inflated row so binding can
 * reuse them each time the row is recycled.
 */
package com.melnolin.gPhone.adapter.RecyclerViewAdapter.RecyclerViewHolder;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.tordenia.ui.RadiusImageView.RadiusImageView;
import com.melnolin.gPhone.R;

public class ArtistMVViewHolder extends RecyclerView.ViewHolder {
    // MV信息容器
    public LinearLayout container;
    
    // MV封面图片
    public RadiusImageView coverImage;
    
    // MV标题
    public TextView titleView;
    
    // 艺术家名称
    public TextView artistView;
    
    // MV时长
    public TextView durationView;
    
    // 播放图标
    public ImageView playIcon;

    public ArtistMVViewHolder(View itemView) {
        super(itemView);
        container = (LinearLayout) itemView.findViewById(R.id.singer_mv_item_layout);
        // The cover must be a RadiusImageView in the layout; any other view class makes this cast
        // throw ClassCastException.
        coverImage = (RadiusImageView) itemView.findViewById(R.id.ItemImageButton);
        titleView = (TextView) itemView.findViewById(R.id.mArtistMVListMVTitleTextView);
        artistView = (TextView) itemView.findViewById(R.id.artist_name);
        // Duration is read from NormalListitem_Text4 and the play icon from
        // NormalListitem_BGimgview. An id missing from the row leaves its field null.
        durationView = (TextView) itemView.findViewById(R.id.NormalListitem_Text4);
        playIcon = (ImageView) itemView.findViewById(R.id.NormalListitem_BGimgview);
    }
}
