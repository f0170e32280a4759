/*
 * Binds Attribute items into fixed-size tiles, each with a remote photo, the attribute name and a
 * background drawable chosen by position from a palette picked by attribute type. The constructor
 * works out the tile height from the width and fills the palette once. onCreateViewHolder gives
 * each inflated tile that size and attaches the shared click listener. onBindViewHolder fills the
 * tile and cycles the palette. The bound Attribute is stored as the content layout's tag, so the
 * click listener can read which attribute was tapped.
 */
package com.melnolin.gPhone.adapter.RecyclerViewAdapter.MelnolinRecyclerViewAdapter;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.melnolin.gPhone.R;
import com.tordenia.ui.RecyclerViewAdapter.RecyclerViewListAdapter;
import com.tordenia.utility.ImageUtility;
import com.melnolin.gPhone.adapter.RecyclerViewAdapter.RecyclerViewHolder.PlaylistAttributeViewHolder;
import com.melnolin.model.Attribute;

import java.util.ArrayList;

public class PlaylistAttributeRVLAdapter extends RecyclerViewListAdapter {

    public static final String LOG_TAG = PlaylistAttributeRVLAdapter.class.getSimpleName();
    private View.OnClickListener itemClickListener = null;
    /**
     * Background drawable ids in display order. The list stays empty when the type name is empty
     * or matches neither string resource, and getResId then falls back to the placeholder.
     */
    private ArrayList<Integer> resIds = new ArrayList<>();

    private int itemWidth, itemHeight;

    public PlaylistAttributeRVLAdapter(Context context, ArrayList<Attribute> items,
                                       String selectedTypeName, View.OnClickListener itemClickListener, int itemWidth) {
        super(context, items);
        this.itemClickListener = itemClickListener;
        this.itemWidth = itemWidth;
        // Height keeps a 5.37 to 3.04 width-to-height proportion: a width of 537 px gives 537 *
        // 3.04 / 5.37 = 304 px, and the int cast truncates any fraction.
        itemHeight = (int) (itemWidth * 3.04f / 5.37f);

        // The palette is fixed here and only here, so showing a different attribute type needs a
        // new adapter.
        populateResIds(selectedTypeName);
    }

    // Picks the background drawables that match the selected attribute type
    private void populateResIds(String selectedTypeName) {

        if (TextUtils.isEmpty(selectedTypeName)) {
            return;
        }

        // Compares against string resources, so the match follows the resource text for the
        // current configuration rather than a fixed key.
        if (selectedTypeName.equals(context.getResources().getString(R.string.attribute_type_scenario))) {
            resIds.add(R.drawable.bg_attribute_tile_1);
            resIds.add(R.drawable.bg_attribute_tile_3);
            resIds.add(R.drawable.bg_attribute_tile_5);
            resIds.add(R.drawable.bg_attribute_tile_2);
            resIds.add(R.drawable.bg_attribute_tile_4);
            resIds.add(R.drawable.bg_attribute_tile_6);
        } else if (selectedTypeName.equals(context.getResources().getString(R.string.attribute_type_mood))) {
            resIds.add(R.drawable.bg_attribute_tile_7);
            resIds.add(R.drawable.bg_attribute_tile_10);
            resIds.add(R.drawable.bg_attribute_tile_8);
            resIds.add(R.drawable.bg_attribute_tile_11);
            resIds.add(R.drawable.bg_attribute_tile_9);
            resIds.add(R.drawable.bg_attribute_tile_12);
        }
    }

    private int getResId(int iPosition) {

        if (resIds == null || resIds.size() <= 0) {
            return R.drawable.placeholder_avatar;
        }

        if (iPosition < 0) {
            return R.drawable.placeholder_avatar;
        }

        // The modulo repeats the palette: with six entries, position 7 maps to index 1 and
        // position 12 to index 0.
        int iResIDPosition = iPosition % resIds.size();
        Log.e(LOG_TAG, "iPosition/iResIDPosition" + iPosition + "/" + iResIDPosition);
        return resIds.get(iResIDPosition);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Holders that the base class reports as fixed views keep what they were built with; only
        // list rows reach the cast below.
        if (isFixedView(holder) || getItems() == null) {
            return;
        }
        PlaylistAttributeViewHolder viewHolder = (PlaylistAttributeViewHolder) holder;
        Attribute attribute = (Attribute) getItem(position);

        ImageUtility.loadUrlCentered(context, attribute.getAttribute_photo_url(), viewHolder.secondCoverImage, R.drawable.placeholder_cover_white, R.drawable.placeholder_cover_white);
        viewHolder.titleTextView.setText(attribute.getAttribute_name());
        viewHolder.contentLayout.setTag(attribute);

        // Set on every bind because a recycled holder still carries the drawable of the row it
        // showed before.
        viewHolder.firstCoverImage.setImageResource(getResId(position));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        RecyclerView.ViewHolder fixedViewHolder = getFixedViewHolder(viewType);
        if (fixedViewHolder != null) {
            return fixedViewHolder;
        }

        // Every tile gets the same explicit width and height from the constructor, which replaces
        // the size given in the inflated layout.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(itemWidth, itemHeight);

        View personItem = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_playlist_attribute, parent, false);
        personItem.setLayoutParams(layoutParams);
        PlaylistAttributeViewHolder viewHolder = new PlaylistAttributeViewHolder(personItem);

        // The listener is attached once per holder; the tag set during bind tells it which
        // attribute the tile currently shows.
        viewHolder.contentLayout.setOnClickListener(itemClickListener);

        return viewHolder;
    }
}
