/*
 * Lists the songs of one recognition result from a Cursor, turning each row into a RecognizedSong
 * with fromCursor. Each row shows the song name, an album and singer line, an optional cover and a
 * local-play icon. Text is converted with ZHConverter to its TRADITIONAL form before display, and
 * rows whose song has no id are shown disabled. The listener from setRowClickListener is attached
 * during bind rather than at creation. Both the container and the more icon are tagged with the
 * RecognizedSong, so the listener gets the song whichever view was tapped.
 */
package com.melnolin.gPhone.adapter.RecyclerViewAdapter.MelnolinRecyclerViewAdapter;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.melnolin.gPhone.R;
import com.tordenia.ui.RecyclerViewAdapter.RecyclerViewCursorAdapter;
import com.tordenia.utility.ImageUtility;
import com.melnolin.ACRCloud.RecognizedSong;
import com.melnolin.gPhone.adapter.RecyclerViewAdapter.RecyclerViewHolder.MusicRecognizeSongListViewHolder;
import com.melnolin.gPhone.listener.MusicRecognizeSongListRowClickListener;
import com.melnolin.provider.MelnolinContentManager;
import com.spreada.utils.chinese.ZHConverter;

public class MusicRecognizeSongListRVCAdapter extends RecyclerViewCursorAdapter {

    private static final String TAG = MusicRecognizeSongListRVCAdapter.class.getSimpleName();



    /**
     * Null until setRowClickListener is called; because bind reattaches it, a listener set later
     * reaches each row as it is rebound.
     */
    private MusicRecognizeSongListRowClickListener rowClickListener = null;


    public MusicRecognizeSongListRVCAdapter(Context context, Cursor cursor) {

        super(context, cursor, 0);


    }


    /**
     * Joins album and singer with " | " when both are non-empty, and otherwise uses whichever one
     * is present, or an empty string when both are empty. For example, album "A" and singer "B"
     * give "A | B". An exception from the getters is printed, and the text built so far is still
     * converted and returned.
     */
    private String formatSongText(RecognizedSong song) {

        String text = "";
        try{
            String albumName = song.getAlbumName();
            String singerName = song.getSingerName();

            if (!TextUtils.isEmpty(albumName) && !TextUtils.isEmpty(singerName)) {
                text = albumName + " | " + singerName;
            }
            else if (!TextUtils.isEmpty(albumName) && TextUtils.isEmpty(singerName)) {
                text = albumName;
            }
            else if (TextUtils.isEmpty(albumName) && !TextUtils.isEmpty(singerName)) {
                text = singerName;
            }
        }
        catch(Exception ex){
            ex.printStackTrace();
        }

        return ZHConverter.convert(text, ZHConverter.TRADITIONAL);

    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {

        RecyclerView.ViewHolder holder = getFixedViewHolder(viewType);

        if (holder != null) {
            return holder;
        }

        View view = LayoutInflater.from(viewGroup.getContext()).inflate(
                R.layout.music_recognize_song_list_row, viewGroup, false);

        MusicRecognizeSongListViewHolder vh = new MusicRecognizeSongListViewHolder(view);

        // New rows hide the tag layout, and bind never changes it again.
        vh.tagLayout.setVisibility(View.GONE);
        vh.titleView.setText("");
        vh.artistView.setText("");

        return vh;


    }


    @Override
    public void bindCursorToViewHolder(RecyclerView.ViewHolder holder, Cursor cursor) {

        if (cursor == null) {
            return;
        }

        MusicRecognizeSongListViewHolder rvHolder = (MusicRecognizeSongListViewHolder) holder;

        RecognizedSong recognizedSong = RecognizedSong.fromCursor(cursor);

        String songName = recognizedSong.getSongName();
        songName = ZHConverter.convert(songName, ZHConverter.TRADITIONAL);

        rvHolder.titleView.setText(songName);
        rvHolder.artistView.setText(formatSongText(recognizedSong));
        // Enabled is reset to true on every bind because a recycled holder may have been disabled
        // for a song without an id.
        rvHolder.titleView.setEnabled(true);
        rvHolder.artistView.setEnabled(true);
        rvHolder.container.setEnabled(true);



        // An empty song id disables the texts and the container; the more icon keeps its listener
        // and stays enabled.
        if (TextUtils.isEmpty(recognizedSong.getSongId())) {
            rvHolder.titleView.setEnabled(false);
            rvHolder.artistView.setEnabled(false);
            rvHolder.container.setEnabled(false);


        }


        // Only a null URL hides the cover; an empty string is still passed to loadUrl and leaves
        // the view visible.
        if (recognizedSong.getSongPhotoUrl() != null) {
            ImageUtility.loadUrl(
                    context,recognizedSong.getSongPhotoUrl(),
                    rvHolder.coverImage,
                    R.drawable.image_default_landscape,R.drawable.image_default_landscape,
                    true);
            rvHolder.coverImage.setVisibility(View.VISIBLE);
        }
        else {
            rvHolder.coverImage.setVisibility(View.GONE);
        }


        // Show local tag if exist
            rvHolder.playIcon.setVisibility(View.GONE);
        // The play icon is hidden just above and shown only when hasLocalSong finds the song id
        // through the content resolver; this check runs on every bind.
        if (MelnolinContentManager.hasLocalSong(context.getContentResolver(), recognizedSong.getSongId())) {
            rvHolder.playIcon.setVisibility(View.VISIBLE);
        }


        // The listener current at bind time is attached, including null if none has been set.
        rvHolder.container.setOnClickListener(rowClickListener);
        rvHolder.moreIcon.setOnClickListener(rowClickListener);


        // The same RecognizedSong object tags both views, so either tap yields the same song.
        rvHolder.container.setTag(recognizedSong);
        rvHolder.moreIcon.setTag(recognizedSong);

    }


    public void setRowClickListener(MusicRecognizeSongListRowClickListener listener) {
        this.rowClickListener = listener;
    }



}
