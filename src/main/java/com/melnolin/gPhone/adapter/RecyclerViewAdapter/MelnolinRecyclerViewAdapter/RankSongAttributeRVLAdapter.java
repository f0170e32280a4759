/*
 * Shows each RankSongAttribute as one card: a title, a square area for the first song, and a list
 * of ranked song rows. The constructor works out every pixel size once from the screen width and
 * the given margin. onCreateViewHolder applies those sizes to each new holder. onBindViewHolder
 * resets every row, then fills one row per song and gives row 0 a highlighted style. Row 0's cover
 * is also loaded into secondCoverImage. One click listener serves both the card and the more
 * button, and each of those views is tagged with the bound attribute.
 */
package com.melnolin.gPhone.adapter.RecyclerViewAdapter.MelnolinRecyclerViewAdapter;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.tordenia.ui.RecyclerViewAdapter.RecyclerViewListAdapter;
import com.tordenia.utility.ImageUtility;
import com.tordenia.utility.DisplayUtils;
import com.melnolin.gPhone.R;
import com.melnolin.gPhone.adapter.RecyclerViewAdapter.RecyclerViewHolder.RankSongAttributeViewHolder;
import com.melnolin.gPhone.adapter.RecyclerViewAdapter.RecyclerViewHolder.RankSongAttributeViewHolder.RankSongViewHolder;
import layout.LayoutMetrics;
import com.melnolin.model.RankSongAttribute;

import java.util.ArrayList;

public class RankSongAttributeRVLAdapter extends RecyclerViewListAdapter<RankSongAttribute> {
    private static final String TAG = RankSongAttributeRVLAdapter.class.getSimpleName();

    /**
     * Shared by the card and the more button of every holder; it is attached in onCreateViewHolder
     * only when non-null.
     */
    private View.OnClickListener clickListener = null;
    /**
     * Computed once in the constructor and reused for every holder, so a later change in screen
     * width is not reflected.
     */
    private LayoutMetrics layoutMetrics;

    /**
     * Every size follows from the screen width minus the margin on both sides. Example: a 1080 px
     * screen and margin 30 give cardWidth 1020, rowHeight ≈ 242.9, backgroundHeight ≈ 1020.5,
     * itemHeight ≈ 2040.5 and playIconSize ≈ 134.9. If dpToPx turns 20 into 60, rowWidth is 900
     * and songInfoHeight 150. layoutConfig must be non-null because its margin is read.
     */
    private LayoutMetrics computeLayoutMetrics(Context context, LayoutMetrics layoutConfig) {
        LayoutMetrics metrics = new LayoutMetrics();

        metrics.layoutConfig = layoutConfig;
        metrics.largeMargin = (int) DisplayUtils.dpToPx(context, 20);
        metrics.smallMargin = (int) DisplayUtils.dpToPx(context, 10);

        metrics.cardWidth = DisplayUtils.getScreenWidth(context) - (float)(layoutConfig.margin * 2.0);

        metrics.rowHeight = metrics.cardWidth / 4.2f;                        // item 背景圖片的長、寬
        // Multiplying back by 4.2 makes this about cardWidth plus 0.5, so the list area is roughly
        // as tall as the card is wide.
        metrics.backgroundHeight = metrics.rowHeight * 4.2f + 0.5f;       // item 的底色的總高度
        metrics.rowWidth = (int) (metrics.cardWidth - metrics.largeMargin * 2);
        // onCreateViewHolder uses this as the card height: the square first-song area (cardWidth
        // tall) plus the list area.
        metrics.itemHeight = metrics.cardWidth + metrics.backgroundHeight;                                        // recyclerView的item的整體

        metrics.playIconSize = metrics.rowHeight / 1.8f;                                     // item 的play icon 長、寬
        metrics.songInfoHeight = metrics.rowWidth / 6;

        return metrics;
    }

    public RankSongAttributeRVLAdapter(Context context, ArrayList<RankSongAttribute> attributes,
                                       View.OnClickListener clickListener, LayoutMetrics layoutConfig) {
        super(context, attributes);
        // The metrics must exist before any holder is created, because onCreateViewHolder reads
        // them.
        layoutMetrics = computeLayoutMetrics(context, layoutConfig);
        this.clickListener = clickListener;
    }

