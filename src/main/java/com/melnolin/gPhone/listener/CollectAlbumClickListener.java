/*
 * Routes taps on collected-album items to the album info screen or to album playback. A tap is
 * handled only when three gates pass: the fragment is alive, ActionGate's network check succeeds
 * and the host is a MenuDrawerActivity. An adapter capacity of exactly 1000 selects the linear
 * list, whose views carry an Integer row position. Any other capacity selects the grid, whose
 * views carry the Album itself. In both layouts an album that is missing, or has a null title or
 * VIP flag, only gets the now_support toast.
 */
package com.melnolin.gPhone.listener;

import com.melnolin.Tracker.AnalyticsTracker;
import com.melnolin.Tracker.TrackEvents;
import android.database.Cursor;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.melnolin.gPhone.R;
import com.melnolin.gPhone.activity.MenuDrawerActivity;
import com.melnolin.gPhone.adapter.RecyclerViewAdapter.MelnolinRecyclerViewAdapter.CollectAlbumRVCAdapter;
import com.melnolin.gPhone.fragment.AlbumInfoFragment;
import com.melnolin.gPhone.fragment.CollectAlbumListFragment;
import com.melnolin.gPhone.service.MediaPlayerHelper;
import com.melnolin.gPhone.utility.ActionGate;
import com.melnolin.model.Album;
import com.melnolin.provider.CollectAlbumContract;

public class CollectAlbumClickListener implements View.OnClickListener {
    private static final String TAG = CollectAlbumClickListener.class.getSimpleName();

    /**
     * Host fragment that supplies the activity, strings and adapter; when it is null or no longer
     * alive, every click does nothing.
     */
    private CollectAlbumListFragment fragment;

    public CollectAlbumClickListener(CollectAlbumListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        if (fragment == null || !fragment.isFragmentAlive()) return;
        if (!ActionGate.checkNetwork(fragment.getActivity())) return;
        if (!MenuDrawerActivity.isMenuDrawerActivity(fragment.getActivity())) return;

        CollectAlbumRVCAdapter adapter = (CollectAlbumRVCAdapter) fragment.getAdapter();
        // Only a capacity of exactly 1000 takes this linear branch; any other value, such as 20,
        // goes to the grid branch below.
        if (adapter.getCapacity() == 1000) {
            Log.e(TAG, "InterestAlbumlistClickListener, Linear Type");

            if (v.getId() == R.id.albums_item_layout) {
            // The tag holds the adapter position, so the album is rebuilt from that cursor row
            // rather than read from the view.
            int position = (Integer) v.getTag();
            Album album = CollectAlbumContract.fromCursor((Cursor) adapter.getItem(position));
            if (null == album) {
                Toast.makeText(fragment.getActivity(), fragment.getString(R.string.now_support), Toast.LENGTH_SHORT).show();
                return;
            }
            if (null == album.getTitle()) {
                Toast.makeText(fragment.getActivity(), fragment.getString(R.string.now_support), Toast.LENGTH_SHORT).show();
                return;
            }
            if (album.getVipFlag() == null) {
                Toast.makeText(fragment.getActivity(), fragment.getString(R.string.now_support), Toast.LENGTH_SHORT).show();
                return;
            }
            // Only the exact string "1" opens the album info; "0" or any other value shows the
            // now_support toast.
            if (album.getVipFlag().equals("1")) {
                AlbumInfoFragment.openAlbumInfo(fragment.getActivity(), album.getTitle());
                } else {
                    Toast.makeText(fragment.getActivity(), fragment.getString(R.string.now_support), Toast.LENGTH_SHORT).show();
            }
            }
        } else {
            Log.e(TAG, "InterestAlbumlistClickListener, Grid Type (Toaster)");
            // In the grid the view tag is the Album object itself, so no cursor lookup is needed.
            Album album = (Album) v.getTag();
            if (null == album || null == album.getTitle()) {
                Toast.makeText(fragment.getActivity(), fragment.getString(R.string.now_support), Toast.LENGTH_SHORT).show();
                return;
            }
            if (album.getVipFlag() == null) {
                Toast.makeText(fragment.getActivity(), fragment.getString(R.string.now_support), Toast.LENGTH_SHORT).show();
                return;
            }
            if (album.getVipFlag().equals("1")) {
                // The two id checks are separate ifs, but a view has one id, so at most one runs.
                // A VIP album tapped on a view with neither id does nothing.
                if (v.getId() == R.id.ui_album_tile_ll_1) {
                    AlbumInfoFragment.openAlbumInfo(fragment.getActivity(), album.getTitle());

                }

                if (v.getId() == R.id.album_icon) {
                    // Plays the whole album by its title, then records a play-all analytics event
                    // tied to the album.
                    MediaPlayerHelper.playAlbum(fragment.getActivity(), album.getTitle(), false);

                    AnalyticsTracker.sendEvent(
                            fragment.getActivity(),
                            TrackEvents.playAllSongs,
                            TrackEvents.albumKey,
                            TrackEvents.playIcon,
                            TrackEvents.forAlbum(album.getTitle()),
                            null
                    );
                }
            } else {
                Toast.makeText(fragment.getActivity(), fragment.getString(R.string.now_support), Toast.LENGTH_SHORT).show();
            }

        }
    }

}
