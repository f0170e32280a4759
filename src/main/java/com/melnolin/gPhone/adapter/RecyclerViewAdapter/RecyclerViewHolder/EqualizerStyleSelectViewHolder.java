/*
 * Caches the container, label and icon of one equalizer style choice, found by id once when the
 * holder is built.
 */
package com.melnolin.gPhone.adapter.RecyclerViewAdapter.RecyclerViewHolder;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.melnolin.gPhone.R;

public class EqualizerStyleSelectViewHolder extends RecyclerView.ViewHolder {
    // 风格选择项容器
    public RelativeLayout container;
    
    // 风格标签文本
    public TextView labelView;
    
    // 风格图标
    public ImageView iconView;

    public EqualizerStyleSelectViewHolder(View itemView) {
        super(itemView);
        // This cast requires layout_bottom_item to be a RelativeLayout. A missing id leaves the
        // field null instead.
        container = (RelativeLayout) itemView.findViewById(R.id.layout_bottom_item);
        labelView = (TextView) itemView.findViewById(R.id.item_text);
        iconView = (ImageView) itemView.findViewById(R.id.item_imge);
    }
}
