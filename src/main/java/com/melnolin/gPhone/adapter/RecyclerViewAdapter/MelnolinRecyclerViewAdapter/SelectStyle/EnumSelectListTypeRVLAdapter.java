/*
 * Binds a radio-button or checkbox list backed by an in-memory ArrayList instead of a cursor,
 * using the same holder and row layouts as the cursor-based version. onCreateViewHolder picks the
 * layout from the list type's select style. onBindViewHolder fills the title, album, author and
 * cover only for Song items, then sets the checkbox from an ItemSelection keyed by list position.
 */
package com.melnolin.gPhone.adapter.RecyclerViewAdapter.MelnolinRecyclerViewAdapter.SelectStyle;

import selection.ItemSelection;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.melnolin.gPhone.R;
import com.tordenia.ui.RecyclerViewAdapter.RecyclerViewListAdapter;
import com.tordenia.utility.ImageUtility;
import com.melnolin.gPhone.adapter.RecyclerViewAdapter.RecyclerViewHolder.SelectStyle.EnumSelectListTypeViewHolder;
import com.melnolin.gPhone.fragment.EnumSelectListType;
import com.melnolin.model.Song;

import java.util.ArrayList;

public class EnumSelectListTypeRVLAdapter extends RecyclerViewListAdapter {
    private EnumSelectListType selectListType;
    private View.OnClickListener clickListener;
    private ItemSelection selectionState;

    public EnumSelectListTypeRVLAdapter(Context context,
                                        ArrayList items,
                                        EnumSelectListType selectListType,
                                        ItemSelection selectionState,
                                        View.OnClickListener clickListener){
        super(context, items);
        this.selectListType = selectListType;
        this.selectionState = selectionState;
        this.clickListener = clickListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The base adapter may supply its own holder for this view type; a list row is inflated
        // only when it returns null.
        RecyclerView.ViewHolder fixedViewHolder = getFixedViewHolder(viewType);
        if(fixedViewHolder != null){
            return fixedViewHolder;
        }
        // radio-button row layout or checkbox row layout
        int resourceId = selectListType.getSelectStyle() == EnumSelectListType.SELECT_STYLE_RADIO_BUTTON ?
                R.layout.item_enum_select_list_type_radio : R.layout.item_enum_select_list_type;
        View v = LayoutInflater.from(parent.getContext()).inflate(resourceId, parent, false);
        return new EnumSelectListTypeViewHolder(v, selectListType, selectionState, clickListener);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Fixed holders carry no item data, so they are returned before any cast to
        // EnumSelectListTypeViewHolder.
        if(isFixedView(holder)){
            return;
        }
        // With no item list there is nothing to bind, so the holder is left unchanged.
        if(getItems() == null){
            return;
        }
        final EnumSelectListTypeViewHolder viewHolder = (EnumSelectListTypeViewHolder)holder;
        // The list position is stored as the row tag and is the same key passed to selectionState
        // below.
        viewHolder.itemLayout.setTag(position);

        // Only Song items get text, a visible checkbox and a cover; items of any other class
        // receive just the tag and checkbox state.
        if(getItem(position) instanceof Song){
            Song song = (Song) getItem(position);

            viewHolder.titleText.setText(song.getTitle());
            viewHolder.subtitleText.setText(song.getAlbum() + " | " + song.getAuthor());
            viewHolder.checkBox.setVisibility(View.VISIBLE);

            viewHolder.infoLayout.setVisibility(View.VISIBLE);
            viewHolder.avatarImage.setVisibility(View.VISIBLE);

            ImageUtility.loadUrl(context, song.getImageUrl(), viewHolder.avatarImage,
                    R.drawable.placeholder_cover_square, R.drawable.placeholder_cover_square, false);

        }

        // Set outside the Song branch so every data row reflects the shared selection for its
        // position.
        viewHolder.checkBox.setChecked(selectionState.isSelected(position));
    }
}
