/*
 * Shows a ranked list of Song items. Each row has a 1-based rank number colored for the first
 * three places, a cover image, the song title and its author. All child sizes are fractions of the
 * screen width, read once in the constructor, and the spacing value separates the rank from the
 * cover and the avatar from what precedes it. onCreateViewHolder applies those sizes and attaches
 * one click listener to the row and to the avatar. onBindViewHolder tags both with the position so
 * the listener can fetch the Song.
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
import com.melnolin.gPhone.adapter.RecyclerViewAdapter.RecyclerViewHolder.RankPodcastItemViewHolder;
import com.melnolin.model.Song;

import java.util.ArrayList;

public class RankPodcastItemRVLAdapter extends RecyclerViewListAdapter<Song> {
    private static final String LOG_TAG = "RankPodcastItemRVLAdapter";
    private View.OnClickListener itemClickListener = null;
    /**
     * Pixel gap placed to the right of the rank number and to the left of the avatar image.
     */
    private int spacing;
    private int itemSize;

    public RankPodcastItemRVLAdapter(Context context, ArrayList<Song> items,
                                     View.OnClickListener itemClickListener,
                                     int spacing) {
        super(context, items);
        this.itemClickListener = itemClickListener;
        this.spacing = spacing;
        // The screen width is read once here; every row this adapter creates later uses that same
        // value.
        itemSize = (int) DisplayUtils.getScreenWidth(this.context);
    }

    /**
     * Colors follow the adapter position: indices 0, 1 and 2 (ranks 1 to 3) get the three purple
     * shades, and any later position gets black.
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
        Log.e(LOG_TAG, "onBindViewHolder: " + position);
        if (getItems() == null) {
            return;
        }
        try {
            RankPodcastItemViewHolder viewHolder = (RankPodcastItemViewHolder) holder;
            // Texts are cleared and the color set before the item is read, so a recycled row shows
            // no stale rank, title or author when the item is null.
            viewHolder.titleTextView.setText("");
            setRankColor(viewHolder.titleTextView, position);
            viewHolder.countTextView.setText("");
            viewHolder.dateTextView.setText("");

            Song item = getItem(position);
            if (item == null) {
                return;
            }

            // Both clickable views get the position, so the listener looks up the Song itself.
            viewHolder.avatarImage.setTag(position);
            viewHolder.itemLayout.setTag(position);
            // The rank is position + 1, so position 0 shows 1 and position 9 shows 10.
            viewHolder.titleTextView.setText(String.valueOf(position + 1));
            viewHolder.countTextView.setText(item.getTitle());
            viewHolder.dateTextView.setText(item.getAuthor());

            String imageUrl = item.getImageUrl();

            ImageUtility.loadUrl(context, imageUrl, viewHolder.coverImage,
                    R.drawable.placeholder_cover_white, R.drawable.placeholder_cover_white, true);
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
        Log.e(LOG_TAG, "onCreateViewHolder");

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_rank_podcast_item, parent, false);

        RankPodcastItemViewHolder viewHolder = new RankPodcastItemViewHolder(view);
        // Sizes scale with the screen: on a 1080 px wide screen the rank box is 108 px square, the
        // cover 162 px and the avatar (int) 86.4 = 86 px.
        LinearLayout.LayoutParams titleTextViewParams = new LinearLayout.LayoutParams((int) (itemSize * 0.1f), (int) (itemSize * 0.1f));

        titleTextViewParams.setMargins(0, 0, spacing, 0);
        viewHolder.titleTextView.setLayoutParams(titleTextViewParams);

        LinearLayout.LayoutParams coverParams = new LinearLayout.LayoutParams((int) (itemSize * 0.15f), (int) (itemSize * 0.15f));
        viewHolder.coverImage.setLayoutParams(coverParams);

        LinearLayout.LayoutParams avatarImageViewParams = new LinearLayout.LayoutParams((int) (itemSize * 0.08f), (int) (itemSize * 0.08f));
        avatarImageViewParams.setMargins(spacing, 0, 0, 0);
        viewHolder.avatarImage.setLayoutParams(avatarImageViewParams);

        // One listener serves both views, so it has to tell the row and the avatar apart by the
        // view it receives.
        viewHolder.itemLayout.setOnClickListener(itemClickListener);
        viewHolder.avatarImage.setOnClickListener(itemClickListener);

        return viewHolder;
    }
}
