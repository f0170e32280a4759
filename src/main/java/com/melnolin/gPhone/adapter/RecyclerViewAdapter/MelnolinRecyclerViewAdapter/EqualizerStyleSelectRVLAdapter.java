/*
 * Lists equalizer styles (StyleInfo items) as rows that show each style's label and a selected or
 * unselected icon. The caller supplies one click listener through setOnClickListener, and
 * onCreateViewHolder attaches it to each new row container. The caller marks a row with
 * setSelectedPosition, which rebinds all rows so that only the matching position shows the
 * selected drawable. Each bound container carries its position as its tag, so the shared listener
 * can tell which row was tapped.
 */
package com.melnolin.gPhone.adapter.RecyclerViewAdapter.MelnolinRecyclerViewAdapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.melnolin.gPhone.R;
import com.tordenia.AudioEffectUtility.Model.StyleInfo;
import com.tordenia.ui.RecyclerViewAdapter.RecyclerViewListAdapter;
import com.melnolin.gPhone.adapter.RecyclerViewAdapter.RecyclerViewHolder.EqualizerStyleSelectViewHolder;

import java.util.ArrayList;

public class EqualizerStyleSelectRVLAdapter extends RecyclerViewListAdapter{
    private static final String TAG = EqualizerStyleSelectRVLAdapter.class.getSimpleName();


    /**
     * Shared by every row, but read only when a holder is created, so a listener set after rows
     * exist does not reach those rows.
     */
    private View.OnClickListener clickListener = null;

    /**
     * -1 matches no position, so every row shows the unselected icon until setSelectedPosition is
     * called.
     */
    private int selectedPosition = -1;


    public EqualizerStyleSelectRVLAdapter(Context context, ArrayList<StyleInfo> items) {

        super(context, items);

    }

    /**
     * Redraws the whole list, so the previously selected row gets its unselected icon back.
     */
    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {


        // Holders that isFixedView reports are left as the base class built them.
        if (isFixedView(holder)) return;

        Log.e(TAG, "onBindViewHolder: " + position);


        if (getItems() == null) return;

        EqualizerStyleSelectViewHolder eqHolder = (EqualizerStyleSelectViewHolder) holder;
        final StyleInfo item = (StyleInfo)getItems().get(position);


        eqHolder.labelView.setText(item.getLabel());

        if(position == selectedPosition){
            eqHolder.iconView.setImageDrawable(context.getResources().getDrawable(R.drawable.selected));
        }
        else{
            eqHolder.iconView.setImageDrawable(context.getResources().getDrawable(R.drawable.unselected));
        }




        // The tag is rewritten on every bind because a holder is reused at other positions, and
        // the click listener reads it to find the tapped style.
        eqHolder.container.setTag(position);


    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {



        RecyclerView.ViewHolder holder = getFixedViewHolder(viewType);

        if (holder != null) {
            return holder;
        }


        View view = LayoutInflater.from(viewGroup.getContext()).inflate(
                R.layout.uiequalizer_style_select_row, viewGroup, false);


        EqualizerStyleSelectViewHolder vh = new EqualizerStyleSelectViewHolder(view);
        vh.container.setOnClickListener(clickListener);

        return vh;
    }


    public void setOnClickListener(View.OnClickListener listener) {
        this.clickListener = listener;
    }


}
