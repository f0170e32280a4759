/*
 * Turns a voice play-from-search request into playback on MediaPlayerService. onPlayFromSearch
 * picks a song, artist or album search from the query extras. Each search runs asynchronously, and
 * its callback starts the service with a new list holding only the first hit. With no extras or
 * query, or when a search fails or finds nothing while in car mode, a rank song list plays
 * instead. That list is read first from an hour-limited cache; otherwise it is requested from the
 * network and then saved under the same cache key for later calls.
 */
package com.melnolin.assistant;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.melnolin.Auto.AutoMusicProvider;
import com.melnolin.Auto.CarModeHelper;
import com.melnolin.MelnolinApi.ApiResponse;
import com.melnolin.MelnolinApi.SearchAlbumAndSongApi;
import com.melnolin.model.Album;
import com.melnolin.model.ApiCacheModel;
import com.melnolin.model.Song;
import com.melnolin.provider.ApiCacheContract;
import com.melnolin.restapi.RankSongListApi;
import com.melnolin.restapi.SearchSongApi;
import com.melnolin.service.MediaPlayerService;

import java.util.ArrayList;

public class AssistantUtility {
    public static final String TAG = "AssistantUtility";

    /**
     * Rebuilds the rank list from the cache entry saved by playRankSongs. Returns null for a null
     * context, for a null cache model, or for any exception during lookup or parsing.
     */
    private static RankSongListApi.Result loadCachedRankSongs(Context context) {
        if (context == null) {
            return null;
        }

        try {
            // cached rank list is valid for one hour
            ApiCacheModel apiCacheModel = ApiCacheContract.getModelWithOverdueCheck(
                    context,
                    RankSongListApi.class.getSimpleName(),
                    "ASSISTANT_UTILITY",
                    3600000);
            if (apiCacheModel != null) {
                // The anonymous subclass is needed only to reach parseXml; no request is sent, so
                // its callbacks are left empty.
                RankSongListApi rankSongListApi = new RankSongListApi(context) {
                    @Override
                    public void onResult(RankSongListApi.Result result, ApiResponse response) {

                    }

                    @Override
                    public void onDuplicateLogin(Context context) {

                    }
                };

                // Parses the string held in the cache model as rank-list XML.
                RankSongListApi.Result result = rankSongListApi.parseXml(apiCacheModel.getImageUrl());
                return result;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Routes the request by which of title, album and artist are filled. With only a title, songs
     * are searched by that title; with only an album, albums are searched. Title plus artist gives
     * a count of 2, so the whole raw query text is searched as a song. Exactly one filled field
     * always matches one of the first three branches, so every combination reaches a search.
     */
    public static void onPlayFromSearch(String searchQuery, Bundle extras, MediaPlayerService service) {
        Log.e(TAG, "onPlayFromSearch");

        // Without extras or query text there is nothing to search, so the rank list is played
        // directly, whether or not the device is in car mode.
        if (extras == null || TextUtils.isEmpty(searchQuery)) {
            playRankSongs(service);
            return;
        }

        Log.e(TAG, "onPlayFromSearch: " + searchQuery);

        VoiceSearchQuery query = VoiceSearchQuery.fromBundle(extras);

        if (!TextUtils.isEmpty(query.title) && TextUtils.isEmpty(query.album) && TextUtils.isEmpty(query.artist)) {
            Log.e(TAG, "onPlayFromSearch song");
            playSongSearch(service, query.title);
        } else if (TextUtils.isEmpty(query.title) && TextUtils.isEmpty(query.album) && !TextUtils.isEmpty(query.artist)) {
            Log.e(TAG, "onPlayFromSearch artist");
            // An artist alone is handed to the song search as plain text, so playback starts with
            // the first song that search returns.
            playSongSearch(service, query.artist);
        } else if (TextUtils.isEmpty(query.title) && !TextUtils.isEmpty(query.album) && TextUtils.isEmpty(query.artist)) {
            Log.e(TAG, "onPlayFromSearch album");
            playAlbumSearch(service, query.album);
        } else if (query.countFilledFields() >= 2 || query.countFilledFields() == 0) {
            Log.e(TAG, "onPlayFromSearch all");
            playSongSearch(service, searchQuery);
        }
    }

    /**
     * Returns true only for an exact match with one of two fixed package names; null or empty
     * input returns false.
     */
    public static boolean isAssistantPackage(String callerPackage) {
        if (TextUtils.isEmpty(callerPackage)) {
            return false;
        }
        return callerPackage.equals("com.google.android.googlequicksearchbox") ||
                callerPackage.equals("com.google.android.carassistant");
    }

    //play number one song in case of no result
    private static void playRankSongs(final MediaPlayerService service) {
        // The service is passed as the Context, so a cached list from the last hour plays without
        // a network call.
        RankSongListApi.Result result = loadCachedRankSongs(service);
        if (result != null && result.rankSongArrayList != null && result.rankSongArrayList.size() > 0) {
            Log.e(TAG, "getRankSongListApi from DB");

            ArrayList<Song> songs = result.rankSongArrayList;
            // In car mode the songs are limited with limitSongs before playback.
            if (CarModeHelper.isCarMode(service)) {
                songs = AutoMusicProvider.limitSongs(service, result.rankSongArrayList, false);
            }

            // Playback starts at index 0, the top of the ranking.
            MediaPlayerService.startPlayerService(
                    service.getApplicationContext(),
                    MediaPlayerService.PLAY_NEW_LIST,
                    songs,
                    0,
                    "", true);
        } else {
            // On a cache miss the list is fetched. Playback and caching happen only when the
            // response has a body, no error and at least one song; otherwise nothing plays.
            RankSongListApi rankSongListApi = new RankSongListApi(service) {
                @Override
                public void onResult(RankSongListApi.Result result, ApiResponse response) {
                    if (response != null && response.getBody() != null && response.getError() == null && result != null &&
                            result.rankSongArrayList != null && result.rankSongArrayList.size() > 0) {
                        ArrayList<Song> songs = result.rankSongArrayList;
                        if (CarModeHelper.isCarMode(service)) {
                            songs = AutoMusicProvider.limitSongs(service, result.rankSongArrayList, false);
                        }


                        MediaPlayerService.startPlayerService(
                                service.getApplicationContext(),
                                MediaPlayerService.PLAY_NEW_LIST,
                                songs,
                                0,
                                "", true);

                        // Saving the raw body under the same class name and tag that
                        // loadCachedRankSongs reads lets later calls within the hour skip the
                        // network.
                        ApiCacheContract.saveString(service,
                                RankSongListApi.class.getSimpleName(),
                                "ASSISTANT_UTILITY",
                                response.getBody());
                    }
                }

                @Override
                public void onDuplicateLogin(Context context) {
                }
            };
            rankSongListApi.request("1");
        }
    }

    /**
     * Fallback after a failed or empty search: outside car mode the request ends with nothing
     * played.
     */
    private static void playRankSongsIfEnabled(final MediaPlayerService service) {
        //only if enabled in Car mode
        if (!CarModeHelper.isCarMode(service)) {
            return;
        }
        playRankSongs(service);
    }

    private static void playAlbumSearch(final MediaPlayerService service, String name) {
        SearchAlbumAndSongApi albumAndSongApi = new SearchAlbumAndSongApi(service, name);
        albumAndSongApi.setCallback(new SearchAlbumAndSongApi.ApiCallback() {
            @Override
            public void onResult(Object object) {
                if (object == null) {
                    playRankSongsIfEnabled(service);
                    return;
                }
                // The callback's object is treated as an Album; any other non-null type would
                // throw ClassCastException here.
                Album album = (Album) object;
                if (album.getSongs() == null ||
                        album.getSongs().size() <= 0) {
                    playRankSongsIfEnabled(service);
                    return;
                }

                for (int i = 0; i < album.getSongs().size(); i++) {
                    Song song = album.getSongs().get(i);
                    Log.e(TAG, "album.getSongList().get(" + i + "): " + song.getTitle());
                }

                // Only the first album track is queued, in a new one-item list, so the rest of the
                // album is not played.
                ArrayList<Song> playQueue = new ArrayList<>();
                playQueue.add(album.getSongs().get(0));
                MediaPlayerService.startPlayerService(
                        service.getApplicationContext(),
                        MediaPlayerService.PLAY_NEW_LIST,
                        playQueue,
                        0,
                        "", true);
            }
        });
        albumAndSongApi.execute(new Integer[0]);
    }

    /**
     * Searches songs by free text and plays only the first hit. An error response, a missing body
     * or an empty result falls back to playRankSongsIfEnabled.
     */
    private static void playSongSearch(final MediaPlayerService service, String name) {
        SearchSongApi searchSongApi = new SearchSongApi(service) {
            @Override
            public void onResult(Result result, ApiResponse response) {
                if (response == null || response.getBody() == null || response.getError() != null) {
                    playRankSongsIfEnabled(service);
                    return;
                }

                if (result == null || result.getList() == null ||
                        result.getList().size() <= 0) {
                    playRankSongsIfEnabled(service);
                    return;
                }

                for (int i = 0; i < result.getList().size(); i++) {
                    Song song = result.getList().get(i);
                    Log.e(TAG, "result.getSongList().get(" + i + "): " + song.getTitle());
                }

                ArrayList<Song> playQueue = new ArrayList<>();
                playQueue.add(result.getList().get(0));
                MediaPlayerService.startPlayerService(
                        service.getApplicationContext(),
                        MediaPlayerService.PLAY_NEW_LIST,
                        playQueue,
                        0,
                        "", true);
            }

            @Override
            public void onDuplicateLogin(Context context) {
            }
        };
        searchSongApi.search(name, 0);
    }
}
