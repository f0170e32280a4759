/*
 * Shows the media service's play queue as a list of Song objects that the user can reorder by
 * dragging or shorten by swiping. Each edit is pushed back to the service through
 * sortOrSwipePlayList, together with the new index of the current song. The adapter's items are
 * then replaced with the service's playlist, so the service holds the authoritative order. The
 * service is reached only when the context is a BindPlayerServiceActivity. Moves are disallowed
 * while casting or during station play, and dismissals are also disallowed for the playing
 * position.
 */
package com.melnolin.gPhone.adapter.RecyclerViewAdapter.MelnolinRecyclerViewAdapter.SortStyle;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.melnolin.gPhone.R;
import com.tordenia.ui.RecyclerViewAdapter.RecyclerViewSwipeOrDragListAdapter;
import com.melnolin.ChromeCast.ChromeCast;
import com.melnolin.gPhone.activity.BindPlayerServiceActivity;
import com.melnolin.gPhone.adapter.RecyclerViewAdapter.RecyclerViewHolder.SortStyle.SortUiListSongViewHolder;
import com.melnolin.model.Song;
import com.melnolin.service.MediaPlayerService;

import java.util.ArrayList;

public class SortPlayingSongRVSODLAdapter extends RecyclerViewSwipeOrDragListAdapter<Song> {
    public static final String TAG = "SortPlayingSongRVSODLAdapter";

    // True when the pointer moves after having been held down longer than the given time
    public static boolean isDragGesture(MotionEvent event, long longPressDownDuration) {
        // For example, if the pointer went down at 1000 ms and a move arrives at 1200 ms, 200 >
        // 150 counts as a drag. A move at 1100 ms does not.
        return event.getAction() == MotionEvent.ACTION_MOVE && event.getEventTime() - event.getDownTime() > longPressDownDuration;
    }

    /**
     * This listener is handed to each holder at creation. Set it before rows are created, because
     * holders built earlier keep the listener they were given.
     */
    private View.OnClickListener clickListener = null;

    public SortPlayingSongRVSODLAdapter(Context context, ArrayList<Song> songs) {
        super(context, songs);

    }


    /**
     * Returns null when the context is not a BindPlayerServiceActivity. Callers then skip service
     * work.
     */
    private MediaPlayerService getMediaService(Context context) {
        MediaPlayerService mediaPlayerService = null;
        if (context instanceof BindPlayerServiceActivity) {
            mediaPlayerService = ((BindPlayerServiceActivity) context).getMediaService();
        }
        return mediaPlayerService;
    }

