/*
 * Caches the views of one row in the follow or fans list, found by id once when its holder is
 * created.
 */
package com.melnolin.gPhone.adapter.RecyclerViewAdapter.RecyclerViewHolder;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.tordenia.ui.View.CircularImageView;
import com.melnolin.gPhone.R;

public class FollowFansViewHolder extends RecyclerView.ViewHolder {
    // 粉丝项容器
    public LinearLayout container;
    
    // 用户头像
    public CircularImageView avatarView;
    
    // 性别图标
    public ImageView genderIcon;
    
    // 用户姓名
    public TextView nameView;
    
    // 关注按钮
    public Button followButton;

    public FollowFansViewHolder(View itemView) {
        super(itemView);
        container = (LinearLayout) itemView.findViewById(R.id.layout_follow_fans_header_add);
        // The avatar must be a CircularImageView in the layout; any other class makes this cast
        // throw.
        avatarView = (CircularImageView) itemView.findViewById(R.id.user_center_dialog_follow_photo);
        genderIcon = (ImageView) itemView.findViewById(R.id.user_center_dialog_follow_sex);
        nameView = (TextView) itemView.findViewById(R.id.tv_follow_fans_name);
        // followButton is cast to Button, so btn_follow_fans_action must be a Button or a subclass
        // of it; a missing id leaves the field null.
        followButton = (Button) itemView.findViewById(R.id.btn_follow_fans_action);
    }
}
