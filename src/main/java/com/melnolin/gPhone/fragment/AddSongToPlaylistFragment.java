/*
 * Lets the user add a list of songs either to a playlist they pick from the local playlist
 * provider or to a new playlist they name. startWithSong or startWithSongs put the songs in the
 * arguments, updateFragmentView reads them, prefills the title and starts a loader that fills the
 * list, and the save button drives the rest. For a new playlist, syncPlaylists sends the whole
 * playlist collection through SetPlayListApi, writes the result to the provider and then calls
 * submitSongList. For an existing playlist, submitSongList is called directly. submitSongList ends
 * in onSongAddSuccess or onSongAddFailed. The loadingDialog field is shown on save and hidden
 * again by whichever branch ends the attempt.
 */
package com.melnolin.gPhone.fragment;

import selection.ItemSelection;
import selection.SingleItemSelection;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import dialog.DialogHelper;
import app.screens.TrackerLabels;

import com.tordenia.ui.RecyclerViewAdapter.RecyclerViewCursorAdapter;
import com.tordenia.ui.RecyclerViewUtility.RecyclerViewUtility;
import com.tordenia.utility.DeviceUtility2;
import com.melnolin.MelnolinApi.ApiResponse;
import com.melnolin.Tracker.AnalyticsTracker;
import com.melnolin.Tracker.TrackEvents;
import com.melnolin.Tracker.TrackItem;
import com.melnolin.account.AccountManager2;
import com.melnolin.gPhone.R;
import com.melnolin.gPhone.activity.MenuDrawerActivity;
import com.melnolin.gPhone.adapter.RecyclerViewAdapter.MelnolinRecyclerViewAdapter.SelectStyle.AddSongToPlaylistRVCAdapter;
import com.melnolin.gPhone.exception.DuplicateLoginExceptionHandlerActivity;
import com.melnolin.gPhone.jumpinfo.JumpArgs;
import com.melnolin.gPhone.utility.ActionGate;
import com.melnolin.gPhone.view.MelnolinAlert;
import com.melnolin.gPhone.widget.AddPlaylistSong;
import com.melnolin.model.Song;
import com.melnolin.model.SongSection;
import com.melnolin.model.UserPlaylist;
import com.melnolin.provider.PlaylistContract;
import com.melnolin.restapi.SetPlayListApi;
import com.melnolin.restapi.SetSongListApi;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.UUID;

