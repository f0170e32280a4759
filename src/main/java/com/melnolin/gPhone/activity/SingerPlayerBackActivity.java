/*
 * Shows the back side of the player. It has the current song's cover, the play list in a
 * PlayingSongListFragment, and a FooterFragment with plus, download, delete and song-count
 * controls. The list and footer are created empty in onCreate. They are filled only after
 * MediaPlayerService connects and reports that it is not loading a play list. From then on the
 * activity is registered as the service's listener and refreshes the cover, list and footer on
 * song or play-list changes, until onUnbindService unregisters it. Tapping the cover flips back to
 * SingerPlayerActivity.
 */
package com.melnolin.gPhone.activity;

import com.melnolin.gPhone.utility.ActionGate;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import androidx.fragment.app.FragmentManager;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.melnolin.gPhone.R;
import com.melnolin.gPhone.adapter.SongListAdapter;
import com.melnolin.model.LocalSong;
import com.melnolin.model.Song;
import com.melnolin.gPhone.provider.MelnolinContentManager;
import com.melnolin.gPhone.service.MediaPlayerService;
import com.melnolin.service.MyMediaPlayer;
import com.melnolin.service.PlayerState;
import com.melnolin.gPhone.util.GPhoneUtil;
import com.melnolin.gPhone.view.FooterFragment;
import com.melnolin.gPhone.view.PlayingSongListFragment;
import com.melnolin.gPhone.widget.BitmapWorkerTask;
import com.melnolin.gPhone.widget.Utils;

import java.util.ArrayList;

public class SingerPlayerBackActivity extends BindMediaServiceActivity implements MediaPlayerService.MediaPlayerListener {

