/*
 * Handles taps inside song lists: a tap on a row plays the adapter's songs starting at the tapped
 * position, a tap on the menu icon opens a popup of song actions, and a tap on the video icon
 * opens the music-video player. The popup's items depend on the play source type and playlist
 * scope given at construction. A second listener handles the chosen popup item, running checks
 * before it adds, downloads, shares, navigates or deletes. Playlist deletion calls a server API
 * first and only then changes the local song and playlist tables. The playlist id, the reused
 * popup holder and the loading dialog are kept as instance state and shared by these paths.
 */
package com.melnolin.gPhone.listener;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import app.checks.DownloadChecks;

import com.tordenia.ui.RecyclerViewAdapter.RecyclerViewBaseAdapter;
import com.tordenia.ui.RecyclerViewAdapter.RecyclerViewListAdapter;
import com.tordenia.utility.DeviceUtility2;
import com.melnolin.MelnolinApi.ApiResponse;
import com.melnolin.Tracker.AnalyticsTracker;
import com.melnolin.Tracker.TrackEvents;
import com.melnolin.Tracker.TrackItem;
import com.melnolin.account.AccountManager2;
import com.melnolin.gPhone.R;
import com.melnolin.gPhone.activity.BottomPlayerActivity;
import com.melnolin.gPhone.activity.EXOPlayerActivity;
import com.melnolin.gPhone.activity.MenuDrawerActivity;
import com.melnolin.gPhone.exception.DuplicateLoginExceptionHandlerActivity;
import com.melnolin.gPhone.fragment.AddSongToPlaylistFragment;
import com.melnolin.gPhone.fragment.AlbumInfoFragment;
import com.melnolin.gPhone.fragment.PlaylistScope;
import com.melnolin.gPhone.fragment.PodcastInfoFragment;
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
import com.melnolin.provider.PlaylistContract;
import com.melnolin.provider.SongContract;
import com.melnolin.restapi.SetSongListApi;

import dialog.DialogHelper;

import menu.MenuItemTag;

import java.util.ArrayList;

/**
 * One instance is attached to the row root, the menu icon and the video icon of list items, and
 * onClick tells them apart by view id.
 */
public class UiListSongClickListener implements OnClickListener {

	private static final String TAG = UiListSongClickListener.class.getSimpleName();

	private Activity mActivity;
	/**
	 * Starts as an empty string and is replaced only through setPlaylistId; it feeds the playback
	 * bundle, the click tracking and the server-side delete.
	 */
	private String mPlaylistId = ""; // playlist id
	private RecyclerViewBaseAdapter mRecyclerViewBaseAdapter = null;
	private PlaySourceType mSongClickType = null;
	private PlaylistScope mPlaylistType = null;
	/**
	 * Always reassigned from DialogHelper.toggleLoading's return value, so the same dialog
	 * instance is shown and later hidden.
	 */
	private AlertDialog mLoadingAlertDialog = null;
	/**
	 * Built on the first popup request and then reused, with only its items refreshed on later
	 * requests.
	 */
	private PopupListHolder mMelnolinPopupWindow = null;

	/**
	 * Time of the last accepted row click, fed back through ActionGate to reject rapid repeat
	 * taps.
	 */
	private long mLastClickTime;

	/**
	 * The playlist scope stays null here, so a PLAYLIST-source tap takes the plain playSongs path
	 * at the branch in onClick.
	 */
	public UiListSongClickListener(Activity activity, 
			RecyclerViewBaseAdapter rbAdapter, PlaySourceType sourceType) {
		mActivity = activity;
		mRecyclerViewBaseAdapter = rbAdapter;
		mSongClickType = sourceType;
	}

	/**
	 * The extra scope decides both the popup menu variant and whether playback gets the
	 * editable-playlist bundle.
	 */
	public UiListSongClickListener(Activity activity,
			RecyclerViewBaseAdapter rbAdapter, PlaySourceType sourceType,
			PlaylistScope playlistType) {
		this(activity, rbAdapter, sourceType);
		mPlaylistType = playlistType;
	}

