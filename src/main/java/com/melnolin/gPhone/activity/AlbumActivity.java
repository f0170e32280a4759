/*
 * Shows one album: its id arrives as an intent extra, AlbumInfoApi fetches the details, and the
 * callback fills the header, song list and footer. A loading circle is shown before the request
 * and hidden on error or once the album is drawn. A failed request shows a toast and closes the
 * screen. Tapping a song plays the whole album list from that position after CommandValidator
 * passes and the device is online. The buttons can open the album intro, the singer page and a
 * large cover dialog, and screen start and stop are reported to EasyTracker.
 */
package com.melnolin.gPhone.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import androidx.fragment.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;
import com.melnolin.gPhone.R;
import com.melnolin.gPhone.account.MelnolinAccountManager;
import com.melnolin.gPhone.account.MelnolinTracker;
import com.melnolin.gPhone.adapter.AlbumSongListAdapter;
import com.melnolin.gPhone.api.AlbumInfoApi;
import com.melnolin.gPhone.api.MelnolinRESTTask;
import com.melnolin.gPhone.model.Album;
import com.melnolin.model.Song;
import com.melnolin.gPhone.service.BaseService;
import com.melnolin.gPhone.service.MediaPlayerHelper;
import com.melnolin.gPhone.validator.CommandValidator;
import com.melnolin.gPhone.validator.ICommand;
import com.melnolin.gPhone.validator.M932Command;
import com.melnolin.gPhone.view.FooterFragment;
import com.melnolin.gPhone.widget.CheckUi;
import com.melnolin.gPhone.widget.MelnolinAlert;
import com.melnolin.gPhone.widget.Utils;

import java.util.ArrayList;

public class AlbumActivity extends SingleFragmentActivity {
	private static final String TAG = AlbumActivity.class.getName();
	private static final String ALBUMID = "ALBUMID";
	private ImageView albumImg;
	private TextView albumNameText;
	private TextView singerNameText;
	private TextView salesDateText;
	private ImageView fbLikeImg;
	private TextView likeNumText;
	private Button albumInfoBtn;
	private Button singerInfoBtn;
	private ListView songListView;
	private Album album;
	private ArrayList<Song> songList = null;

