/*
 * Starts and feeds the media player services from screens. It checks a song against CheckRunner
 * rules, fetches album, singer, playlist or song data through async API classes when needed, and
 * hands the resulting song list to a service as an Intent. Many play paths end in playSongList,
 * which refuses a list with no valid song and otherwise sends PLAY_NEW_LIST and reveals the bottom
 * player. The methods from sendLegacyAction on address the MediaPlayerService of this package; all
 * earlier ones address the imported one. The only static state is the log tag.
 */
package com.melnolin.gPhone.service;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import app.checks.CheckRunner;
import app.checks.OfflineCheck;
import app.checks.PlaylistSongCheck;
import app.checks.SongStorageCheck;
import com.melnolin.gPhone.R;
import com.tordenia.utility.DeviceUtility2;
import com.melnolin.MelnolinApi.ApiResponse;
import com.melnolin.MelnolinApi.EnumMelnolinTagParser;
import com.melnolin.account.AccountManager2;
import com.melnolin.account.AccountPrefs;
import com.melnolin.gPhone.activity.BottomPlayerActivity;
import com.melnolin.gPhone.exception.DuplicateLoginExceptionHandlerActivity;
import com.melnolin.gPhone.fragment.PlaylistScope;
import com.melnolin.gPhone.view.MelnolinAlert;
import com.melnolin.model.LastPlayList;
import com.melnolin.model.Song;
import com.melnolin.model.SpecifyPlayAction;
import com.melnolin.provider.MelnolinContentManager;
import com.melnolin.restapi.AlbumInfoApi;
import com.melnolin.restapi.MelnolinParseTagApi;
import com.melnolin.restapi.SingerInfoApi;
import com.melnolin.restapi.SongInfoApi;
import com.melnolin.service.MediaPlayerService;
import dialog.DialogHelper;

import java.util.ArrayList;

public class MediaPlayerHelper {
	
	/**
	 * Log tag used by every method: the simple class name, MediaPlayerHelper.
	 */
	private static String TAG = MediaPlayerHelper.class.getSimpleName();

