/*
 * Handles taps on rows of a list of recognized songs: the more button opens a popup menu, the
 * video icon opens the video player, and the row itself starts playback from the song list. The
 * list comes from setSongList and is used to turn a recognized song's id into a full Song.
 * showPopupMenu attaches that Song to the RecognizedSong, so the menu listener can read it back
 * from the tapped item's tag. The menu listener then runs one of the play, download, playlist,
 * album, singer, delete, share or detail actions and closes the popup. Depending on the action,
 * the context is cast to Activity, FragmentActivity or MenuDrawerActivity, so it must be a
 * MenuDrawerActivity for every action to work.
 */
package com.melnolin.gPhone.listener;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.melnolin.gPhone.R;
import com.melnolin.ACRCloud.RecognizedSong;
import com.melnolin.Tracker.AnalyticsTracker;
import com.melnolin.Tracker.TrackEvents;
import com.melnolin.Tracker.TrackItem;
import com.melnolin.account.AccountManager2;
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
import com.melnolin.provider.MelnolinContentManager;
import tasks.SongActionTask;
import menu.MenuItemTag;
import app.checks.DownloadChecks;

import java.util.ArrayList;

public class MusicRecognizeSongListRowClickListener implements View.OnClickListener {
    private static final String TAG = MusicRecognizeSongListRowClickListener.class.getSimpleName();

