/*
 * Holds one song row and fills it from a Song. create builds the holder, attaches one shared click
 * listener to the MV icon, the play button and the whole row, and passes the title and MV icon
 * area to UIRowFactory. bind then loads the cover, sets the texts and colors, toggles the status
 * icons and stores tags for the click listener to read. Because rows are recycled, bind first
 * resets each color and icon to its default and then applies the song's own state.
 */
package com.melnolin.gPhone.adapter.RecyclerViewAdapter.RecyclerViewHolder;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.tordenia.ui.RadiusImageView.RadiusImageView;
import com.tordenia.utility.FileUtility;
import com.tordenia.utility.ImageUtility;
import com.melnolin.gPhone.R;
import com.melnolin.gPhone.view.UIRowFactory;
import com.melnolin.model.LocalSong;
import com.melnolin.model.Song;
import com.melnolin.provider.MelnolinContentManager;

import java.io.File;

public class UiListSongViewHolder extends RecyclerView.ViewHolder {
    private static final String TAG = "UiListSongViewHolder";

    // 根布局
    private LinearLayout rootLayout;
    // 歌名旁图标布局
    private LinearLayout mvLayout;
    // MV提示图标
    private ImageView mvImage;
    // 播放按钮
    private ImageView playImage;
    // 封面图片
    private RadiusImageView coverImage;
    // 标题
    private TextView titleText;
    // 描述
    private TextView subtitleText;

    /**
     * Shown by bind only when the content provider reports a local copy of the song.
     */
    private ImageView downloadIcon;

    /**
     * Looked up in the constructor but not touched by bind.
     */
    private TextView durationText;



    // 额外图标
    private ImageView extraImage;
    /**
     * bind hides this on every path, since both of its branches set GONE.
     */
    private ImageView addImage;
    /**
     * Shown by bind only when the song's file path is exactly the string "1".
     */
    private ImageView moreImage;
    /**
     * 设置标题
     */
    public void setTitleText(TextView titleText) {
        this.titleText = titleText;
    }

    /**
     * 设置根布局
     */
    public void setRootLayout(LinearLayout rootLayout) {
        this.rootLayout = rootLayout;
    }

    public void setDurationText(TextView durationText) {
        this.durationText = durationText;
    }
    /**
     * Only looks up child views; create and bind attach the listeners and data.
     */
    public UiListSongViewHolder(View view) {
        super(view);

        setRootLayout((LinearLayout) view.findViewById(R.id.song_list_item_root_layout));
        setCoverImage((RadiusImageView) view.findViewById(R.id.song_list_cover_image));
        setDownloadIcon((ImageView) view.findViewById(R.id.song_list_download_icon));
        setMvImage((ImageView) view.findViewById(R.id.song_list_mv_image));
        setPlayImage((ImageView) view.findViewById(R.id.song_list_play_image));
        setTitleText((TextView) view.findViewById(R.id.song_list_item_title_text));
        setSubtitleText((TextView) view.findViewById(R.id.song_list_subtitle_text));
        setDurationText((TextView) view.findViewById(R.id.duration_text));
        setExtraImage((ImageView) view.findViewById(R.id.song_list_item_extra_image));
        setMvLayout((LinearLayout) view.findViewById(R.id.song_list_mv_layout));
        setAddImage((ImageView) view.findViewById(R.id.song_list_item_add_image));
        setMoreImage((ImageView) view.findViewById(R.id.song_list_item_more_image));
    }

    /**
     * One listener receives clicks from three views that bind tags differently: the MV and play
     * icons carry the Song, and the root carries the row index. The listener must therefore check
     * the view or the tag type to know which one was tapped.
     */
    public static UiListSongViewHolder create(View view, View.OnClickListener clickListener) {
        UiListSongViewHolder holder = new UiListSongViewHolder(view);

        holder.getMvImage().setOnClickListener(clickListener);
        holder.getPlayImage().setOnClickListener(clickListener);
        holder.getRootLayout().setOnClickListener(clickListener);
        UIRowFactory.updateSongNameIconLayout(view.getContext(),holder.getTitleText(), holder.getMvLayout());

        return holder;
    }

    // 加载封面图片
    private static void loadCover(Context context, UiListSongViewHolder holder, Song song, int imageType) {
        // An imageType of 222 hides the cover and loads an empty URL with the placeholder.
        // Otherwise the cover is shown and loaded from getImageUrl(). The exception is a LocalSong
        // with imageType 111 whose getLyricPath file exists, which is loaded from that file and
        // returns early.
        if (imageType == 222) {
            holder.getCoverImage().setVisibility(View.GONE);
            ImageUtility.loadUrl(context, "", holder.getCoverImage(), R.drawable.ic_album_placeholder, R.drawable.ic_album_placeholder, true);
        } else {
            holder.getCoverImage().setVisibility(View.VISIBLE);
            if (song instanceof LocalSong) {
                LocalSong localSong = (LocalSong) song;
                if(imageType == 111 && FileUtility.exists(localSong.getLyricPath())) {
                    ImageUtility.loadFile(context, new File(localSong.getLyricPath()), holder.getCoverImage(), R.drawable.ic_album_placeholder, R.drawable.ic_album_placeholder);
                    return;
                }
            }

            // Reached for songs that are not local, for other imageType values and when the local
            // file is missing; the album placeholder serves as both the loading and the error
            // image.
            ImageUtility.loadUrl(context, song.getImageUrl(), holder.getCoverImage(), R.drawable.ic_album_placeholder, R.drawable.ic_album_placeholder, true);
        }
    }

