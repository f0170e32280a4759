/*
 * Shows one singer's profile, fetched by id: the screen opens with a loading indicator and a
 * hidden footer, then an asynchronous SingerInfoApi call fills in the name, picture, album list
 * and footer buttons. The singer field stays null until that callback succeeds, so every click
 * handler that reads it is installed only afterwards. An error response shows a toast and closes
 * the screen. Entering through switchUI supplies the required _ID extra.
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
import android.widget.TextView;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;
import com.melnolin.gPhone.R;
import com.melnolin.gPhone.account.MelnolinTracker;
import com.melnolin.gPhone.api.MelnolinRESTTask;
import com.melnolin.gPhone.api.SingerInfoApi;
import com.melnolin.gPhone.model.Singer;
import com.melnolin.gPhone.service.BaseService;
import com.melnolin.gPhone.view.AlbumListFragment;
import com.melnolin.gPhone.view.FooterFragment;
import com.tordenia.ui.View.CircularImageView;

public class SingerInfoActivity extends SingleFragmentActivity {
	
	private CircularImageView singerImg;
	private Button singerIntroBtn;
	private Button singerMvBtn;
	private TextView singerNameText;

	/**
	 * Set only by a successful API callback; the name, buttons, image dialog and footer all read
	 * from it.
	 */
	private Singer singer;
	private String singerId;
	AlbumListFragment listFragment;
	public static final String _ID = "_ID";
	
	/**
	 * The context must be an Activity, because it is cast to one to apply the slide transition
	 * right after starting this screen.
	 */
	public static void switchUI(Context context, String singerId) {
		Intent intent = new Intent(context, SingerInfoActivity.class);
		intent.putExtra(_ID, singerId);
		context.startActivity(intent);
		((Activity) context).overridePendingTransition(R.drawable.slide_in, R.drawable.slide_out);
	}
	
	@Override
	public void onStart() {
		super.onStart();
		// Paired with activityStop in onStop, so each visible period is tracked once.
		EasyTracker.getInstance(this).activityStart(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		EasyTracker.getInstance(this).activityStop(this);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_singer_info);
		
		singerIntroBtn = (Button) findViewById(R.id.singerIntroBtn);
		singerMvBtn = (Button) findViewById(R.id.singerMvBtn);
		pinSelectBtn = (Button) findViewById(R.id.pinSelectBtn);
		singerImg = (CircularImageView) findViewById(R.id.singerImg); 
		getImageFetcher().setLoadingImage(null);
		singerNameText = (TextView) findViewById(R.id.singerNameText);
		
		showLoading();
		// getExtras is dereferenced directly, so starting this activity without extras, as
		// switchUI provides, would throw here.
		Bundle extras = getIntent().getExtras();
		singerId = extras.getString(_ID);
		
		// The view event is sent before loading, so it is recorded even if the fetch later fails.
		sendEventToGA(singerId);
		
		if (findViewById(android.R.id.content) != null) {
			FragmentManager fm = getSupportFragmentManager();
			
			// The footer is attached now but kept GONE until the singer data arrives, when the
			// callback looks it up again by R.id.footer.
			FooterFragment footer = new FooterFragment();
			fm.beginTransaction().replace(R.id.footer, footer).commit();
			findViewById(R.id.footer).setVisibility(View.GONE);
		}
		
		SingerInfoApi task = new SingerInfoApi(this);
		task.setApiCallback(new SingerInfoApi.Callback() {
			@Override
			public void onCompleted(SingerInfoApi.Result result, MelnolinRESTTask.Response response) {
				// Skips all view work if the user has already left while the request was running.
				if(!isFinishing()) {
					// On error the loader is hidden before finish so nothing is left spinning
					// during the exit transition.
					if(response.getError() != null) {
						dismissLoading();
						Toast.makeText(SingerInfoActivity.this, "歌手資訊有錯誤產生", Toast.LENGTH_SHORT).show();
						finish();
					} else {
						if(result.singer != null) {
							singer = result.singer;

							// These run only after singer is assigned, since both dereference it.
							initSingerView();
							initSingerHandler();
							
							getImageFetcher().loadImage(singer.getMediumSingerPicUrl(), singerImg);
							
							if (findViewById(android.R.id.content) != null) {
								FragmentManager fm = getSupportFragmentManager();
								
								listFragment = new AlbumListFragment(getImageFetcher());
								// The incoming extras bundle, still holding _ID, is reused as the
								// fragment arguments with the album list added to it.
								extras.putParcelableArrayList("ARG_ALBUM_LIST", singer.getAlbumList());
								listFragment.setArguments(extras);
								
								fm.beginTransaction().replace(R.id.list, listFragment).commit();
                                
								// Set Button..
								FooterFragment footer = (FooterFragment) fm.findFragmentById(R.id.footer);
								// Fills the footer attached in onCreate, which must already be
								// present or this cast lookup returns null.
								footer.setPinButton(5, singer.getSingerId(), singer.getSingerName());
								footer.setShareButton(ShareActivity.ACTION_SINGER, singer.getSingerId());
								footer.setCollectButton(singer);
								// The count shown equals the number of albums handed to the list
								// fragment above.
								footer.setCountTextAlbum(singer.getAlbumList().size());
								
								// Only now is the footer made visible, after all its buttons hold
								// this singer's data.
								findViewById(R.id.footer).setVisibility(View.VISIBLE);
								
							}
							dismissLoading();
						}
					}
				}
			}
		});
		task.execute(singerId);
		
	
	}
	
	protected void initSingerView() {
		singerNameText.setText(singer.getSingerName());
	}

	protected void initSingerHandler() {
		singerIntroBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent it = new Intent(SingerInfoActivity.this, IntroActivity.class);
				it.putExtra("introType" , 2);
				// The intro text itself travels in the intent, so IntroActivity needs no second
				// request.
				it.putExtra(getString(R.string.DATA_KEY), singer.getSingerIntro());
				it.putExtra(MelnolinTracker.Screen_key , "10.1 歌手介紹頁");
				startActivity(it);
				BaseService.switchUI(SingerInfoActivity.this);
			}
		});
		
		singerMvBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent it = new Intent(SingerInfoActivity.this, SingerMvListActivity.class);
				// The singer's MV list is passed whole to the next screen under this key.
				it.putExtra("ARG_MV_LIST", singer.getMvList());
				startActivity(it);
				BaseService.switchUI(SingerInfoActivity.this);
			}
		});
		
		// Tapping the round thumbnail opens a dialog with the larger picture, loaded through the
		// same image fetcher.
		singerImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
		        getWindowManager().getDefaultDisplay().getWidth();
				LayoutInflater inflater = LayoutInflater.from(SingerInfoActivity.this);
				View convertView = inflater.inflate(R.layout.dialog_album_image, null);
					
				ImageView albumImg = (ImageView) convertView.findViewById(R.id.albumImg);
				getImageFetcher().loadImage(singer.getLargeSingerPicUrl(), albumImg);
				
				ImageView closeImg = (ImageView) convertView.findViewById(R.id.closeImg);
				AlertDialog.Builder builder = new AlertDialog.Builder(SingerInfoActivity.this)
				  .setView(convertView);
				 final AlertDialog alert = builder.create();
				
				// The custom close image is the dialog's own dismiss control, since the inflated
				// layout sets no buttons.
				closeImg.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						alert.dismiss();
					}
				});
				
				alert.show();
			}
		});
		
	}
	
	/**
	 * Shown from onCreate until the callback either fails or finishes loading a singer.
	 */
	private void showLoading() {
		findViewById(R.id.loadingCircle).setVisibility(View.VISIBLE);
	}
	
	private void dismissLoading() {
		findViewById(R.id.loadingCircle).setVisibility(View.GONE);
	}
	/********************************************************************
	 * Google Analytics
	 ********************************************************************/
	
	private void sendEventToGA(String singerId) {
		MelnolinTracker tracker = MelnolinTracker.getInstance(this);
		// Each view is logged with the label "10 " followed by the singer id and a value of 1, so
		// counts can be split per singer.
		tracker.sendEventToGA("畫面瀏覽", "歌手", "10 " + singerId, (long) 1);
	}
}
