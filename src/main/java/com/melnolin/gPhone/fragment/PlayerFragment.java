/*
 * Drives the full-screen player page. It binds its views to a MediaPlayerService, mirrors the
 * playback state, song info, lyrics and the playing list, and turns button, seek-bar and
 * popup-menu clicks into service calls, analytics events or navigation bundles handed to
 * resultListener. Two listener objects, playerListener for the local player and castListener for
 * the cast session, feed the same update methods (updateControlPanel, updateSongInfo, updateLyric,
 * updatePlaylist). They are registered in onServiceConnectedOther, which must come after
 * initFragmentView has found every view, and removed in onDestroy. initLayout sizes the sections
 * once per usable height, and a worker thread prepares the current song's audio and cover for the
 * feeling-wall screen before posting back to the UI thread to navigate.
 */
package com.melnolin.gPhone.fragment;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.FragmentActivity;
import androidx.mediarouter.app.MediaRouteButton;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.tordenia.AudioEffectUtility.Model.BandInfo;
import com.tordenia.AudioEffectUtility.Model.StyleInfo;
import com.tordenia.ui.RadiusImageView.RadiusImageView;
import com.tordenia.ui.RecyclerVierItemTouchHelper.SortTouchHelperCallback;
import com.tordenia.ui.RecyclerViewUtility.RecyclerViewUtility;
import com.tordenia.ui.View.TriToggleButton;
import com.tordenia.utility.DeviceUtility;
import com.tordenia.utility.DeviceUtility2;
import com.tordenia.utility.DisplayUtils;
import com.tordenia.utility.FileUtility;
import com.tordenia.utility.HttpUtility;
import com.tordenia.utility.ImageUtility;
import com.tordenia.utility.RandomUtility;
import com.tordenia.utility.TimeUtils;
import com.tordenia.utility.XmlUtility;
import com.melnolin.ChromeCast.ChromeCast;
import com.melnolin.ChromeCast.ChromeCastMediaRouteButtonFactory;
import com.melnolin.ChromeCast.ChromeCastPlaybackListener;
import com.melnolin.MelnolinApi.ApiResponse;
import com.melnolin.MelnolinApi.DownloadUrlBuilder;
import com.melnolin.Tracker.AnalyticsTracker;
import com.melnolin.Tracker.TrackEvents;
import com.melnolin.Tracker.TrackItem;
import com.melnolin.account.AccountManager2;
import com.melnolin.gPhone.FeelingWall.FeelingWallSharedPreferences;
import com.melnolin.gPhone.R;
import com.melnolin.gPhone.activity.BindPlayerServiceActivity;
import com.melnolin.gPhone.adapter.RecyclerViewAdapter.MelnolinRecyclerViewAdapter.SortStyle.SortPlayingSongRVSODLAdapter;
import com.melnolin.gPhone.dialog.MelnolinSettingDialog;
import com.melnolin.gPhone.jumpinfo.JumpArgs;
import com.melnolin.gPhone.listener.PlayingSongListRowClickListener;
import com.melnolin.gPhone.service.DownloadFileRequest;
import com.melnolin.gPhone.service.DownloadMusicHelper;
import com.melnolin.gPhone.utility.ActionGate;
import com.melnolin.gPhone.utility.LyricUtility;
import com.melnolin.gPhone.utility.ShareUtility;
import com.melnolin.gPhone.view.FullLyricView;
import com.melnolin.gPhone.view.MelnolinAlert;
import com.melnolin.gPhone.view.MelnolinPopupWindowUtility;
import com.melnolin.gPhone.view.PopupListHolder;
import com.melnolin.gPhone.view.ScrollScaleViewOnScrollChangeListener;
import com.melnolin.gPhone.widget.MelnolinCountdownTimer;
import com.melnolin.model.LocalSong;
import com.melnolin.model.Song;
import com.melnolin.provider.LocalSongContract;
import com.melnolin.provider.MelnolinContentManager;
import com.melnolin.provider.SongContract;
import com.melnolin.restapi.MelnolinAsyncTaskApi;
import com.melnolin.service.MediaPlayerListener;
import com.melnolin.service.MediaPlayerService;
import com.melnolin.service.MyMediaPlayer;
import com.melnolin.service.PlayerErrorType;
import com.melnolin.service.PlayerState;
import com.melnolin.service.RepeatMode;
import com.melnolin.utility.MelnolinFileUtility;

import bitmap.BitmapDecoder;
import bitmap.BitmapResult;
import app.checks.DownloadChecks;
import app.equalizer.StyleStore;
import layout.ColumnLayoutHelper;
import layout.LayoutMetrics;
import menu.MenuItemTag;
import app.screens.TrackerLabels;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.security.MessageDigest;
import java.util.ArrayList;

/**
 * The fragment is its own click listener. Every button wired in initFragmentView, and the full
 * lyric view, end up in the single onClick switch keyed on view id.
 */
public class PlayerFragment extends MelnolinFragment implements View.OnClickListener {

    private static final String LOG_TAG = PlayerFragment.class.getSimpleName();
    /**
     * Created in initFragmentView, where it attaches the cast route button found in the layout.
     */
    private ChromeCastMediaRouteButtonFactory chromeCastButtonFactory = null;

    /**
     * Static, so every instance shares it. The feeling-wall click sets it just before starting the
     * worker thread, and the thread builds every cache path from it.
     */
    private static String downloadDir = "";
    /**
     * Holds the last lyric that let setLyricLayout show the feeling-wall button. The worker thread
     * saves it into the feeling-wall preferences.
     */
    private String lyricText = "";
    /**
     * Non-null only while a feeling-wall preparation is running. The click handler starts a thread
     * only when this is null, and the thread sets it back to null as its last step.
     */
    private PlayerFragment.FellingWallDownloadSongThread downloadThread = null;
    /**
     * The pending lyric request. It is kept so that updateLyric can cancel it and detach its
     * callback when the song changes before the reply arrives.
     */
    private MelnolinAsyncTaskApi lyricTask = null;

    private static float MAX_SCALE = 4f;
    /**
     * Share of the stored height given to the album area. For a 2000 px height, 3/4 gives an
     * albumHeight of 1500 px.
     */
    private static float EXPANDED_RATIO = (float) 3 / 4;
    /**
     * Share of the stored height given to the control panels. It is also the scroll offset below
     * which the page counts as expanded: 1/4 of 2000 px is 500 px.
     */
    private static float COLLAPSED_RATIO = (float) 1 / 4;
    /**
     * The two scroll states tracked for analytics. setScrollState also accepts -1, which means
     * keep the current state but send the screen name again.
     */
    private static int STATE_EXPANDED = 1;
    private static int STATE_COLLAPSED = 2;
    /**
     * Starts expanded. Only setScrollState changes it.
     */
    private int scrollState = STATE_EXPANDED;

    /**
     * The height accepted by the last successful initLayout, zero before that. initLayout uses it
     * to skip repeated calls, and the scroll listener scales its threshold by it.
     */
    private float height = 0;

    //  Views:
    private FullLyricView fullLyricView = null;
    /**
     * Overlay hidden by the service-connected paths once a non-podcast session has been shown.
     */
    private RelativeLayout connectingLayout = null;
    /**
     * Built on the first "more" click and only refreshed with a new item list on later clicks.
     */
    private PopupListHolder popupWindow = null;

    //  Background Layout:
    private ImageView backgroundImage = null;

    //    Scroll Layout:
    private CoordinatorLayout coordinatorLayout = null;
    private NestedScrollView scrollView = null;
    private LinearLayout lyricContainer = null;
    private LinearLayout bottomPanel = null;
    private Button backButton = null;
    private RelativeLayout qualityBadge = null;
    private Button moreButton = null;

    private RelativeLayout albumContainer = null;
    private RadiusImageView albumArt = null;

    private RelativeLayout controlsContainer = null;
    private TextView songTitle = null;
    private TextView artistName = null;
    private RelativeLayout subtitleLayout = null;
    private TextView subtitleText = null;
    private LinearLayout playlistPanel = null;

    //    Controls Layout:
    private LinearLayout topPanel = null;
    private LinearLayout middlePanel = null;

    //    Top Panel:
    private ImageButton downloadButton = null;
    /**
     * Bound to favorite_button. Its click checks the pay type and login and then sends a
     * navigation bundle. The popup's add-to-playlist item reuses it through performClick.
     */
    private ImageButton likeButton = null;
    private ImageButton settingsButton = null;
    /**
     * Bound to left_button. It shows the icon for the current playback speed and opens the speed
     * dialog. For podcasts it is visible only on tablets.
     */
    private ImageButton speedButton = null;
    /**
     * Bound to middle_button, which opens the full lyric view for the current song.
     */
    private ImageButton lyricButton = null;
    /**
     * Bound to right_button, the feeling-wall entry. clearLyricLayout hides it and only
     * setLyricLayout shows it again.
     */
    private ImageButton feelingWallButton = null;

    //    Middle Panel:
    //    Info Panel:
    private RelativeLayout infoPanel = null;
    /**
     * Its max is the track duration, its progress the playback position, and its secondary
     * progress the buffered amount scaled to the same range.
     */
    private SeekBar seekBar = null;
    private TextView currentTimeText = null;
    private TextView durationText = null;

    //    Control Panel:
    private LinearLayout controlPanel = null;
    /**
     * Three-state toggle: 0 means no repeat, 1 repeat all and 2 repeat one, as set in
     * updateRepeatShuffleState.
     */
    private TriToggleButton repeatButton = null;
    /**
     * Uses only states 0 and 1. It is disabled while a cast session is connected and in station
     * mode.
     */
    private TriToggleButton shuffleButton = null;
    private ImageButton rewindButton = null;
    /**
     * Despite the field name, this button carries the previous-track icons and its click plays the
     * previous song.
     */
    private ImageButton playButton = null;
    /**
     * The play/pause toggle. It is hidden while the transport row is in loading mode, and its icon
     * changes to the playing variant when playback runs.
     */
    private ImageButton pauseButton = null;
    private ImageButton skipNextButton = null;
    private ImageButton fastForwardButton = null;
    /**
     * Takes the place of the play/pause toggle while the player is preparing or in any state other
     * than ready or idle.
     */
    private ProgressBar loadingBar = null;

    //  Bottom Panel:
    private TextView playlistTitle = null;
    private RecyclerView playlistView = null;
    /**
     * Created on the first updatePlaylist call and reused afterwards. It stays null until then,
     * which updatePlayingSongHighlight checks for.
     */
    private SortPlayingSongRVSODLAdapter playlistAdapter = null;

