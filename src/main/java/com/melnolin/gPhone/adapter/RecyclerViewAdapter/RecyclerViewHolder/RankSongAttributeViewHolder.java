/*
 * Holds one ranking card made up of title, card, two covers and a more area, plus five repeated
 * song entries. Each entry is a container found by id. addRankSongHolder searches inside that
 * container for the shared rs_ child ids and wraps the results in a RankSongViewHolder appended to
 * rankSongHolders. List position therefore follows call order, from the first container to the
 * fifth.
 */
package com.melnolin.gPhone.adapter.RecyclerViewAdapter.RecyclerViewHolder;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.tordenia.ui.RadiusImageView.RadiusImageView;
import com.melnolin.gPhone.R;

import java.util.ArrayList;

public class RankSongAttributeViewHolder extends RecyclerView.ViewHolder {
    public TextView titleTextView;
    public CardView cardView;
    public LinearLayout listLayout;
    public RelativeLayout firstSongLayout;
    public RadiusImageView firstCoverImage;
    public RadiusImageView secondCoverImage;
    public LinearLayout moreLayout;
    /**
     * Initialized at declaration so the list exists before the constructor body appends to it.
     * After construction it holds five entries, with index 0 for the first container and index 4
     * for the fifth.
     */
    public ArrayList<RankSongViewHolder> rankSongHolders = new ArrayList<>();

    public RankSongAttributeViewHolder(View v) {
        super(v);

        titleTextView = v.findViewById(R.id.content_textview);
        cardView = v.findViewById(R.id.v_midify_cardview);
        listLayout = v.findViewById(R.id.v_midify_playlist_layout);
        firstSongLayout = v.findViewById(R.id.v_midify_music_layout);
        firstCoverImage = v.findViewById(R.id.v_midify_mask_coverimage);
        secondCoverImage = v.findViewById(R.id.v_midify_coverimage);
        addRankSongHolder(v, R.id.v_ranksong_first_content);
        // This lookup sits between two entry calls, but it never touches rankSongHolders, so it
        // does not change the order of entries.
        moreLayout = v.findViewById(R.id.v_midify_ranksong_more_linearlayout);
        addRankSongHolder(v, R.id.v_ranksong_second_content);
        addRankSongHolder(v, R.id.v_ranksong_third_content);
        addRankSongHolder(v, R.id.v_ranksong_fourth_content);
        addRankSongHolder(v, R.id.v_ranksong_fifth_content);
    }

    /**
     * Searching inside the container rather than the whole row is what lets all five entries reuse
     * the same child ids; a row-wide search would return the first match every time. If res is not
     * in the layout, v.findViewById returns null and the next line throws NullPointerException, so
     * every container id passed here must exist.
     */
    private void addRankSongHolder(View v, int res) {
        RankSongViewHolder holder = new RankSongViewHolder();
        holder.mRSRelativeLayout = v.findViewById(res);
        holder.mRSMaskRadiusImageView = holder.mRSRelativeLayout.findViewById(R.id.rs_mask_image);
        holder.mRSLinearLayout = holder.mRSRelativeLayout.findViewById(R.id.rs_content_linear);
        holder.mRSNumberTextView = holder.mRSRelativeLayout.findViewById(R.id.rs_number_textview);
        holder.mRSRadiusImageView = holder.mRSRelativeLayout.findViewById(R.id.rs_radius_image);
        holder.mRSSongAndSingerLinearLayout = holder.mRSRelativeLayout.findViewById(R.id.rs_content_song_singer_linear);
        holder.mRSSongTextView = holder.mRSRelativeLayout.findViewById(R.id.rs_str_song_textview);
        holder.mRSSingerTextView = holder.mRSRelativeLayout.findViewById(R.id.rs_str_singer_textview);
        holder.mRSUnderLineImageView = holder.mRSRelativeLayout.findViewById(R.id.rs_underline_imageview);
        rankSongHolders.add(holder);
    }

    /**
     * A plain field holder, not a RecyclerView.ViewHolder. As a non-static inner class, each
     * instance keeps a reference to the enclosing holder, and here it is created only by
     * addRankSongHolder.
     */
    public class RankSongViewHolder{
        public RelativeLayout mRSRelativeLayout;
        public RadiusImageView mRSMaskRadiusImageView;
        public LinearLayout mRSLinearLayout;
        public TextView mRSNumberTextView;
        public RadiusImageView mRSRadiusImageView;
        public LinearLayout mRSSongAndSingerLinearLayout;
        public TextView mRSSongTextView;
        public TextView mRSSingerTextView;
        public ImageView mRSUnderLineImageView;
    }
}
