/*
 * Handles taps in a ranking song list. A row tap plays the adapter's current songs from the tapped
 * position. The MV icon opens the song's video, and the more icon opens a reusable popup menu.
 * Row-play events carry the page and source set through setTrackerInfo. Popup choices queue the
 * song, add it to a playlist, download it, share it, or open its album or singer page, with
 * network and login checks in front of all but queueing. The popup is dismissed after each choice,
 * and the Context is cast to Activity, FragmentActivity or MenuDrawerActivity depending on the
 * choice.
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

import com.tordenia.ui.RecyclerViewAdapter.RecyclerViewListAdapter;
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
import menu.MenuItemTag;

import java.util.ArrayList;

public class RankSongListRowClickListener implements View.OnClickListener {
    private static final String TAG = RankSongListRowClickListener.class.getSimpleName();
    /**
     * Must be an Activity for the popup and MV paths. The queue branch needs a MenuDrawerActivity
     * and the album branch a FragmentActivity.
     */
    private Context context;
    /**
     * Source of the list for row taps. It is read at each tap, so the list played is whatever the
     * adapter holds at that moment.
     */
    private RecyclerViewListAdapter adapter = null;

    /**
     * Page and source names for the row-play event. Both stay null until setTrackerInfo is called.
     */
    private String trackerPage;
    private String trackerSource;
    public RankSongListRowClickListener(Context context, RecyclerViewListAdapter adapter) {
        this.context = context;
        this.adapter=adapter;
    }

    /**
     * Created on the first showPopupMenu call and reused after that with refreshed items.
     */
    private PopupListHolder popupMenu = null;

    /**
     * The tag on the more icon is the row's Song. Without a tag, no menu is shown.
     */
    private void showPopupMenu(View view) {
        Song song = (Song)view.getTag();
        if (song == null) {
            return ;
        }

        // The song's own downloadability is the flag handed to buildAuxMenu together with the
        // song.
        boolean isReachedDownloadThreshold = song.isDownloadable();
        ArrayList<MenuItemTag> items = MelnolinPopupWindowUtility.buildAuxMenu(this.context, song, isReachedDownloadThreshold);
        if (this.popupMenu == null) {
            // Only the first call creates the window with popupClickListener. Later calls swap the
            // items into the same window.
            this.popupMenu = MelnolinPopupWindowUtility.createPopup((Activity)this.context, items, popupClickListener);
        }
        else {
            MelnolinPopupWindowUtility.refreshPopup(this.popupMenu, items);
        }
        MelnolinPopupWindowUtility.showPopupSafely((Activity)this.context, view, this.popupMenu.getPopupWindow(), Gravity.CENTER, 0, 0);
    }

    /** popup 選單的點擊事件 */
    private View.OnClickListener popupClickListener = new View.OnClickListener() {
        // Runs the chosen menu entry. Two branches return early after dismissing, and every other
        // path reaches the dismiss at the end.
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
                    if ( menuItemId == R.id.ID_menuAddPlayingSongList) {
                        // The cast happens only in this branch, so only queueing requires a
                        // MenuDrawerActivity.
                        BottomPlayerActivity bottomPlayerActivity = (MenuDrawerActivity)RankSongListRowClickListener.this.context;
                        if (!bottomPlayerActivity.isBottomPlayerReady()) {
                            bottomPlayerActivity.showBottomPlayer(false);

                        }
                        String songGuid = (song != null ? song.getGuid() : "");

                        // A song is appended when nothing is playing or when the playing guid
                        // differs. Picking the song that is already current queues nothing and
                        // logs nothing.
                        if (bottomPlayerActivity.getCurrentSong() == null) {
                            MediaPlayerHelper.appendSong(bottomPlayerActivity, song);

                            AnalyticsTracker.sendEvent(bottomPlayerActivity, 
                            		TrackEvents.addToPlayQueue, TrackEvents.singleSong, null, null, TrackEvents.forTrack(songGuid));
                        }
                        else if (!bottomPlayerActivity.getCurrentSong().getGuid().equals(song.getGuid())) {
                            MediaPlayerHelper.appendSong(bottomPlayerActivity, song);

                            AnalyticsTracker.sendEvent(bottomPlayerActivity, TrackEvents.addToPlayQueue, 
                            		TrackEvents.singleSong, null, null, TrackEvents.forTrack(songGuid));
                        }
                    }
                    // 以歌名建立廣播
                    else if (menuItemId == R.id.act_create_station_we) {

                    }
                    // 加入歌單
                    else if (menuItemId == R.id.ID_menuAddSongToPlaylist) {
                        // The tap is logged before the checks, so it counts even when the playlist
                        // screen never opens.
                        AnalyticsTracker.sendEvent(context, TrackEvents.tapAddPlaylist, 
                        		TrackEvents.singleSong, null, null, TrackEvents.forTrack(song.getGuid()));

                        // 網路與登入檢查
                        if (!DownloadChecks.checkNetworkAndLogin(context)) {
                            // Dismisses here and returns, which skips the dismiss at the end of
                            // onClick.
                            PopupListHolder popupListHolder = RankSongListRowClickListener.this.popupMenu;
                            popupListHolder.getPopupWindow().dismiss();
                            return ;
                        }

                        // An account without a pay type id gets the alert built for code 9112
                        // instead of the playlist screen, and the popup closes.
                        if (AccountManager2.getInstance().hasNoPayTypeId()) {
                            // 無付費類型時顯示提示
                            new MelnolinAlert().createDialogForCode(context, 9112).show(); 
                            PopupListHolder popupListHolder = RankSongListRowClickListener.this.popupMenu;
                            popupListHolder.getPopupWindow().dismiss();
                            return;
                        }
                        // Reached only after both the network/login check and the pay-type check
                        // pass.
                        AddSongToPlaylistFragment.startWithSong((Activity)context, song);
                    }
                    // 離線下載
                    else if (menuItemId == R.id.ID_menuDownloadSong) {
                        // Logged before the download gates, so refused downloads are counted too.
                        AnalyticsTracker.sendEvent(context, TrackEvents.addOfflineSong, 
                        		TrackEvents.singleSong, null, null, TrackEvents.forTrack(song.getGuid()));

                        ArrayList<Song> list = new ArrayList<Song>();
                        list.add(song);
                        // Every gate must pass, in this order, before the download starts. The
                        // limit is checked for one song. checkSongDownloaded must be false.
                        if (ActionGate.checkCanPlay(RankSongListRowClickListener.this.context) &&
                                DownloadChecks.checkDownloadLimit(RankSongListRowClickListener.this.context, list.size()) &&
                                !DownloadChecks.checkSongDownloaded(RankSongListRowClickListener.this.context, song) &&
                                song.isDownloadable() &&
                                DownloadChecks.checkNetworkAndLogin(RankSongListRowClickListener.this.context)) {
                            Log.e(TAG, "song_size:" + list.get(0).getDuration());
                            DownloadMusicHelper.downloadSongs(RankSongListRowClickListener.this.context, list);
                        }
                    }
                    // 分享
                    else if (menuItemId == R.id.ID_menuShare) {
                        Activity activity = (Activity)context;
                        // Without network and login nothing opens, and the popup still closes at
                        // the end.
                        if (DownloadChecks.checkNetworkAndLogin(context)) {   //登入與網路檢測
                            ShareUtility.showShareDialog(activity, song.getGuid(), ShareUtility.SHARE_EVENT_TYPE_2);
                        }
                    }
                    // This starts a second if-chain, separate from the one above. The album and
                    // singer ids are tested even after an earlier branch has run.
                    if (menuItemId == R.id.ID_menuAlbum) {//進入專輯資訊
                        if (DownloadChecks.checkNetworkAndLogin(context)) {   //登入與網路檢測
                            // The album is opened by the song's podcast id, and this needs the
                            // Context to be a FragmentActivity.
                            AlbumInfoFragment.openAlbumInfo((FragmentActivity) context,song.getPodcastId());
                        }
                    }
                    else if(menuItemId == R.id.ID_menuSinger){//進入歌手資訊
                        if (DownloadChecks.checkNetworkAndLogin(context)) {   //登入與網路檢測
                            // The song's description names the singer, both in the event and for
                            // the page that opens.
                            AnalyticsTracker.sendEvent(context, TrackEvents.tapSingleListArtistPage,
                                    null, null, TrackEvents.forSongwriter(song.getDescription()), null);
                            SingerInfoFragment.show((Activity) context,song.getDescription());
                        }
                    }
                    break;
                }

                default: {
                    break;
                }
            }

            // Reached from both switch cases through break. The early returns above have already
            // dismissed the popup themselves.
            PopupListHolder popupListHolder = RankSongListRowClickListener.this.popupMenu;
            // 點擊後選單消失
            popupListHolder.getPopupWindow().dismiss();
        }
    };

    @Override
    public void onClick(View view) {
        int viewId = view.getId();

        switch (viewId) {
            case R.id.song_list_item_root_layout: {	// the row plays from its position
                // The rejected-click time is stored too, so a burst of taps keeps moving the
                // reference time.
                Pair checkClick = ActionGate.checkClickInterval(this.lastClickTime);
                this.lastClickTime = (long)checkClick.second;
                if ((boolean)checkClick.first) {
                    Log.e(TAG, "Click Fast");
                    break;
                }

                // Unchecked cast of the adapter's items. The row's tag must be an Integer
                // position.
                ArrayList<Song> songs = (ArrayList<Song>)adapter.getItems();
                int position = (int)view.getTag();
                if (songs==null) {
                    break;
                }

                // A one-song list always plays index 0. A position at or past the size, such as 5
                // with 5 songs, does nothing.
                if (songs.size() == 1) {
                    position = 0;
                }
                if (position >= songs.size()) {
                    break;
                }

                // The whole list is handed over with the start index, so playback continues
                // through the following songs.
                MediaPlayerHelper.playSongs(this.context, songs, position);

                // Analytics
                Song song = songs.get(position);
                // TrackEvents.create is given null page and source if setTrackerInfo was never
                // called.
                AnalyticsTracker.sendEvent(context, TrackEvents.addToPlayQueue, TrackEvents.ranking,
                        TrackEvents.listPlay, TrackEvents.create(trackerPage, trackerSource), TrackEvents.forTrack(song.getGuid()));

                break;
            }

            case R.id.song_list_mv_image: {	// mv 點選播放
                // The MV icon's tag is the Song. The event is sent only when a local path exists,
                // but the video player opens either way with the song's guid and hash.
                Song song = (Song)view.getTag();
                String mvFileName = TrackEvents.getLocalSongPath(song);
                if (!TextUtils.isEmpty(mvFileName)) {
                    AnalyticsTracker.sendEvent(context, TrackEvents.playVideo, 
                    		TrackEvents.singleSong, null, null, TrackEvents.create(mvFileName, "影片檔名"));
                }
                EXOPlayerActivity.startWithMv((Activity)this.context, song.getGuid(), song.getHash());
                break;
            }

            case R.id.song_list_play_image: {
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
	 * Sets the page and source that later row-play events attach. Values set after a tap do not
	 * change events already sent.
	 */
	public void setTrackerInfo(String trackerPage, String trackerSource) {
		this.trackerPage = trackerPage;
		this.trackerSource = trackerSource;
	}

    /**
     * Value returned by checkClickInterval on the previous row tap; it is 0 before the first tap.
     */
    private long lastClickTime;

}
