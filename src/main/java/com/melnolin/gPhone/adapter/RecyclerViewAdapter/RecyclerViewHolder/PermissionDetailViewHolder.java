/*
 * Caches the icon and its FrameLayout wrapper for one permission detail row, found by id once when
 * the holder is built.
 */
package com.melnolin.gPhone.adapter.RecyclerViewAdapter.RecyclerViewHolder;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.melnolin.gPhone.R;

public class PermissionDetailViewHolder extends RecyclerView.ViewHolder {
    // 权限图标容器
    public FrameLayout iconContainer;
    
    // 权限图标
    public ImageView iconView;

    public PermissionDetailViewHolder(View itemView) {
        super(itemView);
        // A missing id leaves the field null, and a wrapper that is not a FrameLayout makes this
        // cast throw.
        iconContainer = (FrameLayout) itemView.findViewById(R.id.iv_permission_detail_icon_rl);
        iconView = (ImageView) itemView.findViewById(R.id.iv_permission_detail_icon);
    }
}
