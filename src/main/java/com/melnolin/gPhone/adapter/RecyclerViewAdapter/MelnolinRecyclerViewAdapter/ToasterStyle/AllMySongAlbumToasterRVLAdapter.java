/*
 * Binds Song items to album cards from item_album_toaster, showing album name, author and cover.
 * The items come either from a list or from cursor rows turned into Songs by buildItem. The click
 * listener is stored through setOnClickListener and attached only when a holder is created. It
 * must therefore be set before the RecyclerView creates its holders.
 */
package com.melnolin.gPhone.adapter.RecyclerViewAdapter.MelnolinRecyclerViewAdapter.ToasterStyle;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.tordenia.ui.RecyclerViewAdapter.RecyclerViewListAdapter;
import com.tordenia.utility.ImageUtility;
import com.melnolin.gPhone.R;
import com.melnolin.gPhone.adapter.RecyclerViewAdapter.RecyclerViewHolder.ToasterStyle.AlbumToasterViewHolder;
import com.melnolin.model.Song;
import com.melnolin.provider.SongContract;

import java.util.ArrayList;

public class AllMySongAlbumToasterRVLAdapter extends RecyclerViewListAdapter {

    /**
     * Stays null until setOnClickListener is called; holders created while it is null keep no
     * container listener.
     */
    private View.OnClickListener clickListener=null;

    public AllMySongAlbumToasterRVLAdapter(Context context, ArrayList items) {
        super(context, items);
    }

    public void setOnClickListener(View.OnClickListener clickListener){
        this.clickListener = clickListener;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

        if(isFixedView(holder)) return;
        try {
            if(getItems()==null) return;
            Song song =(Song) getItem(position);
            AlbumToasterViewHolder viewHolder = (AlbumToasterViewHolder) holder;

            viewHolder.titleText.setText("");
            viewHolder.subtitleText.setText("");
            viewHolder.coverImage.setImageResource(R.drawable.bg_placeholder_album_h2);
            // The icon is hidden on every bind in this adapter.
            viewHolder.iconImage.setVisibility(View.GONE);

            // A null song leaves the cleared card without a new tag, so the container keeps
            // whatever tag an earlier bind gave it.
            if(song == null) return;

            viewHolder.containerLayout.setTag(song);

            String title = song.getAlbum();
            String subtitle = song.getAuthor();
            if(!TextUtils.isEmpty(title)){
                viewHolder.titleText.setText(title);
            }
            if(!TextUtils.isEmpty(subtitle)){
                viewHolder.subtitleText.setText(subtitle);
            }

            // The cover is loaded even when album and author are both empty.
            ImageUtility.loadUrlCentered(context, song.getImageUrl(), viewHolder.coverImage, R.drawable.bg_placeholder_album_h2, R.drawable.bg_placeholder_album_h2);


        }catch(Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder fixedViewHolder = getFixedViewHolder(viewType);
        if(fixedViewHolder!=null) return fixedViewHolder;
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_album_toaster, parent, false);
        AlbumToasterViewHolder holder = new AlbumToasterViewHolder(view);
        holder.containerLayout.setOnClickListener(clickListener);
        return holder;
    }

    /**
     * Maps one cursor row to a Song through SongContract.songFromCursor.
     */
    @Override
    protected Song buildItem(Cursor cursor) {
        return SongContract.songFromCursor(cursor);
    }
}
