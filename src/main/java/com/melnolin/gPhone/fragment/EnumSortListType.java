package com.melnolin.gPhone.fragment;

import android.app.Activity;
import android.content.ContentProviderOperation;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.tordenia.ui.RecyclerViewAdapter.RecyclerViewSwipeOrDragCursorAdapter;
import com.melnolin.MelnolinApi.ApiResponse;
import com.melnolin.Tracker.AnalyticsTracker;
import com.melnolin.gPhone.adapter.RecyclerViewAdapter.MelnolinRecyclerViewAdapter.SortStyle.SortAlbumRVSODCAdapter;
import com.melnolin.gPhone.adapter.RecyclerViewAdapter.MelnolinRecyclerViewAdapter.SortStyle.SortLocalSongRVSODCAdapter;
import com.melnolin.gPhone.adapter.RecyclerViewAdapter.MelnolinRecyclerViewAdapter.SortStyle.SortPlaylistRVSODCAdapter;
import com.melnolin.gPhone.adapter.RecyclerViewAdapter.MelnolinRecyclerViewAdapter.SortStyle.SortPlaylistSongRVSODCAdapter;
import com.melnolin.gPhone.adapter.RecyclerViewAdapter.MelnolinRecyclerViewAdapter.SortStyle.SortPodcastWaitingToListenRVSODCAdapter;
import com.melnolin.gPhone.adapter.RecyclerViewAdapter.MelnolinRecyclerViewAdapter.SortStyle.SortSingerRVSODCAdapter;
import com.melnolin.gPhone.exception.DuplicateLoginExceptionHandlerActivity;
import com.melnolin.model.Album;
import com.melnolin.model.Singer;
import com.melnolin.model.Song;
import com.melnolin.model.UserPlaylist;
import com.melnolin.provider.CollectAlbumContract;
import com.melnolin.provider.CollectSingerContract;
import com.melnolin.provider.LocalSongContract;
import com.melnolin.provider.MelnolinContentManager;
import com.melnolin.provider.PlaylistContract;
import com.melnolin.provider.PodcastWaitingToListenContract;
import com.melnolin.provider.SongContract;
import com.melnolin.restapi.CollectUpdateApi;
import com.melnolin.restapi.SetPlayListApi;
import com.melnolin.restapi.SetSongListApi;

import app.screens.TrackerLabels;

import java.util.ArrayList;

/**
 * Each constant configures one drag-to-reorder list screen: its data loader, its adapter, its
 * screen tracking and how the new order is kept. The order lives in the rows' sort_index, which
 * lists read ascending or descending; saving writes the new order there and, for the lists the
 * server keeps, sends it to the server too.
 */