    // 为UI控件加载数据
    public static UiListSongViewHolder bind(Context context, UiListSongViewHolder viewHolder, Song song, int index, int imageType) {
        // 加载封面图
        loadCover(context, viewHolder, song, imageType);

        // 设置标题
        viewHolder.getTitleText().setText(song.getTitle());
        // 设置描述
        viewHolder.getSubtitleText().setText(song.getAlbum() + " | " + song.getAuthor());

        // 设置默认文字颜色
        viewHolder.getTitleText().setTextColor(context.getResources().getColorStateList(R.color.selector_song_list_title_text));
        // The subtitle set above joins album and author with " | ", e.g. "Live | Band"; string
        // concatenation writes a null album or author as "null".
        viewHolder.getSubtitleText().setTextColor(context.getResources().getColorStateList(R.color.selector_song_list_subtitle_text));

        // 设置无效歌曲
        if (!song.isValidType()) {
            // Applied after the defaults, so it overrides them when isValidType() is false. The
            // reset above keeps a recycled row from carrying this color over to a valid song.
            viewHolder.getTitleText().setTextColor(context.getResources().getColorStateList(R.color.color_title_c10));
            viewHolder.getSubtitleText().setTextColor(context.getResources().getColorStateList(R.color.color_title_c10));
        }

        // Each indicator is hidden first and shown only when its condition holds, so no visibility
        // carries over from the song a recycled row showed before.
        viewHolder.getAddImage().setVisibility(View.GONE);
        if (song.getSourceType() == 2) {
            viewHolder.getAddImage().setVisibility(View.GONE);
        }

        viewHolder.getMoreImage().setVisibility(View.GONE);
        if(TextUtils.equals("1", song.getFilePath())) {
            viewHolder.getMoreImage().setVisibility(View.VISIBLE);
        }

        viewHolder.getMvImage().setVisibility(View.GONE);
        // The Song is stored on the MV icon only when the icon is shown, so a hidden icon can
        // still hold the tag from an earlier bind.
        if (song.hasHash()) {
            viewHolder.getMvImage().setVisibility(View.VISIBLE);
            viewHolder.getMvImage().setTag(song);
            Log.e(TAG, "UISongListViewHolder getMvImg:" + song.getTitle());
        }

        viewHolder.getDownloadIcon().setVisibility(View.GONE);
        // Runs a content resolver lookup by the song's guid on every bind.
        if(MelnolinContentManager.hasLocalSong(context.getContentResolver(),song.getGuid())){
            viewHolder.getDownloadIcon().setVisibility(View.VISIBLE);
        }

        viewHolder.getExtraImage().setVisibility(View.GONE);

        // These are the tags the shared click listener reads: the play icon gets the Song, and the
        // root layout gets the row index passed in.
        viewHolder.getPlayImage().setTag(song);
        viewHolder.getRootLayout().setTag(index);
        return viewHolder;
    }

    public ImageView getAddImage() {
        return addImage;
    }

    public ImageView getDownloadIcon() {
        return downloadIcon;
    }

    public ImageView getExtraImage() {
        return extraImage;
    }

    public ImageView getMoreImage() {
        return moreImage;
    }

    public LinearLayout getMvLayout() {
        return mvLayout;
    }

    public ImageView getPlayImage() {
        return playImage;
    }

    public ImageView getMvImage() {
        return mvImage;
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

    public TextView getDurationText() {
        return durationText;
    }
    public void setAddImage(ImageView addImage) {
        this.addImage = addImage;
    }

    public void setDownloadIcon(ImageView downloadIcon) {
        this.downloadIcon = downloadIcon;
    }

    public void setExtraImage(ImageView extraImage) {
        this.extraImage = extraImage;
    }

    public void setMoreImage(ImageView moreImage) {
        this.moreImage = moreImage;
    }

    public void setMvLayout(LinearLayout mvLayout) {
        this.mvLayout = mvLayout;
    }

    public void setPlayImage(ImageView playImage) {
        this.playImage = playImage;
    }

    public void setMvImage(ImageView mvImage) {
        this.mvImage = mvImage;
    }

    public void setCoverImage(RadiusImageView coverImage) {
        this.coverImage = coverImage;
    }

    public void setSubtitleText(TextView subtitleText) {
        this.subtitleText = subtitleText;
    }

}
