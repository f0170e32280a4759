/*
 * Binds history rows from a Cursor to album cards from item_album_toaster. Each row becomes a
 * MultiColumnListModel through MultiColumnListContract.fromCursor, and the card shows the model's
 * name, sub name and image. The container and the icon share one listener and are tagged with the
 * model, so the listener receives the row's data rather than a position.
 */
package com.melnolin.gPhone.adapter.RecyclerViewAdapter.MelnolinRecyclerViewAdapter.ToasterStyle;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.tordenia.ui.RecyclerViewAdapter.RecyclerViewCursorAdapter;
import com.tordenia.utility.ImageUtility;
import com.melnolin.gPhone.R;
import com.melnolin.gPhone.adapter.RecyclerViewAdapter.RecyclerViewHolder.ToasterStyle.AlbumToasterViewHolder;
import com.melnolin.model.MultiColumnListModel;
import com.melnolin.provider.MultiColumnListContract;

public class HistoryAlbumRVCAdapter extends RecyclerViewCursorAdapter<RecyclerView.ViewHolder> {

    private static final String TAG=HistoryAlbumRVCAdapter.class.getSimpleName();
    private View.OnClickListener clickListener;


    public HistoryAlbumRVCAdapter(Context context, Cursor cursor,View.OnClickListener listener){
        super(context, cursor, 0);
        clickListener = listener;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        RecyclerView.ViewHolder fixedViewHolder = getFixedViewHolder(i);
        if(fixedViewHolder!=null) return fixedViewHolder;
        View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_album_toaster, viewGroup, false);
        AlbumToasterViewHolder holder = new AlbumToasterViewHolder(itemView);
        holder.containerLayout.setOnClickListener(clickListener);
        holder.iconImage.setOnClickListener(clickListener);
        return holder;
    }

    @Override
    public void bindCursorToViewHolder(RecyclerView.ViewHolder viewHolder, Cursor cursor) {

        try {
            // The row is parsed before the reset, so both clickable views are tagged even when the
            // row turns out to have no image.
            AlbumToasterViewHolder myholder = (AlbumToasterViewHolder) viewHolder;
            MultiColumnListModel history = MultiColumnListContract.fromCursor(cursor);

            myholder.titleText.setText("");
            myholder.subtitleText.setText("");
            myholder.coverImage.setImageResource(R.drawable.bg_placeholder_album_h2);

            myholder.containerLayout.setTag(history);
            myholder.iconImage.setTag(history);

            // Without an image URL the card stays blank, name and sub name included, but it is
            // still tagged.
            if(history == null || TextUtils.isEmpty(history.getImageUrl())){
                return;
            }

            String title = history.getName();
            String subtitle = history.getSubName();
            if(!TextUtils.isEmpty(title)){
                myholder.titleText.setText(title);
            }
            if(!TextUtils.isEmpty(subtitle)){
                myholder.subtitleText.setText(subtitle);
            }

            ImageUtility.loadUrlCentered(context2, history.getImageUrl(), myholder.coverImage, R.drawable.bg_placeholder_album_h2, R.drawable.bg_placeholder_album_h2);
        }catch (Exception exception){
            exception.printStackTrace();
        }
    }
}
