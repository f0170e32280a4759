/*
 * Lists music recognition history from a Cursor, one row per record showing its type, its
 * formatted timestamp and its song count. A row shows either a single cover inside a card, or a
 * grid of four covers when both the first and fourth cover URLs are non-empty. Each bind builds a
 * MusicRecognizeRecord from the current cursor row and stores it as the container's tag. The click
 * listener passed to the constructor is attached in onCreateViewHolder and can read that tag.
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
import com.tordenia.utility.TimeUtils;
import com.melnolin.ACRCloud.MusicRecognizeRecord;
import com.melnolin.ACRCloud.ResultParser;
import com.melnolin.gPhone.adapter.RecyclerViewAdapter.RecyclerViewHolder.MusicRecognizeHistoryViewHolder;

public class MusicRecognizeHistoryRVCAdapter extends RecyclerViewCursorAdapter{


    private View.OnClickListener clickListener;


    public MusicRecognizeHistoryRVCAdapter(Context context,
                                           Cursor cursor,
                                           View.OnClickListener clickListener) {

        super(context, cursor, 0);

        this.clickListener = clickListener;

    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {

        RecyclerView.ViewHolder holder = getFixedViewHolder(viewType);

        if (holder != null) {
            return holder;
        }

        View view = LayoutInflater.from(viewGroup.getContext()).inflate(
                R.layout.music_recognize_history_list_row, viewGroup, false);

        MusicRecognizeHistoryViewHolder vh = new MusicRecognizeHistoryViewHolder(view);

        // New holders start blank with the four-cover layout hidden; bind resets the same views
        // again because holders are reused.
        vh.titleView.setText("");
        vh.artistView.setText("");
        vh.timeView.setText("");

        vh.coverLayout.setVisibility(View.GONE);

        vh.container.setOnClickListener(clickListener);

        return vh;


    }


    @Override
    public void bindCursorToViewHolder(RecyclerView.ViewHolder holder, Cursor cursor) {

        if (cursor == null) {
            return;
        }

        MusicRecognizeHistoryViewHolder rvHolder = (MusicRecognizeHistoryViewHolder) holder;

        // Resets the row to the single-cover card with the default image before the URLs are
        // checked, so a row that showed four covers does not keep that layout.
        rvHolder.cardLayout.setVisibility(View.VISIBLE);
        rvHolder.coverImage5.setImageResource(R.drawable.image_default_landscape);
        rvHolder.coverLayout.setVisibility(View.GONE);

        rvHolder.artistView.setText("");

        // Every column here is read with getColumnIndexOrThrow, so a cursor missing any of these
        // columns throws during bind.
        String type = cursor.getString(cursor.getColumnIndexOrThrow("music_recognize_type"));
        // The title is the type formatted by ResultParser, and the artist view is reused to show
        // the date.
        rvHolder.titleView.setText(ResultParser.formatResultType(type, false));

        String timestamp = cursor.getString(cursor.getColumnIndexOrThrow("music_recognize_timestamp"));
        rvHolder.artistView.setText(TimeUtils.formatDateTimeString(timestamp));

        String songNumber = cursor.getString(cursor.getColumnIndexOrThrow("music_recognize_song_number"));
        // The song number is placed into the fixed text exactly as read from the cursor, without
        // parsing.
        rvHolder.timeView.setText("共" + songNumber+ "首歌");



        // fromCursor reads the row the cursor points at now, so it must run during bind, before
        // the cursor moves.
        MusicRecognizeRecord musicRecognizeRecord = MusicRecognizeRecord.fromCursor(cursor);
        rvHolder.container.setTag(musicRecognizeRecord);


        String songCoverUrl1 = cursor.getString(cursor.getColumnIndexOrThrow("song_photo_url1"));
        String songCoverUrl2 = cursor.getString(cursor.getColumnIndexOrThrow("song_photo_url2"));
        String songCoverUrl3 = cursor.getString(cursor.getColumnIndexOrThrow("song_photo_url3"));
        String songCoverUrl4 = cursor.getString(cursor.getColumnIndexOrThrow("song_photo_url4"));

        // Clears the single cover view before either branch below loads into it.
        ImageUtility.clear(context,rvHolder.coverImage5);
        // Four-cover mode checks only URLs 1 and 4 for emptiness; URLs 2 and 3 are passed to the
        // loader as read, empty or not.
        if (!TextUtils.isEmpty(songCoverUrl1) && !TextUtils.isEmpty(songCoverUrl4)) {
            rvHolder.cardLayout.setVisibility(View.GONE);
            rvHolder.coverLayout.setVisibility(View.VISIBLE);

            ImageUtility.loadUrlCentered(context,songCoverUrl1,rvHolder.coverImage1,R.drawable.image_default_landscape,R.drawable.image_default_landscape);

            ImageUtility.loadUrlCentered(context,songCoverUrl2,rvHolder.coverImage2,R.drawable.image_default_landscape,R.drawable.image_default_landscape);

            ImageUtility.loadUrlCentered(context,songCoverUrl3,rvHolder.coverImage3,R.drawable.image_default_landscape,R.drawable.image_default_landscape);

            ImageUtility.loadUrlCentered(context,songCoverUrl4,rvHolder.coverImage4,R.drawable.image_default_landscape,R.drawable.image_default_landscape);


        }
        else if (!TextUtils.isEmpty(songCoverUrl1)) {
            // With URL 1 set but URL 4 empty, only the first cover goes into the card. With URL 1
            // empty, neither branch runs and the card keeps the default image set above.
            ImageUtility.loadUrlCentered(context,songCoverUrl1,rvHolder.coverImage5,R.drawable.image_default_landscape,R.drawable.image_default_landscape);

        }

    }






}
