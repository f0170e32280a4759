/*
 * Binds one song row: the static bind finds every child view of a row once, builds a fresh
 * SongViewHolder holding them, attaches one shared click listener, and stores the holder as the
 * row view's tag; bindSong then fills that holder's views from a Song. bindSong reads the holder's
 * views through its getters, so it needs a holder whose views were set, such as one made by bind.
 * The getters and setters expose the private view fields and the data and position kept from bind.
 */
package app.ui.holder;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melnolin.gPhone.R;
import com.tordenia.ui.RadiusImageView.RadiusImageView;
import com.melnolin.gPhone.view.UIRowFactory;
import com.melnolin.model.Song;
import com.melnolin.provider.MelnolinContentManager;

import java.util.ArrayList;

public class SongViewHolder {
    private static final String TAG = "g";
    private LinearLayout rowLayout;
    private RadiusImageView coverImage;
    private ImageView trailingImage;
    private ImageView mvImage;
    private ImageView playImage;
    private ImageView downloadImage;
    private ImageView flagImage;
    private LinearLayout rightLayout;
    private TextView titleText;
    private TextView subtitleText;
    private TextView durationText;
    private Object data;
    private int position;

    /**
     * Builds a new holder for view on each call, sets songs as its data and pos as its position,
     * and returns the same view. All eleven lookups run before any getter is used; a missing id
     * leaves that field null, and a later use of the play, MV, row, title or right-layout field
     * would then throw NullPointerException.
     */
    public static View bind(View view, ArrayList<Song> songs, int pos, View.OnClickListener onClickListener) {
        SongViewHolder holder = new SongViewHolder();
        holder.setRowLayout((LinearLayout) view.findViewById(R.id.song_row_layout));
        holder.setCoverImage((RadiusImageView) view.findViewById(R.id.song_fileimage));
        holder.setDownloadImage((ImageView) view.findViewById(R.id.song_download));
        holder.setMvImage((ImageView) view.findViewById(R.id.song_laserimage));
        holder.setPlayImage((ImageView) view.findViewById(R.id.song_moreimage));
        holder.setTitleText((TextView) view.findViewById(R.id.song_filename));
        holder.setSubtitleText((TextView) view.findViewById(R.id.song_artistname));
        holder.setDurationText((TextView) view.findViewById(R.id.duration));
        holder.setRightLayout((LinearLayout) view.findViewById(R.id.song_right_layout));
        holder.setTrailingImage((ImageView) view.findViewById(R.id.song_flag));
        holder.setFlagImage((ImageView) view.findViewById(R.id.song_flag_color));

        holder.setData(songs);
        // Worked cases: size 1 and pos 4 tags song 0; size 3 and pos 1 tags song 1; size 3 and pos
        // 3, or an empty list, sets no tag. A negative pos with two or more songs reaches
        // songs.get and throws IndexOutOfBoundsException.
        if (songs.size() == 1) {
            // a single song is tagged whatever the position
            holder.getPlayImage().setTag(songs.get(0));
        } else if (songs.size() > pos) {
            holder.getPlayImage().setTag(songs.get(pos));
        }
        holder.setPosition(pos);
        // The same listener serves the MV image, play image and row, so it has to tell them apart
        // by the clicked view; the play image carries its song as tag from the step above and the
        // MV image gets one in bindSong.
        holder.getMvImage().setOnClickListener(onClickListener);
        holder.getPlayImage().setOnClickListener(onClickListener);
        holder.getRowLayout().setOnClickListener(onClickListener);

        // Stores the holder on the row view so code holding only the view can get it back through
        // getTag.
        view.setTag(holder);
        // Runs after the holder is set up and receives the title text and right layout found
        // above, along with the view's context.
        UIRowFactory.updateSongNameIconLayout(view.getContext(), holder.getTitleText(), holder.getRightLayout());
        return view;
    }

