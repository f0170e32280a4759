/*
 * Binds music-video search results into rows with a fixed-size cover image and three text fields.
 * The constructor computes the cover size once from the screen width. Each holder gets that size,
 * with the given margin on every side, when it is created. Fixed views from the base adapter skip
 * both create and bind, and the click listener is captured when a holder is created.
 */
package com.melnolin.gPhone.adapter.RecyclerViewAdapter.MelnolinRecyclerViewAdapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.melnolin.gPhone.R;
import com.tordenia.ui.RecyclerViewAdapter.RecyclerViewListAdapter;
import com.tordenia.utility.DisplayUtils;
import com.tordenia.utility.ImageUtility;
import com.melnolin.gPhone.adapter.RecyclerViewAdapter.RecyclerViewHolder.SearchMVViewHolder;
import com.melnolin.model.MVItem;

import java.util.ArrayList;

public class SearchMVRVLAdapter extends RecyclerViewListAdapter<MVItem> {

    private int margin = 0;
    private View.OnClickListener clickListener = null;
    private String keyword = "";
    private float itemWidth = 0;
    private float itemHeight = 0;

    public SearchMVRVLAdapter(Context context, ArrayList<MVItem> items, int margin) {
        super(context, items);

        this.margin = margin;
        // A quarter of the screen width: on a 1080-pixel-wide screen this is 270, and the height
        // below is about 157.5, cast down to 157 when applied.
        itemWidth = DisplayUtils.getScreenWidth(context) / 4f;
        // cover height relative to its width
        itemHeight = itemWidth * 0.5833f;

    }
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        //fixed view
        if (isFixedView(holder))
            return;

        if(getItems() == null)
            return;

        SearchMVViewHolder vh = (SearchMVViewHolder) holder;
        vh.itemLayout.setTag(position);
        MVItem item = getItem(position);
        // The cover is loaded from the item's HD URL, with the same placeholder passed for both
        // fallback images.
        ImageUtility.loadUrlCentered(context, item.getHdUrl(), vh.coverImage,
                R.drawable.placeholder_mv_cover, R.drawable.placeholder_mv_cover);
        vh.titleTextView.setText(item.getTitle());
        vh.artistTextView.setText(item.getCoverUrl());
        vh.durationTextView.setText(item.getArtist());
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder fixedViewHolder =  getFixedViewHolder(viewType);
        if(fixedViewHolder != null)
            return fixedViewHolder;

        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.ui_list_search_mv, parent, false);
        SearchMVViewHolder vh = new SearchMVViewHolder(v);

        // LinearLayout params fix the cover to the computed width and height, truncated to whole
        // pixels, and add the constructor margin on all four sides.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams((int) itemWidth, (int) itemHeight);
        layoutParams.setMargins(margin, margin, margin, margin);
        vh.coverImage.setLayoutParams(layoutParams);

        vh.itemLayout.setOnClickListener(clickListener);
        return vh;
    }

    public String getKeyword() {
        return keyword;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public void setOnClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }
}