	/**
	 * Sends the imported service a start request carrying its CLOSE action. Any exception from
	 * building or starting the Intent is printed and swallowed, so callers get no failure signal.
	 */
	public static void startPlayerService(Context context) {
		try {
			Intent bindIntent = new Intent(context, MediaPlayerService.class);
			bindIntent.setAction(MediaPlayerService.CLOSE);
			context.startService(bindIntent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 *  append song to list tail
	 */
	public static void appendSong (Activity ac, Song s) {
		// A null song is ignored before any check runs.
		if (s == null) {
			return;
		}
	
		// Only the storage check runs here. A non-null result from showFirstFailure stops the
		// append before any service call.
		CheckRunner runner = new CheckRunner();
		runner.addChecker(new SongStorageCheck(ac, s));
        if (runner.showFirstFailure(ac) != null) {
        	return;
        }
            
		
		// While a station is playing, the song is not appended. It becomes a new one-song list
		// played from index 0, which also shows the player if the song passes isValidType.
		if (MediaPlayerService.isServiceRunning(ac) && MediaPlayerService.isStationPlay()) {
			Log.e(TAG, "appendSongToList1");
			ArrayList<Song> tmp = new ArrayList<Song>();
			tmp.add(s);
			MediaPlayerHelper.playSongList(ac, tmp, 0);
			
		} else if (MediaPlayerService.isServiceRunning(ac)) {	//service on : just append to playlist
			// The running service gets the song as a one-element list under ARGS_PLAY_LIST, stored
			// as a Serializable extra, with the APPEND_SONG_TO_LIST action. The player view is not
			// shown on this path.
			Log.e(TAG, "appendSongToList2");
			ArrayList<Song> list = new ArrayList<Song>();
			list.add(s);
			
			Bundle extrasData = new Bundle();
			extrasData.putSerializable(MediaPlayerService.ARGS_PLAY_LIST, list);
			
			Intent intent = new Intent(ac, MediaPlayerService.class);
			intent.setAction(MediaPlayerService.APPEND_SONG_TO_LIST);
			intent.putExtras(extrasData);
			ac.startService(intent);
            
		} else {	//no service : start service with the song
			Log.e(TAG, "appendSongToList3");
			// With no service running, nothing starts and no message is shown if the account is
			// offline or there is no network.
			if (!AccountManager2.getInstance().isOffline()) {
				// Podcast songs play from the object already held. Other songs are fetched again
				// by guid through playSongById before they play.
				if(DeviceUtility2.isNetworkAvailable(ac)){
					if(Song.isPodcastSong(s)){
						Log.e(TAG, "appendSongToList4");
						ArrayList<Song> list = new ArrayList<Song>();
						list.add(s);
						MediaPlayerHelper.playSongList(ac, list, 0);
					}
					else{
						Log.e(TAG, "appendSongToList5");
						playSongById(ac, s.getGuid()); 
					}
				}
			}
		}
	}
	
	/**
	 * Returns how many songs pass isValidType by starting from the size and subtracting one per
	 * invalid song; the list itself is left unchanged. Example: 5 songs of which 2 are invalid
	 * gives 5 - 2 = 3. A null list throws before result is set, so it yields 0. If an element
	 * throws mid-loop, the partial count is returned.
	 */
	private static int countPlayableSongs (ArrayList<Song> songList) {
		
		int result = 0;

		try {

			result = songList.size();
		
			Log.e(TAG, "1.checkAllSongRight:" + result);

			for (int i = songList.size() - 1; i >= 0; --i) {
				if (!songList.get(i).isValidType()) {
					result--;
					Log.e(TAG, " --- checkAllSongRight remove ---");
					Log.e(TAG, "checkAllSongRight remove:" + songList.get(i).getTitle());
					Log.e(TAG, "checkAllSongRight remove:" + songList.get(i).getGuid());
					Log.e(TAG, "checkAllSongRight remove:" + songList.get(i).getPosition());
				}
			}
			
			Log.e(TAG, "2.checkAllSongRight:" + result);

		}catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}

	/**
	 * Only turns shuffle on, never off. With a live service it toggles only when shuffle is
	 * currently disabled; with no service it stores true under the SETTINGS_MEDIAPLAYER_SHUFFLE
	 * preference instead.
	 */
	public static void toggleShuffle(Context context, MediaPlayerService mediaPlayerService) {
		if (mediaPlayerService != null) {
			if (!mediaPlayerService.isShuffleEnabled()) {
				mediaPlayerService.toggleShuffleMode();
			}
		} else {
			AccountPrefs.getInstance().putBoolean(context, "SETTINGS_MEDIAPLAYER_SHUFFLE", true);
		}
	}

	/**
	 * Shows a loading dialog, requests the album by id and, in the callback, plays its songs from
	 * the first one. An API error or an empty song list ends with a toast. Any exception inside
	 * the callback is printed, and nothing plays.
	 */
	public static void playAlbum (final Activity act, final String albumId, final boolean boFlac) {
		
		if (act.isFinishing()) {
			return;
		}

		// The returned dialog is kept so the callback can dismiss this same instance.
		final AlertDialog mLoadingAlertDialog = DialogHelper.toggleLoading(act, null, true);
		(new AlbumInfoApi(act) {
			@Override
			public void onResult(Result result, ApiResponse apiResponse) {
				
				try {
					// When the activity is finishing, the callback returns before dismissing the
					// dialog.
					if (act.isFinishing()) {
						return;
					}
					
					DialogHelper.toggleLoading(act, mLoadingAlertDialog, false);

					if (apiResponse.getError() != null) {
						Toast.makeText(act, "專輯資訊有錯誤產生", Toast.LENGTH_SHORT).show();
						return;
					}

					if (result.album.getSongs() == null
							|| result.album.getSongs().size() <= 0) {
						Toast.makeText(act, "此專輯，無可播放歌曲", Toast.LENGTH_SHORT).show();
						return;
					}

					// With boFlac set, every album song gets source type 2 before the list is
					// handed on. The songs are changed in place.
					if (boFlac) {
						for(Song song : result.album.getSongs()){
							song.setSourceType(2);
						}
					} 
					
					MediaPlayerHelper.playSongList(act, result.album.getSongs(), 0);

				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onDuplicateLogin(Context context) {
				DuplicateLoginExceptionHandlerActivity.switchUi(context);
			}

		}).request(albumId);
	}
	
	/**
	 * With boFromServer false, the songs come from the local content provider; otherwise a
	 * tag-parsing API call fetches them. Any exception while building or sending the request is
	 * caught and printed. For example, a null playlistId throws at length() in the debug log.
	 */
	public static void playPlaylist (final Activity act, final String playlistId, boolean boFromServer) {
		
		try {
			Log.e(TAG, "playOnPlaylist");
			Log.d(TAG, "playlistId:" + playlistId + " size:" + playlistId.length());
			
			if (!boFromServer) {
				
				Log.i(TAG, "playlist is updated ");
				ArrayList<Song> songList = MelnolinContentManager.listPlaylistSongs(act.getContentResolver(), playlistId);
				if (songList != null && songList.size() > 0) {
					MediaPlayerHelper.playSongList(act, songList, 0);
				}
				else{
					Toast.makeText(act, "此歌單，無可播放歌曲! 請檢查網路狀況、歌單內容。", Toast.LENGTH_SHORT).show();
				}
				return;
			}
			
			// The query carries the account uid and the playlist id. The parser is asked for
			// song_item entries of type SONG under the song_playlist task.
			final String requestParams = String
					.format("from=android&userid=%s&playlistid=%s&",
							AccountManager2.getInstance().getUid(), playlistId);
			MelnolinParseTagApi api;
			api = new MelnolinParseTagApi(act, "song_playlist",
					EnumMelnolinTagParser.SONG, new String[] { "song_item" }) {

				@Override
				public void onParsed(Result<? extends Parcelable> result,
						ApiResponse apiResponse) {
				
					if (act.isFinishing()) {
						return;
					}
					
					if (apiResponse.getError() != null) {
						Toast.makeText(act, "歌單資訊有錯誤產生", Toast.LENGTH_SHORT).show();
						return;
					}
					
					if(result != null){
					
						Log.e(TAG, "size:" +result.xmlTagObjectClassList.size());
						if(result.xmlTagObjectClassList != null){
							 // The parsed list is cast unchecked to ArrayList<Song> and played
							 // from index 0 through playSongList, which rejects it if no song is
							 // valid.
							 MediaPlayerHelper.playSongList(act, (ArrayList<Song>)result.xmlTagObjectClassList, 0);
						}
						
					
					}
				}

				@Override
				public void onDuplicateLogin(Context context) {
					DuplicateLoginExceptionHandlerActivity.switchUi(context);
				}

				@Override
				public String getTaskName() {
					return "playOnPlaylist";
				}
			};

			api.requestUrl(requestParams);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Resumes the last saved queue at its saved index with ACTION_PLAY_ON_RESTORE; unlike the
	 * other play paths, it does not bring up the player view. A null record, an empty list or an
	 * index at or past the end is only logged.
	 */
	public static void restorePlayback (Context ac, LastPlayList lastPlayList) {

		Log.e(TAG, "playOnRestore");
		if (lastPlayList == null) {
			Log.e(TAG, "playOnRestore null");
			return;
		}

		ArrayList<Song> list = lastPlayList.getSongs();
		int index = lastPlayList.getIndex();
		SpecifyPlayAction playAction = lastPlayList.getAction();

		if (list != null && list.size() > 0 && index < list.size()) {
			
			Song song = list.get(index);
			// check song and get message
			CheckRunner runner = new CheckRunner();
			boolean boInStorage = MelnolinContentManager.getLocalSongById(ac.getContentResolver(), song.getGuid()) != null;
			// The offline check is added only for a song that is stored locally, in offline mode.
			if (boInStorage && AccountManager2.getInstance().isOffline()) {
				runner.addChecker(new OfflineCheck(ac, AccountManager2.getInstance().getOfflineSetting()));
			}
			if (runner.showFirstFailure(ac) != null ) {
				return;
			}

			// The saved play action survives only if it matches the song at the saved index;
			// otherwise null is passed on.
			playAction = SpecifyPlayAction.matchesSong(song, playAction) ? playAction : null;
			startPlayback(ac, MediaPlayerService.ACTION_PLAY_ON_RESTORE, list, index, playAction, "");
			

		} else {
			Log.e(TAG, "playOnRestore songList error");
		}
	}

	/**
	 * Follows playAlbum's flow for a singer, with two differences: the loading dialog is dismissed
	 * before the finishing check, and a null singer counts as an error. There is no flac option
	 * and no exception catch.
	 */
	public static void playSinger (final Activity act, String singerId) {
		
		if (act.isFinishing()) {
			return;
		}
		
		final AlertDialog mLoadingAlertDialog = DialogHelper.toggleLoading(act, null, true);
		(new SingerInfoApi(act) {
			@Override
			public void onResult(Result result, ApiResponse apiResponse) {
			
				DialogHelper.toggleLoading(act, mLoadingAlertDialog, false);
				
				if (act.isFinishing()) {
					return;
				}
				
				if (apiResponse.getError() != null || result.singer == null) {
					Toast.makeText(act, "歌手資訊有錯誤產生", Toast.LENGTH_SHORT).show();
					return;
				}
				
				if (result.singer.getSongs() != null && result.singer.getSongs().size() > 0 ) {
					MediaPlayerHelper.playSongList(act, result.singer.getSongs(), 0);
				}else{
					Toast.makeText(act, "此歌手，無可播放歌曲", Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onDuplicateLogin(Context context) {
				DuplicateLoginExceptionHandlerActivity.switchUi(context);
			}

		}).fetchSingerInfo(singerId);
	}
	
	public static void playSongById (final Activity act, String songId) {

		// An empty or null id returns at once with no request and no loading dialog.
		if (TextUtils.isEmpty(songId)) {
			return;
		}
		
		(new SongInfoApi(act) {
			// The request string is the account's auth query followed by songid= and the id. This
			// callback plays the returned list from index 0, or shows a toast when the call failed
			// or the list is empty.
			@Override
			public void onResult(Result result, ApiResponse apiResponse) {
				Log.i(TAG, "song_info onCompleted");
				if (apiResponse.getError() != null) {
					Log.i(TAG,
							"song_info onCompleted:" + apiResponse.getError());
					Toast.makeText(act, "已下載歌曲資訊更新,有錯誤產生",
							Toast.LENGTH_SHORT).show();
					return;
				}

				if (result.getList() != null && result.getList().size() > 0) {
					MediaPlayerHelper.playSongList(act, result.getList(), 0);
				}else{
					Toast.makeText(act, "無可播放歌曲", Toast.LENGTH_SHORT).show();
				}
			}

			
			@Override
			public void onDuplicateLogin(Context context) {
				DuplicateLoginExceptionHandlerActivity.switchUi(context);
			}
			
		}).execute(new String[] {
				AccountManager2.getInstance().buildAuthQuery() + "songid="
						+ songId, });
	}

	/**
	 * Starts the given station list at index 0 with ACTION_PLAY_ON_STATION and shows the player.
	 * Unlike playSongList, it does not count playable songs first.
	 */
	public static void playStation(Context ac, ArrayList<Song> songList, String playlistId) {
		Log.e(TAG, "playOnStation");
		startPlayback(ac, MediaPlayerService.ACTION_PLAY_ON_STATION, songList, 0, null, playlistId);
		showPlayer(ac);
	}

	/**
	 * Plays songList from position after the checks. extrasData may be null; the song is then
	 * treated as a non-playlist song and gets the storage check.
	 */
	public static void playSong (Context ac, ArrayList<Song> songList, int position, Bundle extrasData) {

		boolean isPlaylistSong = false;
		PlaylistScope playlistScope = null;
		String playlistId = "";
		
		if (extrasData != null) {
			// KEY_CAN_DELETE_SONG selects PlaylistSongCheck over SongStorageCheck. The scope and
			// playlist id read here are passed to that check.
			isPlaylistSong = extrasData.getBoolean("KEY_CAN_DELETE_SONG", false);
			playlistScope = (PlaylistScope) extrasData.getSerializable("KEY_ENUM_PLAYLIST_TYPE");
			playlistId = extrasData.getString("KEY_PLAYLIST_ID");
		}
		
	   if (songList == null || songList.size() == 0 || position >= songList.size()){
		   return;
	   }

	   Song song2Play = songList.get(position);
	   Log.e(TAG, "playSong Song Id: " + song2Play.getGuid() + " Song Right: " + song2Play.getType());
	   // A non-null result from the local lookup by guid means the song is stored on the device.
	   boolean isSongSaved = MelnolinContentManager.getLocalSongById(ac.getContentResolver(), song2Play.getGuid()) != null;
	   boolean isOffline = AccountManager2.getInstance().isOffline();
	   // A song counts as local only when it is stored and the user is in offline mode.
	   boolean localSong = isSongSaved && isOffline;
	   CheckRunner runner = new CheckRunner();

	   if (isPlaylistSong) {
		   runner.addChecker(new PlaylistSongCheck(ac, song2Play, playlistId, playlistScope));
	   } else {
		   runner.addChecker(new SongStorageCheck(ac, song2Play));
	   }
	   
	   // localSong already requires offline mode, so this test holds whenever localSong is true.
	   if (localSong && AccountManager2.getInstance().isOffline()) {
		   runner.addChecker(new OfflineCheck(ac, AccountManager2.getInstance().getOfflineSetting()));
	   }
	   
	   if (runner.showFirstFailure(ac) != null) {
		   return;
	   }

	   // service running with a station
	   if (MediaPlayerService.isServiceRunning(ac) && MediaPlayerService.isStationPlay()) {

		   // With a station playing, the list replaces it through playSongList, which also counts
		   // valid songs and shows the player.
		   playSongList(ac, songList, position);

	   }
	   // streaming allowed, or song stored locally
	   else if ((!AccountManager2.getInstance().isOffline() && DeviceUtility2.isNetworkAvailable(ac)) || localSong) {
		   
		   // If the service is already running, the list goes straight out with PLAY_NEW_LIST,
		   // skipping the playable-song count and showPlayer. Otherwise playSongList starts it and
		   // shows the player.
		   if (MediaPlayerService.isServiceRunning(ac)) {
			   startPlayback(ac, MediaPlayerService.PLAY_NEW_LIST, songList, position, null, "");
		   } else {
			   playSongList(ac, songList, position);
		   }
		   
	   }else {	//streaming not allowed and song not stored locally
		   
		   // Reached when offline with the song not stored, or when online with no network. Inside
		   // this branch isOffline is true, so msgCode evaluates to 9301. The no-network case
		   // shows code 9109.
		   if (AccountManager2.getInstance().isOffline()) {
			   int msgCode = AccountManager2.getInstance().isOffline() ? 9301 : 11;
			   (new MelnolinAlert()).createDialogForCode(ac, msgCode ).show();
		   } else {

				(new MelnolinAlert()).createDialogForCode(ac, 9109).show();
		   } 
	   }

	}
	
	private static void playSongList (Context ac, ArrayList<Song> songList, int position) {

		// Example: a list in which every song fails isValidType counts 0 and produces a type-1
		// alert with the error_no_any_song_right text. Any other count starts playback at position
		// and shows the player.
		if (countPlayableSongs (songList) == 0) {
			
			String message = ac.getString(R.string.error_no_any_song_right);
			(new MelnolinAlert()).createDialog(ac, 1, MelnolinAlert.createMessageBundle(message)).show();
		
		} else {

			startPlayback(ac, MediaPlayerService.PLAY_NEW_LIST, songList, position, null, "");
			showPlayer(ac);
		}
	}

	/**
	 * Only a BottomPlayerActivity that is not finishing gets the player. It binds to the service
	 * first and then calls showBottomPlayer with false. Any other context is only logged.
	 */
	public static void showPlayer (Context context) {

		Log.e(TAG, "showPlayer");
		if (context instanceof BottomPlayerActivity) {
			final BottomPlayerActivity ac = (BottomPlayerActivity) context;
			if (ac.isFinishing()) return;
			
			ac.doBindService();
			ac.showBottomPlayer(false);
		} else {
			Log.e(TAG, "showPlayer No...");
		}
	}
	
	/**
	 * Convenience entry with no extras, so playSong takes the storage-check path.
	 */
	public static void playSongs(Context context, ArrayList<Song> songList, int position) {
		playSong(context, songList, position, null);
	}
	
	/**
	 * Every play request to the imported service goes through here, with the last flag always
	 * false.
	 */
	private static void startPlayback (Context ac, String action, ArrayList<Song> songList, int pos, SpecifyPlayAction specificSong, String playlistId) {
		MediaPlayerService.startPlayerService(ac, action, songList, pos, specificSong, playlistId, false);
	}
   

	// The older screens, receivers and service drive the older player service of this package
	// with its own actions.

	private static void sendLegacyAction(Context context, String action) {
		// Each simple control below sends an Intent with only an action and no extras.
		context.startService(new Intent(context, com.melnolin.gPhone.service.MediaPlayerService.class).setAction(action));
	}

	public static void play(Context context) {
		sendLegacyAction(context, com.melnolin.gPhone.service.MediaPlayerService.ACTION_PLAY);
	}

	public static void pause(Context context) {
		sendLegacyAction(context, com.melnolin.gPhone.service.MediaPlayerService.ACTION_PAUSE);
	}

	public static void playPause(Context context) {
		sendLegacyAction(context, com.melnolin.gPhone.service.MediaPlayerService.ACTION_PLAY_PAUSE);
	}

	public static void next(Context context) {
		sendLegacyAction(context, com.melnolin.gPhone.service.MediaPlayerService.ACTION_NEXT);
	}

	public static void previous(Context context) {
		sendLegacyAction(context, com.melnolin.gPhone.service.MediaPlayerService.ACTION_PREVIOUS);
	}

	public static void close(Context context) {
		sendLegacyAction(context, com.melnolin.gPhone.service.MediaPlayerService.ACTION_CLOSE);
	}

	/**
	 * Listens along with the followed artist; the service fetches what the artist plays now.
	 */
	public static void playOnFollowing(Context context, String followingId, String title) {
		Intent intent = new Intent(context, com.melnolin.gPhone.service.MediaPlayerService.class);
		intent.setAction(com.melnolin.gPhone.service.MediaPlayerService.ACTION_PLAY_ON_FOLLOWING);
		intent.putExtra(com.melnolin.gPhone.service.MediaPlayerService.ARGS_PLAY_LIST_ID, followingId);
		intent.putExtra(com.melnolin.gPhone.service.MediaPlayerService.ARGS_PLAY_LIST_TITLE, title);
		context.startService(intent);
	}

	/**
	 * Sends ACTION_CLEAR_NEXT_PREPARED with no extras, like the controls above.
	 */
	public static void clearNextPrepared(Context context) {
		sendLegacyAction(context, com.melnolin.gPhone.service.MediaPlayerService.ACTION_CLEAR_NEXT_PREPARED);
	}

	/**
	 * The older service drops what it plays and plays this list from the song at index.
	 */
	public static void playNewList(Context context, ArrayList<Song> songList, int index) {
		sendLegacyList(context, com.melnolin.gPhone.service.MediaPlayerService.ACTION_PLAY_NEW_LIST, songList, index);
	}

	/**
	 * As playNewList, as the list of an O-Life situation.
	 */
	public static void playOLifeList(Context context, ArrayList<Song> songList, int index) {
		sendLegacyList(context, com.melnolin.gPhone.service.MediaPlayerService.ACTION_PLAY_ON_OLIFE, songList, index);
	}

	/**
	 * Unlike appendSong's Serializable bundle, the list goes as a parcelable array list extra,
	 * with the start index under ARGS_PLAY_INDEX.
	 */
	private static void sendLegacyList(Context context, String action, ArrayList<Song> songList, int index) {
		Intent intent = new Intent(context, com.melnolin.gPhone.service.MediaPlayerService.class);
		intent.setAction(action);
		intent.putParcelableArrayListExtra(com.melnolin.gPhone.service.MediaPlayerService.ARGS_PLAY_LIST, songList);
		intent.putExtra(com.melnolin.gPhone.service.MediaPlayerService.ARGS_PLAY_INDEX, index);
		context.startService(intent);
	}

	/**
	 * The older service plays the downloaded songs, newest first, from the song at index.
	 */
	public static void playDownloadedList(Context context, int index) {
		// Only the index is sent; no song list is part of this Intent.
		Intent intent = new Intent(context, com.melnolin.gPhone.service.MediaPlayerService.class);
		intent.setAction(com.melnolin.gPhone.service.MediaPlayerService.ACTION_PLAY_DOWNLOADED_LIST);
		intent.putExtra(com.melnolin.gPhone.service.MediaPlayerService.ARGS_PLAY_INDEX, index);
		context.startService(intent);
	}

	/**
	 * The older service moves to the song at index of the list it plays.
	 */
	public static void playByIndex(Context context, int index) {
		Intent intent = new Intent(context, com.melnolin.gPhone.service.MediaPlayerService.class);
		intent.setAction(com.melnolin.gPhone.service.MediaPlayerService.ACTION_PLAY_INDEX);
		intent.putExtra(com.melnolin.gPhone.service.MediaPlayerService.ARGS_PLAY_INDEX, index);
		context.startService(intent);
	}

	/**
	 * The older service takes the songs at these indices out of the list it plays.
	 */
	public static void removeSongByIndices(Context context, ArrayList<Integer> indices) {
		// The indices travel as an Integer array list extra under ARGS_PLAY_INDEX_LIST.
		Intent intent = new Intent(context, com.melnolin.gPhone.service.MediaPlayerService.class);
		intent.setAction(com.melnolin.gPhone.service.MediaPlayerService.ACTION_REMOVE_INDICES);
		intent.putIntegerArrayListExtra(com.melnolin.gPhone.service.MediaPlayerService.ARGS_PLAY_INDEX_LIST, indices);
		context.startService(intent);
	}

	/**
	 * Plays a music station on the older service, which fetches the station's songs.
	 */
	public static void playOnStation(Context context, String channelId, String title) {
		// Channel id and title go under the same ARGS_PLAY_LIST_ID and ARGS_PLAY_LIST_TITLE keys
		// that playOnFollowing uses; only the action differs.
		Intent intent = new Intent(context, com.melnolin.gPhone.service.MediaPlayerService.class);
		intent.setAction(com.melnolin.gPhone.service.MediaPlayerService.ACTION_PLAY_ON_STATION);
		intent.putExtra(com.melnolin.gPhone.service.MediaPlayerService.ARGS_PLAY_LIST_ID, channelId);
		intent.putExtra(com.melnolin.gPhone.service.MediaPlayerService.ARGS_PLAY_LIST_TITLE, title);
		context.startService(intent);
	}
}
