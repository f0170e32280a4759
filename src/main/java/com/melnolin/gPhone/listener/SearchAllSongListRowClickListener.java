/*
 * Handles taps in the search song list, and every tap first hides the keyboard. A row tap plays
 * the list and position held by the row's SongViewHolder. The MV icon opens the video, and the
 * more icon opens a reusable compact popup menu. Popup choices queue the song, add it to a
 * playlist, download it, share it, or open its album or singer page, with network and login checks
 * before all but queueing. Here the queue entry is matched on ID_menuAddPodcastWaitingToListen and
 * the album entry on ID_menuAddPlayingSongList, so the ids buildCompactMenu puts on its items must
 * match these tests. The popup is dismissed after every choice.
 */
package com.melnolin.gPhone.listener;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;
import android.view.Gravity;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.tordenia.utility.DeviceUtility2;
import com.melnolin.Tracker.AnalyticsTracker;
import com.melnolin.Tracker.TrackEvents;
import com.melnolin.account.AccountManager2;
import com.melnolin.gPhone.R;
import com.melnolin.gPhone.activity.BottomPlayerActivity;
import com.melnolin.gPhone.activity.EXOPlayerActivity;
import com.melnolin.gPhone.activity.MenuDrawerActivity;
import com.melnolin.gPhone.fragment.AddSongToPlaylistFragment;
import com.melnolin.gPhone.fragment.AlbumInfoFragment;
import com.melnolin.gPhone.fragment.SingerInfoFragment;
import com.melnolin.gPhone.service.DownloadMusicHelper;
import com.melnolin.gPhone.service.MediaPlayerHelper;
import com.melnolin.gPhone.utility.ActionGate;
import com.melnolin.gPhone.utility.ShareUtility;
import com.melnolin.gPhone.view.MelnolinAlert;
import com.melnolin.gPhone.view.MelnolinPopupWindowUtility;
import com.melnolin.gPhone.view.PopupListHolder;
import com.melnolin.model.Song;

import app.checks.DownloadChecks;
import app.ui.holder.SongViewHolder;
import menu.MenuItemTag;

import java.util.ArrayList;

/**
 * 搜尋歌曲清單 item 的點擊事件
 *
 */
public class SearchAllSongListRowClickListener implements View.OnClickListener {
    private static final String TAG = SearchAllSongListRowClickListener.class.getSimpleName();
    /**
     * Used as the Context everywhere. Queueing casts it to MenuDrawerActivity and the album page
     * casts it to FragmentActivity.
     */
    private Activity activity;
    public SearchAllSongListRowClickListener(Activity activity) {
        this.activity = activity;
    }

    /**
     * Null until the first more-icon tap. After that the same popup is reused with new items.
     */
    private PopupListHolder popupMenu = null;
    /**
     * The more icon's tag is the row's Song. Without it no menu is shown.
     */
    private void showPopupMenu(View view) {
        Song song = (Song)view.getTag();
        if (song == null) {
            return ;
        }

        boolean isReachedDownloadThreshold = song.isDownloadable();
        // isDownloadable is still passed to buildCompactMenu as the download entry's shown flag.
        ArrayList<MenuItemTag> items = MelnolinPopupWindowUtility.buildCompactMenu(this.activity, song, isReachedDownloadThreshold);
        if (this.popupMenu == null) {
            // Only the first call creates the window and attaches popupClickListener. Later calls
            // only refresh the items.
            this.popupMenu = MelnolinPopupWindowUtility.createPopup(this.activity, items, popupClickListener);
        }
        else {
            MelnolinPopupWindowUtility.refreshPopup(this.popupMenu, items);
        }
        MelnolinPopupWindowUtility.showPopupSafely(this.activity, view, this.popupMenu.getPopupWindow(), Gravity.CENTER, 0, 0);
    }

