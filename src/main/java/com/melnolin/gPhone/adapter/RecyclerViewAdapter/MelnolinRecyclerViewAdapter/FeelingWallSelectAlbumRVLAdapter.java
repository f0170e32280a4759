/*
 * Shows photo albums (FeelingWallPhotoAlbumInfo) as rows with a cover image loaded from a local
 * file, a title and a date. The click listener passed to the constructor is attached to each row
 * container when its holder is created. Each bind tags the container with the album's cover
 * string, which is also the text shown as the title, so the listener can identify the album.
 */
package com.melnolin.gPhone.adapter.RecyclerViewAdapter.MelnolinRecyclerViewAdapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.melnolin.gPhone.R;
import com.tordenia.ui.RecyclerViewAdapter.RecyclerViewListAdapter;
import com.tordenia.utility.ImageUtility;
import com.melnolin.gPhone.adapter.RecyclerViewAdapter.RecyclerViewHolder.FeelingWallSelectAlbumViewHolder;
import com.melnolin.model.FeelingWallPhotoAlbumInfo;

import java.io.File;
import java.util.ArrayList;

public class FeelingWallSelectAlbumRVLAdapter extends RecyclerViewListAdapter {


    private View.OnClickListener clickListener;


    public FeelingWallSelectAlbumRVLAdapter(Context context,
                                            ArrayList<FeelingWallPhotoAlbumInfo> albumList,
                                            View.OnClickListener clickListener) {

        super(context, albumList);

        this.clickListener = clickListener;

    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {


        if (isFixedView(holder)) return;

        if (getItems() == null) return;

        FeelingWallSelectAlbumViewHolder rvHolder = (FeelingWallSelectAlbumViewHolder) holder;

        // Load Image
        ImageUtility.clear(context,rvHolder.coverImage);
        // Texts are blanked along with the image clear above, so a recycled row never keeps the
        // previous album's values.
        rvHolder.titleView.setText("");
        rvHolder.countView.setText("");

        final FeelingWallPhotoAlbumInfo item = (FeelingWallPhotoAlbumInfo) getItems().get(position);


        // getCover supplies both the title text and the tag set below, while the image comes from
        // getUrl.
        String album = item.getCover();

        rvHolder.titleView.setText(album);
        rvHolder.countView.setText(item.getDate());

        // getUrl is treated as a local file path, and the square default drawable is passed for
        // both drawable arguments.
        ImageUtility.loadFile(context,new File(item.getUrl()),rvHolder.coverImage,R.drawable.image_default_square,R.drawable.image_default_square);


        rvHolder.container.setTag(album);

    }



    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {

        RecyclerView.ViewHolder holder = getFixedViewHolder(viewType);

        if (holder != null) {
            return holder;
        }


        View view = LayoutInflater.from(viewGroup.getContext()).inflate(
                R.layout.feelingwall_select_album_row, viewGroup, false);


        FeelingWallSelectAlbumViewHolder vh = new FeelingWallSelectAlbumViewHolder(view);

        // Attached once per holder; the tapped album is identified by the tag set in
        // onBindViewHolder.
        vh.container.setOnClickListener(clickListener);

        return vh;
    }






}