    /**
     * Highlights the row of the song that is currently playing and greys out invalid songs.
     */
    private void tintTitleForPlaying(SortUiListSongViewHolder holder, MediaPlayerService mService, Song song) {
        try {
            // A row counts as playing only when the service has a current song with a non-empty
            // guid that equals this song's guid. Every other case gets the normal colours.
            if (mService == null || mService.getCurrentSong() == null || TextUtils.isEmpty(mService.getCurrentSong().getGuid()) || song == null || !mService.getCurrentSong().getGuid().equals(song.getGuid())) {
                holder.getTitleText().setTextColor(context.getResources().getColorStateList(R.color.list_title_normal));

                holder.getSubtitleText().setTextColor(context.getResources().getColorStateList(R.color.list_subtitle_normal));

                // The disabled colour overrides the normal one, and it is applied only to rows
                // that are not playing.
                if (!song.isValidType()) {
                    holder.getTitleText().setTextColor(context.getResources().getColorStateList(R.color.list_text_disabled));

                    holder.getSubtitleText().setTextColor(context.getResources().getColorStateList(R.color.list_text_disabled));


                }
            } else {
                // The playing row takes a single colour rather than a state list.
                holder.getTitleText().setTextColor(context.getResources().getColor(R.color.material_purple));

                holder.getSubtitleText().setTextColor(context.getResources().getColor(R.color.material_purple));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean canDismissItem(int paramInt) {
        // Swiping is refused while casting, during station play, and for the row at the service's
        // play index.
        if (ChromeCast.isCastAvailable(context)) {
            return false;
        } else if (MediaPlayerService.isStationPlay()) {
            return false;
        } else {
            if (getMediaService(context) != null && paramInt == getMediaService(context).getPlayIndex()) {
                return false;
            }
            return true;
        }
    }


    @Override
    public void onItemMoveEnd() {
        super.onItemMoveEnd();
        Log.e(TAG, "onItemMoveEnd");
        try {
            // Without a position map there was no recorded reorder, so the service is left
            // untouched.
            if (!hasPositionMap()) {
                return;
            }

            MediaPlayerService mService = getMediaService(context);
            String currentSongId = "";
            if (mService != null && mService.getCurrentSong() != null) {
                currentSongId = mService.getCurrentSong().getGuid();
            }

            // With no current song guid, nothing is pushed.
            if (TextUtils.isEmpty(currentSongId)) {
                return;
            }

            ArrayList<Song> realSortItems = new ArrayList<>();
            int newIndex = 0;
            SparseIntArray positionMaps = getListPositionMap();
            for (int i = 0; i < getItems().size(); ++i) {
                // The map gives, for each display position, the item index now shown there,
                // defaulting to the position itself. For example, with items [A,B,C] and the map
                // {0→2, 1→0, 2→1}, the list becomes [C,A,B]. If A is playing, newIndex is 1; if
                // the current song is not found, it stays 0.
                int index = positionMaps.get(i, i);
                Song s = getItems().get(index);

                realSortItems.add(i, s);

                if (currentSongId.equals(s.getGuid())) {
                    newIndex = i;
                }
            }

            // The reordered list and new index go to the service. The items are then reloaded from
            // the service, so the adapter matches its queue.
            mService.sortOrSwipePlayList(realSortItems, newIndex);
            setItems(mService.getPlayList());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean canMoveItem(int paramInt) {
        if (ChromeCast.isCastAvailable(context)) {
            return false;
        }
        return !MediaPlayerService.isStationPlay();
    }

    @Override
    public void onItemDismiss(int paramInt) {
        Log.e(TAG, "onItemDismiss");
        // The current song's guid is read before the base adapter handles the dismissal, and it is
        // empty when there is no service or current song.
        String currentSongId = getMediaService(context) != null && getMediaService(context).getCurrentSong() != null ? getMediaService(context).getCurrentSong().getGuid() : "";

        super.onItemDismiss(paramInt);
        int newIndex = 0;
        // The new index is the first item whose guid matches the saved one, or 0 if none matches.
        for (int j = 0; j < getItems().size(); ++j) {
            if ((getItems().get(j).getGuid()).equals(currentSongId)) {
                newIndex = j;
                break;
            }
        }
        // Without a service the dismissal stays local to the adapter.
        if (getMediaService(context) != null) {
            getMediaService(context).sortOrSwipePlayList(getItems(), newIndex);
            setItems(getMediaService(context).getPlayList());
        }
    }

    @Override
    public void onItemMove(int paramInt1, int paramInt2) {
        Log.e(TAG, "onItemMove");
        super.onItemMove(paramInt1, paramInt2);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // Fixed views returned by the base are not song rows and are left as they are.
        if (isFixedView(holder)) {
            return;
        }

        Log.e(TAG, "onBindViewHolder: " + position);

        if (getItems() == null) {
            return;
        }

        final Song song = getItem(position);
        SortUiListSongViewHolder songHolder = (SortUiListSongViewHolder) holder;
        SortUiListSongViewHolder.bindSong(context, songHolder, song, 111);
        // The row's root view carries its Song as a tag, where code given the view can read it.
        songHolder.getRootLayout().setTag(song);


        // The drag handle is hidden exactly when canMoveItem refuses moves.
        if (MediaPlayerService.isStationPlay() || ChromeCast.isCastAvailable(context)) {
            songHolder.getPlayIcon().setVisibility(View.GONE);
        } else {
            songHolder.getPlayIcon().setVisibility(View.VISIBLE);
        }


        tintTitleForPlaying(songHolder, getMediaService(context), song);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = getFixedViewHolder(viewType);
        if (viewHolder != null) {
            return viewHolder;
        }

        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.ui_list_songs, parent, false);
        final SortUiListSongViewHolder vh = SortUiListSongViewHolder.createHolder(v, clickListener);

        vh.getPlayIcon().setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Consuming the down event makes the later events of this gesture reach this
                // listener.
                if (event.getAction() == MotionEvent.ACTION_DOWN) return true;

                // A drag starts only after the pointer is held for more than 150 ms and then
                // moves. Returning false then hands the rest of the gesture on. All other events
                // are consumed, including drag moves when no helper is set.
                if (isDragGesture(event, 150)) {
                    if (itemTouchHelper != null) {
                        Log.e(TAG, "startDrag");
                        itemTouchHelper.startDrag(vh);
                        return false;
                    }
                }
                return true;
            }
        });


        return vh;
    }


    public void setOnClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }
}
