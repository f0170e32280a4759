/*
 * Holds the views of one waiting-to-listen podcast row behind private fields with public getters
 * and setters, rather than public fields. The constructor resolves each id and routes the result
 * through the matching setter. A setter can also be called later to point a field at a different
 * view. Each getter returns whatever the field currently holds, which is null if the id was absent
 * from the row.
 */
package com.melnolin.gPhone.adapter.RecyclerViewAdapter.RecyclerViewHolder;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.tordenia.ui.RadiusImageView.RadiusImageView;
import com.melnolin.gPhone.R;

public class PodcastWaitingToListenViewHolder extends RecyclerView.ViewHolder{
    private LinearLayout rootLayout;
    private ImageView playImage;
    private ImageView statusImage;
    private ImageView shareImage;
    private ImageView moreImage;
    private LinearLayout actionLayout;
    private ImageView likeImage;
    private TextView subtitleTextView;
    private TextView titleTextView;
    private TextView durationTextView;
    private RadiusImageView coverImage;

    /**
     * The explicit casts narrow the result of findViewById to each setter's parameter type. A view
     * of another class at an id throws ClassCastException during construction, while a missing id
     * yields null, which the cast passes through.
     */
    public PodcastWaitingToListenViewHolder(View itemView) {
        super(itemView);

        // Because these setters are public and called from the constructor, a subclass that
        // overrides one would have its override run before the subclass's own field initializers.
        setRootLayout((LinearLayout) itemView.findViewById(R.id.song_item_layout));
        setCoverImage((RadiusImageView) itemView.findViewById(R.id.cover_image));
        setStatusImage((ImageView) itemView.findViewById(R.id.heart_image));
        setShareImage((ImageView) itemView.findViewById(R.id.share_image));
        setLikeImage((ImageView) itemView.findViewById(R.id.play_image));
        setTitleTextView((TextView) itemView.findViewById(R.id.waiting_title_textview));
        setSubtitleTextView((TextView) itemView.findViewById(R.id.waiting_subtitle_textview));
        setDurationTextView((TextView) itemView.findViewById(R.id.waiting_duration_textview));
        setActionLayout((LinearLayout) itemView.findViewById(R.id.waiting_action_layout));
        setPlayImage((ImageView) itemView.findViewById(R.id.action_delete_image));
        setMoreImage((ImageView) itemView.findViewById(R.id.more_image));
    }

    /**
     * The getters perform no lookup or copy; they hand back the exact view reference stored by the
     * setter, and that view still belongs to the row this holder was built from.
     */
    public ImageView getPlayImage() {
        return playImage;
    }

    public ImageView getStatusImage() {
        return statusImage;
    }

    public ImageView getMoreImage() {
        return moreImage;
    }

    public LinearLayout getActionLayout() {
        return actionLayout;
    }

    public ImageView getLikeImage() {
        return likeImage;
    }

    public ImageView getShareImage() {
        return shareImage;
    }

    public RadiusImageView getCoverImage() {
        return coverImage;
    }

    public TextView getSubtitleTextView() {
        return subtitleTextView;
    }

    public TextView getTitleTextView() {
        return titleTextView;
    }

    public LinearLayout getRootLayout() {
        return rootLayout;
    }

    /**
     * The setters only swap the stored reference. They do not attach, detach or modify any view,
     * so the previously stored view stays in the row unchanged.
     */
    public void setPlayImage(ImageView playImage) {
        this.playImage = playImage;
    }

    public void setStatusImage(ImageView statusImage) {
        this.statusImage = statusImage;
    }

    public void setMoreImage(ImageView moreImage) {
        this.moreImage = moreImage;
    }

    public void setActionLayout(LinearLayout actionLayout) {
        this.actionLayout = actionLayout;
    }

    public void setLikeImage(ImageView likeImage) {
        this.likeImage = likeImage;
    }

    public void setShareImage(ImageView shareImage) {
        this.shareImage = shareImage;
    }

    public void setCoverImage(RadiusImageView coverImage) {
        this.coverImage = coverImage;
    }

    public void setSubtitleTextView(TextView subtitleTextView) {
        this.subtitleTextView = subtitleTextView;
    }

    public void setTitleTextView(TextView titleTextView) {
        this.titleTextView = titleTextView;
    }

    public void setRootLayout(LinearLayout rootLayout) {
        this.rootLayout = rootLayout;
    }

    public void setDurationTextView(TextView durationTextView) {
        this.durationTextView = durationTextView;
    }
}
