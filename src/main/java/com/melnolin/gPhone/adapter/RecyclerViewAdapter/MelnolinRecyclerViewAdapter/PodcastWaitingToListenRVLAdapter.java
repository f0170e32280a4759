/*
 * Shows queued podcast episodes as song rows with a cover, title, album and author, plus a status
 * icon when the episode exists in local storage. Each PodcastWaitingToListen is turned into a Song
 * through Song.fromRssItem on its channel, and that Song supplies every displayed field. Items can
 * also be built from a database cursor through buildItem, which delegates to
 * PodcastWaitingToListenContract. onCreateViewHolder hides the play, more and share controls and
 * wires the shared click listener. bindRowViewHolder tags the root with the position and the like
 * image with the item itself.
 */
package com.melnolin.gPhone.adapter.RecyclerViewAdapter.MelnolinRecyclerViewAdapter;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.melnolin.gPhone.R;
import com.tordenia.ui.RecyclerViewAdapter.RecyclerViewListAdapter;
import com.tordenia.utility.ImageUtility;
import com.melnolin.gPhone.adapter.RecyclerViewAdapter.RecyclerViewHolder.PodcastWaitingToListenViewHolder;
import com.melnolin.gPhone.view.UIRowFactory;
import com.melnolin.model.PodcastWaitingToListen;
import com.melnolin.model.Song;
import com.melnolin.provider.MelnolinContentManager;
import com.melnolin.provider.PodcastWaitingToListenContract;

import java.util.ArrayList;

public class PodcastWaitingToListenRVLAdapter extends RecyclerViewListAdapter<PodcastWaitingToListen> {

    private View.OnClickListener itemClickListener = null;

    public PodcastWaitingToListenRVLAdapter(Context context,
                                            ArrayList<PodcastWaitingToListen> items,
                                            View.OnClickListener itemClickListener) {
        super(context, items);
        this.itemClickListener = itemClickListener;
    }

    /**
     * Fills one row from the item and returns the same holder it was given.
     */
    private PodcastWaitingToListenViewHolder bindRowViewHolder(final PodcastWaitingToListenViewHolder viewHolder,
                                                               int position,
                                                               PodcastWaitingToListen item) {

        Song song = Song.fromRssItem(item.getChannel(), 0);
        // Hidden first because a recycled holder may still show the icon from another row; it
        // becomes visible only when MelnolinContentManager reports a local song with this guid.
        viewHolder.getStatusImage().setVisibility(View.GONE);

        // The content-resolver lookup runs on every bind, on the thread that binds the rows.
        if (MelnolinContentManager.hasLocalSong(context.getContentResolver(),
                song.getGuid())) {
            viewHolder.getStatusImage().setVisibility(View.VISIBLE);
        }
        ImageUtility.loadUrl(context, song.getImageUrl(), viewHolder.getCoverImage(),
                R.drawable.placeholder_cover_square, R.drawable.placeholder_cover_square, true);

        viewHolder.getTitleTextView().setText(song.getTitle());
        viewHolder.getSubtitleTextView().setText(song.getAlbum() + " | " + song.getAuthor());

        // The two tags differ in kind: the root carries the row position, while the like image
        // carries the PodcastWaitingToListen object, so the shared listener has to read them
        // according to the view clicked.
        viewHolder.getRootLayout().setTag(position);
        viewHolder.getLikeImage().setTag(item);

        return viewHolder;
    }

    @Override
    protected PodcastWaitingToListen buildItem(Cursor cursor) {
        // A null or closed cursor yields null instead of an item, and onBindViewHolder skips null
        // items without binding them.
        if (cursor == null || cursor.isClosed()) {
            return null;
        }
        return PodcastWaitingToListenContract.fromCursor(cursor);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (isFixedView(holder) || getItems() == null) {
            return;
        }
        // A null item leaves the holder untouched, so it keeps whatever it showed before.
        PodcastWaitingToListen item = getItem(position);
        if (item == null) {
            return;
        }

        PodcastWaitingToListenViewHolder temp = (PodcastWaitingToListenViewHolder) holder;
        bindRowViewHolder(temp, position, item);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        RecyclerView.ViewHolder fixedViewHolder = getFixedViewHolder(viewType);
        if (fixedViewHolder != null) {
            return fixedViewHolder;
        }

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.ui_list_songs, parent, false);

        PodcastWaitingToListenViewHolder viewHolder = new PodcastWaitingToListenViewHolder(view);

        viewHolder.getLikeImage().setOnClickListener(itemClickListener);
        viewHolder.getRootLayout().setOnClickListener(itemClickListener);

        // These visibility settings are made once per holder and never changed during bind, so
        // every row shares them.
        viewHolder.getCoverImage().setVisibility(View.VISIBLE);
        viewHolder.getPlayImage().setVisibility(View.GONE);
        viewHolder.getMoreImage().setVisibility(View.GONE);
        viewHolder.getShareImage().setVisibility(View.GONE);

        // Color state lists let the text color change with the view's state, such as pressed or
        // selected.
        viewHolder.getTitleTextView().setTextColor(context.getResources().getColorStateList(R.color.list_podcast_title));
        viewHolder.getSubtitleTextView().setTextColor(context.getResources().getColorStateList(R.color.list_podcast_subtitle));
        UIRowFactory.updateSongNameIconLayout(view.getContext(), viewHolder.getTitleTextView(), viewHolder.getActionLayout());

        return viewHolder;
    }
}
