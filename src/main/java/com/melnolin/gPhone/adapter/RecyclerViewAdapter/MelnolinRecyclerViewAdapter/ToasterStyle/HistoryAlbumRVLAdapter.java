/*
 * Renders Album items as history cards of a fixed width from item_album_toaster.
 * onCreateViewHolder sizes the card and hooks one listener to both the container and the icon.
 * onBindViewHolder resets the recycled card, tags both views with the Album, and fills the title,
 * subtitle and cover. The card stays blank when the album is null or its getReleaseDate value is
 * empty.
 */
package com.melnolin.gPhone.adapter.RecyclerViewAdapter.MelnolinRecyclerViewAdapter.ToasterStyle;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.tordenia.ui.RecyclerViewAdapter.RecyclerViewListAdapter;
import com.tordenia.utility.ImageUtility;
import com.melnolin.gPhone.R;
import com.melnolin.gPhone.adapter.RecyclerViewAdapter.RecyclerViewHolder.ToasterStyle.AlbumToasterViewHolder;
import com.melnolin.model.Album;

import java.util.ArrayList;

public class HistoryAlbumRVLAdapter extends RecyclerViewListAdapter {

    public static final String TAG="HistoryAlbumRVLAdapter";

    //member parameter
    private int itemWidth;
    private View.OnClickListener clickListener;

    public HistoryAlbumRVLAdapter(Context context , ArrayList items, View.OnClickListener onClickListener, int width){
        super(context, items);
        this.clickListener = onClickListener;
        this.itemWidth = width;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        if(isFixedView(holder)) return;
        Log.e(TAG, "onBindViewHolder: "+position );
        if(getItems()==null) return;
        try {
            AlbumToasterViewHolder viewHolder = (AlbumToasterViewHolder) holder;


            viewHolder.titleText.setText("");
            viewHolder.subtitleText.setText("");
            viewHolder.coverImage.setImageResource(R.drawable.bg_placeholder_album_h2);


            // The list is read with get directly, so a position past its end throws, and the
            // exception is caught below.
            Album album = (Album)getItems().get(position);
            // Tagging comes before any check, so a click on a blank card delivers the Album, or
            // null.
            viewHolder.containerLayout.setTag(album);
            viewHolder.iconImage.setTag(album);

            // getReleaseDate supplies the image loaded further down, so without it no text is
            // shown either.
            if(album == null || TextUtils.isEmpty(album.getReleaseDate())){
                return;
            }

            // The title comes from getAlbumId and the subtitle from getLanguage, each set only
            // when non-empty.
            String title = album.getAlbumId();
            String subtitle = album.getLanguage();
            if(!TextUtils.isEmpty(title)){
                viewHolder.titleText.setText(title);
            }
            if(!TextUtils.isEmpty(subtitle)){
                viewHolder.subtitleText.setText(subtitle);
            }

            ImageUtility.loadUrlCentered(context, album.getReleaseDate(), viewHolder.coverImage, R.drawable.bg_placeholder_album_h2, R.drawable.bg_placeholder_album_h2);
        }catch (Exception exception){
            exception.printStackTrace();
        }

    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder fixedViewHolder = getFixedViewHolder(viewType);
        if(fixedViewHolder!=null) return fixedViewHolder;

        //after initializing layout then we target each elements inside layout
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(itemWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_album_toaster, parent, false);
        view.setLayoutParams(params);

        AlbumToasterViewHolder holder = new AlbumToasterViewHolder(view);
        holder.containerLayout.setOnClickListener(clickListener);
        holder.iconImage.setOnClickListener(clickListener);
        return holder;

    }
}
