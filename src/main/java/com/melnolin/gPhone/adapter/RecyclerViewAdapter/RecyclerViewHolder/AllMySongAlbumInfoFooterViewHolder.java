/*
 * Holds the views of an album-detail footer row as a FooterRecyclerViewHolder, each looked up once
 * by id when the holder is built.
 */
package com.melnolin.gPhone.adapter.RecyclerViewAdapter.RecyclerViewHolder;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tordenia.ui.RecyclerViewAdapter.FooterRecyclerViewHolder;
import com.melnolin.gPhone.R;

public class AllMySongAlbumInfoFooterViewHolder extends FooterRecyclerViewHolder {
    // 底部信息容器
    public LinearLayout container;
    
    // 专辑标题
    public TextView titleView;
    
    // 箭头图标
    public ImageView iconView;
    
    // 描述文本
    public TextView subtitleView;
    
    // 歌曲数量统计
    public TextView countView;

    public AllMySongAlbumInfoFooterViewHolder(View itemView) {
        super(itemView);
        // The container here is album_detail, not the album_cover_flow_foot view used by the other
        // album footer holder.
        container = (LinearLayout) itemView.findViewById(R.id.album_detail);
        titleView = (TextView) itemView.findViewById(R.id.textView);
        iconView = (ImageView) itemView.findViewById(R.id.moreitem);
        subtitleView = (TextView) itemView.findViewById(R.id.withysong_only);
        // countView is the view with id AlbumTitle. An absent id leaves this field null.
        countView = (TextView) itemView.findViewById(R.id.AlbumTitle);
    }
}
