/*
 * Holds one row of a multi-select list for adding songs to a playlist. Tapping the row flips that
 * position in a shared ItemSelection, sets the check box to the new state, announces the change,
 * and then passes the click to an optional outer listener.
 */
package com.melnolin.gPhone.adapter.RecyclerViewAdapter.RecyclerViewHolder.SelectStyle;

import selection.ItemSelection;

import android.view.View;
import android.widget.CheckedTextView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.melnolin.gPhone.R;

public class AddSongToPlaylistViewHolder extends RecyclerView.ViewHolder {
    /**
     * Sent with every selection change notification this holder raises.
     */
    private static final String TAG = "AddSongToPlaylistViewHolder";

    // 根布局
    public LinearLayout itemLayout;
    // 复选框
    public CheckedTextView checkBox;
    // 标题
    public TextView titleText;

    // 多选框处理句柄
    private ItemSelection selectionHandler;
    // 多选点击事件
    private AddSongToPlaylistViewHolderOnClickListener clickListener = null;

    public AddSongToPlaylistViewHolder(View view, ItemSelection defaultSelectionHandler, View.OnClickListener onClickListener) {
        super(view);

        itemLayout = view.findViewById(R.id.list_item_layout);
        checkBox = view.findViewById(R.id.playlist_checked_text_view);

        titleText = view.findViewById(R.id.song_list_title_text);

        selectionHandler = defaultSelectionHandler;

        // Stored before the row listener exists; this is harmless because the inner listener reads
        // the field only when a click arrives.
        itemClickListener = onClickListener;
        clickListener = new AddSongToPlaylistViewHolderOnClickListener();
        itemLayout.setOnClickListener(clickListener);
    }

    // 标准点击事件
    public View.OnClickListener itemClickListener;

    class AddSongToPlaylistViewHolderOnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // The row's tag is unboxed to an int, so it must hold an Integer position, or a null
            // or other type throws. Toggling before setChecked makes the box show the state after
            // the tap: an unselected row 3 becomes selected and checked, and the outer listener
            // runs last.
            int position = (int) v.getTag();
            selectionHandler.toggle(position);
            checkBox.setChecked(selectionHandler.isSelected(position));
            selectionHandler.notifySelectionChanged(TAG);

            if (itemClickListener != null) {
                itemClickListener.onClick(v);
            }
        }
    }
}
