/*
 * Holds the views of one playlist row. Its cover area has five image views, one for each of four
 * corners and one for the center, next to a title.
 */
package com.melnolin.gPhone.adapter.RecyclerViewAdapter.RecyclerViewHolder;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.tordenia.ui.RadiusImageView.RadiusImageView;
import com.melnolin.gPhone.R;

/**
 * 更新歌单列表项的ViewHolder
 */
public class UpdatePlaylistViewHolder extends RecyclerView.ViewHolder {
    // 根布局
    public LinearLayout rootLayout;

    // 封面布局
    public LinearLayout coverLayout;
    // 封面图片左上
    public RadiusImageView coverTopLeft;
    // 封面图片右上
    public RadiusImageView coverTopRight;
    // 封面图片左下
    public RadiusImageView coverBottomLeft;
    // 封面图片右下
    public RadiusImageView coverBottomRight;
    // 封面图片中央
    public RadiusImageView coverCenter;

    // 标题
    public TextView titleText;

    /**
     * Only looks up views by id and sets no listeners, visibility or content, so the code that
     * binds this holder must fill the covers and title and attach any click handling. The cover
     * layout id is the same one EnumSelectListTypeViewHolder hides.
     */
    public UpdatePlaylistViewHolder(View itemView) {
        super(itemView);

        rootLayout = itemView.findViewById(R.id.song_list_item_root_layout);

        coverLayout = itemView.findViewById(R.id.update_cover_layout);
        coverTopLeft = itemView.findViewById(R.id.update_cover_top_left);
        coverTopRight = itemView.findViewById(R.id.update_cover_top_right);
        coverBottomLeft = itemView.findViewById(R.id.update_cover_bottom_left);
        coverBottomRight = itemView.findViewById(R.id.update_cover_bottom_right);
        coverCenter = itemView.findViewById(R.id.update_cover_center);
        titleText = itemView.findViewById(R.id.song_list_title_text);
    }
}
