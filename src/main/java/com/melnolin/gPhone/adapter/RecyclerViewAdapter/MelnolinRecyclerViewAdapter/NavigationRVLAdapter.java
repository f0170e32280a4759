/*
 * Shows a navigation menu of MenuItemModel rows from item_navigation and tracks selected positions
 * in a set. Callers change the set through setItemSelected and clearSelection, and both redraw the
 * whole list. onBindViewHolder styles each row from its model and from whether its position is in
 * the set, switching to selectedIconResId and bold purple text when selected. When
 * DeviceChecker.isRecognizeUnsupported returns true, setHolderVisibility collapses the row at
 * position 4 to zero height and hides it. Each row's container is tagged with its position for the
 * shared click listener attached in onCreateViewHolder.
 */
package com.melnolin.gPhone.adapter.RecyclerViewAdapter.MelnolinRecyclerViewAdapter;

import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.melnolin.gPhone.R;
import com.tordenia.ui.RecyclerViewAdapter.RecyclerViewListAdapter;
import com.tordenia.utility.DisplayUtils;
import com.melnolin.gPhone.adapter.RecyclerViewAdapter.RecyclerViewHolder.NavigationViewHolder;

import java.util.ArrayList;
import java.util.HashSet;

import device.DeviceChecker;
import menumodel.MenuItemModel;

public class NavigationRVLAdapter extends RecyclerViewListAdapter {
    private static final String LOG_TAG = "NavigationRVLAdapter";

    private View.OnClickListener clickListener = null;
    /**
     * This starting value is in raw pixels. The constructor replaces it with 60 dp converted to
     * pixels, which is the height given to rows brought back into view.
     */
    private int collapsedHeight = 60;

    /**
     * Holds adapter positions rather than items, so after items are inserted or removed the
     * highlight stays on the same index.
     */
    private HashSet<Integer> selectedPositions = new HashSet<Integer>();

    /**
     * Collapses the row at hidePosition and restores any other row that is GONE, so a holder
     * recycled from the hidden slot reappears at collapsedHeight. Both checks read the current
     * visibility, so a row already in the wanted state is left alone. For example, with
     * hidePosition 4, a holder bound at position 4 gets height 0 and becomes GONE; bound later at
     * position 7, it returns to VISIBLE at collapsedHeight. Any exception is printed and
     * swallowed, so binding continues.
     */
    private static void setHolderVisibility(int hidePosition, RecyclerView.ViewHolder viewHolder, int position, int collapsedHeight){
        try {
            if (viewHolder.itemView.getVisibility()  == View.GONE && position != hidePosition) {
                viewHolder.itemView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, collapsedHeight));
                viewHolder.itemView.setVisibility(View.VISIBLE);
                Log.e(LOG_TAG, "hideViewHolder: " + position + " VISIBLE");

            }

            if (viewHolder.itemView.getVisibility()  == View.VISIBLE && position == hidePosition) {
                viewHolder.itemView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
                viewHolder.itemView.setVisibility(View.GONE);
                Log.e(LOG_TAG, "hideViewHolder: " + position + " GONE");
            }

        }catch (Exception e){
            e.printStackTrace();
        }

    }

    public NavigationRVLAdapter(Context context, ArrayList listItems, View.OnClickListener onClickListener) {
        super(context, listItems);
        this.clickListener = onClickListener;
        this.collapsedHeight = (int) DisplayUtils.dpToPx(context, 60.0F);
    }

    /**
     * 移除所有selectedPositions
     */
    public void clearSelection(){
        selectedPositions.clear();
        notifyDataSetChanged();
    }

    /**
     * 手動設定NavigationViewHolder表現
     */
    public void setItemSelected(int iPosition, boolean bSelected){
        if(bSelected){
            selectedPositions.add(iPosition);
        }else {
            // HashSet has no index-based remove, so the int is boxed to Integer and this removes
            // that position value from the set.
            selectedPositions.remove(iPosition);
        }
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        if (isFixedView(viewHolder)) {
            return;
        }else {
            Log.e(LOG_TAG, "onBindViewHolder: "+ position);
        }

        if(getItems() == null){
            return;
        }

        MenuItemModel menuItemModel = (MenuItemModel)getItem(position);
        if(menuItemModel == null){
            return;
        }

        NavigationViewHolder navigationViewHolder = (NavigationViewHolder)viewHolder;
        // Visibility is adjusted before the rest of the bind, so the hidden row still gets its
        // text and icon set.
        if(DeviceChecker.isRecognizeUnsupported(context)){
            NavigationRVLAdapter.setHolderVisibility(4, navigationViewHolder, position, this.collapsedHeight);
        }

        // The tag is the adapter position at bind time, which the click listener reads from the
        // clicked container.
        navigationViewHolder.container.setTag(position);
        navigationViewHolder.titleView.setText(menuItemModel.title);
        navigationViewHolder.titleView.setTextSize(18);
        navigationViewHolder.iconView.setVisibility(View.VISIBLE);
        navigationViewHolder.iconView.setImageResource(menuItemModel.iconResId);
        navigationViewHolder.dividerView.setVisibility(View.GONE);
        // Rows whose iconResId is 0 get the plain styling with no indicator and stop here: the
        // selection styling and the indicator below are not applied to them.
        if (menuItemModel.iconResId == 0){
            navigationViewHolder.titleView.setTypeface(null, Typeface.NORMAL);
            navigationViewHolder.titleView.setTextColor(context.getResources().getColor(R.color.translucent_black));
            navigationViewHolder.arrowIcon.setVisibility(View.GONE);
            return;
        }

        // Selected rows replace the icon set above with selectedIconResId. Both branches set all
        // three text and background properties, so a recycled row never keeps another row's
        // styling.
        if(selectedPositions.contains(position)){
            navigationViewHolder.titleView.setTypeface(null, Typeface.BOLD);
            navigationViewHolder.titleView.setTextColor(context.getResources().getColor(R.color.material_purple));
            navigationViewHolder.container.setBackgroundColor(context.getResources().getColor(R.color.white));
            navigationViewHolder.iconView.setImageResource(menuItemModel.selectedIconResId);
        }else {
            navigationViewHolder.titleView.setTypeface(null, Typeface.NORMAL);
            navigationViewHolder.titleView.setTextColor(context.getResources().getColor(R.color.translucent_black));
            navigationViewHolder.container.setBackgroundColor(context.getResources().getColor(R.color.white));
            navigationViewHolder.iconView.setImageResource(menuItemModel.iconResId);
        }

        // The indicator is hidden first so a recycled row does not keep one, then shown only when
        // the model's state is STATE_SHOW_INDICATOR.
        navigationViewHolder.arrowIcon.setVisibility(View.GONE);
        if(menuItemModel.state == MenuItemModel.STATE_SHOW_INDICATOR){
            navigationViewHolder.arrowIcon.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int iViewType) {
        RecyclerView.ViewHolder viewHolder = getFixedViewHolder(iViewType);
        if(viewHolder != null){
            return viewHolder;
        }else {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_navigation, parent, false);
            NavigationViewHolder navigationViewHolder = new NavigationViewHolder(v);
            navigationViewHolder.container.setOnClickListener(clickListener);
            return navigationViewHolder;
        }

    }
}
