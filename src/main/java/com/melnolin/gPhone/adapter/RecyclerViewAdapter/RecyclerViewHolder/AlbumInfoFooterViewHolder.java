/*
 * Holds the views of an album-info footer row, each looked up once by id when the holder is built;
 * it extends FooterRecyclerViewHolder rather than a plain ViewHolder.
 */
package com.melnolin.gPhone.adapter.RecyclerViewAdapter.RecyclerViewHolder;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tordenia.ui.RecyclerViewAdapter.FooterRecyclerViewHolder;
import com.melnolin.gPhone.R;

public class AlbumInfoFooterViewHolder extends FooterRecyclerViewHolder {
    // 底部信息容器
    public LinearLayout container;
    
    // 专辑标题
    public TextView titleView;
    
    // 箭头图标
    public ImageView iconView;
    
    // 描述文本
    public TextView subtitleView;
    
    // 操作区域布局
    public LinearLayout actionLayout;

    public AlbumInfoFooterViewHolder(View itemView) {
        super(itemView);
        // findViewById returns null for an id missing from the inflated layout, so such a field
        // stays null. A view of another class makes the cast throw.
        container = (LinearLayout) itemView.findViewById(R.id.album_cover_flow_foot);
        titleView = (TextView) itemView.findViewById(R.id.textView);
        iconView = (ImageView) itemView.findViewById(R.id.moreitem);
        subtitleView = (TextView) itemView.findViewById(R.id.withysong_only);
        actionLayout = (LinearLayout) itemView.findViewById(R.id.withysong_footer_mlayout_ly);
    }
}