    private Context context;
    /**
     * Analytics mode for row playback, passed to TrackEvents.forMode; stays empty until
     * setSongList is called.
     */
    private String trackPage = "";
    /**
     * Created on the first showPopupMenu call and reused afterwards; menuClickListener only fires
     * from this popup, so it is set by then.
     */
    private PopupListHolder popupWindow = null;
    /**
     * Stays null until setSongList is called; while it is null or empty, showPopupMenu builds the
     * favorite menu instead of resolving the song.
     */
    private ArrayList<Song> songList = null;
    /**
     * Holds the value returned by the last checkClickInterval call, which is used to reject rapid
     * repeat row taps.
     */
    private long lastClickTime;
    /**
     * Every branch ends by dismissing the popup, whether or not the chosen action ran.
     */
    private View.OnClickListener menuClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view.getId() == R.id.mOPWLinearLayout) {
                final MenuItemTag tag = (MenuItemTag) view.getTag();
                // Items whose tag carries no RecognizedSong only close the popup.
                if (tag == null || tag.data == null || !(tag.data instanceof RecognizedSong)) {
                    popupWindow.getPopupWindow().dismiss();
                } else {
                    long itemId = tag.id;
                    RecognizedSong originRecognizedSong = (RecognizedSong) tag.data;
                    String timestamp = originRecognizedSong.getTimestamp();
                    String auto_ststamp = originRecognizedSong.getAutoTimestamp();
                    String row_id = originRecognizedSong.getRowId();
                    // This Song is set only when showPopupMenu resolved it from songList. The
                    // play, download, share, album and singer helpers return early when it is
                    // null.
                    Song song = originRecognizedSong.getSong();

                    // every action ends with the popup being dismissed below
                    if (itemId == R.id.ID_menuAddPlayingSongList) {
                        play(song);
                    } else if (itemId == R.id.ID_menuDownloadSong) {
                        download(song);
                    } else if (itemId == R.id.ID_menuAddSongToPlaylist) {
                        addPlaylist(song);
                    } else if (itemId == R.id.ID_menuAlbum) {
                        gotoAlbum(song);
                    } else if (itemId == R.id.ID_menuSinger) {
                        gotoSinger(song);
                    } else if (itemId == R.id.ID_menuDeleteSongMusicRecognize) {
                        // Deletion uses the auto timestamp when one is present and falls back to
                        // the plain timestamp otherwise; for example, an empty auto timestamp
                        // selects getTimestamp().
                        if (!TextUtils.isEmpty(auto_ststamp)) {
                            MelnolinContentManager.deleteMusicRecognizeSong(context.getContentResolver(), song, row_id, songList, auto_ststamp);
                        } else {
                            MelnolinContentManager.deleteMusicRecognizeSong(context.getContentResolver(), song, row_id, songList, timestamp);
                        }
                    } else if (itemId == R.id.ID_menuDeleteSongMusicRecognizeNoRight) {
                        if (!TextUtils.isEmpty(auto_ststamp)) {
                            // This variant passes a null song, so the row is identified only by
                            // its row id, the list and the timestamp.
                            MelnolinContentManager.deleteMusicRecognizeSong(context.getContentResolver(), null, row_id, songList, auto_ststamp);
                        } else {
                            MelnolinContentManager.deleteMusicRecognizeSong(context.getContentResolver(), null, row_id, songList, timestamp);
                        }
                    } else if (itemId == R.id.ID_menuShare) {
                        share(song);
                    } else if (itemId == R.id.ID_menuNotify) {
                        showDetail(originRecognizedSong);
                    }

                    popupWindow.getPopupWindow().dismiss();
                }
            } else {
                popupWindow.getPopupWindow().dismiss();
            }
        }
    };

    /**
     * Linear scan that returns the first song with an equal id, or null when none matches.
     */
    private Song findSongById(ArrayList<Song> songList, String song_id) {
        for (Song song: songList) {
            if (song.getSongId().equals(song_id)) {
                return song;
            }
        }
        return null;
    }

    /**
     * Shows the bottom player if it is not ready, then queues the song unless it is already the
     * current song. For example, if "A" is playing and "A" is tapped, nothing is appended and no
     * event is sent.
     */
    private void play(@Nullable Song song) {
        if (song == null) {
            return;
        }
        MenuDrawerActivity mainActivity = (MenuDrawerActivity) context;
        if (!mainActivity.isBottomPlayerReady()) {
            mainActivity.showBottomPlayer(false);
        }

        final String songId = song.getSongId();

        if (mainActivity.getCurrentSong() == null) {
            MediaPlayerHelper.appendSong(mainActivity, song);
            AnalyticsTracker.sendEvent(mainActivity, TrackEvents.addToPlayQueue, TrackEvents.singleSong, null, null, TrackEvents.forTrack(songId));
        } else if (!mainActivity.getCurrentSong().getSongId().equals(song.getSongId())) {
            MediaPlayerHelper.appendSong(mainActivity, song);
            AnalyticsTracker.sendEvent(mainActivity, TrackEvents.addToPlayQueue, TrackEvents.singleSong, null, null, TrackEvents.forTrack(songId));
        }
    }

    /**
     * The analytics event is sent before the checks, so it is logged even when the download is
     * refused.
     */
    private void download(@Nullable Song song) {
        if (song == null) {
            return;
        }

        AnalyticsTracker.sendEvent(context, TrackEvents.addOfflineSong, TrackEvents.singleSong, null, null, TrackEvents.forTrack(song.getSongId()));
        ArrayList<Song> selected_songs = new ArrayList<>();
        selected_songs.add(song);

        // The conditions short-circuit from left to right; a song that is already downloaded, for
        // instance, never reaches the network and login check.
        if (ActionGate.checkCanPlay(context)
                && DownloadChecks.checkDownloadLimit(context, selected_songs.size())
                && !DownloadChecks.checkSongDownloaded(context, song)
                && song.isDownloadable()
                && DownloadChecks.checkNetworkAndLogin(context)) {
            Log.e(TAG,"song_size:" +selected_songs.get(0).getFileSize());
            DownloadMusicHelper.downloadSongs(context, selected_songs);
        }
    }

    /**
     * Checks network and login first. Accounts without a pay type then get the alert dialog, and
     * all other accounts open the playlist picker.
     */
    private void addPlaylist(Song song) {
        AnalyticsTracker.sendEvent(context, TrackEvents.tapAddPlaylist, TrackEvents.singleSong, null, null, TrackEvents.forTrack(song.getSongId()));
        if (!DownloadChecks.checkNetworkAndLogin(context)) {
            return;
        }

        if (AccountManager2.getInstance().hasNoPayTypeId()) {
            new MelnolinAlert().createDialogForCode(context, 9112).show();
        } else {
            AddSongToPlaylistFragment.startWithSong((Activity) context, song);
        }
    }

    /**
     * The share dialog opens only after the network and login check passes.
     */
    private void share(@Nullable Song song) {
        if (song == null) {
            return;
        }
        Activity activity = (Activity) context;
        if (DownloadChecks.checkNetworkAndLogin(activity)) {
            ShareUtility.showShareDialog(activity, song.getSongId(),
                    ShareUtility.SHARE_EVENT_TYPE_2);
        }
    }

    private void gotoAlbum(@Nullable Song song) {
        if (song == null) {
            return;
        }
        if (DownloadChecks.checkNetworkAndLogin(context)) {
            AlbumInfoFragment.openAlbumInfo((FragmentActivity) context, song.getAlbumId());
        }
    }

    private void gotoSinger(@Nullable Song song) {
        if (song == null) {
            return;
        }
        if (DownloadChecks.checkNetworkAndLogin(context)) {
            SingerInfoFragment.show((Activity) context, song.getSingerId());
        }
    }

    /**
     * Runs the detail task for the recognized song with no parameters.
     */
    private void showDetail(final RecognizedSong recognizedSong){
            (new SongActionTask(context, recognizedSong)).execute(new Integer[0]);
    }

    /**
     * The view's tag must be a RecognizedSong. If the id cannot be found in a non-empty song list,
     * no popup is shown at all.
     */
    private void showPopupMenu(View v) {
        RecognizedSong recognizedSong = (RecognizedSong) v.getTag();

        ArrayList<MenuItemTag> menuList;
        String song_id = recognizedSong.getSongId();
        if (songList != null && songList.size() > 0 && !TextUtils.isEmpty(song_id)) {
            Song song = findSongById(songList, song_id);
            if (song == null) return;

            // Lets the menu listener get the resolved Song through getSong().
            recognizedSong.setSong(song);

            boolean v_downloadable = song.isDownloadable();
            // The menu's entries depend on whether the song is downloadable.
            menuList = MelnolinPopupWindowUtility.buildExtraMenu(context, recognizedSong, v_downloadable);
        } else {
            menuList = MelnolinPopupWindowUtility.buildFavoriteMenu(context, recognizedSong);
        }

        // One popup is reused, and only its items are replaced on later taps.
        if (popupWindow == null) {
            popupWindow = MelnolinPopupWindowUtility.createPopup((Activity) context, menuList, menuClickListener);
        } else {
            MelnolinPopupWindowUtility.refreshPopup(popupWindow, menuList);
        }

        MelnolinPopupWindowUtility.showPopupSafely((Activity) context, v, popupWindow.getPopupWindow(), Gravity.CENTER, 0, 0);
    }

    public MusicRecognizeSongListRowClickListener(Context context) {
        this.context = context;
    }

    /**
     * Must be called before row or video taps; those branches read songList to match ids.
     */
    public void setSongList(ArrayList<Song> songs, String trackPage) {
        this.songList = songs;
        this.trackPage = trackPage;
    }

    @Override
    public void onClick(View v) {
        // Taps on views with any other id are ignored.
        switch (v.getId()) {
            case R.id.moreImg: {
                showPopupMenu(v);
                break;
            }
            case R.id.mvImg: {
                RecognizedSong recognizedSong = (RecognizedSong) v.getTag();
                String music_recognize_song_id = recognizedSong.getSongId();
                // Matches songs by id; a video event is logged only when the song has a local file
                // path.
                for (Song song : songList) {
                    if (song.getSongId().equals(music_recognize_song_id)) {
                        String localSongPath = TrackEvents.getLocalSongPath(song);
                        if (!TextUtils.isEmpty(localSongPath)) {
                            AnalyticsTracker.sendEvent(context, TrackEvents.playVideo, TrackEvents.singleSong, null, null, TrackEvents.create(localSongPath, "影片檔名"));
                        }
                        EXOPlayerActivity.startWithMv((Activity) context, song.getSongId(), song.getMvId());
                    }
                }
                break;
            }
            case R.id.songRowLayout: {
                // checkClickInterval reports whether this tap came too soon after the last one and
                // returns the new timestamp, which is always stored.
                Pair<Boolean, Long> result = ActionGate.checkClickInterval(lastClickTime);
                lastClickTime = result.second;

                if (result.first) {
                    android.util.Log.e(TAG,"Click Fast");
                    break;
                }

                String music_recognize_song_id = ((RecognizedSong) v.getTag()).getSongId();

                // A recognized song without an id shows a short toast and nothing is played.
                if (TextUtils.isEmpty(music_recognize_song_id)) {
                    Toast.makeText(context, "Sorry,此歌曲未授權", Toast.LENGTH_SHORT).show();
                    break;
                }

                if (songList != null) {
                    // Starts the whole list at the first index with a matching id; for example,
                    // with songs [X, Y, Z] and tag id Y, playback starts at index 1.
                    for (int i = 0; i < songList.size(); i++) {
                        if (songList.get(i).getSongId().equals(music_recognize_song_id)) {
                            MediaPlayerHelper.playSongs(context, songList, i);
                            TrackItem trackItem = TrackEvents.forMode(trackPage);
                            AnalyticsTracker.sendEvent(context, TrackEvents.addToPlayQueue, trackItem, TrackEvents.listPlay, null, TrackEvents.forTrack(songList.get(i).getSongId()));
                            break;
                        }
                    }
                }
                break;
            }
        }
    }
}
