/*
 * Handles taps in the waiting-to-listen podcast list. A tap on the row plays the Song list stored
 * through setDataList, starting at the tapped position. A tap on the play icon opens a reusable
 * popup menu for that item. The popup path reads a PodcastWaitingToListen from the view tag and
 * builds a Song from it. That Song can be queued, downloaded for offline use, used to open the
 * podcast page, or deleted from the list, and each action logs an analytics event. The popup is
 * dismissed after every choice, and the popup path casts the Context to Activity and to
 * MenuDrawerActivity.
 */
package com.melnolin.gPhone.listener;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;
import android.view.Gravity;
import android.view.View;

import com.melnolin.Tracker.AnalyticsTracker;
import com.melnolin.Tracker.TrackEvents;
import com.melnolin.gPhone.R;
import com.melnolin.gPhone.activity.BottomPlayerActivity;
import com.melnolin.gPhone.activity.MenuDrawerActivity;
import com.melnolin.gPhone.fragment.PodcastInfoFragment;
import com.melnolin.gPhone.service.DownloadMusicHelper;
import com.melnolin.gPhone.service.MediaPlayerHelper;
import com.melnolin.gPhone.utility.ActionGate;
import com.melnolin.gPhone.view.MelnolinPopupWindowUtility;
import com.melnolin.gPhone.view.PopupListHolder;
import com.melnolin.model.PodcastWaitingToListen;
import com.melnolin.model.Song;
import com.melnolin.provider.PodcastWaitingToListenDao;

import app.checks.DownloadChecks;
import menu.MenuItemTag;

import java.util.ArrayList;

/**
 * 待聽清單 item 的點擊事件
 *
 */
public class PodcastWaitingToListenRowClickListener implements View.OnClickListener {
    private static final String TAG = PodcastWaitingToListenRowClickListener.class.getSimpleName();
    /**
     * Context given at construction. The row path passes it straight to the player helper, while
     * the popup code casts it, so popups only work when it is a MenuDrawerActivity.
     */
    private Context context;

    /**資料清單數據*/
    private ArrayList<Song> songList = new ArrayList<Song>();

    public PodcastWaitingToListenRowClickListener(Context context) {
        this.context = context;
    }

    /**
     * Null until showPopupMenu first runs. After that the same popup is reused with new items, and
     * the menu listener dismisses it through this field.
     */
    private PopupListHolder popupMenu = null;

    /**
     * Builds the info menu for the PodcastWaitingToListen held in the view's tag and shows it
     * centred on that view. A view without a tag shows nothing.
     */
    private void showPopupMenu(View view) {
        PodcastWaitingToListen data =(PodcastWaitingToListen) view.getTag();
        if (data == null) {
            return ;
        }

        ArrayList<MenuItemTag> items = MelnolinPopupWindowUtility.buildInfoMenu(this.context,data);
        if (this.popupMenu == null) {
            // Only the first call creates the window and wires in popupClickListener. Later calls
            // just replace the items, so one window and one listener serve every row.
            this.popupMenu = MelnolinPopupWindowUtility.createPopup((Activity)this.context, items, popupClickListener);
        }
        else {
            MelnolinPopupWindowUtility.refreshPopup(this.popupMenu, items);
        }
        MelnolinPopupWindowUtility.showPopupSafely((Activity)this.context, view, this.popupMenu.getPopupWindow(), Gravity.CENTER, 0, 0);
    }

