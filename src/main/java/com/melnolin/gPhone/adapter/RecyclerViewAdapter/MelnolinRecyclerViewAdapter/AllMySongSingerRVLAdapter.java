/*
 * Shows the singer rows of the all-my-songs screen. Each row is a Song built from a cursor and
 * drawn as an avatar and a name. Its container carries the Song as its tag for the click listener.
 */
package com.melnolin.gPhone.adapter.RecyclerViewAdapter.MelnolinRecyclerViewAdapter;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.melnolin.gPhone.R;
import com.tordenia.ui.RecyclerViewAdapter.RecyclerViewListAdapter;
import com.tordenia.utility.ImageUtility;
import com.melnolin.gPhone.adapter.RecyclerViewAdapter.RecyclerViewHolder.CollectSingerViewHolder;
import com.melnolin.model.Song;
import com.melnolin.provider.SongContract;

import java.util.ArrayList;

public class AllMySongSingerRVLAdapter extends RecyclerViewListAdapter {
    public final static String TAG = AllMySongSingerRVLAdapter.class.getSimpleName();

    private View.OnClickListener clickListener = null;

    public AllMySongSingerRVLAdapter(Context context, ArrayList items) {
        super(context, items);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        Log.e(TAG, "onBindViewHolder");
        // Fixed holders from the base adapter are left as they are, and nothing is bound while
        // there is no item list.
        if (isFixedView(holder)) {
            return;
        }
        if (getItems() == null) {
            return;
        }

        Song item = (Song) getItem(position);
        CollectSingerViewHolder vh = (CollectSingerViewHolder) holder;
        String avatarUrl = "";
        String nameStr = "";

        // A null item leaves the URL and name empty, so the row shows the singer placeholder and
        // blank text; the avatar URL is read from getPubDate and the name from getAuthor.
        if (item!= null) {
            avatarUrl = item.getPubDate();
            nameStr = item.getAuthor();
        }
        ImageUtility.loadUrlCentered(context, avatarUrl, vh.avatarView, R.drawable.placeholder_singer, R.drawable.placeholder_singer);
        vh.nameView.setText(nameStr);

        // singerClickListener in AllMySongAdapterManager reads this tag back as a Song; it is null
        // for a null item.
        vh.container.setTag(item);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Log.e(TAG, "onCreateViewHolder, viewType: " + viewType);
        RecyclerView.ViewHolder vh = getFixedViewHolder(viewType);

        if (vh != null) {
            return vh;
        }

        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_collect_singer, parent, false);

        vh = new CollectSingerViewHolder(v);

        CollectSingerViewHolder holder = (CollectSingerViewHolder) vh;
        // The listener is attached only when a holder is created, so setOnClickListener must be
        // called before rows are first created; rows that already exist keep the listener they
        // got.
        holder.container.setOnClickListener(clickListener);

        return vh;
    }

    @Override
    protected Song buildItem(Cursor cursor) {
        return SongContract.fromCursor(cursor);
    }

    public void setOnClickListener(View.OnClickListener listener) {
        clickListener = listener;
    }

}
