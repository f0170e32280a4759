/*
 * Binds a list of MenuItemTag entries to rows inflated from item_melnolin_popup_window, with one
 * click listener supplied by the caller. onCreateViewHolder attaches that listener to each new
 * row's container once. onBindViewHolder then stores the row's MenuItemTag as the container's tag,
 * so the listener can tell which entry was clicked. Entries whose needShow is false show their
 * subtitle in gray and cannot be clicked. Fixed views from the base class are created through
 * getFixedViewHolder and skipped during binding through isFixedView.
 */
package com.melnolin.gPhone.adapter.RecyclerViewAdapter.MelnolinRecyclerViewAdapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.melnolin.gPhone.R;
import com.tordenia.ui.RecyclerViewAdapter.RecyclerViewListAdapter;
import com.melnolin.gPhone.adapter.RecyclerViewAdapter.RecyclerViewHolder.MelnolinPopupWindowViewHolder;

import java.util.ArrayList;

import menu.MenuItemTag;

public class MelnolinPopupWindowRVLAdapter extends RecyclerViewListAdapter {

    private View.OnClickListener clickListener = null;

    public MelnolinPopupWindowRVLAdapter(Context context, ArrayList<MenuItemTag> listItems, View.OnClickListener onClickListener) {
        super(context, listItems);
        this.clickListener = onClickListener;
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        if (isFixedView(viewHolder)) {
            return;
        }

        if(getItems() == null){
            return;
        }

        MelnolinPopupWindowViewHolder melnolinPopupWindowViewHolder = (MelnolinPopupWindowViewHolder)viewHolder;
        MenuItemTag melnolinPopupWindowMenuItemModel = (MenuItemTag)getItem(position);

         if(melnolinPopupWindowMenuItemModel == null){
             return;
         }

        // An iconRes of -1 means the entry has no icon. The drawable is cleared rather than left
        // alone because a recycled holder may still show the previous entry's icon.
        if(melnolinPopupWindowMenuItemModel.iconRes != -1){
            melnolinPopupWindowViewHolder.iconView.setImageResource(melnolinPopupWindowMenuItemModel.iconRes);
        }else {
            melnolinPopupWindowViewHolder.iconView.setImageDrawable(null);
        }

        melnolinPopupWindowViewHolder.labelView.setText(melnolinPopupWindowMenuItemModel.title);
        melnolinPopupWindowViewHolder.labelView.setTextColor(context.getResources().getColor(R.color.translucent_black));
        // Title, color and clickability are reset on every bind, so a recycled row that the block
        // below disabled becomes clickable again when it shows a normal entry.
        melnolinPopupWindowViewHolder.container.setClickable(true);
        melnolinPopupWindowViewHolder.container.setTag(melnolinPopupWindowMenuItemModel);

        if(!melnolinPopupWindowMenuItemModel.needShow){//如果不是整排都clickable，鑲字置換，影響點選狀態
            melnolinPopupWindowViewHolder.labelView.setText(melnolinPopupWindowMenuItemModel.subtitle);
            melnolinPopupWindowViewHolder.labelView.setTextColor(context.getResources().getColor(R.color.gray));
            melnolinPopupWindowViewHolder.container.setClickable(false);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int iViewType) {
        RecyclerView.ViewHolder viewHolder = getFixedViewHolder(iViewType);
        if(viewHolder != null){
            return viewHolder;
        }else {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_melnolin_popup_window, parent, false);
            MelnolinPopupWindowViewHolder melnolinPopupWindowViewHolder = new MelnolinPopupWindowViewHolder(v);
            melnolinPopupWindowViewHolder.container.setOnClickListener(clickListener);
            return melnolinPopupWindowViewHolder;
        }
    }

}