public enum EnumSortListType {
    PLAYLIST(true) {
        @Override
        public Loader<Cursor> createLoader(Context context, int id, Bundle args) {
            // My playlists are types 1 to 3, collected ones type 4; deleted rows are left out.
            if (isFromMyPlaylist(args)) {
                return new CursorLoader(context, PlaylistContract.CONTENT_URI, null,
                        "deleted!=? AND type>? AND type<?", new String[]{"1", "0", "4"}, "sort_index ASC");
            }
            return new CursorLoader(context, PlaylistContract.CONTENT_URI, null,
                    "deleted!=? AND type=?", new String[]{"1", "4"}, "sort_index ASC");
        }

        @Override
        public RecyclerViewSwipeOrDragCursorAdapter createAdapter(Context context, Bundle args) {
            // Collected playlists show their owner; my own playlists do not need it.
            return new SortPlaylistRVSODCAdapter(context, null, isFromMyPlaylist(args));
        }

        @Override
        public void onUpdated(Context context, Bundle args) {
            trackScreen(context, isFromMyPlaylist(args)
                    ? TrackerLabels.myMusicSortPlaylists : TrackerLabels.myMusicSortFavSongs);
        }

        @Override
        protected Uri getContentUri() {
            return PlaylistContract.CONTENT_URI;
        }

        /**
         * The server keeps a playlist's place in the playlist_idx that UPDATE sends, which the
         * playlist model carries as its song count (as PlaylistContract reads sort_index into it).
         */
        @Override
        protected void sendOrder(final Context context, RecyclerViewSwipeOrDragCursorAdapter adapter, Bundle args) {
            ArrayList<UserPlaylist> playlists = new ArrayList<>();
            for (int i = 0; i < adapter.getDataCount(); i++) {
                UserPlaylist playlist = PlaylistContract.fromCursor(adapter.getCursorAt(i));
                playlist.setSongCount(sortIndexAt(i, adapter.getDataCount()));
                playlists.add(playlist);
            }
            int[] actions = new int[playlists.size()];
            java.util.Arrays.fill(actions, SetPlayListApi.UPDATE);
            new SetPlayListApi(context, isFromMyPlaylist(args) ? "SetPlayListCollection" : "SetTrackListCollection") {
                @Override
                public void onResult(SetPlayListApi.Result result, ApiResponse response) {
                    reportResult(getContext(), response.getError() == null && result != null && result.isSuccess);
                }

                @Override
                public void onDuplicateLogin(Context context) {
                    DuplicateLoginExceptionHandlerActivity.switchUi(context);
                }
            }.setPlaylists(playlists, actions);
        }
    },

    PLAYLIST_SONG(true) {
        @Override
        public Loader<Cursor> createLoader(Context context, int id, Bundle args) {
            return new CursorLoader(context, SongContract.CONTENT_URI, null,
                    "playlist_id=?", new String[]{getPlaylistId(args)}, "sort_index ASC");
        }

        @Override
        public RecyclerViewSwipeOrDragCursorAdapter createAdapter(Context context, Bundle args) {
            return new SortPlaylistSongRVSODCAdapter(context, null, getPlaylistId(args));
        }

        @Override
        public void onUpdated(Context context, Bundle args) {
            trackScreen(context, TrackerLabels.myMusicSortFavSongs);
        }

        @Override
        protected Uri getContentUri() {
            return SongContract.CONTENT_URI;
        }

        /**
         * The server keeps a playlist's songs as one list; it gets the song ids in the new order.
         */
        @Override
        protected void sendOrder(final Context context, RecyclerViewSwipeOrDragCursorAdapter adapter, Bundle args) {
            ArrayList<Song> songs = new ArrayList<>();
            for (int i = 0; i < adapter.getDataCount(); i++) {
                Cursor cursor = adapter.getCursorAt(i);
                Song song = new Song();
                song.setGuid(cursor.getString(cursor.getColumnIndexOrThrow(SongContract.Entry.COL_SONG_ID)));
                songs.add(song);
            }
            new SetSongListApi(context, "SetPlayList") {
                @Override
                public void onResult(SetSongListApi.Result result, ApiResponse response) {
                    reportResult(getContext(), response.getError() == null && result != null && result.isSuccess);
                }

                @Override
                public void onDuplicateLogin(Context context) {
                    DuplicateLoginExceptionHandlerActivity.switchUi(context);
                }
            }.execute(SetSongListApi.buildSongListXml(context, songs, getPlaylistId(args)));
        }
    },

