/*
 * Shows the now-playing screen for the media player service that BindMediaServiceActivity binds,
 * and forwards button presses to it. Once the service connects, the screen registers itself as a
 * listener. Player, song, play-mode and loading events then return through the callbacks and
 * redraw the screen. The current category (station, following, ad song or normal) decides which
 * controls show and which are enabled. updateControlPanel, updatePlayMode and updateSongInfo share
 * the view fields found in onCreate, so they only work after onCreate has run.
 */
package com.melnolin.gPhone.activity;

import com.melnolin.gPhone.utility.ActionGate;
import android.app.Activity;
import android.app.ActivityOptions;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Build;
import android.os.Bundle;
import androidx.fragment.app.FragmentManager;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.google.analytics.tracking.android.EasyTracker;
import com.melnolin.gPhone.R;
import com.melnolin.gPhone.account.AccountSharedPreferences;
import com.melnolin.gPhone.account.MelnolinAccountManager;
import com.melnolin.gPhone.account.MelnolinTracker;
import com.melnolin.MelnolinApi.MelnolinApiHelper;
import com.melnolin.model.LocalSong;
import com.melnolin.model.Song;
import com.melnolin.gPhone.provider.MelnolinContentManager;
import com.melnolin.gPhone.service.BaseService;
import com.melnolin.gPhone.service.MediaPlayerHelper;
import com.melnolin.gPhone.service.MediaPlayerService;
import com.melnolin.gPhone.service.MediaPlayerService.Category;
import com.melnolin.gPhone.service.MediaPlayerService.MediaPlayerListener;
import com.melnolin.gPhone.service.MediaPlayerService.PlayModeListener;
import com.melnolin.service.RepeatMode;
import com.melnolin.service.MyMediaPlayer;
import com.melnolin.service.PlayerState;
import com.melnolin.gPhone.util.FileUtils;
import com.melnolin.gPhone.util.Log;
import com.melnolin.gPhone.view.FooterFragment;
import com.melnolin.gPhone.widget.CheckUi;
import com.melnolin.gPhone.widget.MelnolinEncryptor;
import com.melnolin.gPhone.widget.ReflectedImageView;
import com.tordenia.ui.View.TriToggleButton;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;

/**
 * Works as both the MediaPlayerListener and the PlayModeListener for the service. Registration
 * happens in onServiceConnected and is undone in onUnbindService, so callbacks arrive only between
 * those two points.
 */
public class SingerPlayerActivity extends BindMediaServiceActivity implements MediaPlayerListener, PlayModeListener {

	// * 外部叫起此Activity請使用switchUI()
	private TextView titleText;
	private Button playListBtn;
	private TextView positionText;
	private TextView durationText;

	private ImageView albumImg;
	private ImageView albumImgTag;
	private ReflectedImageView reflectedAlbumImg;
	private ImageView infoImg;

	private SeekBar seekBar;
	private TriToggleButton repeatBtn;
	private ToggleButton shuffleBtn;
	private Button lyricsBtn;

	private Button previousBtn;
	private Button nextBtn;
	private Button stopStationBtn;

	private Button playPauseBtn;
	private ProgressBar preparingProgressBar;
	private ProgressBar bufferingProgressBar;

	private LinearLayout navigatePanel;

	private Button stopFollowingBtn;
	private Button chatroomBtn;
	private TextView playListTitleText;

	/**
	 * Log tag for the seek-bar and song-info messages; it is the full class name.
	 */
	private String TAG =SingerPlayerActivity.class.getName();
	/**
	 * Side length in pixels of the square album art and its reflection, set once in onCreate from
	 * the screen width.
	 */
	private int imageSize;

	public static final String ARGS_SONG_ID = "ARGS_SONG_ID";
	public static final String ARGS_ALBUM_ID = "ARGS_ALBUM_ID";
	public static final String ARGS_PLAYLIST_ID = "ARGS_PLAYLIST_ID";
	public static final String ACTION_PLAY_SONG_ID = "ACTION_PLAY_SONG_ID";
	public static final String ACTION_PLAY_ALBUM_ID = "ACTION_PLAY_ALBUM_ID";
	public static final String ACTION_PLAY_PLAYLIST_ID = "ACTION_PLAY_PLAYLIST_ID";