    /**
     * popup 選單的點擊事件
     */
    private View.OnClickListener popupClickListener = new View.OnClickListener() {
        // Runs the chosen entry. Apart from the two early returns, which dismiss first, every path
        // ends at the dismiss below the switch.
        public void onClick(View view) {
            int viewId = view.getId();

            switch (viewId) {
                case R.id.mOPWLinearLayout: {
                    MenuItemTag accessory = (MenuItemTag)view.getTag();
                    if( null==accessory || accessory.data==null || !(accessory.data instanceof Song) ) {
                        break;
                    }
                    long menuItemId = accessory.id;
                    Song song =(Song) accessory.data;

                    // 放入待播清單
                    if ( menuItemId == R.id.ID_menuAddPodcastWaitingToListen) {
                        // This cast happens only for queueing, so other entries work with any
                        // Activity.
                        BottomPlayerActivity bottomPlayerActivity = (MenuDrawerActivity)SearchAllSongListRowClickListener.this.activity;
                        if (!bottomPlayerActivity.isBottomPlayerReady()) {
                            bottomPlayerActivity.showBottomPlayer(false);
                        }
                        String songGuid = (song != null ? song.getGuid() : "");

                        // A song is appended when nothing is playing or when the current guid
                        // differs. Choosing the song already playing changes nothing and sends no
                        // event.
                        if (bottomPlayerActivity.getCurrentSong() == null) {
                            MediaPlayerHelper.appendSong(bottomPlayerActivity, song);
                            AnalyticsTracker.sendEvent(bottomPlayerActivity, 
                            		TrackEvents.addToPlayQueue, TrackEvents.singleSong, null, null, TrackEvents.forTrack(songGuid));
                        }
                        else if (!bottomPlayerActivity.getCurrentSong().getGuid().equals(song.getGuid())) {
                            MediaPlayerHelper.appendSong(bottomPlayerActivity, song);
                            AnalyticsTracker.sendEvent(bottomPlayerActivity, 
                            		TrackEvents.addToPlayQueue, TrackEvents.singleSong, null, null, TrackEvents.forTrack(songGuid));
                        }
                    }
                    // 以歌名建立廣播
                    else if (menuItemId == R.id.act_create_station_we) {

                    }
                    // 加入歌單
                    else if (menuItemId == R.id.ID_menuAddSongToPlaylist) {
                        // Logged before the checks, so it is recorded even if the playlist screen
                        // does not open.
                        AnalyticsTracker.sendEvent(activity, 
                        		TrackEvents.tapAddPlaylist, TrackEvents.singleSong, null, null, TrackEvents.forTrack(song.getGuid()));

                        // 網路與登入檢查
                        if (!DownloadChecks.checkNetworkAndLogin(activity)) {
                            // Closes the popup and returns, skipping the final dismiss.
                            PopupListHolder popupListHolder = SearchAllSongListRowClickListener.this.popupMenu;
                            popupListHolder.getPopupWindow().dismiss();
                            return ;
                        }
                        // An account without a pay type id sees the alert built for code 9112
                        // instead, and the popup closes.
                        if (AccountManager2.getInstance().hasNoPayTypeId()) {
                            // 無付費類型時顯示提示
                        	new MelnolinAlert().createDialogForCode(activity, 9112).show(); 
                        	
                            PopupListHolder popupListHolder = SearchAllSongListRowClickListener.this.popupMenu;
                            popupListHolder.getPopupWindow().dismiss();
                            return ;
                        }
                        // Reached only when both the network/login check and the pay-type check
                        // pass.
                        AddSongToPlaylistFragment.startWithSong(activity, song);
                        
                    }
                    // 離線下載
                    else if (menuItemId == R.id.ID_menuDownloadSong) {
                    	// Logged before the download gates, so it is recorded whether or not the
                    	// download starts.
                    	AnalyticsTracker.sendEvent(activity, TrackEvents.addOfflineSong, TrackEvents.singleSong, null, null, TrackEvents.forTrack(song.getGuid()));

                        ArrayList<Song> list = new ArrayList<Song>();
                        list.add(song);
                        // All gates must pass, in this order. The limit is tested for one song,
                        // checkSongDownloaded must be false, and network and login are checked
                        // last.
                        if (ActionGate.checkCanPlay(activity) &&
                                DownloadChecks.checkDownloadLimit(activity, list.size()) &&
                                !DownloadChecks.checkSongDownloaded(activity, song) &&
                                song.isDownloadable() &&
                                DownloadChecks.checkNetworkAndLogin(activity)) {
                            Log.e(TAG, "song_size:" + list.get(0).getDuration());
                            DownloadMusicHelper.downloadSongs(activity, list);
                        }
                    }
                    // 分享
                    else if (menuItemId == R.id.ID_menuShare) {
                        // This local variable shadows the field inside this branch, but both refer
                        // to the same activity.
                        Activity activity = SearchAllSongListRowClickListener.this.activity;
                        if (DownloadChecks.checkNetworkAndLogin(SearchAllSongListRowClickListener.this.activity)) {   //登入與網路檢測
                            ShareUtility.showShareDialog(activity, song.getGuid(), ShareUtility.SHARE_EVENT_TYPE_2);
                        }
                    }
                    // This is a second if-chain, tested even after a branch above has run. The
                    // ID_menuAddPlayingSongList entry opens the album of the song's podcast id.
                    if (menuItemId == R.id.ID_menuAddPlayingSongList) {//進入專輯資訊
                        if (DownloadChecks.checkNetworkAndLogin(activity)) {   //登入與網路檢測
                            AlbumInfoFragment.openAlbumInfo((FragmentActivity) activity,song.getPodcastId());
                        }
                    }
                    else if(menuItemId == R.id.ID_menuSinger){
                        //進入歌手資訊
                        if (DownloadChecks.checkNetworkAndLogin(activity)) {   //登入與網路檢測
                            // The singer is identified by the song's description, both in the
                            // event and for the page that opens.
                            AnalyticsTracker.sendEvent(activity, TrackEvents.tapSingleListArtistPage,
                                    null, null, TrackEvents.forSongwriter(song.getDescription()), null);
                            SingerInfoFragment.show(activity,song.getDescription());
                        }
                    }
                    break;
                }

                default: {
                    break;
                }
            }

            // Reached from both switch cases through break, and the popup is closed after any
            // entry.
            PopupListHolder popupListHolder = SearchAllSongListRowClickListener.this.popupMenu;
            // 點擊後選單消失
            popupListHolder.getPopupWindow().dismiss();
        }
    };
    private long lastClickTime;
    @Override
    public void onClick(View view) {
        // Runs for every tap, including rejected fast clicks and popup taps, before the view id is
        // examined.
        DeviceUtility2.hideKeyboard(activity);

        int viewId = view.getId();

        switch (viewId) {
            case R.id.song_row_layout: {	// the row plays from its position
                // The returned time is stored even for a rejected click, and a too-fast click ends
                // here without playing.
                Pair checkClick = ActionGate.checkClickInterval(this.lastClickTime);
                this.lastClickTime = (long)checkClick.second;
                if ((boolean)checkClick.first) {
                    Log.e(TAG, "Click Fast");
                    break;
                }

                // Here the row's tag is the SongViewHolder carrying the list and position, not an
                // Integer. Other tags fail this cast.
                SongViewHolder songViewHolder = (SongViewHolder)view.getTag();
                // The row tag must be a SongViewHolder, and its data is cast to the song list
                // without a type check.
                @SuppressWarnings("unchecked")
                ArrayList<Song> songs = (ArrayList<Song>)songViewHolder.getData();
                // The position comes from the same holder as the list, so both describe the same
                // row.
                int position = songViewHolder.getPosition();
                if (songs==null) {
                    break;
                }

                // A single-song list plays index 0. A position at or beyond the size, such as 3
                // with 3 songs, is ignored.
                if (songs.size() == 1) {
                    position = 0;
                }
                if (position >= songs.size()) {
                    break;
                }

                // Plays the whole list from position onward, then logs the starting song.
                MediaPlayerHelper.playSongs(this.activity, songs, position);
                // The event carries no page or source. reportSongPlay skips it when the context or
                // song is null.
                reportSongPlay(this.activity, songs.get(position));
                break;
            }

            case R.id.song_laserimage: {	// mv 點選播放
                // The MV icon's tag is the Song itself. The MV opens whether or not a local path
                // exists.
                Song song = (Song)view.getTag();
                String mvFileName = TrackEvents.getLocalSongPath(song);
                if (!TextUtils.isEmpty(mvFileName)) {
                    AnalyticsTracker.sendEvent(activity, TrackEvents.playVideo, 
                    		TrackEvents.singleSong, null, null, TrackEvents.create(mvFileName, "影片檔名"));
                }
                // The video opens with the song's guid and hash even when no local path was found
                // above.
                EXOPlayerActivity.startWithMv(this.activity, song.getGuid(), song.getHash());
                break;
            }

            case R.id.song_moreimage: {	
                // The more icon opens the popup menu instead of playing.
                showPopupMenu(view);
                break;
            }

            default: {
                break;
            }
        }
    }

    /**
     * Sends one add-to-queue event tagged as a single-song play, keyed by the song's guid. It does
     * nothing if either argument is null.
     */
    private void reportSongPlay(Context context, Song song) {
        if (context == null || song == null) {
            return ;
        }
        AnalyticsTracker.sendEvent(context, TrackEvents.addToPlayQueue,
                TrackEvents.singleSong, null, null, TrackEvents.forTrack(song.getGuid()));
    }
}
