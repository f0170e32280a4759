/*
 * Backs a photo picker grid from a media Cursor. Each row loads the thumbnail file named in the
 * DATA column and shows an overlay when the photo's _ID is in selectedIds. The caller keeps the
 * selection and pushes it in with updateSelectedIds, which copies only the ids and rebinds every
 * row. Image views are sized from the width and height given to the constructor. Each bind tags
 * the photo container with the id and the file path under separate tag keys, so the shared click
 * listener can read both.
 */
package com.melnolin.gPhone.adapter.RecyclerViewAdapter.MelnolinRecyclerViewAdapter;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.melnolin.gPhone.R;
import com.tordenia.ui.RecyclerViewAdapter.RecyclerViewCursorAdapter;
import com.tordenia.utility.ImageUtility;
import com.melnolin.gPhone.adapter.RecyclerViewAdapter.RecyclerViewHolder.FeelingWallSelectPhotoViewHolder;

import java.io.File;
import java.util.ArrayList;

public class FeelingWallSelectPhotoRVCAdapter extends RecyclerViewCursorAdapter{

    private static final String TAG = FeelingWallSelectPhotoRVCAdapter.class.getSimpleName();

    /**
     * Kept from the constructor and used for the image calls in bindCursorToViewHolder.
     */
    private Context context3;

    /**
     * Pixel size given to every image view on bind, with the margins added around it.
     */
    private int itemWidth;
    private int itemHeight;

    private View.OnClickListener clickListener;

    /**
     * Holds only the first element of each pair passed to updateSelectedIds; contains checks are
     * linear in its size.
     */
    private ArrayList<String> selectedIds = new ArrayList<String>();


    public FeelingWallSelectPhotoRVCAdapter(Context context,
                                            Cursor cursor,
                                            int itemWidth,
                                            int itemHeight,
                                            View.OnClickListener clickListener) {

        super(context, cursor, 0);


        this.context3 = context;

        this.itemWidth = itemWidth;
        this.itemHeight = itemHeight;

        this.clickListener = clickListener;

    }


    /**
     * Replaces the selection rather than merging it, so an empty list hides every overlay after
     * the rebind.
     */
    public void updateSelectedIds(ArrayList<Pair<String, String>> selectedPhotoList) {

        selectedIds.clear();
        for(int i = 0; i < selectedPhotoList.size() ; i++) {
            selectedIds.add(selectedPhotoList.get(i).first);
        }

        notifyDataSetChanged();

    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {

        RecyclerView.ViewHolder holder = getFixedViewHolder(viewType);

        if (holder != null) {
            return holder;
        }

        View view = LayoutInflater.from(viewGroup.getContext()).inflate(
                R.layout.feelingwall_select_photo_row, viewGroup, false);

        FeelingWallSelectPhotoViewHolder vh = new FeelingWallSelectPhotoViewHolder(view);

        // Starts hidden, but bind still sets it for every photo because recycled holders carry
        // their previous state.
        vh.selectedOverlay.setVisibility(View.INVISIBLE);
        vh.photoContainer.setOnClickListener(clickListener);

        return vh;

    }


    @Override
    public void bindCursorToViewHolder(RecyclerView.ViewHolder holder, Cursor cursor) {

        if (cursor == null) {
            return;
        }

        FeelingWallSelectPhotoViewHolder rvHolder = (FeelingWallSelectPhotoViewHolder) holder;


        ImageUtility.clear(context3,rvHolder.imageView);

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(itemWidth, itemHeight);

        // set margin for row column item

        if ((cursor.getPosition() % 4 == 0) || (cursor.getPosition() % 4 == 1) || (cursor.getPosition() % 4 == 2)) {
            // Positions with remainder 0, 1 or 2 modulo 4 get only left and top margins of 3.
            // Every fourth position, with remainder 3, also gets a right margin. For example,
            // position 7 gives 7 % 4 = 3, so its margins are (3, 3, 3, 0).
            layoutParams.setMargins(3, 3, 0, 0);
        }
        else {
            layoutParams.setMargins(3, 3, 3, 0);
        }

        rvHolder.imageView.setLayoutParams(layoutParams);
        rvHolder.imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);


        // Throws if the cursor has no thumbnail DATA column; the value is used as a local file
        // path.
        String data = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Thumbnails.DATA));


        ImageUtility.loadFile(context3,new File(data),rvHolder.imageView,R.drawable.image_default_square,R.drawable.image_default_square);

        String id = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID));



        // Ids are compared as strings, matching how updateSelectedIds stores them.
        if (selectedIds.contains(id)) {
            rvHolder.selectedOverlay.setVisibility(View.VISIBLE);
        }
        else {
            rvHolder.selectedOverlay.setVisibility(View.INVISIBLE);
        }


        // Both tags are rewritten on each bind, so a recycled container always points at its
        // current photo.
        rvHolder.photoContainer.setTag(R.id.tag_photo_id, id);
        rvHolder.photoContainer.setTag(R.id.tag_photo_url, data);

    }




}
