/*
 * Defines one constant per batch-selection screen, each supplying that screen's label text,
 * selection style, row loader, button layout, list adapter, analytics screen name and button
 * actions. A caller builds the screen through createLoader, setupButtons, createAdapter and
 * trackScreen, then passes each button press and the current ItemSelection to handleButtonClick.
 * ALBUM_SONG, PLAYLIST_SONG and MUSIC_RECOGNIZE_SONG copy bundle values into shared static fields
 * while building, and their click handlers read those fields later, so the build calls must come
 * first. Actions call a server API and then update the content provider, change the provider
 * directly, or start one of the nested background tasks.
 */
package com.melnolin.gPhone.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Toast;

import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.RecyclerView;

import com.tordenia.async.SimulateAsyncTask;
import com.tordenia.ui.RecyclerViewAdapter.RecyclerViewBaseAdapter;
import com.tordenia.ui.RecyclerViewAdapter.RecyclerViewListAdapter;
import com.melnolin.ACRCloud.MusicRecognizeRecord;
import com.melnolin.MelnolinApi.ApiResponse;
import com.melnolin.Tracker.AnalyticsTracker;
import com.melnolin.Tracker.TrackEvents;
import com.melnolin.account.AccountManager2;
import com.melnolin.gPhone.R;
import com.melnolin.gPhone.activity.BindPlayerServiceActivity;
import com.melnolin.gPhone.activity.MenuDrawerActivity;
import com.melnolin.gPhone.adapter.RecyclerViewAdapter.MelnolinRecyclerViewAdapter.SelectStyle.EnumSelectListTypeRVCAdapter;
import com.melnolin.gPhone.adapter.RecyclerViewAdapter.MelnolinRecyclerViewAdapter.SelectStyle.EnumSelectListTypeRVLAdapter;
import com.melnolin.gPhone.exception.DuplicateLoginExceptionHandlerActivity;
import com.melnolin.gPhone.parcelable.QueryInfoPlaylist;
import com.melnolin.gPhone.service.DownloadMusicHelper;
import com.melnolin.gPhone.utility.ActionGate;
import com.melnolin.gPhone.view.MelnolinAlert;
import com.melnolin.model.Album;
import com.melnolin.model.Singer;
import com.melnolin.model.Song;
import com.melnolin.model.UserPlaylist;
import com.melnolin.provider.CollectAlbumContract;
import com.melnolin.provider.CollectPodcastContract;
import com.melnolin.provider.CollectSingerContract;
import com.melnolin.provider.LocalSongContract;
import com.melnolin.provider.MusicRecognizeContract;
import com.melnolin.provider.MusicRecognizeHistoryContract;
import com.melnolin.provider.MelnolinContentManager;
import com.melnolin.provider.PlaylistContract;
import com.melnolin.provider.PodcastWaitingToListenContract;
import com.melnolin.provider.PodcastWaitingToListenDao;
import com.melnolin.provider.SongContract;
import com.melnolin.restapi.CollectUpdateApi;
import com.melnolin.restapi.RemovePodcastApi;
import com.melnolin.restapi.SetPlayListApi;
import com.melnolin.restapi.SetSongListApi;
import com.melnolin.service.MediaPlayerService;
import com.melnolin.utility.DeviceUtility;

import app.checks.DownloadChecks;
import app.screens.TrackerLabels;
import selection.ItemSelection;
import dialog.DialogHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Every constant overrides each abstract method declared after the constant list, and all
 * constants share the static fields declared there, so a value one screen stores (title, playlist
 * id, song list, loading dialog) stays visible to every other constant until it is overwritten.
 */
