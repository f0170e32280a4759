/*
 * Defines the search result tabs as enum constants, each bundling what one result list needs: a
 * tab title, a REST loader, a RecyclerView adapter with its tap handling, Gson-typed cache reads
 * and writes, and the arguments for fetching a further page. A caller picks a constant and uses
 * its methods together: createLoadMoreBundle builds the Bundle that createLoader consumes, and
 * loadFromCache and saveToCache address entries by a caller-given key plus the constant's type key
 * from getTypeKey. Both getTypeId and getTypeKey derive from ordinal, so declaration order ties
 * each constant to its stored ids and to its slot in the type key string array. clearCache removes
 * cached data for one type by that type key.
 */
package com.melnolin.gPhone.fragment;

import com.google.gson.reflect.TypeToken;
import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.loader.content.Loader;

import com.tordenia.ui.RecyclerViewAdapter.RecyclerViewListAdapter;
import com.tordenia.utility.DeviceUtility2;
import com.melnolin.Tracker.AnalyticsTracker;
import com.melnolin.Tracker.TrackEvents;
import com.melnolin.account.AccountManager2;
import com.melnolin.gPhone.R;
import com.melnolin.gPhone.activity.EXOPlayerActivity;
import com.melnolin.gPhone.activity.MenuDrawerActivity;
import com.melnolin.gPhone.adapter.RecyclerViewAdapter.MelnolinRecyclerViewAdapter.SearchAlbumRVLAdapter;
import com.melnolin.gPhone.adapter.RecyclerViewAdapter.MelnolinRecyclerViewAdapter.SearchLyricRVLAdapter;
import com.melnolin.gPhone.adapter.RecyclerViewAdapter.MelnolinRecyclerViewAdapter.SearchMVRVLAdapter;
import com.melnolin.gPhone.adapter.RecyclerViewAdapter.MelnolinRecyclerViewAdapter.SearchPlayListRVLAdapter;
import com.melnolin.gPhone.adapter.RecyclerViewAdapter.MelnolinRecyclerViewAdapter.SearchSingerRVLAdapter;
import com.melnolin.gPhone.adapter.RecyclerViewAdapter.MelnolinRecyclerViewAdapter.SearchUserRVLAdapter;
import com.melnolin.gPhone.adapter.RecyclerViewAdapter.MelnolinRecyclerViewAdapter.UiListSongRVLAdapter;
import com.melnolin.gPhone.listener.UiListSongClickListener;
import com.melnolin.gPhone.listener.PlaySourceType;
import com.melnolin.gPhone.parcelable.QueryInfoPlaylist;
import com.melnolin.gPhone.restloader.AlbumListLoader;
import com.melnolin.gPhone.restloader.MVItemLoader;
import com.melnolin.gPhone.restloader.MelnolinRESTLoaderResponse;
import com.melnolin.gPhone.restloader.SearchPlaylistArrayLoader;
import com.melnolin.gPhone.restloader.SearchUserArrayLoader;
import com.melnolin.gPhone.restloader.SingerListLoader;
import com.melnolin.gPhone.restloader.SongListLoader;
import com.melnolin.gPhone.service.MediaPlayerHelper;
import com.melnolin.gPhone.view.MelnolinAlert;
import com.melnolin.model.Album;
import com.melnolin.model.MVItem;
import com.melnolin.model.PlaylistItem;
import com.melnolin.model.Singer;
import com.melnolin.model.Song;
import com.melnolin.model.UserItem;
import com.melnolin.provider.ApiCacheContract;

import java.lang.reflect.Type;
import java.util.ArrayList;

import layout.ColumnLayoutHelper;
import layout.LayoutMetrics;

/**
 * Every constant overrides each abstract method below. Inserting or reordering constants shifts
 * their ordinals, and with them the ids and the cache type keys.
 */
