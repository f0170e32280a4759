/*
 * Lists users as rows with an avatar, a name and a follow button, reading each item as a map keyed
 * by strings such as user_name, user_uid and is_follow. The caller sets one click listener before
 * rows are created. onCreateViewHolder attaches it to both the row container and the follow
 * button, and each bind tags both views with the row position. After a follow action the caller
 * can record the new state with updateFollowState, which only edits the item's map, so the row
 * shows the change the next time it is bound.
 */
package com.melnolin.gPhone.adapter.RecyclerViewAdapter.MelnolinRecyclerViewAdapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.melnolin.gPhone.R;
import com.tordenia.ui.RecyclerViewAdapter.RecyclerViewListAdapter;
import com.tordenia.utility.ImageUtility;
import com.melnolin.account.AccountManager2;
import com.melnolin.gPhone.adapter.RecyclerViewAdapter.RecyclerViewHolder.FollowFansViewHolder;

import java.util.ArrayList;
import java.util.HashMap;

public class FollowFansRVLAdapter extends RecyclerViewListAdapter{

    private static final String TAG = FollowFansRVLAdapter.class.getSimpleName();


    private View.OnClickListener clickListener = null;


    public FollowFansRVLAdapter(Context context, ArrayList items) {

        super(context, items);

    }



    public void updateFollowState(int position, String isFollow) {
        // Treats the list item as a string map; the new value replaces any existing is_follow
        // entry, and nothing here triggers a rebind.
        @SuppressWarnings("unchecked")
        HashMap<String, String> item = (HashMap<String, String>) getItem(position);
        item.put("is_follow", isFollow);
    }



    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {


        if (isFixedView(holder)) return;

        Log.e(TAG, "onBindViewHolder: " + position);


        if (getItems() == null) return;

        FollowFansViewHolder rvHolder = (FollowFansViewHolder) holder;


        // Load profile photo
        ImageUtility.clear(context,rvHolder.avatarView);
        // Every view is reset to a default before the item is read, so a recycled row keeps
        // nothing from its previous user.
        rvHolder.avatarView.setImageResource(R.drawable.image_default_portrait);

        rvHolder.genderIcon.setImageResource(R.drawable.drawable_male);

        rvHolder.nameView.setText("");


        rvHolder.followButton.setSelected(false);




        @SuppressWarnings("unchecked")
        final HashMap<String, String> item = (HashMap<String, String>)getItem(position);


        String pictureUrl = item.get("user_pic_url");

        String singerId = item.get("singer_id");

        String name = item.get("user_name");
        String uid = item.get("user_uid");
        String isFollow = item.get("is_follow");



        rvHolder.nameView.setText(name);


        ImageUtility.loadUrlCentered(context, pictureUrl, rvHolder.avatarView, R.drawable.image_default_portrait, R.drawable.image_default_portrait);
        rvHolder.avatarView.setBorderColor(context.getResources().getColor(R.color.silver));
        // A non-empty singer_id switches the avatar border from silver to red; the silver set just
        // above is the default for every other row.
        if ( singerId != null && singerId.length() > 0) {
            rvHolder.avatarView.setBorderColor(context.getResources().getColor(R.color.txt_red));
        }


        rvHolder.followButton.setVisibility(View.VISIBLE);

        // Hides the button on the row whose uid matches AccountManager2's uid; INVISIBLE still
        // keeps the button's space in the layout.
        if (uid.equals(AccountManager2.getInstance().getUid()) ) {
            rvHolder.followButton.setVisibility(View.INVISIBLE);
        }


        // Only the exact string "1" counts as followed, and any other value shows the not-followed
        // state; the selected flag and the left drawable always change together.
        if (isFollow.equals("1")) {
            rvHolder.followButton.setSelected(true);
            rvHolder.followButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.follow_white, 0, 0, 0);
        }
        else {
            rvHolder.followButton.setSelected(false);
            rvHolder.followButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.follower_red, 0, 0, 0);
        }




        // Both views carry the position, which the shared listener can pass to getItem or
        // updateFollowState.
        rvHolder.container.setTag(position);
        rvHolder.followButton.setTag(position);

    }



    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {

        RecyclerView.ViewHolder holder = getFixedViewHolder(viewType);

        if (holder != null) {
            return holder;
        }


        View view = LayoutInflater.from(viewGroup.getContext()).inflate(
                R.layout.follow_fans_row, viewGroup, false);

        FollowFansViewHolder rvHolder =  new FollowFansViewHolder(view);
        // The border width is set once per holder from a dimension resource; bind changes only the
        // border color.
        rvHolder.avatarView.setBorderWidth((int) context.getResources().getDimension(R.dimen.avatar_border_width));

        rvHolder.container.setOnClickListener(clickListener);
        rvHolder.followButton.setOnClickListener(clickListener);

        return rvHolder;


    }


    public void setOnClickListener(View.OnClickListener listener) {
        this.clickListener = listener;
    }






}
