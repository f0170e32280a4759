/*
 * Binds user search results into rows with an avatar, a verified mark, a name and a badge. Each
 * bind first resets the avatar and the verified mark, then applies the current item, so a recycled
 * row does not keep the previous user's state. Fixed views skip create and bind, and the click
 * listener is captured when a holder is created.
 */
package com.melnolin.gPhone.adapter.RecyclerViewAdapter.MelnolinRecyclerViewAdapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.melnolin.gPhone.R;
import com.tordenia.ui.RecyclerViewAdapter.RecyclerViewListAdapter;
import com.tordenia.utility.ImageUtility;
import com.melnolin.gPhone.adapter.RecyclerViewAdapter.RecyclerViewHolder.SearchUserViewHolder;
import com.melnolin.model.UserItem;

import java.util.ArrayList;

public class SearchUserRVLAdapter extends RecyclerViewListAdapter<UserItem> {

    private View.OnClickListener clickListener = null;

    public SearchUserRVLAdapter(Context context, ArrayList<UserItem> items) {
        super(context, items);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        //fixed view
        if (isFixedView(holder))
            return;

        if (getItems() == null)
            return;

        SearchUserViewHolder vh = (SearchUserViewHolder) holder;
        vh.itemLayout.setTag(position);
        UserItem item = getItem(position);
        // The avatar is cleared and set to the placeholder on every bind, and is replaced only
        // when the user has a non-empty avatar URL, so users without one keep the placeholder.
        ImageUtility.clear(context, vh.avatarImage);
        vh.avatarImage.setImageResource(R.drawable.placeholder_singer);
        // The verified mark is hidden first and shown again only for verified users, so its state
        // never carries over between rows.
        vh.vipImage.setVisibility(View.GONE);
        if(item.isVerified())
            vh.vipImage.setVisibility(View.VISIBLE);
        if (!TextUtils.isEmpty(item.getAvatarUrl()))
            ImageUtility.loadUrlCentered(context, item.getAvatarUrl(), vh.avatarImage,
                    R.drawable.placeholder_singer, R.drawable.placeholder_singer);
        vh.nameTextView.setText(item.getName());
        vh.badgeImage.setVisibility(View.VISIBLE);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder fixedViewHolder = getFixedViewHolder(viewType);
        if (fixedViewHolder != null)
            return fixedViewHolder;

        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.ui_list_search_user, parent, false);
        SearchUserViewHolder vh = new SearchUserViewHolder(v);
        vh.itemLayout.setOnClickListener(clickListener);
        return vh;
    }

    public void setOnClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }
}
