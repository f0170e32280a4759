/*
 * Binds singer-overview search results into rows with an avatar, a name and an arrow. The list is
 * typed as Parcelable, but every non-fixed item is cast to LibrarySinger. The list must therefore
 * hold only LibrarySinger objects, or binding throws ClassCastException. The click listener comes
 * through the constructor, so it is set before any holder is created and is attached to each row's
 * item layout.
 */
package com.melnolin.gPhone.adapter.RecyclerViewAdapter.MelnolinRecyclerViewAdapter;

import android.content.Context;
import android.os.Parcelable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.melnolin.gPhone.R;
import com.tordenia.ui.RecyclerViewAdapter.RecyclerViewListAdapter;
import com.tordenia.utility.ImageUtility;
import com.melnolin.gPhone.adapter.RecyclerViewAdapter.RecyclerViewHolder.SignerOverviewSearchViewHolder;
import com.melnolin.model.LibrarySinger;

import java.util.ArrayList;

public class SignerOverviewSearchRVLAdapter extends RecyclerViewListAdapter<Parcelable> {
    private static final String logTag = SignerOverviewSearchRVLAdapter.class.getSimpleName();
    private View.OnClickListener clickListener = null;

    public SignerOverviewSearchRVLAdapter(Context context, ArrayList<Parcelable> items, View.OnClickListener onClickListener) {
        super(context, items);
        this.clickListener = onClickListener;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        //fixed view
        if (isFixedView(holder))
            return;

        // Logs each bound position at error level, before the null-list check.
        Log.e(logTag, "onBindViewHolder: " + position);
        if (getItems() == null)
            return;

        SignerOverviewSearchViewHolder vh = (SignerOverviewSearchViewHolder) holder;
        LibrarySinger item = (LibrarySinger) getItem(position);
        // The avatar URL is read from getRegion and the name from getAlias; the position tag is
        // set last, after both.
        ImageUtility.loadUrlCentered(context, item.getRegion(), vh.avatarImage,
                R.drawable.placeholder_singer, R.drawable.placeholder_singer);
        vh.nameTextView.setText(item.getAlias());
        vh.itemLayout.setTag(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder fixedViewHolder = getFixedViewHolder(viewType);
        if (fixedViewHolder != null)
            return fixedViewHolder;

        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.ui_list_singer_overview_search, parent, false);
        SignerOverviewSearchViewHolder vh = new SignerOverviewSearchViewHolder(v);
        // The arrow is shown once at creation and bind never touches it.
        vh.arrowImage.setVisibility(View.VISIBLE);
        vh.itemLayout.setOnClickListener(clickListener);
        return vh;
    }
}