public class AddSongToPlaylistFragment extends RecyclerViewFragment implements View.OnClickListener {
    private static final String TAG = AddSongToPlaylistFragment.class.getSimpleName();
    /**
     * Filled from the "SONG_LIST" argument in updateFragmentView; stays null until then, so the
     * save handler relies on that having run.
     */
    private ArrayList<Song> songList;
    private RadioButton newPlaylistRadio;
    private EditText titleEdit;
    /**
     * Created in updateFragmentView with no cursor; the loader callbacks and resetSelection both
     * depend on it being set.
     */
    private AddSongToPlaylistRVCAdapter adapter;
    /**
     * DialogHelper.toggleLoading returns the dialog it shows or hides, so each call stores its
     * result back here for the next toggle.
     */
    private AlertDialog loadingDialog;
    /**
     * A final int with a literal initializer, which lets onCreateLoader use it as a switch case
     * label.
     */
    private final int loaderId = 1;
    /**
     * Single-choice state shared with the adapter; choosing a row and checking the new-playlist
     * radio each clear the other.
     */
    private ItemSelection selection = null;
    private LoaderManager.LoaderCallbacks<Cursor> loaderCallbacks = new LoaderManager.LoaderCallbacks<Cursor>() {
        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
            // Loader results can arrive after the fragment is gone; swapping into a dead view is
            // skipped.
            if(!isFragmentAlive()){
                return;
            }
            adapter.swapCursor(data);
            // Reveals the list that updateFragmentView hid with showContent(false).
            showContent(true);
        }

        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle args) {
            switch (id) {
                case loaderId:
                    // All playlists whose type column is not 4, in stored sort_index order.
                    return new CursorLoader(getActivity(), PlaylistContract.CONTENT_URI, null, "type!=4", null, "sort_index ASC");
            }

            // Only loaderId is handled; any other id is a programming error and throws.
            throw new UnsupportedOperationException("Loader ID: " + id + " not supported.");
        }

        @Override
        public void onLoaderReset(Loader<Cursor> loader) {
            // Drops the adapter's cursor so it never reads the cursor the loader is about to
            // close.
            adapter.swapCursor(null);
        }
    };

    /**
     * Returns true when the list is empty or the account allows adding at the current row count.
     * Otherwise it shows the limit alert and returns false. A missing RecyclerView or adapter
     * returns false without any alert.
     */
    private boolean checkLoginForAdapter() {
        if (getRecyclerView() == null) return false;
        if (getRecyclerView().getAdapter() == null) return false;

        RecyclerViewCursorAdapter recyclerViewCursorAdapter = (RecyclerViewCursorAdapter) getRecyclerView().getAdapter();
        if (recyclerViewCursorAdapter.getDataCount() == 0 ||
                AccountManager2.getInstance().canAddSongToPlaylist(getActivity(), recyclerViewCursorAdapter.getDataCount())) {
            return true;
        }

        String titleText = getString(R.string.addplaylist_exceed_limit);
        Dialog limitDialog = new MelnolinAlert().createDialog(getActivity(), 1, MelnolinAlert.createMessageBundle(titleText));
        limitDialog.show();

        return false;
    }

    /**
     * Called with addPlaylists holding only the new playlist. The stored playlists are appended
     * after it, and the whole collection is sent to the server. On success, the new playlist is
     * inserted locally and its songs are submitted.
     */
    private void syncPlaylists(final ArrayList<UserPlaylist> addPlaylists, final ArrayList<Song> originalList, final ArrayList<Song> newList, final String newPlaylistId, final ArrayList<Song> removedSongList, final int originalMaxSortValue) {
        final ArrayList<UserPlaylist> userPlaylists = new ArrayList<UserPlaylist>();

        Cursor cursor = null;
        try {
            ContentResolver resolver = getActivity().getContentResolver();
            // Reads every playlist not marked deleted, in sort order, to go out with the new one.
            cursor = resolver.query(PlaylistContract.CONTENT_URI, null, "deleted!=1", null, "sort_index ASC");
            if (cursor == null) {
                return;
            }
            // On an empty cursor, moveToFirst leaves isAfterLast true, so the loop adds nothing.
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                UserPlaylist userPlaylist = PlaylistContract.fromCursor(cursor);
                // Each stored playlist's song count is raised by one, and the success branch below
                // writes that raised value as its sort_index.
                userPlaylist.setSongCount(userPlaylist.getSongCount()+1);
                userPlaylists.add(userPlaylist);
                cursor.moveToNext();
            }
            if (!cursor.isClosed()) {
                cursor.close();
            }
        } catch (Exception ex) {
            ex.printStackTrace();

            loadingDialog = DialogHelper.toggleLoading(getActivity(), loadingDialog, false);

            Toast toast = Toast.makeText(getActivity(), "歌單新增失敗", Toast.LENGTH_SHORT);
            toast.show();
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
            return;
        }

        // Appended after the new playlist so index 0 stays the new one, which the editTypes array
        // and the SongSection below both rely on.
        addPlaylists.addAll(userPlaylists);

        SetPlayListApi api = new SetPlayListApi(getActivity(), "SetPlayListCollection") {
            @Override
            public void onDuplicateLogin(Context context) {
                // The loading dialog is hidden first, because switchUi leaves this screen without
                // reaching onResult.
                loadingDialog = DialogHelper.toggleLoading(getActivity(), loadingDialog, false);
                DuplicateLoginExceptionHandlerActivity.switchUi(context);
            }

            @Override
            public void onResult(Result result, ApiResponse response) {
                // The response may arrive after the activity is gone; nothing is written or shown
                // then.
                if (!isActivityAlive()) {
                    return;
                }
                if (response.getError() == null) {
                    if (result.isSuccess) {
                        for (UserPlaylist userPlaylist : addPlaylists) {
                            // Only the row with the generated id is new. It is inserted with the
                            // signed-in account's nickname and uid, and each other playlist is
                            // updated in place.
                            if (newPlaylistId.equals(userPlaylist.getPlaylistId())) {
                                ContentValues values = PlaylistContract.toContentValues(userPlaylist);
                                values.put("nick_name", AccountManager2.getInstance().getNickname1());
                                values.put("userid", AccountManager2.getInstance().getUid());

                                getActivity().getContentResolver().insert(PlaylistContract.CONTENT_URI, values);
                            } else {
                                Uri updateUri = Uri.withAppendedPath(PlaylistContract.CONTENT_URI, userPlaylist.getPlaylistId());

                                ContentValues values = new ContentValues();
                                // Besides the new sort_index, the server timestamp goes in ts and
                                // content_updated is set to 1.
                                values.put("sort_index", userPlaylist.getSongCount());
                                values.put("ts", result.timestamp);
                                values.put("content_updated", 1);

                                getActivity().getContentResolver().update(updateUri, values, null, null);
                            }
                        }
                        // Index 0 is the new playlist, so its id keys the song section. songList
                        // is both the original and the new list, with no removed songs.
                        SongSection songSection = new SongSection(addPlaylists.get(0).getPlaylistId(), originalList, newList, removedSongList, originalMaxSortValue);
                        submitSongList(songSection);

                    } else {
                        // An unsuccessful result keeps the user on this screen. A transport error,
                        // handled below, also leaves it through onBackPressed.
                        loadingDialog = DialogHelper.toggleLoading(getActivity(), loadingDialog, false);

                        Toast toast = Toast.makeText(getActivity(), "歌單新增失敗", Toast.LENGTH_SHORT);
                        toast.show();
                    }

                } else {
                    loadingDialog = DialogHelper.toggleLoading(getActivity(), loadingDialog, false);

                    Toast toast = Toast.makeText(getActivity(), "歌單新增失敗", Toast.LENGTH_SHORT);
                    toast.show();
                    DeviceUtility2.hideKeyboard(getActivity());
                    getActivity().onBackPressed();
                }
            }
        };

        // One entry per playlist in the same order. The first gets 1 and the rest get 3; for
        // example, the new playlist plus three stored ones gives [1, 3, 3, 3].
        final int[] editTypes = new int[addPlaylists.size()];
        Arrays.fill(editTypes, 0, 1, 1); // set the first item in the array
        Arrays.fill(editTypes, 1, editTypes.length, 3);

        api.setPlaylists(addPlaylists, editTypes);
    }

    /**
     * Sends the section's songs to the server. On success it applies the result to the local
     * database with the server timestamp. Any failure, including a false return from that local
     * update, goes to onSongAddFailed with a log message saying which step failed.
     */
    private void submitSongList(final SongSection songSection) {
        SetSongListApi api = new SetSongListApi(getActivity(), "SetPlayList") {
            @Override
            public void onDuplicateLogin(Context context) {
                loadingDialog = DialogHelper.toggleLoading(getActivity(), loadingDialog, false);
                DuplicateLoginExceptionHandlerActivity.switchUi(context);
            }

            @Override
            public void onResult(Result result, ApiResponse response) {
                if(!isActivityAlive()){
                    return;
                }

                if (response.getError() != null) {
                    // Logs the error message and code together so the failure toast can stay
                    // generic.
                    String log = "response.getError().getErrorMessage():" + response.getError().getMessage() + "response.getError().getErrorCode():" + String.valueOf(response.getError().getCode());
                    onSongAddFailed(songSection, log);
                } else {
                    if (result.isSuccess) {
                        boolean success = AddPlaylistSong.applyPlaylistResult(getActivity(), result.timestamp, songSection);
                        if (success) {
                            onSongAddSuccess(songSection);
                        } else {
                            onSongAddFailed(songSection, "setSongListApiUpdateDB fail");
                        }
                    } else {
                        String log = "result.isSuccess:" + result.isSuccess;
                        onSongAddFailed(songSection, log);
                    }
                }
            }
        };

        // The request body is built from songsFirst and the section title and passed as the task's
        // only argument.
        String query = SetSongListApi.buildSongListXml(getContext(), songSection.songsFirst, songSection.title);
        api.execute(new String[]{query});
    }

    /**
     * Records a failure event for each song, hides the loading dialog, shows the failure toast,
     * logs the reason and leaves the screen with the keyboard closed.
     */
    private void onSongAddFailed(SongSection section, String log) {

        trackAddSongs(section, false);

        loadingDialog = DialogHelper.toggleLoading(getActivity(), loadingDialog, false);

        Toast toast = Toast.makeText(getActivity(), "歌曲加入失敗", Toast.LENGTH_SHORT);
        toast.show();
        Log.e(TAG, log);

        DeviceUtility2.hideKeyboard(getActivity());
        getActivity().onBackPressed();
    }

    /**
     * Records success events, hides the loading dialog and keyboard, then hands the built jump
     * bundle to resultListener instead of popping back itself.
     */
    private void onSongAddSuccess(SongSection section) {
        trackAddSongs(section, true);

        loadingDialog = DialogHelper.toggleLoading(getActivity(), loadingDialog, false);
        DeviceUtility2.hideKeyboard(getActivity());
        Log.e(TAG, "callSongListApi Success");

        Bundle bundle = JumpArgs.buildArgs(3002, 3004);
        resultListener.onResult(bundle);
    }

    /**
     * A blank or whitespace-only title shows an alert and returns false. A title already present
     * in the provider also returns false with an alert. A null cursor returns false with no alert.
     * The duplicate lookup reads the trimmed text straight from titleEdit.
     */
    private boolean validateTitle(String title) {
        if (title.trim().length() == 0) {
            Dialog limitDialog = new MelnolinAlert().createDialog(getActivity(), 1, MelnolinAlert.createMessageBundle("新歌單尚未輸入名稱"));
            limitDialog.show();
            return false;
        }

        ContentResolver resolver = getActivity().getContentResolver();
        Cursor cursor = resolver.query(PlaylistContract.CONTENT_URI, null, "title=?", new String[]{titleEdit.getText().toString().trim()}, "sort_index ASC");
        if (cursor == null) {
            return false;
        }
        // Any existing row with the same title, deleted or not, counts as a clash.
        if (cursor.getCount() > 0) {
            Dialog limitDialog = new MelnolinAlert().createDialog(getActivity(), 1, MelnolinAlert.createMessageBundle("歌單名稱重複"));
            limitDialog.show();
            cursor.close();
            return false;
        }
        cursor.close();

        return true;
    }

    @Override
    protected void initFragmentView(ViewGroup rootView, LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.e(TAG, "initFragmentView");
        super.initFragmentView(rootView, inflater, container, savedInstanceState);
        // Created here, before updateFragmentView builds the adapter that is handed this instance.
        selection = new SingleItemSelection();
        selection.setSelectable(true);
        Button saveList = (Button)rootView.findViewById(R.id.listPanel_saveButton); // saveButton
        saveList.setOnClickListener(this);

        saveList.setEnabled(true);

        newPlaylistRadio = (RadioButton) rootView.findViewById(R.id.addSongToPlaylistpanel_newListRadio);
        newPlaylistRadio.setOnCheckedChangeListener(new RadioButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Checking the new-playlist radio clears whatever row was selected so only one
                // target is chosen.
                if (isChecked) {
                    resetSelection();
                }
            }
        });

        titleEdit = (EditText) rootView.findViewById(R.id.listPanel_titleEdit);
        // Touching the title field switches to new-playlist mode, so typing a name implies
        // creating a playlist.
        titleEdit.setOnTouchListener(new View.OnTouchListener(){

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                final int actionMasked = event.getAction();

                // Masking strips the pointer index bits so multi-touch down and up events still
                // match these cases.
                switch (actionMasked & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_DOWN:

                        if(!newPlaylistRadio.isChecked()){
                            newPlaylistRadio.setChecked(true);
                            resetSelection();
                        }

                        break;

                    case MotionEvent.ACTION_UP:
                        v.performClick();
                        break;
                }

                // performClick runs on every touch event, as well as the extra call on ACTION_UP.
                // Returning false leaves the EditText's own touch handling (focus, cursor) intact.
                v.performClick();

                return false;
            }
        });
        titleEdit.setSelected(false);

        // Pan mode moves the window so the keyboard does not cover the title field instead of
        // resizing the list.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        RecyclerViewUtility.setupLinearLayout(getActivity(), getRecyclerView(), 1, null, true);

    }

    @Override
    protected void updateFragmentView(Bundle savedInstanceState) {
        setTitleById(-1);
        setActionBarState(true, false);

        Bundle bundle = getArguments();

        if (bundle.containsKey("SONG_LIST")) {
            songList = (ArrayList<Song>) bundle.getSerializable("SONG_LIST");
        }
        if (songList != null && songList.size() > 0) {
            // The first song's album is only a default title; a non-empty "PLAYLIST_TITLE"
            // argument overrides it.
            titleEdit.setText(songList.get(0).getAlbum());
        }
        if (!TextUtils.isEmpty(bundle.getString("PLAYLIST_TITLE"))) {
            titleEdit.setText(bundle.getString("PLAYLIST_TITLE"));
        }

        // Starts with a null cursor; rows appear when onLoadFinished swaps in the loader's cursor.
        adapter = new AddSongToPlaylistRVCAdapter(getActivity(), null, selection, itemClickListener);
        setAdapter(adapter);

        showContent(false);

        // restartLoader rather than initLoader, so a fresh query runs each time the view is
        // updated.
        LoaderManager.getInstance(this).restartLoader(loaderId, bundle, loaderCallbacks);

        AnalyticsTracker.sendScreenName(getActivity(), TrackerLabels.selectSongListPage);
    }

    /**
     * Only the save button is routed here.
     */
    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.listPanel_saveButton: {

                // The network check runs before the loading dialog is shown, so returning here
                // needs no hide.
                if (!ActionGate.checkNetwork(getActivity())) {
                    return;
                }

                // When removeInvalidSongs reports that songs were dropped, the whole add is
                // abandoned with a toast and the screen is left.
                if (AddPlaylistSong.removeInvalidSongs(songList)) {
                    Toast toast = Toast.makeText(getActivity(), "Podcast 無法加入歌單", Toast.LENGTH_SHORT);
                    toast.show();
                    DeviceUtility2.hideKeyboard(getActivity());
                    getActivity().onBackPressed();
                    return;
                }

                // From here on, each early return hides the dialog again before leaving.
                loadingDialog = DialogHelper.toggleLoading(getActivity(), loadingDialog, true);

                if (newPlaylistRadio.isChecked()) {
                    if (validateTitle(titleEdit.getText().toString())) {
                        if (checkLoginForAdapter()) {

                            // Example: with a limit of 200 and 205 chosen songs, the alert asks
                            // the user to remove 205 - 200 = 5 songs.
                            if (!AccountManager2.getInstance().isWithinSongLimit(getActivity(), songList.size())) {
                                int limit = AccountManager2.getInstance().getPlaylistSongLimit(getActivity());
                                String titleText = "每則歌單歌曲上限為" + limit + "首喔！剛剛選擇的歌曲超過上限了，要刪除" + (songList.size() - limit) + "首才能順利加入喔！";
                                Dialog limitDialog = new MelnolinAlert().createDialog(getActivity(), 1, MelnolinAlert.createMessageBundle(titleText));
                                limitDialog.show();
                                loadingDialog = DialogHelper.toggleLoading(getActivity(), loadingDialog, false);
                                return;
                            }

                            // The id is generated on the device, and syncPlaylists later uses it
                            // to tell the new playlist apart from the stored ones.
                            String newPlaylistId = UUID.randomUUID().toString().toUpperCase();
                            String playlistTitle = titleEdit.getText().toString().trim();

                            UserPlaylist playlist = new UserPlaylist();
                            playlist.setPlaylistId(newPlaylistId);
                            playlist.setFollowerCount(3);
                            playlist.setTitle(playlistTitle);
                            playlist.setSongCount(0);

                            ArrayList<UserPlaylist> addPlaylists = new ArrayList<UserPlaylist>();
                            addPlaylists.add(playlist);

                            // The song list is passed as both original and new list, with an empty
                            // removed list and a maximum sort value of 0, since the playlist
                            // starts empty.
                            syncPlaylists(addPlaylists, songList, songList, newPlaylistId, new ArrayList<Song>(), 0);

                        } else {
                            loadingDialog = DialogHelper.toggleLoading(getActivity(), loadingDialog, false);
                        }
                    } else {
                        loadingDialog = DialogHelper.toggleLoading(getActivity(), loadingDialog, false);
                    }
                } else {

                    // Neither the radio nor a row is chosen, so there is no target and nothing is
                    // sent.
                    if (selection.getSelectedPositions().size() <= 0) {
                        loadingDialog = DialogHelper.toggleLoading(getActivity(), loadingDialog, false);
                        return;
                    }

                    // Single selection, so the first selected position is the only one.
                    int pos = selection.getSelectedPositions().get(0);
                    RecyclerViewCursorAdapter recyclerViewCursorAdapter = (RecyclerViewCursorAdapter) getRecyclerView().getAdapter();
                    Cursor cursor = (Cursor) recyclerViewCursorAdapter.getItem(pos);
                    // The value taken from the row is its playlist id, which buildSongPlaylist
                    // uses to find the target playlist.
                    String playlistTitle = PlaylistContract.fromCursor(cursor).getPlaylistId();

                    SongSection songSection = AddPlaylistSong.buildSongPlaylist(getActivity(), playlistTitle, songList);

                    // A null section means the target could not be prepared; the user gets a toast
                    // but stays on the screen.
                    if (songSection == null) {
                        loadingDialog = DialogHelper.toggleLoading(getActivity(), loadingDialog, false);
                        Toast.makeText(getActivity(), "歌曲加入失敗", Toast.LENGTH_SHORT).show();
                        return;
                    }

                    // Checked against songsFirst of the built section rather than the raw
                    // songList, with the same excess calculation as the new-playlist branch.
                    if (!AccountManager2.getInstance().isWithinSongLimit(getActivity(), songSection.songsFirst.size())) {
                        int limit = AccountManager2.getInstance().getPlaylistSongLimit(getActivity());
                        String titleText = "每則歌單歌曲上限為" + limit + "首喔！剛剛選擇的歌曲超過上限了，要刪除" + (songSection.songsFirst.size() - limit) + "首才能順利加入喔！";
                        Dialog limitDialog = new MelnolinAlert().createDialog(getActivity(), 1, MelnolinAlert.createMessageBundle(titleText));
                        limitDialog.show();
                        loadingDialog = DialogHelper.toggleLoading(getActivity(), loadingDialog, false);
                        return;
                    }

                    submitSongList(songSection);
                }

                break;
            }
        }
    }

    /**
     * The guards let this run safely from listeners that may fire before the adapter or list
     * exist. Setting position -1 to unselected clears the single choice, and the redraw updates
     * the row indicators.
     */
    private void resetSelection() {
        if (adapter == null) {
            return;
        }

        if (getRecyclerView() == null) {
            return;
        }

        if (getRecyclerView().getAdapter() == null) {
            return;
        }

        selection.setSelected(-1, false);

        adapter.notifyDataSetChanged();
    }

    /**
     * Tapping a row unchecks the new-playlist radio, and for single selection it redraws all rows
     * so only the tapped one shows as selected.
     */
    public View.OnClickListener itemClickListener =  new View.OnClickListener(){

        @Override
        public void onClick(View v) {
            newPlaylistRadio.setChecked(false);

            if(selection instanceof SingleItemSelection){
                adapter.notifyDataSetChanged();
            }
        }
    };

    /**
     * Sends one analytics event per song in songsFirst, tagged with the section title and the
     * song's guid. Exceptions are caught so tracking cannot interrupt the success or failure path.
     */
    private void trackAddSongs(SongSection songSection, boolean isSuccess) {
        try {
            if (songSection != null && songSection.songsFirst != null) {

                TrackItem addSongResult = TrackEvents.success;
                if (!isSuccess) {
                    addSongResult = TrackEvents.failure;
                }

                for (int i = 0; i < songSection.songsFirst.size(); i++) {
                    Song song = songSection.songsFirst.get(i);

                    AnalyticsTracker.sendEvent(getActivity(), TrackEvents.playlistDone, addSongResult, null,
                            TrackEvents.forPlaylist(songSection.title),
                            TrackEvents.forTrack(song.getGuid()));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_add_song_to_playlist;
    }

    /**
     * A null song shows nothing. The fragment is only shown when the activity is a
     * MenuDrawerActivity.
     */
    public static void startWithSong(Activity activity, Song song) {
        Fragment addSongToPlaylistFragment = new AddSongToPlaylistFragment();
        Bundle bundle = new Bundle();

        ArrayList<Song> songList = new ArrayList<Song>();

        if (song != null) {
            songList.add(song);
            Log.d(TAG, "songList.size():" + songList.size());
            bundle.putParcelableArrayList("SONG_LIST", songList);
            addSongToPlaylistFragment.setArguments(bundle);

            if (activity instanceof MenuDrawerActivity) {
                ((MenuDrawerActivity) activity).showFragment(addSongToPlaylistFragment, true, "選擇歌單");
            }
        }
    }

    /**
     * A null or empty list shows a toast instead of opening the screen. The title is stored so
     * updateFragmentView can prefill the name field with it.
     */
    public static void startWithSongs(Activity activity, ArrayList<Song> songs, String title) {
        Fragment addSongToPlaylistFragment = new AddSongToPlaylistFragment();
        Bundle bundle = new Bundle();

        if (songs != null && songs.size() > 0) {
            Log.d(TAG, "songList.size():" + songs.size());
            bundle.putParcelableArrayList("SONG_LIST", songs);
            bundle.putString("PLAYLIST_TITLE", title);
            addSongToPlaylistFragment.setArguments(bundle);

            if (activity instanceof MenuDrawerActivity) {
                ((MenuDrawerActivity) activity).showFragment(addSongToPlaylistFragment, true, "選擇歌單");
            }
        } else {
            Toast.makeText(activity, "未選擇歌曲", Toast.LENGTH_SHORT).show();
        }
    }
}