public enum EnumSelectListType {
    LOCALSONG() {
        @Override
        public String getTitle() {
            // Returns fixed label text for this list; LOCALSONG, RECENTLY_SONG, ALBUM_SONG,
            // PLAYLIST_SONG, PLAYING_SONG and MUSIC_RECOGNIZE_SONG all return this same string.
            return " 首歌曲";
        }

        @Override
        public int getSelectStyle() {
            return SELECT_STYLE_CHECK_BOX;
        }

        @Override
        public Loader<Cursor> createLoader(Activity act, int id, Bundle args) {
            // Only local song rows that have a song_data_path are listed, with the highest
            // sort_index first.
            return new CursorLoader(act, LocalSongContract.CONTENT_URI, null, "song_data_path is not null", null, "sort_index DESC");
        }


        @Override
        public void setupButtons(Activity act, View view, Bundle args) {
            // LOCALSONG shows the delete button with its layout text, shows the add button with
            // new text, and hides the batch download button, so only the delete and add cases in
            // handleButtonClick can be reached.
            Button btClear = (Button) view.findViewById(R.id.album_delete_btn);
            btClear.setVisibility(View.VISIBLE);

            Button btOK = (Button) view.findViewById(R.id.album_add_play_btn);
            btOK.setVisibility(View.VISIBLE);
            btOK.setText("加入歌單");

            view.findViewById(R.id.album_batch_download_btn).setVisibility(View.GONE);

        }

        @Override
        public RecyclerViewBaseAdapter createAdapter(Activity act, Bundle args, ItemSelection selector, View.OnClickListener onClickListener) {
            // The second argument is null for cursor-backed lists; only ALBUM_SONG and
            // PLAYING_SONG hand their adapter a Song list taken from the bundle.
            return new EnumSelectListTypeRVCAdapter(act, null, this, selector, onClickListener);
        }

        @Override
        public void trackScreen(final Activity act, final Bundle args) {
            AnalyticsTracker.sendScreenName(act, TrackerLabels.selectSongPage);
        }

        @Override
        public void handleButtonClick(final MelnolinFragment omf, View button, final RecyclerView listView,
                                      final RecyclerViewBaseAdapter adapter, final ItemSelection selector) {
            // Any exception thrown while handling the click is printed by the catch below and
            // otherwise ignored, leaving the screen unchanged; every constant's handler follows
            // this pattern.
            try {
                // Positions are read once when the button is pressed and captured by the dialog
                // callback and the tasks started below.
                final List<Integer> selectArray = selector.getSelectedPositions();

                switch (button.getId()) {
                    case R.id.album_delete_btn: {
                        // Deletion needs confirmation: the dialog cannot be cancelled by tapping
                        // outside, the negative button has no listener and only dismisses, and
                        // only the positive button starts DeleteLocalSongAsyncTask with the
                        // captured positions.
                        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(omf.getActivity());
                        dialogBuilder.setMessage(omf.getString(R.string.delete_song_alert));
                        dialogBuilder.setCancelable(false);
                        dialogBuilder.setPositiveButton("確定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                new DeleteLocalSongAsyncTask(omf, adapter, selectArray).execute();
                            }
                        });
                        dialogBuilder.setNegativeButton("取消", null);
                        dialogBuilder.show();
                    }
                    break;
                    case R.id.album_add_play_btn: {
                        // Accounts for which hasNoPayTypeId() is true get the alert built for code
                        // 9112 instead of the add flow; every add-to-playlist branch in this enum
                        // makes the same check.
                        if (AccountManager2.getInstance().hasNoPayTypeId()) {
                            new MelnolinAlert().createDialogForCode(omf.getActivity(), 9112).show();
                        } else {
                            // The last argument is the title handed on to
                            // AddSongToPlaylistFragment once the task has turned the selected rows
                            // into Song objects.
                            new StartAddSongToPlaylistAsyncTask(omf.getActivity(), this, adapter, selectArray, "離線播放歌曲").execute();
                        }
                    }
                    break;
                }
            } catch (Exception ignore) {
                ignore.printStackTrace();
            }
        }

        @Override
        public void resetLoading() {
            // Clears the shared static dialog reference; every constant's resetLoading does the
            // same, so calling it on any constant clears the reference for all of them.
            mLoadingAlertDialog = null;
        }
    },

    RECENTLY_SONG() {
        @Override
        public String getTitle() {
            return " 首歌曲";
        }

        @Override
        public void resetLoading() {
            mLoadingAlertDialog = null;
        }

        @Override
        public int getSelectStyle() {
            return SELECT_STYLE_CHECK_BOX;
        }

        @Override
        public Loader<Cursor> createLoader(Activity act, int id, Bundle args) {
            // Recently played songs are song rows stored under one fixed playlist_id, newest _id
            // first; deleteRecentlySongBySongId deletes with the same literal, so the two values
            // must stay equal.
            return new CursorLoader(act, SongContract.CONTENT_URI, null, "playlist_id=?", new String[]{"ABC-123"}, "_id DESC");
        }

        @Override
        public void setupButtons(Activity act, View view, Bundle args) {
            Button btClear = (Button) view.findViewById(R.id.album_delete_btn);
            btClear.setVisibility(View.VISIBLE);
            // RECENTLY_SONG shows all three buttons: delete, add to playlist and batch download.
            btClear.setText("刪除歌曲");

            Button btOK = (Button) view.findViewById(R.id.album_add_play_btn);
            btOK.setText("加入歌單");
            btOK.setVisibility(View.VISIBLE);

            Button btnCancel = (Button) view.findViewById(R.id.album_batch_download_btn);
            btnCancel.setVisibility(View.VISIBLE);

        }

        @Override
        public RecyclerViewBaseAdapter createAdapter(Activity act, Bundle args, ItemSelection selector, View.OnClickListener onClickListener) {
            return new EnumSelectListTypeRVCAdapter(act, null, this, selector, onClickListener);
        }

        @Override
        public void trackScreen(final Activity act, final Bundle args) {
            AnalyticsTracker.sendScreenName(act, TrackerLabels.selectSongPage);
        }

        @Override
        public void handleButtonClick(final MelnolinFragment omf, View button, final RecyclerView listView,
                                      final RecyclerViewBaseAdapter adapter, final ItemSelection selector) {
            try {
                final List<Integer> selectArray = selector.getSelectedPositions();

                switch (button.getId()) {
                    case R.id.album_delete_btn: {
                        // Unlike LOCALSONG, deletion here has no confirmation dialog and runs on
                        // the calling thread through deleteRecentlySongBySongId.
                        deleteRecentlySongBySongId(omf, adapter, selectArray);
                        break;
                    }
                    case R.id.album_add_play_btn: {
                        if (AccountManager2.getInstance().hasNoPayTypeId()) {
                            new MelnolinAlert().createDialogForCode(omf.getActivity(), 9112).show();
                        } else {
                            // The title passed on comes from a string resource rather than from
                            // the bundle.
                            StartAddSongToPlaylistAsyncTask atask = new StartAddSongToPlaylistAsyncTask(omf.getActivity(), this, adapter, selectArray, omf.getString(R.string.recently_playlist_string));
                            atask.execute();
                        }
                        break;
                    }
                    case R.id.album_batch_download_btn:
                        // downloadSongs first asks ActionGate.checkCanPlay and does nothing if it
                        // refuses.
                        downloadSongs(omf.getActivity(), adapter, selectArray);
                        break;
                }
            } catch (Exception ignore) {
                ignore.printStackTrace();
            }
        }
    },
    SINGER() {
        @Override
        public String getTitle() {
            return " 位歌手";
        }

        @Override
        public int getSelectStyle() {
            return SELECT_STYLE_CHECK_BOX;
        }

        @Override
        public Loader<Cursor> createLoader(Activity act, int id, Bundle args) {
            // Lists every collected singer without a filter, highest sort_index first.
            return new CursorLoader(act, CollectSingerContract.CONTENT_URI, null, null, null, "sort_index DESC");
        }

        @Override
        public void setupButtons(Activity act, View view, Bundle args) {
            // Only the delete button is shown for singers; the add and download buttons are
            // hidden, so the switch below handles delete alone.
            Button btOK = (Button) view.findViewById(R.id.album_delete_btn);
            btOK.setVisibility(View.VISIBLE);
            btOK.setText("刪除歌手");

            view.findViewById(R.id.album_add_play_btn).setVisibility(View.GONE);
            view.findViewById(R.id.album_batch_download_btn).setVisibility(View.GONE);
        }

        @Override
        public RecyclerViewBaseAdapter createAdapter(Activity act, Bundle args, ItemSelection selector, View.OnClickListener onClickListener) {
            return new EnumSelectListTypeRVCAdapter(act, null, this, selector, onClickListener);
        }

        @Override
        public void trackScreen(final Activity act, final Bundle args) {
            AnalyticsTracker.sendScreenName(act, TrackerLabels.myMusicDeleteFavSingers);
        }

        @Override
        public void handleButtonClick(final MelnolinFragment omf, View button, final RecyclerView listView,
                                      final RecyclerViewBaseAdapter adapter, final ItemSelection selector) {
            try {
                final List<Integer> selectArray = selector.getSelectedPositions();
                switch (button.getId()) {
                    case R.id.album_delete_btn: {
                        // ids holds each selected singer's id as a string for the local delete
                        // after the server succeeds, while the Singer objects themselves are sent
                        // in the batch update request.
                        ArrayList<String> ids = new ArrayList<>();

                        final ArrayList<Singer> deleteSingerArrayList = new ArrayList<>();
                        for (int i = 0; i < selectArray.size(); i++) {
                            Singer item = CollectSingerContract.fromCursor((Cursor) adapter.getItem(selectArray.get(i)));
                            deleteSingerArrayList.add(item);
                            ids.add(String.valueOf(item.getId()));

                        }
                        // With nothing selected no request is made and no loading dialog is shown.
                        if (ids.isEmpty()) {
                            break;
                        }

                        // The ids are copied into a final array so the anonymous callback can bind
                        // them as selection arguments.
                        final String[] finalIds = ids.toArray(new String[0]);
                        new CollectUpdateApi(omf.getActivity()) {

                            @Override
                            public void onResult(Result result, ApiResponse resp) {
                                // If the activity is gone by the time the result arrives, the
                                // callback returns before touching the provider or the dialog
                                // field.
                                if (!DeviceUtility.isActivityAlive(getContext())) {
                                    return;
                                }
                                // Three outcomes: a response error and a result with isSuccess
                                // false both hide the loading dialog and show the failure toast,
                                // and only a successful result deletes the local rows, updates the
                                // timestamp and leaves the screen.
                                if (resp.getError() != null) {
                                    mLoadingAlertDialog = DialogHelper.toggleLoading(getContext(), mLoadingAlertDialog, false);
                                    Toast.makeText(getContext(), "刪除失敗", Toast.LENGTH_SHORT).show();
                                } else if (result.isSuccess) {

                                    // The placeholders match the id count, so two selected singers
                                    // give "singer_id IN (?,?)" bound to the two ids in finalIds.
                                    getContext().getContentResolver().delete(CollectSingerContract.CONTENT_URI, "singer_id IN (" + buildPlaceholders(finalIds.length) + ")", finalIds);
                                    // Stores the server's result timestamp through
                                    // MelnolinContentManager after the local rows are removed.
                                    MelnolinContentManager.updateNullSingerTimestamp(getContext().getContentResolver(), result.timestamp);
                                    Log.d(EnumSelectListType.getTag(), "[Debug] status Success timestamp:" + result.timestamp);
                                    mLoadingAlertDialog = DialogHelper.toggleLoading(getContext(), mLoadingAlertDialog, false);
                                    MelnolinFragment.goBack(omf);
                                } else {
                                    Log.w(EnumSelectListType.getTag(), "[Debug] status failed  /reason:" + result.reason);
                                    mLoadingAlertDialog = DialogHelper.toggleLoading(getContext(), mLoadingAlertDialog, false);
                                    Toast.makeText(getContext(), "刪除失敗", Toast.LENGTH_SHORT).show();
                                }

                            }

                            @Override
                            public void onDuplicateLogin(Context context) {
                                // A duplicate-login response is handed to
                                // DuplicateLoginExceptionHandlerActivity.switchUi; every API
                                // callback in this enum does the same.
                                DuplicateLoginExceptionHandlerActivity.switchUi(context);
                            }

                        }.requestBatchUpdate(1, 2, null, deleteSingerArrayList);
                        // The loading dialog is shown right after the request is issued, and the
                        // callback hides it through the same shared static field.
                        mLoadingAlertDialog = DialogHelper.toggleLoading(omf.getActivity(), mLoadingAlertDialog, true);
                        break;
                    }
                } //end switch
            } catch (Exception ignore) {
                ignore.printStackTrace();
            }
        }

        @Override
        public void resetLoading() {
            mLoadingAlertDialog = null;
        }
    },
    ALBUM() {
        @Override
        public String getTitle() {
            return " 張專輯";
        }

        @Override
        public int getSelectStyle() {
            return SELECT_STYLE_CHECK_BOX;
        }

        @Override
        public Loader<Cursor> createLoader(Activity act, int id, Bundle args) {
            // Lists every collected album without a filter, highest sort_index first.
            return new CursorLoader(act, CollectAlbumContract.CONTENT_URI, null, null, null, "sort_index DESC");
        }

        @Override
        public void setupButtons(Activity act, View view, Bundle args) {
            Button btOK = (Button) view.findViewById(R.id.album_delete_btn);
            btOK.setVisibility(View.VISIBLE);
            btOK.setText("刪除專輯");

            view.findViewById(R.id.album_add_play_btn).setVisibility(View.GONE);
            view.findViewById(R.id.album_batch_download_btn).setVisibility(View.GONE);
        }

        @Override
        public RecyclerViewBaseAdapter createAdapter(Activity act, Bundle args, ItemSelection selector, View.OnClickListener onClickListener) {
            return new EnumSelectListTypeRVCAdapter(act, null, this, selector, onClickListener);
        }

        @Override
        public void trackScreen(final Activity act, final Bundle args) {
            AnalyticsTracker.sendScreenName(act, TrackerLabels.myMusicDeleteFavAlbums);
        }

        @Override
        public void handleButtonClick(final MelnolinFragment omf, View button, final RecyclerView listView,
                                      final RecyclerViewBaseAdapter adapter, final ItemSelection selector) {
            try {
                final List<Integer> selectArray = selector.getSelectedPositions();
                switch (button.getId()) {
                    case R.id.album_delete_btn: {
                        ArrayList<String> ids = new ArrayList<>();

                        final ArrayList<Album> deleteAlbumArrayList = new ArrayList<>();
                        for (int i = 0; i < selectArray.size(); i++) {
                            Album item = CollectAlbumContract.fromCursor((Cursor) adapter.getItem(selectArray.get(i)));
                            deleteAlbumArrayList.add(item);
                            ids.add(String.valueOf(item.getTitle()));

                        }
                        if (ids.isEmpty()) {
                            break;
                        }
                        final String[] finalIds = ids.toArray(new String[0]);
                        // Mirrors the SINGER flow; the request call differs in passing 0 as its
                        // first argument and the Album list in the third slot, where SINGER passes
                        // 1 and its Singer list in the fourth.
                        new CollectUpdateApi(omf.getActivity()) {

                            @Override
                            public void onResult(Result result, ApiResponse resp) {
                                if (!DeviceUtility.isActivityAlive(getContext())) {
                                    return;
                                }
                                if (resp.getError() != null) {
                                    mLoadingAlertDialog = DialogHelper.toggleLoading(getContext(), mLoadingAlertDialog, false);
                                    Toast.makeText(getContext(), "刪除失敗", Toast.LENGTH_SHORT).show();
                                } else if (result.isSuccess) {

                                    // On success the collected album rows matching the captured
                                    // strings are removed, then MelnolinContentManager stores the
                                    // result timestamp.
                                    getContext().getContentResolver().delete(CollectAlbumContract.CONTENT_URI, "album_id IN (" + buildPlaceholders(finalIds.length) + ")", finalIds);
                                    MelnolinContentManager.updateNullAlbumTimestamp(getContext().getContentResolver(), result.timestamp);
                                    Log.d(EnumSelectListType.getTag(), "[Debug] status Success timestamp:" + result.timestamp);
                                    mLoadingAlertDialog = DialogHelper.toggleLoading(getContext(), mLoadingAlertDialog, false);
                                    MelnolinFragment.goBack(omf);
                                } else {
                                    Log.w(EnumSelectListType.getTag(), "[Debug] status failed  /reason:" + result.reason);
                                    mLoadingAlertDialog = DialogHelper.toggleLoading(getContext(), mLoadingAlertDialog, false);
                                    Toast.makeText(getContext(), "刪除失敗", Toast.LENGTH_SHORT).show();
                                }

                            }

                            @Override
                            public void onDuplicateLogin(Context context) {
                                DuplicateLoginExceptionHandlerActivity.switchUi(context);
                            }

                        }.requestBatchUpdate(0, 2, deleteAlbumArrayList, null);
                        // Shown after the request is issued; each branch of the callback hides it
                        // through the shared field.
                        mLoadingAlertDialog = DialogHelper.toggleLoading(omf.getActivity(), mLoadingAlertDialog, true);
                        break;
                    }
                } //end switch
            } catch (Exception ignore) {
                ignore.printStackTrace();
            }
        }

        @Override
        public void resetLoading() {
            mLoadingAlertDialog = null;
        }
    },
    PODCAST() {
        @Override
        public String getTitle() {
            return " 個 podcast";
        }

        @Override
        public int getSelectStyle() {
            return SELECT_STYLE_CHECK_BOX;
        }

        @Override
        public Loader<Cursor> createLoader(Activity act, int id, Bundle args) {
            // Lists every collected podcast without a filter, highest sort_index first.
            return new CursorLoader(act, CollectPodcastContract.CONTENT_URI, null, null, null, "sort_index DESC");
        }

        @Override
        public void setupButtons(Activity act, View view, Bundle args) {
            Button btOK = (Button) view.findViewById(R.id.album_delete_btn);
            btOK.setVisibility(View.VISIBLE);
            btOK.setText("刪除 Podcast");

            view.findViewById(R.id.album_add_play_btn).setVisibility(View.GONE);
            view.findViewById(R.id.album_batch_download_btn).setVisibility(View.GONE);

        }

        @Override
        public RecyclerViewBaseAdapter createAdapter(Activity act, Bundle args, ItemSelection selector, View.OnClickListener onClickListener) {
            return new EnumSelectListTypeRVCAdapter(act, null, this, selector, onClickListener);
        }

        @Override
        public void trackScreen(final Activity act, final Bundle args) {
            AnalyticsTracker.sendScreenName(act, TrackerLabels.myMusicDeleteFavPodcast);

        }

        @Override
        public void handleButtonClick(final MelnolinFragment omf, View button, final RecyclerView listView,
                                      final RecyclerViewBaseAdapter adapter, final ItemSelection selector) {
            try {
                final List<Integer> selectArray = selector.getSelectedPositions();

                switch (button.getId()) {
                    case R.id.album_delete_btn: {
                        // The anonymous API keeps two fields that preprocessParams fills and
                        // onResult reads: the comma-joined id text for the request and the same
                        // ids as an array for the local delete, so preprocessParams must run
                        // before onResult uses them.
                        RemovePodcastApi mRemovePodcastApi = new RemovePodcastApi(omf.getActivity()) {
                            private String ids = "";
                            private String[] podcastIdArgs = new String[0];

                            @Override
                            public String[] preprocessParams(String... params) {

                                // With no selection the incoming params are returned unchanged and
                                // both fields keep their initial empty values.
                                if (selectArray.size() == 0) {
                                    return params;
                                }
                                String podcastIds = "";
                                ArrayList<String> podcastIdList = new ArrayList<>();
                                for (int i = 0; i < selectArray.size(); i++) {
                                    String podcastId = String.valueOf(CollectPodcastContract.fromCursor((Cursor) adapter.getItem(selectArray.get(i))).getId());
                                    podcastIds = podcastIds + podcastId + ",";
                                    podcastIdList.add(podcastId);
                                }
                                // Drops the trailing comma left by the loop, so selected podcasts
                                // 5 and 9 give "5,9," and then "5,9".
                                ids = podcastIds.substring(0, podcastIds.length() - 1);
                                podcastIdArgs = podcastIdList.toArray(new String[0]);

                                String authQuery = AccountManager2.getInstance().buildAuthQuery();
                                // The single request parameter is the account's auth query
                                // followed by "podcast_id=" and the joined ids, for example auth
                                // query plus "podcast_id=5,9&".
                                String param = authQuery + "podcast_id=" + ids + "&";

                                Log.e(EnumSelectListType.getTag(), "param:podcast_id=" + ids + "&");
                                return new String[]{param};
                            }

                            @Override
                            public void onResult(RemovePodcastApi.Result result, ApiResponse resp) {
                                if (!DeviceUtility.isActivityAlive(getContext())) {
                                    return;
                                }
                                // Here only a response error counts as failure; any response
                                // without an error deletes the local rows and leaves the screen,
                                // with no isSuccess check on the result.
                                if (resp.getError() != null) {
                                    mLoadingAlertDialog = DialogHelper.toggleLoading(getContext(), mLoadingAlertDialog, false);
                                    Toast.makeText(getContext(), "刪除失敗", Toast.LENGTH_SHORT).show();
                                } else {
                                    // Binds the ids collected in preprocessParams, one placeholder
                                    // per id.
                                    getContext().getContentResolver().delete(CollectPodcastContract.CONTENT_URI, "podcast_id IN (" + buildPlaceholders(podcastIdArgs.length) + ")", podcastIdArgs);
                                    Log.e(EnumSelectListType.getTag(), "[Debug] status Success timestamp:" + result.timestamp);
                                    mLoadingAlertDialog = DialogHelper.toggleLoading(getContext(), mLoadingAlertDialog, false);
                                    MelnolinFragment.goBack(omf);
                                }
                            }

                            @Override
                            public void onDuplicateLogin(Context context) {
                                DuplicateLoginExceptionHandlerActivity.switchUi(context);
                            }

                        };
                        mRemovePodcastApi.execute();
                        // The loading dialog is shown right after execute(); both onResult
                        // branches hide it.
                        mLoadingAlertDialog = DialogHelper.toggleLoading(omf.getActivity(), mLoadingAlertDialog, true);
                        break;
                    }
                } //end switch
            } catch (Exception ignore) {
                ignore.printStackTrace();
            }
        }

        @Override
        public void resetLoading() {
            mLoadingAlertDialog = null;
        }
    },
    PLAYLIST() {
        @Override
        public String getTitle() {
            return " 張歌單";
        }

        @Override
        public int getSelectStyle() {
            return SELECT_STYLE_RADIO_BUTTON;
        }

        @Override
        public Loader<Cursor> createLoader(Activity act, int id, Bundle args) {
            // The IS_FROM_MY_PLAYLIST flag picks between two row sets, and createAdapter and
            // trackScreen read the same flag.
            boolean isFromMyPlaylist = isFromMyPlaylist(args);
            String selection;
            String[] selectionArgs;

            if (isFromMyPlaylist) {
                // From the user's own playlists: rows not marked deleted whose type lies strictly
                // between 0 and 4; otherwise only rows of type 4; both ordered by sort_index
                // ascending.
                selection = "deleted!=? AND type>? AND type<?";
                selectionArgs = new String[]{"1", "0", "4"};
            } else {
                selection = "deleted!=? AND type=?";
                selectionArgs = new String[]{"1", "4"};
            }
            String sort = "sort_index ASC";
            return new CursorLoader(act, PlaylistContract.CONTENT_URI, null, selection, selectionArgs, sort);
        }


        @Override
        public void setupButtons(Activity act, View view, Bundle args) {
            Button btClear = (Button) view.findViewById(R.id.album_delete_btn);
            btClear.setVisibility(View.VISIBLE);
            btClear.setText("刪除歌單");

            view.findViewById(R.id.album_add_play_btn).setVisibility(View.GONE);
            view.findViewById(R.id.album_batch_download_btn).setVisibility(View.GONE);

            // The select-all checkbox is hidden for this radio-button list, and only the delete
            // button stays visible.
            CheckBox chcbox = (CheckBox) view.findViewById(R.id.select_all_checkbox);
            chcbox.setVisibility(View.GONE);

        }

        @Override
        public RecyclerViewBaseAdapter createAdapter(Activity act, Bundle args, ItemSelection selector, View.OnClickListener onClickListener) {
            boolean isFromMyPlaylist = isFromMyPlaylist(args);

            // The adapter receives the same flag the loader used, through its six-argument
            // constructor.
            return new EnumSelectListTypeRVCAdapter(act, null, this, selector, onClickListener, isFromMyPlaylist);
        }

        @Override
        public void trackScreen(final Activity act, final Bundle args) {
            // The analytics screen name depends on the same IS_FROM_MY_PLAYLIST flag.
            if (isFromMyPlaylist(args)) {
                AnalyticsTracker.sendScreenName(act, TrackerLabels.myMusicDeletePlaylists);
            } else {
                AnalyticsTracker.sendScreenName(act, TrackerLabels.myMusicDeleteFavSongs);
            }
        }

        @Override
        public void handleButtonClick(final MelnolinFragment omf, View button, final RecyclerView listView,
                                      final RecyclerViewBaseAdapter adapter, final ItemSelection selector) {
            try {
                final List<Integer> selectArray = selector.getSelectedPositions();
                switch (button.getId()) {
                    case R.id.album_delete_btn: {
                        // An empty list does nothing.
                        if (adapter.getDataCount() == 0) {
                            break;
                        }

                        final ArrayList<UserPlaylist> deleteFriendPlaylistArrayList = new ArrayList<>();
                        final ArrayList<UserPlaylist> deleteCollectionPlaylistArrayList = new ArrayList<>();

                        ArrayList<String> playlistIds = new ArrayList<>();
                        ArrayList<String> collectionIds = new ArrayList<>();

                        for (int i = 0; i < selectArray.size(); i++) {
                            UserPlaylist item = PlaylistContract.fromCursor((Cursor) adapter.getItem(selectArray.get(i)));
                            // Playlists are split by follower count: those whose count is not 4 go
                            // to the "SetPlayListCollection" request with type 2, those with
                            // exactly 4 go to the "SetTrackListCollection" request with type 4.
                            if (item.getFollowerCount() != 4) {
                                playlistIds.add(String.valueOf(item.getPlaylistId()));
                                deleteFriendPlaylistArrayList.add(item);
                            } else {
                                collectionIds.add(String.valueOf(item.getPlaylistId()));
                                deleteCollectionPlaylistArrayList.add(item);
                            }
                        }

                        // If no position was selected, no dialog is shown and no request is made.
                        if (deleteFriendPlaylistArrayList.isEmpty() && deleteCollectionPlaylistArrayList.isEmpty()) {
                            break;
                        }

                        // One loading dialog is shown before up to two requests; each request's
                        // callback hides it through the shared static field, so with both requests
                        // the first reply to arrive hides it.
                        mLoadingAlertDialog = DialogHelper.toggleLoading(omf.getActivity(), mLoadingAlertDialog, true);

                        if (!deleteFriendPlaylistArrayList.isEmpty()) {
                            final String[] idx = playlistIds.toArray(new String[0]);
                            SetPlayListApi mSetPlayListApi = new SetPlayListApi(omf.getActivity(), "SetPlayListCollection") {

                                @Override
                                public void onResult(SetPlayListApi.Result result, ApiResponse resp) {
                                    if (!DeviceUtility.isActivityAlive(getContext())) {
                                        return;
                                    }
                                    // The captured position list is emptied in the callback for
                                    // both success and failure.
                                    if (selectArray != null) {
                                        selectArray.clear();
                                    }
                                    if (resp.getError() == null && result.isSuccess) {
                                        if (result.isSuccess) {
                                            // On success the local playlist rows are deleted by
                                            // id, the selection is reset and the adapter redrawn;
                                            // the screen stays open instead of going back.
                                            getContext().getContentResolver().delete(PlaylistContract.CONTENT_URI, "id IN (" + buildPlaceholders(idx.length) + ")", idx);
                                            selector.setSelected(-1, false);
                                            adapter.notifyDataSetChanged();
                                            mLoadingAlertDialog = DialogHelper.toggleLoading(getContext(), mLoadingAlertDialog, false);
                                        }
                                    } else {
                                        mLoadingAlertDialog = DialogHelper.toggleLoading(getContext(), mLoadingAlertDialog, false);
                                        Toast.makeText(getContext(), "刪除失敗", Toast.LENGTH_SHORT).show();
                                    }
                                }

                                @Override
                                public void onDuplicateLogin(Context context) {
                                    DuplicateLoginExceptionHandlerActivity.switchUi(context);
                                }
                            };
                            // One type entry per playlist, all set to 2, so three selected
                            // playlists send {2, 2, 2} alongside the list.
                            int[] types = new int[deleteFriendPlaylistArrayList.size()];
                            Arrays.fill(types, 2);
                            mSetPlayListApi.setPlaylists(deleteFriendPlaylistArrayList, types);
                        }

                        if (!deleteCollectionPlaylistArrayList.isEmpty()) {
                            final String[] idx = collectionIds.toArray(new String[0]);
                            // Playlists with follower count 4 go through a second request whose
                            // callback shows resource-string toasts for both success and failure.
                            SetPlayListApi mSetFavoratePlayListApi = new SetPlayListApi(omf.getActivity(), "SetTrackListCollection") {

                                @Override
                                public void onResult(SetPlayListApi.Result result, ApiResponse resp) {
                                    if (!DeviceUtility.isActivityAlive(getContext())) {
                                        return;
                                    }
                                    if (selectArray != null) {
                                        selectArray.clear();
                                    }
                                    if (resp.getError() == null && result.isSuccess) {
                                        if (result.isSuccess) {
                                            getContext().getContentResolver().delete(PlaylistContract.CONTENT_URI, "id IN (" + buildPlaceholders(idx.length) + ")", idx);
                                            Log.i(EnumSelectListType.getTag(), "Delete PlayList sucessful!");
                                            selector.setSelected(-1, false);
                                            adapter.notifyDataSetChanged();
                                            mLoadingAlertDialog = DialogHelper.toggleLoading(getContext(), mLoadingAlertDialog, false);
                                            Toast.makeText(getContext(), getContext().getString(R.string.cancel_tasklist_sucess), Toast.LENGTH_SHORT).show();
                                        }
                                    } else {
                                        mLoadingAlertDialog = DialogHelper.toggleLoading(getContext(), mLoadingAlertDialog, false);
                                        Toast.makeText(getContext(), getContext().getString(R.string.cancel_tasklist_failed), Toast.LENGTH_SHORT).show();
                                        Log.e(EnumSelectListType.getTag(), "Cancel PlayList task failed...");
                                    }
                                }

                                @Override
                                public void onDuplicateLogin(Context context) {
                                    DuplicateLoginExceptionHandlerActivity.switchUi(context);
                                }
                            };
                            int[] types = new int[deleteCollectionPlaylistArrayList.size()];
                            // All entries set to 4, one per collection playlist.
                            Arrays.fill(types, 4);
                            mSetFavoratePlayListApi.setPlaylists(deleteCollectionPlaylistArrayList, types);
                        }
                        break;
                    }
                } //end switch
            } catch (Exception ignore) {
                ignore.printStackTrace();
            }
        }

        @Override
        public void resetLoading() {
            mLoadingAlertDialog = null;
        }
    },
    ALBUM_SONG() {
        @Override
        public String getTitle() {
            return " 首歌曲";
        }

        @Override
        public int getSelectStyle() {
            return SELECT_STYLE_CHECK_BOX;
        }

        @Override
        public Loader<Cursor> createLoader(Activity act, int id, Bundle args) {
            // No loader: ALBUM_SONG rows come from the SONG_LIST bundle list passed to its adapter
            // in createAdapter.
            return null;
        }

        @Override
        public void setupButtons(Activity act, View view, Bundle args) {
            Button btClear = (Button) view.findViewById(R.id.album_delete_btn);
            // Delete is hidden; only add to playlist and batch download are offered, matching the
            // two cases in handleButtonClick.
            btClear.setVisibility(View.GONE);

            Button btOK = (Button) view.findViewById(R.id.album_add_play_btn);
            btOK.setText("加入歌單");
            btOK.setVisibility(View.VISIBLE);

            Button btnCancel = (Button) view.findViewById(R.id.album_batch_download_btn);
            btnCancel.setVisibility(View.VISIBLE);
        }

        @Override
        public RecyclerViewBaseAdapter createAdapter(Activity act, Bundle bundle, ItemSelection selector, View.OnClickListener onClickListener) {
            // Stores the bundle title in the shared static playlistTitle, which the add button
            // later reads, so createAdapter must run before a click.
            playlistTitle = bundle.getString("ARGS_PLAYLIST_TITLE");
            ArrayList<Song> songList = bundle.getParcelableArrayList("SONG_LIST");
            // The RVL adapter holds Song objects rather than cursor rows, which is why
            // StartAddSongToPlaylistAsyncTask and DownloadSongAsyncTask cast its items straight to
            // Song.
            return new EnumSelectListTypeRVLAdapter(act, songList, this, selector, onClickListener);
        }

        @Override
        public void trackScreen(final Activity act, final Bundle args) {
            AnalyticsTracker.sendScreenName(act, TrackerLabels.selectSongPage);
        }

        @Override
        public void handleButtonClick(final MelnolinFragment omf, View button, final RecyclerView listView,
                                      final RecyclerViewBaseAdapter adapter, final ItemSelection selector) {
            try {
                final List<Integer> selectArray = selector.getSelectedPositions();
                switch (button.getId()) {
                    case R.id.album_add_play_btn: {
                        if (AccountManager2.getInstance().hasNoPayTypeId()) {
                            new MelnolinAlert().createDialogForCode(omf.getActivity(), 9112).show();
                        } else {
                            StartAddSongToPlaylistAsyncTask atask = new StartAddSongToPlaylistAsyncTask(omf.getActivity(), this, adapter, selectArray, playlistTitle);
                            atask.execute();
                        }
                        break;
                    }
                    case R.id.album_batch_download_btn:
                        downloadSongs(omf.getActivity(), adapter, selectArray);
                        break;
                }
            } catch (Exception ignore) {
                ignore.printStackTrace();
            }
        }

        @Override
        public void resetLoading() {
            mLoadingAlertDialog = null;
        }
    },

    PLAYLIST_SONG() {
        @Override
        public String getTitle() {
            return " 首歌曲";
        }

        @Override
        public void resetLoading() {
            mLoadingAlertDialog = null;
        }

        @Override
        public int getSelectStyle() {
            return SELECT_STYLE_CHECK_BOX;
        }

        @Override
        public Loader<Cursor> createLoader(Activity act, int id, Bundle args) {
            // Copies the title and playlist id into the shared static fields that
            // handleButtonClick and the delete callbacks read; the fifth CursorLoader argument is
            // the sort order, so the query info's getVersion() value becomes the ORDER BY text.
            QueryInfoPlaylist mQueryInfo = args.getParcelable(QueryInfoPlaylist.SIMPLE_NAME);
            playlistTitle = args.getString("ARGS_PLAYLIST_TITLE");
            playlistid = args.getString("ARGS_PLAYLIST_ID");

            return new CursorLoader(act, SongContract.CONTENT_URI, null, "playlist_id=?", new String[]{playlistid}, mQueryInfo.getVersion());
        }

        @Override
        public void setupButtons(Activity act, View view, Bundle args) {
            Button btClear = (Button) view.findViewById(R.id.album_delete_btn);
            btClear.setVisibility(View.VISIBLE);
            btClear.setText("刪除歌曲");

            Button btOK = (Button) view.findViewById(R.id.album_add_play_btn);
            btOK.setText("加入歌單");
            btOK.setVisibility(View.VISIBLE);

            Button btnCancel = (Button) view.findViewById(R.id.album_batch_download_btn);
            btnCancel.setVisibility(View.VISIBLE);

            // songs can only be deleted from the user's own editable playlist
            String playlistid = args.getString("ARGS_PLAYLIST_ID");
            // The local playlistid declared just above shadows the static field, so this lookup
            // leaves the shared value set by createLoader unchanged.
            if (MelnolinContentManager.getPlaylistType(act.getContentResolver(), playlistid) == 0) {
                btClear.setVisibility(View.GONE);
            }


            // Delete stays visible only when the playlist type lookup is not 0 and the bundle's
            // scope is exactly MY_EDIT; a missing ARGS_PLAYLIST_TYPE yields null, which also hides
            // it.
            PlaylistScope mPlayListPage = (PlaylistScope) args.getSerializable("ARGS_PLAYLIST_TYPE");
            if (mPlayListPage != PlaylistScope.MY_EDIT) {
                btClear.setVisibility(View.GONE);
            }
        }

        @Override
        public RecyclerViewBaseAdapter createAdapter(Activity act, Bundle args, ItemSelection selector, View.OnClickListener onClickListener) {
            return new EnumSelectListTypeRVCAdapter(act, null, this, selector, onClickListener);
        }

        @Override
        public void trackScreen(final Activity act, final Bundle args) {
            AnalyticsTracker.sendScreenName(act, TrackerLabels.selectSongPage);
        }

        @Override
        public void handleButtonClick(final MelnolinFragment omf, View button, final RecyclerView listView,
                                      final RecyclerViewBaseAdapter adapter, final ItemSelection selector) {
            try {
                final List<Integer> selectArray = selector.getSelectedPositions();

                switch (button.getId()) {
                    case R.id.album_delete_btn: {
                        // The row count when the button is pressed; preprocessParams compares it
                        // with a fresh reload and refuses to build the request if the list changed
                        // size in between.
                        final int iDataCount = adapter.getDataCount();
                        // The request sends the songs that remain, not the ones removed:
                        // preprocessParams builds the kept list, onResponseParsed updates the
                        // local playlist and song rows on success, and onResult handles the
                        // dialog, toast, analytics and navigation.
                        SetSongListApi setSongListApi = new SetSongListApi(omf.getActivity(), "SetPlayList") {

                            // songs picked for deletion, filled in preprocessParams
                            private final ArrayList<Song> deleteSongArrayList = new ArrayList<>();
                            // Grows in onResponseParsed as quoted song guids and is wrapped in
                            // brackets in onResult for the delete event.
                            private String idArrayString = "";

                            @Override
                            public void onResponseParsed(ApiResponse response) {
                                // Calls the superclass first, then reads getResult() for the
                                // success check.
                                super.onResponseParsed(response);
                                try {
                                    Result result = getResult();
                                    if (!DeviceUtility.isActivityAlive(getContext())) {
                                        return;
                                    }
                                    // Returns without local changes unless a result exists,
                                    // reports success and the response carries no error.
                                    if (result == null || !result.isSuccess || response.getError() != null) {
                                        return;
                                    }

                                    // Writes the server's timestamp into the ts column of this
                                    // playlist's row, addressed by appending the static playlistid
                                    // to the playlist URI.
                                    Uri playListUri = Uri.withAppendedPath(PlaylistContract.CONTENT_URI, playlistid);
                                    ContentValues dummycv = new ContentValues();
                                    dummycv.put("ts", result.timestamp);
                                    getContext().getContentResolver().update(playListUri, dummycv, null, null);

                                    // remove the deleted songs from the local DB
                                    ArrayList<ContentProviderOperation> operations = new ArrayList<>();
                                    // Each removed song's guid is appended to idArrayString, and
                                    // its row is deleted by the row id read from the loaded
                                    // cursor.
                                    for (Song value : deleteSongArrayList) {
                                        idArrayString = buildIdList(idArrayString, value.getGuid(), false);

                                        Uri insertPlayListUri = Uri.withAppendedPath(SongContract.CONTENT_URI, String.valueOf(value.getRowId()));
                                        ContentProviderOperation.Builder builder = ContentProviderOperation.newDelete(insertPlayListUri);
                                        operations.add(builder.build());
                                    }
                                    // The deletes are applied through the provider authority named
                                    // here in chunked batches.
                                    MelnolinContentManager.applyBatchInChunks(getContext().getContentResolver(), "com.melnolin.gPhone.provider", operations);
                                    // Called after the songs are removed; its return value is not
                                    // used here.
                                    MelnolinContentManager.getPlaylistPicUrls(getContext().getContentResolver(), playlistid);

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public String[] preprocessParams(String... params) {
                                String param;


                                ArrayList<Song> bigViewPlayListStatus = new ArrayList<>();

                                // Reloads every row from the adapter so positions can be mapped to
                                // songs on the background side of the request.
                                for (int i = 0; i < adapter.getDataCount(); i++) {
                                    Song item = SongContract.fromCursor((Cursor) adapter.getItem(i));
                                    bigViewPlayListStatus.add(item);
                                }

                                // Any mismatch makes the single parameter "Parameter_Error"
                                // instead of the song list, so nothing is built from stale
                                // positions.
                                if (iDataCount != bigViewPlayListStatus.size()) {
                                    Log.e(EnumSelectListType.getTag(), "onBackgroundPrepareBigParams (iDataCount): " + iDataCount + "/" + adapter.getDataCount() + "/" + bigViewPlayListStatus.size());
                                    return new String[]{"Parameter_Error"};
                                }

                                // More selected positions than loaded rows also gives
                                // "Parameter_Error".
                                if (bigViewPlayListStatus.size() < selectArray.size()) {
                                    Log.e(EnumSelectListType.getTag(), "onBackgroundPrepareBigParams (selectArray): " + iDataCount + "/" + adapter.getDataCount() + "/" + bigViewPlayListStatus.size());
                                    return new String[]{"Parameter_Error"};
                                }

                                for (int i = 0; i < selectArray.size(); i++) {
                                    // Each position must index the reloaded list; a position equal
                                    // to or above its size aborts with "Parameter_Error".
                                    if (selectArray.get(i) >= bigViewPlayListStatus.size()) {
                                        Log.e(EnumSelectListType.getTag(), "onBackgroundPrepareBigParams (iSelect): " + iDataCount + "/" + adapter.getDataCount() + "/" + bigViewPlayListStatus.size());
                                        return new String[]{"Parameter_Error"};
                                    }
                                    Song deleteSong = bigViewPlayListStatus.get(selectArray.get(i));
                                    deleteSongArrayList.add(deleteSong);
                                }

                                // List.remove(Object) drops the first element equal to each picked
                                // Song, leaving the songs to keep.
                                for (int i = 0; i < deleteSongArrayList.size(); i++) {
                                    bigViewPlayListStatus.remove(deleteSongArrayList.get(i));
                                }

                                // Example: with five songs and positions 1 and 3 picked, the XML
                                // carries songs 0, 2 and 4 for this playlist id.
                                param = SetSongListApi.buildSongListXml(getContext(), bigViewPlayListStatus, playlistid);
                                return new String[]{param};
                            }

                            @Override
                            public void onResult(SetSongListApi.Result result, ApiResponse resp) {
                                if (!DeviceUtility.isActivityAlive(getContext())) {
                                    return;
                                }

                                // A response error shows the failure toast and goes back; a result
                                // without isSuccess shows the toast but keeps the screen open.
                                if (resp.getError() != null) {
                                    mLoadingAlertDialog = DialogHelper.toggleLoading(getContext(), mLoadingAlertDialog, false);
                                    Toast.makeText(getContext(), "刪除失敗", Toast.LENGTH_SHORT).show();
                                    MelnolinFragment.goBack(omf);
                                } else {
                                    if (result.isSuccess) {
                                        mLoadingAlertDialog = DialogHelper.toggleLoading(getContext(), mLoadingAlertDialog, false);
                                        Toast.makeText(getContext(), "刪除成功", Toast.LENGTH_SHORT).show();
                                        // idArrayString is non-empty only after onResponseParsed
                                        // processed a success, so the delete event is sent only in
                                        // that case.
                                        if (!TextUtils.isEmpty(idArrayString)) {
                                            idArrayString = buildIdList(idArrayString, null, true);
                                            AnalyticsTracker.sendEvent(getContext(), TrackEvents.deleteSong, null, null, null, TrackEvents.create(idArrayString, "SongId Array"));
                                        }
                                        MelnolinFragment.goBack(omf);
                                    } else {
                                        mLoadingAlertDialog = DialogHelper.toggleLoading(getContext(), mLoadingAlertDialog, false);
                                        Toast.makeText(getContext(), "刪除失敗", Toast.LENGTH_SHORT).show();
                                    }
                                }
                            }

                            @Override
                            public void onDuplicateLogin(Context context) {
                                DuplicateLoginExceptionHandlerActivity.switchUi(context);
                            }
                        };

                        setSongListApi.execute();
                        mLoadingAlertDialog = DialogHelper.toggleLoading(omf.getActivity(), mLoadingAlertDialog, true);
                        break;
                    }
                    case R.id.album_add_play_btn: {
                        if (AccountManager2.getInstance().hasNoPayTypeId()) {
                            new MelnolinAlert().createDialogForCode(omf.getActivity(), 9112).show();
                        } else {
                            StartAddSongToPlaylistAsyncTask atask = new StartAddSongToPlaylistAsyncTask(omf.getActivity(), this, adapter, selectArray, playlistTitle);
                            atask.execute();
                        }
                        break;
                    }
                    case R.id.album_batch_download_btn:
                        downloadSongs(omf.getActivity(), adapter, selectArray);
                        break;
                }
            } catch (Exception ignore) {
                ignore.printStackTrace();
            }
        }
    },
    PLAYING_SONG() {
        @Override
        public String getTitle() {
            return " 首歌曲";
        }

        @Override
        public int getSelectStyle() {
            return SELECT_STYLE_CHECK_BOX;
        }

        @Override
        public Loader<Cursor> createLoader(Activity act, int id, Bundle args) {
            // No loader: PLAYING_SONG rows come from the SONG_LIST bundle list passed to its
            // adapter.
            return null;
        }

        @Override
        public void setupButtons(Activity act, View view, Bundle args) {
            Button btClear = (Button) view.findViewById(R.id.album_delete_btn);
            btClear.setVisibility(View.GONE);

            Button btOK = (Button) view.findViewById(R.id.album_add_play_btn);
            btOK.setText("加入歌單");
            btOK.setVisibility(View.VISIBLE);

            Button btnCancel = (Button) view.findViewById(R.id.album_batch_download_btn);
            btnCancel.setVisibility(View.VISIBLE);
        }

        @Override
        public RecyclerViewBaseAdapter createAdapter(Activity act, Bundle bundle, ItemSelection selector, View.OnClickListener onClickListener) {
            ArrayList<Song> songList = bundle.getParcelableArrayList("SONG_LIST");
            RecyclerViewListAdapter playingAdapter = new EnumSelectListTypeRVLAdapter(act, songList, this, selector, onClickListener);

            // The activity is cast to MenuDrawerActivity, so this screen must be hosted by one or
            // a ClassCastException is thrown.
            BindPlayerServiceActivity mdAct = (MenuDrawerActivity) act;
            // During station playback the adapter is given the media service's current play index
            // as its limit position.
            if (MediaPlayerService.isStationPlay()) {//電台播放
                playingAdapter.setLimitPosition(mdAct.getMediaService().getPlayIndex());
            }
            return playingAdapter;
        }

        @Override
        public void trackScreen(final Activity act, final Bundle args) {
            AnalyticsTracker.sendScreenName(act, TrackerLabels.selectSongPage);
        }

        @Override
        public void handleButtonClick(final MelnolinFragment omf, View button, final RecyclerView listView,
                                      final RecyclerViewBaseAdapter adapter, final ItemSelection selector) {
            try {
                final List<Integer> selectArray = selector.getSelectedPositions();
                switch (button.getId()) {

                    case R.id.album_add_play_btn: {
                        if (AccountManager2.getInstance().hasNoPayTypeId()) {
                            new MelnolinAlert().createDialogForCode(omf.getActivity(), 9112).show();
                        } else {
                            // The title passed on comes from a string resource.
                            StartAddSongToPlaylistAsyncTask atask = new StartAddSongToPlaylistAsyncTask(omf.getActivity(), this, adapter, selectArray, omf.getString(R.string.playing_playlist_string));
                            atask.execute();
                        }
                        break;
                    }
                    case R.id.album_batch_download_btn:
                        downloadSongs(omf.getActivity(), adapter, selectArray);
                        break;
                }
            } catch (Exception ignore) {
                ignore.printStackTrace();
            }
        }

        @Override
        public void resetLoading() {
            mLoadingAlertDialog = null;
        }
    },
    MUSIC_RECOGNIZE_HISTORY() {
        @Override
        public String getTitle() {
            return " 張歌單";

        }

        @Override
        public int getSelectStyle() {
            return SELECT_STYLE_RADIO_BUTTON;
        }

        @Override
        public Loader<Cursor> createLoader(Activity act, int id, Bundle args) {
            // Lists every recognition history record, newest music_recognize_timestamp first.
            return new CursorLoader(act, MusicRecognizeHistoryContract.contentUri, null, null, null, "music_recognize_timestamp DESC");
        }

        @Override
        public void setupButtons(Activity act, View view, Bundle args) {
            Button btClear = (Button) view.findViewById(R.id.album_delete_btn);
            btClear.setVisibility(View.VISIBLE);
            btClear.setText("刪除紀錄");

            view.findViewById(R.id.album_add_play_btn).setVisibility(View.GONE);
            view.findViewById(R.id.album_batch_download_btn).setVisibility(View.GONE);

            // The select-all checkbox is hidden; only the delete button stays visible.
            CheckBox chcbox = (CheckBox) view.findViewById(R.id.select_all_checkbox);
            chcbox.setVisibility(View.GONE);

        }

        @Override
        public RecyclerViewBaseAdapter createAdapter(Activity act, Bundle args, ItemSelection selector, View.OnClickListener onClickListener) {
            return new EnumSelectListTypeRVCAdapter(act, null, this, selector, onClickListener);
        }

        @Override
        public void trackScreen(final Activity act, final Bundle args) {
            AnalyticsTracker.sendScreenName(act, TrackerLabels.recognitionRecordManage);
        }

        @Override
        public void handleButtonClick(final MelnolinFragment omf, View button, final RecyclerView listView,
                                      final RecyclerViewBaseAdapter adapter, final ItemSelection selector) {
            try {
                final List<Integer> selectArray = selector.getSelectedPositions();
                switch (button.getId()) {
                    case R.id.album_delete_btn: {
                        // An empty list does nothing.
                        if (adapter.getDataCount() == 0) {
                            break;
                        }

                        ArrayList<String> ids = new ArrayList<>();

                        final ArrayList<MusicRecognizeRecord> deletePlaylistArrayList = new ArrayList<>();

                        for (int i = 0; i < selectArray.size(); i++) {
                            MusicRecognizeRecord item = MusicRecognizeRecord.fromCursor((Cursor) adapter.getItem(selectArray.get(i)));
                            // Records are identified by their timestamp, which is the key used in
                            // both deletes below.
                            ids.add(String.valueOf(item.getTimestamp()));
                            deletePlaylistArrayList.add(item);
                        }

                        if (deletePlaylistArrayList.isEmpty()) {
                            break;
                        }
                        // Everything from here runs on the calling thread: the selection is
                        // cleared, the adapter redrawn, both tables deleted from, and the dialog
                        // hidden again, without a server call or navigation.
                        mLoadingAlertDialog = DialogHelper.toggleLoading(omf.getActivity(), mLoadingAlertDialog, true);
                        selectArray.clear();
                        selector.setSelected(-1, false);
                        adapter.notifyDataSetChanged();
                        String[] idArgs = ids.toArray(new String[0]);
                        // Rows sharing a selected timestamp are removed from both the history
                        // table and the recognition table, so a record and its recognized songs go
                        // together.
                        omf.getActivity().getContentResolver().delete(MusicRecognizeHistoryContract.contentUri, "music_recognize_timestamp IN (" + buildPlaceholders(idArgs.length) + ")", idArgs);
                        omf.getActivity().getContentResolver().delete(MusicRecognizeContract.contentUri, "music_recognize_timestamp IN (" + buildPlaceholders(idArgs.length) + ")", idArgs);
                        Log.i(getTag(), "Delete HistoryList sucessful!");
                        mLoadingAlertDialog = DialogHelper.toggleLoading(omf.getActivity(), mLoadingAlertDialog, false);
                        break;
                    }
                } //end switch
            } catch (Exception ignore) {
                ignore.printStackTrace();
            }
        }

        @Override
        public void resetLoading() {
            mLoadingAlertDialog = null;
        }
    },
    MUSIC_RECOGNIZE_SONG() {
        @Override
        public String getTitle() {
            return " 首歌曲";
        }

        @Override
        public void resetLoading() {
            mLoadingAlertDialog = null;
        }

        @Override
        public int getSelectStyle() {
            return SELECT_STYLE_CHECK_BOX;
        }

        @Override
        public Loader<Cursor> createLoader(Activity act, int id, Bundle args) {
            // Copies the bundle's song list, timestamp and result type into the shared static
            // fields that handleButtonClick and DownloadSongAsyncTask read later.
            songList = args.getParcelableArrayList("ARG_SONGLIST");
            musicRecognizeTimeStamp = args.getString("ARG_TIMESTAMP");
            musicRecognizeResultType = args.getString("ARG_RESULTTYPE");
            // ARG_RESULTTYPE must be present, since equals is called on it. Types "1" and "2"
            // filter on music_recognize_timestamp, "3" and "4" on music_recognize_auto_timestamp,
            // both keeping only rows with a non-empty song_id.
            if (musicRecognizeResultType.equals("1")
                    || musicRecognizeResultType.equals("2")) {
                return new CursorLoader(act, MusicRecognizeContract.contentUri, null,
                        "((music_recognize_timestamp=? ) AND (song_id NOTNULL) AND (song_id != \"\" ))",
                        new String[]{musicRecognizeTimeStamp}, null);
            } else if (musicRecognizeResultType.equals("3")
                    || musicRecognizeResultType.equals("4")) {
                return new CursorLoader(act, MusicRecognizeContract.contentUri, null,
                        "((music_recognize_auto_timestamp=? ) AND (song_id NOTNULL) AND (song_id != \"\" ))",
                        new String[]{musicRecognizeTimeStamp}, null);
            } else {
                // Any other result type yields no loader.
                return null;
            }
        }

        @Override
        public void setupButtons(Activity act, View view, Bundle args) {
            Button btClear = (Button) view.findViewById(R.id.album_delete_btn);
            btClear.setVisibility(View.VISIBLE);
            btClear.setText("刪除歌曲");

            Button btOK = (Button) view.findViewById(R.id.album_add_play_btn);
            btOK.setText("加入歌單");
            btOK.setVisibility(View.VISIBLE);

            Button btnCancel = (Button) view.findViewById(R.id.album_batch_download_btn);
            btnCancel.setVisibility(View.VISIBLE);
        }

        @Override
        public RecyclerViewBaseAdapter createAdapter(Activity act, Bundle args, ItemSelection selector, View.OnClickListener onClickListener) {

            return new EnumSelectListTypeRVCAdapter(act, null, this, selector, onClickListener);
        }

        @Override
        public void trackScreen(final Activity act, final Bundle args) {
            AnalyticsTracker.sendScreenName(act, TrackerLabels.selectSongPage);
        }

        @Override
        public void handleButtonClick(final MelnolinFragment omf, View button, final RecyclerView listView,
                                      final RecyclerViewBaseAdapter adapter, final ItemSelection selector) {
            try {
                final List<Integer> selectArray = selector.getSelectedPositions();

                switch (button.getId()) {
                    case R.id.album_delete_btn: {
                        ArrayList<Song> deleteSongList = new ArrayList<>();
                        // Nothing is deleted when the static song list is null, empty or shorter
                        // than the selection.
                        if (songList == null || songList.size() == 0 || songList.size() < selectArray.size()) {
                            break;
                        }


                        for (int i = 0; i < selectArray.size(); i++) {
                            // Here the selected positions index the static songList directly, not
                            // the adapter rows, so both must keep the same order.
                            deleteSongList.add(songList.get(selectArray.get(i)));
                        }
                        // The manager receives both the songs to delete and the full list, along
                        // with the stored recognition timestamp, and the screen goes back right
                        // after.
                        MelnolinContentManager.deleteMusicRecognizeSongs(omf.getActivity().getContentResolver(), deleteSongList, songList, musicRecognizeTimeStamp);
                        MelnolinFragment.goBack(omf);
                        break;
                    }
                    case R.id.album_add_play_btn: {
                        // Returns, not breaks, but the effect is the same: nothing happens without
                        // a song list or selection.
                        if (songList == null || selectArray == null) {
                            return;
                        }

                        if (AccountManager2.getInstance().hasNoPayTypeId()) {
                            new MelnolinAlert().createDialogForCode(omf.getActivity(), 9112).show();
                        } else {
                            ArrayList<Song> titleName = new ArrayList<>();
                            for (int i = 0; i < selectArray.size(); i++) {
                                // Each selected row's song_id is matched against every song in the
                                // static list, and each song whose guid equals it is added.
                                String songId = MusicRecognizeContract.fromCursor((Cursor) adapter.getItem(selectArray.get(i))).getSongId();
                                for (Song value : songList) {
                                    if (songId.equals(value.getGuid())) {
                                        titleName.add(value);
                                    }
                                }
                            }
                            AnalyticsTracker.sendEvent(omf.getActivity(), TrackEvents.tapAddPlaylist, null, null, null, null);
                            // Opens the add screen directly with the shared playlistTitle, which
                            // in this enum only ALBUM_SONG.createAdapter and
                            // PLAYLIST_SONG.createLoader assign.
                            AddSongToPlaylistFragment.startWithSongs(omf.getActivity(), titleName, playlistTitle);
                        }
                        break;
                    }
                    case R.id.album_batch_download_btn:
                        downloadSongs(omf.getActivity(), adapter, selectArray);
                        break;
                }
            } catch (Exception ignore) {
                ignore.printStackTrace();
            }
        }
    },
    PODCAST_WAITING_TO_LISTEN() {
        @Override
        public String getTitle() {
            return " 首待聽";
        }

        @Override
        public int getSelectStyle() {
            return SELECT_STYLE_CHECK_BOX;
        }

        @Override
        public Loader<Cursor> createLoader(Activity act, int id, Bundle args) {
            // Lists waiting-to-listen rows that have an item_id, highest sort_index first.
            return new CursorLoader(act, PodcastWaitingToListenContract.CONTENT_URI, null,
                    "item_id is not null", null, "sort_index DESC");
        }

        @Override
        public void setupButtons(Activity act, View view, Bundle args) {
            Button btClear = (Button) view.findViewById(R.id.album_delete_btn);
            // The delete button is relabeled from a string resource and, with the download button,
            // is the only one shown.
            btClear.setText(R.string.finish_listening);
            btClear.setVisibility(View.VISIBLE);

            view.findViewById(R.id.album_add_play_btn).setVisibility(View.GONE);

            Button btnCancel = (Button) view.findViewById(R.id.album_batch_download_btn);
            btnCancel.setText(R.string.batch_download);
            btnCancel.setVisibility(View.VISIBLE);
        }

        @Override
        public RecyclerViewBaseAdapter createAdapter(Activity act, Bundle args, ItemSelection selector, View.OnClickListener onClickListener) {
            return new EnumSelectListTypeRVCAdapter(act, null, this, selector, onClickListener);
        }

        @Override
        public void trackScreen(final Activity act, final Bundle args) {
            AnalyticsTracker.sendScreenName(act, TrackerLabels.selectPodcastPage);
        }

        @Override
        public void handleButtonClick(final MelnolinFragment omf, View button, final RecyclerView listView,
                                      final RecyclerViewBaseAdapter adapter, final ItemSelection selector) {
            try {
                final List<Integer> selectArray = selector.getSelectedPositions();
                switch (button.getId()) {
                    case R.id.album_delete_btn: {
                        // Same non-cancelable confirmation as LOCALSONG; only the positive button
                        // starts DeletePWTLAsyncTask.
                        final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(omf.getActivity());
                        dialogBuilder.setMessage(omf.getString(R.string.delete_song_alert));
                        dialogBuilder.setCancelable(false);
                        dialogBuilder.setPositiveButton("確定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                new DeletePWTLAsyncTask(omf, adapter, selectArray).execute();
                            }
                        });
                        dialogBuilder.setNegativeButton("取消", null);
                        dialogBuilder.show();
                        break;
                    }
                    case R.id.album_batch_download_btn:
                        downloadSongs(omf.getActivity(), adapter, selectArray);
                        break;
                }
            } catch (Exception ignore) {
                ignore.printStackTrace();
            }
        }

        @Override
        public void resetLoading() {
            mLoadingAlertDialog = null;
        }
    };

    /**
     * Returned by getSelectStyle; every constant uses the check-box style except PLAYLIST and
     * MUSIC_RECOGNIZE_HISTORY, which use the radio-button style.
     */
    public static int SELECT_STYLE_CHECK_BOX = 1;
    public static int SELECT_STYLE_RADIO_BUTTON = 2;
    private static final String TAG = EnumSelectListType.class.getSimpleName();
    /**
     * Set by MUSIC_RECOGNIZE_SONG.createLoader and read by its delete and add handlers and by
     * DownloadSongAsyncTask for that list type.
     */
    private static ArrayList<Song> songList = new ArrayList<Song>();
    /**
     * Recognition timestamp from the bundle, passed to deleteMusicRecognizeSongs.
     */
    private static String musicRecognizeTimeStamp = "";
    private static String musicRecognizeResultType = "";
    /**
     * Assigned by ALBUM_SONG.createAdapter and PLAYLIST_SONG.createLoader and read by the
     * add-to-playlist handlers.
     */
    private static String playlistTitle;
    /**
     * Assigned by PLAYLIST_SONG.createLoader; its delete request, the playlist timestamp update
     * and the picture URL lookup all use it.
     */
    private static String playlistid;
    /**
     * One loading dialog shared by every constant; each call stores what
     * DialogHelper.toggleLoading returns so the later hide call receives the same dialog.
     */
    private static AlertDialog mLoadingAlertDialog;

    public abstract String getTitle();

    static String getTag() {
        return TAG;
    }

    public abstract int getSelectStyle();

    /**
     * May return null: ALBUM_SONG and PLAYING_SONG have no loader, and MUSIC_RECOGNIZE_SONG
     * returns none for unknown result types.
     */
    public abstract Loader<Cursor> createLoader(Activity act, int id, Bundle args);

    public abstract void trackScreen(Activity act, Bundle args);

    public abstract void setupButtons(Activity act, View view, Bundle args);

    public abstract RecyclerViewBaseAdapter createAdapter(Activity act, Bundle args, ItemSelection selector, View.OnClickListener onClickListener);

    /**
     * Dispatches on the pressed button's id; ids a constant does not handle fall through the
     * switch and do nothing.
     */
    public abstract void handleButtonClick(final MelnolinFragment omf, View button, final RecyclerView listView,
                                           final RecyclerViewBaseAdapter adapter, final ItemSelection selector);

    public abstract void resetLoading();

    /**
     * Deletes the selected recently played songs on the calling thread, sends a delete event with
     * their guids and goes back.
     */
    private static void deleteRecentlySongBySongId(final MelnolinFragment omf, RecyclerViewBaseAdapter adapter, List<Integer> selectArray) {
        try {
            String ids = "";
            ArrayList<Song> dataList = new ArrayList<Song>();
            ArrayList<Song> songIdList = new ArrayList<Song>();
            // Reads every loaded row into Song objects so selected positions can be mapped to
            // songs.
            for (int i = 0; i < adapter.getDataCount(); i++) {
                Song item = SongContract.fromCursor((Cursor) adapter.getItem(i));
                dataList.add(item);
            }
            // the selection must not exceed the loaded rows
            if (dataList.size() < selectArray.size()) {
                return;
            }

            for (int i = 0; i < selectArray.size(); i++) {
                // Each position indexes the full list; the guid is added to the quoted id list for
                // the analytics event.
                Song deleteSong = dataList.get(selectArray.get(i));
                songIdList.add(deleteSong);
                ids = buildIdList(ids, deleteSong.getGuid(), false);
            }

            ArrayList<ContentProviderOperation> operationList = new ArrayList<>();
            for (Song song : songIdList) {
                // Each delete matches the fixed recently played playlist_id and the song's guid,
                // so only that playlist's rows for the song are removed.
                operationList.add(ContentProviderOperation.newDelete(SongContract.CONTENT_URI).withSelection("playlist_id=? AND song_id=? ", new String[]{"ABC-123", song.getGuid()}).build());
            }

            ArrayList<?> results = MelnolinContentManager.applyBatchInChunks(omf.getActivity().getContentResolver(), "com.melnolin.gPhone.provider", operationList);
            // Counts the result entries returned by the batch and only logs it.
            int rows = results.size();
            Log.e(TAG, "deleteRecentlySongBySongId: " + rows);

            if (!TextUtils.isEmpty(ids)) {
                String trackList = buildIdList(ids, null, true);
                AnalyticsTracker.sendEvent(omf.getActivity(), TrackEvents.deleteSong, null, null, null, TrackEvents.create(trackList, "SongId Array"));
            }
            // Goes back once the batch has been applied; any exception on the way is printed and
            // skips the return.
            MelnolinFragment.goBack(omf);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stops before starting the task when ActionGate.checkCanPlay refuses.
     */
    private static void downloadSongs(Activity act, RecyclerViewBaseAdapter adapter, List<Integer> selectArray) {
        if (!ActionGate.checkCanPlay(act)) {
            return;
        }
        Log.e(TAG, "downloadSong");
        new DownloadSongAsyncTask(act, adapter, selectArray).execute();
    }

    /**
     * False when args is null or lacks IS_FROM_MY_PLAYLIST; otherwise the stored boolean.
     */
    public static boolean isFromMyPlaylist(Bundle args) {
        boolean bFromMyPlaylist = false;
        if (args != null && args.containsKey("IS_FROM_MY_PLAYLIST")) {
            bFromMyPlaylist = args.getBoolean("IS_FROM_MY_PLAYLIST");
        }
        return bFromMyPlaylist;
    }

    // Builds a comma separated list of "?" placeholders for an IN clause.
    private static String buildPlaceholders(int count) {
        // Example: count 3 gives "?,?,?", and count 0 gives an empty string.
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < count; i++) {
            if (i > 0) {
                sb.append(',');
            }
            sb.append('?');
        }
        return sb.toString();
    }

    // Appends a quoted id to a comma separated list, or wraps the list in brackets.
    private static String buildIdList(String ids, String idToAdd, boolean bWrapArrayContent) {
        // Example: adding "a1" to "" gives "\"a1\"", then adding "b2" gives "\"a1\",\"b2\"", and
        // wrapping gives "[\"a1\",\"b2\"]". An empty idToAdd leaves the list as it was, and
        // wrapping an empty list returns it unchanged.
        try {
            if (bWrapArrayContent) {
                if (!TextUtils.isEmpty(ids)) {
                    ids = "[" + ids + "]";
                }
            } else {
                if (!TextUtils.isEmpty(idToAdd)) {
                    if (TextUtils.isEmpty(ids)) {
                        ids += "\"" + idToAdd + "\"";
                    } else {
                        ids += ",\"" + idToAdd + "\"";
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ids;
    }

    /**
     * Turns the selected rows into Song objects in the background, keeps the ones that can and
     * should be downloaded, and starts the download from onPostExecute; the loading dialog is
     * shown in onPreExecute.
     */
    static class DownloadSongAsyncTask extends SimulateAsyncTask<Void, Integer, String> {
        @Override
        public String getTaskName() {
            return DownloadSongAsyncTask.class.getSimpleName();
        }

        private Activity act;
        private RecyclerViewBaseAdapter adapter;
        private List<Integer> selectArray;
        private ArrayList<Song> selectedSongList = null;
        /**
         * The task's own dialog field, separate from the enum's shared static dialog.
         */
        private AlertDialog mLoadingAlertDialog = null;

        DownloadSongAsyncTask(Activity act, RecyclerViewBaseAdapter adapter, List<Integer> selectArray) {
            this.act = act;
            this.adapter = adapter;
            this.selectArray = selectArray;
        }

        @Override
        protected String doInBackground(Void... params) {
            Log.e(TAG, "DownloadSongAsyncTask");
            selectedSongList = new ArrayList<Song>();
            for (int i = 0; i < selectArray.size(); i++) {
                Song song = null;
                // How a position becomes a Song depends on the adapter: cursor rows for the RVC
                // adapter, chosen by its list type, and Song items for the RVL adapter.
                if (adapter instanceof EnumSelectListTypeRVCAdapter) {
                    EnumSelectListTypeRVCAdapter localSongRVCAdapter = (EnumSelectListTypeRVCAdapter) adapter;
                    if (localSongRVCAdapter.getSelectListType() == EnumSelectListType.MUSIC_RECOGNIZE_SONG) {
                        Cursor cursor = (Cursor) localSongRVCAdapter.getItem(selectArray.get(i));
                        String songId = cursor.getString(cursor.getColumnIndexOrThrow("song_id"));
                        // For recognized songs the cursor's song_id is matched to the first song
                        // in the static songList with that guid; no match leaves song null.
                        for (Song s : songList) {
                            if (s.getGuid().equals(songId)) {
                                song = s;
                                break;
                            }
                        }

                    } else if (localSongRVCAdapter.getSelectListType() == EnumSelectListType.PODCAST_WAITING_TO_LISTEN) {
                        // Waiting-to-listen rows are converted from the row's channel through
                        // Song.fromRssItem with 0 as its second argument.
                        song = Song.fromRssItem(PodcastWaitingToListenContract.fromCursor((Cursor) localSongRVCAdapter.getItem(selectArray.get(i))).getChannel(), 0);
                    } else {
                        song = SongContract.fromCursor((Cursor) localSongRVCAdapter.getItem(selectArray.get(i)));
                    }
                } else if (adapter instanceof EnumSelectListTypeRVLAdapter) {
                    EnumSelectListTypeRVLAdapter localSongRVLAdapter = (EnumSelectListTypeRVLAdapter) adapter;
                    song = (Song) localSongRVLAdapter.getItem(selectArray.get(i));
                }

                // Unresolved positions are logged and skipped.
                if (song == null) {
                    Log.e(TAG, "song == null");
                    continue;
                }

                // The offline-add event is sent for every resolved song, before the checks below
                // decide whether it is actually queued.
                if (Song.isPodcastSong(song)) {
                    AnalyticsTracker.sendEvent(act, TrackEvents.addOfflineUnit, TrackEvents.podcastItem, null, null, TrackEvents.forItem(song.getGuid()));
                } else {
                    AnalyticsTracker.sendEvent(act, TrackEvents.addOfflineSong, null, null, null, TrackEvents.forTrack(song.getGuid()));
                }

                Log.e(TAG, "start download: " + song.getGuid());
                // A song is queued only when the account is a paid type, the song is downloadable,
                // and no local copy with its guid exists yet.
                if (!AccountManager2.getInstance().isPaidType()) {
                    continue;
                }
                if (!song.isDownloadable()) {
                    continue;
                }
                if (MelnolinContentManager.hasLocalSong(act.getContentResolver(), song.getGuid())) {
                    continue;
                }
                selectedSongList.add(song);
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            // Does nothing, not even hiding the dialog, when the activity is gone.
            if (!DeviceUtility.isActivityAlive(act)) {
                return;
            }

            mLoadingAlertDialog = DialogHelper.toggleLoading(act, mLoadingAlertDialog, false);

            // With nothing to download the screen simply goes back.
            if (selectedSongList.size() <= 0) {
                Log.e(TAG, "no download");
                act.onBackPressed();
            } else {
                // When the limit check passes the songs are handed to DownloadMusicHelper and the
                // screen goes back; otherwise a toast is shown and the screen stays.
                if (DownloadChecks.checkDownloadLimitOptionalToast(act, selectedSongList.size(), false)) {
                    //download
                    DownloadMusicHelper.downloadSongs(act, selectedSongList);
                    act.onBackPressed();
                } else {
                    Toast.makeText(act, "已達下載數量上限，無法下載", Toast.LENGTH_SHORT).show();
                }
            }

        }

        @Override
        protected void onPreExecute() {
            mLoadingAlertDialog = DialogHelper.toggleLoading(act, mLoadingAlertDialog, true);
        }
    }

    /**
     * Deletes the selected local songs and their downloads in the background, sends separate
     * delete events for podcast and music items, and goes back when done.
     */
    static class DeleteLocalSongAsyncTask extends SimulateAsyncTask<Void, Integer, Boolean> {
        @Override
        public String getTaskName() {
            return DeleteLocalSongAsyncTask.class.getSimpleName();
        }

        private MelnolinFragment mOMF;
        private Activity mAct = null;
        private AlertDialog mLoadingAlertDialog = null;
        private RecyclerViewBaseAdapter adapter;
        private List<Integer> selectArray;

        DeleteLocalSongAsyncTask(MelnolinFragment omf, RecyclerViewBaseAdapter adapter, List<Integer> selectArray) {
            this.mOMF = omf;
            this.mAct = omf.getActivity();
            this.adapter = adapter;
            this.selectArray = selectArray;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                ArrayList<String> deleteMusicIdList = new ArrayList<>();
                String songIds = "";
                String itemIds = "";
                for (Integer aSelectArray : selectArray) {
                    // Any out-of-range position, or a null adapter, returns false before anything
                    // is deleted.
                    if (adapter == null || aSelectArray >= adapter.getDataCount()) {
                        return false;
                    }

                    Cursor cursor = (Cursor) adapter.getItem(aSelectArray);
                    String songId = cursor.getString(cursor.getColumnIndexOrThrow("song_id"));
                    int iFiletype = cursor.getInt(cursor.getColumnIndexOrThrow("filetype"));

                    deleteMusicIdList.add(songId);
                    // The row's filetype sorts each id into the podcast item list or the song
                    // list, so each event carries only its own kind.
                    if (Song.isPodcastType(iFiletype)) {
                        itemIds = buildIdList(itemIds, songId, false);
                    } else {
                        songIds = buildIdList(songIds, songId, false);
                    }
                }
                // The local rows are deleted first, then each id is also removed from
                // DownloadMusicHelper.
                MelnolinContentManager.deleteLocalSongsByIds(mAct, deleteMusicIdList);
                for (int i = 0; i < deleteMusicIdList.size(); i++) {
                    String songId = deleteMusicIdList.get(i);
                    DownloadMusicHelper.getInstance().removeDownload(songId);
                }

                if (!TextUtils.isEmpty(itemIds)) {
                    itemIds = buildIdList(itemIds, null, true);
                    AnalyticsTracker.sendEvent(mAct, TrackEvents.deleteUnit, null, null, null, TrackEvents.create(itemIds, "ItemID Array"));

                }

                if (!TextUtils.isEmpty(songIds)) {
                    songIds = buildIdList(songIds, null, true);
                    AnalyticsTracker.sendEvent(mAct, TrackEvents.deleteSong, null, null, null, TrackEvents.create(songIds, "SongId Array"));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Returns true even after an exception was caught and printed.
            return true;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            Log.e(TAG, "DeleteLocalSongAsyncTask: " + aBoolean);
            // onPostExecute hides the dialog and goes back whatever the result was.
            mLoadingAlertDialog = DialogHelper.toggleLoading(mAct, mLoadingAlertDialog, false);
            MelnolinFragment.goBack(mOMF);
        }

        @Override
        protected void onPreExecute() {
            mLoadingAlertDialog = DialogHelper.toggleLoading(mAct, mLoadingAlertDialog, true);
        }
    }

    /**
     * Removes the selected waiting-to-listen items in the background, sends a delete event with
     * their item ids and goes back.
     */
    static class DeletePWTLAsyncTask extends SimulateAsyncTask<Void, Integer, Boolean> {
        @Override
        public String getTaskName() {
            return DeletePWTLAsyncTask.class.getSimpleName();
        }

        private MelnolinFragment mOMF;
        private Activity mAct = null;
        private AlertDialog mLoadingAlertDialog = null;
        private RecyclerViewBaseAdapter adapter;
        private List<Integer> selectArray;

        DeletePWTLAsyncTask(MelnolinFragment omf, RecyclerViewBaseAdapter adapter, List<Integer> selectArray) {
            this.mOMF = omf;
            this.mAct = omf.getActivity();
            this.adapter = adapter;
            this.selectArray = selectArray;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                // An empty selection returns true without deleting anything.
                if (selectArray == null || selectArray.size() <= 0) {
                    return true;
                }
                String itemIds = "";
                ArrayList<String> itemIdList = new ArrayList<>();
                for (int i = 0; i < selectArray.size(); i++) {
                    int selectedPosition = selectArray.get(i);

                    String itemID = PodcastWaitingToListenContract.fromCursor((Cursor) adapter.getItem(selectedPosition), false).getItemId();
                    // Rows without an item id are skipped, and if none remain nothing is deleted.
                    if (!TextUtils.isEmpty(itemID)) {
                        itemIds = buildIdList(itemIds, itemID, false);
                        itemIdList.add(itemID);
                    }
                }
                if (itemIdList.size() <= 0) {
                    return true;
                }
                // Deletes by item id through the DAO, then sends one event listing the same ids.
                PodcastWaitingToListenDao.deleteByItemIds(mAct, itemIdList);
                if (!TextUtils.isEmpty(itemIds)) {
                    itemIds = buildIdList(itemIds, null, true);
                    AnalyticsTracker.sendEvent(mAct, TrackEvents.deleteUnit, null, null, null, TrackEvents.create(itemIds, "ItemID Array"));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return true;

        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            Log.e(TAG, "DeleteLocalSongAsyncTask: " + aBoolean);
            mLoadingAlertDialog = DialogHelper.toggleLoading(mAct, mLoadingAlertDialog, false);
            MelnolinFragment.goBack(mOMF);
        }

        @Override
        protected void onPreExecute() {
            mLoadingAlertDialog = DialogHelper.toggleLoading(mAct, mLoadingAlertDialog, true);
        }
    }

    /**
     * Builds Song objects for the selected rows in the background and opens
     * AddSongToPlaylistFragment with them and the given title.
     */
    static class StartAddSongToPlaylistAsyncTask extends SimulateAsyncTask<Integer, Integer, ArrayList<Song>> {
        @Override
        public String getTaskName() {
            return StartAddSongToPlaylistAsyncTask.class.getSimpleName();
        }

        private Activity mActivity;
        private RecyclerViewBaseAdapter mAdapter;
        private List<Integer> mSelectArray;
        private String mTitle;
        private EnumSelectListType mEnumSelectListType;
        private AlertDialog mLoadingAlertDialog = null;

        StartAddSongToPlaylistAsyncTask(Activity activity, EnumSelectListType enumSelectListType, RecyclerViewBaseAdapter adapter, List<Integer> selectArray, String title) {
            mActivity = activity;
            mEnumSelectListType = enumSelectListType;
            mSelectArray = selectArray;
            mAdapter = adapter;
            mTitle = title;
        }

        @Override
        protected ArrayList<Song> doInBackground(Integer... params) {
            ArrayList<Song> songArray = new ArrayList<>();
            // The list type decides how rows become songs: local song rows through
            // LocalSongContract.toSong, song-table rows through SongContract.fromCursor, and list
            // adapters by casting their Song items.
            if (mEnumSelectListType == EnumSelectListType.LOCALSONG) {
                for (int i = 0; i < mSelectArray.size(); i++) {
                    int position = mSelectArray.get(i);
                    Cursor mCursor = (Cursor) mAdapter.getItem(position);
                    Song mSong = LocalSongContract.toSong(mCursor);
                    songArray.add(mSong);
                }
                AnalyticsTracker.sendEvent(mActivity, TrackEvents.tapAddPlaylist, null, null, null, null);
            } else if (mEnumSelectListType == EnumSelectListType.RECENTLY_SONG) {
                for (int i = 0; i < mSelectArray.size(); i++) {
                    int position = mSelectArray.get(i);
                    Cursor mCursor = (Cursor) mAdapter.getItem(position);
                    Song mSong = SongContract.fromCursor(mCursor);
                    songArray.add(mSong);
                }
                AnalyticsTracker.sendEvent(mActivity, TrackEvents.tapAddPlaylist, null, null, null, null);
            } else if (mEnumSelectListType == EnumSelectListType.ALBUM_SONG) {
                for (int i = 0; i < mSelectArray.size(); i++) {
                    songArray.add((Song) mAdapter.getItem(mSelectArray.get(i)));
                }
                AnalyticsTracker.sendEvent(mActivity, TrackEvents.tapAddPlaylist, null, null, null, null);
            } else if (mEnumSelectListType == EnumSelectListType.PLAYLIST_SONG) {
                for (int i = 0; i < mSelectArray.size(); i++) {
                    songArray.add(SongContract.fromCursor((Cursor) mAdapter.getItem(mSelectArray.get(i))));
                }
                AnalyticsTracker.sendEvent(mActivity, TrackEvents.tapAddPlaylist, null, null, null, null);
            } else if (mEnumSelectListType == EnumSelectListType.PLAYING_SONG) {
                for (int i = 0; i < mSelectArray.size(); i++) {
                    songArray.add((Song) mAdapter.getItem(mSelectArray.get(i)));
                }
                AnalyticsTracker.sendEvent(mActivity, TrackEvents.tapAddPlaylist, null, null, null, null);
            }
            // Any other list type returns an empty list, so onPostExecute opens nothing.
            return songArray;
        }

        @Override
        protected void onPostExecute(ArrayList<Song> songArray) {
            mLoadingAlertDialog = DialogHelper.toggleLoading(mActivity, mLoadingAlertDialog, false);
            // The dialog is hidden first, so an empty result still clears it before returning.
            if (songArray == null || songArray.size() == 0) {
                return;
            }
            AddSongToPlaylistFragment.startWithSongs(mActivity, songArray, mTitle);
        }

        @Override
        protected void onPreExecute() {
            mLoadingAlertDialog = DialogHelper.toggleLoading(mActivity, mLoadingAlertDialog, true);
        }
    }
}
