/*
 * Caches the views of one song row in a breaking-news list, looked up once by id when the row's
 * holder is created.
 */
package com.melnolin.gPhone.adapter.RecyclerViewAdapter.RecyclerViewHolder;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.tordenia.ui.RadiusImageView.RadiusImageView;
import com.melnolin.gPhone.R;

public class BreakingNewsUiListSongViewHolder extends RecyclerView.ViewHolder {
    // 新闻歌曲容器
    public LinearLayout container;
    
    // 歌曲封面图片
    public RadiusImageView coverImage;
    
    // 新闻标题
    public TextView titleView;
    
    // 艺术家名称
    public TextView subtitleView;
    
    // 新闻时间
    public TextView timeView;
    
    // 标签标题
    public TextView tagView;
    
    // 更多选项图标
    public ImageView moreIcon;

    public BreakingNewsUiListSongViewHolder(View itemView) {
        super(itemView);
        container = (LinearLayout) itemView.findViewById(R.id.mBreakingNewsUiListSongLinearLayout);
        coverImage = (RadiusImageView) itemView.findViewById(R.id.mPhotoRadiusImageView);
        // titleView holds the view with id mNumberTextView, and timeView below holds
        // mSongTitleTextView, so text set on those fields lands in those ids.
        titleView = (TextView) itemView.findViewById(R.id.mNumberTextView);
        subtitleView = (TextView) itemView.findViewById(R.id.artistTextView);
        timeView = (TextView) itemView.findViewById(R.id.mSongTitleTextView);
        // tag_title and mPopMenuImageView must exist in the row layout. Otherwise tagView and
        // moreIcon stay null, and binding code that calls them throws NullPointerException.
        tagView = (TextView) itemView.findViewById(R.id.tag_title);
        moreIcon = (ImageView) itemView.findViewById(R.id.mPopMenuImageView);
    }
}
