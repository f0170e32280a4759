/*
 * Shows recognition results as fixed-size cards in a RecyclerView, one card per RecognizedSong.
 * onCreateViewHolder inflates the card and sizes the card and its inner parts from the width and
 * height given to the constructor. It also attaches the shared click listener to three inner
 * layouts. onBindViewHolder then resets the recycled holder, fills the text, cover and score for a
 * position, and tags the three clickable layouts with that position so the listener can tell which
 * item was tapped. Whether a song object is attached decides which layouts are visible.
 */
package com.melnolin.gPhone.adapter.RecyclerViewAdapter.MelnolinRecyclerViewAdapter.ToasterStyle;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.tordenia.ui.RecyclerViewAdapter.RecyclerViewListAdapter;
import com.tordenia.utility.ImageUtility;
import com.melnolin.ACRCloud.RecognizedSong;
import com.melnolin.gPhone.R;
import com.melnolin.gPhone.adapter.RecyclerViewAdapter.RecyclerViewHolder.ToasterStyle.ACRCloudViewHolder;
import com.spreada.utils.chinese.ZHConverter;

import java.util.ArrayList;

public class ACRCloudRVLAdapter extends RecyclerViewListAdapter {

    //member parameter
    private Context context4;
    /**
     * Shared by every card and attached to the first, second and third layouts, whose tag holds
     * the adapter position.
     */
    private View.OnClickListener clickListener;

    /**
     * Card size in pixels; itemWidth also sets the sizes of the inner square, the icon and the
     * second layout.
     */
    private int itemWidth, itemHeight;

    public ACRCloudRVLAdapter(Context context , ArrayList<RecognizedSong> items, View.OnClickListener onClickListener, int width, int height){
        super(context, items);
        this.context4 = context;
        this.clickListener = onClickListener;
        this.itemWidth = width;
        this.itemHeight = height;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        if(isFixedView(holder)) return;
        if(getItems()==null) return;
        ACRCloudViewHolder viewHolder = (ACRCloudViewHolder)holder;

        // A recycled holder can still show the previous item's cover and text, so every field is
        // reset before this item is read.
        ImageUtility.clear(context4, viewHolder.firstImage);
        viewHolder.firstImage.setImageResource (R.drawable.bg_placeholder_album_h2);
        viewHolder.titleText.setText("");
        viewHolder.titleText.setSelected(true);
        viewHolder.subtitleText.setText("");
        viewHolder.subtitleText.setSelected(true);
        viewHolder.timeText.setText("");

        RecognizedSong recognizedSong = (RecognizedSong) getItem(position);

        // With a song attached, the cover and the first and second layouts show and the third is
        // hidden; without one it is the reverse, so only the third layout can be tapped.
        if (recognizedSong.getSong() != null) {
            ImageUtility.loadUrlCentered(context4, recognizedSong.getSong().getImageUrl(), viewHolder.firstImage, R.drawable.bg_placeholder_album_h2, R.drawable.bg_placeholder_album_h2);
            viewHolder.firstLayout.setVisibility(View.VISIBLE);
            viewHolder.secondLayout.setVisibility(View.VISIBLE);
            viewHolder.firstImage.setVisibility(View.VISIBLE);
            viewHolder.thirdLayout.setVisibility(View.INVISIBLE);
        } else {
            viewHolder.firstLayout.setVisibility(View.INVISIBLE);
            viewHolder.secondLayout.setVisibility(View.INVISIBLE);
            viewHolder.firstImage.setVisibility(View.INVISIBLE);
            viewHolder.thirdLayout.setVisibility(View.VISIBLE);
        }

        // The subtitle joins singer and album with " | ": singer "A" and album "B" give "A | B",
        // album "B" alone gives "B", and neither gives an empty string.
        String title = ZHConverter.convert(recognizedSong.getSongName(),0);
        String subtitle = "";
        if(!TextUtils.isEmpty(recognizedSong.getSingerName())){
            subtitle = ZHConverter.convert(recognizedSong.getSingerName(),0) ;
        }
        if(!TextUtils.isEmpty(recognizedSong.getAlbumName())) {
            String albumName = ZHConverter.convert(recognizedSong.getAlbumName(), 0);
            if(!TextUtils.isEmpty(subtitle)){
                subtitle+=" | "+albumName;
            }else{
                subtitle=albumName;
            }
        }
        viewHolder.titleText.setText(title);
        viewHolder.subtitleText.setText(subtitle);


        // The footer stays hidden unless a score is present; a score of "87" is shown as "87%".
        viewHolder.footerLayout.setVisibility(View.INVISIBLE);


        if(!TextUtils.isEmpty(recognizedSong.getScore())){
            viewHolder.footerLayout.setVisibility(View.VISIBLE);
            viewHolder.timeText.setText(recognizedSong.getScore()+"%");
        }

        // The listener gets the position rather than the item, so it has to look the item up in
        // the list when the click happens.
        viewHolder.firstLayout.setTag(position);
        viewHolder.thirdLayout.setTag(position);
        viewHolder.secondLayout.setTag(position);

    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder fixedViewHolder = getFixedViewHolder(viewType);
        // Fixed views from the base adapter are returned as they are, without the card sizing
        // below.
        if(fixedViewHolder!=null) return fixedViewHolder;
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_acrcloud_sound_wave_v2, parent, false);

        //after initializing layout then we target each elements inside layout
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(itemWidth, itemHeight);
        view.setLayoutParams(params);

        ACRCloudViewHolder holder = new ACRCloudViewHolder(view);
        // Sizes come from itemWidth: for 300 px the first layout is 300x300, the icon is 90x90
        // with 30 px margins, and the second layout is 180x75.
        LinearLayout.LayoutParams firstParams = new LinearLayout.LayoutParams(itemWidth, itemWidth);
        firstParams.gravity = Gravity.CENTER;
        holder.firstLayout.setLayoutParams(firstParams);

        RelativeLayout.LayoutParams firstIconParams = new RelativeLayout.LayoutParams((int)(itemWidth*0.3f),(int)(itemWidth*0.3f));
        firstIconParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        firstIconParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        int margin = (int)(itemWidth*0.1f);
        firstIconParams.setMargins(margin,margin,margin,margin);
        holder.firstIcon.setLayoutParams(firstIconParams);

        LinearLayout.LayoutParams secondParams = new LinearLayout.LayoutParams((int)(itemWidth*0.6f), (int)(itemWidth*0.25f));
        secondParams.gravity = Gravity.CENTER_HORIZONTAL;
        holder.secondLayout.setLayoutParams(secondParams);

        // Without a listener the three layouts get no click handling.
        if(clickListener!=null) {
            holder.firstLayout.setOnClickListener(clickListener);
            holder.thirdLayout.setOnClickListener(clickListener);
            holder.secondLayout.setOnClickListener(clickListener);
        }
        return holder;
    }
}
