/*
 * Handles taps on collected playlists after the same checks as the other collect listeners: a live
 * fragment, a network check and a MenuDrawerActivity host. The tapped view's tag is cast to
 * UserPlaylist before the layout branch. With adapter capacity 1000 (the linear list), any tapped
 * view opens the playlist from the local database. Otherwise the grid card opens it, and the play
 * icon loads the playlist's songs through the content resolver and plays them from the first song.
 */
package com.melnolin.gPhone.listener;

import com.melnolin.Tracker.AnalyticsTracker;
import com.melnolin.Tracker.TrackEvents;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.melnolin.gPhone.R;
import com.melnolin.gPhone.activity.MenuDrawerActivity;
import com.melnolin.gPhone.adapter.RecyclerViewAdapter.MelnolinRecyclerViewAdapter.CollectPlaylistRVCAdapter;
import com.melnolin.gPhone.fragment.CollectPlaylistListFragment;
import com.melnolin.gPhone.fragment.PlaylistScope;
import com.melnolin.gPhone.jumpinfo.MelnolinFragmentController;
import com.melnolin.gPhone.service.MediaPlayerHelper;
import com.melnolin.gPhone.utility.ActionGate;
import com.melnolin.model.Song;
import com.melnolin.model.UserPlaylist;
import com.melnolin.provider.MelnolinContentManager;

import java.util.ArrayList;

public class CollectPlaylistClickListener implements View.OnClickListener {
    private static final String TAG = CollectPlaylistClickListener.class.getSimpleName();

    private CollectPlaylistListFragment fragment;

    public CollectPlaylistClickListener(CollectPlaylistListFragment fragment) {

        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        if (fragment == null || !fragment.isFragmentAlive()) return;
        if (!ActionGate.checkNetwork(fragment.getActivity())) return;
        if (!MenuDrawerActivity.isMenuDrawerActivity(fragment.getActivity())) return;
        CollectPlaylistRVCAdapter adapter = (CollectPlaylistRVCAdapter) fragment.getAdapter();

        // Read once before branching because both layouts need the playlist.
        UserPlaylist playlist = (UserPlaylist) v.getTag();

        if (adapter.getCapacity() == 1000) {
            Log.e(TAG, "CollectPlaylistClickListener, Linear Type");
            // The linear layout does not check the view id, so every view wired to this listener
            // opens the playlist.
            MelnolinFragmentController.gotoPlaylistFromDb((MenuDrawerActivity) fragment.getActivity(), playlist);
        } else {
            Log.e(TAG, "CollectPlaylistClickListener, Grid Type (Toaster)");
            if (v.getId() == R.id.weekly_albums_layout_id) {
                MelnolinFragmentController.gotoPlaylistFromDb(fragment.getMenuDrawerActivity(), playlist);
            }
            if (v.getId() == R.id.playlist_icon) {
                ArrayList<Song> songs = MelnolinContentManager.listPlaylistSongs(fragment.getActivity().getContentResolver(), playlist.getPlaylistId());
                Bundle cargo = new Bundle();
                // Playback of a collected playlist is marked as not allowing song deletion and is
                // scoped as OTHER_USER.
                cargo.putBoolean("KEY_CAN_DELETE_SONG", false);
                cargo.putSerializable("KEY_ENUM_PLAYLIST_TYPE", PlaylistScope.OTHER_USER);
                // Index 0 starts at the first song, and the analytics event is sent after the play
                // request.
                MediaPlayerHelper.playSong(fragment.getActivity(), songs, 0, cargo);
                AnalyticsTracker.sendEvent(fragment.getActivity(),
                        TrackEvents.playAllSongs,
                        TrackEvents.playlistKey,
                        TrackEvents.playIcon,
                        TrackEvents.forPlaylist(playlist.getPlaylistId()),
                        null);
            }
        }
    }

}