    /**
     * Fills the holder's views from song and returns the same holder. Each optional icon is first
     * set to GONE and then shown only when its check passes, so the result depends on this song
     * alone and not on what the views showed before.
     */
    public static SongViewHolder bindSong(Context context, SongViewHolder holder, Song song) {
        holder.getTitleText().setText(song.getTitle());
        // The subtitle joins album and author with a bar, e.g. album Blue and author Ann give
        // "Blue | Ann"; a null part shows as "null" through string concatenation.
        holder.getSubtitleText().setText(song.getAlbum() + " | " + song.getAuthor());

        // Normal colours are set first and grey replaces both only for a song whose isValidType is
        // false, so a valid song always ends with the orange-press and negro-dis colour lists.
        holder.getTitleText().setTextColor(context.getResources().getColorStateList(R.color.text_orange_press_color));
        holder.getSubtitleText().setTextColor(context.getResources().getColorStateList(R.color.text_negro_dis_color));

        if (!song.isValidType()) {
            holder.getTitleText().setTextColor(context.getResources().getColorStateList(R.color.text_grey_color));
            holder.getSubtitleText().setTextColor(context.getResources().getColorStateList(R.color.text_grey_color));
        }

        holder.getTrailingImage().setVisibility(View.GONE);

        // Only source type 2 shows the trailing image; any other value leaves it GONE.
        if (song.getSourceType() == 2) {
            holder.getTrailingImage().setVisibility(View.VISIBLE);
        }

        holder.getFlagImage().setVisibility(View.GONE);
        // TextUtils.equals is null-safe, so a null file path leaves the flag hidden; only the
        // exact string "1" shows it.
        if (TextUtils.equals("1", song.getFilePath())) {
            holder.getFlagImage().setVisibility(View.VISIBLE);
        }

        holder.getMvImage().setVisibility(View.GONE);
        // Tags the MV image with the song only when it becomes visible, so the listener from bind
        // can read the song from it; when hasHash is false the image keeps whatever tag it had.
        if (song.hasHash()) {
            holder.getMvImage().setVisibility(View.VISIBLE);
            holder.getMvImage().setTag(song);
            Log.e(TAG, "UISongListViewHolder getMvImg:" + song.getTitle());
        }

        holder.getDownloadImage().setVisibility(View.GONE);
        // Asks MelnolinContentManager.hasLocalSong, with the context's content resolver and the
        // song's guid, whether to show the download image; this call runs on every bind of the
        // row.
        if (MelnolinContentManager.hasLocalSong(context.getContentResolver(), song.getGuid())) {
            holder.getDownloadImage().setVisibility(View.VISIBLE);
        }
        return holder;
    }

    public ImageView getTrailingImage() {
        return trailingImage;
    }

    public Object getData() {
        return data;
    }

    public ImageView getDownloadImage() {
        return downloadImage;
    }

    public ImageView getFlagImage() {
        return flagImage;
    }

    public LinearLayout getRightLayout() {
        return rightLayout;
    }

    public ImageView getPlayImage() {
        return playImage;
    }

    public ImageView getMvImage() {
        return mvImage;
    }

    public LinearLayout getRowLayout() {
        return rowLayout;
    }

    public TextView getSubtitleText() {
        return subtitleText;
    }

    public TextView getTitleText() {
        return titleText;
    }

    public int getPosition() {
        return position;
    }

    public void setTrailingImage(ImageView trailingImage) {
        this.trailingImage = trailingImage;
    }

    public void setData(Object data) {
        this.data = data;
    }

    public void setDownloadImage(ImageView downloadImage) {
        this.downloadImage = downloadImage;
    }

    public void setFlagImage(ImageView flagImage) {
        this.flagImage = flagImage;
    }

    public void setRightLayout(LinearLayout rightLayout) {
        this.rightLayout = rightLayout;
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

    public void setRowLayout(LinearLayout rowLayout) {
        this.rowLayout = rowLayout;
    }

    public void setSubtitleText(TextView subtitleText) {
        this.subtitleText = subtitleText;
    }

    public void setTitleText(TextView titleText) {
        this.titleText = titleText;
    }

    public void setDurationText(TextView durationText) {
        this.durationText = durationText;
    }

    public void setPosition(int position) {
        this.position = position;
    }
}
