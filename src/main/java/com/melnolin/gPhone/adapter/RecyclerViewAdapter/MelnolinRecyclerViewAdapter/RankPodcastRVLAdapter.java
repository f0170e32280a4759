/*
 * Shows a ranked list of Podcast items. Each row has a 1-based rank number colored for the top
 * three, a cover, the title, the author, and an add or remove badge depending on whether the
 * podcast id is a key in a favorites map. The map is supplied through setFavoriteMap and read at
 * bind time, so a change in it shows only in rows bound afterwards. Sizes are fractions of the
 * screen width read once in the constructor. The row layout and the badge are both tagged with the
 * Podcast object, and one click listener handles both.
 */
package com.melnolin.gPhone.adapter.RecyclerViewAdapter.MelnolinRecyclerViewAdapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.melnolin.gPhone.R;
import com.tordenia.ui.RecyclerViewAdapter.RecyclerViewListAdapter;
import com.tordenia.utility.ImageUtility;
import com.tordenia.utility.DisplayUtils;
import com.melnolin.gPhone.adapter.RecyclerViewAdapter.RecyclerViewHolder.RankPodcastViewHolder;
import com.melnolin.model.Podcast;

import java.util.ArrayList;
import java.util.HashMap;

public class RankPodcastRVLAdapter extends RecyclerViewListAdapter<Podcast> {

    private static final String LOG_TAG = "RankPodcastRVLAdapter";
    /**
     * Keys are podcast ids; only whether a key is present matters, and the values are never read
     * in this class.
     */
    private HashMap<String, String> favoriteMap = null;
    private View.OnClickListener itemClickListener = null;

    private int spacing;
    /**
     * The screen width in pixels, used as the base for the rank, cover and badge sizes.
     */
    private int itemSize;

    public RankPodcastRVLAdapter(Context context, ArrayList<Podcast> items,
                                 View.OnClickListener itemClickListener,
                                 int spacing) {
        super(context, items);
        this.itemClickListener = itemClickListener;
        this.spacing = spacing;

        itemSize = (int) DisplayUtils.getScreenWidth(this.context);
    }

    /**
     * Returns false for a null or empty map and otherwise only tests whether the id is a key;
     * HashMap accepts a null id as a key to look up.
     */
    private boolean isFavorite(String keyId) {
        if (favoriteMap == null || favoriteMap.size() == 0) {
            return false;
        }
        if (favoriteMap.containsKey(keyId)) {
            return true;
        }
        return false;
    }


    /**
     * Colors follow the adapter position: indices 0 to 2 get the three purple shades, and every
     * later position gets black.
     */
    private void setRankColor(TextView textView, int iPos) {
        switch (iPos) {
            case 0:
                textView.setTextColor(context.getResources().getColor(R.color.material_purple));
                break;
            case 1:
                textView.setTextColor(context.getResources().getColor(R.color.material_purple_light));
                break;
            case 2:
                textView.setTextColor(context.getResources().getColor(R.color.material_purple_middle_light));
                break;
            default:
                textView.setTextColor(context.getResources().getColor(R.color.black));
                break;

        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (isFixedView(holder)) {
            return;
        }
        Log.e(LOG_TAG, "onBindViewHolder position: " + position);
        if (getItems() == null) {
            return;
        }
        try {
            RankPodcastViewHolder viewHolder = (RankPodcastViewHolder) holder;
            // Cleared and colored before the item is read, so a recycled row with a null item
            // shows no leftover text.
            viewHolder.titleTextView.setText("");
            setRankColor(viewHolder.titleTextView, position);
            viewHolder.countTextView.setText("");
            viewHolder.dateTextView.setText("");

            Podcast podcast = getItem(position);
            if (podcast == null) {
                return;
            }
            // The tags here hold the Podcast itself rather than the position, so the listener
            // needs no list lookup.
            viewHolder.itemLayout.setTag(podcast);
            // The rank is position + 1, so position 2 shows 3 in the third purple shade.
            viewHolder.titleTextView.setText(String.valueOf(position + 1));
            viewHolder.countTextView.setText(podcast.getTitle());
            viewHolder.dateTextView.setText(podcast.getAuthor());

            // Badge shows remove for favorites, add otherwise
            if (isFavorite(podcast.getPodcastId())) {
                viewHolder.badgeImage.setImageResource(R.drawable.badge_podcast_remove);
            } else {
                viewHolder.badgeImage.setImageResource(R.drawable.badge_podcast_add);
            }
            // The badge tag carries the Podcast, so the listener can add or remove that podcast
            // directly.
            viewHolder.badgeImage.setTag(podcast);

            String imageUrl = podcast.getImageUrl();

            ImageUtility.loadUrl(context, imageUrl, viewHolder.coverImage, R.drawable.placeholder_cover_white, R.drawable.placeholder_cover_white, true);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        RecyclerView.ViewHolder fixedViewHolder = getFixedViewHolder(viewType);
        if (fixedViewHolder != null) {
            return fixedViewHolder;
        }

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_rank_podcast, parent, false);

        RankPodcastViewHolder viewHolder = new RankPodcastViewHolder(view);
        // On a 720 px wide screen the rank box is 72 px square, the cover 108 px and the badge
        // (int) 57.6 = 57 px.
        LinearLayout.LayoutParams titleTextViewParams = new LinearLayout.LayoutParams((int) (itemSize * 0.1f), (int) (itemSize * 0.1f));

        titleTextViewParams.setMargins(0, 0, spacing, 0);
        viewHolder.titleTextView.setLayoutParams(titleTextViewParams);

        LinearLayout.LayoutParams coverParams = new LinearLayout.LayoutParams((int) (itemSize * 0.15f), (int) (itemSize * 0.15f));
        viewHolder.coverImage.setLayoutParams(coverParams);

        LinearLayout.LayoutParams avatarImageViewParams = new LinearLayout.LayoutParams((int) (itemSize * 0.08f), (int) (itemSize * 0.08f));
        avatarImageViewParams.setMargins(spacing, 0, 0, 0);
        // The badge sits spacing pixels after the view before it, matching the gap to the right of
        // the rank number.
        viewHolder.badgeImage.setLayoutParams(avatarImageViewParams);

        viewHolder.itemLayout.setOnClickListener(itemClickListener);
        // One listener handles both row and badge clicks and has to tell them apart by the view it
        // receives.
        viewHolder.badgeImage.setOnClickListener(itemClickListener);

        return viewHolder;
    }

    /**
     * Stores the caller's map reference without copying it; rows already on screen keep their
     * badges until they are bound again, for example after the adapter is notified of a change.
     */
    public void setFavoriteMap(HashMap<String, String> favoriteMap) {
        this.favoriteMap = favoriteMap;
    }
}
