/*
 * Shows JFYRec items as fixed-width cards from item_jfyrec_toaster, each with either a single
 * cover or a four-image grid. getItemViewType reports each item's sort index, and
 * onCreateViewHolder offers that value to getFixedViewHolder before it inflates a card.
 * onBindViewHolder fills the title and subtitle from getImage and getUrl, then picks the cover
 * source: getDesc when present, otherwise the getTags list. The container and the icon share one
 * listener and carry the JFYRec as their tag.
 */
package com.melnolin.gPhone.adapter.RecyclerViewAdapter.MelnolinRecyclerViewAdapter.ToasterStyle;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.tordenia.ui.RecyclerViewAdapter.RecyclerViewListAdapter;
import com.tordenia.utility.ImageUtility;
import com.melnolin.gPhone.R;
import com.melnolin.gPhone.adapter.RecyclerViewAdapter.RecyclerViewHolder.ToasterStyle.JFYRecToasterViewHolder;
import com.melnolin.model.JFYRec;

import java.util.ArrayList;

public class JFYRecRVLAdapter extends RecyclerViewListAdapter {

    public static final String TAG="JFYRecRVLAdapter";

    //private variable
    private int itemWidth;
    private View.OnClickListener clickListener;


    public JFYRecRVLAdapter(Context context , ArrayList items, View.OnClickListener onClickListener, int width){
        super(context, items);
        this.itemWidth = width;
        this.clickListener = onClickListener;
    }

    @Override
    public int getItemViewType(int position) {
        // Returns -1 when there is no list, otherwise the item's getSortIndex value. Items with
        // different sort indexes therefore get different view types and are pooled apart by
        // RecyclerView.
        if(getItems()==null) return -1;
        return ((JFYRec)getItems().get(position)).getSortIndex();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        Log.e(TAG, "onBindViewHolder, position: "+position );
        if(isFixedView(holder)) return;
        if(getItems()==null) return;
        JFYRecToasterViewHolder viewHolder = (JFYRecToasterViewHolder) holder;
        JFYRec jfyRec = (JFYRec) getItem(position);
        // A null item returns before the reset and tagging, so the recycled card keeps the
        // previous item's content and tags.
        if(jfyRec == null) return;

        viewHolder.titleText.setText("");
        viewHolder.subtitleText.setText("");


        // By default the single cover shows the placeholder and the grid is hidden.
        viewHolder.coverImage.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.bg_placeholder_album_h2));
        viewHolder.coverImage.setVisibility(View.VISIBLE);
        viewHolder.bottomLayout.setVisibility(View.GONE);


        if(!TextUtils.isEmpty(jfyRec.getImage())){
            viewHolder.titleText.setText(jfyRec.getImage());
        }

        if(!TextUtils.isEmpty(jfyRec.getUrl())) {
            viewHolder.subtitleText.setText(jfyRec.getUrl());
        }


        // A non-empty getDesc value is loaded as the single cover, and the tag list is not
        // consulted.
        if(!TextUtils.isEmpty(jfyRec.getDesc())) {
            viewHolder.coverImage.setVisibility(View.VISIBLE);
            viewHolder.bottomLayout.setVisibility(View.GONE);
            ImageUtility.loadUrlCentered(context, jfyRec.getDesc(), viewHolder.coverImage, R.drawable.bg_placeholder_album_h2, R.drawable.bg_placeholder_album_h2);
        }else {
            ArrayList<String> images = jfyRec.getTags();
            if(images != null && images.size()>0){
                int imageSize = images.size();

                // With 1 to 3 tags only the first goes on the single cover. With 4 or more, the
                // first four fill cover1 to cover4; for example, 6 tags show tags 0 to 3 in the
                // grid. A null or empty list leaves the placeholder.
                if(imageSize>0 && imageSize< 4){
                    viewHolder.coverImage.setVisibility(View.VISIBLE);
                    viewHolder.bottomLayout.setVisibility(View.GONE);
                    ImageUtility.loadUrlCentered(context, images.get(0), viewHolder.coverImage, R.drawable.bg_placeholder_album_h2, R.drawable.bg_placeholder_album_h2);
                }
                if(imageSize>=4){
                    viewHolder.coverImage.setVisibility(View.GONE);
                    viewHolder.bottomLayout.setVisibility(View.VISIBLE);
                    ImageUtility.loadUrlCentered(context, images.get(0), viewHolder.cover1, R.drawable.bg_placeholder_album_h2, R.drawable.bg_placeholder_album_h2);
                    ImageUtility.loadUrlCentered(context, images.get(1), viewHolder.cover2, R.drawable.bg_placeholder_album_h2, R.drawable.bg_placeholder_album_h2);
                    ImageUtility.loadUrlCentered(context, images.get(2), viewHolder.cover3, R.drawable.bg_placeholder_album_h2, R.drawable.bg_placeholder_album_h2);
                    ImageUtility.loadUrlCentered(context, images.get(3), viewHolder.cover4, R.drawable.bg_placeholder_album_h2, R.drawable.bg_placeholder_album_h2);
                }
            }


        }

        // The listener receives the JFYRec itself rather than its position.
        viewHolder.containerLayout.setTag(jfyRec);
        viewHolder.iconImage.setTag(jfyRec);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder fixedViewHolder = getFixedViewHolder(viewType);
        if(fixedViewHolder!=null) return fixedViewHolder;

        //after initializing layout then we target each elements inside layout
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(itemWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_jfyrec_toaster, parent, false);
        // The width is fixed to itemWidth and the height wraps, in both cover modes.
        view.setLayoutParams(params);

        JFYRecToasterViewHolder holder = new JFYRecToasterViewHolder(view);
        holder.containerLayout.setOnClickListener(clickListener);
        holder.iconImage.setOnClickListener(clickListener);
        return holder;

    }
}