    ALBUM(false) {
        @Override
        public Loader<Cursor> createLoader(Context context, int id, Bundle args) {
            return new CursorLoader(context, CollectAlbumContract.CONTENT_URI, null, null, null, "sort_index DESC");
        }

        @Override
        public RecyclerViewSwipeOrDragCursorAdapter createAdapter(Context context, Bundle args) {
            return new SortAlbumRVSODCAdapter(context, null);
        }

        @Override
        public void onUpdated(Context context, Bundle args) {
            trackScreen(context, TrackerLabels.myMusicSortFavAlbums);
        }

        @Override
        protected Uri getContentUri() {
            return CollectAlbumContract.CONTENT_URI;
        }

        /**
         * CollectUpdateApi sends an album as event_id from its title and sort from its song count,
         * the fields the collection sync reads them back from.
         */
        @Override
        protected void sendOrder(Context context, RecyclerViewSwipeOrDragCursorAdapter adapter, Bundle args) {
            ArrayList<Album> albums = new ArrayList<>();
            for (int i = 0; i < adapter.getDataCount(); i++) {
                Cursor cursor = adapter.getCursorAt(i);
                Album album = new Album();
                album.setTitle(cursor.getString(cursor.getColumnIndexOrThrow(CollectAlbumContract.Entry.COL_ALBUM_ID)));
                album.setSongCount(sortIndexAt(i, adapter.getDataCount()));
                albums.add(album);
            }
            newCollectUpdateApi(context).requestBatchUpdate(CollectUpdateApi.ALBUM, CollectUpdateApi.UPDATE, albums, null);
        }
    },

    SINGER(false) {
        @Override
        public Loader<Cursor> createLoader(Context context, int id, Bundle args) {
            return new CursorLoader(context, CollectSingerContract.CONTENT_URI, null, null, null, "sort_index DESC");
        }

        @Override
        public RecyclerViewSwipeOrDragCursorAdapter createAdapter(Context context, Bundle args) {
            return new SortSingerRVSODCAdapter(context, null);
        }

        @Override
        public void onUpdated(Context context, Bundle args) {
            trackScreen(context, TrackerLabels.myMusicSortFavSingers);
        }

        @Override
        protected Uri getContentUri() {
            return CollectSingerContract.CONTENT_URI;
        }

        /**
         * CollectUpdateApi sends a singer's id and its rank as the sort.
         */
        @Override
        protected void sendOrder(Context context, RecyclerViewSwipeOrDragCursorAdapter adapter, Bundle args) {
            ArrayList<Singer> singers = new ArrayList<>();
            for (int i = 0; i < adapter.getDataCount(); i++) {
                Cursor cursor = adapter.getCursorAt(i);
                Singer singer = new Singer();
                singer.setId(cursor.getString(cursor.getColumnIndexOrThrow(CollectSingerContract.Entry.COL_SINGER_ID)));
                singer.setRank(sortIndexAt(i, adapter.getDataCount()));
                singers.add(singer);
            }
            newCollectUpdateApi(context).requestBatchUpdate(CollectUpdateApi.SINGER, CollectUpdateApi.UPDATE, null, singers);
        }
    },

    PODCAST_WAITING_TO_LISTEN(false) {
        @Override
        public Loader<Cursor> createLoader(Context context, int id, Bundle args) {
            return new CursorLoader(context, PodcastWaitingToListenContract.CONTENT_URI, null,
                    "item_id is not null", null, "sort_index DESC");
        }

        @Override
        public RecyclerViewSwipeOrDragCursorAdapter createAdapter(Context context, Bundle args) {
            return new SortPodcastWaitingToListenRVSODCAdapter(context, null);
        }

        @Override
        public void onUpdated(Context context, Bundle args) {
            trackScreen(context, TrackerLabels.myMusicSortFavPodcast);
        }

        @Override
        protected Uri getContentUri() {
            return PodcastWaitingToListenContract.CONTENT_URI;
        }
    },

    LOCALSONG(false) {
        @Override
        public Loader<Cursor> createLoader(Context context, int id, Bundle args) {
            return new CursorLoader(context, LocalSongContract.CONTENT_URI, null,
                    "song_data_path is not null", null, "sort_index DESC");
        }

        @Override
        public RecyclerViewSwipeOrDragCursorAdapter createAdapter(Context context, Bundle args) {
            return new SortLocalSongRVSODCAdapter(context, null);
        }

        @Override
        public void onUpdated(Context context, Bundle args) {
            trackScreen(context, TrackerLabels.myMusicOffline);
        }

        @Override
        protected Uri getContentUri() {
            return LocalSongContract.CONTENT_URI;
        }
    };

