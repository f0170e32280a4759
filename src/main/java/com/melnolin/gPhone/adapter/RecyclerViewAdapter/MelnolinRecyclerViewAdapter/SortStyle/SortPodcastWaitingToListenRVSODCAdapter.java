/*
 * Shows podcast episodes waiting to be heard from a cursor as a reorderable list using the song
 * row layout, with the play icon as the drag handle. Each cursor row becomes a
 * PodcastWaitingToListen through its contract. Text, colours and icon visibility are set by the
 * static bindPodcastHolder. The cover image is then loaded from the episode's image URL.
 */
package com.melnolin.gPhone.adapter.RecyclerViewAdapter.MelnolinRecyclerViewAdapter.SortStyle;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.melnolin.gPhone.R;
import com.tordenia.ui.RecyclerViewAdapter.RecyclerViewSwipeOrDragCursorAdapter;
import com.tordenia.utility.ImageUtility;
import com.melnolin.gPhone.adapter.RecyclerViewAdapter.RecyclerViewHolder.SortStyle.SortUiListSongViewHolder;
import com.melnolin.model.PodcastWaitingToListen;
import com.melnolin.provider.PodcastWaitingToListenContract;

public class SortPodcastWaitingToListenRVSODCAdapter extends RecyclerViewSwipeOrDragCursorAdapter {
    public static final String TAG = SortPodcastWaitingToListenRVSODCAdapter.class.getSimpleName();

    /**
     * This method is public and static, so it can be called without an adapter. It returns the
     * same holder it was given, and the position argument is not used.
     */
    public static SortUiListSongViewHolder bindPodcastHolder(Context context, SortUiListSongViewHolder holder, PodcastWaitingToListen podcast, int position) {
        holder.getTitleText().setText(podcast.getItemTitle());
        // The subtitle joins the channel and author, for example "Daily" and "Ann" give "Daily |
        // Ann". A null part appears as the text "null".
        holder.getSubtitleText().setText(podcast.getChannelTitle() + " | " + podcast.getAuthor());
        holder.getTitleText().setTextColor(context.getResources().getColorStateList(R.color.list_podcast_title));
        holder.getSubtitleText().setTextColor(context.getResources().getColorStateList(R.color.list_podcast_subtitle));

        holder.getBadgeIcon().setVisibility(View.GONE);
        holder.getExplicitIcon().setVisibility(View.GONE);
        holder.getMvIcon().setVisibility(View.GONE);
        holder.getDownloadIcon().setVisibility(View.GONE);
        holder.getPlayIcon().setVisibility(View.VISIBLE);
        // The holder is stored under a keyed tag on the root view, so the untagged view tag stays
        // free.
        holder.getRootLayout().setTag(R.id.ID_SortUiListSongViewHolder, holder);

        return holder;
    }

    public SortPodcastWaitingToListenRVSODCAdapter(Context context, Cursor cursor) {
        super(context, cursor);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // A non-null holder from the base adapter for this view type is returned unchanged.
        RecyclerView.ViewHolder viewHolder = getFixedViewHolder(viewType);
        if (viewHolder != null) {
            return viewHolder;
        }
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.ui_list_songs, parent, false);
        final SortUiListSongViewHolder vh = SortUiListSongViewHolder.createHolder(v, null);
        // Uses the platform's getActionMasked directly. Pressing down starts a drag when a helper
        // is set, and returning false passes the event on.
        vh.getPlayIcon().setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                    if (itemTouchHelper != null) {
                        itemTouchHelper.startDrag(vh);
                    }
                }
                return false;
            }
        });
        return vh;
    }

    @Override
    public void bindCursorToViewHolder(RecyclerView.ViewHolder holder, Cursor cursor) {
        if (cursor == null) {
            return;
        }
        // Conversion, cast or image-loading failures are printed and leave the row partly bound.
        try {
            SortUiListSongViewHolder personalHolder = (SortUiListSongViewHolder) holder;
            // make the object
            PodcastWaitingToListen podcast = PodcastWaitingToListenContract.toPodcast(cursor, false);
            bindPodcastHolder(context, personalHolder, podcast, cursor.getPosition());
            // The cover is made visible on every bind, before the image loads with the white
            // placeholder.
            personalHolder.getCoverImage().setVisibility(View.VISIBLE);
            ImageUtility.loadUrl(context, podcast.getImageUrl(), personalHolder.getCoverImage(), R.drawable.placeholder_cover_white, R.drawable.placeholder_cover_white, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