	@Override
	public void onClick(View v) {

		// Runs for every view id, before any action is taken.
		DeviceUtility2.hideKeyboard(mActivity);

		ArrayList<Song> songs = null;

		switch (v.getId()) {
		case R.id.song_list_item_root_layout:
			// The pair's first value says the tap came too soon, and its second is the time to
			// store for the next check; it is stored even when the tap is rejected.
			Pair<Boolean, Long> intervals = ActionGate.checkClickInterval(mLastClickTime);
			mLastClickTime = intervals.second;
			if (intervals.first) {
				Log.e(TAG, "Click Fast");
				return;
			}
			if (mRecyclerViewBaseAdapter == null) {
				// doing nothing
				return;
			}

			// Only a RecyclerViewListAdapter supplies the song list; any other adapter type leaves
			// songs null, and the tap ends at the null check below.
			if (mRecyclerViewBaseAdapter instanceof RecyclerViewListAdapter) {
				RecyclerViewListAdapter listAdapter = (RecyclerViewListAdapter) mRecyclerViewBaseAdapter;
				songs = (ArrayList<Song>) listAdapter.getItems();
			}

			int playbackIndex = 0;
			if (v.getTag() == null) {
				return;
			}

			// The row's tag holds its position in the adapter's list.
			playbackIndex = (Integer) v.getTag();

			if (songs == null) {
				return;
			}

			// With a single-song list the stored tag is ignored, so index 0 is played whatever
			// position was tagged.
			if (songs.size() == 1) {
				playbackIndex = 0;
			}

			// A stale position past the list end, e.g. tag 5 on a 5-song list, ends the tap
			// without playing.
			if (playbackIndex >= songs.size()) {
				return;
			}

			// Because && binds tighter than ||, this reads as (id not null AND PLAYLIST AND scope
			// MY_RECENTLY or MY_EDIT) OR RECENTLY OR COLLECT_SONG. A RECENTLY source therefore
			// takes this branch whatever its scope, while PLAYLIST with scope null does not. The
			// empty default id passes the null test.
			if (getPlaylistId() != null
					&& mSongClickType == PlaySourceType.PLAYLIST
					&& (mPlaylistType == PlaylistScope.MY_RECENTLY || mPlaylistType == PlaylistScope.MY_EDIT)
					|| (mSongClickType == PlaySourceType.RECENTLY
					|| mSongClickType == PlaySourceType.COLLECT_SONG)) {

				// The bundle passes the playlist id, a can-delete flag set to true, and the scope
				// along with the playback request.
				Bundle bundle = new Bundle();
				bundle.putString("KEY_PLAYLIST_ID", getPlaylistId());
				bundle.putBoolean("KEY_CAN_DELETE_SONG", true);
				bundle.putSerializable("KEY_ENUM_PLAYLIST_TYPE", mPlaylistType);

				MediaPlayerHelper.playSong(mActivity, songs, playbackIndex, bundle);
			} else {
				MediaPlayerHelper.playSongs(mActivity, songs, playbackIndex);
			}
			// The tracked song is the one at the final, possibly forced-to-zero, index.
			trackSongClick(mActivity, mSongClickType, songs.get(playbackIndex), getPlaylistId());
			break;

		case R.id.song_list_play_image:
			showPopupWindow(v);
			break;

		case R.id.song_list_mv_image:
			// The video icon's tag holds the whole Song, not a position.
			Song song = (Song) v.getTag();
			String path = TrackEvents.getLocalSongPath(song);
			// The analytics event is sent only when a local path exists, but the player starts
			// either way.
			if (!TextUtils.isEmpty(path)) {
				AnalyticsTracker.sendEvent(mActivity, TrackEvents.playVideo,
						TrackEvents.singleSong, null, null,
						TrackEvents.create(path, "影片檔名"));
			}
			EXOPlayerActivity.startWithMv(mActivity, song.getSongId(), song.getMvId());
			break;

		default:
			break;
		}
	}

