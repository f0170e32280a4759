/*
 * Caches the eleven views of one recognized-song row, looked up by id once when the holder is
 * created so binding does not search the view tree again.
 */
package com.melnolin.gPhone.adapter.RecyclerViewAdapter.RecyclerViewHolder;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.tordenia.ui.RadiusImageView.RadiusImageView;
import com.melnolin.gPhone.R;

public class MusicRecognizeSongListViewHolder extends RecyclerView.ViewHolder {
    // 识别歌曲列表项容器
    public LinearLayout container;
    
    // 播放图标
    public ImageView playIcon;
    
    // 收藏图标
    public ImageView likeIcon;
    
    // 更多选项图标
    public ImageView moreIcon;
    
    // 歌曲标题
    public TextView titleView;
    
    // 歌手名称
    public TextView artistView;
    
    // 专辑封面
    public RadiusImageView coverImage;
    
    // 时长显示
    public TextView durationView;
    
    // 标签布局
    public LinearLayout tagLayout;
    
    // 标记图标
    public ImageView badgeIcon;
    
    // 分享图标
    public ImageView shareIcon;

    public MusicRecognizeSongListViewHolder(View itemView) {
        super(itemView);
        container = (LinearLayout) itemView.findViewById(R.id.songRowLayout);
        // playIcon holds the DownloadedImg view, and moreIcon holds the moreImg view.
        playIcon = (ImageView) itemView.findViewById(R.id.DownloadedImg);
        likeIcon = (ImageView) itemView.findViewById(R.id.like_icon);
        moreIcon = (ImageView) itemView.findViewById(R.id.moreImg);
        titleView = (TextView) itemView.findViewById(R.id.mSongNameTextView);
        artistView = (TextView) itemView.findViewById(R.id.songArtistTextView);
        // The cover must be a RadiusImageView or this cast throws.
        coverImage = (RadiusImageView) itemView.findViewById(R.id.photoRadiusImageView);
        // durationView is the textrank view and badgeIcon below is songtag_iv, so updates made
        // through those fields go to these ids.
        durationView = (TextView) itemView.findViewById(R.id.textrank);
        tagLayout = (LinearLayout) itemView.findViewById(R.id.tag_layout);
        badgeIcon = (ImageView) itemView.findViewById(R.id.songtag_iv);
        // An id missing from the row leaves its field null, and binding code that touches that
        // field throws NullPointerException.
        shareIcon = (ImageView) itemView.findViewById(R.id.share_icon);
    }
}
