/*
 * Caches the container, avatar and name views of one collected-singer row, found by id once when
 * the holder is built.
 */
package com.melnolin.gPhone.adapter.RecyclerViewAdapter.RecyclerViewHolder;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.melnolin.gPhone.R;

public class CollectSingerViewHolder extends RecyclerView.ViewHolder {
    // 明星容器
    public LinearLayout container;
    
    // 明星头像
    public ImageView avatarView;
    
    // 明星姓名
    public TextView nameView;

    public CollectSingerViewHolder(View itemView) {
        super(itemView);
        // An id absent from the inflated row leaves its field null, and a view of another class
        // makes the cast throw.
        container = (LinearLayout) itemView.findViewById(R.id.singer_item_layout);
        avatarView = (ImageView) itemView.findViewById(R.id.singer_img);
        nameView = (TextView) itemView.findViewById(R.id.singerText);
    }
}
