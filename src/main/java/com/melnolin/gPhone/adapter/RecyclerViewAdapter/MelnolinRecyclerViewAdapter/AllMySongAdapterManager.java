/*
 * Owns the three list adapters behind the all-my-songs screen: songs at 0, albums at 1 and singers
 * at 2, each paired with a title. Callers load a position with updateData, which stores the title
 * and prepares rows from a cursor. They then show the rows with refreshAdapter, which commits the
 * pending items, and clearAdapter empties one list. The constructor gives each adapter its click
 * listener. The album and singer listeners read the Song tagged on the tapped view and open the
 * matching info screen while the owning fragment is alive.
 */
package com.melnolin.gPhone.adapter.RecyclerViewAdapter.MelnolinRecyclerViewAdapter;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.view.View;

import com.tordenia.ui.RecyclerViewAdapter.RecyclerViewBaseAdapter;
import com.tordenia.ui.RecyclerViewAdapter.RecyclerViewListAdapter;
import com.tordenia.utility.DeviceUtility2;
import com.melnolin.Tracker.AnalyticsTracker;
import com.melnolin.Tracker.TrackEvents;
import com.melnolin.gPhone.R;
import com.melnolin.gPhone.adapter.RecyclerViewAdapter.MelnolinRecyclerViewAdapter.ToasterStyle.AllMySongAlbumToasterRVLAdapter;
import com.melnolin.gPhone.fragment.AllMySongAlbumInfoFragment;
import com.melnolin.gPhone.fragment.AllMySongSingerInfoFragment;
import com.melnolin.gPhone.fragment.MelnolinFragment;
import com.melnolin.gPhone.listener.PlaySourceType;
import com.melnolin.gPhone.listener.UiListSongClickListener;
import com.melnolin.gPhone.utility.ActionGate;
import com.melnolin.model.Song;

import java.util.ArrayList;

public class AllMySongAdapterManager {

    /**
     * Pairs an adapter with its title; key holds that title and is null until setTitle or
     * updateData stores one.
     */
    class AdapterKeyPair
    {
        private RecyclerViewBaseAdapter adapter;
        private String key;

        AdapterKeyPair(RecyclerViewBaseAdapter adapter, String key) {
            this.adapter = adapter;
            this.key = key;
        }
    }

    private MelnolinFragment fragment;
    private ArrayList<AdapterKeyPair> adapterHolders;
    private SongListClickListener songClickListener;


    /**
     * Builds a new list holding 0, 1 and 2 on each call; the public methods use it to ignore any
     * other position.
     */
    public static ArrayList<Integer> getValidTypes(){
        ArrayList<Integer> types = new ArrayList<>();
        types.add(0);
        types.add(1);
        types.add(2);

        return types;
    }

    public AllMySongAdapterManager(MelnolinFragment fragment){
        this.fragment = fragment;

        // All three adapters start with no items, so nothing shows until updateData and
        // refreshAdapter have run.
        AllMySongUiListRVLAdapter songAdapter= new AllMySongUiListRVLAdapter(this.fragment.getActivity(), null, 111);
        AllMySongAlbumToasterRVLAdapter albumAdapter = new AllMySongAlbumToasterRVLAdapter(this.fragment.getActivity(), null);
        AllMySongSingerRVLAdapter singerAdapter = new AllMySongSingerRVLAdapter(this.fragment.getActivity(), null);

        songClickListener = new SongListClickListener(this.fragment.getActivity(), songAdapter, PlaySourceType.ALL_MY_SONG);
        songAdapter.setOnClickListener(songClickListener);
        // albumClickListener and singerClickListener are field initializers, which run before this
        // constructor body, so they are already set here.
        albumAdapter.setOnClickListener(albumClickListener);
        singerAdapter.setOnClickListener(singerClickListener);

        adapterHolders = new ArrayList<>();

        // The order of insertion fixes the positions that the other methods use.
        adapterHolders.add(new AdapterKeyPair(songAdapter, null));
        adapterHolders.add(new AdapterKeyPair(albumAdapter, null));
        adapterHolders.add(new AdapterKeyPair(singerAdapter, null));
    }

