/*
 * Fetches the preview of an album, singer, song or context item from the share API and posts it as
 * a link to the user's Facebook feed. initView reads the type and id from the launching intent and
 * calls getSourceFromAPI, which fills the preview views and stores the result in shareResult; the
 * post button does nothing until that result exists. shareViaFacebook finds or opens a Facebook
 * session, and publishFacebookFeed either posts or first asks for publish permission. Session
 * changes come back through facebookAuthCallback to onSessionStateChange, which resumes
 * publishing, while onActivityResult hands the login screen's result to the active session.
 */
package com.melnolin.gPhone.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.FacebookRequestError;
import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.RequestAsyncTask;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.google.analytics.tracking.android.EasyTracker;
import com.melnolin.gPhone.R;
import com.tordenia.utility.FacebookUtility;
import com.melnolin.gPhone.account.MelnolinAccountManager;
import com.melnolin.gPhone.account.MelnolinTracker;
import com.melnolin.gPhone.api.NoCallbackApi;
import com.melnolin.gPhone.api.MelnolinRESTTask;
import com.melnolin.gPhone.api.ShareApi;
import com.melnolin.gPhone.util.Log;
import com.melnolin.gPhone.widget.ImageCache;
import com.melnolin.gPhone.widget.ImageFetcher;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;

public class ShareActivity extends SingleFragmentActivity {
	
	
	private static final String TAG = ShareActivity.class.getName();
	
	/**
	 * Intent extra keys: TYPE_FLAG holds one of the ACTION values below, KEY_FLAG the id of the
	 * item to share.
	 */
	public static String TYPE_FLAG = TAG;
	public static String KEY_FLAG = TAG + ".ID";
	public static String ACTION_ALBUM = TAG + ".ALBUM";
	public static String ACTION_SINGER = TAG + ".SINGER";
	public static String ACTION_SONG = TAG + ".SONG";
	public static String ACTION_CONTEXTITEM = TAG + ".CONTEXTITEM";
	
	private ImageView shareImg;
	private TextView shareNameText;
	private TextView shareCaptionText;
	private TextView shareDescriptionText;
	private EditText massegeEditText;
	private Button cancelBtn;
	private Button sharePostBtn;
	
	private ShareApi.ShareApiResult shareResult;
	
	private static final String PENDING_PUBLISH_KEY = "pendingPublishReauthorization";
	/**
	 * Set when publish permission has been requested, so onSessionStateChange waits for the token
	 * update before posting instead of posting on any open state.
	 */
	private boolean pendingPublishReauthorization = false;
	private static final List<String> FACEBOOK_PUBLISH_PERMISSIONS = Arrays.asList("publish_actions");

	/**
	 * Used as the request code for both the read login and the publish permission request, so
	 * onActivityResult can route both results to the session.
	 */
	public static final int FACEBOOK_AUTH_RESULT_CODE = 300;
	
