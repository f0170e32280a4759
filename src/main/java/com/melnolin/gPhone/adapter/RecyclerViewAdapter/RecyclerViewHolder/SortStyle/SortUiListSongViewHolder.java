/*
 * Holds and fills the views of one song row in a sort-style list. createHolder wraps an inflated
 * row, attaches one shared click listener to the video icon, the more icon and the row itself, and
 * sets the starting look. bindSong then copies one Song into those views each time the row shows a
 * new song. Because one listener serves three views, bindSong tags them so the clicked view
 * carries its own data.
 */
package com.melnolin.gPhone.adapter.RecyclerViewAdapter.RecyclerViewHolder.SortStyle;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.tordenia.ui.RadiusImageView.RadiusImageView;
import com.tordenia.utility.ImageUtility;
import com.melnolin.gPhone.R;
import com.melnolin.gPhone.view.UIRowFactory;
import com.melnolin.model.Song;
import com.melnolin.provider.MelnolinContentManager;

import touch.TouchStateViewHolder;

public class SortUiListSongViewHolder extends RecyclerView.ViewHolder implements TouchStateViewHolder
{
    private final static String TAG = SortUiListSongViewHolder.class.getSimpleName();
    private LinearLayout rootLayout;
    private RadiusImageView coverImage;
    private ImageView downloadIcon;
    private ImageView mvIcon;
    private ImageView moreIcon;
    private TextView titleText;
    private TextView subtitleText;
    private TextView durationText;
    private ImageView playIcon;
    private LinearLayout actionLayout;
    private ImageView badgeIcon;
    private ImageView explicitIcon;

    /**
     * Each lookup is cast to its widget type and stored through a setter. A cast throws
     * ClassCastException if the layout puts a different widget under that id.
     */
    public SortUiListSongViewHolder(View itemView)
    {
        super(itemView);

        setRootLayout((LinearLayout) itemView.findViewById(R.id.list_layout));
        setCoverImage((RadiusImageView) itemView.findViewById(R.id.ui_layout_item_music_rec_img));
        setDownloadIcon((ImageView) itemView.findViewById(R.id.download_file_tab));
        setMvIcon((ImageView) itemView.findViewById(R.id.mv_play));
        setMoreIcon((ImageView) itemView.findViewById(R.id.more_row_img_btn));
        setTitleText((TextView) itemView.findViewById(R.id.track_name_text));
        setSubtitleText((TextView) itemView.findViewById(R.id.song_artist_text));
        setDurationText((TextView) itemView.findViewById(R.id.song_duration_text));
        setPlayIcon((ImageView) itemView.findViewById(R.id.id_icon_img));

        setActionLayout((LinearLayout) itemView.findViewById(R.id.id_song_info_rl));
        setBadgeIcon((ImageView) itemView.findViewById(R.id.flag_img));
        setExplicitIcon((ImageView) itemView.findViewById(R.id.id_rating_info_img));
    }

    /**
     * The view must come from the song row layout, because setOnClickListener on a missing mv,
     * more or row view throws NullPointerException. The more icon starts hidden and the play icon
     * visible, but bindSong hides the play icon again.
     */
    public static SortUiListSongViewHolder createHolder(View view, View.OnClickListener listener)
    {
        SortUiListSongViewHolder holder = new SortUiListSongViewHolder(view);
        holder.getMvIcon().setOnClickListener(listener);
        holder.getMoreIcon().setOnClickListener(listener);
        holder.getRootLayout().setOnClickListener(listener);

        holder.getMoreIcon().setVisibility(View.GONE);
        holder.getPlayIcon().setVisibility(View.VISIBLE);

        holder.getRootLayout().setBackgroundColor(Color.TRANSPARENT);
        UIRowFactory.updateSongNameIconLayout(view.getContext(), holder.getTitleText(), holder.getActionLayout());

        return holder;
    }