    public void clearAdapter(int position){
        if (!getValidTypes().contains(position)){
            return;
        }
        // Each valid position casts its adapter to RecyclerViewListAdapter, so every stored
        // adapter must be one.
        switch (position){
            case 0:
            case 1:
            case 2:
                ((RecyclerViewListAdapter)getAdapter(position)).clearItems();
                break;

            default:
        }
    }

    public RecyclerViewBaseAdapter getAdapter(int position){
        // A position at or past the end of the list, for example 3, gives null.
        if (position >= adapterHolders.size()){
            return null;
        }
        return adapterHolders.get(position).adapter;
    }

    public String getTitle(int position){
        // An out-of-range position gives an empty string, while an in-range slot with no title yet
        // gives null.
        if (position >= adapterHolders.size()){
            return "";
        }
        return adapterHolders.get(position).key;
    }

    public void updateData(int position, String title, Cursor cursor){
        if (!getValidTypes().contains(position)){
            return;
        }
        // The title is stored first and the adapter then prepares its rows from the cursor;
        // refreshAdapter for the same position is the separate step that commits them.
        setTitle(position, title);
        switch (position){
            case 0:
            case 1:
            case 2:
                ((RecyclerViewListAdapter)getAdapter(position)).prepareDataArrayList(cursor);
                break;

            default:
        }
    }

    public void refreshAdapter(int position){
        if (!getValidTypes().contains(position)){
            return;
        }
        switch (position){
            case 0:
            case 1:
            case 2:
                ((RecyclerViewListAdapter)getAdapter(position)).commitPendingItems();
                break;

            default:
        }
    }

    public void setTitle(int position, String title){
        if (position >= adapterHolders.size()){
            return;
        }
        adapterHolders.get(position).key = title;
    }

    /**
     * Song-list click handler built on UiListSongClickListener with the ALL_MY_SONG source; it
     * changes only how a click is tracked.
     */
    class SongListClickListener extends UiListSongClickListener
    {
        public SongListClickListener(Activity activity, RecyclerViewBaseAdapter adapter, PlaySourceType type) {
            super(activity, adapter, type);
        }

        @Override
        protected void trackSongClick(Context context, PlaySourceType playSourceType, Song song, String header) {
            // Sends the add-to-play-queue analytics event tagged with the song's guid; a null
            // context or song sends nothing.
            if(context!=null && song != null) {
                AnalyticsTracker.sendEvent(context , TrackEvents.addToPlayQueue,
                        TrackEvents.allSongsFilterSongResult, TrackEvents.listPlay,
                        null, TrackEvents.forTrack(song.getGuid()));
            }
        }
    }

    private View.OnClickListener albumClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Taps are dropped when the fragment is no longer alive or when ActionGate reports a
            // rapid repeat click, before the keyboard is hidden or any screen opens.
            if (!fragment.isFragmentAlive()) return;

            if (ActionGate.isRapidClick()) {
                return;
            }
            DeviceUtility2.hideKeyboard(fragment.getActivity());
            int id = view.getId();
            // the album tile, under the id AlbumToasterViewHolder finds it by
            if (id == R.id.ui_album_tile_ll_1) {
                // The tile's tag must be a Song; its podcast id selects the album whose info
                // screen opens.
                Song song = (Song) view.getTag();
                AllMySongAlbumInfoFragment.launch(fragment.getActivity(), song.getPodcastId());
            }
        }
    };

    private View.OnClickListener singerClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (!fragment.isFragmentAlive()) return;
            if (ActionGate.isRapidClick()) {
                return;
            }
            DeviceUtility2.hideKeyboard(fragment.getActivity());
            int i = v.getId();
            // the singer row, under the id CollectSingerViewHolder finds it by
            if (i == R.id.singer_item_layout) {
                // The singer adapter tags each row container with its Song, and that Song is
                // passed whole to the singer info screen.
                Song song = (Song) v.getTag();
                AllMySongSingerInfoFragment.show(fragment.getActivity(), song);
            }
        }
    };
}