	/**
	 * Handles a chosen popup item; its tag carries the menu id and the Song the popup was built
	 * for.
	 */
	private OnClickListener mPopupWindowOnClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// The label lets the nested checks leave the switch; a plain break inside these if
			// blocks also leaves it, so both reach the dismiss call.
			based:
			switch (v.getId()) {
			case R.id.mOPWLinearLayout:

				MenuItemTag tag = (MenuItemTag) v.getTag();
				if (tag == null) {
					break;
				}

				Object object = tag.data;
				// Items whose data is not a Song are ignored, though the popup is still dismissed.
				if (object == null || !(object instanceof Song)) {
					break;
				}

				long menuId = tag.id;
				Song song = (Song) object;

				if (menuId == R.id.ID_menuAddPlayingSongList) { // add to now playing queue
					// The cast requires the hosting activity to be a MenuDrawerActivity, and the
					// bottom player is shown first if it is not ready.
					BottomPlayerActivity menuDrawerActivity = (MenuDrawerActivity) mActivity;
					if (!menuDrawerActivity.isBottomPlayerReady()) {
						menuDrawerActivity.showBottomPlayer(false);
					}

					String songId = "";
					if (song != null) {
						songId = song.getSongId();
					}

					// Song items are tracked by track id; podcast episodes swap in the podcast
					// category and an item id.
					TrackItem playInfo = TrackEvents.singleSong;
					TrackItem item = TrackEvents.forTrack(songId);

					if (Song.isPodcastSong(song)) {
						playInfo = TrackEvents.podcastItem;
						item = TrackEvents.forItem(songId);
					}

					// The song is appended only if nothing is playing or a different song is
					// current, so choosing the current song adds no duplicate and sends no event.
					if (menuDrawerActivity.getCurrentSong() == null ||
							!menuDrawerActivity.getCurrentSong().getSongId().equals(song.getSongId())) {
						MediaPlayerHelper.appendSong(menuDrawerActivity, song);
						AnalyticsTracker.sendEvent(menuDrawerActivity, TrackEvents.addToPlayQueue, playInfo, null, null, item);
					}
				} else if (menuId == R.id.ID_menuAddSongToPlaylist) { // add to playlist
					AnalyticsTracker.sendEvent(mActivity, TrackEvents.tapAddPlaylist, TrackEvents.singleSong, null, null, TrackEvents.forTrack(song.getSongId()));
					// The tap itself is tracked before the network and login check, so the event
					// is recorded even when the action is blocked.
					if (!DownloadChecks.checkNetworkAndLogin(mActivity)) {
						break;
					}
					// An account with no pay type gets an alert built from a numeric code instead
					// of the playlist picker.
					if (AccountManager2.getInstance().hasNoPayTypeId()) {
						new MelnolinAlert().createDialogForCode(mActivity, 9112).show();
						break based;
					}
					AddSongToPlaylistFragment.startWithSong(mActivity, song);

				} else if (menuId == R.id.ID_menuDownloadSong) { // download
					AnalyticsTracker.sendEvent(mActivity, TrackEvents.addOfflineSong, TrackEvents.singleSong, null, null, TrackEvents.forTrack(song.getSongId()));
					ArrayList<Song> songs = new ArrayList<Song>();
					songs.add(song);
					// The checks short-circuit in order: play permission, the download limit for
					// one song, not already downloaded, a single track, then network and login;
					// the download starts only if all of them pass.
					if (ActionGate.checkCanPlay(mActivity)
							&& DownloadChecks.checkDownloadLimit(mActivity, songs.size())
							&& !DownloadChecks.checkSongDownloaded(mActivity, song)
							&& song.isSingle()
							&& DownloadChecks.checkNetworkAndLogin(mActivity)) {
						Log.e(TAG, "song_size:" + songs.get(0).getSongSize());
						DownloadMusicHelper.downloadSongs(mActivity, songs);
					}
				} else if (menuId == R.id.ID_menuShare) { // share song
					if (!DownloadChecks.checkNetworkAndLogin(mActivity)) {
						break based;
					}

					ShareUtility.showShareDialog(mActivity, song.getSongId(), ShareUtility.SHARE_EVENT_TYPE_2);
				} else if (menuId == R.id.ID_menuAlbum) { // go to album
					if (!DownloadChecks.checkNetworkAndLogin(mActivity)) {
						break based;
					}
					AlbumInfoFragment.openAlbumInfo((FragmentActivity)mActivity, song.getAlbumId());
				} else if (menuId == R.id.ID_menuSinger) { // go to singer
					if (!DownloadChecks.checkNetworkAndLogin(mActivity)) {
						break based;
					}
					AnalyticsTracker.sendEvent(mActivity, TrackEvents.tapSingleListArtistPage, null, null, TrackEvents.forSongwriter(song.getSingerId()), null);
					SingerInfoFragment.show(mActivity, song.getSingerId());
				} else if (menuId == R.id.ID_menuDeleteSongRecently) { // delete local song
					removeSongLocally(song);
					AnalyticsTracker.sendEvent(mActivity, TrackEvents.deleteSong, TrackEvents.singleSong, null, null, TrackEvents.forTrack(song.getSongId()));
				} else if (menuId == R.id.ID_menuDeleteSongLocal) { // remove offline song
					// The offline copy is removed by song id, and the event type and item kind
					// switch between podcast episode and song.
					String songId = song.getSongId();
					MelnolinContentManager.deleteOfflineSong(mActivity, songId);
					AnalyticsTracker.sendEvent(
							mActivity,
							Song.isPodcastSong(song) ? TrackEvents.deleteUnit : TrackEvents.deleteSong,
							Song.isPodcastSong(song) ? TrackEvents.podcastItem : TrackEvents.singleSong,
							null,
							null,
							Song.isPodcastSong(song) ? TrackEvents.forItem(songId) : TrackEvents.forTrack(songId));
				} else if (menuId == R.id.ID_menuDeleteSong) { // delete song from playlist
					// The server delete runs asynchronously, so this event is sent before its
					// result is known.
					deleteSongFromPlaylist(song);
					AnalyticsTracker.sendEvent(mActivity, TrackEvents.deleteSong, TrackEvents.singleSong, null, null, TrackEvents.forTrack(song.getSongId()));
				} else if (menuId == R.id.ID_menuPodcast) { // go to podcast
					PodcastInfoFragment.launch((MenuDrawerActivity) mActivity, song.getAlbumId(), song.getFeedUrl());
				}

				break;
			}

