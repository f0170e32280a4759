/*
 * Caches the views of one left-drawer navigation row, found by id once per created holder.
 */
package com.melnolin.gPhone.adapter.RecyclerViewAdapter.RecyclerViewHolder;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.media.R;
import androidx.recyclerview.widget.RecyclerView;

public class NavigationViewHolder extends RecyclerView.ViewHolder {
    // 内容容器
    public LinearLayout container;
    
    // 标题文本
    public TextView titleView;
    
    // 图标视图
    public ImageView iconView;
    
    // 分隔线视图
    public View dividerView;
    
    // 箭头按钮
    public ImageView arrowIcon;

    public NavigationViewHolder(View itemView) {
        super(itemView);
        container = (LinearLayout) itemView.findViewById(com.melnolin.gPhone.R.id.ll_item_left_drawer);
        // The unqualified R here is androidx.media.R, so title and icon are looked up by that
        // library's ids; the other three lookups use the app's R.
        titleView = (TextView) itemView.findViewById(R.id.title);
        iconView = (ImageView) itemView.findViewById(R.id.icon);
        dividerView = itemView.findViewById(com.melnolin.gPhone.R.id.divider);
        // arrowIcon is the mv_tv view.
        arrowIcon = (ImageView) itemView.findViewById(com.melnolin.gPhone.R.id.mv_tv);
    }
}
