/*
 * Binds singer search results into rows with an avatar and a name; each item may be a Singer or a
 * LibrarySinger. onBindViewHolder checks the item's runtime type and reads the avatar URL and name
 * from the matching model. Items of any other type get only the position tag. Fixed views skip
 * create and bind. Each created row shows its arrow and carries the click listener set before
 * creation.
 */
package com.melnolin.gPhone.adapter.RecyclerViewAdapter.MelnolinRecyclerViewAdapter;

import android.content.Context;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.melnolin.gPhone.R;
import com.tordenia.ui.RecyclerViewAdapter.RecyclerViewListAdapter;
import com.tordenia.utility.ImageUtility;
import com.melnolin.gPhone.adapter.RecyclerViewAdapter.RecyclerViewHolder.SearchSingerViewHolder;
import com.melnolin.model.LibrarySinger;
import com.melnolin.model.Singer;

import java.util.ArrayList;

public class SearchSingerRVLAdapter extends RecyclerViewListAdapter<Parcelable> {

    private View.OnClickListener clickListener = null;

    public SearchSingerRVLAdapter(Context context, ArrayList<Parcelable> items) {
        super(context, items);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        //fixed view
        if (isFixedView(holder))
            return;

        if (getItems() == null)
            return;

        Parcelable item = getItem(position);

        SearchSingerViewHolder vh = (SearchSingerViewHolder) holder;
        vh.itemLayout.setTag(position);
        // A Singer's avatar URL is read from getName, while a LibrarySinger's comes from
        // getRegion; both take the name from getAlias.
        if (item instanceof Singer) {
            Singer singer = (Singer) item;
            ImageUtility.loadUrlCentered(context, singer.getName(), vh.avatarImage,
                    R.drawable.placeholder_singer, R.drawable.placeholder_singer);
            vh.nameTextView.setText(singer.getAlias());
        } else if (item instanceof LibrarySinger) {
            LibrarySinger singer = (LibrarySinger) item;
            ImageUtility.loadUrlCentered(context, singer.getRegion(), vh.avatarImage,
                    R.drawable.placeholder_singer, R.drawable.placeholder_singer);
            vh.nameTextView.setText(singer.getAlias());
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder fixedViewHolder = getFixedViewHolder(viewType);
        if (fixedViewHolder != null)
            return fixedViewHolder;

        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.ui_list_search_singer, parent, false);
        SearchSingerViewHolder vh = new SearchSingerViewHolder(v);
        vh.itemLayout.setOnClickListener(clickListener);
        // The arrow is made visible once at creation and bind never changes it, so it stays shown
        // on every recycled row.
        vh.arrowImage.setVisibility(View.VISIBLE);
        return vh;
    }

    public void setOnClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }
}