			// Reached after every branch, so any tap inside the popup closes it.
			mMelnolinPopupWindow.getPopupWindow().dismiss();
		}
	};

	/**
	 * delete song from playlist.
	 */
	private void deleteSongFromPlaylist(final Song song) {
		// Returns with no API call and no loading dialog when the network or login check fails or
		// no playlist id is set.
		if (!DownloadChecks.checkNetworkAndLogin(mActivity)) {
			return;
		}

		if (TextUtils.isEmpty(getPlaylistId())) {
			return;
		}

		// The song is removed by sending the playlist back to the server without it; the local
		// rows change only after success is reported.
		new SetSongListApi(mActivity, "SetPlayList") {

			// CALL SERVER API TO DELETE SONG IN PLAYLIST WITH EXCLUDED SONGS.
			// IF THIS API SUCCESS, TO DELETE SONG IN LOCAL DATABASE.
			final ArrayList<Song> deleteSongArrayList = new ArrayList<Song>();

			@Override
			public String[] preprocessParams(String... params) {
				// The list is rebuilt from local rows of this playlist, excluding every row with
				// the deleted song's id and kept in sort_index order.
				ArrayList<Song> temArray = new ArrayList<Song>();
				
				Cursor c = mActivity.getContentResolver().query(SongContract.CONTENT_URI, null, "playlist_id =? AND song_id !=?", new String[]{getPlaylistId(), song.getSongId()}, "sort_index ASC");
				if (c == null) {
					// With no cursor, the original empty parameters are passed on unchanged.
					return params;
				}
				Log.e("menu", "get playlist count:" + c.getCount());
				c.moveToFirst();
				while (!c.isAfterLast()) {
					temArray.add(SongContract.fromCursor(c));
					c.moveToNext();
				}
				c.close();
								
				// This list carries the deleted song from the request step to onResult, so
				// preprocessParams has to run before the result arrives.
				deleteSongArrayList.add(song);
				
				// The remaining songs and the playlist id are serialized into the single request
				// parameter.
				String jsonData = SetSongListApi.buildSongListXml(mActivity, temArray, getPlaylistId());
				String[] newParam = new String[1];
				newParam[0] = jsonData;
				return newParam;
			}

			@Override
			public void onResult(SetSongListApi.Result output, ApiResponse response) {
				// Results arriving after the activity has started finishing are dropped.
				if (mActivity.isFinishing()) {
					return;
				}

				// A transport or API error hides the loading dialog and shows a short toast.
				if (response.getError() != null) {
					mLoadingAlertDialog = DialogHelper.toggleLoading(
							mActivity, mLoadingAlertDialog, false);
					Toast.makeText(mActivity, "刪除失敗", Toast.LENGTH_SHORT).show();

				} else if (output.isSuccess) {
					
					if (TextUtils.isEmpty(getPlaylistId())) {
						return;
					}
					// The playlist row's ts column is set to the server timestamp returned in the
					// result.
					Uri playlistUri = Uri.withAppendedPath(PlaylistContract.CONTENT_URI, getPlaylistId());
					ContentValues values = new ContentValues();
					values.put("ts", output.timestamp);
					mActivity.getContentResolver()
							.update(playlistUri, values, null, null);
					for (Song currentSong : deleteSongArrayList ) {
						// Local rows are deleted by row id, so only the exact row of the tapped
						// song is removed here.
						Uri uri = Uri.withAppendedPath(SongContract.CONTENT_URI, String.valueOf(currentSong.getRowId()));
						mActivity.getContentResolver().delete(uri, null, null);
						Log.e(TAG, "Delete song: " + currentSong.getRowId());
					}
					mLoadingAlertDialog = DialogHelper.toggleLoading(
							mActivity, mLoadingAlertDialog, false);

				} else {
					mLoadingAlertDialog = DialogHelper.toggleLoading(
							mActivity, mLoadingAlertDialog, false);
					Toast.makeText(mActivity, "刪除失敗", Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onDuplicateLogin(Context context) {
				DuplicateLoginExceptionHandlerActivity.switchUi(context);
			}
		}.execute(new String[0]);
		// The loading dialog is turned on after the request is started, and onResult turns it off.
		mLoadingAlertDialog = DialogHelper.toggleLoading(mActivity, mLoadingAlertDialog, true);
	}

	/**
	 * delete song from Song table.
	 */
	private void removeSongLocally(Song song) {
		// Deletes every Song table row whose playlist_id equals the fixed first argument and whose
		// song_id is this song's id.
		mActivity.getContentResolver().delete(
				SongContract.CONTENT_URI, "playlist_id=? AND song_id=? ",
				new String[] { "ABC-123", song.getSongId() });
	}

	/**
	 * Maps the play source type, and for PLAYLIST also the scope, to a menu builder; an unmatched
	 * type returns the empty list created here.
	 */
	private ArrayList<MenuItemTag> buildPopupItems(Context context, Song song,
			PlaySourceType songClickType, PlaylistScope playlistType) {
		ArrayList<MenuItemTag> menuItemTags = new ArrayList<MenuItemTag>();
		boolean isSingle = song.isSingle();

		if (songClickType == PlaySourceType.PLAYLIST) {
			// For example, PLAYLIST with scope MY_EDIT uses buildVideoMenu, and PLAYLIST with any
			// other scope uses buildSongMenu.
			if (playlistType == PlaylistScope.MY_EDIT) {
				menuItemTags = MelnolinPopupWindowUtility.buildVideoMenu(context, song, isSingle);
			} else {
				menuItemTags = MelnolinPopupWindowUtility.buildSongMenu(context, song, isSingle);
			}
		} else if (songClickType == PlaySourceType.JFYRec) {
			menuItemTags = MelnolinPopupWindowUtility.buildCommonMenu(context, song, isSingle);
		} else if (songClickType == PlaySourceType.ALBUM) {
			menuItemTags = MelnolinPopupWindowUtility.buildAlbumMenu(context, song, isSingle);

		} else if (songClickType == PlaySourceType.HOT_SONG) {
			menuItemTags = MelnolinPopupWindowUtility.buildHistoryMenu(context, song, isSingle);

		} else if (songClickType == PlaySourceType.SINGER_HOT_SONG) {
			menuItemTags = MelnolinPopupWindowUtility.buildExtendedMenu(context, song, isSingle);
		} else if (songClickType == PlaySourceType.ALL_MY_SONG) {
			menuItemTags = MelnolinPopupWindowUtility.buildEditMenu(context, song, isSingle);
		} else if (songClickType == PlaySourceType.ALL_MY_SONG_SINGER) {
			menuItemTags = MelnolinPopupWindowUtility.buildOnlineMenu(context, song, isSingle);
		} else if (songClickType == PlaySourceType.ALL_MY_SONG_ALBUM) {
			menuItemTags = MelnolinPopupWindowUtility.buildCompactMenu(context, song, isSingle);
		} else if (songClickType == PlaySourceType.SEARCH_RESULT_SONG) {
			menuItemTags = MelnolinPopupWindowUtility.buildLibraryMenu(context, song, isSingle);
		} else if (songClickType == PlaySourceType.COLLECT_SONG) {
			// 我的最愛
			menuItemTags = MelnolinPopupWindowUtility.buildAuxMenu(context, song, isSingle);
		} else if (songClickType == PlaySourceType.RECENTLY) {
			// 最近播放
			menuItemTags = MelnolinPopupWindowUtility.buildFullMenu(context, song, isSingle);
		} else if (songClickType == PlaySourceType.LOCAL_SONG){
			// This is the only branch that builds its menu without the single-track flag.
			menuItemTags = MelnolinPopupWindowUtility.buildSongOptionsMenu(context, song);
		}
		
		return menuItemTags;
	}

	/**
	 * 
	 * @param v can't null
	 */
	private void showPopupWindow(View v) {
		// The menu icon's tag is expected to be the row's Song; without one, nothing is shown.
		Song song = (Song) v.getTag();

		if (song == null ) {
			return;
		}
		
		ArrayList<MenuItemTag> menuItemTags = buildPopupItems(
				mActivity, song, mSongClickType, mPlaylistType);

		// The first call creates the popup with mPopupWindowOnClickListener attached, and later
		// calls only swap in the new items.
		if (mMelnolinPopupWindow == null) {

			mMelnolinPopupWindow = MelnolinPopupWindowUtility.createPopup(
					mActivity, menuItemTags, mPopupWindowOnClickListener);

		} else {
			MelnolinPopupWindowUtility.refreshPopup(mMelnolinPopupWindow, menuItemTags);
		}

		// The popup is anchored to the tapped icon, centered with no offset.
		MelnolinPopupWindowUtility
				.showPopupSafely(mActivity, v, mMelnolinPopupWindow.getPopupWindow(),
						Gravity.CENTER, 0, 0);
	}

	/**
	 * track song when song in list be clicked.
	 * @param context
	 * @param itemPlaySourceType
	 * @param song clicked song.
	 * @param playlistId the playlist id.
	 */
	protected void trackSongClick(Context context, PlaySourceType itemPlaySourceType, Song song, String playlistId) {
		// A null context or song, or a NONE source type, sends nothing.
		if (context == null || song == null) {
			return;
		}
		String songId = song.getSongId();
		String songWriterId = song.getSingerId();
		String albumId = song.getAlbumId();

		if (itemPlaySourceType == PlaySourceType.NONE) {
			return;
		}

		// Every tracked list click is sent as an add-to-play-queue event, with list play as the
		// default click source.
		TrackItem event = TrackEvents.addToPlayQueue;
		TrackItem playInfo = null;
		TrackItem clickSource = TrackEvents.listPlay;
		TrackItem playSource = null;
		TrackItem item = null;

		switch (itemPlaySourceType) {
		// Both search types clear the click source and send only the single-song category and
		// track id.
		case SEARCH_RESULT_All_SONG:
			playInfo = TrackEvents.singleSong;
			clickSource = null;
			item = TrackEvents.forTrack(songId);
			break;

		case SEARCH_RESULT_SONG:
			playInfo = TrackEvents.singleSong;
			clickSource = null;
			item = TrackEvents.forTrack(songId);
			break;

		case SINGER_HOT_SONG:
			playInfo = TrackEvents.artistHotListPage;
			item = TrackEvents.forTrack(songId);
			playSource = TrackEvents.forSongwriter(songWriterId);
			break;

		case HOT_SONG:
			playInfo = TrackEvents.ranking;
			item = TrackEvents.forTrack(songId);
			playSource = TrackEvents.forSongwriter(songWriterId);
			break;

		case ALBUM:
			playInfo = TrackEvents.albumKey;
			item = TrackEvents.forTrack(songId);
			playSource = TrackEvents.forAlbum(albumId);
			break;

		case PLAYLIST:
			playInfo = TrackEvents.playlistKey;
			item = TrackEvents.forTrack(songId);
			playSource = TrackEvents.forPlaylist(playlistId);
			break;

		case JFYRec:
			playInfo = TrackEvents.albumBelongsToYou;
			item = TrackEvents.forTrack(songId);
			playSource = TrackEvents.forPersonal(playlistId);
			break;

		case RECENTLY:
			playInfo = TrackEvents.recentPlay;
			item = TrackEvents.forTrack(songId);
			break;

		case ALL_MY_SONG_ALBUM:
			playInfo = TrackEvents.allSongsFilterAlbumResult;
			playSource = TrackEvents.forAlbum(albumId);
			item = TrackEvents.forTrack(songId);
			break;

		case ALL_MY_SONG_SINGER:
			playInfo = TrackEvents.allSongsFilterArtistResult;
			playSource = TrackEvents.forSongwriter(songWriterId);
			item = TrackEvents.forTrack(songId);
			break;

		// COLLECT_SONG sends no play-info category, only a songwriter source and the track id.
		case COLLECT_SONG:
			playInfo = null;
			playSource = TrackEvents.forSongwriter(songWriterId);
			item = TrackEvents.forTrack(songId);
			break;

		// For example, an offline podcast episode is sent as offline units with an item id, while
		// other local songs are sent as offline songs with a track id.
		case LOCAL_SONG:
			if (Song.isPodcastSong(song)) {
				playInfo = TrackEvents.playOfflineUnits;
				item = TrackEvents.forItem(songId);
			} else {
				playInfo = TrackEvents.playOfflineSongs;
				item = TrackEvents.forTrack(songId);
			}
			break;
		
		// Source types not listed above send no event.
		default:
			return;
		}

		AnalyticsTracker.sendEvent(
				context, 
				event, 
				playInfo,
				clickSource,
				playSource,
				item);
	}

	public String getPlaylistId() {
		return mPlaylistId;
	}

	public void setPlaylistId(String playlistId) {
		mPlaylistId = playlistId;
	}
}
