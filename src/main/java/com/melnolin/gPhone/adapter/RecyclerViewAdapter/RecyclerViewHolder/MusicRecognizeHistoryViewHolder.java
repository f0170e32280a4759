/*
 * Caches the views of one music recognition history card, found by id once per created holder.
 * These are a container, a card, a cover strip with five images, and three text views.
 */
package com.melnolin.gPhone.adapter.RecyclerViewAdapter.RecyclerViewHolder;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.tordenia.ui.RadiusImageView.RadiusImageView;
import com.melnolin.gPhone.R;

public class MusicRecognizeHistoryViewHolder extends RecyclerView.ViewHolder {
    // 识别历史容器
    public LinearLayout container;
    
    // 历史卡片容器
    public RelativeLayout cardLayout;
    
    // 封面区域容器
    public LinearLayout coverLayout;
    
    // 封面图片1
    public RadiusImageView coverImage1;
    
    // 封面图片2
    public RadiusImageView coverImage2;
    
    // 封面图片3
    public RadiusImageView coverImage3;
    
    // 封面图片4
    public RadiusImageView coverImage4;
    
    // 封面图片5
    public RadiusImageView coverImage5;
    
    // 歌曲标题
    public TextView titleView;
    
    // 歌手名称
    public TextView artistView;
    
    // 识别时间
    public TextView timeView;

    public MusicRecognizeHistoryViewHolder(View itemView) {
        super(itemView);
        container = (LinearLayout) itemView.findViewById(R.id.root_view);
        cardLayout = (RelativeLayout) itemView.findViewById(R.id.card_layout);
        coverLayout = (LinearLayout) itemView.findViewById(R.id.card_picture_container);
        // The first four covers come from song_img_iv_1 to song_img_iv_4. coverImage5 is
        // song_single_img, a separate view rather than a fifth member of that numbered series.
        coverImage1 = (RadiusImageView) itemView.findViewById(R.id.song_img_iv_1);
        coverImage2 = (RadiusImageView) itemView.findViewById(R.id.song_img_iv_2);
        coverImage3 = (RadiusImageView) itemView.findViewById(R.id.song_img_iv_3);
        coverImage4 = (RadiusImageView) itemView.findViewById(R.id.song_img_iv_4);
        coverImage5 = (RadiusImageView) itemView.findViewById(R.id.song_single_img);
        // titleView is groupbum_name, artistView is singer_name and timeView is time_name. Any id
        // absent from the card leaves its field null, and each cast fails if the view class
        // differs.
        titleView = (TextView) itemView.findViewById(R.id.groupbum_name);
        artistView = (TextView) itemView.findViewById(R.id.singer_name);
        timeView = (TextView) itemView.findViewById(R.id.time_name);
    }
}