	@Override
	public void onStart() {
		super.onStart();
		EasyTracker.getInstance(this).activityStart(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		EasyTracker.getInstance(this).activityStop(this);
	}

	/**
	 * Starts this screen for the given album id with a slide animation; the context is cast to
	 * Activity, so it must be one or the cast throws ClassCastException.
	 */
	public static void switchUI(Context context, String albumId) {

		Intent intent = new Intent(context, AlbumActivity.class);
		intent.putExtra(AlbumActivity.ALBUMID, albumId);
		context.startActivity(intent);
		((Activity) context).overridePendingTransition(
				R.drawable.slide_in,R.drawable.slide_out);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_album);

		// Placeholder shown by the image fetcher while the album cover downloads.
		getImageFetcher().setLoadingImage(R.drawable.default_album_150);

		albumImg = (ImageView) findViewById(R.id.albumImg);
		albumNameText = (TextView) findViewById(R.id.albumNameText);
		singerNameText = (TextView) findViewById(R.id.singerNameText);
		salesDateText = (TextView) findViewById(R.id.salesDateText);
		fbLikeImg = (ImageView) findViewById(R.id.fbLikeImg);
		likeNumText = (TextView) findViewById(R.id.likeNumText);
		albumInfoBtn = (Button) findViewById(R.id.albumInfoBtn);
		singerInfoBtn = (Button) findViewById(R.id.singerInfoBtn);
		songListView = (ListView) findViewById(R.id.songListView);
		
		showLoading();

		String albumId = this.getIntent().getExtras().getString(ALBUMID);

		sendEventToGA(albumId);
		
		if (findViewById(android.R.id.content) != null) {
			FragmentManager fm = getSupportFragmentManager();

			FooterFragment footer = new FooterFragment();

			// The footer starts hidden. initAlbumView looks it up by id and shows it only when the
			// album has songs.
			fm.beginTransaction().replace(R.id.footer, footer).commit();
			findViewById(R.id.footer).setVisibility(View.GONE);
		}

		AlbumInfoApi task = new AlbumInfoApi(this);

		task.setApiCallback(new AlbumInfoApi.Callback() {

			@Override
			public void onCompleted(AlbumInfoApi.Result result, MelnolinRESTTask.Response response) {

				// The request can finish after the user has left, so callbacks for a finishing
				// activity are dropped before any view is touched.
				if (isFinishing()) {
					return;
				}
				if (response.getError() != null) {
					dismissLoading();
					Toast.makeText(AlbumActivity.this, "專輯資訊有錯誤產生",
							Toast.LENGTH_SHORT).show();
					finish();
				} else {
					// With no error and no album, nothing is drawn and the loading circle stays
					// visible.
					if (result.album != null) {
						album = result.album;

						// initAlbumView runs before initAlbumHandler, and both read the album assigned
						// just above.
						initAlbumView();
						initAlbumHandler();
						
						getImageFetcher()
								.loadImage(album.getLargePicUrl(),
										albumImg);
						dismissLoading();
					}
				}
			}
		});

		task.execute(albumId);

	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	protected void initAlbumView() {
		albumNameText.setText(album.getAlbumTitle());
		singerNameText.setText(album.getSinger());
		salesDateText.setText(album.getSalesDate());

		// A copy of the album's songs, so setting the cover URL below touches only this list; the
		// same list is used for playback and for the footer.
		songList = new ArrayList<Song>();
		songList.addAll(album.getSongList());

		int size = songList.size();
		if (songList != null && size > 0) {
			for (int i = 0; i < size; i++) {
				// Every song gets the album's picture URL, e.g. for a three-track album all three
				// share album.getPicUrl().
				songList.get(i).setPicUrl(album.getPicUrl());
			}

			AlbumSongListAdapter adatper = new AlbumSongListAdapter(this,
					songList) {
				@Override
				protected void rowSelected(Song song, int index) {

					// Playback starts only when validate returns null, meaning M932Command raised
					// no objection for this song.
					CommandValidator validator = new CommandValidator();
					ICommand m932command = new M932Command(AlbumActivity.this,
							song);
					validator.addCommand(m932command);

					if (validator.validate(AlbumActivity.this) == null) {

						// Playback needs the account to be online and a network connection;
						// otherwise any progress dialog is closed and the network alert is shown.
						if (!MelnolinAccountManager.getInstance().isOffline()
								&& Utils.networkIsConnected(context)) {
							// The full album list is queued, starting at the tapped index.
							MediaPlayerHelper.playNewList(AlbumActivity.this,
									AlbumActivity.this.songList, index);
						} else {
							AlbumActivity.this.dismissProgressDialog();
							AlbumActivity.this.showNetworkErrorAlert();
						}
					}

				}
			};
			songListView.setAdapter(adatper);

			if (songList != null && songList.size() > 0) {

				FragmentManager fm = getSupportFragmentManager();
				// Found by id because onCreate committed the footer under R.id.footer; it is shown
				// only when there are songs.
				FooterFragment footer = (FooterFragment) fm
						.findFragmentById(R.id.footer);
				footer.setPlusButton(album.getAlbumTitle(),songList);
				footer.setDownloadButton(songList);
				footer.setShareButton(ShareActivity.ACTION_ALBUM,
						album.getAlbumId());
				footer.setCollectButton(album);
				footer.setCountTextSong(songList.size());

				findViewById(R.id.footer).setVisibility(View.VISIBLE);
			}
		}
	}

	protected void initAlbumHandler() {
		albumInfoBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent it = new Intent(AlbumActivity.this, IntroActivity.class);
				// Opens IntroActivity in album mode (introType 1) with the album description as
				// data and the title for display.
				it.putExtra("introType", 1);
				String title = album.getAlbumTitle();
				it.putExtra(getString(R.string.DATA_KEY), album.getDesc());
				it.putExtra(getString(R.string.TITLE_KEY), title);
				it.putExtra(MelnolinTracker.Screen_key, "9.1 專輯介紹頁");
				startActivity(it);
				BaseService.switchUI(AlbumActivity.this);
			}
		});

		singerInfoBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The singer page needs the same online and network checks as playback.
				if (!MelnolinAccountManager.getInstance().isOffline()
						&& Utils.networkIsConnected(AlbumActivity.this)) {
					String singerId = album.getSingerId();
					SingerInfoActivity.switchUI(AlbumActivity.this, singerId);
				} else {
					showNetworkErrorAlert();
				}

			}
		});

		albumImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The width is read but not used in building the dialog.
				int width = AlbumActivity.this.getWindowManager()
						.getDefaultDisplay().getWidth();

				LayoutInflater mInflater = LayoutInflater
						.from(AlbumActivity.this);
				View view = mInflater.inflate(R.layout.dialog_album_image, null);
				ImageView albumImg = (ImageView) view
						.findViewById(R.id.albumImg);

				// The dialog loads the large cover into its own ImageView, separate from the
				// header image.
				getImageFetcher().loadImage(album.getLargePicUrl(), albumImg);

				ImageView closeImg = (ImageView) view
						.findViewById(R.id.closeImg);

				AlertDialog.Builder builder = new AlertDialog.Builder(AlbumActivity.this)
						.setView(view);

				final AlertDialog alert = builder.create();
				closeImg.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						alert.dismiss();
					}
				});
				alert.show();
			}
		});

		fbLikeImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (CheckUi.isRedayOnClick(AlbumActivity.this)) {
				}
			}
		});

	}



	private void showNetworkErrorAlert() {
		AlertDialog dialog = null;
		MelnolinAlert alert = new MelnolinAlert();
		// MelnolinAlert builds the dialog from the numeric code 9109.
		dialog = alert.create(this, 9109);
		dialog.show();
	}

	private void showLoading() {
		loadingCircle.setVisibility(View.VISIBLE);
	}

	private void dismissLoading() {
		loadingCircle.setVisibility(View.GONE);
	}

	private void sendEventToGA(String value) {
		// Logs a screen-view event whose label is "9 " followed by the album id, with value 1.
		MelnolinTracker.getInstance(this).sendEventToGA(
				"畫面瀏覽",
				"專輯", "9 " + value, 1L);
	}
}
