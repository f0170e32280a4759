/*
 * Lists downloaded-song rows from a cursor and overlays each with the live state of its download.
 * bindCursorToViewHolder sets the title and a LocalSongContract tag, then calls updateProgress.
 * updateProgress looks up the row's song_id in the map given by setRequestMap and shows a status
 * text and progress bar from the request. Until setRequestMap is called, or when a song has no
 * request, the status and bar stay hidden. updateProgress is public so a caller holding a holder
 * can refresh it without rebinding.
 */
package com.melnolin.gPhone.adapter.RecyclerViewAdapter.MelnolinRecyclerViewAdapter;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.melnolin.gPhone.R;
import com.tordenia.ui.RecyclerViewAdapter.RecyclerViewCursorAdapter;
import com.melnolin.gPhone.adapter.RecyclerViewAdapter.RecyclerViewHolder.DownloadCenterViewHolder;
import com.melnolin.gPhone.service.DownloadFileRequest;
import com.melnolin.provider.LocalSongContract;

import java.util.Map;

public class DownloadCenterRVCAdapter extends RecyclerViewCursorAdapter {

    private static final String TAG = DownloadCenterRVCAdapter.class.getSimpleName();

    /**
     * Keyed by song_id; stays null until setRequestMap, which makes every updateProgress call hide
     * the progress views.
     */
    private Map<String, DownloadFileRequest> mRequestMap = null;

    private View.OnClickListener mListener;

    public DownloadCenterRVCAdapter(Context context, Cursor cursor, View.OnClickListener listener) {
        super(context, cursor, 0);
        mListener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // getFixedViewHolder is not consulted here, so every view type gets item_download_center.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_download_center, parent, false);
        DownloadCenterViewHolder vh = new DownloadCenterViewHolder(v);

        vh.coverImage.setVisibility(View.GONE);
        vh.iconView.setVisibility(View.GONE);
        vh.container.setOnClickListener(mListener);
        // A null cursor only resets, leaving a fresh holder with status and bar hidden until it is
        // bound.
        updateProgress(vh, null);
        return vh;
    }

    @Override
    public void bindCursorToViewHolder(RecyclerView.ViewHolder holder, Cursor cursor) {
        if(cursor == null) {
            return;
        }

        DownloadCenterViewHolder vh = (DownloadCenterViewHolder) holder;

        vh.titleView.setText(cursor.getString(cursor.getColumnIndexOrThrow("title")));
        vh.container.setTag(LocalSongContract.fromCursor(cursor));
        updateProgress(vh, cursor);
    }

    /**
     * Order of checks: null holder returns at once, null cursor, null map or no request for the
     * song resets the views, otherwise the request status picks the display.
     */
    public void updateProgress(DownloadCenterViewHolder vh, Cursor c) {
        if(vh == null) {
            Log.e(TAG, "updateProgress vh == null");
            return;
        }
        if(c == null) {
            resetProgressViews(vh);
            Log.e(TAG, "updateProgress c == null");
            return;
        }

        String songId;
        try {
            songId = c.getString(c.getColumnIndexOrThrow("song_id"));
            if(mRequestMap == null) {
                resetProgressViews(vh);
                Log.e(TAG, "updateProgress mRequestMap == null");
                return;
            }
            DownloadFileRequest request = mRequestMap.get(songId);
            if(request == null) {
                resetProgressViews(vh);
                Log.e(TAG, "updateProgress request == null");
                return;
            }

            // Status -1 shows the unknown text, 1 shows text and a determinate bar, 0 shows the
            // done text without a bar, and any other value shows a fixed text without a bar.
            switch(request.getStatus()) {
                case -1:
                    String unknownStatus = context.getString(R.string.Download_Status_Unknown);
                    vh.statusView.setText(unknownStatus);
                    vh.statusView.setVisibility(View.VISIBLE);
                    // INVISIBLE keeps the bar's space in the layout, while GONE in the other cases
                    // removes it.
                    vh.progressBar.setVisibility(View.INVISIBLE);
                    break;

                case 1:
                    // The same progress value feeds the formatted text and the bar; e.g. progress
                    // 42 formats Download_Progress with 42 and sets the bar to 42 of its maximum.
                    vh.statusView.setText(String.format(context.getString(R.string.Download_Progress), request.getProgress()));
                    vh.statusView.setVisibility(View.VISIBLE);
                    vh.progressBar.setIndeterminate(false);
                    vh.progressBar.setProgress(request.getProgress());
                    vh.progressBar.setVisibility(View.VISIBLE);
                    break;

                case 0:
                    vh.statusView.setText(R.string.Download_Status_Done);
                    vh.statusView.setVisibility(View.VISIBLE);
                    vh.progressBar.setIndeterminate(false);
                    vh.progressBar.setVisibility(View.GONE);
                    break;

                default:
                    vh.statusView.setVisibility(View.VISIBLE);
                    vh.statusView.setText("\u66ab\u505c\u4e0b\u8f09");
                    vh.progressBar.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            Log.w(TAG, "Cannot get downlading progress..."+e.toString());
            vh.statusView.setVisibility(View.GONE);
            vh.progressBar.setVisibility(View.INVISIBLE);
        }
    }

    private void resetProgressViews(DownloadCenterViewHolder vh) {
        vh.statusView.setVisibility(View.GONE);
        vh.progressBar.setVisibility(View.INVISIBLE);
    }

    /**
     * Stores the reference itself, so later changes to that map show up on the next
     * updateProgress; nothing is rebound here.
     */
    public void setRequestMap(Map mapsRequestStatus) {
        mRequestMap = mapsRequestStatus;
    }
}
