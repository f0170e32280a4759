/*
 * Handles taps on rows of the play queue list: the video button, the more button and the row
 * itself. The video button and most menu actions do not act directly. Instead they build argument
 * bundles with JumpArgs.buildArgs and hand them to MenuDrawerActivity.onResult. A row tap replays
 * the adapter's list from the tapped position, except during station playback. The menu listener
 * reads the Song from the tapped item's tag and closes the popup on every path it takes.
 */
package com.melnolin.gPhone.listener;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import com.tordenia.ui.RecyclerViewAdapter.RecyclerViewListAdapter;
import com.melnolin.Tracker.AnalyticsTracker;
import com.melnolin.Tracker.TrackEvents;
import com.melnolin.account.AccountManager2;
import com.melnolin.gPhone.R;
import com.melnolin.gPhone.activity.MenuDrawerActivity;
import com.melnolin.gPhone.adapter.RecyclerViewAdapter.RecyclerViewHolder.SortStyle.SortUiListSongViewHolder;
import com.melnolin.gPhone.jumpinfo.JumpArgs;
import com.melnolin.gPhone.service.DownloadMusicHelper;
import com.melnolin.gPhone.service.MediaPlayerHelper;
import com.melnolin.gPhone.utility.ActionGate;
import com.melnolin.gPhone.utility.ShareUtility;
import com.melnolin.gPhone.view.MelnolinAlert;
import com.melnolin.gPhone.view.MelnolinPopupWindowUtility;
import com.melnolin.gPhone.view.PopupListHolder;
import com.melnolin.model.Song;
import com.melnolin.service.MediaPlayerService;
import app.checks.DownloadChecks;
import menu.MenuItemTag;

import java.util.ArrayList;

