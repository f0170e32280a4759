package tasks;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;

import com.melnolin.ACRCloud.RecognizedSong;
import com.tordenia.async.SimulateAsyncTask;

import bitmap.BitmapDecoder;
import bitmap.BitmapResult;

/**
 * Shows the details of a recognized song: its cover (fetched in the background), title, singer
 * and album.
 */
public class SongActionTask extends SimulateAsyncTask<Integer, Integer, Bitmap> {
    private final Context context;
    private final RecognizedSong song;

    public SongActionTask(Context context, RecognizedSong song) {
        this.context = context;
        this.song = song;
    }

    @Override
    public String getTaskName() {
        return "SongActionTask";
    }

    @Override
    protected Bitmap doInBackground(Integer... params) {
        if (TextUtils.isEmpty(song.getSongPhotoUrl())) {
            return null;
        }
        BitmapResult cover = BitmapDecoder.decodeFromUrl(context, song.getSongPhotoUrl());
        return cover.isSuccess() ? cover.getBitmap() : null;
    }

    @Override
    protected void onPostExecute(Bitmap cover) {
        if (context instanceof Activity && ((Activity) context).isFinishing()) {
            return;
        }
        StringBuilder details = new StringBuilder();
        if (!TextUtils.isEmpty(song.getSingerName())) {
            details.append(song.getSingerName());
        }
        if (!TextUtils.isEmpty(song.getAlbumName())) {
            details.append(details.length() > 0 ? "\n" : "").append(song.getAlbumName());
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setTitle(song.getSongName())
                .setMessage(details)
                .setPositiveButton(android.R.string.ok, null);
        if (cover != null) {
            builder.setIcon(new BitmapDrawable(context.getResources(), cover));
        }
        builder.show();
    }
}