	/**
	 * Draws the view at its current laid-out size into a new ARGB_8888 bitmap. The view must
	 * already have a non-zero width and height, because Bitmap.createBitmap rejects zero sizes.
	 */
	private static Bitmap getBitmapFromView(View v) {
	    Bitmap b = Bitmap.createBitmap( v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
	    Canvas c = new Canvas(b);
	    v.draw(c);
	    return b;
	}

	/**
	 * Casts the context to Activity for the slide transition, so callers must pass an Activity;
	 * any other context fails with a ClassCastException after the start call.
	 */
	public static void switchUI(final Context context) {

		final Intent i = new Intent(context, SingerPlayerActivity.class);
	    context.startActivity(i);
	    ((Activity) context).overridePendingTransition(R.drawable.slide_in, R.drawable.slide_out);
	}

	/**
	 * On API 16 or later, with a view given, the player scales up from a snapshot of that view's
	 * R.id.albumImg image. The view must contain that ImageView. This branch skips the slide
	 * transition, and the other cases fall back to the one-argument version.
	 */
	public static void switchUI(final Context context, View v) {
		if (Build.VERSION.SDK_INT >= 16 && v != null) {
	        final Intent i = new Intent(context, SingerPlayerActivity.class);
	        
	        ImageView im = (ImageView) v.findViewById(R.id.albumImg); 
	        Bundle b = ActivityOptions.makeThumbnailScaleUpAnimation(im, getBitmapFromView(im), 0, 0).toBundle();
	        
	        context.startActivity(i, b);
	    }
	    else {
	        switchUI(context);
	    }
	}

	@Override
	public void onStart() {
		super.onStart();
	      // Paired with activityStop in onStop so analytics see each visible session of the
	      // screen.
	      EasyTracker.getInstance(this).activityStart(this);
	}

	@Override
	public void onStop() {
		super.onStop();
	      EasyTracker.getInstance(this).activityStop(this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_singer_player);

		titleText = (TextView)findViewById(R.id.titleText);
		titleText.setSelected(true);
		playListBtn = (Button)findViewById(R.id.playListBtn);

		albumImg = (android.widget.ImageView)findViewById(R.id.albumImg);
		albumImgTag = (android.widget.ImageView)findViewById(R.id.albumImgTag);
		reflectedAlbumImg = (ReflectedImageView)findViewById(R.id.reflectedAlbumImg);
		// Screen width minus a 104dp margin. For example, a 1080px-wide screen at density 3 gives
		// 1080 - 312 = 768px for each side.
		imageSize = getResources().getDisplayMetrics().widthPixels -  (int) (104 * getResources().getDisplayMetrics().density);

		albumImg.getLayoutParams().width = imageSize;
		albumImg.getLayoutParams().height = imageSize;
		reflectedAlbumImg.getLayoutParams().width = imageSize;
		reflectedAlbumImg.getLayoutParams().height = imageSize;

		infoImg = (android.widget.ImageView)findViewById(R.id.infoImg);
		seekBar = (android.widget.SeekBar)findViewById(R.id.musicProgressBar);
		positionText = (android.widget.TextView)findViewById(R.id.positionText);
		durationText = (android.widget.TextView)findViewById(R.id.durationText);
		repeatBtn = (TriToggleButton)findViewById(R.id.repeatBtn);
		shuffleBtn = (ToggleButton)findViewById(R.id.shuffleBtn);
		lyricsBtn = (Button)findViewById(R.id.lyricsBtn);
		previousBtn = (Button)findViewById(R.id.previousBtn);
		playPauseBtn = (Button)findViewById(R.id.playPauseBtn);
		nextBtn = (Button)findViewById(R.id.nextBtn);
		preparingProgressBar = (ProgressBar)findViewById(R.id.preparingProgressBar);
		bufferingProgressBar = (ProgressBar)findViewById(R.id.bufferingProgressBar);

		navigatePanel = (LinearLayout)findViewById(R.id.navigatePanel);
		stopStationBtn = (Button)findViewById(R.id.stopStationBtn);

		stopFollowingBtn = (Button)findViewById(R.id.stopFollowingBtn);
		chatroomBtn = (Button)findViewById(R.id.chatroomBtn);
		playListTitleText = (TextView)findViewById(R.id.playListTitleText);

		// The repeat and shuffle handlers only ask the service to change mode. The checked and
		// tri-state looks are set again by updatePlayMode when the service reports through
		// onPlayModeChanged.
		repeatBtn.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				getMediaService().toggleRepeatMode();
			}
		});

		shuffleBtn.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				getMediaService().toggleSuffleMode();
			}
		});

		lyricsBtn.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				// Sends the title shown on screen, which may include " | singer", as the lyrics
				// screen's title extra.
				Bundle extras = new Bundle();
				extras.putString(getString(R.string.TITLE_KEY),titleText.getText().toString());
				BaseService.switchUI(SingerPlayerActivity.this, DynamicLyricActivity.class,extras);
			}
		});

		previousBtn.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				getMediaService().previous();
			}
		});

		playPauseBtn.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				getMediaService().startPause();
			}
		});

		nextBtn.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				getMediaService().next();
			}
		});

		infoImg.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				// The CheckUi guard gates the jump to the album page of the service's current
				// song.
				if(CheckUi.isRedayOnClick(SingerPlayerActivity.this)){
					AlbumActivity.switchUI(SingerPlayerActivity.this,getMediaService().getCurrentSong().getAlbumId());
				}
			}
		});

		seekBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
			public void onProgressChanged(SeekBar seekbar, int progress, boolean fromUser) {

			}

			public void onStartTrackingTouch(SeekBar seekbar) {
				Log.e(TAG,"onStartTrackingTouch,progress:"+seekbar.getProgress());
			}

			// Seeks only when the drag ends, so dragging causes a single seek. The progress uses
			// the same units as the player position, because updateControlPanel sets the max to
			// the duration and onPositionUpdate feeds positions.
			public void onStopTrackingTouch(SeekBar seekbar) {
				int position = seekbar.getProgress();
				Log.e(TAG,"onStopTrackingTouch,progress:"+seekbar.getProgress());
				getMediaService().seekTo(position);
			}
		});

		playListBtn.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				flipBackView();
			}
		});

		stopStationBtn.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				// Closes the player before finishing, so leaving through this button also stops
				// station playback.
				MediaPlayerHelper.close(SingerPlayerActivity.this);
				finish();
			}
		});

		stopFollowingBtn.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				MediaPlayerHelper.close(SingerPlayerActivity.this);
				MelnolinTracker.getInstance(SingerPlayerActivity.this).sendEventToGA("UI操作", "點擊", "14.8 停止跟聽", 1L);
				finish();
			}
		});

		chatroomBtn.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				String mArtistLiveId = null;
				mArtistLiveId = getChatRoomId();
				// The chat room id comes from the service's artist live id; without a service it
				// is empty, so the toast shows.
				if (TextUtils.isEmpty(mArtistLiveId)) {
					Toast.makeText(SingerPlayerActivity.this, "聊天室未準備好", Toast.LENGTH_SHORT).show();
					return;
				}
				String prefix = MelnolinAccountManager.getInstance().getAuthIdString();
				// The auth id string is joined to the live id as a query string. The whole string
				// is encrypted and sent as the single q parameter of the chat URL.
				String params = prefix + "&artist_live_id=" + mArtistLiveId;
				String chatRoomURL = MelnolinApiHelper.getRequestUrl(SingerPlayerActivity.this, "chat");
				chatRoomURL +="?q="+MelnolinEncryptor.encrypt(params);
				
				Intent intent = new Intent(SingerPlayerActivity.this, EventChatRoomWebActivity.class);
				intent.putExtra("webViewTitle", "跟聽聊天室");
				intent.putExtra("webViewUrl", chatRoomURL);
				startActivity(intent);
			}
		});

		// Singer player footer
		if (findViewById(android.R.id.content) != null) {
			// After a restore the FragmentManager brings the footer fragment back by itself, so a
			// second one is not added. This early return also skips the storage flag check below
			// on recreated instances.
			if (savedInstanceState != null) {
				return;
			}
			FragmentManager fm = getSupportFragmentManager();

			FooterFragment footer = new FooterFragment();

			fm.beginTransaction().replace(R.id.footer, footer).commit();
			findViewById(R.id.footer).setVisibility(View.VISIBLE);
		}
		// The cache check runs only while the POPUPCHECK_STORAGE flag is false. The flag becomes
		// true the first time the cache is reported disabled, and after that later creates skip
		// the call.
		boolean isShowAlert = AccountSharedPreferences.getBoolean(this, "POPUPCHECK_STORAGE");
		if(!isShowAlert){
			if(!FileUtils.isCacheEnabled(this, true)){
				AccountSharedPreferences.putBoolean(this, "POPUPCHECK_STORAGE", true);
			}
		}
	}
	@Override
	public void onBackPressed() {
		// Presses that come too quickly, as judged by ActionGate, are ignored. When this screen is
		// the task root, back opens MusicWallActivity instead of leaving the app.
		if(!ActionGate.isRapidClick()){
			if(isTaskRoot()){
				Intent intent = new Intent(this, MusicWallActivity.class);
				startActivity(intent);
				finish();
				BaseService.switchUIBack(this);
			}else{
				super.onBackPressed();
			}
		}

	}
	/**
	 * The play mode is applied at once. The rest of the screen is filled only when no playlist is
	 * loading; otherwise the loading circle stays up until onLoadingPlayListChanged(false) hides
	 * it. In the ad category, the ad song replaces the current song for the title, art and footer.
	 */
	public void onServiceConnected(MediaPlayerService service) {
		updatePlayMode(service.getRepeatMode(), service.isShuffle());

		MyMediaPlayer mp = service.getMediaPlayer();
		service.registerMediaPlayerListener(this);
		service.registerPlayModeListener(this);

		if(!service.isLoadingPlayList()){
			if(!TextUtils.isEmpty(service.getPlayListTitle())){
				playListTitleText.setText(service.getPlayListTitle());
			}
			if(mp != null){
				updateControlPanel(mp);
			}
			if(MediaPlayerService.getCategory()==Category.ADSONG){
				updateSongInfo(service.getAdSong());
				updateFooter(service.getAdSong());
			}else{
				if(service.getCurrentSong() != null){
					updateSongInfo(service.getCurrentSong());
					updateFooter(service.getCurrentSong());
				}
			}
			findViewById(R.id.loadingCircle).setVisibility(View.GONE);
		}

	}
	/**
	 * Shows the loading circle while binding; onServiceConnected or onLoadingPlayListChanged hides
	 * it.
	 */
	public void onbindService() {
		findViewById(R.id.loadingCircle).setVisibility(View.VISIBLE);
	}

	/**
	 * Unregisters both listeners so the service stops calling into this activity after unbinding.
	 */
	public void onUnbindService(MediaPlayerService service) {
		service.unregisterMediaPlayerListener(this);
		service.unregisterPlayModeListener(this);
	}

	/**
	 * Maps the repeat modes to button states: NONE is 0, REPEAT_ALL is 1 and REPEAT_ONE is 2. Any
	 * other value leaves the previous state. Repeat and shuffle are disabled in station, following
	 * and ad modes. In ad mode lyricsBtn is left as it is, and updateControlPanel disables it.
	 */
	private void updatePlayMode(RepeatMode repeatMode, boolean shuffle) {
		if(shuffle){
			shuffleBtn.setChecked(true);
		}else{
			shuffleBtn.setChecked(false);
		}
		if (repeatMode == RepeatMode.REPEAT_ALL) {
			repeatBtn.setState(1);
		} else if (repeatMode == RepeatMode.REPEAT_ONE) {
			repeatBtn.setState(2);
		}else if(repeatMode == RepeatMode.NONE){
			repeatBtn.setState(0);
		}
		repeatBtn.refreshDrawableState();
		if(MediaPlayerService.getCategory() == Category.STATION){
			// 電台狀態下
			repeatBtn.setEnabled(false);
			shuffleBtn.setEnabled(false);
			lyricsBtn.setEnabled(true);
		}else if(MediaPlayerService.getCategory() == Category.FOLLOWING){
			// 跟聽狀態下
			repeatBtn.setEnabled(false);
			shuffleBtn.setEnabled(false);
			lyricsBtn.setEnabled(true);
		}else if(MediaPlayerService.getCategory() == Category.ADSONG){
			// 廣告狀態下
			repeatBtn.setEnabled(false);
			shuffleBtn.setEnabled(false);
		}else{
			repeatBtn.setEnabled(true);
			shuffleBtn.setEnabled(true);
			lyricsBtn.setEnabled(true);
		}
	}

	/**
	 * The player state comes first: ready states enable seeking and show play or pause, IDLE
	 * resets everything to empty, and any other state shows the preparing spinner. The category
	 * then overrides parts of this, so in following and ad modes the seek bar stays disabled even
	 * when the player is ready.
	 */
	private void updateControlPanel(MyMediaPlayer mp) {
		if(mp.getState() == PlayerState.PREPARED ||
			mp.getState() == PlayerState.PAUSED || 
			mp.getState() == PlayerState.STARTED ||
			// 歌被播完了
			mp.getState() == PlayerState.PLAYBACK_COMPLETED){
			playPauseBtn.setVisibility(View.VISIBLE);
			preparingProgressBar.setVisibility(View.GONE);
			if(mp.isPlaying()){
				playPauseBtn.setBackgroundResource(R.drawable.singerplayer_pause_btn);
			}else{
				playPauseBtn.setBackgroundResource(R.drawable.singerplayer_play_btn);
			}
			seekBar.setEnabled(true);
			// The max is the duration, so progress, secondary progress and seek positions all
			// share the player's time units.
			seekBar.setMax(mp.getDuration());
			// Buffering percent scaled to the duration. For example, 50 percent of a 200000
			// duration gives a secondary progress of 100000.
			seekBar.setSecondaryProgress((int) (mp.getBufferingPercent()/100.0f*mp.getDuration()));
			seekBar.setProgress(mp.getCurrentPosition());
			positionText.setText(getSeekBarTime(mp.getCurrentPosition()));
			durationText.setText(getSeekBarTime(mp.getDuration()));

			stopStationBtn.setEnabled(true);
			lyricsBtn.setEnabled(true);
			infoImg.setEnabled(true);
		}else if(mp.getState() == PlayerState.IDLE){
			playPauseBtn.setVisibility(View.VISIBLE);
			preparingProgressBar.setVisibility(View.GONE);
			playPauseBtn.setBackgroundResource(R.drawable.singerplayer_play_btn);
			seekBar.setEnabled(false);
			seekBar.setMax(0);
			seekBar.setSecondaryProgress(0);
			seekBar.setProgress(0);
			positionText.setText("");
			durationText.setText("");
		}else{
			playPauseBtn.setVisibility(View.GONE);
			preparingProgressBar.setVisibility(View.VISIBLE);
			seekBar.setEnabled(false);
			seekBar.setProgress(0);
			seekBar.setSecondaryProgress(0);
			positionText.setText("");
			durationText.setText("");
		}

		if(mp.buffering()){
			bufferingProgressBar.setVisibility(View.VISIBLE);
		}else{
			bufferingProgressBar.setVisibility(View.INVISIBLE);
		}
		if(MediaPlayerService.getCategory() == Category.STATION){
			// 電台狀態下
			navigatePanel.setVisibility(View.GONE);
			stopStationBtn.setVisibility(View.VISIBLE);
			stopFollowingBtn.setVisibility(View.GONE);
			chatroomBtn.setVisibility(View.GONE);
		}else if(MediaPlayerService.getCategory() == Category.FOLLOWING){
			// 跟聽狀態下
			seekBar.setEnabled(false);
			navigatePanel.setVisibility(View.GONE);
			stopStationBtn.setVisibility(View.GONE);
			stopFollowingBtn.setVisibility(View.VISIBLE);
			// In following mode the chat button is only ever hidden here. When a chat room id
			// exists, its visibility is left as it already was.
			if(TextUtils.isEmpty(getChatRoomId())){
				chatroomBtn.setVisibility(View.GONE);
			}
		}else if(MediaPlayerService.getCategory() == Category.ADSONG){
			// 廣告狀態下
			seekBar.setEnabled(false);
			navigatePanel.setVisibility(View.GONE);
			stopStationBtn.setVisibility(View.VISIBLE);
			// In ad mode the stop button is shown but disabled, so an ad cannot be stopped from
			// this screen.
			stopStationBtn.setEnabled(false);
			stopFollowingBtn.setVisibility(View.GONE);
			chatroomBtn.setVisibility(View.GONE);

			lyricsBtn.setEnabled(false);
			infoImg.setEnabled(false);
		}else{
			navigatePanel.setVisibility(View.VISIBLE);
			stopStationBtn.setVisibility(View.GONE);
			stopFollowingBtn.setVisibility(View.GONE);
			chatroomBtn.setVisibility(View.GONE);
		}
	}

	/**
	 * Song must not be null, since the title is set before the try block. A local row for the song
	 * id takes precedence. Its picture file is used for the art, and otherwise the large picture
	 * URL is used. Any exception here is logged and the default art is shown, and the cursor is
	 * always closed.
	 */
	private void updateSongInfo(Song song) {
		// The title becomes "title | singer" when a singer is present, and the title alone
		// otherwise.
		if(TextUtils.isEmpty(song.getSinger())){
			titleText.setText(song.getTitle());
		}else{
			titleText.setText(song.getTitle()+" | "+song.getSinger());
		}
		Cursor c = null;
		try {
			c = MelnolinContentManager.findLocalSongBySongId(getContentResolver(), song.getSongId());
			if (c != null && c.moveToFirst()) {
				LocalSong localSong = LocalSong.fromLocalSongCursor(c);
				Log.e(TAG ,"updatesonginfo localsong:"+localSong.getPicDataPath());				
				File albumfile = new File(localSong.getPicDataPath());
				// The reflection gets the plain default art first, before its Picasso load
				// replaces it.
				reflectedAlbumImg.setImageResource(R.drawable.default_album);
				Picasso.with(this).load(albumfile).placeholder(R.drawable.default_album_540)
		        .error(R.drawable.default_album_540).fit().centerCrop().into(albumImg);
				Picasso.with(this).load(albumfile).placeholder(R.drawable.default_album_540)
		        .error(R.drawable.default_album_540).fit().centerCrop().into(reflectedAlbumImg);
				// File type 2 shows the tag overlay on the album art; the remote branch below
				// applies the same rule.
				if (song.getFiletype()==2) {
					albumImgTag.setVisibility(View.VISIBLE);
					
				}else{
					albumImgTag.setVisibility(View.GONE);
				}
			} else {
				Picasso.with(this).load(song.getLargePicUrl()).placeholder(R.drawable.default_album_540)
				.error(R.drawable.default_album_540).fit().centerCrop().into(albumImg);
				Picasso.with(this).load(song.getLargePicUrl()).placeholder(R.drawable.default_album_540)
				.error(R.drawable.default_album_540).fit().centerCrop().into(reflectedAlbumImg);
				if (song.getFiletype()==2) {
					albumImgTag.setVisibility(View.VISIBLE);
					
				}else{
					albumImgTag.setVisibility(View.GONE);
				}
			}
		} catch (Exception e) {
			Log.e(TAG, "updateSongInfo failed: " + e);
			Picasso.with(this).cancelRequest(albumImg);
			Picasso.with(this).cancelRequest(reflectedAlbumImg);
			albumImg.setImageResource(R.drawable.default_album_540);
			reflectedAlbumImg.setImageResource(R.drawable.default_album_540);
			albumImgTag.setVisibility(song.getFiletype()==2 ? View.VISIBLE : View.GONE);
		} finally {
			if (c != null) {
				c.close();
			}
		}
	}
	/**
	 * Wraps the single song in a list because the footer's plus and download buttons take lists.
	 * In ad mode the footer is hidden, and otherwise it is shown. If no footer fragment is
	 * attached yet, nothing happens.
	 */
	protected void updateFooter(Song song) {

		ArrayList<Song> songList = new ArrayList<Song>();
		songList.add(song);

		FragmentManager fm = getSupportFragmentManager();

		if(fm != null){
			FooterFragment footer= (FooterFragment) getSupportFragmentManager().findFragmentById(R.id.footer);

			if(footer != null){
				footer.setPlusButton(song.getAlbumTitle(), songList);
				footer.setDownloadButton(songList);
				footer.setShareButton(ShareActivity.ACTION_SONG, song.getSongId());
				if(MediaPlayerService.getCategory() == Category.ADSONG){
					footer.setFooterFragmentGone();
				}else{
					footer.setFooterFragmentVisible();
				}
			}
		}
	}

	/**
	 * Uses the same rapid-click guard as back. It opens the playlist side with the playing item
	 * aligned, then finishes this screen, so the two screens replace each other rather than stack.
	 */
	private void flipBackView() {

		if(!ActionGate.isRapidClick()){
			Intent it = new Intent(SingerPlayerActivity.this, SingerPlayerBackActivity.class);
			it.putExtra("ARGS_ALIGN_PLAYING", true);
			startActivity(it);
			overridePendingTransition(R.anim.from_middle, R.anim.to_middle);
			finish();
		}
	}

	public void onPlayModeChanged(RepeatMode repeatMode, boolean shuffle) {
		updatePlayMode(repeatMode, shuffle);
	}

	/**
	 * Scales the percent to the current seek bar max. For example, 25 percent of a 240000 max
	 * gives 60000. While the max is 0 (the IDLE state), the result is always 0.
	 */
	public void onBufferingUpdate(MyMediaPlayer mp, int percent) {
		int progress = (int) (percent/100.0f*seekBar.getMax());
		seekBar.setSecondaryProgress(progress);
	}

	/**
	 * Moves the bar and the elapsed time only; the duration text changes in updateControlPanel.
	 */
	public void onPositionUpdate(MyMediaPlayer mp, int position) {
		seekBar.setProgress(position);
		positionText.setText(getSeekBarTime(position));
	}

	public void onStateChanged(MyMediaPlayer mp, PlayerState state) {
		updateControlPanel(mp);
	}

	/**
	 * The playlist title is shown only when the service has a non-empty one and is hidden
	 * otherwise. The controls, art and footer are then refreshed for the new song.
	 */
	public void onSongChanged(MyMediaPlayer mp, Song song) {
		if(getMediaService() != null && !TextUtils.isEmpty(getMediaService().getPlayListTitle())){
			playListTitleText.setVisibility(View.VISIBLE);
			playListTitleText.setText(getMediaService().getPlayListTitle());
		}else{
			playListTitleText.setVisibility(View.INVISIBLE);
		}
		updateControlPanel(mp);
		updateSongInfo(song);
		updateFooter(song);
	}

	public void onPlayListChanged(MyMediaPlayer mp, ArrayList<Song> songList,
			int index) {

	}

	/**
	 * Turns milliseconds into zero-padded mm:ss. Minutes are not wrapped into hours: 3725000 gives
	 * 62:05. Values of 0 or less, and values of 150000000 or more, give 00:00.
	 */
	private String getSeekBarTime(int time) {
		String mm, ss, s;
		if (time > 0 && time < 150000000) {
			int minute = time / 1000 / 60;
			int second = time / 1000 % 60;
			if (minute < 10) {
				mm = "0" + minute;
			} else {
				mm = minute + "";
			}
			if (second < 10) {
				ss = "0" + second;
			} else {
				ss = second + "";
			}
			s = mm + ":" + ss;

		} else {
			s = "00:00";
		}
		return s;
	}
	@Override
	public void onLoadingPlayListChanged(boolean isLoading) {
		// Follows the service's playlist loading flag to show or hide the same loading circle used
		// during binding.
		if(isLoading){
			findViewById(R.id.loadingCircle).setVisibility(View.VISIBLE);
		}else{
			findViewById(R.id.loadingCircle).setVisibility(View.GONE);
		}
	}
	
	/**
	 * Returns an empty string when no service is bound, so callers that test with
	 * TextUtils.isEmpty treat that the same as having no chat room.
	 */
	public String getChatRoomId(){
		return getMediaService() != null ? getMediaService().getArtistLiveId() :"";
	}
}