	private static final String TAG = SingerPlayerBackActivity.class.getName();
	/**
	 * Intent extra key. When it is true, the list scrolls to the playing song once the service
	 * connects.
	 */
	public static final String ARGS_ALIGN_PLAYING = "ARGS_ALIGN_PLAYING";
	private ImageView playingCoverImg;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_singer_player_back);
		playingCoverImg = (ImageView) findViewById(R.id.playingCoverImg);
		playingCoverImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Disabling the cover stops repeat taps during the flip. flipBackView turns it
				// back on only when it rejects a rapid click, because otherwise the activity
				// finishes.
				playingCoverImg.setEnabled(false);
				flipBackView();
			}
		});
		if (findViewById(android.R.id.content) != null) {
            // Create a new Fragment to be placed in the activity layout
        	FragmentManager fm = getSupportFragmentManager();
        	// Starts with an empty song list; updateList later swaps in the service's play list.
        	PlayingSongListFragment list = new PlayingSongListFragment(this);
        	Bundle args = new Bundle();
        	args.putParcelableArrayList("ARG_SONG_LIST", new ArrayList<Song>());
        	list.setArguments(args);
        	fm.beginTransaction().replace(R.id.list, list).commit();
        	FooterFragment footer = new FooterFragment();
        	fm.beginTransaction().replace(R.id.footer, footer).commit();
        	// The footer is visible at once here, before any songs arrive.
        	findViewById(R.id.footer).setVisibility(View.VISIBLE);
        }
	}

	@Override
	protected void initView() {
		super.initView();
	}
	
	/**
	 * 搭配BindMediaServiceActivity，即mediaService已綁定且連結成功
	 */
	@Override
	public void onServiceConnected(MediaPlayerService mediaService) {
		mediaService.registerMediaPlayerListener(this);
		// While the service is still loading, nothing is filled in here. The content comes later
		// through onPlayListChanged, and onLoadingPlayListChanged only toggles the spinner.
		if (!mediaService.isLoadingPlayList()) {
			updateCoverImage(mediaService.getCurrentSong());
			updateList(mediaService.getPlayList());
			updateFooter(mediaService.getPlayList());
			findViewById(R.id.loadingCircle).setVisibility(View.GONE);
			if (getIntent().getExtras().containsKey(ARGS_ALIGN_PLAYING) && getIntent().getExtras().getBoolean(ARGS_ALIGN_PLAYING)) {
				PlayingSongListFragment lf = (PlayingSongListFragment) getSupportFragmentManager().findFragmentById(R.id.list);
				// The offset is density × 65 / 2. At density 2.0 this puts the playing row 65 px
				// below the top of the list.
				lf.getListView().setSelectionFromTop(mediaService.getPlayIndex(), (int) (Utils.getDeviceDensity(this)*65/2)); 
			}
		}
	}
	
	@Override
	public void onbindService() {
		findViewById(R.id.loadingCircle).setVisibility(View.VISIBLE);
	}

	@Override
	public void onUnbindService(MediaPlayerService mediaService) {
		mediaService.unregisterMediaPlayerListener(this);
	}
	
	/**
	 * Replaces the adapter's data and notifies it so the rows redraw. The cast requires the
	 * fragment's adapter to be a SongListAdapter.
	 */
	private void updateList(ArrayList<Song> songList) {
		PlayingSongListFragment lf = (PlayingSongListFragment) getSupportFragmentManager().findFragmentById(R.id.list);
		((SongListAdapter) lf.getListAdapter()).setDataList(songList);
		((BaseAdapter) lf.getListAdapter()).notifyDataSetChanged();
	}
	
	private void updateFooter(final ArrayList<Song> songList) {
		FooterFragment footer = (FooterFragment) getSupportFragmentManager().findFragmentById(R.id.footer);
    	footer.setPlusButton(getResources().getString(R.string.TITLE_SingerPlayerBack), songList);
    	footer.setDownloadButton(songList);
    	// With a non-empty list, opens the delete screen with the list and ISEDIT set to true,
    	// which SingleFragmentActivity reads to hide its play button. A null or empty list shows
    	// an alert instead.
    	footer.setDeleteButton(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(songList !=null && songList.size()>0){
				Intent intent = new Intent(SingerPlayerBackActivity.this,DeleteSongSingerPlayerBackActivity.class);
				intent.putExtra("ARGS_SONG_LIST", songList); //补list
				intent.putExtra(getString(R.string.ISEDIT), true);// 這邊也補一個 boolean 用來判斷能否生出play鍵
				startActivity(intent);
				}else{
					GPhoneUtil.alert(SingerPlayerBackActivity.this, "目前尚未有歌曲.");
				}
			}
		});
		footer.setCountTextSong(songList.size());
		// The delete control is hidden for the STATION and FOLLOWING categories and shown for
		// every other category.
		if(MediaPlayerService.getCategory() == MediaPlayerService.Category.STATION || MediaPlayerService.getCategory() == MediaPlayerService.Category.FOLLOWING) {
			((RelativeLayout)(footer.getView().findViewById(R.id.delSelectBtnContainer))).setVisibility(View.GONE);
		}else{
			((RelativeLayout)(footer.getView().findViewById(R.id.delSelectBtnContainer))).setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Prefers a local copy of the song. If the content provider has a row for the song id, its
	 * stored picture is decoded at cover size on a BitmapWorkerTask; otherwise the large picture
	 * URL goes through the shared image fetcher. Any exception leaves the cover as it was, and the
	 * finally block closes the cursor on every path.
	 */
	private void updateCoverImage(Song song) {
		int COVER_SIZE = getResources().getDimensionPixelSize(R.dimen.image_playing_cover_size);
		Cursor c = null;
		try {
			c = MelnolinContentManager.findLocalSongBySongId(getContentResolver(), song.getSongId());
			if (c != null && c.moveToFirst()) {
				LocalSong localSong = LocalSong.fromLocalSongCursor(c);
				// Use BitmapWorkerTask to load the image.
				BitmapWorkerTask task = new BitmapWorkerTask(playingCoverImg, COVER_SIZE, COVER_SIZE);
				task.execute(localSong.getPicDataPath());
			} else {
				getImageFetcher().loadImage(song.getLargePicUrl(), playingCoverImg);
			}
		} catch (Exception ex) {
			return;
		} finally {
			if (c != null) {
				c.close();
			}
		}
	}
	
	private void flipBackView() {
		// A rapid repeat click re-enables the cover and skips the flip.
		if (ActionGate.isRapidClick()) {
			playingCoverImg.setEnabled(true);
			return;
		}
		try {
			// This runs from the click listener, so it blocks the UI thread for 300 ms before the
			// switch.
			Thread.sleep(300);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		Intent it = new Intent(this, SingerPlayerActivity.class);
		startActivity(it);
		finish();
		// Called after startActivity and finish so that the middle-flip animations apply to this
		// switch.
		overridePendingTransition(R.anim.from_middle, R.anim.to_middle);
	}
	
	/**
	 * Public so other classes can close the progress dialog, which is protected in the base class.
	 */
	public void callDismissProgressDialog(){
		dismissProgressDialog();
	}

	@Override
	public void onSongChanged(MyMediaPlayer mp, Song song) {
		updateCoverImage(song);
		PlayingSongListFragment lf = (PlayingSongListFragment) getSupportFragmentManager().findFragmentById(R.id.list);
		if (lf != null) {
			// 若跳至不同歌曲 要重新改定位
				((BaseAdapter) lf.getListAdapter()).notifyDataSetChanged();
				// Scrolls again to the service's current index, using the same offset as
				// onServiceConnected.
				lf.getListView().setSelectionFromTop(getMediaService().getPlayIndex(), (int) (Utils.getDeviceDensity(this)*65/2));
		}
		
	}

	@Override
	public void onStateChanged(MyMediaPlayer mp, PlayerState state) {
		
	}

	@Override
	public void onBufferingUpdate(MyMediaPlayer mp, int percent) {
		
	}

	@Override
	public void onPositionUpdate(MyMediaPlayer mp, int position) {
		
	}
	
	@Override
	public void onLoadingPlayListChanged(boolean isLoading) {
		if (isLoading) {
			findViewById(R.id.loadingCircle).setVisibility(View.VISIBLE);
		} else {
			findViewById(R.id.loadingCircle).setVisibility(View.GONE);
		}
	}

	@Override
	public void onPlayListChanged(MyMediaPlayer mp, ArrayList<Song> list, int index) {
		updateList(list);
		updateFooter(list);
		PlayingSongListFragment lf = (PlayingSongListFragment) getSupportFragmentManager().findFragmentById(R.id.list);
		if (lf != null) {
			((BaseAdapter) lf.getListAdapter()).notifyDataSetChanged();
		}
		// Only an index inside the list updates the cover. For example, -1, or 0 on an empty list,
		// leaves the cover unchanged.
		if (index >= 0 && index <= list.size() - 1) {
			updateCoverImage(list.get(index));
		}
	}

}
