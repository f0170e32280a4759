/*
 * Caches the views of one album row in the select-album dialog, each looked up by id once per
 * created holder.
 */
package com.melnolin.gPhone.adapter.RecyclerViewAdapter.RecyclerViewHolder;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.melnolin.gPhone.R;

public class FeelingWallSelectAlbumViewHolder extends RecyclerView.ViewHolder {
    // 专辑项容器
    public LinearLayout container;
    
    // 专辑封面容器
    public RelativeLayout coverContainer;
    
    // 专辑封面图片
    public ImageView coverImage;
    
    // 专辑标题
    public TextView titleView;
    
    // 照片数量
    public TextView countView;

    public FeelingWallSelectAlbumViewHolder(View itemView) {
        super(itemView);
        container = (LinearLayout) itemView.findViewById(R.id.fragment_dialog_select_album_item);
        // coverContainer is the RelativeLayout around the cover. coverImage is found by its own id
        // anywhere in the row, not as a child taken from that container.
        coverContainer = (RelativeLayout) itemView.findViewById(R.id.fragment_dialog_select_album_item_image);
        coverImage = (ImageView) itemView.findViewById(R.id.fragment_dialog_select_album_item_image_layout_image);
        titleView = (TextView) itemView.findViewById(R.id.fragment_dialog_select_album_item_text);
        // countView is the item_photo_text view. An id missing from the row leaves its field null.
        countView = (TextView) itemView.findViewById(R.id.fragment_dialog_select_album_item_photo_text);
    }
}