    /** popup 選單的點擊事件 */
    private View.OnClickListener popupClickListener = new View.OnClickListener() {
        // Every path that leaves the switch with break reaches the dismiss at the end. So the
        // popup closes even when the tag is missing or the guid is empty.
        public void onClick(View view) {
            int viewId = view.getId();

            switch (viewId) {
                case R.id.mOPWLinearLayout: {
                    MenuItemTag accessory = (MenuItemTag)view.getTag();
                    if( null==accessory || accessory.data==null || !(accessory.data instanceof PodcastWaitingToListen) ) {
                        break;
                    }
                    long menuItemId = accessory.id;
                    PodcastWaitingToListen data =(PodcastWaitingToListen) accessory.data;
                    // The Song is built from the item's channel. An empty guid stops all four
                    // actions, including browsing the podcast, which does not itself use the guid.
                    Song song = Song.fromRssItem(data.getChannel(), 0);
                    if (TextUtils.isEmpty(song.getGuid())) {
                        break;
                    }

                    // This cast runs before any branch is chosen. A Context that is not a
                    // MenuDrawerActivity therefore throws here even for download or delete.
                    BottomPlayerActivity bottomPlayerActivity = (MenuDrawerActivity)PodcastWaitingToListenRowClickListener.this.context;
                    // 放入待播清單
                    if ( menuItemId == R.id.ID_menuAddPlayingSongList) {

                        // The bottom player is shown first when it is not ready, and only then is
                        // the song queued.
                        if (!bottomPlayerActivity.isBottomPlayerReady()) {
                            bottomPlayerActivity.showBottomPlayer(false);
                        }
                        String songGuid = song.getGuid();

                        // Appends only when nothing is playing or the playing guid differs.
                        // Choosing this for the episode already playing queues nothing and sends
                        // no event.
                        if (bottomPlayerActivity.getCurrentSong()==null || !bottomPlayerActivity.getCurrentSong().getGuid().equals(songGuid)) {
                            // 與目前播放歌曲不同
                            MediaPlayerHelper.appendSong(bottomPlayerActivity, song);
                            AnalyticsTracker.sendEvent(bottomPlayerActivity, TrackEvents.addToPlayQueue,
                                    TrackEvents.podcastItem, null, null, TrackEvents.forItem(songGuid));
                        }
                    }
                    //儲存離線
                    else if (menuItemId == R.id.ID_menuDownloadSong) {
                        // The event is sent before the gates below, so it is logged even when the
                        // download is refused.
                        AnalyticsTracker.sendEvent(context, TrackEvents.addOfflineUnit,
                                TrackEvents.podcastItem, null, null, TrackEvents.forItem(song.getGuid()));
                        ArrayList<Song> list = new ArrayList<Song>();
                        list.add(song);
                        // Checks run left to right and stop at the first failure. The limit is
                        // tested for a count of 1. checkSongDownloaded must return false.
                        // Network and login come last.
                        if (ActionGate.checkCanPlay(PodcastWaitingToListenRowClickListener.this.context) && DownloadChecks.checkDownloadLimit(PodcastWaitingToListenRowClickListener.this.context, list.size()) && !DownloadChecks.checkSongDownloaded(PodcastWaitingToListenRowClickListener.this.context, song) && song.isDownloadable() && DownloadChecks.checkNetworkAndLogin(PodcastWaitingToListenRowClickListener.this.context)) {
                            DownloadMusicHelper.downloadSongs(PodcastWaitingToListenRowClickListener.this.context, list);
                        }
                    }
                    // 瀏覽 Podcast
                    else if (menuItemId == R.id.ID_menuPodcast) {
                        // The page is opened from the item's channel id and feed url, not from the
                        // Song built above.
                        PodcastInfoFragment.launch(bottomPlayerActivity, data.getChannelId(), data.getFeedUrl());
                    }
                    // 移除待聽清單
                    else if (menuItemId == R.id.ID_menuDeletePodcastWaitingToListen) {
                        // 移除待聽清單
                        PodcastWaitingToListenDao.deleteByItemId(context, song.getGuid());
                        // The delete event uses the same guid that keyed the deletion.
                        AnalyticsTracker.sendEvent(context, TrackEvents.deleteUnit,
                                TrackEvents.podcastItem, null, null, TrackEvents.forItem(song.getGuid()));
                    }
                    break;
                }	// case R.id.mOPWLinearLayout: end

                default: {
                    break;
                }
            }

            // 點擊後選單消失
            PodcastWaitingToListenRowClickListener.this.popupMenu.getPopupWindow().dismiss();
        }
    };

    /**
     * Returns the stored list itself, not a copy. Synchronising with setDataList means a reader
     * gets either the old reference or the new one.
     */
    public synchronized ArrayList<Song> getDataList() {
        Log.e(TAG, "getDataList mSongList.size(): " + this.songList.size());
        return this.songList;
    }

    /**
     * Stores the caller's list as given. Later row taps play from exactly this list.
     */
    public synchronized void setDataList(ArrayList<Song> dataList) {

        this.songList = dataList;
        Log.e(TAG, "setDataList mSongList.size(): " + this.songList.size());
    }

    @Override
    public void onClick(View view) {
        int viewId = view.getId();

        switch (viewId) {
            case R.id.song_item_layout: {	// PLAY ICON button
                // The pair's first element says whether this click came too soon. The second
                // element becomes the new lastClickTime even when the click is rejected.
                Pair checkClick = ActionGate.checkClickInterval(this.lastClickTime);
                this.lastClickTime = (long)checkClick.second;
                if ((boolean)checkClick.first) {
                    Log.e(TAG, "Click Fast");
                    break;
                }

                // The row tag must be an Integer position. With a one-song list index 0 is played
                // whatever the tag says. A position past the end, such as 4 with 3 songs, does
                // nothing.
                int position = (int)view.getTag();
                ArrayList<Song> songs = this.getDataList();

                if (songs==null || songs.size()==0) {
                    break;
                }

                if (songs.size() == 1) {
                    position = 0;
                }
                Log.e(TAG, "Song size:" + songs.size() + " Position:" + position);
                if (position >= songs.size()) {
                    break;
                }

                // Plays the whole list starting at position, then logs only the song at that
                // position.
                MediaPlayerHelper.playSongs(this.context, songs, position);
                // Analytics
                AnalyticsTracker.sendEvent(this.context, TrackEvents.addToPlayQueue,
                        TrackEvents.podcastItem, TrackEvents.listPlay, null, TrackEvents.forItem(songs.get(position).getGuid()));
                break;
            }

            // The play icon opens the popup menu instead of playing.
            case R.id.play_image: {
                 showPopupMenu(view);
                break;
            }

            default: {
                break;
            }
        }
    }

    /**
     * Value returned by checkClickInterval on the previous row tap; it is 0 before the first tap.
     */
    private long lastClickTime;
}
