/*
 * Serves a car media browser from the player service. It answers two kinds of request:
 * loadChildren builds lists of browsable and playable items for a browse id, and playFromMediaId
 * turns a play id into a song list that is handed to MediaPlayerService. Both paths read the same
 * API cache first, call a REST API or query a content provider on a miss, and send their results
 * from callbacks. Each request first records its id in currentBrowseId or currentPlayId. Every
 * callback then checks isCurrentMedia and drops a response for an id the user has already left.
 */
package com.melnolin.Auto;

import com.google.gson.reflect.TypeToken;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.media.MediaBrowserServiceCompat;

import com.tordenia.async.SimulateAsyncTask;
import com.tordenia.utility.DeviceUtility2;
import com.tordenia.utility.RandomUtility;
import com.melnolin.Auto.model.MMCInfo;
import com.melnolin.MelnolinApi.ApiResponse;
import com.melnolin.R;
import com.melnolin.account.AccountManager2;
import com.melnolin.model.Album;
import com.melnolin.model.ApiCacheModel;
import com.melnolin.model.ChannelKind;
import com.melnolin.model.Singer;
import com.melnolin.model.Song;
import com.melnolin.model.UserPlaylist;
import com.melnolin.provider.ApiCacheContract;
import com.melnolin.provider.CollectAlbumContract;
import com.melnolin.provider.CollectSingerContract;
import com.melnolin.provider.LocalSongContract;
import com.melnolin.provider.PlaylistContract;
import com.melnolin.provider.SongContract;
import com.melnolin.restapi.AlbumInfoApi;
import com.melnolin.restapi.ChannelApi;
import com.melnolin.restapi.MusicStationApi;
import com.melnolin.restapi.NewAlbumListApi;
import com.melnolin.restapi.MelnolinInfoApi;
import com.melnolin.restapi.MelnolinInfoPlaylistApi;
import com.melnolin.restapi.OnlinePlaylistMenuApi;
import com.melnolin.restapi.RankSongAttributeApi;
import com.melnolin.restapi.RankSongListApi;
import com.melnolin.restapi.SingerInfoApi;
import com.melnolin.restapi.SongPlaylistApi;
import com.melnolin.restapi.UserPlaylistAttributeApi;
import com.melnolin.service.MediaPlayerService;
import com.melnolin.service.MediaPlayerServiceIntentUtility;
import com.melnolin.service.MediaSessionHelper;
import com.melnolin.service.SongPlayScopeUtility;
import permission.AppPermissionHelper;
import bitmap.BitmapDecoder;
import bitmap.BitmapResult;
import connectivity.ConnectivityChecks;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AutoMusicProvider {

    private static final String TAG = AutoMusicProvider.class.getSimpleName();

    /**
     * Last browse id seen by updateCurrentId, either a real MIM_ id or "MIM_Empty" after an error
     * screen. Callbacks from loaders compare against it, so it must be updated before any
     * asynchronous work starts.
     */
    private String currentBrowseId = "";

    /**
     * Last MIP_ id passed to playFromMediaId. Play callbacks compare against it, so a slow network
     * reply for an earlier tap cannot replace the queue the user chose later.
     */
    private String currentPlayId = "";

    /**
     * Owning player service. It is used as the Context for the APIs, the content resolver and the
     * cache, and as the target that receives the final song list.
     */
    private MediaPlayerService service;


    public String debugMessage = "Debug_Message";

    /**
     * Keeps the service reference for the whole lifetime of the provider. Every later call depends
     * on it being non-null.
     */
    public AutoMusicProvider(MediaPlayerService service) {
        this.service = service;
    }


    /**
     * 記錄目前瀏覽 (MIM_) 與播放 (MIP_) 的 media id
     */
    private void updateCurrentId(String mediaId) {
        // An id with neither prefix changes nothing. For example, "MIP_x" replaces only
        // currentPlayId, so a browse list that is still loading for currentBrowseId stays valid.
        if (mediaId.startsWith("MIM_")) {
            currentBrowseId = mediaId;
        } else if (mediaId.startsWith("MIP_")) {
            currentPlayId = mediaId;
        }
    }

    /**
     * Returns a small fallback artwork for error metadata, or null if decoding or scaling fails.
     * The drawable is decoded and scaled to 72 by 72, and the scaled copy is returned.
     */
    private static Bitmap getDefaultBitmap(Context context) {
        Bitmap bitmap = null;
        BitmapResult result = BitmapDecoder.decodeResource(context, R.drawable.default_album);
        if (result.isSuccess()) {
            BitmapResult scaleResult = BitmapDecoder.scaleBitmap(result.getBitmap(), 72, 72, true);
            // The decoded source is recycled as soon as scaling has been tried, whether or not the
            // scale succeeded. After this only scaleResult may hold a usable bitmap.
            result.getBitmap().recycle();

            if (scaleResult.isSuccess()) {
                bitmap = scaleResult.getBitmap();
            }
        }

        return bitmap;
    }

    /**
     * Plays every song of an album and starts on songId. When songId is "", playSongList treats it
     * as a shuffle request. A fresh cached "album_info" entry with at least one song skips the
     * network. Otherwise AlbumInfoApi fetches the album, caches it and plays it.
     */
    private void playAlbum(final String mediaId, final String albumId, final String songId) {
        Log.e(TAG, "playAlbumInAuto");

        Type type = new TypeToken<AlbumInfoApi.Result>(){}.getType();
        // The entry is keyed by album id and uses the overdue limit 3600000. loadFavoriteAlbumId
        // reads and writes the same key, so browsing an album also warms playback for it.
        AlbumInfoApi.Result result = (AlbumInfoApi.Result) ApiCacheContract.getResponseDataWithOverdueCheck(service, "album_info", albumId, type, 3600000);
        if (result != null && result.songList != null && result.songList.size() > 0) {
            playSongList(service, result.songList, songId, "", false);
            return;
        }

        AlbumInfoApi api = new AlbumInfoApi(service) {
            @Override
            public void onDuplicateLogin(Context context) {
            }

            @Override
            public void onResult(Result result, ApiResponse response) {
                // If the user tapped something else while the request was in flight, this stale
                // result is dropped without playing.
                if (!isCurrentMedia(mediaId)) {
                    return;
                }

                if (isSuccess(response)
                        && result != null
                        && result.songList != null
                        && result.songList.size() > 0) {
                    // Only non-empty successful results are cached. A failed or empty reply is
                    // neither stored nor played, and nothing else happens.
                    ApiCacheContract.saveObject(service, "album_info", albumId, result, type);

                    playSongList(service, result.songList, songId, "", false);
                }
            }
        };

        api.request(albumId);
    }

    /**
     * Passes an empty song id, so playSongList chooses a random start and turns shuffle on.
     */
    private void playHotRecommendation(String mediaId, String albumId) {
        playAlbum(mediaId, albumId, "");
    }

    /**
     * Same path as hot recommendation: the album id comes from the play id, and the empty song id
     * means shuffle.
     */
    private void playNewAlbum(String mediaId, String albumId) {
        playAlbum(mediaId, albumId, "");
    }

    /**
     * Plays an online playlist chosen from the breaking-news playlist lists. The "song_playlist"
     * cache is keyed by playlist id. The empty song id makes every start a shuffle start.
     */
    private void playPlaylistSongs(final String mediaId, final String playlistId) {
        Log.e(TAG, "playFromMediaId_MIP_BreakingNews_Playlist_Attribute_PId");

        Type type = new TypeToken<SongPlaylistApi.Result>(){}.getType();
        SongPlaylistApi.Result result = (SongPlaylistApi.Result) ApiCacheContract.getResponseDataWithOverdueCheck(service, "song_playlist", playlistId, type, 3600000);
        if (result != null && result.songArrayList != null && result.songArrayList.size() > 0) {
            playSongList(service, result.songArrayList, "", "", false);
            return;
        }

        SongPlaylistApi api = new SongPlaylistApi(service) {
            @Override
            public void onResult(Result result, ApiResponse response) {
                if (!isCurrentMedia(mediaId)) {
                    return;
                }

                if (isSuccess(response)
                        && result != null
                        && result.songArrayList != null
                        && result.songArrayList.size() > 0) {
                    ApiCacheContract.saveObject(service, "song_playlist", playlistId, result, type);

                    playSongList(service, result.songArrayList, "", "", false);
                }
            }

            @Override
            public void onDuplicateLogin(Context context) {
            }
        };

        // The request string is the account's auth query with "playlistid=" and the id appended.
        // Any separator needed between the two parts must already be provided by buildAuthQuery.
        api.execute(AccountManager2.getInstance().buildAuthQuery() + "playlistid=" + playlistId);
    }

    /**
     * Plays a ranking list and starts on songId. An empty id or "SongId_ShufflePlay" shuffles
     * instead.
     */
    private void playRankSong(final String mediaId, final String kindId, String songId) {
        Log.e(TAG, "playFromMediaId_MIP_BreakingNews_RankSong_Attribute_KId_SongId");

        Type type = new TypeToken<RankSongListApi.Result>(){}.getType();
        // This key and kind id are shared with loadRankSongAttribute, so a rank list that was just
        // browsed plays straight from the cache.
        RankSongListApi.Result result = (RankSongListApi.Result) ApiCacheContract.getResponseDataWithOverdueCheck(service, "online_playlist&type=playlist_rank", kindId, type, 3600000);
        if (result != null && result.rankSongArrayList != null && result.rankSongArrayList.size() > 0) {
            playSongList(service, result.rankSongArrayList, songId, "", false);
            return;
        }

        RankSongListApi api = new RankSongListApi(service) {
            @Override
            public void onResult(Result result, ApiResponse response) {
                if (!isCurrentMedia(mediaId)) {
                    return;
                }

                if (isSuccess(response)
                        && result != null
                        && result.rankSongArrayList != null
                        && result.rankSongArrayList.size() > 0) {
                    ApiCacheContract.saveObject(service, "online_playlist&type=playlist_rank", kindId, result, type);

                    playSongList(service, result.rankSongArrayList, songId, "", false);
                }
            }

            @Override
            public void onDuplicateLogin(Context context) {
            }
        };
        api.request(kindId);
    }

    /**
     * Plays a station channel. It uses station mode, so playSongList ignores any song id and
     * starts at index 0 with the channel title.
     */
    private void playChannel(final String mediaId, final String channelId) {
        Log.e(TAG, "playFromMediaId_MIP_MusicStation_ChannelKind_Channel_CId");

        // Builds auth query, then "channelid=<id>&", then the mobile-free query, then "&". The
        // string is built before the cache check, but only the network path uses it.
        String query = AccountManager2.getInstance().buildAuthQuery()
                + "channelid=" + channelId + "&"
                + AccountManager2.getInstance().getMobileFreeQuery() + "&";

        Type type = new TypeToken<ChannelApi.Result>(){}.getType();
        ChannelApi.Result result = (ChannelApi.Result) ApiCacheContract.getResponseDataWithOverdueCheck(service, "channel_playlist", channelId, type, 3600000);
        if (result != null && result.channelSongArrayList != null && result.channelSongArrayList.size() > 0) {
            // Passing true selects the station branch of playSongList. The cached title is reused,
            // so a cached channel shows the same title as a fresh one.
            playSongList(service, result.channelSongArrayList, "", result.channel_title, true);
            return;
        }

        ChannelApi api = new ChannelApi(service) {
            @Override
            public void onResult(ChannelApi.Result result, ApiResponse response) {
                if (!isCurrentMedia(mediaId)) {
                    return;
                }

                if (isSuccess(response)
                        && result != null
                        && result.channelSongArrayList != null
                        && result.channelSongArrayList.size() > 0) {
                    ApiCacheContract.saveObject(service, "channel_playlist", channelId, result, type);

                    playSongList(service, result.channelSongArrayList, "", result.channel_title, true);
                }
            }

            @Override
            public void onDuplicateLogin(Context context) {

            }
        };
        api.execute(query);
    }

    /**
     * Favorite albums play through the same album path as online albums, so they share the
     * "album_info" cache.
     */
    private void playFavoriteAlbum(String mediaId, String albumId, String songId) {
        Log.e(TAG, "playFromMediaId_MIP_MyMelnolin_Favorite_Album_AId_SongId");
        playAlbum(mediaId, albumId, songId);
    }

    /**
     * Favorite playlists and own playlists are both stored locally, so both go to
     * playPlaylistFromDb.
     */
    private void playFavoritePlaylist(String mediaId, String playlistId, String songId) {
        Log.e(TAG, "playFromMediaId_MIP_MyMelnolin_Favorite_Playlist_PId_SongId");
        playPlaylistFromDb(mediaId, playlistId, songId);
    }

    /**
     * Plays a singer's songs from the "singer_info" entry keyed by singer id, starting on songId.
     */
    private void playFavoriteSinger(String mediaId, final String singerId, String songId) {
        Log.e(TAG, "playFromMediaId_MIP_MyMelnolin_Favorite_Singer_SId_SongId");
        Type type = new TypeToken<SingerInfoApi.Result>(){}.getType();
        SingerInfoApi.Result result = (SingerInfoApi.Result) ApiCacheContract.getResponseDataWithOverdueCheck(service, "singer_info", singerId, type, 3600000);
        // Shares the "singer_info" entry, keyed by singer id, with loadMyMelnolinFavoriteSingerId.
        if (result != null && result.singer.getSongs() != null && result.singer.getSongs().size() > 0) {
            playSongList(service, result.singer.getSongs(), songId, "", false);
            return;
        }

        SingerInfoApi api = new SingerInfoApi(service) {
            @Override
            public void onDuplicateLogin(Context context) {

            }

            @Override
            public void onResult(Result result, ApiResponse response) {
                if (!isCurrentMedia(mediaId)) {
                    return;
                }

                if (isSuccess(response)
                        && result != null
                        && result.singer.getSongs() != null
                        && result.singer.getSongs().size() > 0) {
                    ApiCacheContract.saveObject(service, "singer_info", singerId, result, type);

                    playSongList(service, result.singer.getSongs(), songId, "", false);
                }
            }
        };
        api.fetchSingerInfo(singerId);
    }

    /**
     * Loads the favorite-song rows off the main path through SimulateAsyncTask and plays them
     * starting on songId. Nothing plays when the query returns null or no rows.
     */
    private void playFavoriteSong(String mediaId, final String songId) {
        Log.e(TAG, "playFromMediaId_MIP_MyMelnolin_Favorite_Song_SongId");
        SimulateAsyncTask<Void, Void, ArrayList<Song>> task = new SimulateAsyncTask<Void, Void, ArrayList<Song>>() {
            @Override
            public String getTaskName() {
                return getClass().getName();
            }

            @Override
            protected ArrayList<Song> doInBackground(Void... params) {
                // The work in doInBackground is only the provider query. Playback is started in
                // onPostExecute, after the stale-id check.
                return queryFavoriteSongs(service.getContentResolver());
            }

            @Override
            protected void onPostExecute(ArrayList<Song> songs) {
                if (!isCurrentMedia(mediaId)) {
                    return;
                }

                if (songs != null && songs.size() > 0) {
                    playSongList(service, songs, songId, "", false);
                }
            }
        };

        task.execute();
    }

    /**
     * Same flow as playFavoriteSong but reads downloaded local songs, so this is the play path
     * that works offline.
     */
    private void playLocalSong(String mediaId, final String songId) {
        Log.e(TAG, "playFromMediaId_MIP_MyMelnolin_LocalSong_SongId");
        SimulateAsyncTask<Void, Void, ArrayList<Song>> task = new SimulateAsyncTask<Void, Void, ArrayList<Song>>() {
            @Override
            public String getTaskName() {
                return getClass().getName();
            }

            @Override
            protected ArrayList<Song> doInBackground(Void... params) {
                return queryLocalSongs(service.getContentResolver());
            }

            @Override
            protected void onPostExecute(ArrayList<Song> songs) {
                if (!isCurrentMedia(mediaId)) {
                    return;
                }

                if (songs != null && songs.size() > 0) {
                    playSongList(service, songs, songId, "", false);
                }
            }
        };

        task.execute();
    }

    /**
     * Own playlists share the database path with favorite playlists. Only the MIP_ prefix that
     * routed here differs.
     */
    private void playMyPlaylist(String mediaId, String playlistId, String songId) {
        Log.e(TAG, "playFromMediaId_MIP_MyMelnolin_MyPlaylist_PId_SongId");
        playPlaylistFromDb(mediaId, playlistId, songId);
    }

    /**
     * Reads the songs of one stored playlist by playlist_id in sort_index order and plays them
     * starting on songId.
     */
    private void playPlaylistFromDb(String mediaId, final String playlistId, final String songId) {
        Log.e(TAG, "playPlaylistFromDBInAuto");
        SimulateAsyncTask<Void, Void, ArrayList<Song>> task =
                new SimulateAsyncTask<Void, Void, ArrayList<Song>>() {
                    @Override
                    public String getTaskName() {
                        return getClass().getName();
                    }

                    @Override
                    protected ArrayList<Song> doInBackground(Void... params) {
                        ArrayList<Song> songList = null;

                        Cursor c = null;
                        try {
                            // A null cursor or zero rows returns null, and onPostExecute then
                            // plays nothing.
                            c = service.getContentResolver().query(SongContract.CONTENT_URI, null,
                                    "playlist_id=?",
                                    new String[]{playlistId}, "sort_index ASC");
                            if (c == null) {
                                return null;
                            }

                            // moveToFirst comes before the count check so that the do-while below
                            // reads the first row. The loop relies on the cursor already being on
                            // a row.
                            c.moveToFirst();

                            if (c.getCount() == 0) {
                                c.close();
                                return null;
                            }

                            songList = new ArrayList<>();
                            do {
                                Song mediaModel = SongContract.fromCursor(c);
                                songList.add(mediaModel);
                            } while (c.moveToNext());

                        } catch (Exception e) {
                            // The exception is swallowed. If it happens partway through the loop,
                            // the rows read so far are still returned and played.
                            e.printStackTrace();
                        } finally {
                            if (c != null) {
                                c.close();
                            }
                        }

                        return songList;
                    }

                    @Override
                    protected void onPostExecute(ArrayList<Song> songArrayList) {
                        // Checked after the background query, because the user may have moved on
                        // while the database was read.
                        if (!isCurrentMedia(mediaId)) {
                            return;
                        }

                        if (songArrayList != null && songArrayList.size() > 0) {
                            playSongList(service, songArrayList, songId, "", false);
                        }
                    }
                };

        task.execute();
    }

    /**
     * Central hand-off to the player. It trims the list, picks the start index and shuffle state,
     * and starts the service either in station mode or with a new list. Callers pass a non-empty
     * list, so finalList.size() is never zero here.
     */
    private void playSongList(MediaPlayerService service, ArrayList<Song> songList, String songId, String stationTitle, boolean isStation) {
        ArrayList<Song> finalList;
        int requestIndex;
        // An empty song id and the shuffle item's marker id are treated the same. Both start a
        // shuffled queue.
        if (TextUtils.isEmpty(songId)
                || songId.equals("SongId_ShufflePlay")) {
            finalList = limitSongs(service, songList, true);
            // Picks a random start inside the trimmed list. With 3 songs it is an index from 0 to
            // 2, assuming nextIndex returns values below its bound.
            requestIndex = RandomUtility.nextIndex(finalList.size());
            // Turns shuffle on only when it is off, because toggleShuffleMode would otherwise
            // switch an active shuffle off.
            if (!service.isShuffleEnabled()) {
                service.toggleShuffleMode();
            }

        } else {
            finalList = limitSongs(service, songList, false);
            // indexOfSong falls back to 0 when the guid is missing. A song cut out by limitSongs
            // therefore starts the queue at its first entry.
            requestIndex = indexOfSong(finalList, songId);
        }

        if (isStation) {
            // The play mode is reset before a station starts. Station playback ignores
            // requestIndex and always begins at 0.
            MediaPlayerService.resetPlayModeForService(service);
            MediaPlayerService.startPlayerService(service.getApplicationContext(),
                    MediaPlayerService.ACTION_PLAY_ON_STATION,
                    finalList,
                    0,
                    stationTitle,
                    true);
        } else {
            // The trimmed list and the chosen index go to the service. stationTitle is "" on this
            // branch for every caller.
            MediaPlayerService.startPlayerService(service.getApplicationContext(),
                    MediaPlayerService.PLAY_NEW_LIST,
                    finalList,
                    requestIndex,
                    stationTitle,
                    true);
        }
    }

    /**
     * Returns the songs of the favorite playlist, which is found by the fixed playlist id below,
     * in sort_index order. Returns null when there is no cursor or no rows.
     */
    private static ArrayList<Song> queryFavoriteSongs(ContentResolver resolver) {
        ArrayList<Song> songList = null;

        Cursor c = null;
        try {
            Uri playlistUri = PlaylistContract.CONTENT_URI;
            // The favorite list is a row set of SongContract tied to this constant playlist id,
            // not a separate table.
            c = resolver.query(SongContract.CONTENT_URI, null,
                    "playlist_id=?",
                    new String[]{"9473E591-E7FC-4CB0-8DD7-B6F9E6B9CE56"},
                    "sort_index ASC");

            if (c == null) {
                return null;
            }

            c.moveToFirst();

            if (c.getCount() == 0) {
                c.close();
                return null;
            }

            songList = new ArrayList<>();
            do {
                Song mediaModel = SongContract.fromCursor(c);

                songList.add(mediaModel);
            } while (c.moveToNext());

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
        }

        return songList;
    }

    /**
     * Returns local songs that have a file path, newest sort_index first. Returns null when the
     * provider gives nothing.
     */
    private static ArrayList<Song> queryLocalSongs(ContentResolver resolver) {
        ArrayList<Song> songList = null;

        Cursor c = null;
        try {
            // Rows with a null song_data_path are excluded, so every returned song has a file path
            // stored.
            c = resolver.query(LocalSongContract.CONTENT_URI, null,
                    "song_data_path is not null",
                    null,
                    "sort_index DESC");

            if (c == null) {
                return null;
            }

            c.moveToFirst();

            if (c.getCount() == 0) {
                c.close();
                return null;
            }

            songList = new ArrayList<>();
            do {
                // Local rows map through LocalSongContract.toSong, not SongContract.fromCursor,
                // because they come from a different table.
                Song mediaModel = LocalSongContract.toSong(c);
                songList.add(mediaModel);
            } while (c.moveToNext());

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
        }

        return songList;
    }


    /**
     * Caps a list at 500 songs. A list of up to 500 is returned as the same object. A longer one
     * is passed, with a start index and the cap 500, to SongPlayScopeUtility. For example, 800
     * songs with shuffle use a random start between 0 and 799, and 800 songs without shuffle start
     * at 0.
     */
    public static ArrayList<Song> limitSongs(MediaPlayerService service, ArrayList<Song> songArrayList, boolean isShuffle) {
        ArrayList<Song> limitSongs = songArrayList;

        int startIndex = 0;
        if (isShuffle) {
            // A random start is drawn whenever shuffle is requested, even for short lists where it
            // is then unused.
            startIndex = RandomUtility.nextIndex(songArrayList.size());
        }

        // Exactly 500 songs stay as they are. Only 501 or more go through the play-scope filter.
        if (songArrayList.size() > 500) {
            limitSongs = SongPlayScopeUtility.filterSongsByPlayScope(service, songArrayList, startIndex, 500);
        }


        return limitSongs;
    }


    /**
     * Turns the new-album menu into browsable kind items. Their ids are later routed to
     * loadNewAlbumAttribute.
     */
    private void sendNewAlbumMenu(MediaPlayerService service, OnlinePlaylistMenuApi.Result result, MediaBrowserServiceCompat.Result<List<MediaBrowserCompat.MediaItem>> mediaItemResult) {
        mediaItemResult.sendResult(AutoMediaItemUtility.songAlbumMenuMediaItems(service, "MIM_BreakingNews_NewAlbum_Attribute_KId", result.menuItemArrayList, 1));
    }

    /**
     * Builds an album's child list: one shuffle item first, then up to the limited number of song
     * items. Both use the favorite-album play prefix, so a tap comes back through
     * playFavoriteAlbum.
     */
    private void sendAlbumSongs(MediaPlayerService service, AlbumInfoApi.Result result, MediaBrowserServiceCompat.Result<List<MediaBrowserCompat.MediaItem>> mediaItemResult) {
        List<MediaBrowserCompat.MediaItem> mediaItemList = new ArrayList<>();
        ArrayList<Song> songList = limitSongs(service, result.songList, false);
        // getTitle() holds the album id here: AlbumInfoApi reads "album_id" into the title.
        mediaItemList.add(AutoMediaItemUtility.shuffleMediaItem(service, "MIP_MyMelnolin_Favorite_Album_AId_SongId", result.album.getTitle(), "SongId_ShufflePlay"));
        mediaItemList.addAll(AutoMediaItemUtility.songMediaItems("MIP_MyMelnolin_Favorite_Album_AId_SongId", result.album.getTitle(), songList, 2));

        mediaItemResult.sendResult(mediaItemList);
    }

    /**
     * Each channel kind becomes a browsable item whose sub id is later parsed with Integer.valueOf
     * in loadChildren.
     */
    private void sendChannelKinds(MusicStationApi.Result result, MediaBrowserServiceCompat.Result<List<MediaBrowserCompat.MediaItem>> mediaItemResult) {
        mediaItemResult.sendResult(AutoMediaItemUtility.channelKindMediaItems("MIM_MusicStation_ChannelKind_CKId", result.resultList, 1));
    }

    /**
     * Searches the cached or fetched kind list for the kind id equal to channelOrder and sends
     * that kind's channels. The first match wins.
     */
    private void sendChannelKindItems(MusicStationApi.Result result, int channelOrder, MediaBrowserServiceCompat.Result<List<MediaBrowserCompat.MediaItem>> mediaItemResult) {
        for (ChannelKind channelKind : result.resultList) {
            if (channelKind.getKindId() == channelOrder) {
                mediaItemResult.sendResult(AutoMediaItemUtility.channelMediaItems("MIP_MusicStation_ChannelKind_Channel_CId", channelKind.getChannels(), 2));
                return;
            }
        }
        // If no kind matches, an empty list is still sent, so the detached result is always
        // completed on this path.
        mediaItemResult.sendResult(Collections.emptyList());
    }

    /**
     * Sends the playlists of one playlist attribute as playable items. A tap on one routes to
     * playPlaylistSongs.
     */
    private void sendFavoritePlaylistInfo(MelnolinInfoPlaylistApi.Result result, MediaBrowserServiceCompat.Result<List<MediaBrowserCompat.MediaItem>> mediaItemResult) {
        mediaItemResult.sendResult(AutoMediaItemUtility.playlistMediaItems("MIP_BreakingNews_Playlist_Attribute_PId", result.omInfoPlaylistArrayList, 2));
    }

    private void sendNewAlbums(NewAlbumListApi.Result result, MediaBrowserServiceCompat.Result<List<MediaBrowserCompat.MediaItem>> mediaItemResult) {
        mediaItemResult.sendResult(AutoMediaItemUtility.albumMediaItems("MIP_BreakingNews_NewAlbum_Attribute_AId", result.albumArrayList, 2));
    }

    /**
     * Sends only the Album entries of the hot recommendation, as playable items.
     */
    private void sendHotRecommendation(MediaPlayerService service, MelnolinInfoApi.Result result, MediaBrowserServiceCompat.Result<List<MediaBrowserCompat.MediaItem>> mediaItemResult) {
        ArrayList<Album> albumArrayList = new ArrayList<>();
        for (Parcelable parcelable : result.getHotRecommendation().getItems()) {
            // Items of other Parcelable types are skipped, so a mixed recommendation may send
            // fewer items than it contains.
            if (parcelable instanceof Album) {
                albumArrayList.add((Album) parcelable);
            }
        }
        mediaItemResult.sendResult(AutoMediaItemUtility.albumMediaItems("MIP_BreakingNews_HotRecommendation_AId", albumArrayList, 2));
    }

    /**
     * Sends ranking categories as browsable items. Their kind ids lead to loadRankSongAttribute.
     */
    private void sendRankSongMenu(MediaPlayerService service, RankSongAttributeApi.Result result, MediaBrowserServiceCompat.Result<List<MediaBrowserCompat.MediaItem>> mediaItemResult) {
        mediaItemResult.sendResult(AutoMediaItemUtility.rankSongMediaItems(service, "MIM_BreakingNews_RankSong_Attribute_KId", result.rankSongAttributesArrayList, 1));
    }

    /**
     * Like sendAlbumSongs, but the kind id is the parent of each item, so a tap returns to
     * playRankSong with the same kind id.
     */
    private void sendRankSongs(MediaPlayerService service, RankSongListApi.Result result, String kindId, MediaBrowserServiceCompat.Result<List<MediaBrowserCompat.MediaItem>> mediaItemResult) {
        List<MediaBrowserCompat.MediaItem> mediaItemList = new ArrayList<>();
        ArrayList<Song> songList = limitSongs(service, result.rankSongArrayList, false);
        mediaItemList.add(AutoMediaItemUtility.shuffleMediaItem(service, "MIP_BreakingNews_RankSong_Attribute_KId_SongId", kindId, "SongId_ShufflePlay"));
        mediaItemList.addAll(AutoMediaItemUtility.songMediaItems("MIP_BreakingNews_RankSong_Attribute_KId_SongId", kindId, songList, 2));

        mediaItemResult.sendResult(mediaItemList);
    }

    /**
     * The same attribute result serves two screens. A non-empty songId sends the recommended
     * playlists. An empty one sends a menu: a recommend entry followed by one entry per attribute.
     */
    private void sendBreakingPlaylist(UserPlaylistAttributeApi.Result result, String songId, MediaBrowserServiceCompat.Result<List<MediaBrowserCompat.MediaItem>> mediaItemResult) {
        if (!TextUtils.isEmpty(songId)) {
            mediaItemResult.sendResult(AutoMediaItemUtility.playlistMediaItems("MIP_BreakingNews_Playlist_Attribute_PId", result.getRecommendPlaylists(), 2));
        } else {
            List<MediaBrowserCompat.MediaItem> mediaItemList = new ArrayList<>();
            // This entry's sub id is the marker that loadChildren checks to route back here,
            // through loadBreakingPlaylistRecommend, with a non-empty sub id.
            mediaItemList.add(AutoMediaItemUtility.buildMediaItem("MIM_BreakingNews_Playlist_Attribute_KId", "KindId_BreakingNews_PlaylistRecommend", result.getRecommendPlaylistTitle(), result.getRecommendPlaylistTitle(), "", 1));
            mediaItemList.addAll(AutoMediaItemUtility.attributeMediaItems("MIM_BreakingNews_Playlist_Attribute_KId", result.getAttributeList(), 1));
            mediaItemResult.sendResult(mediaItemList);
        }
    }

    /**
     * Builds the top menu. Online it shows three sections. Offline, or while offline mode is set,
     * it shows only the local-songs entry. The list is built synchronously but the result is still
     * detached.
     */
    private void loadRootMenu(MediaBrowserServiceCompat.Result<List<MediaBrowserCompat.MediaItem>> mediaItemResult, String mediaId) {
        Log.e(TAG, "loadChildren_MIM_RootMenu");
        // detach must be called before loadChildren returns. Once detached, sendResult is required
        // later, otherwise the browser never gets a reply.
        mediaItemResult.detach();

        ArrayList<MMCInfo> mmcInfoList = new ArrayList<>();
        // The same network and offline-mode test as loadChildren, so the root menu matches what
        // loadChildren will actually serve.
        if (DeviceUtility2.isNetworkAvailable(service)
                && !MediaPlayerService.isOfflineMode()) {
            mmcInfoList.add(new MMCInfo("我的音樂", "MIM_MyMelnolin", R.drawable.auto_item_my_music));
            mmcInfoList.add(new MMCInfo("音樂情報", "MIM_BreakingNews", R.drawable.auto_item_breaking_news));
            mmcInfoList.add(new MMCInfo("情境電台", "MIM_MusicStation", R.drawable.auto_item_music_station));
        } else {
            // The -1 icon value is used for every entry that has no drawable of its own.
            mmcInfoList.add(new MMCInfo("離線播放歌曲", "MIM_MyMelnolin_LocalSong", -1));
        }


        // When loadChildren has redirected to the root, it sets currentBrowseId to "MIM_RootMenu"
        // first, so this check passes.
        if (!isCurrentMedia(mediaId)) {
            return;
        }

        mediaItemResult.sendResult(AutoMediaItemUtility.mmcMediaItems(service, mmcInfoList, 1));
    }

    /**
     * Static sub-menu: local songs, favorites and own playlists. No I/O is needed.
     */
    private void loadMyMelnolin(MediaBrowserServiceCompat.Result<List<MediaBrowserCompat.MediaItem>> mediaItemResult, String mediaId) {
        Log.e(TAG, "loadChildren_MIM_MyMelnolin");
        mediaItemResult.detach();
        ArrayList<MMCInfo> mmcInfoList = new ArrayList<>();
        mmcInfoList.add(new MMCInfo("離線播放歌曲", "MIM_MyMelnolin_LocalSong", -1));
        mmcInfoList.add(new MMCInfo("我的最愛", "MIM_MyMelnolin_Favorite", -1));
        mmcInfoList.add(new MMCInfo("我的歌單", "MIM_MyMelnolin_MyPlaylist", -1));

        mediaItemResult.sendResult(AutoMediaItemUtility.mmcMediaItems(service, mmcInfoList, 1));
    }

    /**
     * Static favorites menu with playlists, albums and singers. The song branch is routed in
     * loadChildren but has no entry here.
     */
    private void loadMyMelnolinFavorite(MediaBrowserServiceCompat.Result<List<MediaBrowserCompat.MediaItem>> mediaItemResult, String mediaId) {
        Log.e(TAG, "loadChildren_MIM_MyMelnolin_Favorite");
        mediaItemResult.detach();

        ArrayList<MMCInfo> mmcInfoList = new ArrayList<>();
        mmcInfoList.add(new MMCInfo("最愛歌單", "MIM_MyMelnolin_Favorite_Playlist", -1));
        mmcInfoList.add(new MMCInfo("最愛專輯", "MIM_MyMelnolin_Favorite_Album", -1));
        mmcInfoList.add(new MMCInfo("最愛歌手", "MIM_MyMelnolin_Favorite_Singer", -1));

        mediaItemResult.sendResult(AutoMediaItemUtility.mmcMediaItems(service, mmcInfoList, 1));
    }

    /**
     * 分成兩個，一個給 favorite，一個給 myplaylist
     */
    private void loadPlaylistFromDb(final boolean isMyPlaylist, MediaBrowserServiceCompat.Result<List<MediaBrowserCompat.MediaItem>> mediaItemResult, final String mediaId) {
        // Reads stored user playlists. It returns one browsable item per playlist, or an empty
        // list when none match or the query fails.
        Log.e(TAG, "loadPlaylistFromDBInAuto");
        mediaItemResult.detach();
        SimulateAsyncTask<Void, Void, ArrayList<UserPlaylist>> task =
                new SimulateAsyncTask<Void, Void, ArrayList<UserPlaylist>>() {
                    @Override
                    public String getTaskName() {
                        return getClass().getName();
                    }

                    @Override
                    protected ArrayList<UserPlaylist> doInBackground(Void... params) {
                        ArrayList<UserPlaylist> playlists = null;

                        Cursor c = null;
                        try {
                            Uri queryUri = PlaylistContract.CONTENT_URI;
                            String sortOrder = "sort_index ASC";

                            // 收藏播放歌單
                            String selection = "deleted!=? AND type=?";
                            // The default selection keeps rows not marked deleted whose type is 4.
                            String[] selectionArgs = new String[]{"1", "4"};


                            if (isMyPlaylist) {
                                // 我的播放歌單
                                selection = "deleted!=? AND type>? AND type<?";
                                // Own playlists are rows with type 1, 2 or 3. For example, type 2
                                // appears here, type 4 appears only in favorites, and type 0 in
                                // neither.
                                selectionArgs = new String[]{"1", "0", "4"};
                            }

                            c = service.getContentResolver().query(queryUri, null,
                                    selection,
                                    selectionArgs, sortOrder);

                            if (c == null) {
                                return null;
                            }

                            c.moveToFirst();

                            if (c.getCount() == 0) {
                                c.close();
                                return null;
                            }

                            playlists = new ArrayList<>();
                            do {
                                UserPlaylist playlist = PlaylistContract.fromCursor(c);
                                playlists.add(playlist);
                            } while (c.moveToNext());

                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            if (c != null) {
                                c.close();
                            }
                        }

                        return playlists;
                    }

                    @Override
                    protected void onPostExecute(ArrayList<UserPlaylist> playlists) {
                        if (!isCurrentMedia(mediaId)) {
                            return;
                        }

                        if (playlists != null && playlists.size() > 0) {
                            // The prefix makes the chosen playlist route to the matching loader.
                            // loadChildren maps both prefixes to loadPlaylistSongFromDb.
                            String playlistPrefix = isMyPlaylist ? "MIM_MyMelnolin_MyPlaylist_PId" : "MIM_MyMelnolin_Favorite_Playlist_PId";
                            mediaItemResult.sendResult(AutoMediaItemUtility.userPlaylistMediaItems(playlistPrefix, playlists, 1));
                        } else {
                            // An empty list is still sent for no rows or a failed query, so the
                            // detached result is always completed past the stale check.
                            mediaItemResult.sendResult(Collections.emptyList());
                        }
                    }
                };

        task.execute();
    }

    /**
     * 分成兩個，一個給 favorite，一個給 myplaylist
     */
    private void loadPlaylistSongFromDb(boolean isMyPlaylist, MediaBrowserServiceCompat.Result<List<MediaBrowserCompat.MediaItem>> mediaItemResult, String mediaId, final String playlistId) {
        // Lists one stored playlist's songs. The shuffle item comes first and the limited song
        // items follow. The isMyPlaylist flag chooses which play prefix each item carries.
        Log.e(TAG, "loadPlaylistSongFromDBInAuto");
        mediaItemResult.detach();
        SimulateAsyncTask<Void, Void, ArrayList<Song>> task =
                new SimulateAsyncTask<Void, Void, ArrayList<Song>>() {
                    @Override
                    public String getTaskName() {
                        return getClass().getName();
                    }

                    @Override
                    protected ArrayList<Song> doInBackground(Void... params) {
                        ArrayList<Song> songList = null;

                        Cursor c = null;
                        try {
                            c = service.getContentResolver().query(SongContract.CONTENT_URI, null,
                                    "playlist_id=?",
                                    new String[]{playlistId}, "sort_index ASC");
                            if (c == null) {
                                return null;
                            }

                            c.moveToFirst();

                            if (c.getCount() == 0) {
                                c.close();
                                return null;
                            }

                            songList = new ArrayList<>();
                            do {
                                Song mediaModel = SongContract.fromCursor(c);
                                songList.add(mediaModel);
                            } while (c.moveToNext());

                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            if (c != null) {
                                c.close();
                            }
                        }

                        return songList;
                    }

                    @Override
                    protected void onPostExecute(ArrayList<Song> songArrayList) {
                        if (!isCurrentMedia(mediaId)) {
                            return;
                        }

                        if (songArrayList != null && songArrayList.size() > 0) {
                            // The browse list is trimmed with the same 500 cap and start 0 as
                            // playback without shuffle, so the items shown match what a tap would
                            // queue.
                            ArrayList<Song> limitSongs = limitSongs(service, songArrayList, false);
                            String playlistPrefix;
                            if (isMyPlaylist) {
                                playlistPrefix = "MIP_MyMelnolin_MyPlaylist_PId_SongId";
                            } else {
                                playlistPrefix = "MIP_MyMelnolin_Favorite_Playlist_PId_SongId";
                            }
                            List<MediaBrowserCompat.MediaItem> mediaItemList = new ArrayList<>();
                            // The playlist id is the parent of both the shuffle item and the song
                            // items. playFromMediaId recovers it with extractSubId.
                            mediaItemList.add(AutoMediaItemUtility.shuffleMediaItem(service, playlistPrefix, playlistId, "SongId_ShufflePlay"));
                            mediaItemList.addAll(AutoMediaItemUtility.songMediaItems(playlistPrefix, playlistId, limitSongs, 2));

                            mediaItemResult.sendResult(mediaItemList);
                        } else {
                            mediaItemResult.sendResult(Collections.emptyList());
                        }
                    }
                };

        task.execute();
    }

    /**
     * Favorite-playlist browsing uses the database loader with isMyPlaylist false.
     */
    private void loadMyMelnolinFavoritePlaylist(MediaBrowserServiceCompat.Result<List<MediaBrowserCompat.MediaItem>> mediaItemResult, String mediaId) {
        Log.e(TAG, "loadChildren_MIM_MyMelnolin_Favorite_Playlist");
        loadPlaylistFromDb(false, mediaItemResult, mediaId);
    }

    /**
     * Songs of one favorite playlist; the sub id of the browse id is the playlist id.
     */
    private void loadMyMelnolinFavoritePlaylistId(MediaBrowserServiceCompat.Result<List<MediaBrowserCompat.MediaItem>> mediaItemResult, String mediaId, String playlistId) {
        Log.e(TAG, "loadChildren_MIM_MyMelnolin_Favorite_Playlist_PId");
        loadPlaylistSongFromDb(false, mediaItemResult, mediaId, playlistId);
    }

    /**
     * Own playlists use the same loader with isMyPlaylist true, which changes the selection to
     * types 1 to 3.
     */
    private void loadMyMelnolinMyPlaylist(MediaBrowserServiceCompat.Result<List<MediaBrowserCompat.MediaItem>> mediaItemResult, String mediaId) {
        Log.e(TAG, "loadChildren_MIM_MyMelnolin_MyPlaylist");
        loadPlaylistFromDb(true, mediaItemResult, mediaId);
    }

    /**
     * Songs of one own playlist, listed under the own-playlist play prefix.
     */
    private void loadMyMelnolinMyPlaylistId(MediaBrowserServiceCompat.Result<List<MediaBrowserCompat.MediaItem>> mediaItemResult, String mediaId, String playlistId) {
        Log.e(TAG, "loadChildren_MIM_MyMelnolin_MyPlaylist_PId");
        loadPlaylistSongFromDb(true, mediaItemResult, mediaId, playlistId);
    }

    /**
     * Lists local songs with a leading shuffle item. loadChildren also serves this list in offline
     * mode.
     */
    private void loadMyMelnolinLocalSong(final MediaBrowserServiceCompat.Result<List<MediaBrowserCompat.MediaItem>> mediaItemResult, final String mediaId) {
        Log.e(TAG, "loadChildren_MIM_MyMelnolin_LocalSong");

        mediaItemResult.detach();

        SimulateAsyncTask<Void, Void, ArrayList<Song>> task = new SimulateAsyncTask<Void, Void, ArrayList<Song>>() {
            @Override
            public String getTaskName() {
                return getClass().getName();
            }

            @Override
            protected ArrayList<Song> doInBackground(Void... params) {
                return queryLocalSongs(service.getContentResolver());
            }

            @Override
            protected void onPostExecute(ArrayList<Song> songs) {
                if (!isCurrentMedia(mediaId)) {
                    return;
                }

                if (songs != null && songs.size() > 0) {
                    ArrayList<Song> limitSongs = limitSongs(service, songs, false);
                    List<MediaBrowserCompat.MediaItem> mediaItemList = new ArrayList<>();
                    // The parent id is "", because local songs are not grouped under a parent.
                    // playFromMediaId reads only the song id for this prefix.
                    mediaItemList.add(AutoMediaItemUtility.shuffleMediaItem(service, "MIP_MyMelnolin_LocalSong_SongId", "", "SongId_ShufflePlay"));
                    mediaItemList.addAll(AutoMediaItemUtility.songMediaItems("MIP_MyMelnolin_LocalSong_SongId", "", limitSongs, 2));
                    mediaItemResult.sendResult(mediaItemList);
                } else {
                    mediaItemResult.sendResult(Collections.emptyList());
                }
            }
        };

        task.execute();
    }

    /**
     * Same as the local-song list but reads the favorite playlist rows. Items route to
     * playFavoriteSong.
     */
    private void loadMyMelnolinFavoriteSong(final MediaBrowserServiceCompat.Result<List<MediaBrowserCompat.MediaItem>> mediaItemResult, final String mediaId) {
        Log.e(TAG, "loadChildren_MIM_MyMelnolin_Favorite_Song");

        mediaItemResult.detach();

        SimulateAsyncTask<Void, Void, ArrayList<Song>> task = new SimulateAsyncTask<Void, Void, ArrayList<Song>>() {
            @Override
            public String getTaskName() {
                return getClass().getName();
            }

            @Override
            protected ArrayList<Song> doInBackground(Void... params) {
                return queryFavoriteSongs(service.getContentResolver());
            }

            @Override
            protected void onPostExecute(ArrayList<Song> songs) {
                if (!isCurrentMedia(mediaId)) {
                    return;
                }

                if (songs != null && songs.size() > 0) {
                    ArrayList<Song> limitSongs = limitSongs(service, songs, false);
                    List<MediaBrowserCompat.MediaItem> mediaItemList = new ArrayList<>();
                    mediaItemList.add(AutoMediaItemUtility.shuffleMediaItem(service, "MIP_MyMelnolin_Favorite_Song_SongId", "", "SongId_ShufflePlay"));
                    mediaItemList.addAll(AutoMediaItemUtility.songMediaItems("MIP_MyMelnolin_Favorite_Song_SongId", "", limitSongs, 2));
                    mediaItemResult.sendResult(mediaItemList);
                } else {
                    mediaItemResult.sendResult(Collections.emptyList());
                }
            }
        };

        task.execute();
    }

    /**
     * Lists favorite albums that are not marked deleted, newest sort_index first. Each becomes a
     * browsable item that leads to loadFavoriteAlbumId.
     */
    private void loadMyMelnolinFavoriteAlbum(MediaBrowserServiceCompat.Result<List<MediaBrowserCompat.MediaItem>> mediaItemResult, final String mediaId) {
        Log.e(TAG, "loadChildren_MIM_MyMelnolin_Favorite_Album");
        mediaItemResult.detach();

        SimulateAsyncTask<Void, Void, ArrayList<Album>> task = new SimulateAsyncTask<Void, Void, ArrayList<Album>>() {
            @Override
            public String getTaskName() {
                return getClass().getName();
            }

            @Override
            protected ArrayList<Album> doInBackground(Void... params) {
                ArrayList<Album> albums = null;

                Cursor c = null;
                try {
                    // The deleted test is a literal here, while loadPlaylistFromDb passes it as an
                    // argument. Both exclude rows whose deleted value is 1.
                    c = service.getContentResolver().query(CollectAlbumContract.CONTENT_URI, null,
                            "deleted!=1",
                            null, "sort_index DESC");
                    if (c == null) {
                        return null;
                    }

                    c.moveToFirst();

                    if (c.getCount() == 0) {
                        c.close();
                        return null;
                    }

                    albums = new ArrayList<>();
                    do {
                        Album album = CollectAlbumContract.fromCursor(c);
                        albums.add(album);
                    } while (c.moveToNext());

                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (c != null) {
                        c.close();
                    }
                }

                return albums;
            }

            @Override
            protected void onPostExecute(ArrayList<Album> albums) {
                if (!isCurrentMedia(mediaId)) {
                    return;
                }

                if (albums != null && albums.size() > 0) {
                    mediaItemResult.sendResult(AutoMediaItemUtility.albumMediaItems("MIM_MyMelnolin_Favorite_Album_AId", albums, 1));
                } else {
                    mediaItemResult.sendResult(Collections.emptyList());
                }
            }
        };

        task.execute();
    }

    /**
     * Lists one album's songs from the "album_info" cache or AlbumInfoApi. It writes the same
     * entry that playAlbum reads.
     */
    private void loadFavoriteAlbumId(MediaBrowserServiceCompat.Result<List<MediaBrowserCompat.MediaItem>> mediaItemResult, String mediaId, final String albumId) {
        Log.e(TAG, "loadChildren_MIM_MyMelnolin_Favorite_Album_AId");
        mediaItemResult.detach();

        Type type = new TypeToken<AlbumInfoApi.Result>(){}.getType();
        AlbumInfoApi.Result result = (AlbumInfoApi.Result) ApiCacheContract.getResponseDataWithOverdueCheck(service, "album_info", albumId, type, 3600000);
        // On this browse path any non-null cached result is sent, without the non-empty song check
        // that the play path applies.
        if (result != null) {
            sendAlbumSongs(service, result, mediaItemResult);
            return;
        }

        AlbumInfoApi api = new AlbumInfoApi(service) {
            @Override
            public void onResult(Result result, ApiResponse response) {
                if (!isCurrentMedia(mediaId)) {
                    return;
                }

                if (isSuccess(response)
                        && result != null
                        && result.songList != null
                        && result.songList.size() > 0) {
                    ApiCacheContract.saveObject(service, "album_info", albumId, result, type);

                    sendAlbumSongs(service, result, mediaItemResult);
                } else {
                    // A failed or empty response still completes the detached result, with an
                    // empty list.
                    mediaItemResult.sendResult(Collections.emptyList());
                }
            }

            @Override
            public void onDuplicateLogin(Context context) {

            }
        };
        api.request(albumId);
    }

    /**
     * Lists favorite singers that are not marked deleted, newest sort_index first, as browsable
     * items leading to loadMyMelnolinFavoriteSingerId.
     */
    private void loadMyMelnolinFavoriteSinger(MediaBrowserServiceCompat.Result<List<MediaBrowserCompat.MediaItem>> mediaItemResult, final String mediaId) {
        Log.e(TAG, "loadChildren_MIM_MyMelnolin_Favorite_Singer");
        mediaItemResult.detach();

        SimulateAsyncTask<Void, Void, ArrayList<Singer>> task = new SimulateAsyncTask<Void, Void, ArrayList<Singer>>() {
            @Override
            public String getTaskName() {
                return getClass().getName();
            }

            @Override
            protected ArrayList<Singer> doInBackground(Void... params) {
                ArrayList<Singer> singers = null;

                Cursor c = null;
                try {
                    c = service.getContentResolver().query(CollectSingerContract.CONTENT_URI, null,
                            "deleted!=1",
                            null, "sort_index DESC");
                    if (c == null) {
                        return null;
                    }

                    c.moveToFirst();

                    if (c.getCount() == 0) {
                        c.close();
                        return null;
                    }

                    singers = new ArrayList<>();
                    do {
                        Singer singer = CollectSingerContract.fromCursor(c);
                        singers.add(singer);
                    } while (c.moveToNext());

                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (c != null) {
                        c.close();
                    }
                }

                return singers;
            }

            @Override
            protected void onPostExecute(ArrayList<Singer> singers) {
                if (!isCurrentMedia(mediaId)) {
                    return;
                }

                if (singers != null && singers.size() > 0) {
                    mediaItemResult.sendResult(AutoMediaItemUtility.singerMediaItems("MIM_MyMelnolin_Favorite_Singer_SId", singers, 1));
                } else {
                    mediaItemResult.sendResult(Collections.emptyList());
                }
            }
        };

        task.execute();

    }

    /**
     * Builds a singer's child list. The singer's own id is the parent of each item, so a tap
     * returns to playFavoriteSinger with that id.
     */
    private void sendSingerSongs(MediaPlayerService service, SingerInfoApi.Result result, MediaBrowserServiceCompat.Result<List<MediaBrowserCompat.MediaItem>> mediaItemResult) {
        ArrayList<Song> songList = limitSongs(service, result.singer.getSongs(), false);
        List<MediaBrowserCompat.MediaItem> mediaItemList = new ArrayList<>();
        mediaItemList.add(AutoMediaItemUtility.shuffleMediaItem(service, "MIP_MyMelnolin_Favorite_Singer_SId_SongId", result.singer.getId(), "SongId_ShufflePlay"));
        mediaItemList.addAll(AutoMediaItemUtility.songMediaItems("MIP_MyMelnolin_Favorite_Singer_SId_SongId", result.singer.getId(), songList, 2));

        mediaItemResult.sendResult(mediaItemList);
    }

    /**
     * Loads a singer's songs from cache or SingerInfoApi. On success it caches the result under
     * the singer id and sends the list.
     */
    private void loadMyMelnolinFavoriteSingerId(MediaBrowserServiceCompat.Result<List<MediaBrowserCompat.MediaItem>> mediaItemResult, String mediaId, final String singerId) {
        Log.e(TAG, "loadChildren_MIM_MyMelnolin_Favorite_Singer_SId");
        mediaItemResult.detach();

        Type type = new TypeToken<SingerInfoApi.Result>(){}.getType();
        SingerInfoApi.Result result = (SingerInfoApi.Result) ApiCacheContract.getResponseDataWithOverdueCheck(service, "singer_info", singerId, type, 3600000);
        // Any non-null cached result is sent without checking its song list.
        if (result != null) {
            sendSingerSongs(service, result, mediaItemResult);
            return;
        }

        SingerInfoApi api = new SingerInfoApi(service) {
            @Override
            public void onDuplicateLogin(Context context) {

            }

            @Override
            public void onResult(Result result, ApiResponse response) {
                if (!isCurrentMedia(mediaId)) {
                    return;
                }

                if (isSuccess(response)
                        && result != null
                        && result.singer.getSongs() != null
                        && result.singer.getSongs().size() > 0) {
                    ApiCacheContract.saveObject(service, "singer_info", singerId, result, type);

                    sendSingerSongs(service, result, mediaItemResult);
                } else {
                    mediaItemResult.sendResult(Collections.emptyList());
                }
            }

        };
        api.fetchSingerInfo(singerId);
    }

    /**
     * Lists channel kinds from the single "channel_list" cache entry, which uses the same key and
     * sub key. loadChannelKind reads the same entry.
     */
    private void loadMusicStation(final MediaBrowserServiceCompat.Result<List<MediaBrowserCompat.MediaItem>> mediaItemResult, final String mediaId) {
        Log.e(TAG, "loadChildren_MIM_MusicStation");
        mediaItemResult.detach();

        Type type = new TypeToken<MusicStationApi.Result>(){}.getType();
        // The channel list is cached once for all kinds. Opening the station menu therefore makes
        // each kind's sub-list load without a request.
        MusicStationApi.Result result = (MusicStationApi.Result) ApiCacheContract.getResponseDataWithOverdueCheck(service, "channel_list", "channel_list", type, 3600000);
        if (result != null) {
            sendChannelKinds(result, mediaItemResult);
            return;
        }

        MusicStationApi api = new MusicStationApi(service) {
            @Override
            public void onResult(MusicStationApi.Result result, ApiResponse response) {
                if (!isCurrentMedia(mediaId)) {
                    return;
                }

                if (isSuccess(response)
                        && result != null
                        && result.resultList != null
                        && result.resultList.size() > 0) {
                    ApiCacheContract.saveObject(service, "channel_list", "channel_list", result, type);
                    sendChannelKinds(result, mediaItemResult);
                } else {
                    mediaItemResult.sendResult(Collections.emptyList());
                }
            }

            @Override
            public void onDuplicateLogin(Context context) {

            }
        };
        // Accounts with no pay type id use the uid query instead of the auth query.
        String channelQueryUrl = AccountManager2.getInstance().buildAuthQuery();
        if (AccountManager2.getInstance().hasNoPayTypeId()) {
            channelQueryUrl = AccountManager2.getInstance().buildUidQuery();
        }
        api.execute(channelQueryUrl);


    }

    /**
     * Sends the channels of one kind, chosen by its numeric id from the shared channel list.
     */
    private void loadChannelKind(MediaBrowserServiceCompat.Result<List<MediaBrowserCompat.MediaItem>> mediaItemResult, String mediaId, final int channelOrder) {
        Log.e(TAG, "loadChildren_MIM_MusicStation_ChannelKind_CKId");
        mediaItemResult.detach();

        Type type = new TypeToken<MusicStationApi.Result>(){}.getType();
        MusicStationApi.Result result = (MusicStationApi.Result) ApiCacheContract.getResponseDataWithOverdueCheck(service, "channel_list", "channel_list", type, 3600000);
        if (result != null) {
            sendChannelKindItems(result, channelOrder, mediaItemResult);
            return;
        }

        MusicStationApi api = new MusicStationApi(service) {
            @Override
            public void onDuplicateLogin(Context context) {

            }

            @Override
            public void onResult(MusicStationApi.Result result, ApiResponse response) {
                if (!isCurrentMedia(mediaId)) {
                    return;
                }

                if (isSuccess(response)
                        && result != null
                        && result.resultList != null
                        && result.resultList.size() > 0) {
                    ApiCacheContract.saveObject(service, "channel_list", "channel_list", result, type);

                    sendChannelKindItems(result, channelOrder, mediaItemResult);
                } else {
                    mediaItemResult.sendResult(Collections.emptyList());
                }
            }
        };

        String channelQueryUrl = AccountManager2.getInstance().buildAuthQuery();
        if (AccountManager2.getInstance().hasNoPayTypeId()) {
            channelQueryUrl = AccountManager2.getInstance().buildUidQuery();
        }
        api.execute(channelQueryUrl);
    }

    /**
     * Static breaking-news menu with four entries, each routed by its MIM_ id in loadChildren.
     */
    private void loadBreakingMenu(MediaBrowserServiceCompat.Result<List<MediaBrowserCompat.MediaItem>> mediaItemResult, String mediaId) {
        Log.e(TAG, "loadChildren_MIM_BreakingNews");
        mediaItemResult.detach();
        ArrayList<MMCInfo> mmcInfoList = new ArrayList<>();
        mmcInfoList.add(new MMCInfo("熱門排行", "MIM_BreakingNews_RankSong", -1));
        mmcInfoList.add(new MMCInfo("歌單", "MIM_BreakingNews_Playlist", -1));
        mmcInfoList.add(new MMCInfo("熱門推薦", "MIM_BreakingNews_HotRecommendation", -1));
        mmcInfoList.add(new MMCInfo("最新專輯", "MIM_BreakingNews_NewAlbum", -1));

        mediaItemResult.sendResult(AutoMediaItemUtility.mmcMediaItems(service, mmcInfoList, 1));
    }

    /**
     * Lists ranking categories from a cache entry whose key and sub key are the same string. The
     * entry is cached only when the category list is non-empty.
     */
    private void loadRankSong(final MediaBrowserServiceCompat.Result<List<MediaBrowserCompat.MediaItem>> mediaItemResult, final String mediaId) {
        Log.e(TAG, "loadChildren_MIM_BreakingNews_RankSong");
        mediaItemResult.detach();

        Type type = new TypeToken<RankSongAttributeApi.Result>(){}.getType();
        // The key matches the "online_playlist_menu" family used by loadNewAlbum, with a different
        // type value, so the two menus are stored separately.
        RankSongAttributeApi.Result result = (RankSongAttributeApi.Result) ApiCacheContract.getResponseDataWithOverdueCheck(service, "online_playlist_menu&type=1", "online_playlist_menu&type=1", type, 3600000);
        if (result != null) {
            sendRankSongMenu(service, result, mediaItemResult);
            return;
        }

        RankSongAttributeApi api = new RankSongAttributeApi(service) {
            @Override
            public void onDuplicateLogin(Context context) {

            }

            @Override
            public void onResult(RankSongAttributeApi.Result result, ApiResponse response) {
                if (!isCurrentMedia(mediaId)) {
                    return;
                }

                if (isSuccess(response)
                        && result != null
                        && result.rankSongAttributesArrayList != null
                        && result.rankSongAttributesArrayList.size() > 0) {
                    ApiCacheContract.saveObject(service, "online_playlist_menu&type=1", "online_playlist_menu&type=1", result, type);
                    sendRankSongMenu(service, result, mediaItemResult);
                } else {
                    mediaItemResult.sendResult(Collections.emptyList());
                }
            }
        };
        api.request();
    }

    /**
     * Lists the songs of one ranking kind, cached per kind id under the key that playRankSong also
     * uses.
     */
    private void loadRankSongAttribute(final MediaBrowserServiceCompat.Result<List<MediaBrowserCompat.MediaItem>> mediaItemResult, String mediaId, final String kindId) {
        Log.e(TAG, "loadChildren_MIM_BreakingNews_RankSong_Attribute_KId");
        mediaItemResult.detach();

        Type type = new TypeToken<RankSongListApi.Result>(){}.getType();
        RankSongListApi.Result result = (RankSongListApi.Result) ApiCacheContract.getResponseDataWithOverdueCheck(service, "online_playlist&type=playlist_rank", kindId, type, 3600000);
        if (result != null) {
            sendRankSongs(service, result, kindId, mediaItemResult);
            return;
        }

        RankSongListApi api = new RankSongListApi(service) {
            @Override
            public void onDuplicateLogin(Context context) {

            }

            @Override
            public void onResult(RankSongListApi.Result result, ApiResponse response) {
                if (!isCurrentMedia(mediaId)) {
                    return;
                }

                if (isSuccess(response)
                        && result != null
                        && result.rankSongArrayList != null
                        && result.rankSongArrayList.size() > 0) {
                    ApiCacheContract.saveObject(service, "online_playlist&type=playlist_rank", kindId, result, type);
                    sendRankSongs(service, result, kindId, mediaItemResult);
                } else {
                    mediaItemResult.sendResult(Collections.emptyList());
                }
            }
        };
        api.request(kindId);
    }

    /**
     * The top playlist entry goes to the shared menu loader. What it shows depends on the sub id
     * extracted there.
     */
    private void loadBreakingPlaylist(MediaBrowserServiceCompat.Result<List<MediaBrowserCompat.MediaItem>> mediaItemResult, String mediaId) {
        Log.e(TAG, "loadChildren_MIM_BreakingNews_Playlist");

        loadBreakingPlaylistMenu(mediaItemResult, mediaId);
    }

    /**
     * The recommend entry goes to the same loader, but its id carries the non-empty recommend sub
     * id.
     */
    private void loadBreakingPlaylistRecommend(MediaBrowserServiceCompat.Result<List<MediaBrowserCompat.MediaItem>> mediaItemResult, String mediaId) {
        Log.e(TAG, "loadChildren_MIM_BreakingNews_Playlist_KindId_BreakingNews_PlaylistRecommend");

        loadBreakingPlaylistMenu(mediaItemResult, mediaId);
    }

    /**
     * Serves both the playlist attribute menu and the recommended playlists from one cached
     * attribute result. Which one is sent depends on the sub id of mediaId.
     */
    private void loadBreakingPlaylistMenu(MediaBrowserServiceCompat.Result<List<MediaBrowserCompat.MediaItem>> mediaItemResult, String mediaId) {
        Log.e(TAG, "loadBreakingNewsPlaylistInAuto");
        mediaItemResult.detach();

        // The sub id of the browse id is used only as an empty or non-empty switch for
        // sendBreakingPlaylist, not as a song id.
        final String songId = MediaIdHelper.extractSubId(mediaId);

        Type type = new TypeToken<UserPlaylistAttributeApi.Result>(){}.getType();
        // A single cache entry, not keyed by sub id, backs both screens, so whichever is opened
        // first fills it for the other.
        UserPlaylistAttributeApi.Result result = (UserPlaylistAttributeApi.Result) ApiCacheContract.getResponseDataWithOverdueCheck(service, "user_playlist_attribute", "user_playlist_attribute", type, 3600000);
        if (result != null) {
            sendBreakingPlaylist(result, songId, mediaItemResult);
            return;
        }

        UserPlaylistAttributeApi breakingPlaylistApi = new UserPlaylistAttributeApi(service) {
            @Override
            public void onDuplicateLogin(Context context) {

            }

            @Override
            public void onResult(UserPlaylistAttributeApi.Result result, ApiResponse response) {
                if (!isCurrentMedia(mediaId)) {
                    return;
                }

                // A result is cached only when both the recommended playlists and the attributes
                // are non-empty, because either screen may read it.
                if (isSuccess(response)
                        && result != null
                        && result.getRecommendPlaylists() != null
                        && result.getRecommendPlaylists().size() > 0
                        && result.getAttributeList() != null
                        && result.getAttributeList().size() > 0) {
                    ApiCacheContract.saveObject(service, "user_playlist_attribute", "user_playlist_attribute", result, type);
                    sendBreakingPlaylist(result, songId, mediaItemResult);
                } else {
                    mediaItemResult.sendResult(Collections.emptyList());
                }

            }
        };

        breakingPlaylistApi.requestAttributes();
    }

    /**
     * Lists the playlists of one attribute kind, cached per kind id under
     * "melnolin_info_playlist".
     */
    private void loadBreakingPlaylistAttribute(MediaBrowserServiceCompat.Result<List<MediaBrowserCompat.MediaItem>> mediaItemResult, String mediaId, final String playlistId) {
        Log.e(TAG, "loadChildren_MIM_BreakingNews_Playlist_Attribute_KId");
        mediaItemResult.detach();

        Type type = new TypeToken<MelnolinInfoPlaylistApi.Result>(){}.getType();
        MelnolinInfoPlaylistApi.Result result = (MelnolinInfoPlaylistApi.Result) ApiCacheContract.getResponseDataWithOverdueCheck(service, "melnolin_info_playlist", playlistId, type, 3600000);
        if (result != null) {
            sendFavoritePlaylistInfo(result, mediaItemResult);
            return;
        }

        MelnolinInfoPlaylistApi api = new MelnolinInfoPlaylistApi(service) {
            @Override
            public void onDuplicateLogin(Context context) {

            }

            @Override
            public void onResult(MelnolinInfoPlaylistApi.Result result, ApiResponse response) {
                if (!isCurrentMedia(mediaId)) {
                    return;
                }

                if (isSuccess(response)
                        && result != null
                        && result.omInfoPlaylistArrayList != null
                        && result.omInfoPlaylistArrayList.size() > 0) {
                    ApiCacheContract.saveObject(service, "melnolin_info_playlist", playlistId, result, type);
                    sendFavoritePlaylistInfo(result, mediaItemResult);
                } else {
                    mediaItemResult.sendResult(Collections.emptyList());
                }
            }
        };

        // Always asks for page 1 of the kind, so only the first page of playlists is shown.
        api.requestUrl("from=android&userid=" + AccountManager2.getInstance().getUid() + "&page=1&kind=" + playlistId);
    }

    /**
     * Returns true when every app permission is granted. Otherwise it shows a message on the
     * session, completes the browse result with an empty list and returns false.
     */
    private boolean checkAppPermission(MediaSessionCompat mediaSession, @NonNull MediaBrowserServiceCompat.Result<List<MediaBrowserCompat.MediaItem>> mediaItemResult) {
        if (!AppPermissionHelper.isGrantAllPermission(service)) {
            String errorMsg = "請於行動裝置開啟 雲端樂坊 並同意權限";
            // Switching the browse id to "MIM_Empty" makes any callback still pending for an
            // earlier browse id fail its isCurrentMedia check.
            updateCurrentId("MIM_Empty");
            MediaMetadataCompat metadata = MediaSessionHelper.buildMetadata(errorMsg, getDefaultBitmap(service));
            mediaSession.setMetadata(metadata);

            mediaItemResult.sendResult(Collections.emptyList());

            // The message metadata is also passed to startPlaySong, so the player shows it and not
            // only the session metadata.
            MediaPlayerServiceIntentUtility.startPlaySong(service, metadata);
            return false;
        }

        return true;
    }

    /**
     * Routes a play id to the matching play method by its base id. An unknown base id matches no
     * case and does nothing.
     */
    public void playFromMediaId(String mediaId, Bundle extras) {
        Log.e(TAG, "playFromMediaId, mediaId:" + mediaId);

        // Must run before any play method starts, because their callbacks compare against the id
        // recorded here.
        updateCurrentId(mediaId);

        final String songId;
        final String subId;
        switch (MediaIdHelper.extractBaseId(mediaId)) {
            case "MIP_BreakingNews_HotRecommendation_AId":
                subId = MediaIdHelper.extractSubId(mediaId);
                playHotRecommendation(mediaId, subId);
                break;
            case "MIP_BreakingNews_NewAlbum_Attribute_AId":
                subId = MediaIdHelper.extractSubId(mediaId);
                playNewAlbum(mediaId, subId);
                break;
            case "MIP_BreakingNews_Playlist_Attribute_PId":
                subId = MediaIdHelper.extractSubId(mediaId);
                playPlaylistSongs(mediaId, subId);
                break;
            case "MIP_MusicStation_ChannelKind_Channel_CId":
                subId = MediaIdHelper.extractSubId(mediaId);
                playChannel(mediaId, subId);
                break;
            case "MIP_BreakingNews_RankSong_Attribute_KId_SongId":
                // For ids ending in _SongId, extractParentId supplies the song id and extractSubId
                // the container id, in line with how the song items were built.
                songId = MediaIdHelper.extractParentId(mediaId);
                subId = MediaIdHelper.extractSubId(mediaId);
                playRankSong(mediaId, subId, songId);
                break;
            case "MIP_MyMelnolin_Favorite_Album_AId_SongId":
                songId = MediaIdHelper.extractParentId(mediaId);
                subId = MediaIdHelper.extractSubId(mediaId);
                playFavoriteAlbum(mediaId, subId, songId);
                break;
            case "MIP_MyMelnolin_Favorite_Playlist_PId_SongId":
                songId = MediaIdHelper.extractParentId(mediaId);
                subId = MediaIdHelper.extractSubId(mediaId);
                playFavoritePlaylist(mediaId, subId, songId);
                break;
            case "MIP_MyMelnolin_Favorite_Singer_SId_SongId":
                songId = MediaIdHelper.extractParentId(mediaId);
                subId = MediaIdHelper.extractSubId(mediaId);
                playFavoriteSinger(mediaId, subId, songId);
                break;
            case "MIP_MyMelnolin_MyPlaylist_PId_SongId":
                songId = MediaIdHelper.extractParentId(mediaId);
                subId = MediaIdHelper.extractSubId(mediaId);
                playMyPlaylist(mediaId, subId, songId);
                break;
            case "MIP_MyMelnolin_LocalSong_SongId":
                // Local and favorite song ids have no container, so the value from extractParentId
                // is the song id, passed under the name subId.
                subId = MediaIdHelper.extractParentId(mediaId);
                playLocalSong(mediaId, subId);
                break;
            case "MIP_MyMelnolin_Favorite_Song_SongId":
                subId = MediaIdHelper.extractParentId(mediaId);
                playFavoriteSong(mediaId, subId);
                break;
        }
    }

    /**
     * The browse tree always starts at "MIM_RootMenu". For trusted system callers the last
     * playlist is restored as the root is requested.
     */
    public MediaBrowserServiceCompat.BrowserRoot onGetRoot(@NonNull String clientPackageName, int clientUid, @Nullable Bundle rootHints, boolean isSysTrusted) {
        Log.e(TAG, "getRoot");
        if (isSysTrusted) {
            service.restoreLastPlaylistOnStart();
        }

        MediaBrowserServiceCompat.BrowserRoot browserRoot = new MediaBrowserServiceCompat.BrowserRoot("MIM_RootMenu", null);
        return browserRoot;
    }

    /**
     * Handles every browse request. It records the id, checks permission for the root, checks
     * offline expiry for every id, limits offline use to the root and local songs, and then
     * dispatches by base id.
     */
    public void loadChildren(MediaSessionCompat mediaSession, @NonNull final String parentMediaId, @NonNull MediaBrowserServiceCompat.Result<List<MediaBrowserCompat.MediaItem>> mediaItemResult) {
        Log.e(TAG, "loadChildren: " + parentMediaId);

        // Recorded before any check, so an error path that later switches to "MIM_Empty" overrides
        // it.
        updateCurrentId(parentMediaId);

        // Permission is checked only for the root id. Deeper ids skip it.
        if (parentMediaId.equals("MIM_RootMenu")) {
            boolean hasPermission = checkAppPermission(mediaSession, mediaItemResult);
            if (!hasPermission) {
                return;
            }
        }

        // Expiry is checked before the network test, so it applies online and offline alike
        // whenever the last login is too old.
        long lastSuccessLoginTime = AccountManager2.getInstance().getLastLoginTimestamp();
        if (ConnectivityChecks.isOfflineExpired(lastSuccessLoginTime)) {
            String errorMsg = "離線播放授權已超過7天期限,請重新連線登入";
            // Like the permission path, this replaces the browse id, sets message metadata and
            // completes with an empty list.
            updateCurrentId("MIM_Empty");
            MediaMetadataCompat metadata = MediaSessionHelper.buildMetadata(errorMsg, getDefaultBitmap(service));
            mediaSession.setMetadata(metadata);

            mediaItemResult.sendResult(Collections.emptyList());

            return;
        }

        final String subId;

        // Offline browsing serves only two screens. Any other id is redirected to the root menu.
        if (!DeviceUtility2.isNetworkAvailable(service)|| MediaPlayerService.isOfflineMode()) {
            if (parentMediaId.equals("MIM_RootMenu")) {
                loadRootMenu(mediaItemResult, parentMediaId);
            } else if (parentMediaId.equals("MIM_MyMelnolin_LocalSong")) {
                loadMyMelnolinLocalSong(mediaItemResult, parentMediaId);
            } else {
                // The browse id is reset to the root first, so loadRootMenu's stale check accepts
                // the redirected request.
                updateCurrentId("MIM_RootMenu");
                loadRootMenu(mediaItemResult, "MIM_RootMenu");
            }

            return;
        }

        switch (MediaIdHelper.extractBaseId(parentMediaId)) {
            // The empty screen set by the error paths answers at once with no items.
            case "MIM_Empty":
                mediaItemResult.sendResult(Collections.emptyList());
                break;
            case "MIM_RootMenu":
                loadRootMenu(mediaItemResult, parentMediaId);
                break;
            case "MIM_MyMelnolin":
                loadMyMelnolin(mediaItemResult, parentMediaId);
                break;
            case "MIM_MyMelnolin_Favorite":
                loadMyMelnolinFavorite(mediaItemResult, parentMediaId);
                break;
            case "MIM_MyMelnolin_Favorite_Playlist":
                loadMyMelnolinFavoritePlaylist(mediaItemResult, parentMediaId);
                break;
            case "MIM_MyMelnolin_Favorite_Album":
                loadMyMelnolinFavoriteAlbum(mediaItemResult, parentMediaId);
                break;
            case "MIM_MyMelnolin_Favorite_Singer":
                loadMyMelnolinFavoriteSinger(mediaItemResult, parentMediaId);
                break;
            case "MIM_MyMelnolin_Favorite_Song":
                loadMyMelnolinFavoriteSong(mediaItemResult, parentMediaId);
                break;
            case "MIM_MyMelnolin_Favorite_Playlist_PId":
                subId = MediaIdHelper.extractSubId(parentMediaId);
                loadMyMelnolinFavoritePlaylistId(mediaItemResult, parentMediaId, subId);
                break;
            case "MIM_MyMelnolin_MyPlaylist":
                loadMyMelnolinMyPlaylist(mediaItemResult, parentMediaId);
                break;
            case "MIM_MyMelnolin_MyPlaylist_PId":
                subId = MediaIdHelper.extractSubId(parentMediaId);
                loadMyMelnolinMyPlaylistId(mediaItemResult, parentMediaId, subId);
                break;
            case "MIM_MyMelnolin_Favorite_Album_AId":
                subId = MediaIdHelper.extractSubId(parentMediaId);
                loadFavoriteAlbumId(mediaItemResult, parentMediaId, subId);
                break;
            case "MIM_MyMelnolin_Favorite_Singer_SId":
                subId = MediaIdHelper.extractSubId(parentMediaId);
                loadMyMelnolinFavoriteSingerId(mediaItemResult, parentMediaId, subId);
                break;
            case "MIM_MusicStation":
                loadMusicStation(mediaItemResult, parentMediaId);
                break;
            case "MIM_MusicStation_ChannelKind_CKId":
                subId = MediaIdHelper.extractSubId(parentMediaId);
                // Integer.valueOf throws NumberFormatException for a sub id that is not numeric.
                loadChannelKind(mediaItemResult, parentMediaId, Integer.valueOf(subId));
                break;
            case "MIM_BreakingNews":
                loadBreakingMenu(mediaItemResult, parentMediaId);
                break;
            case "MIM_BreakingNews_RankSong":
                loadRankSong(mediaItemResult, parentMediaId);
                break;
            case "MIM_BreakingNews_Playlist":
                loadBreakingPlaylist(mediaItemResult, parentMediaId);
                break;
            case "MIM_BreakingNews_NewAlbum":
                loadNewAlbum(mediaItemResult, parentMediaId);
                break;
            case "MIM_BreakingNews_HotRecommendation":
                loadHotRecommendation(mediaItemResult, parentMediaId);
                break;
            case "MIM_BreakingNews_NewAlbum_Attribute_KId":
                subId = MediaIdHelper.extractSubId(parentMediaId);
                loadNewAlbumAttribute(mediaItemResult, parentMediaId, subId);
                break;
            case "MIM_BreakingNews_RankSong_Attribute_KId":
                subId = MediaIdHelper.extractSubId(parentMediaId);
                loadRankSongAttribute(mediaItemResult, parentMediaId, subId);
                break;
            case "MIM_BreakingNews_Playlist_Attribute_KId":
                subId = MediaIdHelper.extractSubId(parentMediaId);
                // The marker sub id from sendBreakingPlaylist's recommend entry selects the
                // recommend list. Any other value is an attribute kind id.
                if (subId.equals("KindId_BreakingNews_PlaylistRecommend")) {
                    loadBreakingPlaylistRecommend(mediaItemResult, parentMediaId);
                } else {
                    loadBreakingPlaylistAttribute(mediaItemResult, parentMediaId, subId);
                }
                break;
            case "MIM_MyMelnolin_LocalSong":
                loadMyMelnolinLocalSong(mediaItemResult, parentMediaId);
                break;
            // Unknown ids still get an empty reply, because nothing was detached on this path.
            default:
                mediaItemResult.sendResult(Collections.emptyList());
                break;
        }
    }

    /**
     * Lists new-album kinds from a fixed-key cache entry or OnlinePlaylistMenuApi with type 0.
     */
    private void loadNewAlbum(final MediaBrowserServiceCompat.Result<List<MediaBrowserCompat.MediaItem>> mediaItemResult, final String mediaId) {
        Log.e(TAG, "loadChildren_MIM_BreakingNews_NewAlbum");
        mediaItemResult.detach();

        Type type = new TypeToken<OnlinePlaylistMenuApi.Result>(){}.getType();
        OnlinePlaylistMenuApi.Result result = (OnlinePlaylistMenuApi.Result) ApiCacheContract.getResponseDataWithOverdueCheck(service, "online_playlist_menu&type=0", "online_playlist_menu&type=0", type, 3600000);
        if (result != null) {
            sendNewAlbumMenu(service, result, mediaItemResult);
            return;
        }

        OnlinePlaylistMenuApi onlinePlaylistMenuApi = new OnlinePlaylistMenuApi(service) {
            @Override
            public void onDuplicateLogin(Context context) {

            }

            @Override
            public void onResult(OnlinePlaylistMenuApi.Result result, ApiResponse response) {
                if (!isCurrentMedia(mediaId)) {
                    return;
                }

                if (isSuccess(response)
                        && result != null
                        && result.menuItemArrayList != null
                        && result.menuItemArrayList.size() > 0) {
                    ApiCacheContract.saveObject(service, "online_playlist_menu&type=0", "online_playlist_menu&type=0", result, type);

                    sendNewAlbumMenu(service, result, mediaItemResult);
                } else {
                    mediaItemResult.sendResult(Collections.emptyList());
                }
            }
        };

        // Builds the request from the uid only, without the auth query used by the channel APIs.
        String query = "from=android&userid=" + AccountManager2.getInstance().getUid() + "&type=0";

        onlinePlaylistMenuApi.requestUrl(query);
    }

    /**
     * Loads the hot recommendation albums. It is the only loader that caches a raw response body
     * through saveString and reparses it with the API's own parseXml.
     */
    private void loadHotRecommendation(final MediaBrowserServiceCompat.Result<List<MediaBrowserCompat.MediaItem>> mediaItemResult, final String mediaId) {
        Log.e(TAG, "loadChildren_MIM_BreakingNews_HotRecommendation");
        mediaItemResult.detach();

        final MelnolinInfoApi api = new MelnolinInfoApi(service) {
            @Override
            public void onDuplicateLogin(Context context) {

            }

            @Override
            public void onResult(MelnolinInfoApi.Result result, ApiResponse response) {
                if (!isCurrentMedia(mediaId)) {
                    return;
                }

                if (isSuccess(response)
                        && result != null
                        && result.getHotRecommendation().getItems() != null
                        && result.getHotRecommendation().getItems().size() > 0) {
                    // The raw body is stored, not the parsed object, so the cached path can
                    // rebuild the result with parseXml.
                    ApiCacheContract.saveString(service, "melnolin_info", "melnolin_info", response.getBody());
                    sendHotRecommendation(service, result, mediaItemResult);
                } else {
                    mediaItemResult.sendResult(Collections.emptyList());
                }
            }
        };

        // The stored model's getImageUrl value is what gets parsed. A parse exception or a null
        // result falls through to a new request.
        ApiCacheModel localCache = ApiCacheContract.getModelWithOverdueCheck(service, "melnolin_info", "melnolin_info", 3600000);
        if (localCache != null) {
            try {
                MelnolinInfoApi.Result result = api.parseXml(localCache.getImageUrl());
                if (result != null) {
                    sendHotRecommendation(service, result, mediaItemResult);
                    return;
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Reached only on a cache miss or a failed parse. The reply arrives in onResult above.
        api.setAccountParams();
    }

    /**
     * Lists the albums of one new-album kind, cached per kind id under
     * "online_playlist&type=playlist_album".
     */
    private void loadNewAlbumAttribute(final MediaBrowserServiceCompat.Result<List<MediaBrowserCompat.MediaItem>> mediaItemResult, String mediaId, final String kindId) {
        Log.e(TAG, "loadChildren_MIM_BreakingNews_NewAlbum_Attribute_KId");
        mediaItemResult.detach();

        Type type = new TypeToken<NewAlbumListApi.Result>(){}.getType();
        NewAlbumListApi.Result result = (NewAlbumListApi.Result) ApiCacheContract.getResponseDataWithOverdueCheck(service, "online_playlist&type=playlist_album", kindId, type, 3600000);
        if (result != null) {
            sendNewAlbums(result, mediaItemResult);
            return;
        }

        NewAlbumListApi api = new NewAlbumListApi(service) {
            @Override
            public void onDuplicateLogin(Context context) {

            }

            @Override
            public void onResult(NewAlbumListApi.Result result, ApiResponse response) {
                if (!isCurrentMedia(mediaId)) {
                    return;
                }

                if (isSuccess(response)
                        && result != null
                        && result.albumArrayList != null
                        && result.albumArrayList.size() > 0) {
                    ApiCacheContract.saveObject(service, "online_playlist&type=playlist_album", kindId, result, type);

                    sendNewAlbums(result, mediaItemResult);
                } else {
                    mediaItemResult.sendResult(Collections.emptyList());
                }
            }
        };

        api.requestAlbums(kindId);
    }

    public void release(Context context) {

    }

    /**
     * Returns the position of the song whose guid equals songId, or 0 when the list is null, empty
     * or has no such song. For example, guids [a, b, c] with "c" give 2, and with "z" give 0.
     */
    private int indexOfSong(ArrayList<Song> songs, String songId) {
        int index = 0;

        if (songs != null && songs.size() > 0) {
            for (int i = 0; i < songs.size(); i++) {
                // songId is the receiver of equals, so it must be non-null. A null guid on a song
                // simply does not match.
                if (songId.equals(songs.get(i).getGuid())) {
                    index = i;
                    break;
                }
            }
        }

        return index;
    }

    /**
     * 回應到達時確認該 media id 仍是目前瀏覽或播放的項目
     */
    private boolean isCurrentMedia(String mediaId) {
        // The prefix decides which field is compared. A callback for "MIM_x" is accepted only
        // while currentBrowseId is exactly "MIM_x".
        if (mediaId.startsWith("MIM_")) {
            return TextUtils.equals(currentBrowseId, mediaId);
        } else if (mediaId.startsWith("MIP_")) {
            return TextUtils.equals(currentPlayId, mediaId);
        } else {
            // Ids with neither prefix are never current, so their callbacks always return early.
            return false;
        }
    }

    /**
     * A response counts as successful only when it exists, has a body and carries no error.
     */
    private boolean isSuccess(ApiResponse response) {
        return response!=null && response.getBody()!=null && response.getError()==null;
    }
}