    //Service Listener:
    public MediaPlayerListener playerListener = new MediaPlayerListener() {

        // Local-player callbacks. Each one that touches views first checks isFragmentAlive,
        // because the service can call them after this fragment's views are gone.
        @Override
        public void onProgressChanged(MyMediaPlayer player, int bufferingPercent) {
            if (!isFragmentAlive()) {
                return;
            }
            // Turns a 0 to 100 percentage into the seek bar's range, which is the duration. With a
            // max of 200000, 40 percent gives a secondary progress of 80000.
            int buffering = (int) ((float) bufferingPercent / 100f * seekBar.getMax());
            seekBar.setSecondaryProgress(buffering);
        }

        @Override
        public void onBufferingUpdate(MyMediaPlayer player,
                                      int position) {
            if (!isFragmentAlive()) {
                return;
            }
            // Here the second argument is a playback position in the seek bar's unit. Setting the
            // progress also fires the bar's own onProgressChanged, which writes the same time text
            // again.
            seekBar.setProgress(position);
            currentTimeText.setText(TimeUtils
                    .formatMinutesSeconds(position));
            // Keeps the highlighted line of the full lyric view in step with playback.
            fullLyricView.highlightLyric(position);
        }

        @Override
        public void onStateChanged(MyMediaPlayer player,
                                   PlayerState newState) {
            if (!isFragmentAlive()) {
                return;
            }
            // Every state change re-reads state, duration, position and buffering from the player
            // itself, so the panel never depends on earlier callbacks.
            updateControlPanelForPlayer(player);
        }

        @Override
        public boolean onError(PlayerErrorType errorType, String extra,
                               Bundle extras) {
            // Returns false, so errors are not consumed here.
            return false;
        }

        @Override
        public void onStyleChanged(StyleInfo styleInfo,
                                   ArrayList<BandInfo> bandInfo) {

        }

        @Override
        public void onSongChanged(MyMediaPlayer player,
                                  Song song) {
            Log.e(LOG_TAG, "onSongChanged");

            if (!isFragmentAlive()) {
                return;
            }
            // The subtitle and controls are refreshed first, then the title, art and lyric lookup,
            // which may start a network request, and finally the playing-row highlight in the
            // list.
            updateSubtitle();
            updateControlPanelForPlayer(player);
            updateSongInfo(song);
            updateLyric(song);
            updatePlayingSongHighlight();

            // Loads the new song's cover into the full lyric view too, so it matches even while
            // that view is open.
            fullLyricView.loadCover(song);
        }

        @Override
        public void onPlaylistChanged(MyMediaPlayer player,
                                      ArrayList<Song> playlist, int index) {
            if (!isFragmentAlive()) {
                return;
            }
            // Same path as the cast listener's playlist update. The list is rebuilt first and the
            // current song is then read from it.
            onPlayListChanged(playlist);
        }

        @Override
        public void onConnectionChanged(RepeatMode newMode, boolean shuffle) {
            if (!isFragmentAlive()) {
                return;
            }
            // Refreshes both toggles for the new repeat mode and shuffle flag reported by the
            // service.
            updateRepeatShuffleState(newMode, shuffle);
        }

    };

    private View.OnClickListener popupClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (!isFragmentAlive()) {
                return;
            }

            // Only the menu row view carries a MenuItemTag. Any other view that reaches here just
            // closes the popup.
            if (v.getId() != R.id.mOPWLinearLayout) {
                popupWindow.getPopupWindow().dismiss();
                return;
            }

            // The current song is read when the item is clicked, so the action targets whatever is
            // playing then, not what was playing when the popup opened.
            Song song = getMediaPlayerService().getCurrentSong();
            FragmentActivity context = getActivity();
            final long id = ((MenuItemTag) v.getTag()).id;
            if (id == R.id.ID_menuAddSongToPlaylist) {

                // 加入到播放列表
                AnalyticsTracker.sendEvent(getActivity(), TrackEvents.longPressAddPlaylist, TrackEvents.playPageLabel, null, null, null);

                // Runs onClick's favorite-button branch, so its rapid-click, pay-type and login
                // checks all apply after this event has been sent.
                likeButton.performClick();

            } else if (id == R.id.ID_menuAlbum) {

                openAlbum(song);

            } else if (id == R.id.ID_menuSinger) {

                // The artist page event is tagged with the song description, which is also the
                // singer id that openArtist passes on.
                AnalyticsTracker.sendEvent(getActivity(),
                        TrackEvents.longPressTopRightArtistPage, null, null,
                        TrackEvents.forSongwriter(song.getDescription()), null);

                // 歌手簡介
                openArtist(song);

            } else if (id == R.id.ID_menuDownloadSong) {

                // 下載
                if (Song.isPodcastSong(song)) {
                    // Podcast items and songs send different analytics events, but both then go
                    // through the same download click.
                    AnalyticsTracker.sendEvent(getActivity(), TrackEvents.addOfflineUnit, TrackEvents.podcastItem, null, null, TrackEvents.forItem(song.getGuid()));
                } else {
                    AnalyticsTracker.sendEvent(getActivity(), TrackEvents.longPressDownload, TrackEvents.playPageLabel, null, null, TrackEvents.forTrack(song.getGuid()));
                }
                // Runs onClick's download branch, so all of its checks decide whether anything is
                // downloaded. The event above is sent whatever they decide.
                downloadButton.performClick();

            } else if (id == R.id.ID_menuShare) {

                // Sharing needs a network and a logged-in account. When the check fails, no share
                // dialog is opened.
                if (DownloadChecks.checkNetworkAndLogin(context)) {
                    ShareUtility.showShareDialog(getActivity(),
                            song.getGuid(),
                            ShareUtility.SHARE_EVENT_TYPE_2);
                }

            } else if (id == R.id.ID_menuQualitySetting) {

                showQualityDialog();

            } else if (id == R.id.ID_menuPodcast) {
                // Opens the podcast page for the song's podcast id and feed url.
                PodcastInfoFragment.launch(getActivity(), song.getPodcastId(), song.getFeedUrl());
            } else if (id == R.id.ID_menuEqualizer) {
                // equalizer
                if (StyleStore.loadStyle(getActivity(),
                        "equalizer_prefs") == null) {

                    // With no style stored under equalizer_prefs, an explanation dialog comes
                    // first and its positive button opens the equalizer dialog. When a style is
                    // stored, the dialog opens at once.
                    AlertDialog.Builder builder = new AlertDialog.Builder(
                            getActivity());
                    builder.setMessage(getActivity().getString(
                            R.string.EQUALIZER_Not_Set));
                    builder.setCancelable(true);

                    // Add the button
                    builder.setPositiveButton("確定",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    showEqualizerDialog();
                                }
                            });

