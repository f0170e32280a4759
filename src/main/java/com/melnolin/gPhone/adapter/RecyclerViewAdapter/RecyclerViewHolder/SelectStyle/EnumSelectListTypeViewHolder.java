/*
 * Holds one row of a multi-select list whose layout is shared by several list types. The
 * constructor hides the info, avatar, cover, section and history areas. It then turns the history
 * area back on for recognition history rows and sets a taller minimum height for singer, album and
 * playlist rows. Tapping the row toggles its position in the shared ItemSelection, updates the
 * check box, announces the change and forwards the click to an optional outer listener.
 */
package com.melnolin.gPhone.adapter.RecyclerViewAdapter.RecyclerViewHolder.SelectStyle;

import selection.ItemSelection;

import android.view.View;
import android.widget.CheckedTextView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.tordenia.ui.RadiusImageView.RadiusImageView;
import com.tordenia.ui.View.CircularImageView;
import com.melnolin.gPhone.R;
import com.melnolin.gPhone.fragment.EnumSelectListType;

public class EnumSelectListTypeViewHolder extends RecyclerView.ViewHolder {
    private static final String TAG = "EnumSelectListTypeViewHolder";

    // 根布局
    public LinearLayout itemLayout;
    // 复选框
    public CheckedTextView checkBox;

    // 额外信息展示布局
    public RelativeLayout infoLayout;
    // 图标
    public RadiusImageView avatarImage;

    // 额外布局
    public LinearLayout extraLayout;
    // 区块布局
    public RelativeLayout sectionLayout;
    // 圆形图标
    public CircularImageView circleAvatar;
    // 标签
    public LinearLayout tagLayout;
    // 标题
    public TextView titleText;
    // 副标题
    public TextView subtitleText;

    // 识曲历史记录布局
    public LinearLayout historyLayout;
    // 时间
    public TextView timeText;
    // 数量
    public TextView countText;

    // 历史记录附加信息
    public TextView extraText;

    // 多选框处理句柄
    private ItemSelection selectionHandler;
    // 多选点击事件
    private EnumSelectListTypeViewHolderOnClickListener clickListener = null;

    public EnumSelectListTypeViewHolder(View view, EnumSelectListType selectListType, ItemSelection defaultSelectionHandler, View.OnClickListener onClickListener) {
        super(view);

        itemLayout = view.findViewById(R.id.list_item_layout);
        checkBox = view.findViewById(R.id.item_checked_text_view);

        infoLayout = view.findViewById(R.id.song_info_layout);
        avatarImage = view.findViewById(R.id.song_list_avatar_image);

        extraLayout = view.findViewById(R.id.update_cover_layout);

        sectionLayout = view.findViewById(R.id.song_list_item_section_layout);

        circleAvatar = view.findViewById(R.id.song_list_circle_image);
        tagLayout = view.findViewById(R.id.song_list_tag_layout);
        titleText = view.findViewById(R.id.song_list_title_text);
        subtitleText = view.findViewById(R.id.song_list_subtitle_text);

        // Every optional area starts hidden; only the history branch below makes any of them
        // visible again.
        infoLayout.setVisibility(View.GONE);
        avatarImage.setVisibility(View.GONE);
        extraLayout.setVisibility(View.GONE);
        sectionLayout.setVisibility(View.GONE);

        historyLayout = view.findViewById(R.id.song_list_history_layout);
        historyLayout.setVisibility(View.GONE);

        // Only this type looks up the time, count and extra-info views, so for every other type
        // those three fields stay null and must not be used.
        if (selectListType == EnumSelectListType.MUSIC_RECOGNIZE_HISTORY) {
            timeText = view.findViewById(R.id.song_list_time_text);
            countText = view.findViewById(R.id.count_text);

            extraText = view.findViewById(R.id.song_list_history_extra_info);

            historyLayout.setVisibility(View.VISIBLE);
            tagLayout.setVisibility(View.GONE);
        }

        // 歌手、专辑、歌单类型调整最小行高
        if (selectListType == EnumSelectListType.SINGER
            || selectListType == EnumSelectListType.ALBUM
            || selectListType == EnumSelectListType.PLAYLIST) {
            // getDimension returns pixels as a float and the cast drops the fraction, e.g. 64dp at
            // density 1.5 gives 96.0 and then 96.
            itemLayout.setMinimumHeight((int) view.getContext().getResources().getDimension(R.dimen.dp_64));
        }

        selectionHandler = defaultSelectionHandler;

        clickListener = new EnumSelectListTypeViewHolderOnClickListener();
        itemLayout.setOnClickListener(clickListener);
        // Assigned after the row listener is installed; this is fine because the inner listener
        // reads this field only when a click arrives.
        itemClickListener = onClickListener;
    }

    // 标准点击事件
    public View.OnClickListener itemClickListener;

    class EnumSelectListTypeViewHolderOnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // The row's tag must be an Integer position set before any click, or the unboxing cast
            // throws. The toggle comes before setChecked so the box shows the post-tap state, and
            // the outer listener runs last, after the selection is already updated.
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
