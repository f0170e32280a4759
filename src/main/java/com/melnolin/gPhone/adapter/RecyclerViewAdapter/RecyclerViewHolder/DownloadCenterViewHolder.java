/*
 * Caches the views of one download row, including its progress bar, looked up by id once so
 * binding code can update them on each pass.
 */
package com.melnolin.gPhone.adapter.RecyclerViewAdapter.RecyclerViewHolder;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.tordenia.ui.RadiusImageView.RadiusImageView;
import com.melnolin.gPhone.R;

public class DownloadCenterViewHolder extends RecyclerView.ViewHolder {
    // 下载项容器
    public RelativeLayout container;
    
    // 下载封面图片
    public RadiusImageView coverImage;
    
    // 下载标题
    public TextView titleView;
    
    // 下载状态
    public TextView statusView;
    
    // 下载进度条
    public ProgressBar progressBar;
    
    // 状态图标
    public ImageView iconView;

    public DownloadCenterViewHolder(View itemView) {
        super(itemView);
        container = (RelativeLayout) itemView.findViewById(R.id.download_layout_item);
        coverImage = (RadiusImageView) itemView.findViewById(R.id.mAlbumPicRadiusImageView);
        // titleView is the download_text view, and statusView is the download_title_text view.
        titleView = (TextView) itemView.findViewById(R.id.download_text);
        statusView = (TextView) itemView.findViewById(R.id.download_title_text);
        // The progress view must be a ProgressBar in the layout or this cast throws; a missing id
        // leaves the field null.
        progressBar = (ProgressBar) itemView.findViewById(R.id.download_progress);
        iconView = (ImageView) itemView.findViewById(R.id.arrow_right_image);
    }
}