    /**
     * Puts a recycled row back to its blank look: no mask, no text, the default image, a hidden
     * underline and 16/14 sp text. This undoes the mask and 18/16 sp sizes that onBindViewHolder
     * gives row 0.
     */
    private void resetRankSongHolder(RankSongViewHolder holder) {
        holder.mRSMaskRadiusImageView.setAlpha(0f);
        holder.mRSNumberTextView.setText("");
        holder.mRSRadiusImageView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.icon_default));
        holder.mRSUnderLineImageView.setVisibility(View.INVISIBLE);
        holder.mRSSongTextView.setText("");
        holder.mRSSingerTextView.setText("");
        holder.mRSSongTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        holder.mRSSingerTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Log.e(TAG, "onBindViewHolder, position: " + position);
        if (isFixedView(holder)) {
            return;
        }
        if (getItems() == null) {
            return;
        }
        RankSongAttribute songAttribute = getItem(position);
        RankSongAttributeViewHolder viewHolder = (RankSongAttributeViewHolder) holder;
        // Every row is reset before filling, so rows beyond the song count show nothing left from
        // an earlier item.
        for(int i = 0; i < viewHolder.rankSongHolders.size(); i++) {
            resetRankSongHolder(viewHolder.rankSongHolders.get(i));
        }

        // The tag lets the shared click listener find, from the tapped view, which attribute was
        // hit.
        viewHolder.cardView.setTag(songAttribute);

        viewHolder.moreLayout.setTag(songAttribute);
        viewHolder.titleTextView.setText(songAttribute == null ? "" : songAttribute.getTitle());

        // A null or empty attribute stops after the reset, so nothing from the last item stays
        // shown.
        if (songAttribute == null || songAttribute.getSongs() == null ||
                songAttribute.getSongs().size() <= 0) {
            viewHolder.secondCoverImage.setImageResource(R.drawable.placeholder_cover_white);
            return;
        }

        // Fills min(row count, song count) rows. With five rows and three songs, rows 3 and 4 keep
        // their reset state.
        for(int i = 0; i < viewHolder.rankSongHolders.size() && songAttribute.getSongs().size() > i; i++){
            RankSongViewHolder rankSongViewHolder = viewHolder.rankSongHolders.get(i);
            String songName = songAttribute.getSongs().get(i).getSongName();
            String songer = songAttribute.getSongs().get(i).getSingerName();

            String songCoverUrl = songAttribute.getSongs().get(i).getCoverUrl();

            // An empty name or singer keeps the blank text set by the reset.
            if (!TextUtils.isEmpty(songName)) {
                rankSongViewHolder.mRSSongTextView.setText(songName);
            }
            if (!TextUtils.isEmpty(songer)) {
                rankSongViewHolder.mRSSingerTextView.setText(songer);
            }

            // R.drawable.placeholder_cover_white: default cover placeholder
            ImageUtility.loadUrl(context, songCoverUrl, rankSongViewHolder.mRSRadiusImageView,
                    R.drawable.placeholder_cover_white, R.drawable.placeholder_cover_white, true);

            // The rank is one-based: the row at index 2 shows "3".
            rankSongViewHolder.mRSNumberTextView.setText(String.valueOf(i+1));
            rankSongViewHolder.mRSUnderLineImageView.setVisibility(View.VISIBLE);
        }

        // rankSongHolders must hold at least one row. At least one song exists here, because empty
        // lists returned above.
        RankSongViewHolder rankSongViewHolder = viewHolder.rankSongHolders.get(0);
        rankSongViewHolder.mRSMaskRadiusImageView.setAlpha(0.8f);
        rankSongViewHolder.mRSSongTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        rankSongViewHolder.mRSSingerTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        // Hides again the underline that the loop just made visible for row 0.
        rankSongViewHolder.mRSUnderLineImageView.setVisibility(View.INVISIBLE);

        // The first song's cover goes to both row 0 and secondCoverImage.
        String songCoverUrl = songAttribute.getSongs().get(0).getCoverUrl();

        ImageUtility.loadUrl(context, songCoverUrl, viewHolder.secondCoverImage,
                R.drawable.placeholder_cover_white, R.drawable.placeholder_cover_white, true);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder fixedViewHolder = getFixedViewHolder(viewType);
        if (fixedViewHolder != null) {
            return fixedViewHolder;
        }

        // The config margin, truncated to whole pixels, sets the outer spacing of the title and
        // the card.
        int padding = (int)layoutMetrics.layoutConfig.margin;

        View convertView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.ui_list_recommend_song, parent, false);
        RankSongAttributeViewHolder viewHolder = new RankSongAttributeViewHolder(convertView);

        LinearLayout.LayoutParams layoutParams =
                new LinearLayout.LayoutParams((int) layoutMetrics.cardWidth, ViewGroup.LayoutParams.WRAP_CONTENT);

        layoutParams.setMargins(padding, padding * 3, padding, padding);
        viewHolder.titleTextView.setLayoutParams(layoutParams);

        // The card is itemHeight tall, holding the square first-song layout and the list layout
        // sized just below.
        layoutParams = new LinearLayout.LayoutParams((int) layoutMetrics.cardWidth, (int) layoutMetrics.itemHeight);
        layoutParams.gravity = Gravity.CENTER_VERTICAL;
        layoutParams.setMargins(padding, padding, padding, layoutMetrics.largeMargin);
        viewHolder.cardView.setLayoutParams(layoutParams);

        layoutParams = new LinearLayout.LayoutParams((int) layoutMetrics.cardWidth, (int) layoutMetrics.cardWidth);
        viewHolder.firstSongLayout.setLayoutParams(layoutParams);

        layoutParams = new LinearLayout.LayoutParams((int) layoutMetrics.cardWidth, (int) layoutMetrics.backgroundHeight);
        viewHolder.listLayout.setLayoutParams(layoutParams);

        // Row 0 gets ConstraintLayout parameters pinned to its parent's left, right and bottom,
        // raised by largeMargin. The other rows get LinearLayout parameters with side margins
        // only. In both cases the song-and-singer block has zero width and weight 4, so its width
        // comes from the weights.
        for(int i = 0; i < viewHolder.rankSongHolders.size(); i++) {
            RankSongViewHolder rankSongViewHolder = viewHolder.rankSongHolders.get(i);
            if (i == 0) {
                ConstraintLayout.LayoutParams relativeParams =
                        new ConstraintLayout.LayoutParams((int) layoutMetrics.rowWidth, (int) layoutMetrics.rowHeight);
                relativeParams.leftToLeft = ConstraintLayout.LayoutParams.PARENT_ID;
                relativeParams.rightToRight = ConstraintLayout.LayoutParams.PARENT_ID;
                relativeParams.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID;
                relativeParams.setMargins(layoutMetrics.largeMargin, 0, layoutMetrics.largeMargin, layoutMetrics.largeMargin);
                rankSongViewHolder.mRSRelativeLayout.setLayoutParams(relativeParams);

                LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(0,
                        (int)layoutMetrics.songInfoHeight);
                linearParams.weight = 4;
                linearParams.gravity = Gravity.CENTER_VERTICAL;
                rankSongViewHolder.mRSSongAndSingerLinearLayout.setLayoutParams(linearParams);
            } else {
                LinearLayout.LayoutParams relativeParams =
                        new LinearLayout.LayoutParams((int) layoutMetrics.rowWidth,
                                (int) layoutMetrics.rowHeight);
                relativeParams.setMargins(layoutMetrics.largeMargin, 0, layoutMetrics.largeMargin, 0);
                rankSongViewHolder.mRSRelativeLayout.setLayoutParams(relativeParams);

                LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(0,
                        (int)layoutMetrics.songInfoHeight);
                linearParams.weight = 4;
                linearParams.gravity = Gravity.CENTER_VERTICAL;
                rankSongViewHolder.mRSSongAndSingerLinearLayout.setLayoutParams(linearParams);
            }
        }

        // The more button is a square playIconSize wide. Constraining both its top and bottom to
        // row 0's top centres it on that edge. It is aligned to row 0's right edge and moved in by
        // largeMargin.
        ConstraintLayout.LayoutParams constraintParams =
                new ConstraintLayout.LayoutParams((int) layoutMetrics.playIconSize, (int) layoutMetrics.playIconSize);
        constraintParams.bottomToTop = viewHolder.rankSongHolders.get(0).mRSRelativeLayout.getId();
        constraintParams.topToTop = viewHolder.rankSongHolders.get(0).mRSRelativeLayout.getId();
        constraintParams.rightToRight = viewHolder.rankSongHolders.get(0).mRSRelativeLayout.getId();
        constraintParams.setMargins(0, 0, layoutMetrics.largeMargin, 0);
        viewHolder.moreLayout.setLayoutParams(constraintParams);

        // Listeners are set once per holder here, not on bind; the tags set in onBindViewHolder
        // tell them which attribute was tapped.
        if (clickListener != null) {
            viewHolder.cardView.setOnClickListener(clickListener);
            viewHolder.moreLayout.setOnClickListener(clickListener);
        }
        return viewHolder;
    }
}