    private static final String TAG = EnumSortListType.class.getSimpleName();

    /** Whether the list reads sort_index ascending (else descending). */
    private final boolean ascending;

    /** Set while a save of this list type is being written. */
    private boolean saving;

    EnumSortListType(boolean ascending) {
        this.ascending = ascending;
    }

    public abstract Loader<Cursor> createLoader(Context context, int id, Bundle args);

    public abstract RecyclerViewSwipeOrDragCursorAdapter createAdapter(Context context, Bundle args);

    /**
     * Called once the list is set up: tracks the screen.
     */
    public abstract void onUpdated(Context context, Bundle args);

    protected abstract Uri getContentUri();

    /**
     * Sends the new order to the server, for the lists the server keeps; the others are kept on
     * the device only.
     */
    protected void sendOrder(Context context, RecyclerViewSwipeOrDragCursorAdapter adapter, Bundle args) {
    }

    /**
     * Resets the state of an earlier screen of this type.
     */
    public void init() {
        saving = false;
    }

    /**
     * The sort_index of the row shown at this position, so that the list read in its order shows
     * the rows as they now stand: 0, 1, 2... ascending, or count - 1 down to 0 descending.
     */
    int sortIndexAt(int position, int count) {
        return ascending ? position : count - 1 - position;
    }

    /**
     * Writes the order shown into the rows' sort_index, sends it where the server keeps it, and
     * leaves the screen.
     */
    public void onSave(Context context, EnumSortListTypeFragment fragment, RecyclerViewSwipeOrDragCursorAdapter adapter) {
        if (saving) {
            return;
        }
        saving = true;
        Bundle args = fragment.getArguments();
        int count = adapter.getDataCount();
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            Cursor cursor = adapter.getCursorAt(i);
            long rowId = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
            operations.add(ContentProviderOperation.newUpdate(getContentUri())
                    .withSelection("_id=?", new String[]{String.valueOf(rowId)})
                    .withValue("sort_index", sortIndexAt(i, count))
                    .build());
        }
        try {
            // The order is sent before the rows change, since the adapter reads them from the
            // cursor that the update replaces.
            sendOrder(context.getApplicationContext(), adapter, args);
            MelnolinContentManager.applyBatchInChunks(context.getContentResolver(), "com.melnolin.gPhone.provider", operations);
        } catch (Exception e) {
            Log.e(TAG, "onSave " + name() + " failed: " + e);
            Toast.makeText(context, "排序失敗", Toast.LENGTH_SHORT).show();
        }
        if (fragment.getActivity() != null) {
            fragment.getActivity().onBackPressed();
        }
    }

    static boolean isFromMyPlaylist(Bundle args) {
        return args != null && args.getBoolean("IS_FROM_MY_PLAYLIST", false);
    }

    static String getPlaylistId(Bundle args) {
        return args == null ? null : args.getString("playlist_id");
    }

    static void trackScreen(Context context, com.melnolin.Tracker.TrackItem screen) {
        if (context instanceof Activity) {
            AnalyticsTracker.sendScreenName((Activity) context, screen);
        }
    }

    static void reportResult(Context context, boolean success) {
        if (!success && context != null) {
            Toast.makeText(context, "排序失敗", Toast.LENGTH_SHORT).show();
        }
    }

    static CollectUpdateApi newCollectUpdateApi(Context context) {
        return new CollectUpdateApi(context) {
            @Override
            public void onResult(CollectUpdateApi.Result result, ApiResponse response) {
                reportResult(getContext(), response.getError() == null && result != null && result.isSuccess);
            }

            @Override
            public void onDuplicateLogin(Context context) {
                DuplicateLoginExceptionHandlerActivity.switchUi(context);
            }
        };
    }
}