                    builder.show();

                } else {
                    showEqualizerDialog();
                }
            } else if (id == R.id.ID_menuCountdown) {
                // stop timer
                showStopTimerDialog();
            } else if (id == R.id.ID_menuSpeed) {
                // speed
                showSpeedDialog();
            }

            // Reached by every tagged item, so the popup closes after each action, including ids
            // that match no branch.
            popupWindow.getPopupWindow().dismiss();

        }

    };

    /**
     * Resets the lyric area before a new song's lyric is looked up. The feeling-wall button stays
     * hidden until setLyricLayout decides the new lyric allows it, and the page title is set only
     * from a non-empty text.
     */
    private void clearLyricLayout(String text) {

        if (!isFragmentAlive()) {
            return;
        }
        Log.e(LOG_TAG, "clearLyricLayout");

        feelingWallButton.setVisibility(View.GONE);
        if (songTitle.getText() != text && !TextUtils.isEmpty(text)) {
            songTitle.setText(text);
        }

        // The full lyric view is cleared with the same text, so it does not show the previous
        // song's lines while the lookup runs.
        fullLyricView.clearLyricLayout(text);

    }

    /*
     * Returns 0 when the song and its cover are ready, otherwise an error code
     * for the step that failed.
     */
    private int downloadSongOnline(Song song) {
        // Returns 1 without touching the disk when the song may not be downloaded. The other codes
        // are: 0 ready or already present, 2 checksum mismatch, 3 rename failed, 4 copy into the
        // play file failed, 5 any other download failure, 6 cover download failed.
        if (!song.isDownloadable()) {
            return 1;
        }

        Song currentSong = song.copy();
        Log.e(LOG_TAG, "showLoadingProgressDialog");
        // The cache directory is created before any path inside it is tested or written.
        FileUtility.makeDirectory(downloadDir);

        // The audio is stored under an encrypted form of the playable path and the cover under the
        // plain path plus .jpg. saveFeelingWallCache and downloadSongFromLocal build the same two
        // names, so all three agree on which files belong to the song.
        final String oldPath = downloadDir + File.separator + MelnolinFileUtility.toEncryptedName(Song.getPlayablePath(currentSong));
        final String newPath = downloadDir + File.separator + Song.getPlayablePath(currentSong) + ".jpg";

        File file = new File(oldPath);
        // An audio file already at oldPath counts as success. In that case neither the copy into
        // the play file nor the cover download below runs.
        if (file.exists()) {
            return 0;
        }

        // The download url is built from the song id, with 0 passed as the last argument.
        String URL = DownloadUrlBuilder.buildDownloadUrl(getActivity(), currentSong.getGuid(), 0);

        File destFile = null;
        final DownloadFileRequest req = new DownloadFileRequest(currentSong, URL, oldPath);
        File tmpfile = null;
        String destPath = req.getFilePath();
        // Data goes to a .tmp sibling first and gets the final name only after the checksum step,
        // so a partial transfer never sits under the final name.
        String tmpPath = destPath + ".tmp";
        // The outer try turns any failure in transfer, hashing or rename into code 5 after
        // deleting both files. The copy into the play file has its own catch, which returns 4.
        try {

            Log.e(LOG_TAG, " Start Download LOCAL: " + req.getSong().getGuid());
            Log.e(LOG_TAG, " From: " + req.getUrl());
            Log.e(LOG_TAG, " To: " + req.getFilePath());
            Log.e(LOG_TAG, " Checksum: " + req.getSong().getFileName());

            // Redirects are followed before reading, so the content length and headers come from
            // the final response.
            HttpURLConnection conn = HttpUtility.openConnectionFollowRedirects(req.getUrl());
            long fileLength = conn.getContentLength();

            int nread = 0, count = 0;
            byte[] buffer = new byte[8 * 1024];
            // Progress is reported about once per percent. For a 1,000,000-byte body the step is
            // 10,000, so after each run of more than 10,000 bytes the request receives
            // total*100/length; at 250,000 bytes that is 25.
            long step = fileLength / 100;
            int total = 0;
            BufferedInputStream bis = null;
            FileOutputStream fos = null;
            try {
                bis = new BufferedInputStream(conn.getInputStream());
                fos = new FileOutputStream(tmpPath);

                while ((nread = bis.read(buffer)) != -1) {
                    total += nread;
                    count += nread;
                    if (count > step) {
                        int per = (int) (total * 100f / fileLength);
                        req.setProgress(per);
                        count = 0;
                    }
                    // Logs every block read, so a large file produces many log lines.
                    Log.e(LOG_TAG, "Download count: " + nread);
                    fos.write(buffer, 0, nread);
                }
            } catch (Exception e) {
                // On a read or write failure the connection is closed and the exception goes on to
                // the outer catch. The finally block below still closes both streams first.
                conn.disconnect();
                throw e;
            } finally {
                // The nested finally closes the output stream even when closing the input stream
                // throws.
                try {
                    if (bis != null) {
                        bis.close();
                    }
                } finally {
                    if (fos != null) {
                        fos.close();
                    }
                }
            }
            Log.e(LOG_TAG, "get File: " + tmpPath);

            tmpfile = new File(tmpPath);

            // When the response has no Content-MD5 header, md5 stays empty and the whole checksum
            // step is skipped.
            String md5 = "";
            if (conn.getHeaderFields().containsKey("Content-MD5")) {
                md5 = conn.getHeaderField("Content-MD5");
            }
            Log.e(LOG_TAG, " MD5: " + md5);
            conn.disconnect();

            // Hashes the downloaded temp file in 1 KB blocks and compares the result, as lowercase
            // hex, with the header value.
            if (!TextUtils.isEmpty(md5)) {
                MessageDigest md;
                md = MessageDigest.getInstance("MD5");
                FileInputStream fis = new FileInputStream(tmpfile);
                byte[] dataBytes = new byte[1024];
                int nread2 = 0;
                while ((nread2 = fis.read(dataBytes)) != -1) {
                    md.update(dataBytes, 0, nread2);
                }
                fis.close();
                byte[] mdbytes = md.digest();

                StringBuffer sb = new StringBuffer("");
                for (int i = 0; i < mdbytes.length; i++) {
                    // Adding 0x100 forces three hex digits, so substring(1) keeps a zero-padded
                    // pair. Byte 0x0A gives 266, which is "10a", which becomes "0a".
                    sb.append(Integer.toString((mdbytes[i] & 0xff) + 0x100, 16).substring(1));
                }

                String checksum = sb.toString();
                Log.e(LOG_TAG, "checksum OK." + md5 + "," + checksum);
                // The comparison is exact and case-sensitive. Any difference returns 2 before the
                // rename.
                if (!md5.equals(checksum)) {
                    return 2;
                }
            }

            destFile = new File(destPath);
            // renameTo reports failure by returning false rather than throwing, so the result is
            // checked here.
            boolean status = tmpfile.renameTo(destFile);

            if (!status) {
                return 3;
            }

            // play_c.mp3 in the app's private files directory is the file that both the local and
            // the online path fill as their last audio step.
            String mpThreePath = getActivity().getFilesDir().getAbsolutePath() + File.separator + "play_c.mp3";
            try {
                // Copy the cached file into the app's play file
                Log.d(LOG_TAG, "From threePMPath: " + oldPath);
                Log.d(LOG_TAG, "to   mpThreePath: " + mpThreePath);

                BufferedInputStream bsw = new BufferedInputStream(new FileInputStream(oldPath));
                BufferedOutputStream bse = new BufferedOutputStream(new FileOutputStream(mpThreePath));

                byte[] byteAry = new byte[1024 * 32];
                // Streams oldPath into the play file through a 32 KB buffer, using
                // copyWithBlockSwap with 1024 as its last argument.
                MelnolinFileUtility.copyWithBlockSwap(getActivity(), bsw, bse, byteAry, 1024);

            } catch (Exception e) {
                e.printStackTrace();
                return 4;
            }
        } catch (Exception e) {
            // Both the temp file and the destination are deleted and the request status set to -1
            // before code 5 is returned.
            FileUtility.deleteFile(tmpfile);
            FileUtility.deleteFile(destFile);
            req.setStatus(-1);
            e.printStackTrace();
            return 5;
        }

//          圖片下載
        try {

            // The cover step runs only after the audio step succeeded. Any failure here returns 6,
            // even though the audio is already in place.
            URL url = new URL(currentSong.getImageUrl());
            URLConnection conn = url.openConnection();
            conn.connect();

            InputStream fis = conn.getInputStream();
            BufferedInputStream bis = new BufferedInputStream(fis);
            BitmapResult bmp = BitmapDecoder.decode(getActivity(), bis, true);
            if (bmp.isSuccess()) {
                // The decoded bitmap is written as JPEG to newPath. Only when that save succeeds
                // is the path stored in the feeling-wall preferences.
                boolean isSave = FileUtility.saveBitmap(newPath, bmp.getBitmap(), Bitmap.CompressFormat.JPEG);
                if (isSave) {
                    FeelingWallSharedPreferences sp = new FeelingWallSharedPreferences();
                    sp.restoreData(getActivity());
                    sp.setAlbumPhotoPath(newPath);
                    sp.saveData(getActivity());
                }
                // The bitmap is recycled once saved, since this method does not use it afterwards.
                bmp.getBitmap().recycle();
            }
            bis.close();
            if (fis != null) {
                fis.close();
            }

        } catch (Exception e) {
            e.printStackTrace();
            return 6;
        }

        return 0;

    }

    /**
     * Returns true only when the song has an offline record and both its cover and its audio were
     * copied into downloadDir and then into the play file. A missing record, a missing copy or any
     * exception gives false, and the caller then tries downloadSongOnline.
     */
    private boolean downloadSongFromLocal(Song currentSong) {

        try {

            FileUtility.makeDirectory(downloadDir);
            LocalSong localsong = MelnolinContentManager.getLocalSongById(getActivity().getContentResolver(), currentSong.getGuid());

            // No offline record means there is nothing local to copy.
            if (localsong == null) {
                return false;
            }

            final String oldPath = downloadDir + File.separator + MelnolinFileUtility.toEncryptedName(Song.getPlayablePath(currentSong));
            final String newPath = downloadDir + File.separator + Song.getPlayablePath(currentSong) + ".jpg";
            // The cover is copied from getLyricPath and the audio from getAudioFilePath. Both copies
            // must exist afterwards, or false is returned and the online download is tried.
            String picPath = localsong.getLyricPath();
            String filePath = localsong.getAudioFilePath();

            FileUtility.copyPath(picPath, newPath);
            FileUtility.copyPath(filePath, oldPath);
            // Success is judged by both target files existing after the copies, not by anything
            // copyPath returns.
            if (FileUtility.exists(newPath) && FileUtility.exists(oldPath)) {

                Log.e(LOG_TAG, "downloadSongFeelingWallFromLocal: " + newPath);
                Log.e(LOG_TAG, "downloadSongFeelingWallFromLocal: " + oldPath);

                String mpThreePath = getActivity().getFilesDir().getAbsolutePath() + File.separator + "play_c.mp3";

                Log.d(LOG_TAG, "From threePMPath: " + oldPath);
                Log.d(LOG_TAG, "to   mpThreePath: " + mpThreePath);

                BufferedInputStream bsw = new BufferedInputStream(new FileInputStream(oldPath));
                BufferedOutputStream bse = new BufferedOutputStream(new FileOutputStream(mpThreePath));
                byte[] byteAry = new byte[1024 * 32];
                // Same block-swapping copy into play_c.mp3 as the online path, so both sources
                // leave the play file in the same form.
                MelnolinFileUtility.copyWithBlockSwap(getActivity(), bsw, bse, byteAry, 1024);
                return true;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        Log.e(LOG_TAG, "downloadSongFeelingWallFromLocal: Fail");
        return false;

    }

    /**
     * Podcast items have no album page, so nothing happens for them. For other songs the album id
     * is read from getPodcastId and sent with CD_QUALITY set to false.
     */
    private void openAlbum(Song song) {

        if (Song.isPodcastSong(song)) {
            return;
        }

        AnalyticsTracker.clearPendingScreen();
        // Checked after the pending screen is cleared, so a click that ActionGate reports as rapid
        // is dropped but still clears the pending screen.
        if (ActionGate.isRapidClick()) {
            return;
        }
        // Navigation happens through resultListener, with a bundle built by JumpArgs and the extra
        // keys added below.
        final Bundle args = JumpArgs.buildArgs(3333, 3000);
        args.putString("ALBUM_ID", song.getPodcastId());
        args.putBoolean("CD_QUALITY", false);
        resultListener.onResult(args);
    }

    /**
     * Sends the song description as SINGER_ID in a JumpArgs bundle through resultListener. Unlike
     * openAlbum, it does not skip podcasts.
     */
    private void openArtist(Song song) {
        AnalyticsTracker.clearPendingScreen();
        if (ActionGate.isRapidClick()) {
            return;
        }
        final Bundle args = JumpArgs.buildArgs(3333, 3001);
        args.putString("SINGER_ID", song.getDescription());
        resultListener.onResult(args);
    }

    /**
     * The top panel gets the full panel height. The middle, info and control panels each get 0.9/3
     * of it, so 500 px gives a 500 px top panel and 150 px for each of the others.
     */
    private void layoutControlPanels(float panelHeight) {
        topPanel.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                (int) ((panelHeight)))
        );
        middlePanel.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                (int) ((panelHeight * 0.9f) / 3))
        );
        LinearLayout.LayoutParams infoPanelLayoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                (int) ((panelHeight * 0.9f) / 3));
        // Side margins of 16 dp, converted to pixels for the device density.
        infoPanelLayoutParams.leftMargin = (int) DisplayUtils.dpToPx(
                getActivity(), 16);
        infoPanelLayoutParams.rightMargin = (int) DisplayUtils.dpToPx(
                getActivity(), 16);
        infoPanelLayoutParams.gravity = Gravity.CENTER_VERTICAL;
        infoPanel.setLayoutParams(infoPanelLayoutParams);
        controlPanel.setLayoutParams(new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                (int) ((panelHeight * 0.9f) / 3))
        );
        controlPanel.setGravity(Gravity.CENTER);
    }

    /**
     * The playlist section gets the whole bottomPanelHeight. The title takes its margins from
     * ColumnLayoutHelper metrics: twice the margin on top, one margin on the left and at the
     * bottom.
     */
    private void layoutPlaylist(float bottomPanelHeight) {

        playlistPanel.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                (int) ((bottomPanelHeight)))
        );

        int columnCount = getResources().getInteger(R.integer.default_grid_columns);
        LayoutMetrics metrics = ColumnLayoutHelper.calculate(getContext(), columnCount, 0.05, 0.33);

        final int titleMarginTop = (int) metrics.margin * 2;
        final int titleMarginLeft = (int) metrics.margin;
        final int titleMarginBottom = (int) metrics.margin;

        final LinearLayout.LayoutParams titleParams =
                new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
        titleParams.setMargins(titleMarginLeft, titleMarginTop, 0, titleMarginBottom);

        playlistTitle.setLayoutParams(titleParams);

        // The list gets what remains after the title and its margins. With 1800 px, a 20 px margin
        // and a 60 px title, it is 1800 - (40 + 60 + 20) = 1680 px.
        final float playlistHeight = bottomPanelHeight - (titleMarginTop + DisplayUtils.getViewMeasuredHeight(playlistTitle) + titleMarginBottom);

        // layout the playlist grid
        RecyclerViewUtility.setupLinearLayout(getActivity(), playlistView, 1,
                null, true);

        // The list is inset by one metrics margin on each side and has no top or bottom margin.
        final double spacing = metrics.margin;
        final int listMarginLeft = (int) spacing;
        final int listMarginRight = (int) spacing;
        final int listMarginTop = 0;
        final int listMarginBottom = 0;

        final LinearLayout.LayoutParams listParams =
                new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        (int) playlistHeight);

        listParams.setMargins(listMarginLeft, listMarginTop,
                listMarginRight, listMarginBottom);
        playlistView.setLayoutParams(listParams);
        // Keeps the list from taking focus in touch mode.
        playlistView.setFocusableInTouchMode(false);

    }

    /**
     * While casting, shuffle is switched off on the service and its button disabled, so the cast
     * session plays in list order. Both listeners are registered in either mode.
     */
    private void onServiceConnectedByChromeCast(MediaPlayerService service) {

        Log.e(LOG_TAG, "onServiceConnectedOtherByChromeCast");

        if (service.isShuffleEnabled()) {
            service.toggleShuffleMode();
        }

        updateRepeatShuffleState(service.getRepeatMode(), service.isShuffleEnabled());
        shuffleButton.setEnabled(false);

        service.addPlaybackListener(playerListener);

        // Added together with the local listener, so both the local player and the cast session
        // can report to this fragment.
        service.getChromeCast().addProgressListener(castListener);

        // When a podcast is playing, the empty branch skips every view refresh, including hiding
        // the connecting overlay.
        if (service.isPodcastPlayingNow()) {
        } else {

            updateSubtitle();

            // The control panel is filled from the cast session's state and positions, not from
            // the local player.
            if (service.getChromeCast() != null)
                updateControlPanelForCast(service.getChromeCast());
            // Song info, lyric and list are refreshed only when the service has a current song.
            if (service.getCurrentSong() != null) {
                updateSongInfo(service.getCurrentSong());
                updateLyric(service.getCurrentSong());
                updatePlaylist(service.getPlayList());
            }
            connectingLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Same steps as the cast path, except that shuffle is left as the service has it and the
     * control panel is read from the local player.
     */
    private void onServiceConnectedByMediaPlayer(MediaPlayerService service) {
        Log.e(LOG_TAG, "onServiceConnectedOther_MediaPlayer");

        updateRepeatShuffleState(service.getRepeatMode(), service.isShuffleEnabled());

        service.addPlaybackListener(playerListener);

        service.getChromeCast().addProgressListener(castListener);

        if (service.isPodcastPlayingNow()) {
        } else {
            updateSubtitle();

            if (service.getCurrentMediaPlayer() != null)
                updateControlPanelForPlayer(service.getCurrentMediaPlayer());
            if (service.getCurrentSong() != null) {
                updateSongInfo(service.getCurrentSong());
                updateLyric(getMediaPlayerService().getCurrentSong());
                updatePlaylist(service.getPlayList());
            }
            connectingLayout.setVisibility(View.GONE);
        }
    }

    /**
     * updatePlaylist must run first so that the adapter exists and holds the new list before the
     * current song is read from it at the service's play index.
     */
    private void onPlayListChanged(ArrayList<Song> playlist) {
        Log.e(LOG_TAG, "playListChanged");
        updatePlaylist(playlist);
        Song currentSong = playlistAdapter.getItem(getMediaPlayerService().getPlayIndex());
        updateSongInfo(currentSong);
        updateLyric(currentSong);
        updatePlayingSongHighlight();
    }

    /**
     * The page title is replaced only by a non-empty title. The feeling-wall button appears only
     * when the lyric is non-empty, LyricUtility.isNumberAboveOne accepts the lyric type, and the
     * account's canUseTrialBelowLimit allows it. Otherwise it stays hidden from clearLyricLayout.
     */
    private void setLyricLayout(String songTitle, String lrc, String songLyricType,
                                String songId, boolean hasEditSongRight) {

        if (!isFragmentAlive()) {
            return;
        }

        Log.i(LOG_TAG, "setLyricLayout songLyricType: " + songLyricType);
        if (PlayerFragment.this.songTitle.getText() != songTitle
                && !TextUtils.isEmpty(songTitle)) {
            PlayerFragment.this.songTitle.setText(songTitle);
        }

        // The full lyric view always gets the lyric, even an empty one, so it can show its empty
        // state.
        fullLyricView.updateLyric(songTitle, lrc, songLyricType, songId);

        if (!TextUtils.isEmpty(lrc) && LyricUtility.isNumberAboveOne(songLyricType) && AccountManager2.getInstance()
                .canUseTrialBelowLimit(getActivity())) {
            // lyricText changes only here, so it keeps the last lyric that qualified even after a
            // later song whose lyric does not.
            lyricText = lrc;
            feelingWallButton.setVisibility(View.VISIBLE);
        }

    }

    /**
     * With the second argument true, the transport row goes into loading mode: rewind, previous,
     * next and forward are disabled with their disabled icons, the play/pause toggle is hidden and
     * the progress bar shown. With false, all are enabled and the toggle shows the playing icon
     * when ismplaying is true.
     */
    private void updateSpeedIconStates(boolean ismplaying, boolean isPrepared) {

        if (!isPrepared) {
            Log.e(LOG_TAG, "setPrepareMediaPlayButtonStatus not prepare");
            rewindButton.setVisibility(View.VISIBLE);
            rewindButton.setEnabled(true);
            rewindButton.setImageResource(R.drawable.btn_full_rewind);

            playButton.setVisibility(View.VISIBLE);
            playButton.setEnabled(true);
            playButton.setImageResource(R.drawable.btn_full_previous);

            loadingBar.setVisibility(View.GONE);

            pauseButton.setVisibility(View.VISIBLE);
            pauseButton.setImageResource(R.drawable.btn_full_pause);

            // The pause icon is set first and swapped for the playing variant only while playback
            // runs.
            if (ismplaying) {
                pauseButton.setImageResource(R.drawable.btn_full_pause_playing);
            }

            skipNextButton.setVisibility(View.VISIBLE);
            skipNextButton.setEnabled(true);
            skipNextButton.setImageResource(R.drawable.btn_full_skip_next);

            fastForwardButton.setVisibility(View.VISIBLE);
            fastForwardButton.setEnabled(true);
            fastForwardButton.setImageResource(R.drawable.btn_full_fast_forward);
        }

        if (isPrepared) {
            Log.e(LOG_TAG, "setPrepareMediaPlayButtonStatus prepare");
            rewindButton.setVisibility(View.VISIBLE);
            rewindButton.setEnabled(false);
            rewindButton.setImageResource(R.drawable.btn_full_rewind_disabled);

            playButton.setVisibility(View.VISIBLE);
            playButton.setEnabled(false);
            playButton.setImageResource(R.drawable.btn_full_previous_disabled);

            loadingBar.setVisibility(View.VISIBLE);

            pauseButton.setVisibility(View.GONE);

            skipNextButton.setVisibility(View.VISIBLE);
            skipNextButton.setEnabled(false);
            skipNextButton.setImageResource(R.drawable.btn_full_skip_next_disabled);

            fastForwardButton.setVisibility(View.VISIBLE);
            fastForwardButton.setEnabled(false);
            fastForwardButton.setImageResource(R.drawable.btn_full_fast_forward_disabled);

        }

        // Applied after either branch, so in station mode the previous button stays disabled even
        // when the player is ready.
        if (MediaPlayerService.isStationMode()) {
            playButton.setEnabled(false);
            playButton.setImageResource(R.drawable.btn_full_previous_disabled);
        }

    }

    /**
     * restorePendingScreen and sendScreenName switch the tracked screen to the timer dialog, and
     * the dismiss callback sends the pending screen again. Every settings dialog here uses the
     * same pairing.
     */
    private void showStopTimerDialog() {

        AnalyticsTracker.restorePendingScreen();
        // track
        AnalyticsTracker.sendScreenName(getActivity(), TrackerLabels.settingsPlayTimer);

        MelnolinSettingDialog.showTimerDialog(getMenuDrawerActivity(), new MelnolinSettingDialog.onChoiceItemsListener() {

            @Override
            public void onItemSelected(int itemId, Object track) {
                if (!isFragmentAlive()) {
                    return;
                }

                // The item id is turned into its display label, which is used both for the event
                // and for the toast.
                String label0 = MelnolinSettingDialog.getTimerLabel(getMenuDrawerActivity(), itemId);
                AnalyticsTracker.sendEvent(getMenuDrawerActivity(), TrackEvents.settings, TrackEvents.playTimerStopSettings, null, TrackEvents.create(label0, "播放停止設定項目"), null);

                Toast.makeText(getActivity(), PlayerFragment.this.getString(R.string.Countdown_Timer) + ": " + label0, Toast.LENGTH_LONG).show();
            }

            @Override
            public void onCancel() {
            }

            @Override
            public void onDismiss() {
                AnalyticsTracker.sendPendingScreen(getActivity());
            }

        }, new MelnolinCountdownTimer.OnCountDownListener() {
            @Override
            public void onCountdownTick(String mTextView) {
            }

            @Override
            public void onCountdownFinish() {
            }
        });
    }

    private void showEqualizerDialog() {

        AnalyticsTracker.restorePendingScreen();
        AnalyticsTracker.sendScreenName(getActivity(), TrackerLabels.settingsEqualizer);

        // The cast requires the hosting activity to be a BindPlayerServiceActivity. Any other host
        // throws ClassCastException here.
        MelnolinSettingDialog.showEqualizerDialog((BindPlayerServiceActivity) getActivity(), new MelnolinSettingDialog.onChoiceItemsListener() {

            @Override
            public void onItemSelected(int itemId, Object object) {

                // Only a StyleInfo selection is acted on. Null or any other object returns without
                // an event or navigation.
                if (object == null) {
                    return;
                }

                StyleInfo items = null;
                if (object instanceof StyleInfo) {
                    items = (StyleInfo) object;
                }

                if (items == null) {
                    return;
                }

                String label = items.getLabel();
                AnalyticsTracker.sendEvent(getActivity(), TrackEvents.settings, TrackEvents.equalizer, null, TrackEvents.create(label, "等化器選擇項目"), null);

                // After a style is chosen, a bundle tagged FROM_DIALOG_ID 101 goes to
                // resultListener. The quality dialog sends 100 the same way.
                Bundle args = JumpArgs.buildArgs(3333, 3333);
                args.putInt("FROM_DIALOG_ID", 101);
                resultListener.onResult(args);

            }

            @Override
            public void onCancel() {
            }

            @Override
            public void onDismiss() {
                AnalyticsTracker.sendPendingScreen(getActivity());
            }

        });

    }

    private void showQualityDialog() {

        AnalyticsTracker.restorePendingScreen();
        AnalyticsTracker.sendScreenName(getActivity(), TrackerLabels.settingsSoundQuality);

        // The dialog receives the service as well, unlike the other settings dialogs.
        MelnolinSettingDialog.showQualityDialog(getActivity(), getMediaPlayerService(), new MelnolinSettingDialog.onChoiceItemsListener() {

            @Override
            public void onItemSelected(int position, Object object) {

                AnalyticsTracker.sendEvent(getActivity(), TrackEvents.settings, TrackEvents.audioQualitySettings, null, TrackEvents.forAudioQuality(position), null);

                // 開啟音質設定
                Bundle args = JumpArgs.buildArgs(3333, 3333);
                args.putInt("FROM_DIALOG_ID", 100);
                resultListener.onResult(args);

            }

            @Override
            public void onCancel() {
            }

            @Override
            public void onDismiss() {
                AnalyticsTracker.sendPendingScreen(getActivity());
            }

        });

    }

    /**
     * The list-title row shows only when the service exists and reports a non-empty list title.
     * Otherwise both the row and its text are hidden.
     */
    private void updateSubtitle() {

        if (getMediaPlayerService() != null
                && !TextUtils.isEmpty(getMediaPlayerService()
                .getListTitle())) {
            subtitleLayout.setVisibility(View.VISIBLE);
            subtitleText.setVisibility(View.VISIBLE);
            subtitleText.setText(getMediaPlayerService().getListTitle());
        } else {
            subtitleLayout.setVisibility(View.GONE);
            subtitleText.setVisibility(View.GONE);
        }

    }

    private void showSpeedDialog() {

        AnalyticsTracker.restorePendingScreen();
        AnalyticsTracker.sendScreenName(getActivity(), TrackerLabels.playerSpeedSelect);

        MelnolinSettingDialog.showSpeedDialog(getMenuDrawerActivity(), new MelnolinSettingDialog.onChoiceItemsListener() {

            @Override
            public void onItemSelected(int itemId, Object track) {

                if (!isFragmentAlive()) {
                    return;
                }

                String label = MelnolinSettingDialog.getSpeedLabel(getMenuDrawerActivity(), itemId);

                AnalyticsTracker.sendEvent(getMenuDrawerActivity(), TrackEvents.settings, TrackEvents.selectPlaybackSpeed, null, TrackEvents.create(label, "播放速度"), null);

                Toast.makeText(getActivity(), PlayerFragment.this.getString(R.string.Speed_Title) + ": " + label, Toast.LENGTH_LONG).show();

                // Only the speed icon is updated here, from the chosen label.
                applySpeed(label);

            }

            @Override
            public void onCancel() {
            }

            @Override
            public void onDismiss() {
                AnalyticsTracker.sendPendingScreen(getActivity());
            }

        });

    }

    private void updateQualityBadge(Song song) {

        // INVISIBLE rather than GONE, so the badge keeps its space. It is shown only for source
        // type 2.
        qualityBadge.setVisibility(View.INVISIBLE);

        if (song.getSourceType() == 2) {
            qualityBadge.setVisibility(View.VISIBLE);
        }

    }

    private void updateControlPanelForCast(ChromeCast cast) {

        PlayerState currentState = cast.getPlayerState();
        // The cast client reports durations as long, and they are narrowed to int for the shared
        // panel code.
        int duration = (int) cast.getRemoteMediaClient().getStreamDuration();
        int currentPosition = (int) cast.getRemoteMediaClient().getApproximateStreamPosition();
        // The cast path always reports zero buffering.
        int bufferingPercent = 0;

        updateControlPanel(currentState, duration, currentPosition,
                bufferingPercent, cast.getRemoteMediaClient().isPlaying());

    }

    private void updateControlPanelForPlayer(MyMediaPlayer player) {

        int duration = 0;
        int currentPosition = 0;
        int bufferingPercent = 0;

        PlayerState currentState = player.getState();

        // Duration, position and buffering are read only in the paused, started and completed
        // states. Every other state passes zeros.
        if (currentState == PlayerState.PAUSED
                || currentState == PlayerState.STARTED
                || currentState == PlayerState.PLAYBACK_COMPLETED) {

            duration = player.getDuration();
            currentPosition = player.getCurrentPosition();
            bufferingPercent = player.getBufferingPercent();

        }

        // The player is not asked whether it is playing once it has reached END, and false is used
        // instead.
        boolean isPlaying = (currentState != PlayerState.END) ? player
                .isPlaying() : false;

        updateControlPanel(currentState, duration, currentPosition,
                bufferingPercent, isPlaying);

    }

    private void updateControlPanel(PlayerState currentState, int duration,
                                    int currentPosition, int bufferingPercent, boolean isPlaying) {
        try {
            // Four cases. Ready states enable seeking and show real times. IDLE keeps the buttons
            // active with a disabled, zeroed bar. PREPARING shows loading with the given duration
            // and position. Every other state shows loading with a zeroed bar.
            if (currentState == PlayerState.PAUSED
                    || currentState == PlayerState.STARTED
                    || currentState == PlayerState.PLAYBACK_COMPLETED) {
                Log.e(LOG_TAG, "updateControlPanel Ready");

                updateSpeedIconStates(isPlaying, false);

                fullLyricView.updatePanel(isPlaying, false);

                seekBar.setEnabled(true);
                seekBar.setMax(duration);
                seekBar.setProgress(currentPosition);
                // The buffered share of the duration: 50 percent of 240000 gives a secondary
                // progress of 120000.
                int buffering = (int) ((float) bufferingPercent / 100f * duration);
                seekBar.setSecondaryProgress(buffering);

                currentTimeText.setText(TimeUtils
                        .formatMinutesSeconds(currentPosition));
                durationText.setText(TimeUtils.formatMinutesSeconds(duration));

                // Only the ready states refresh the download icon and the full lyric view controls
                // that depend on it.
                updateFavoriteIcon();

            } else {

                if (currentState == PlayerState.IDLE) {

                    Log.e(LOG_TAG, "updateControlPanel Ready");

                    updateSpeedIconStates(isPlaying, false);

                    fullLyricView.updatePanel(isPlaying, false);

                    seekBar.setEnabled(false);
                    seekBar.setMax(0);
                    seekBar.setProgress(0);
                    seekBar.setSecondaryProgress(0);

                    // IDLE has no track, so both time labels show 00:00 instead of formatting a
                    // zero duration.
                    String formatedTime = "00:00";
                    currentTimeText.setText(formatedTime);
                    durationText.setText(formatedTime);

                } else {

                    if (currentState == PlayerState.PREPARING) {

                        Log.e(LOG_TAG, "updateControlPanel Preparing");

                        updateSpeedIconStates(isPlaying, true);

                        fullLyricView.updatePanel(isPlaying, true);

                        seekBar.setEnabled(false);
                        // While preparing, the bar is disabled but keeps the values passed in. For
                        // the local player these are zeros, but the cast path passes real values.
                        seekBar.setMax(duration);
                        seekBar.setProgress(currentPosition);
                        int buffering = (int) ((float) bufferingPercent / 100f * duration);
                        seekBar.setSecondaryProgress(buffering);

                        currentTimeText.setText(TimeUtils
                                .formatMinutesSeconds(currentPosition));
                        durationText
                                .setText(TimeUtils.formatMinutesSeconds(duration));

                    } else {
                        Log.e(LOG_TAG, "updateControlPanel not Ready");

                        updateSpeedIconStates(isPlaying, true);

                        fullLyricView.updatePanel(isPlaying, true);

                        seekBar.setEnabled(false);
                        seekBar.setMax(0);
                        seekBar.setProgress(0);
                        seekBar.setSecondaryProgress(0);

                        String formatedTime = "00:00";

                        currentTimeText.setText(formatedTime);
                        durationText.setText(formatedTime);

                    }
                }
            }
            // The control panel is made visible only when a branch finished without throwing. A
            // throw skips this line and is only printed.
            controlPanel.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void updatePlayingSongHighlight() {
        String logTag = "updateCurrentPlayingSong";

        Log.e(LOG_TAG, logTag);
        // Nothing to refresh before updatePlaylist has created the adapter.
        if (playlistAdapter == null) {
            return;
        }

        // In station play the adapter's limit position follows the current index, moving forward
        // as songs advance.
        if (MediaPlayerService.isStationPlay()) {
            playlistAdapter.setLimitPosition(getMediaPlayerService().getPlayIndex());
        }

        Log.e(LOG_TAG, "getPlayIndex(): " + String.valueOf(getMediaPlayerService().getPlayIndex()));
        // Redraws every row, so the playing row's highlight moves to the new index.
        playlistAdapter.notifyDataSetChanged();
    }

    private void loadAlbumArt(Song song) {

        try {

            // The large image goes into the square album art and the regular image into the
            // blurred background.
            String albunt = song.getLargeImageUrl();
            String blur = song.getImageUrl();

            LocalSong localSong = MelnolinContentManager
                    .getLocalSongById(getActivity().getContentResolver(),
                            song.getGuid());

            // For an offline song both images come from the local record's getLyricPath, which
            // replaces the two remote urls.
            if (localSong != null) {
                albunt = localSong.getLyricPath();
                blur = localSong.getLyricPath();
            }

            updateQualityBadge(song);

            ImageUtility.loadUrlCentered(getActivity(), albunt, albumArt,
                    R.drawable.placeholder_cover_square, R.drawable.placeholder_cover_square);

            // The blurred background loads only when the background view was found.
            if (getBackgroundImage() != null) {
                ImageUtility.loadBlurred(getActivity(), blur,
                        getBackgroundImage(), R.drawable.placeholder_cover_white, R.drawable.placeholder_cover_white);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    // Marks the download button when the current song is stored locally
    private void updateFavoriteIcon() {
        try {
            // Resets to the plain icon and disabled controls first, so a song that is not stored
            // never keeps the previous song's downloaded state.
            downloadButton.setImageDrawable(getResources().getDrawable(R.drawable.btn_full_download));
            fullLyricView.setControlsEnabled(false);
            if (getMediaPlayerService() != null && getMediaPlayerService().getCurrentSong() != null && MelnolinContentManager
                    .hasLocalSong(getContext().getContentResolver(),
                            getMediaPlayerService().getCurrentSong().getGuid())) {
                downloadButton.setImageDrawable(getResources().getDrawable(R.drawable.btn_full_downloaded));
                fullLyricView.setControlsEnabled(true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void updateDownloadButtons(Song song) {
        // For podcasts the lyric and like buttons become INVISIBLE, keeping their space, and the
        // speed button shows only on tablets. For songs the speed button is always GONE.
        if (Song.isPodcastSong(song)) {
            lyricButton.setVisibility(View.INVISIBLE);
            likeButton.setVisibility(View.INVISIBLE);
            speedButton.setVisibility(View.GONE);
            if (DeviceUtility.isTablet()) {
                speedButton.setVisibility(View.VISIBLE);
            }
        } else {
            lyricButton.setVisibility(View.VISIBLE);
            likeButton.setVisibility(View.VISIBLE);
            speedButton.setVisibility(View.GONE);
        }
    }

    private synchronized void updateRepeatShuffleState(RepeatMode repeatMode,
                                                       boolean enabled) {

        // Reset to 0 and then set, so the shuffle toggle only ever shows 0 or 1.
        shuffleButton.setState(0);
        if (enabled) {
            shuffleButton.setState(1);
        }
        shuffleButton.refreshDrawableState();

        if (repeatMode == RepeatMode.REPEAT_ALL) {
            repeatButton.setState(1);
        } else if (repeatMode == RepeatMode.REPEAT_ONE) {
            repeatButton.setState(2);
        } else if (repeatMode == RepeatMode.NONE) {
            repeatButton.setState(0);
        }
        // Applied after the mapping. For accounts that are not paid, repeat-one shows as state 0
        // even though the service is in REPEAT_ONE.
        if (!AccountManager2.getInstance().isPaidType()
                && repeatMode == RepeatMode.REPEAT_ONE) {
            // free users in single repeat mode are shown 'none repeat mode'
            repeatButton.setState(0);
        }

        repeatButton.refreshDrawableState();

        // Station mode disables both toggles, and any other mode re-enables them. This can undo
        // the disabled shuffle set by the cast paths, which is why those paths disable it again
        // after calling this method.
        if (MediaPlayerService.isStationMode()) {
            repeatButton.setEnabled(false);
            shuffleButton.setEnabled(false);
        } else {
            repeatButton.setEnabled(true);
            shuffleButton.setEnabled(true);
        }

    }

    private void updateSongInfo(Song song) {

        Log.e(LOG_TAG, "updateSongInfo: " + song.getTitle());

        // Button visibility is set before the art and titles, from the podcast check on the song.
        updateDownloadButtons(song);

        // Load album art:
        loadAlbumArt(song);

        // Set author & title:
        if (TextUtils.isEmpty(song.getAuthor())) {
            // With no author, the artist row is cleared so the previous song's artist does not
            // remain.
            songTitle.setText(song.getTitle());
            artistName.setText("");
            // set author name into subtitle attribute of full lyric view
            fullLyricView.setTitles(song.getTitle(), "");
        } else {
            songTitle.setText(song.getTitle());
            artistName.setText(song.getAuthor());

            // set author name into subtitle attribute of full lyric view
            fullLyricView.setTitles(song.getTitle(), song.getAuthor());
        }

        // The speed icon is re-read from the service on every song change.
        updateSpeedIndicator();

    }

    private void updateLyric(Song song) {

        String songId = song.getGuid();
        String songTitle = song.getTitle();
        boolean hasEditSongRight = song.isEpisode();

        Log.e(LOG_TAG, "hasEditSongRight: " + song.getType());

        // Clears the old lyric and hides the feeling-wall button before any lookup, so nothing
        // from the previous song shows while this one loads.
        clearLyricLayout(songTitle);

        // A request still running for the previous song is cancelled and its callback detached, so
        // a late reply cannot overwrite this song's lyric.
        if (lyricTask != null) {
            lyricTask.cancel(true);
            lyricTask.setCallback(null);
        }

        Log.e(LOG_TAG, "updateSongLyric songid:" + songId);

        // Podcasts take their text from getCopyright and the type from getWebUrl, with no database
        // lookup and no request.
        if (Song.isPodcastSong(song)) {
            setLyricLayout(songTitle, song.getCopyright(), song.getWebUrl(), songId, hasEditSongRight);
            return;
        }

        String lrc = "";
        String songLyricType = "";
        // Lookup local lyrics 1st
        Song offlineSong = MelnolinContentManager.getLocalSongById(getActivity()
                .getContentResolver(), songId);
        // The offline-song table is checked first, then the playlist table. Only the first record
        // found supplies the lyric and its type.
        if (offlineSong == null) {
            // Lookup correct 'my song list'
            offlineSong = MelnolinContentManager.getPlaylistSongById(
                    getActivity().getContentResolver(), songId);
        }

        if (offlineSong != null) {
            songLyricType = offlineSong.getWebUrl();
            lrc = offlineSong.getCopyright();
        }

        // A stored non-empty lyric is used directly and no request is made.
        if (!TextUtils.isEmpty(lrc)) {

            setLyricLayout(songTitle, lrc, songLyricType, songId,
                    hasEditSongRight);
        } else {
            // Without a network the layout gets an empty lyric instead of waiting for a request
            // that cannot run.
            if (!DeviceUtility2.isNetworkAvailable(getActivity())) {
                setLyricLayout(songTitle, "", "", songId, hasEditSongRight);
                return;
            }

            // The callback captures this call's songTitle, songId and hasEditSongRight, so it
            // always applies the reply to the song that asked for it.
            MelnolinAsyncTaskApi.Callback callback = new MelnolinAsyncTaskApi.Callback() {
                @Override
                public void onResult(ApiResponse result) {

                    if (!isFragmentAlive()) {
                        return;
                    }

                    // Cleared so that a later updateLyric does not try to cancel a request that
                    // has already finished.
                    PlayerFragment.this.lyricTask = null;

                    if (result.getError() != null) {
                        Log.e(LOG_TAG, "Error lyric: " + result.getError());
                        // An error reply shows the empty lyric state rather than leaving the
                        // cleared layout.
                        setLyricLayout(songTitle, "", "", songId, hasEditSongRight);
                    } else {
                        String lrc = "", songLyricType = "";
                        try {
                            // Both values are read from tags in the XML body: lrc for the text and
                            // lyrics_type for its type.
                            lrc = XmlUtility.extractTagContent(result.getBody(), "lrc");
                            songLyricType = XmlUtility.extractTagContent(result.getBody(), "lyrics_type");
                            Log.e(LOG_TAG, "lyric: " + lrc);
                            // A non-empty lyric is written back to the playlist table and the
                            // offline table, each only when that song has a row there. Any parse
                            // or write exception is printed, and the layout still gets whatever
                            // was parsed.
                            if (lrc != null && !TextUtils.isEmpty(lrc)) {
                                ContentValues values = new ContentValues();
                                values.put("lyc", lrc);
                                values.put("lyc_type", songLyricType);
                                // Update 'my song list' table
                                Song song = MelnolinContentManager
                                        .getPlaylistSongById(getActivity()
                                                .getContentResolver(), songId);
                                if (song != null) {
                                    Log.e(LOG_TAG, "Update SongContract: " + songId);
                                    getActivity().getContentResolver().update(
                                            SongContract.CONTENT_URI, values, "song_id=?",
                                            new String[]{songId});
                                }
                                // The same two values are put back after clearing and used for the
                                // offline table update.
                                values.clear();
                                values.put("lyc", lrc);
                                values.put("lyc_type",
                                        songLyricType);
                                // Update 'my offline song' table
                                LocalSong localSong = MelnolinContentManager
                                        .getLocalSongById(
                                                getActivity().getContentResolver(),
                                                songId);
                                if (localSong != null) {
                                    Log.e(LOG_TAG, "Update LocalSongContract: " + songId);
                                    getActivity().getContentResolver().update(
                                            LocalSongContract.CONTENT_URI,
                                            values, "song_id=?",
                                            new String[]{songId});
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        setLyricLayout(songTitle, lrc, songLyricType, songId, hasEditSongRight);
                    }
                }
            };

            // A request named lrc_info. Its third constructor argument is false.
            lyricTask = new MelnolinAsyncTaskApi(getActivity(), "lrc_info", false) {
                @Override
                public String getTaskName() {
                    return getClass().getName();
                }

                @Override
                public String geLogTag() {
                    return "mLyricInfoAsyncTask";
                }
            };

            lyricTask.setCallback(callback);

            // The query starts with the account's auth query and then adds "songid=<id>&".
            String queryString = AccountManager2.getInstance().buildAuthQuery();
            queryString += "songid=" + songId + "&";
            lyricTask.execute(new String[]{queryString});

        }

    }

    private void updatePlaylist(ArrayList<Song> playlist) {

        // The first call creates the adapter, its row click listener and an ItemTouchHelper. Later
        // calls only replace its items.
        if (playlistAdapter == null) {

            playlistAdapter = new SortPlayingSongRVSODLAdapter(getActivity(),
                    playlist);

            playlistAdapter.setOnClickListener(new PlayingSongListRowClickListener(getActivity(), playlistAdapter));
            playlistView.setAdapter(playlistAdapter);

            boolean dragEnabled = true;
            boolean swipeEnabled = true;
            // The callback gets false for the first flag, because dragEnabled is negated, and true
            // for the second.
            SortTouchHelperCallback callback = new SortTouchHelperCallback(
                    getActivity(), playlistAdapter,
                    !dragEnabled, swipeEnabled);
            ItemTouchHelper touchHelper = new ItemTouchHelper(callback);
            touchHelper.attachToRecyclerView(playlistView);

            // The adapter keeps the touch helper it is attached through.
            playlistAdapter.setItemTouchHelper(touchHelper);

        } else {

            playlistAdapter.setItems(playlist);

        }

        // In station play the adapter is limited at the current index. Otherwise any earlier limit
        // is cleared.
        if (MediaPlayerService.isStationPlay()) {
            playlistAdapter.setLimitPosition(getMediaPlayerService().getPlayIndex());
        } else {
            playlistAdapter.resetLimitPosition();
        }

        playlistAdapter.notifyDataSetChanged();

    }

    private void updateSpeedIndicator() {

        // Without a connected service the icon is left unchanged.
        if (getMediaPlayerService() == null) {
            return;
        }

        float currentSpeed = getMediaPlayerService().getPlaybackSpeed();
        setSpeedIcon(currentSpeed);

    }

    private void setSpeedIcon(float currentSpeed) {
        // Starts at the 1.0 icon, then tests each known speed: 0.5, 0.8, 1, 1.2, 1.5 and 2. A
        // speed that matches none keeps the 1.0 icon.
        speedButton.setImageResource(R.drawable.ic_speed_1_0);
        if (RandomUtility.isApproximatelyEqual(0.5f, currentSpeed)) {
            speedButton.setImageResource(R.drawable.ic_speed_0_5);
        }
        if (RandomUtility.isApproximatelyEqual(0.8f, currentSpeed)) {
            speedButton.setImageResource(R.drawable.ic_speed_0_8);
        }
        if (RandomUtility.isApproximatelyEqual(1f, currentSpeed)) {
            speedButton.setImageResource(R.drawable.ic_speed_1_0);
        }
        if (RandomUtility.isApproximatelyEqual(1.2f, currentSpeed)) {
            speedButton.setImageResource(R.drawable.ic_speed_1_2);
        }
        if (RandomUtility.isApproximatelyEqual(1.5f, currentSpeed)) {
            speedButton.setImageResource(R.drawable.ic_speed_1_5);
        }
        if (RandomUtility.isApproximatelyEqual(2f, currentSpeed)) {
            speedButton.setImageResource(R.drawable.ic_speed_2_0);
        }
    }

    // Parses a speed label with an "x" suffix and updates the speed icon
    private void applySpeed(String speedText) {
        try {
            if (TextUtils.isEmpty(speedText)) {
                return;
            }
            // A label such as "1.5x" becomes "1.5" and then 1.5f, which selects the 1.5 icon. A
            // non-numeric label throws NumberFormatException, which is caught and printed.
            speedText = speedText.replace("x", "");
            setSpeedIcon(Float.valueOf(speedText));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Called first by the worker thread. It empties downloadDir of everything except this song's
     * audio and cover paths, then stores the lyric and the cover path in the feeling-wall
     * preferences.
     */
    void saveFeelingWallCache(String downloadDir, Song song, String lyric) {
        final String oldPath = downloadDir + File.separator + MelnolinFileUtility.toEncryptedName(Song.getPlayablePath(song));
        final String newPath = downloadDir + File.separator + Song.getPlayablePath(song) + ".jpg";

        // clear old song cache
        ArrayList<String> oldSongAry = new ArrayList<String>();
        oldSongAry.add(oldPath);
        oldSongAry.add(newPath);
        // deleteUnlisted keeps only the listed paths, so files left from an earlier song are
        // removed before the new download starts.
        FileUtility.deleteUnlisted(downloadDir, oldSongAry);

        // save feeling wall information
        FeelingWallSharedPreferences sp = new FeelingWallSharedPreferences();
        // The preferences are cleared and then restored before the two values are set, so nothing
        // from the previous song's entries is carried along under these keys.
        sp.clearData(getActivity());
        sp.restoreData(getActivity());
        sp.setLyrics(lyric);
        sp.setAlbumPhotoPath(newPath);
        sp.saveData(getActivity());
    }

    /**
     * Returns false when the fragment, window, resources or lyric views are not available or the
     * bottom bar is already GONE. Otherwise it starts the closing animation and returns true.
     */
    public boolean collapseFullLyric() {
        try {
            if (!isFragmentAlive()) {
                return false;
            }
            if (getActivity().getWindow() == null || getResources() == null) {
                return false;
            }
            if (fullLyricView == null || lyricContainer == null) {
                return false;
            }
            if (fullLyricView.getBottomBarVisibility() == View.GONE) {
                return false;
            }

            fullLyricView.animateBottomBar(false, new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    // The regular lyric container comes back as the animation starts, so it is in
                    // place when the full view slides away.
                    lyricContainer.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    fullLyricView.setBottomBarVisibility(View.GONE);
                    fullLyricView.hidePanel();
                    // Clears the keep-screen-on flag that showFullLyric set.
                    getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

            });

        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

        // -1 keeps scrollState unchanged and never equals 1 or 2, so it passes the equality guard
        // and sends the screen name for the current state again.
        setScrollState(-1);

        return true;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_player;
    }

    @Override
    protected void initFragmentView(final ViewGroup root, LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The cast button is attached here, before the rest of the views, with false as the
        // factory's last argument.
        MediaRouteButton button = (MediaRouteButton) root.findViewById(R.id.media_route_button);
        chromeCastButtonFactory = new ChromeCastMediaRouteButtonFactory();
        chromeCastButtonFactory.attachCastButton(getActivity(), button, false);

        backgroundImage = (ImageView) root.findViewById(R.id.background_image);
        coordinatorLayout = (CoordinatorLayout) root.findViewById(R.id.coordinator_layout);

        scrollView = (NestedScrollView) root.findViewById(R.id.scroll_view);
        lyricContainer = (LinearLayout) root.findViewById(R.id.lyric_container);

        bottomPanel = (LinearLayout) root.findViewById(R.id.bottom_panel);
        backButton = (Button) root.findViewById(R.id.back_button);
        qualityBadge = (RelativeLayout) root
                .findViewById(R.id.quality_badge);
        moreButton = (Button) root.findViewById(R.id.more_button);
        connectingLayout = (RelativeLayout) root
                .findViewById(R.id.layout_connecting);

        albumContainer = (RelativeLayout) root.findViewById(R.id.album_art_container);
        albumArt = (RadiusImageView) root.findViewById(R.id.album_art);

        controlsContainer = (RelativeLayout) root
                .findViewById(R.id.controls_container);
        subtitleLayout = (RelativeLayout) root.findViewById(R.id.layout_subtitle);
        subtitleText = (TextView) root.findViewById(R.id.text_subtitle);
        songTitle = (TextView) root.findViewById(R.id.song_title);
        artistName = (TextView) root.findViewById(R.id.artist_name);
        topPanel = (LinearLayout) root.findViewById(R.id.top_panel);
        middlePanel = (LinearLayout) root.findViewById(R.id.middle_panel);

//    Top Panel Buttons:
        downloadButton = (ImageButton) root.findViewById(R.id.download_button);
        likeButton = (ImageButton) root.findViewById(R.id.favorite_button);
        settingsButton = (ImageButton) root.findViewById(R.id.settings_button);
        speedButton = (ImageButton) root.findViewById(R.id.left_button);
        lyricButton = (ImageButton) root.findViewById(R.id.middle_button);
        feelingWallButton = (ImageButton) root.findViewById(R.id.right_button);

//    Middle Panel
//      Seekbar
        infoPanel = (RelativeLayout) root.findViewById(R.id.info_panel);
        seekBar = (SeekBar) root.findViewById(R.id.seekBar1);
        currentTimeText = (TextView) root
                .findViewById(R.id.text_currentPosition);
        durationText = (TextView) root.findViewById(R.id.text_duration);

//      Control buttons
        controlPanel = (LinearLayout) root.findViewById(R.id.control_panel);
        repeatButton = (TriToggleButton) root.findViewById(R.id.repeat_button);
        shuffleButton = (TriToggleButton) root
                .findViewById(R.id.shuffle_button);

        rewindButton = (ImageButton) root.findViewById(R.id.rewind_button);
        playButton = (ImageButton) root.findViewById(R.id.mediaPlay_button);
        pauseButton = (ImageButton) root.findViewById(R.id.mediaPause_button);
        skipNextButton = (ImageButton) root
                .findViewById(R.id.skipNext_button);
        fastForwardButton = (ImageButton) root
                .findViewById(R.id.fastForward_button);
        loadingBar = (ProgressBar) root.findViewById(R.id.loadingBar);

//    Bottom Panel:
        playlistPanel = (LinearLayout) root
                .findViewById(R.id.layout_playlist);
        playlistView = (RecyclerView) root.findViewById(R.id.playlist_view);
        playlistTitle = (TextView) root.findViewById(R.id.playlist_title);

//    Listeners
        backButton.setOnClickListener(this);
        moreButton.setOnClickListener(this);
        songTitle.setOnClickListener(this);
        artistName.setOnClickListener(this);
        downloadButton.setOnClickListener(this);
        likeButton.setOnClickListener(this);
        settingsButton.setOnClickListener(this);
        speedButton.setOnClickListener(this);
        lyricButton.setOnClickListener(this);
        feelingWallButton.setOnClickListener(this);
        shuffleButton.setOnClickListener(this);
        repeatButton.setOnClickListener(this);
        rewindButton.setOnClickListener(this);
        playButton.setOnClickListener(this);
        pauseButton.setOnClickListener(this);
        skipNextButton.setOnClickListener(this);
        fastForwardButton.setOnClickListener(this);

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Seeks only when the thumb is released, so dragging does not send a seek for each
                // step.
                if (seekBar != null && getMediaPlayerService() != null) {
                    getMediaPlayerService().seekTo(seekBar.getProgress());
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {
                // Fires for programmatic progress changes as well, so the time label follows both
                // dragging and playback updates.
                currentTimeText.setText(TimeUtils
                        .formatMinutesSeconds(progress));
            }
        });

        // initLayout runs before fullLyricView exists and only touches the views found above.
        initLayout(DisplayUtils.getUsableHeight(getActivity()));

        // The full lyric view wraps the same root and reports its clicks to this fragment's
        // onClick.
        fullLyricView = new FullLyricView(getActivity(), root);
        fullLyricView.setOnClickListener(this);

        // A TextView must be selected for marquee scrolling to run.
        songTitle.setSelected(true);
        artistName.setSelected(true);

    }

    @Override
    protected void updateFragmentView(Bundle savedInstanceState) {

        Log.e(LOG_TAG, "updateFragmentView");
        // Every view update reconnects to the service, registering the listeners and refreshing
        // all panels.
        onServiceConnectedOther(getMediaPlayerService());
    }

    public void onServiceConnectedOther(MediaPlayerService service) {
        String currentJob = "onServiceConnectedOther";
        Log.e(LOG_TAG, currentJob);
        // Requires a live fragment and a bound service. Otherwise nothing is registered.
        if (!isFragmentAlive()) {
            Log.e(LOG_TAG, "!isLiveFragment()");
            return;
        }

        if (getMediaPlayerService() == null) {
            Log.e(LOG_TAG, "getMediaService() == null");
            return;
        }

        // The full lyric view gets the service before either path adds listeners that may update
        // it.
        fullLyricView.setMediaPlayerService(getMediaPlayerService());

        // The cast path is chosen when ChromeCast reports casting as available for this context.
        // Otherwise the local player path is used.
        if (ChromeCast.isCastAvailable(getContext())) {

            onServiceConnectedByChromeCast(service);

        } else {

            onServiceConnectedByMediaPlayer(service);

        }
    }

    public void setScrollState(int state) {

        if (!isFragmentAlive()) {
            return;
        }

        // A repeated state is ignored so the same screen name is not sent twice.
        // setScrollState(-1) gets past this check on purpose.
        if (scrollState == state) {
            return;
        }

        if (state != -1) {
            scrollState = state;
        }

        // Expanded sends the radio or general player screen depending on station mode. Collapsed
        // sends the now-playing screen.
        if (STATE_EXPANDED == scrollState) {
            if (MediaPlayerService.isStationMode()) {
                AnalyticsTracker.sendScreenName(getActivity(), TrackerLabels.playerRadio);
            } else {
                AnalyticsTracker.sendScreenName(getActivity(), TrackerLabels.playerGeneral);
            }
        } else {
            AnalyticsTracker.sendScreenName(getActivity(), TrackerLabels.playerNowPlaying);
        }

    }

    @Override
    public void onClick(View view) {
        // Clicks are ignored without an activity, a service or a current song, because every
        // branch needs them.
        final FragmentActivity activity = getActivity();

        if (activity == null) {
            return;
        }

        if (getMediaPlayerService() == null) {
            return;
        }
        // A one-element list with the current song, used for the download limit count and the
        // download call.
        ArrayList<Song> songAry = new ArrayList<>();
        Song currentSong = getMediaPlayerService().getCurrentSong();

        if (currentSong == null) {
            return;
        }
        songAry.add(currentSong);

        Bundle args;
        switch (view.getId()) {

            case R.id.favorite_button:
            case R.id.mLyricPlayerAddSongToPlayListImageButton:

                AnalyticsTracker.clearPendingScreen();
                if (ActionGate.isRapidClick()) {
                    return;
                }

                // Accounts without a pay type id get alert code 9112 instead of navigation.
                if (AccountManager2.getInstance().hasNoPayTypeId()) {
                    MelnolinAlert noPayTypeIdAlert = new MelnolinAlert();
                    noPayTypeIdAlert.createDialogForCode(activity, 9112).show();
                    return;
                }

                if (DownloadChecks.checkNetworkAndLogin(activity)) {
                    args = JumpArgs.buildArgs(3333, 3004);
                    resultListener.onResult(args);
                }

                break;

            case R.id.rewind_button:
                if (ActionGate.isRapidClick()) {
                    return;
                }

                try {
                    // The position is read only for the analytics event, inside a try, so a
                    // failure here does not stop the 15-second seek below.
                    int cursecond = getMediaPlayerService().getCurrentMediaPlayer().getCurrentPosition();
                    TrackItem param3 = TrackEvents.create(String.valueOf(cursecond), "按下按鈕前的目前進度條時間");

                    AnalyticsTracker.sendEvent(getActivity(), TrackEvents.player, TrackEvents.back15Sec, TrackEvents.forPodcastChannel(currentSong), param3, TrackEvents.forSongItem(currentSong));

                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Seeks 15000 back. The fast-forward branch passes +15000 the same way.
                getMediaPlayerService().forwardOrBack(-15000);
                break;

            case R.id.settings_button:
                if (ActionGate.isRapidClick()) {
                    return;
                }
                showStopTimerDialog();
                break;

            case R.id.download_button:
            case R.id.mLyricPlayerDownloadImageButton:
                // The checks run in order: playback allowed, download limit for one song, not
                // already downloaded, network and login. Any failure stops without a download.
                if (!ActionGate.checkCanPlay(activity)) {
                    break;
                }

                if (!DownloadChecks.checkDownloadLimit(activity, songAry.size())) {
                    break;
                }

                if (DownloadChecks.checkSongDownloaded(activity, currentSong)) {
                    break;
                }

                if (!DownloadChecks.checkNetworkAndLogin(activity)) {
                    break;
                }

                // Songs that may not be downloaded get a toast instead.
                if (currentSong.isDownloadable()) {
                    DownloadMusicHelper.downloadSongs(activity, songAry);
                } else {
                    Toast.makeText(getActivity(), getString(R.string.No_Download_Right),
                            Toast.LENGTH_SHORT).show();
                }

                break;

            case R.id.right_button:
                if (ActionGate.isRapidClick()) {
                    return;
                }

                if (!DeviceUtility2.isNetworkAvailable(getActivity())) {
                    MelnolinAlert.showConfirmDialog(getActivity(), getString(R.string.m9_1_6), null);
                    return;
                }

                // Accounts without a pay type id get alert code 9111.
                if (AccountManager2.getInstance().hasNoPayTypeId()) {
                    MelnolinAlert noPayTypeIdAlert = new MelnolinAlert();
                    noPayTypeIdAlert.createDialogForCode(getActivity(), 9111).show();
                    return;
                }

                getMediaPlayerService().pausePlayback(); // pause first
                // The loading view is shown and the shared downloadDir set before the thread
                // starts, because the thread reads that static field at once.
                showDefaultLoading();
                downloadDir = MelnolinFileUtility.getFwwDir(getActivity());

                // A click while a thread is already running only pauses and shows loading again.
                if (downloadThread == null) {
                    downloadThread = new FellingWallDownloadSongThread(currentSong);
                    downloadThread.start();
                }
                break;

            case R.id.fastForward_button:
                if (ActionGate.isRapidClick()) {
                    return;
                }

                try {
                    int cursecond = getMediaPlayerService().getCurrentMediaPlayer().getCurrentPosition();
                    TrackItem param3 = TrackEvents.create(String.valueOf(cursecond), "按下按鈕前的目前進度條時間");

                    AnalyticsTracker.sendEvent(getActivity(), TrackEvents.player, TrackEvents.forward15Sec, TrackEvents.forPodcastChannel(currentSong), param3, TrackEvents.forSongItem(currentSong));

                } catch (Exception e) {
                    e.printStackTrace();
                }

                getMediaPlayerService().forwardOrBack(15000);
                break;

            case R.id.mFullLyricCloseButton:
                collapseFullLyric();
                break;

            case R.id.mFullLyricMoreButton:
            case R.id.more_button:
                // The menu items are rebuilt from the current song on every click. The popup
                // itself is created once and then refreshed.
                ArrayList<MenuItemTag> items = MelnolinPopupWindowUtility.buildLocalSongMenu(getActivity(), getMediaPlayerService().getCurrentSong());
                if (popupWindow == null) {
                    popupWindow = MelnolinPopupWindowUtility.createPopup(getActivity(), items, popupClickListener);
                } else {
                    MelnolinPopupWindowUtility.refreshPopup(popupWindow, items);
                }

                // Anchored on moreButton even when the click came from the full lyric view's more
                // button.
                MelnolinPopupWindowUtility.showPopupSafely(getActivity(), moreButton, popupWindow.getPopupWindow(), Gravity.CENTER, 0, 0);
                break;

            case R.id.middle_button:
                showFullLyric(currentSong);
                break;
            case R.id.mLyricPlayerCloseImageButton:
                fullLyricView.showPanel(getActivity());
                break;

            case R.id.mLyricPlayerNextImageButton:
            case R.id.skipNext_button:
                if (ActionGate.isRapidClick()) {
                    return;
                }

                if (view.getId() == R.id.skipNext_button) {
                    AnalyticsTracker.sendEvent(getActivity(), TrackEvents.player, TrackEvents.nextTrack, TrackEvents.forPodcastChannel(currentSong), TrackEvents.playPageKey, TrackEvents.forSongItem(currentSong));
                } else {
                    AnalyticsTracker.sendEvent(getActivity(), TrackEvents.player, TrackEvents.nextTrack, TrackEvents.forPodcastChannel(currentSong), TrackEvents.lyricsPagePlayer, TrackEvents.forSongItem(currentSong));
                }

                // When playNext returns false, forceCircular(true) is called on the service.
                boolean skipSuccess2 = getMediaPlayerService().playNext();
                if (!skipSuccess2) {
                    getMediaPlayerService().forceCircular(true);
                }
                break;

            case R.id.mLyricPlayerOpenImageButton:
                fullLyricView.dismissPanel(getActivity());
                break;

            case R.id.mLyricPlayerPlayPauseImageButton:
            case R.id.mediaPause_button:
                if (ActionGate.isRapidClick()) {
                    return;
                }

                boolean isPlaying;
                // togglePlayPause returns the new playing state. True is tracked as play and false
                // as pause.
                isPlaying = getMediaPlayerService().togglePlayPause();

                TrackItem playAction = TrackEvents.play;

                if (!isPlaying) {
                    playAction = TrackEvents.pause;
                }

                TrackItem from = TrackEvents.playPageKey;

                if (view.getId() == R.id.mLyricPlayerPlayPauseImageButton) {
                    from = TrackEvents.lyricsPagePlayer;
                }

                AnalyticsTracker.sendEvent(getActivity(), TrackEvents.player, playAction, TrackEvents.forPodcastChannel(currentSong), from, TrackEvents.forSongItem(currentSong));
                break;

            case R.id.mLyricPlayerPreviousImageButton:
            case R.id.mediaPlay_button:
                if (ActionGate.isRapidClick()) {
                    return;
                }

                // In station play the previous button does nothing, not even send the event.
                if (MediaPlayerService.isStationPlay()) {
                    break;
                }

                if (view.getId() == R.id.mediaPlay_button) {
                    AnalyticsTracker.sendEvent(getActivity(), TrackEvents.player, TrackEvents.previousTrack, TrackEvents.forPodcastChannel(currentSong), TrackEvents.playPageKey, TrackEvents.forSongItem(currentSong));
                } else {
                    AnalyticsTracker.sendEvent(getActivity(), TrackEvents.player, TrackEvents.previousTrack, TrackEvents.forPodcastChannel(currentSong), TrackEvents.lyricsPagePlayer, TrackEvents.forSongItem(currentSong));
                }

                // When playPrevious returns false, forceCircular(false) is called, the mirror of
                // the next-track branch.
                boolean skipSuccess = getMediaPlayerService().playPrevious();

                if (!skipSuccess) {
                    getMediaPlayerService().forceCircular(false);
                }
                break;

            case R.id.mLyricPlayerTextSizeBarImageButton:
                fullLyricView.setEmptyViewVisible(true);
                break;
            case R.id.mLyricPlayerTextSizeBarPressedImageButton:
                fullLyricView.setEmptyViewVisible(false);
                break;

            case R.id.back_button:
                getActivity().onBackPressed();
                break;

            case R.id.artist_name:
                AnalyticsTracker.sendEvent(getActivity(), TrackEvents.tapPlayPageArtistLink, null, null, TrackEvents.forSongwriter(currentSong.getDescription()), null);
                openArtist(currentSong);
                break;

            case R.id.song_title:
                openAlbum(currentSong);
                break;

            case R.id.repeat_button:
                if (ActionGate.isRapidClick()) {
                    return;
                }
                // The mode is read after cycling, so the event records the new repeat mode.
                getMediaPlayerService().cycleRepeatMode();
                AnalyticsTracker.sendEvent(getActivity(), TrackEvents.playPage, TrackEvents.forRepeatMode(getMediaPlayerService().getRepeatMode()), null, null, null);
                break;

            case R.id.shuffle_button:
                if (ActionGate.isRapidClick()) {
                    return;
                }
                // Likewise the shuffle state is read after toggling.
                getMediaPlayerService().toggleShuffleMode();
                AnalyticsTracker.sendEvent(getActivity(), TrackEvents.playPage, TrackEvents.forPlayOrder(getMediaPlayerService().isShuffleEnabled()), null, null, null);
                break;

            case R.id.left_button:
                if (ActionGate.isRapidClick()) {
                    return;
                }
                showSpeedDialog();
                break;

            default:
                break;
        }

    }

    public void showFullLyric(Song song) {

        // Rapid clicks are dropped before any tracking or animation.
        if (ActionGate.isRapidClick()) {
            return;
        }

        // The view is tracked and its cover loaded before the animation, so the cover is in place
        // when it appears.
        fullLyricView.trackLyricView(song.getGuid());
        fullLyricView.loadCover(song);

        fullLyricView.animateBottomBar(true, new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                fullLyricView.setBottomBarVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The regular lyric container is hidden only once the full view is fully shown.
                lyricContainer.setVisibility(View.GONE);
                fullLyricView.setLoadingVisible(true);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        // Keeps the screen on while the full lyric view is open. collapseFullLyric clears the flag
        // again.
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        AnalyticsTracker.sendScreenName(getActivity(), TrackerLabels.playerLyrics);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Removes the listeners added by the service-connected paths, so the service stops calling
        // into this destroyed fragment.
        if (getMediaPlayerService() != null) {
            getMediaPlayerService().removePlaybackListener(playerListener);
            getMediaPlayerService().getChromeCast().removeProgressListener(castListener);
        }

        System.gc();

    }


    public void initLayout(float viewHeight) {

        if (!isFragmentAlive()) {
            return;
        }

        // A height equal to the stored one means the layout is already done.
        if (RandomUtility.isApproximatelyEqual(getHeight(), viewHeight)) {
            Log.e(LOG_TAG, "initLayout no need");
            return;
        }

        // Heights below the usable screen height are rejected and leave the stored height
        // unchanged.
        if (viewHeight < DisplayUtils.getUsableHeight(getActivity())) {
            Log.e(LOG_TAG, "initLayout invalid: " + viewHeight);
            return;
        }

        setHeight(viewHeight);

        float screenWidth = DisplayUtils.getScreenWidth(getActivity());

        Log.e(LOG_TAG, "initLayout:\t" + getHeight());

        // With a 2000 px height, albumHeight is 1500 px, which also limits the album art's scroll
        // scaling.
        float albumHeight = getHeight() * EXPANDED_RATIO;

        float actionBarSize = DisplayUtils.getAttrDimensionPixelSize(
                getActivity(), com.airbnb.lottie.R.attr.actionBarSize);
        float screenRatio = DisplayUtils.getScreenRatio(getActivity());
        // Screens with a ratio above 0.6 use the wide album percentage. The container side is the
        // screen width times that resource's value, so 1000 px at 0.8 gives 800 px.
        float albumContainerSize = screenWidth
                * ((screenRatio > 0.6) ? DisplayUtils
                .getIntegerPercent(getResources(),
                        R.integer.player_album_percent_wide)
                : DisplayUtils.getIntegerPercent(getResources(),
                R.integer.player_album_percent));

        // Space left for the controls container. With 1500 px of album area, a 150 px action bar
        // and an 800 px container, it is 550 px.
        float playlistHeight = albumHeight - actionBarSize
                - albumContainerSize;
        float controlPanelsHeight = getHeight() * COLLAPSED_RATIO;
        float bottomPanelHeight = getHeight() - controlPanelsHeight;
        // About 0.6 of the control panels' height: 500 px gives about 300 px, which is added to
        // both the lyric container and the playlist section.
        float tmpHeight = 0.59999996f * controlPanelsHeight;
        // With a 2000 px height this gives 2000 + 2000 - 500 + 300 = 3800 px, taller than the
        // screen so the page can scroll.
        float lyricContainerHeight = getHeight() + getHeight()
                - controlPanelsHeight + tmpHeight;

        scrollView.setLayoutParams(new CoordinatorLayout.LayoutParams(
                CoordinatorLayout.LayoutParams.MATCH_PARENT, CoordinatorLayout.LayoutParams.MATCH_PARENT));

        lyricContainer.setLayoutParams(new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, (int) (lyricContainerHeight)));

        LinearLayout.LayoutParams albumContainerParams = new LinearLayout.LayoutParams(
                (int) albumContainerSize, (int) albumContainerSize);
        albumContainerParams.gravity = Gravity.CENTER;
        albumContainer.setLayoutParams(albumContainerParams);

        controlsContainer.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, (int) playlistHeight));

        layoutControlPanels(controlPanelsHeight);

        // The playlist section gets the bottom height plus the extra share: 1500 + 300 = 1800 px.
        layoutPlaylist(bottomPanelHeight + tmpHeight);

        ScrollScaleViewOnScrollChangeListener listener = new ScrollScaleViewOnScrollChangeListener(
                albumArt, albumHeight) {
            @Override
            public void onScrolled(NestedScrollView view, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {

                Log.e(ScrollScaleViewOnScrollChangeListener.TAG,
                        "onAfterScaleScrollViewChange " + scrollY);

                int nowState = STATE_COLLAPSED;

                // Offsets below a quarter of the stored height count as expanded. With 2000 px,
                // scrollY 499 is expanded and 500 is collapsed.
                if (scrollY < (getHeight() * COLLAPSED_RATIO)) {
                    nowState = STATE_EXPANDED;
                }

                setScrollState(nowState);
            }
        };
        // Scales the album art around the bottom centre of its container.
        listener.setScalePivotXY(albumContainerSize / 2, albumContainerSize);
        scrollView.setOnScrollChangeListener(listener);

    }

    private ImageView getBackgroundImage() {
        return backgroundImage;
    }

    public float getHeight() {
        return height;
    }

    private void setHeight(float height) {
        this.height = height;
    }

    /**
     * Prepares the current song's files for the feeling-wall screen off the UI thread, then posts
     * the result back to it.
     */
    class FellingWallDownloadSongThread extends Thread {

        private Song mSong;

        public FellingWallDownloadSongThread(Song song) {
            this.mSong = song;
        }

        @Override
        public void run() {
            try {

                // The old cache is cleared and the lyric saved before any copy or download, so a
                // failed run leaves only this song's entries.
                saveFeelingWallCache(downloadDir, mSong, lyricText);

                int result = 0;
                // The local copy is tried first. Only when it fails does the online download run,
                // and its code decides the result.
                if (!downloadSongFromLocal(mSong)) {
                    result = downloadSongOnline(mSong);
                }

                // No UI work is posted once the fragment is gone, and the check is repeated inside
                // the posted runnable.
                if (!isFragmentAlive()) {
                    return;
                }

                final int finalResult = result;

                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!isFragmentAlive()) {
                            return;
                        }

                        // The non-cancelable loading is shown for every result code. Only 0 then
                        // sends the SONG bundle through resultListener.
                        showNonCancelableLoading();

                        switch (finalResult) {
                            case 0:
                                final Bundle args = JumpArgs.buildArgs(3333, 8000);
                                args.putParcelable("SONG", mSong);
                                resultListener.onResult(args);
                                break;
                        }
                    }
                });

            } catch (Exception e) {
                Log.w(LOG_TAG, e.toString());
            }

            // Reached after success, early return or a caught exception, so a later click can
            // start a new thread.
            downloadThread = null;
        }

    }

    /**
     * Cast-session callbacks. They reuse the local listener's update methods, with the control
     * panel read from the cast session.
     */
    public ChromeCastPlaybackListener castListener = new ChromeCastPlaybackListener() {

        @Override
        public void onPlaylistUpdated(ChromeCast chromeCast, ArrayList<Song> playList, int playIndex) {
            if (!isFragmentAlive()) {
                return;
            }

            onPlayListChanged(playList);
        }

        @Override
        public void onSongChanged(ChromeCast chromeCast, Song song) {

            if (!isFragmentAlive()) {
                return;
            }

            updateSubtitle();
            // The control panel is filled from the cast session, the only difference from the
            // local onSongChanged.
            updateControlPanelForCast(chromeCast);
            updateSongInfo(song);
            updateLyric(song);
            updatePlayingSongHighlight();

            fullLyricView.loadCover(song);
        }

        @Override
        public void onSessionEnded() {
            Log.e(LOG_TAG, "onChromeCastSessionEnding");
            isFragmentAlive();
        }

        @Override
        public void onStatusChanged(ChromeCast chromeCast, PlayerState newState) {
            if (!isFragmentAlive()) {
                return;
            }
            updateControlPanelForCast(chromeCast);
        }

        @Override
        public void onVolumeChanged(ChromeCast chromeCast, int progress) {
            if (!isFragmentAlive()) {
                return;
            }
            // The value reported here moves the seek bar, the time label and the lyric highlight
            // together.
            seekBar.setProgress(progress);
            currentTimeText.setText(TimeUtils.formatMinutesSeconds(progress));
            fullLyricView.highlightLyric(progress);
        }

        @Override
        public void onLoadingChanged(RepeatMode repeatMode,
                                     boolean shuffleState) {

            if (!isFragmentAlive()) {
                return;
            }

            if (getMediaPlayerService() == null) {
                return;
            }

            // Each time this fires, shuffle is switched off on the service and its button
            // disabled, matching the cast connect path.
            if (getMediaPlayerService().isShuffleEnabled()) {
                getMediaPlayerService().toggleShuffleMode();
            }

            // Refreshed after the toggle, so the button shows the service's state after shuffle
            // was switched off.
            updateRepeatShuffleState(repeatMode,
                    getMediaPlayerService().isShuffleEnabled());

            shuffleButton.setEnabled(false);
        }

        @Override
        public boolean onCustomMessage(PlayerErrorType type, String extra,
                                       Bundle extras) {
            // Returns false, so these messages are not consumed here.
            return false;
        }

    };

}
