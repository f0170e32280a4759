/*
 * Caches the views of one photo cell in the select-photo dialog: the image, its check icon, the
 * cell container and the background overlay.
 */
package com.melnolin.gPhone.adapter.RecyclerViewAdapter.RecyclerViewHolder;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.melnolin.gPhone.R;

public class FeelingWallSelectPhotoViewHolder extends RecyclerView.ViewHolder {
    // 图片显示控件
    public ImageView imageView;
    
    // 选中状态图标
    public ImageView checkIcon;
    
    // 照片容器
    public RelativeLayout photoContainer;
    
    // 选中状态覆盖层
    public RelativeLayout selectedOverlay;

    public FeelingWallSelectPhotoViewHolder(View itemView) {
        super(itemView);
        imageView = (ImageView) itemView.findViewById(R.id.fragment_dialog_select_photo_item_image);
        checkIcon = (ImageView) itemView.findViewById(R.id.fragment_dialog_select_photo_item_check);
        photoContainer = (RelativeLayout) itemView.findViewById(R.id.fragment_dialog_select_photo_item);
        // Each field is found once by id. A view missing from the inflated cell leaves its field
        // null, and a view of the wrong class makes the cast throw.
        selectedOverlay = (RelativeLayout) itemView.findViewById(R.id.fragment_dialog_select_photo_item_background);
    }
}
