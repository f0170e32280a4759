/*
 * Shows PodcastKind items as fixed-size tiles with equal margins. Each tile has an icon loaded
 * from its URL, the kind's id as its title, and a background drawable cycled by position from an
 * eight-entry palette. The constructor fixes the size, margin and palette. onCreateViewHolder
 * applies them to each inflated tile and attaches the shared listener. onBindViewHolder fills the
 * tile and tags it with its PodcastKind.
 */
package com.melnolin.gPhone.adapter.RecyclerViewAdapter.MelnolinRecyclerViewAdapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.melnolin.gPhone.R;
import com.tordenia.ui.RecyclerViewAdapter.RecyclerViewListAdapter;
import com.tordenia.utility.ImageUtility;
import com.melnolin.gPhone.adapter.RecyclerViewAdapter.RecyclerViewHolder.PodcastKindViewHolder;
import com.melnolin.model.PodcastKind;

import java.util.ArrayList;

public class PodcastKindRVLAdapter extends RecyclerViewListAdapter {

    public static final String LOG_TAG = PodcastKindRVLAdapter.class.getSimpleName();
    private View.OnClickListener itemClickListener = null;
    /**
     * Filled once by the constructor with eight drawables, so getResId never reaches its
     * empty-list fallback in this class.
     */
    private ArrayList<Integer> resIds = new ArrayList<>();

    private int itemWidth, itemHeight, itemMargin;

    public PodcastKindRVLAdapter(Context context, ArrayList<PodcastKind> items,
                                 View.OnClickListener itemClickListener, int itemWidth, int itemMargin) {
        super(context, items);
        this.itemClickListener = itemClickListener;
        this.itemWidth = itemWidth;
        // Same 5.37 to 3.04 proportion: a width of 358 px gives 358 * 3.04 / 5.37 = 202.66, which
        // the int cast turns into 202 px.
        itemHeight = (int) (itemWidth * 3.04f / 5.37f);
        // Used as the margin on all four sides of each tile when the holder is created.
        this.itemMargin = itemMargin;

        populateResIds();
    }

    // Background drawables cycled through by position
    private void populateResIds() {
        resIds.add(R.drawable.bg_attribute_tile_1);
        resIds.add(R.drawable.bg_attribute_tile_5);
        resIds.add(R.drawable.bg_attribute_tile_3);
        resIds.add(R.drawable.bg_attribute_tile_2);
        resIds.add(R.drawable.bg_attribute_tile_7);
        resIds.add(R.drawable.bg_attribute_tile_8);
        resIds.add(R.drawable.bg_attribute_tile_10);
        resIds.add(R.drawable.bg_attribute_tile_11);
    }

    private int getResId(int iPosition) {

        if (resIds == null || resIds.size() <= 0) {
            return R.drawable.placeholder_avatar;
        }

        if (iPosition < 0) {
            return R.drawable.placeholder_avatar;
        }

        // With eight entries, position 9 maps to index 1, so the backgrounds repeat every eight
        // tiles.
        int iResIDPosition = iPosition % resIds.size();
        Log.e(LOG_TAG, "iPosition/iResIDPosition" + iPosition + "/" + iResIDPosition);

        return resIds.get(iResIDPosition);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (isFixedView(holder) || getItems() == null) {
            return;
        }
        PodcastKindViewHolder viewHolder = (PodcastKindViewHolder) holder;
        PodcastKind item = (PodcastKind) getItem(position);

        ImageUtility.loadUrlCentered(context, item.getIconUrl(), viewHolder.secondCoverImage, R.drawable.placeholder_avatar, R.drawable.placeholder_avatar);
        // The title text is the kind's id, not a separate display name.
        viewHolder.titleTextView.setText(item.getId());
        // The tag lets the shared click listener recover the PodcastKind from the clicked content
        // layout.
        viewHolder.contentLayout.setTag(item);
        // Reset on every bind because a recycled holder keeps the drawable from its previous
        // position.
        viewHolder.coverImage.setImageResource(getResId(position));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        RecyclerView.ViewHolder fixedViewHolder = getFixedViewHolder(viewType);
        if (fixedViewHolder != null) {
            return fixedViewHolder;
        }

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(itemWidth, itemHeight);
        // The margin is applied on top of the fixed width and height, so each tile takes up
        // itemWidth + 2 * itemMargin across.
        layoutParams.setMargins(itemMargin, itemMargin, itemMargin, itemMargin);

        View personItem = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_podcast_kind, parent, false);
        personItem.setLayoutParams(layoutParams);
        PodcastKindViewHolder viewHolder = new PodcastKindViewHolder(personItem);

        viewHolder.contentLayout.setOnClickListener(itemClickListener);

        return viewHolder;
    }
}