public enum EnumSearchListType {
    /**
     * Song tab: plain song search, whose taps go to a UiListSongClickListener tagged with
     * PlaySourceType.SEARCH_RESULT_SONG.
     */
    SONG() {

        @Override
        public String getTitle(Resources resources) {
            return resources.getString(R.string.melnolin_tabs_song);
        }

        @Override
        public int getTypeId() {
            // Equals the constant's position in declaration order, so SONG is 0 and USER is 6.
            return this.ordinal();
        }

        @Override
        public Loader<MelnolinRESTLoaderResponse> createLoader(Context context, int LoaderId, Bundle args) {
            // LoaderId is ignored; the loader is configured entirely from args, such as a bundle
            // built by createLoadMoreBundle.
            return new SongListLoader(context, args);
        }

        @Override
        public RecyclerViewListAdapter createAdapter(final Context context, Bundle args) {
            // The adapter is created over an empty list, so nothing shows until items are added to
            // it.
            final UiListSongRVLAdapter adapter = new UiListSongRVLAdapter(context, new ArrayList<Song>(), 111);
            // The (Activity) cast runs here, at adapter creation, so a context that is not an
            // Activity makes createAdapter throw instead of failing on a later tap. The listener
            // also receives the adapter itself.
            adapter.setOnClickListener(new UiListSongClickListener((Activity) context, adapter, PlaySourceType.SEARCH_RESULT_SONG));
            return adapter;
        }

        @Override
        public MelnolinRESTLoaderResponse loadFromCache(Context context, String key) {
            // The anonymous TypeToken subclass keeps the generic argument Song at runtime, which
            // erasure would otherwise drop. saveToCache below builds the same type, so written and
            // read shapes match.
            Type listType = new TypeToken<MelnolinRESTLoaderResponse<Song>>() {
            }.getType();
            // The entry is addressed by the caller's key together with this constant's type key.
            // The result is cast to the raw MelnolinRESTLoaderResponse without any check of its
            // element type.
            return (MelnolinRESTLoaderResponse) ApiCacheContract.getResponseData(context, key, EnumSearchListType.getTypeKey(context, this), listType);
        }

        @Override
        public void saveToCache(Context context, MelnolinRESTLoaderResponse object, String key) {
            Type listType = new TypeToken<MelnolinRESTLoaderResponse<Song>>() {
            }.getType();
            // Passes the same key pair and type that loadFromCache reads with, so a save and a
            // load must use the same key and constant to meet.
            ApiCacheContract.saveObject(context, key, EnumSearchListType.getTypeKey(context, this), object, listType);
        }

        @Override
        public Bundle createLoadMoreBundle(int nextPage, String keyword) {
            Log.e(TAG, "song loadMoreData:" + nextPage);
            Bundle args = new Bundle();
            args.putString("ARG_API_TAG", "search_song");
            // Builds the query fragment with the keyword percent-encoded by Uri.encode and a
            // trailing ampersand. For nextPage 2 and keyword "a b" it gives page=2&keyword=a%20b&.
            args.putString("ARG_API_PARAM", "page=" + nextPage + "&keyword=" + Uri.encode(keyword) + "&");
            // SONG and LYRIC both name song here, matching the Song TypeToken that both use for
            // caching.
            args.putString("ARG_PARSE_TAG_Object_Class", "song");
            // Carries the page number as an int, apart from the copy inside ARG_API_PARAM.
            // PLAYLIST, MV and USER set no such entry.
            args.putInt("ARG_CURRENT_PAGE", nextPage);
            args.putString("ARG_SEARCH_KEYWORD", keyword);
            // Stores the constant itself, since enums are Serializable, so a reader of the bundle
            // can tell which tab it belongs to.
            args.putSerializable("ENUM_ALBUM_PIC_LIST_TYPE", SONG);
            return args;
        }
    },
    /**
     * Singer tab: a tap sends an analytics event and then opens SingerInfoFragment for the tapped
     * singer's id.
     */
    SINGER() {

        @Override
        public String getTitle(Resources resources) {
            return resources.getString(R.string.singer);
        }

        @Override
        public int getTypeId() {
            return this.ordinal();
        }

        @Override
        public Loader<MelnolinRESTLoaderResponse> createLoader(Context context, int LoaderId, Bundle args) {
            return new SingerListLoader(context, args);
        }

        @Override
        public RecyclerViewListAdapter createAdapter(final Context context, Bundle args) {
            // Built over a Parcelable list, so items come back as Parcelable and need the Singer
            // cast in the click handler.
            final SearchSingerRVLAdapter searchSingerRVLAdapter = new SearchSingerRVLAdapter(context, new ArrayList<Parcelable>());
            searchSingerRVLAdapter.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // The item position is read from the view's tag, and an untagged view is
                        // ignored.
                        if (v.getTag() == null) return;
                        // Unboxes the tag as an Integer. A tag of any other type throws
                        // ClassCastException, and so does an out-of-range position; the catch
                        // below prints and swallows both.
                        int position = (int) v.getTag();
                        Singer singer = (Singer) searchSingerRVLAdapter.getItems().get(position);
                        String singerId = singer.getId();
                        // The event is sent before the screen opens, so it is recorded even if
                        // SingerInfoFragment.show then throws.
                        AnalyticsTracker.sendEvent(context,
                                TrackEvents.tapSearchResultArtistImage,
                                null,
                                null,
                                TrackEvents.forSongwriter(singerId),
                                null);
                        // Requires the adapter's context to be a FragmentActivity; otherwise the
                        // cast throws inside the try and the tap has no visible effect.
                        SingerInfoFragment.show((FragmentActivity) context, singerId);

                    } catch (Exception e) {
                        // Any exception in the handler ends here, so a failed tap leaves only a
                        // stack trace.
                        e.printStackTrace();
                    }
                }
            });
            return searchSingerRVLAdapter;
        }

        @Override
        public MelnolinRESTLoaderResponse loadFromCache(Context context, String key) {
            Type listType = new TypeToken<MelnolinRESTLoaderResponse<Singer>>() {
            }.getType();
            return (MelnolinRESTLoaderResponse) ApiCacheContract.getResponseData(context, key, EnumSearchListType.getTypeKey(context, this), listType);
        }

        @Override
        public void saveToCache(Context context, MelnolinRESTLoaderResponse object, String key) {
            Type listType = new TypeToken<MelnolinRESTLoaderResponse<Singer>>() {
            }.getType();
            ApiCacheContract.saveObject(context, key, EnumSearchListType.getTypeKey(context, this), object, listType);
        }

        @Override
        public Bundle createLoadMoreBundle(int nextPage, String keyword) {
            Log.e(TAG, "singer loadMoreData:" + nextPage);
            Bundle args = new Bundle();
            args.putString("ARG_API_TAG", "search_singer_array");
            args.putString("ARG_API_PARAM", "page=" + nextPage + "&keyword=" + Uri.encode(keyword) + "&");
            args.putString("ARG_PARSE_TAG_Object_Class", "singer_item");
            args.putInt("ARG_CURRENT_PAGE", nextPage);
            // The raw keyword is also kept unencoded under ARG_SEARCH_KEYWORD, separate from the
            // encoded copy inside ARG_API_PARAM.
            args.putString("ARG_SEARCH_KEYWORD", keyword);
            args.putSerializable("ENUM_ALBUM_PIC_LIST_TYPE", SINGER);
            return args;
        }
    },
    /**
     * Album tab: a tap opens the album info screen or shows an alert dialog, depending on account
     * state and connectivity.
     */
    ALBUM() {

        @Override
        public String getTitle(Resources resources) {
            return resources.getString(R.string.album);
        }

        @Override
        public int getTypeId() {
            return this.ordinal();
        }

        @Override
        public Loader<MelnolinRESTLoaderResponse> createLoader(Context context, int LoaderId, Bundle args) {
            return new AlbumListLoader(context, args);
        }

        @Override
        public RecyclerViewListAdapter createAdapter(final Context context, Bundle args) {
            final SearchAlbumRVLAdapter searchAlbumRVLAdapter = new SearchAlbumRVLAdapter(context, new ArrayList<Album>());
            searchAlbumRVLAdapter.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        if (v.getTag() == null) return;
                        int position = (int) v.getTag();
                        Album album = (Album) searchAlbumRVLAdapter.getItems().get(position);

                        // Opening needs both conditions: hasNoPayTypeId must be false and the
                        // network must be available. If either fails, the dialog for code 9109 is
                        // shown instead, so with no network the dialog appears for every account.
                        if (!AccountManager2.getInstance().hasNoPayTypeId() && DeviceUtility2.isNetworkAvailable(context)) {
                            // The album is opened by its title, not by an id.
                            AlbumInfoFragment.openAlbumInfo((FragmentActivity) context, album.getTitle());
                        } else {
                            new MelnolinAlert().createDialogForCode(context, 9109).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            return searchAlbumRVLAdapter;
        }

        @Override
        public MelnolinRESTLoaderResponse loadFromCache(Context context, String key) {
            Type listType = new TypeToken<MelnolinRESTLoaderResponse<Album>>() {
            }.getType();
            return (MelnolinRESTLoaderResponse) ApiCacheContract.getResponseData(context, key, EnumSearchListType.getTypeKey(context, this), listType);
        }

        @Override
        public void saveToCache(Context context, MelnolinRESTLoaderResponse object, String key) {
            Type listType = new TypeToken<MelnolinRESTLoaderResponse<Album>>() {
            }.getType();
            ApiCacheContract.saveObject(context, key, EnumSearchListType.getTypeKey(context, this), object, listType);
        }

        @Override
        public Bundle createLoadMoreBundle(int nextPage, String keyword) {
            Log.e(TAG, "album loadMoreData:" + nextPage);
            Bundle args = new Bundle();
            args.putString("ARG_API_TAG", "search_album_array");
            args.putString("ARG_API_PARAM", "page=" + nextPage + "&keyword=" + Uri.encode(keyword) + "&");
            args.putString("ARG_PARSE_TAG_Object_Class", "album_item");
            args.putInt("ARG_CURRENT_PAGE", nextPage);
            args.putString("ARG_SEARCH_KEYWORD", keyword);
            args.putSerializable("ENUM_ALBUM_PIC_LIST_TYPE", ALBUM);
            return args;
        }
    },
    /**
     * Playlist tab: a tap sends a screen-view event and pushes a PlaylistInfoFragment built from
     * the tapped item.
     */
    PLAYLIST() {

        @Override
        public String getTitle(Resources resources) {
            return resources.getString(R.string.Default_Playlist_Title);
        }

        @Override
        public int getTypeId() {
            return this.ordinal();
        }

        @Override
        public Loader<MelnolinRESTLoaderResponse> createLoader(Context context, int LoaderId, Bundle args) {
            return new SearchPlaylistArrayLoader(context, args);
        }

        @Override
        public RecyclerViewListAdapter createAdapter(final Context context, Bundle args) {
            final SearchPlayListRVLAdapter searchPlayListRVLAdapter = new SearchPlayListRVLAdapter(context, new ArrayList<PlaylistItem>());
            searchPlayListRVLAdapter.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        if (v.getTag() == null) return;
                        int position = (int) v.getTag();
                        // getItems is typed here, so no cast is needed, unlike in SINGER.
                        PlaylistItem item = searchPlayListRVLAdapter.getItems().get(position);
                        AnalyticsTracker.sendEvent(context, TrackEvents.screenView, TrackEvents.playlistKey, null, TrackEvents.forPlaylist(item.getId()), null);
                        QueryInfoPlaylist playListInfo = new QueryInfoPlaylist();
                        // The QueryInfoPlaylist name field receives the playlist id and its album
                        // field the cover. These are what PlaylistInfoFragment.createArguments is
                        // given.
                        playListInfo.setName(item.getId());
                        playListInfo.setAlbum(item.getCover());
                        Bundle args = PlaylistInfoFragment.createArguments(context, playListInfo, false);
                        PlaylistInfoFragment playlistInfoFragment = new PlaylistInfoFragment();
                        // Once the arguments are attached, the fragment is shown through
                        // MenuDrawerActivity.showFragment with true and a fixed label. The context
                        // must be that activity, or the cast throws into the catch.
                        playlistInfoFragment.setArguments(args);
                        ((MenuDrawerActivity) context).showFragment(playlistInfoFragment, true, "歌單");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            return searchPlayListRVLAdapter;
        }

        @Override
        public MelnolinRESTLoaderResponse loadFromCache(Context context, String key) {
            Type listType = new TypeToken<MelnolinRESTLoaderResponse<PlaylistItem>>() {
            }.getType();
            return (MelnolinRESTLoaderResponse) ApiCacheContract.getResponseData(context, key, EnumSearchListType.getTypeKey(context, this), listType);
        }

        @Override
        public void saveToCache(Context context, MelnolinRESTLoaderResponse object, String key) {
            Type listType = new TypeToken<MelnolinRESTLoaderResponse<PlaylistItem>>() {
            }.getType();
            ApiCacheContract.saveObject(context, key, EnumSearchListType.getTypeKey(context, this), object, listType);
        }

        @Override
        public Bundle createLoadMoreBundle(int nextPage, String keyword) {
            Log.e(TAG, "playlist loadMoreData:" + nextPage);
            Bundle args = new Bundle();
            args.putString("ARG_API_TAG", "search_playlist_array");
            args.putString("ARG_API_PARAM", "page=" + nextPage + "&keyword=" + Uri.encode(keyword) + "&");
            args.putString("ARG_PARSE_TAG_Object_Class", "playlist_item");
            // No ARG_CURRENT_PAGE is set here, so the page number travels only inside
            // ARG_API_PARAM.
            args.putString("ARG_SEARCH_KEYWORD", keyword);
            args.putSerializable("ENUM_ALBUM_PIC_LIST_TYPE", PLAYLIST);
            return args;
        }
    },
    /**
     * Lyric tab: reuses SongListLoader and the Song cache type, and differs from SONG in its API
     * tag search_lyrics, its adapter and its ordinal-based type key.
     */
    LYRIC() {

        @Override
        public String getTitle(Resources resources) {
            return resources.getString(R.string.lyric);
        }

        @Override
        public int getTypeId() {
            return this.ordinal();
        }

        @Override
        public Loader<MelnolinRESTLoaderResponse> createLoader(Context context, int LoaderId, Bundle args) {
            return new SongListLoader(context, args);
        }

        @Override
        public RecyclerViewListAdapter createAdapter(final Context context, Bundle args) {
            final SearchLyricRVLAdapter searchLyricRVLAdapter = new SearchLyricRVLAdapter(context, new ArrayList<Song>());
            searchLyricRVLAdapter.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        if (v.getTag() == null) return;
                        int position = (int) v.getTag();
                        // Plays only the tapped song: it builds a fresh one-element list and
                        // starts at index 0, not at the tapped position in the results.
                        Song song = searchLyricRVLAdapter.getItems().get(position);
                        ArrayList<Song> songs = new ArrayList<Song>();
                        songs.add(song);
                        MediaPlayerHelper.playSongs((FragmentActivity) context, songs, 0);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            return searchLyricRVLAdapter;
        }

        @Override
        public MelnolinRESTLoaderResponse loadFromCache(Context context, String key) {
            Type listType = new TypeToken<MelnolinRESTLoaderResponse<Song>>() {
            }.getType();
            // Uses the same Song type token as SONG, but getTypeKey(this) reads LYRIC's slot in
            // the array. The two tabs therefore use different type keys whenever the array holds
            // different strings there.
            return (MelnolinRESTLoaderResponse) ApiCacheContract.getResponseData(context, key, EnumSearchListType.getTypeKey(context, this), listType);
        }

        @Override
        public void saveToCache(Context context, MelnolinRESTLoaderResponse object, String key) {
            Type listType = new TypeToken<MelnolinRESTLoaderResponse<Song>>() {
            }.getType();
            ApiCacheContract.saveObject(context, key, EnumSearchListType.getTypeKey(context, this), object, listType);
        }

        @Override
        public Bundle createLoadMoreBundle(int nextPage, String keyword) {
            Log.e(TAG, "lyric loadMoreData:" + nextPage);
            Bundle args = new Bundle();
            args.putString("ARG_API_TAG", "search_lyrics");
            args.putString("ARG_API_PARAM", "page=" + nextPage + "&keyword=" + Uri.encode(keyword) + "&");
            args.putString("ARG_PARSE_TAG_Object_Class", "song");
            args.putInt("ARG_CURRENT_PAGE", nextPage);
            args.putString("ARG_SEARCH_KEYWORD", keyword);
            args.putSerializable("ENUM_ALBUM_PIC_LIST_TYPE", LYRIC);
            return args;
        }
    },
    /**
     * MV tab: a grid whose item width is computed per column count; a tap starts the video player
     * and then sends an analytics event.
     */
    MV() {

        @Override
        public String getTitle(Resources resources) {
            return resources.getString(R.string.TITLE_MVList);
        }

        @Override
        public int getTypeId() {
            return this.ordinal();
        }

        @Override
        public Loader<MelnolinRESTLoaderResponse> createLoader(Context context, int LoaderId, Bundle args) {
            return new MVItemLoader(context, args);
        }

        @Override
        public RecyclerViewListAdapter createAdapter(final Context context, Bundle args) {
            // The column count comes from R.integer.melnolin_search_mv_column and is passed to
            // ColumnLayoutHelper.calculate with two fixed fractional arguments. It is computed
            // once, so the width reflects the configuration at adapter creation.
            LayoutMetrics layoutMetrics = ColumnLayoutHelper.calculate(context, context.getResources().getInteger(R.integer.melnolin_search_mv_column), 0.05, 0.33);
            // The int cast truncates itemWidth, dropping any fraction.
            final SearchMVRVLAdapter searchMVRVLAdapter = new SearchMVRVLAdapter(context, new ArrayList<MVItem>(), (int) layoutMetrics.itemWidth);
            searchMVRVLAdapter.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        if (v.getTag() == null) return;
                        int position = (int) v.getTag();
                        MVItem mvItem = searchMVRVLAdapter.getItems().get(position);
                        Log.e("onListItemClick", "play mv:" + mvItem.getSdUrl());
                        // The keyword is read from the adapter, so it is whatever was last set on
                        // it. It is used only for logging and the analytics event.
                        String keyword = searchMVRVLAdapter.getKeyword();
                        Log.e("onListItemClick", "onClick: keyword:" + keyword);
                        // The player starts before the analytics event is sent, so if startWithMv
                        // throws, the event is skipped.
                        EXOPlayerActivity.startWithMv((FragmentActivity) context, mvItem.getItemId(), mvItem.getSdUrl());
                        AnalyticsTracker.sendEvent(context, TrackEvents.playVideo,
                                TrackEvents.searchTab,
                                null,
                                TrackEvents.create(keyword, "關鍵字"),
                                TrackEvents.forVideo(mvItem.getItemId()));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            return searchMVRVLAdapter;
        }

        @Override
        public MelnolinRESTLoaderResponse loadFromCache(Context context, String key) {
            Type listType = new TypeToken<MelnolinRESTLoaderResponse<MVItem>>() {
            }.getType();
            return (MelnolinRESTLoaderResponse) ApiCacheContract.getResponseData(context, key, EnumSearchListType.getTypeKey(context, this), listType);
        }

        @Override
        public void saveToCache(Context context, MelnolinRESTLoaderResponse object, String key) {
            Type listType = new TypeToken<MelnolinRESTLoaderResponse<MVItem>>() {
            }.getType();
            ApiCacheContract.saveObject(context, key, EnumSearchListType.getTypeKey(context, this), object, listType);
        }

        @Override
        public Bundle createLoadMoreBundle(int nextPage, String keyword) {
            Log.e(TAG, "mv loadMoreData:" + nextPage);
            Bundle args = new Bundle();
            args.putString("ARG_API_TAG", "search_mv_array");
            args.putString("ARG_API_PARAM", "page=" + nextPage + "&keyword=" + Uri.encode(keyword) + "&");
            args.putString("ARG_PARSE_TAG_Object_Class", "mv_item");
            args.putString("ARG_SEARCH_KEYWORD", keyword);
            args.putSerializable("ENUM_ALBUM_PIC_LIST_TYPE", MV);
            return args;
        }
    },
    /**
     * User tab: a tap opens PersonalProfileFragment for the tapped user.
     */
    USER() {

        @Override
        public String getTitle(Resources resources) {
            return resources.getString(R.string.member);
        }

        @Override
        public int getTypeId() {
            return this.ordinal();
        }

        @Override
        public Loader<MelnolinRESTLoaderResponse> createLoader(Context context, int LoaderId, Bundle args) {
            return new SearchUserArrayLoader(context, args);
        }

        @Override
        public RecyclerViewListAdapter createAdapter(final Context context, Bundle args) {
            final SearchUserRVLAdapter searchUserRVLAdapter = new SearchUserRVLAdapter(context, new ArrayList<UserItem>());
            searchUserRVLAdapter.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        if (v.getTag() == null) return;
                        int position = (int) v.getTag();
                        UserItem userItem = searchUserRVLAdapter.getItems().get(position);
                        Fragment newFragment = new PersonalProfileFragment();
                        Bundle args = new Bundle();
                        // USER_UID is filled with the user's email, which is the identifier
                        // PersonalProfileFragment receives.
                        args.putString("USER_UID", userItem.getEmail());
                        newFragment.setArguments(args);
                        ((MenuDrawerActivity) context).showFragment(newFragment, true, "個人檔案");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            return searchUserRVLAdapter;
        }

        @Override
        public MelnolinRESTLoaderResponse loadFromCache(Context context, String key) {
            Type listType = new TypeToken<MelnolinRESTLoaderResponse<UserItem>>() {
            }.getType();
            return (MelnolinRESTLoaderResponse) ApiCacheContract.getResponseData(context, key, EnumSearchListType.getTypeKey(context, this), listType);
        }

        @Override
        public void saveToCache(Context context, MelnolinRESTLoaderResponse object, String key) {
            Type listType = new TypeToken<MelnolinRESTLoaderResponse<UserItem>>() {
            }.getType();
            ApiCacheContract.saveObject(context, key, EnumSearchListType.getTypeKey(context, this), object, listType);
        }

        @Override
        public Bundle createLoadMoreBundle(int nextPage, String keyword) {
            Log.e(TAG, "user loadMoreData:" + nextPage);
            Bundle args = new Bundle();
            args.putString("ARG_API_TAG", "search_user_array");
            // Adds the uid from AccountManager2 between page and keyword, and unlike the keyword
            // the uid is not passed through Uri.encode. For page 1, uid 42 and keyword "x", the
            // param reads page=1&uid=42&keyword=x&.
            args.putString("ARG_API_PARAM", "page=" + nextPage + "&uid=" + AccountManager2.getInstance().getUid() + "&keyword=" + Uri.encode(keyword) + "&");
            args.putString("ARG_PARSE_TAG_Object_Class", "user_item");
            args.putString("ARG_SEARCH_KEYWORD", keyword);
            args.putSerializable("ENUM_ALBUM_PIC_LIST_TYPE", USER);
            return args;
        }
    };
    /**
     * Log tag used by every constant's load-more logging and by getTypeKey.
     */
    public static final String TAG = EnumSearchListType.class.getSimpleName();

    /**
     * Returns the localized tab label from the given Resources.
     */
    abstract public String getTitle(Resources resources);

    /**
     * Every constant returns its ordinal.
     */
    abstract public int getTypeId();

    /**
     * Builds the REST loader for this tab from args; no constant uses LoaderId.
     */
    abstract public Loader<MelnolinRESTLoaderResponse> createLoader(Context context, int LoaderId, Bundle args);

    /**
     * Returns a new adapter over an empty list with a click listener installed; no constant reads
     * args.
     */
    abstract public RecyclerViewListAdapter createAdapter(Context context, Bundle args);

    /**
     * Reads a cached response under key and this constant's type key, typed with the constant's
     * model class.
     */
    abstract public MelnolinRESTLoaderResponse loadFromCache(Context context, String key);

    /**
     * Counterpart of loadFromCache, called with the same key and the same element type.
     */
    abstract public void saveToCache(Context context, MelnolinRESTLoaderResponse object, String key);

    /**
     * Builds the bundle for page nextPage of a keyword search, in the form createLoader consumes.
     */
    abstract public Bundle createLoadMoreBundle(int nextPage, String keyword);

    /**
     * Resolves the cache type key by indexing R.array.melnolin_search_list_type_key with the
     * constant's ordinal. The array must list one key per constant in declaration order. A shorter
     * array throws ArrayIndexOutOfBoundsException for the later constants.
     */
    private static String getTypeKey(Context context, EnumSearchListType type) {
        // A null context cannot reach resources, so every constant falls back to the same literal
        // key "error" instead of throwing.
        if (null == context) {
            Log.e(TAG, "Error");
            return "error";
        }
        // The array is fetched from resources on each call, so every cache read, write and clear
        // looks it up again.
        String[] typeKeyArray = context.getResources().getStringArray(R.array.melnolin_search_list_type_key);
        return typeKeyArray[type.ordinal()];
    }

    /**
     * Removes cached data for one type, passing the type key and null as the entry key.
     */
    public static void clearCache(Context context, EnumSearchListType type) {
        // A null type returns here, before getTypeKey would dereference it for its ordinal.
        if (null == type) return;
        ApiCacheContract.deleteModel(context, null, getTypeKey(context, type));
    }
}