	/**
	 * Context items get their own fetcher with PNG compression and a cache of a quarter of app
	 * memory, built once and kept in mMImageFetcher for later calls; all other types reuse the
	 * parent's fetcher.
	 */
	@Override
	public ImageFetcher getImageFetcher() {
		ImageFetcher fetcher=null;
		Bundle args = getIntent().getExtras();
		String type = args.getString(TYPE_FLAG);
		
		if (ACTION_CONTEXTITEM.equals(type)) {
			if (mImageFetcher == null) {
				ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams(this);
				cacheParams.setMemCacheSizePercent(0.25f); // Set memory cache to 25% of app memory
				cacheParams.compressFormat = Bitmap.CompressFormat.PNG;	//set up PNG, because this mime type of image has transparent area.
				
				mImageFetcher = new ImageFetcher(this, 0);
				mImageFetcher.addImageCache(getSupportFragmentManager(), cacheParams);
				mImageFetcher.setImageFadeIn(false);
				mImageFetcher.setLoadingImage(null);
			}
			fetcher=mImageFetcher;
		}else{
			fetcher=super.getImageFetcher();
		}
		return fetcher;
	}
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
	 * Keeps the typed message across recreation; the key must match the one read in
	 * onRestoreInstanceState.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		Log.d(TAG, "onSavedInstanceState");
		CharSequence userText = massegeEditText.getText();
		outState.putCharSequence(getString(R.string.savedText), userText);
	}
	
	@Override
	public void onRestoreInstanceState(Bundle savedState) {
		super.onRestoreInstanceState(savedState);
		Log.d(TAG, "onRestoreInstanceState");
		// Restore UI state from the savedInstanceState.
		// This bundle has also been passed to onCreate.
		CharSequence userText = savedState.getCharSequence(getString(R.string.savedText));
		massegeEditText.setText(userText);
	}
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share);
    }
	
	@Override
	protected void initView() {
		super.initView();
		
		shareImg = (ImageView)findViewById(R.id.shareImg);
		shareNameText = (TextView)findViewById(R.id.shareNameText);
		shareCaptionText = (TextView)findViewById(R.id.shareCaptionText);
		shareDescriptionText = (TextView)findViewById(R.id.shareDescriptionText);
		
		cancelBtn = (Button)findViewById(R.id.cancelBtn);
		cancelBtn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		massegeEditText = (EditText)findViewById(R.id.massegeEditText);
		
		sharePostBtn = (Button)findViewById(R.id.sharepostBtn);
		sharePostBtn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// shareResult is set only after the share API succeeds, and publishFacebookFeed
				// reads its fields, so clicks before that are ignored.
				if (shareResult != null) {
					shareViaFacebook();
				}
			}
		});
		
		
		Bundle extras = getIntent().getExtras();
		// Without extras nothing is requested and the preview stays empty.
		if(extras != null){			
			getSourceFromAPI(extras.getString(TYPE_FLAG), extras.getString(KEY_FLAG));
		}
	}
	
	/**
	 * Builds the query for the share API from the action, e.g. ACTION_SONG with id 42 gives
	 * "from=android&songid=42&". An action matching none of the four leaves the query empty, and
	 * the request is then not sent.
	 */
	protected void getSourceFromAPI(String action, String KeyId){
		Log.i(TAG, "getSourceFromAPI() is Call, action: " + action + "  KeyId:" + KeyId);
		
		showLoading(); //get data first 
		
		String urlParams = "";
		if( ACTION_ALBUM.equals(action) ){
			urlParams = "from=android&albumid=" + KeyId + "&";
		}else if( ACTION_SINGER.equals(action) ) {
			urlParams = "from=android&singerid=" + KeyId + "&";
		}else if( ACTION_SONG.equals(action)) {
			urlParams = "from=android&songid=" + KeyId + "&";
		}else if( ACTION_CONTEXTITEM.equals(action) ){
			urlParams = "from=android&contextitemid=" + KeyId + "&";
		}
		
		ShareApi task = new ShareApi(this); 
		task .setShareApiCallback(new ShareApi.Callback() {
			@Override
			public void onCompleted(ShareApi.ShareApiResult result, MelnolinRESTTask.Response response) {
				// Skips the update when the user has already closed the screen, e.g. with the
				// cancel button.
				if (!isFinishing()) {
					// On an API error the user sees a toast and the screen closes, since there is
					// nothing to share.
					if (response.getError()!=null) {
						Toast.makeText(getApplicationContext(), "出現錯誤，請稍候再試。", Toast.LENGTH_LONG).show();
						Log.e(TAG, TAG + " response.getError(): " + response.getError());
						dismissLoading();
						finish(); //Close this share Activity.
					}else{
						
						//For resize api 
						Uri.Builder ub = Uri.parse(result.picture).buildUpon();
						ub.appendQueryParameter("size", "large");
						String pictureLarge = ub.build().toString();
						
						getImageFetcher().loadImage(pictureLarge, shareImg);
						
						shareNameText.setText(result.name);
						shareCaptionText.setText(result.caption);
						shareDescriptionText.setText(result.description);
						
						// The API's message is only a hint; if the field is left empty that same
						// message is posted.
						massegeEditText.setHint(result.message); // add hint
						
						// Stored last, after all views are filled, which is what lets the post
						// button act.
						shareResult = result; //record result, use information to post facebook.
						
						dismissLoading();
					}
				}
			}
		});
		if( !urlParams.equals("") )
			task.execute(urlParams);
	}
	
	/**
	 * Does nothing without an active session. If publish_actions is missing it requests it, marks
	 * the request as pending and returns; publishing resumes from onSessionStateChange once the
	 * token is updated.
	 */
	private void publishFacebookFeed() {
		Session session = Session.getActiveSession();

		if (session != null) {

			// Check for publish permissions	
			List<String> permissions = session.getPermissions();
			if (!isSubsetOf(FACEBOOK_PUBLISH_PERMISSIONS, permissions)) {
				pendingPublishReauthorization = true;
				Session.NewPermissionsRequest newPermissionsRequest = new Session
						.NewPermissionsRequest(this, FACEBOOK_PUBLISH_PERMISSIONS);
				newPermissionsRequest.setRequestCode(FACEBOOK_AUTH_RESULT_CODE);
				session.requestNewPublishPermissions(newPermissionsRequest);
				session.addCallback(facebookAuthCallback);
				return;
			}

			Bundle postParams = new Bundle();
			postParams.putString("name", shareResult.name );
			postParams.putString("caption", shareResult.caption);
			postParams.putString("description", shareResult.description);
			postParams.putString("link", shareResult.link);
			postParams.putString("picture", shareResult.picture);
			// Text typed by the user takes priority over the API's default message.
			postParams.putString("message", !TextUtils.isEmpty(massegeEditText.getText().toString()) ? massegeEditText.getText().toString() :shareResult.message);

			showLoading();
			// Runs when the feed post finishes; on failure the screen stays open so the user can
			// retry.
			Request.Callback callback = new Request.Callback() {
				@Override
				public void onCompleted(Response response) {
					FacebookRequestError error = response.getError();
					if (error != null) {
						Log.i(TAG, "share via facebook failed.");
						Toast.makeText(getApplicationContext(), getString(R.string.share_failed), Toast.LENGTH_LONG).show();
					} else {
						Log.i(TAG, "share via facebook success.");
						Toast.makeText(getApplicationContext(), getString(R.string.share_success), Toast.LENGTH_LONG).show();
						MelnolinTracker.getInstance(ShareActivity.this).sendSocialInteraction("Facebook", "publish/me/feed", shareResult.link );
						
						//Log event log.
						NoCallbackApi task = new NoCallbackApi(getApplicationContext(), "event_log");
						// Reports the share to the event log, e.g. user 7 sharing song 42 sends
						// "from=android&userid=7&eventid=42&type=2"; albums, singers and context
						// items use types 3, 4 and 5.
						String params = "from=android&userid=" + MelnolinAccountManager.getInstance().getUid() 
								+ "&eventid=" + getIntent().getExtras().getString(KEY_FLAG);
						
						if( ACTION_ALBUM.equals( getIntent().getExtras().getString(TYPE_FLAG) ) ){
							params += "&type=3";
						}else if( ACTION_SINGER.equals( getIntent().getExtras().getString(TYPE_FLAG) ) ) {
							params += "&type=4";
						}else if( ACTION_SONG.equals( getIntent().getExtras().getString(TYPE_FLAG) )) {
							params += "&type=2";
						}else if( ACTION_CONTEXTITEM.equals( getIntent().getExtras().getString(TYPE_FLAG) ) ){
							params += "&type=5";
						}
						task.execute(params); 
						
						// The screen closes only after a successful post.
						finish();
					}
					// Runs on both success and failure, so the loading indicator shown before the
					// request is always hidden.
					dismissLoading();
				}
			};

			Request request = new Request(session, "me/feed", postParams, 
					HttpMethod.POST, callback);

			RequestAsyncTask task = new RequestAsyncTask(request);
			task.execute();
		}
	}
	
	/**
	 * With a permission request pending, only OPENED_TOKEN_UPDATED counts: other open states are
	 * ignored, and if the user refused publish permission the flag is cleared and nothing is
	 * posted.
	 */
	private void onSessionStateChange(Session session, SessionState state, Exception exception) {
	    if (state.isOpened()) {
	        Log.i(TAG, "Logged in...");
	        
			if ( pendingPublishReauthorization ) {
				if (state.equals(SessionState.OPENED_TOKEN_UPDATED)) {
					pendingPublishReauthorization = false;
					if (isSubsetOf(FACEBOOK_PUBLISH_PERMISSIONS, session.getPermissions())) {
						publishFacebookFeed();
					}
				}
				return;
			}
			
			// Runs after the first login; after a permission request it runs only once publish
			// permission is granted.
			publishFacebookFeed();	//post the feed, after login in facebook.
	    } else if (state.isClosed()) {
	        Log.i(TAG, "Logged out...");
	    }
	}
	
    /**
     * Tries the active session, then a cached one; if neither is open it starts a read login whose
     * callback publishes once the session opens, which in turn may trigger the publish permission
     * request.
     */
    private void shareViaFacebook(){
	    Session session = Session.getActiveSession();
	 
	    if (session != null && session.isOpened()){
	    	Log.d(TAG, "get facebook session by getActiveSession()");
	    	publishFacebookFeed();
	    }else{
	    	session = Session.openActiveSessionFromCache(this);
	    	if (session != null && session.isOpened()){
	    		Log.d(TAG, "get facebook session by openActiveSessionFromCache()");
		    	publishFacebookFeed();
	    	}else{
	    		Session.OpenRequest openRequest = new Session.OpenRequest(ShareActivity.this);
			    openRequest.setPermissions(FacebookUtility.READ_PERMISSIONS);
			    openRequest.setRequestCode(FACEBOOK_AUTH_RESULT_CODE);
			    session = new Session.Builder(ShareActivity.this).build();
			    session.openForRead(openRequest);
			    // The callback carries the flow on after login, since openForRead returns before
			    // the user finishes.
			    session.addCallback(facebookAuthCallback);
			    Session.setActiveSession(session);
	    	}
	    }
    }
    
    private Session.StatusCallback facebookAuthCallback = new Session.StatusCallback() {
        @Override
        public void call(Session session, SessionState state, Exception exception) {
            onSessionStateChange(session, state, exception);
        }
    };
    
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case FACEBOOK_AUTH_RESULT_CODE:
			Session.getActiveSession().onActivityResult(this, requestCode, resultCode, data);
		}
	}
	
	/**
	 * True when every element of subset is in superset; an empty subset returns true.
	 */
	private boolean isSubsetOf(Collection<String> subset, Collection<String> superset) {
	    for (String string : subset) {
	        if (!superset.contains(string)) {
	            return false;
	        }
	    }
	    return true;
	}
	
	/**
	 * loadingCircle comes from the parent activity; shown during the API load and during the feed
	 * post.
	 */
	private void showLoading() {
		loadingCircle.setVisibility(View.VISIBLE);
	}

	private void dismissLoading() {
		loadingCircle.setVisibility(View.GONE);
	}
}