    /**
     * Each optional view is reset to its default before the song is tested, because a recycled
     * holder may still show icons from the song it held last. The same holder that was passed in
     * is returned.
     */
    public static SortUiListSongViewHolder bindSong(Context context, SortUiListSongViewHolder holder, Song song, int isOffline)
    {
        ImageUtility.loadUrl(context, song.getImageUrl(), holder.getCoverImage(), R.drawable.id_brand_img, R.drawable.id_brand_img, true);
        holder.getCoverImage().setVisibility(View.VISIBLE);

        holder.getTitleText().setText(song.getSongName());
        // Artist and album are joined with a bar, so artist A and album B give "A | B". A null
        // name becomes the text "null" through string concatenation.
        holder.getSubtitleText().setText(song.getArtistName() + " | " + song.getAlbumName());

        // Normal colors are set first and then replaced for unplayable songs, so a recycled row
        // that last held an unplayable song gets its normal colors back.
        holder.getTitleText().setTextColor(context.getResources().getColorStateList(R.color.text_highlight_color));
        holder.getSubtitleText().setTextColor(context.getResources().getColorStateList(R.color.text_color_with_alpha));
        if (!song.isPlayable())
        {
            holder.getTitleText().setTextColor(context.getResources().getColorStateList(R.color.text_toast_color));
            holder.getSubtitleText().setTextColor(context.getResources().getColorStateList(R.color.text_toast_color));
        }

        // Each icon is hidden first and shown only when the song's field matches, so no icon
        // survives from a previous song. The badge shows only when getFiletype() returns 2.
        holder.getBadgeIcon().setVisibility(View.GONE);
        if (song.getFiletype() == 2)
        {
            holder.getBadgeIcon().setVisibility(View.VISIBLE);
        }

        holder.getExplicitIcon().setVisibility(View.GONE);
        // TextUtils.equals treats a null explicit flag as unequal to "1", so a song with no flag
        // keeps this icon hidden.
        if (TextUtils.equals("1", song.getExplicit()))
        {
            holder.getExplicitIcon().setVisibility(View.VISIBLE);
        }

        // music video
        holder.getMvIcon().setVisibility(View.GONE);
        if (song.hasMv())
        {
            holder.getMvIcon().setVisibility(View.VISIBLE);
            // The song is stored as the icon's tag so click handling can read it back from the
            // view. When hasMv is false the old tag stays, but the icon is GONE and receives no
            // clicks.
            holder.getMvIcon().setTag(song);

            Log.e(TAG, "UISongListViewHolder getMvImg:" + song.getSongName());
        }

        holder.getDownloadIcon().setVisibility(View.GONE);
        // Each bind asks the content provider, through the context's ContentResolver, whether this
        // song id is stored locally.
        if (MelnolinContentManager.hasLocalSong(context.getContentResolver(), song.getSongId()))
        {
            holder.getDownloadIcon().setVisibility(View.VISIBLE);
        }

        // The play icon made visible in createHolder is hidden on every bind, so it only shows
        // between creation and the first bind.
        holder.getPlayIcon().setVisibility(View.GONE);

        // The more icon gets the song and the row layout gets the holder under R.id.holder_id, so
        // a click on either one leads back to its data through getTag.
        holder.getMoreIcon().setTag(song);
        holder.getRootLayout().setTag(R.id.holder_id, holder);

        return holder;
    }

    public void setDurationText(TextView durationText)
    {
        this.durationText = durationText;
    }

    /**
     * Touch callbacks are empty for song rows as well.
     */
    @Override
    public void onTouchDown() {}

    @Override
    public void onTouchUp() {}

    public ImageView getBadgeIcon() {
        return badgeIcon;
    }

    public ImageView getDownloadIcon() {
        return downloadIcon;
    }

    public ImageView getPlayIcon() {
        return playIcon;
    }

    public ImageView getExplicitIcon() {
        return explicitIcon;
    }

    public LinearLayout getActionLayout() {
        return actionLayout;
    }

    public ImageView getMoreIcon() {
        return moreIcon;
    }

    public ImageView getMvIcon() {
        return mvIcon;
    }

    public RadiusImageView getCoverImage() {
        return coverImage;
    }

    public TextView getSubtitleText() {
        return subtitleText;
    }

    public TextView getTitleText() {
        return titleText;
    }

    public LinearLayout getRootLayout() {
        return rootLayout;
    }

    public void setBadgeIcon(ImageView badgeIcon) {
        this.badgeIcon = badgeIcon;
    }

    public void setDownloadIcon(ImageView downloadIcon) {
        this.downloadIcon = downloadIcon;
    }

    public void setPlayIcon(ImageView playIcon) {
        this.playIcon = playIcon;
    }

    public void setExplicitIcon(ImageView explicitIcon) {
        this.explicitIcon = explicitIcon;
    }

    public void setActionLayout(LinearLayout actionLayout) {
        this.actionLayout = actionLayout;
    }

    public void setMoreIcon(ImageView moreIcon) {
        this.moreIcon = moreIcon;
    }

    public void setMvIcon(ImageView mvIcon) {
        this.mvIcon = mvIcon;
    }

    public void setCoverImage(RadiusImageView coverImage) {
        this.coverImage = coverImage;
    }

    public void setSubtitleText(TextView subtitleText) {
        this.subtitleText = subtitleText;
    }

    public void setTitleText(TextView titleText) {
        this.titleText = titleText;
    }

    public void setRootLayout(LinearLayout rootLayout) {
        this.rootLayout = rootLayout;
    }
}