public class PlayingSongListRowClickListener implements View.OnClickListener {
    private static final String TAG = PlayingSongListRowClickListener.class.getSimpleName();
    /**
     * Timestamp from the last checkClickInterval call, used to drop rapid repeat row taps.
     */
    private long lastClickTime;
    private Context context;
    /**
     * Supplies the song list that a row tap replays.
     */
    private RecyclerViewListAdapter adapter = null;
    /**
     * Created on the first showPopupMenu call and then reused with refreshed items.
     */
    private PopupListHolder popupWindow = null;
    private View.OnClickListener menuClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view.getId() == R.id.mOPWLinearLayout) {
                final MenuItemTag tag = (MenuItemTag) view.getTag();
                // Items without a Song in their tag only close the popup.
                if (tag == null || tag.data == null || !(tag.data instanceof Song)) {
                    popupWindow.getPopupWindow().dismiss();
                } else {
                    long itemId = tag.id;
                    Song song = (Song) tag.data;
                    // This cast runs for every Song menu item, so the context must be a
                    // MenuDrawerActivity whenever the menu is used.
                    MenuDrawerActivity drawerActivity = (MenuDrawerActivity) context;
                    if (itemId == R.id.ID_menuDownloadSong) {
                        AnalyticsTracker.sendEvent(context, TrackEvents.addOfflineSong, TrackEvents.singleSong, null, null, TrackEvents.forTrack(song.getSongId()));
                        ArrayList<Song> selected_songs = new ArrayList<>();
                        selected_songs.add(song);

                        // The checks short-circuit from left to right, and the download starts
                        // only if all of them pass; the analytics event above is sent either way.
                        if (ActionGate.checkCanPlay(context)
                                && DownloadChecks.checkDownloadLimit(context, selected_songs.size())
                                && !DownloadChecks.checkSongDownloaded(context, song)
                                && song.isDownloadable()
                                && DownloadChecks.checkNetworkAndLogin(context)) {
                            Log.e(TAG,"song_size:" +selected_songs.get(0).getFileSize());
                            DownloadMusicHelper.downloadSongs(context, selected_songs);
                        }
                    } else if (itemId == R.id.ID_menuAddSongToPlaylist) {
                        AnalyticsTracker.sendEvent(context, TrackEvents.tapAddPlaylist, TrackEvents.singleSong, null, null, TrackEvents.forTrack(song.getSongId()));
                        // The pay-type check runs before the network check, so accounts without a
                        // pay type see the alert even when offline.
                        if (AccountManager2.getInstance().hasNoPayTypeId()) {
                            new MelnolinAlert().createDialogForCode(context, 9112).show();
                            // The early returns close the popup themselves, because they skip the
                            // shared dismiss at the end.
                            popupWindow.getPopupWindow().dismiss();
                            return;
                        } else {
                            if (!DownloadChecks.checkNetworkAndLogin(context)) {
                                popupWindow.getPopupWindow().dismiss();
                                return;
                            }
                            ArrayList<Song> selected_songs = new ArrayList<>(1);
                            // Sends song.copy() in the bundle rather than the row's own Song
                            // instance.
                            selected_songs.add(song.copy());
                            // The drawer activity receives the copied song list under the
                            // "SONG_LIST" key.
                            Bundle args = JumpArgs.buildArgs(3333, 3002);
                            args.putParcelableArrayList("SONG_LIST", selected_songs);
                            drawerActivity.onResult(args);
                        }
                    } else if (itemId == R.id.ID_menuShare) {
                        Activity activity = (Activity) context;
                        if (DownloadChecks.checkNetworkAndLogin(activity)) {
                            ShareUtility.showShareDialog(activity, song.getSongId(),
                                    ShareUtility.SHARE_EVENT_TYPE_2);
                        }
                    } else if (itemId == R.id.ID_menuAlbum) {
                        if(!DownloadChecks.checkNetworkAndLogin(context)){
                            popupWindow.getPopupWindow().dismiss();
                            return;
                        }
                        // The album request carries the album id and sets CD_QUALITY to false.
                        Bundle bundle = JumpArgs.buildArgs(3333, 3000);
                        bundle.putString("ALBUM_ID", song.getAlbumId());
                        bundle.putBoolean("CD_QUALITY", false);
                        drawerActivity.onResult(bundle);

                    } else if (itemId == R.id.ID_menuSinger) {
                        if(!DownloadChecks.checkNetworkAndLogin(context)){
                            popupWindow.getPopupWindow().dismiss();
                            return;
                        }
                        // Unlike the download and playlist actions, this event is sent only after
                        // the network check passes.
                        AnalyticsTracker.sendEvent(drawerActivity, TrackEvents.tapSingleListArtistPage, null, null, TrackEvents.forSongwriter(song.getSingerId()), null);
                        Bundle arg = JumpArgs.buildArgs(3333, 3001);
                        arg.putString("SINGER_ID", song.getSingerId());
                        drawerActivity.onResult(arg);
                    }

                    // Shared dismiss for every action that did not return early.
                    popupWindow.getPopupWindow().dismiss();
                }
            } else {
                popupWindow.getPopupWindow().dismiss();
            }
        }
    };

    /**
     * A view with no Song tag shows no popup; the menu's entries depend on whether the song is
     * downloadable.
     */
    private void showPopupMenu(View v) {
        final Song song = (Song) v.getTag();

        if (song == null) return;

        boolean v_downloadable = song.isDownloadable();
        ArrayList<MenuItemTag> menuList = MelnolinPopupWindowUtility.buildSongMenu(context, song, v_downloadable);

        if (popupWindow == null) {
            popupWindow = MelnolinPopupWindowUtility.createPopup((Activity) context, menuList, menuClickListener);
        } else {
            MelnolinPopupWindowUtility.refreshPopup(popupWindow, menuList);
        }

        MelnolinPopupWindowUtility.showPopupSafely((Activity) context, v, popupWindow.getPopupWindow(), Gravity.CENTER, 0, 0);
    }

    public PlayingSongListRowClickListener(Context context, RecyclerViewListAdapter adapter) {
        this.context = context;
        this.adapter = adapter;
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Logs a video event only when the song has a local file path, then asks the drawer
            // activity to play the song's video through onResult.
            case R.id.mv_play: {
                Song song = (Song) v.getTag();
                final String localSongPath = TrackEvents.getLocalSongPath(song);
                if (!TextUtils.isEmpty(localSongPath)) {
                    AnalyticsTracker.sendEvent(context, TrackEvents.playVideo, TrackEvents.singleSong, null, null, TrackEvents.create(localSongPath, "影片檔名"));
                }

                Bundle args = JumpArgs.buildArgs(3333, 3003);
                args.putParcelable("SONG", song);
                ((MenuDrawerActivity) context).onResult(args);

                break;
            }
            case R.id.more_row_img_btn: {

                showPopupMenu(v);
                break;
            }
            case R.id.list_layout: {
                // Every tap stores the returned timestamp; a tap that came too soon is logged and
                // dropped.
                Pair<Boolean, Long> result = ActionGate.checkClickInterval(lastClickTime);
                lastClickTime = result.second;

                if (result.first) {
                    android.util.Log.e(TAG,"Click Fast");
                    break;
                }

                // During station playback, replay from the queue is refused with a toast.
                if (MediaPlayerService.isStationPlay()) {
                    Toast.makeText(context, "電台播放過歌曲無法回播喔!", Toast.LENGTH_SHORT).show();
                } else {
                    ArrayList<Song> songs = adapter.getItems();
                    int startPos;
                    // The position comes from the view holder tag when one is set; otherwise the
                    // view's own tag is unboxed as an Integer position.
                    SortUiListSongViewHolder songViewHolder = (SortUiListSongViewHolder) v.getTag(R.id.holder_id);
                    if (songViewHolder != null) {
                        startPos = songViewHolder.getAdapterPosition();
                    } else {
                        startPos = (int) v.getTag();
                    }

                    // A null list ends the tap before any position is checked.
                    if (songs == null) {
                        return;
                    }
                    // A single-item list always starts at 0; for example, a stale position of 3
                    // becomes 0. Any other out-of-range position, such as -1 from a detached
                    // holder, ends the tap without playing.
                    startPos = songs.size() == 1 ? 0 : startPos;
                    if (startPos < 0 || startPos >= songs.size())// Error handle
                        return;
                    MediaPlayerHelper.playSongs(context, songs, startPos);
                }
                break;
            }
        }
    }
}
