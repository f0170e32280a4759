/*
 * Lists RSS episodes. Each row shows the episode title, a formatted publish date, a badge for
 * recent items, a formatted duration, an HTML summary with its image tags stripped, and an
 * indicator for explicit items. onCreateViewHolder clears the texts and attaches the adapter's
 * single click listener to five child views. onBindViewHolder fills those views and tags each
 * clickable view with the row position, so the listener can fetch the RSSItem from the list. The
 * listener comes from setOnClickListener, not from the constructor.
 */
package com.melnolin.gPhone.adapter.RecyclerViewAdapter.MelnolinRecyclerViewAdapter;

import android.content.Context;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.melnolin.gPhone.R;
import com.tordenia.rss.model.RSSItem;
import com.tordenia.ui.RecyclerViewAdapter.RecyclerViewListAdapter;
import com.tordenia.utility.XmlUtility;
import com.melnolin.gPhone.adapter.RecyclerViewAdapter.RecyclerViewHolder.PodcastRSSItemViewHolder;

import java.util.ArrayList;

public class PodcastRSSItemRVLAdapter extends RecyclerViewListAdapter<RSSItem> {
    /**
     * Read only in onCreateViewHolder, so it has to be set before rows are created; holders built
     * earlier keep the listener that was present then, possibly null.
     */
    private View.OnClickListener itemClickListener = null;

    public PodcastRSSItemRVLAdapter(Context context, ArrayList<RSSItem> itemList) {
        super(context, itemList);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (isFixedView(holder) || getItems() == null) {
            return;
        }
        RSSItem item = getItem(position);
        // A null entry leaves the holder as it was, including any text from an earlier bind.
        if (item == null) {
            return;
        }
        Spanned title = null;
        PodcastRSSItemViewHolder viewHolder = (PodcastRSSItemViewHolder) holder;
        viewHolder.titleTextView.setVisibility(View.GONE);

        // The episode title goes into the author text view, while the title text view serves as
        // the recent-item badge.
        viewHolder.authorTextView.setText(item.getTitle());

        // checkDay below receives this formatted text, not the raw publish date.
        String dateText = RSSItem.formatDate(item.getPubDate());
        viewHolder.dateTextView.setText(dateText);

        // Items published within the last week get the badge
        int day = RSSItem.checkDay(dateText);
        viewHolder.titleTextView.setVisibility(View.GONE);
        // A day value from 0 to 7 inclusive shows the badge; any other value, negative ones
        // included, leaves it hidden.
        if (day >= 0 && day <= 7) {
            viewHolder.titleTextView.setVisibility(View.VISIBLE);
        }

        String durationText = RSSItem.formatDuration(item.getiTunes_Duration());
        viewHolder.durationTextView.setText(durationText);

        // title stays null when the summary is empty or null, and setText(null) clears any text
        // left from a recycled row.
        if (!TextUtils.isEmpty(item.getSummaryOrDescription())) {
            title = Html.fromHtml(XmlUtility.stripImgTags(item.getSummaryOrDescription()));
        }
        viewHolder.countTextView.setText(title);

        // Both branches set visibility, so a recycled row never keeps the previous item's
        // indicator.
        if (item.isExplicit()) {
            viewHolder.moreLayout.setVisibility(View.VISIBLE);
        } else {
            viewHolder.moreLayout.setVisibility(View.GONE);
        }

        // Position tags let the shared listener map any of these views back to an item; they are
        // refreshed on each bind because holders move between positions.
        viewHolder.playImage.setTag(position);
        viewHolder.coverImage.setTag(position);
        viewHolder.countTextView.setTag(position);
        viewHolder.moreLayout.setTag(position);
        viewHolder.actionLayout.setTag(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        RecyclerView.ViewHolder fixedViewHolder = getFixedViewHolder(viewType);
        if (fixedViewHolder != null) {
            return fixedViewHolder;
        }

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_podcast_rss, parent, false);

        PodcastRSSItemViewHolder viewHolder = new PodcastRSSItemViewHolder(view);

        // Cleared starting state, kept until the first bind fills the row.
        viewHolder.titleTextView.setVisibility(View.GONE);
        viewHolder.authorTextView.setText("");
        viewHolder.dateTextView.setText("");
        viewHolder.durationTextView.setText("");
        viewHolder.countTextView.setText("");

        viewHolder.playImage.setOnClickListener(itemClickListener);
        viewHolder.coverImage.setOnClickListener(itemClickListener);
        viewHolder.countTextView.setOnClickListener(itemClickListener);
        viewHolder.actionLayout.setOnClickListener(itemClickListener);
        viewHolder.moreLayout.setOnClickListener(itemClickListener);

        return viewHolder;
    }

    public void setOnClickListener(View.OnClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }
}
