/*
 * Shows users stored as HashMap items as fixed-width cards, each with an avatar, a name and a
 * follow button. Each map is read by string keys (user_pic_url, singer_id, user_name, user_uid and
 * is_follow) and every value is cast to String. updateFollowState writes is_follow back into the
 * map so that the next bind shows the new state. The container and the follow button share one
 * listener and carry the adapter position as their tag.
 */
package com.melnolin.gPhone.adapter.RecyclerViewAdapter.MelnolinRecyclerViewAdapter.ToasterStyle;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.tordenia.ui.RecyclerViewAdapter.RecyclerViewListAdapter;
import com.tordenia.utility.ImageUtility;
import com.melnolin.account.AccountManager2;
import com.melnolin.gPhone.R;
import com.melnolin.gPhone.adapter.RecyclerViewAdapter.RecyclerViewHolder.FollowFansViewHolder;

import java.util.ArrayList;
import java.util.HashMap;

public class FollowFansToasterRVLAdapter extends RecyclerViewListAdapter {

    private static final String TAG = "FollowFansToasterRVLAdapter";
    private View.OnClickListener clickListener;
    private int itemWidth, itemHeight;

    public FollowFansToasterRVLAdapter(Context context, int itemHeight, ArrayList items, View.OnClickListener onClickListener, int width){
        super(context, items);
        this.itemWidth = width;
        this.clickListener = onClickListener;
        this.itemHeight = itemHeight;
    }

    /**
     * Changes the item in place and triggers no rebind; only the string "1" later counts as
     * followed.
     */
    public void updateFollowState(int position, String isFollow) {
        ((HashMap) getItem(position)).put("is_follow", isFollow);
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        if(isFixedView(holder)) return;
        Log.e(TAG, "onBindViewHolder: "+position );
        if(getItems()==null) return;
        FollowFansViewHolder viewHolder = (FollowFansViewHolder) holder;


        // Everything is reset before the map is read because holders are recycled; the gender icon
        // gets the same resource on every bind.
        ImageUtility.clear(context, viewHolder.avatarView);
        viewHolder.avatarView.setImageResource(R.drawable.bg_placeholder_avatar_h2);
        viewHolder.genderIcon.setImageResource(R.drawable.singer_female);
        viewHolder.nameView.setText("");
        viewHolder.followButton.setSelected(false);


        HashMap item = (HashMap) getItem(position);
        // Each map must hold user_uid and is_follow, since both are compared with equals below.
        String userPicUrl = (String)item.get("user_pic_url");
        String singerId = (String)item.get("singer_id");
        String userName = (String)item.get("user_name");
        String userUid = (String)item.get("user_uid");
        String isFollow = (String)item.get("is_follow");

        viewHolder.nameView.setText(userName);
        ImageUtility.loadUrlCentered(context, userPicUrl, viewHolder.avatarView, R.drawable.bg_placeholder_avatar_h2, R.drawable.bg_placeholder_avatar_h2);
        // The border is white by default, and any non-empty singer_id switches it to deep grey.
        viewHolder.avatarView.setBorderColor(context.getResources().getColor(R.color.color_white_100));

        if(singerId!=null && singerId.length()>0) {
            viewHolder.avatarView.setBorderColor(context.getResources().getColor(R.color.color_deep_grey_100));
        }

        viewHolder.followButton.setVisibility(View.VISIBLE);
        // The button is hidden on the signed-in user's own entry, matched by the uid from
        // AccountManager2.
        if(userUid.equals(AccountManager2.getInstance().getUid())){
            viewHolder.followButton.setVisibility(View.INVISIBLE);
        }
        // Only "1" selects the button and shows the remove icon; any other value shows the add
        // icon.
        if(isFollow.equals("1")){
            viewHolder.followButton.setSelected(true);
            viewHolder.followButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_favlist_del_btn, 0, 0, 0);
        }else {
            viewHolder.followButton.setSelected(false);
            viewHolder.followButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_addlist_btn, 0, 0, 0);
        }
        viewHolder.container.setTag(position);
        viewHolder.followButton.setTag(position);


        // Whatever visibility was chosen above, the button always ends up GONE, while its
        // selection, icon and tag are still kept current.
        viewHolder.followButton.setVisibility(View.GONE);//skip the follow button
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder fixedViewHolder = getFixedViewHolder(viewType);
        if(fixedViewHolder!=null) return fixedViewHolder;
        //after initializing layout then we target each elements inside layout
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(itemWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_follow_fans_toaster, parent, false);
        view.setLayoutParams(params);

        // The avatar is a square whose side is itemWidth, and the card wraps its height.
        RelativeLayout.LayoutParams avatarParams = new RelativeLayout.LayoutParams(itemWidth, itemWidth);
        FollowFansViewHolder holder = new FollowFansViewHolder(view);
        holder.avatarView.setLayoutParams(avatarParams);
        holder.avatarView.setBorderWidth((int) context.getResources().getDimension(R.dimen.avatar_border_width_thick));
        holder.container.setOnClickListener(clickListener);
        holder.followButton.setOnClickListener(clickListener);
        return holder;

    }
}
