/*
 * Handles taps on the user's own playlists. Unlike the collect listeners, it rate-limits with
 * ActionGate.isRapidClick instead of checking the network; it then requires a live fragment and a
 * MenuDrawerActivity host. Adapter capacity 1000 selects the linear list, which opens a tagged
 * UserPlaylist from the local database. Any other capacity is the grid: the card opens the
 * playlist, and the play icon plays its songs with options chosen from the follower count.
 */
package com.melnolin.gPhone.listener;

import com.melnolin.Tracker.AnalyticsTracker;
import com.melnolin.Tracker.TrackEvents;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.melnolin.gPhone.R;
import com.melnolin.gPhone.activity.MenuDrawerActivity;
import com.melnolin.gPhone.adapter.RecyclerViewAdapter.MelnolinRecyclerViewAdapter.MyMelnolinPlaylistRVCAdapter;
import com.melnolin.gPhone.fragment.MyMelnolinFragment;
import com.melnolin.gPhone.fragment.PlaylistScope;
import com.melnolin.gPhone.jumpinfo.MelnolinFragmentController;
import com.melnolin.gPhone.service.MediaPlayerHelper;
import com.melnolin.gPhone.utility.ActionGate;
import com.melnolin.model.Song;
import com.melnolin.model.UserPlaylist;
import com.melnolin.provider.MelnolinContentManager;

import java.util.ArrayList;

public class MyMelnolinPlaylistClickListener implements View.OnClickListener {
    private static final String TAG = MyMelnolinPlaylistClickListener.class.getSimpleName();

    private MyMelnolinFragment fragment;

    public MyMelnolinPlaylistClickListener(MyMelnolinFragment fragment) {

        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        if (fragment == null || !fragment.isFragmentAlive()) return;
        if (ActionGate.isRapidClick()) return;
        if (!MenuDrawerActivity.isMenuDrawerActivity(fragment.getActivity())) return;
        MyMelnolinPlaylistRVCAdapter adapter = (MyMelnolinPlaylistRVCAdapter) fragment.getAdapter();

        if (adapter.getCapacity() == 1000) {
            Log.e(TAG, "InterestAlbumlistClickListener, Linear Type");

            Object obj = v.getTag();
            // The instanceof check means a view that is untagged or carries any other tag is
            // ignored in the linear layout.
            if (obj instanceof UserPlaylist) {
                final UserPlaylist userPlaylist = (UserPlaylist) obj;
                    MelnolinFragmentController.gotoPlaylistFromDb((MenuDrawerActivity) fragment.getActivity(), userPlaylist);
            }
        } else {
            Log.e(TAG, "InterestAlbumlistClickListener, Grid Type (Toaster)");

            UserPlaylist playlist = (UserPlaylist) v.getTag();
            if (v.getId() == R.id.weekly_albums_layout_id) {
                MelnolinFragmentController.gotoPlaylistFromDb(fragment.getMenuDrawerActivity(), playlist);
            }
            if (v.getId() == R.id.playlist_icon) {
                ArrayList<Song> songs = MelnolinContentManager.listPlaylistSongs(fragment.getActivity().getContentResolver(), playlist.getPlaylistId());
                Bundle cargo = new Bundle();
                // The follower count picks the playback options. A count from 1 to 3 allows
                // deleting songs under MY_EDIT, and exactly 4 forbids it under OTHER_USER. A count
                // of 0 or 5 leaves the bundle empty.
                if (playlist.getFollowerCount() > 0 && playlist.getFollowerCount() < 4) {
                    cargo.putBoolean("KEY_CAN_DELETE_SONG", true);
                    cargo.putSerializable("KEY_ENUM_PLAYLIST_TYPE", PlaylistScope.MY_EDIT);
                } else if (playlist.getFollowerCount() == 4) {
                    cargo.putBoolean("KEY_CAN_DELETE_SONG", false);
                    cargo.putSerializable("KEY_ENUM_PLAYLIST_TYPE", PlaylistScope.OTHER_USER);
                }
                // Songs play from index 0 with whatever options were set, and then the play-all
                // event is recorded for the playlist.
                MediaPlayerHelper.playSong(fragment.getActivity(), songs, 0, cargo);

                AnalyticsTracker.sendEvent(fragment.getActivity(), TrackEvents.playAllSongs, TrackEvents.playlistKey, TrackEvents.playIcon, TrackEvents.forPlaylist(playlist.getPlaylistId()), null);
            }
        }
    }

}
