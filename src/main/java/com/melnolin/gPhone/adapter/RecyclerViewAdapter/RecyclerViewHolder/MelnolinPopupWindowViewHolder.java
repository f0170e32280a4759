package com.melnolin.gPhone.adapter.RecyclerViewAdapter.RecyclerViewHolder;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.melnolin.gPhone.R;

/**
 * Holder for a popup list entry with an icon and a label.
 */
public class MelnolinPopupWindowViewHolder extends RecyclerView.ViewHolder {
    // 弹窗容器
    public LinearLayout container;
    
    // 图标图片
    public ImageView iconView;
    
    // 文字标签
    public TextView labelView;

    /**
     * The container is the popup row mOPWLinearLayout, the id the popup listeners compare clicks
     * with; the icon and label ids come from the add-to-playlist header layout. A missing one
     * leaves its field null.
     */
    public MelnolinPopupWindowViewHolder(View itemView) {
        super(itemView);
        container = (LinearLayout) itemView.findViewById(R.id.mOPWLinearLayout);
        iconView = (ImageView) itemView.findViewById(R.id.layout_dialog_list_add_to_playlist_header_add_image);
        labelView = (TextView) itemView.findViewById(R.id.layout_dialog_list_add_to_playlist_header_add_text);
    }

}
