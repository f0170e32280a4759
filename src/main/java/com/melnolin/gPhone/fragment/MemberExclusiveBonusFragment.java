/*
 * Loads the member bonus page in a WebView, using an encrypted auth query, and routes that page's
 * links to in-app screens, the store or a browser. updateFragmentView shows the loading dialog,
 * enables JavaScript, installs HelpWebViewClient and calls loadBonusUrl. The dialog is dismissed
 * when a page finishes or when no URL can be built. reloadBonusPage repeats the load, but only
 * while the fragment is alive.
 */
package com.melnolin.gPhone.fragment;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.tordenia.utility.AesCipher;
import com.melnolin.MelnolinApi.MelnolinApiHelper;
import com.melnolin.Tracker.AnalyticsTracker;
import com.melnolin.account.AccountManager2;
import com.melnolin.gPhone.R;
import com.melnolin.gPhone.jumpinfo.MelnolinFragmentController;

import dialog.DialogHelper;
import app.screens.TrackerLabels;

/**
 * 會員專屬分紅
 */
public class MemberExclusiveBonusFragment extends MelnolinFragment {

	// Fragment 標籤
	private final static String TAG = MemberExclusiveBonusFragment.class.getName();
	
    // 轉圈圈通知狀態
    private AlertDialog loadingDialog = null;
    
	/**
	 * Bound in initFragmentView. loadBonusUrl does nothing while it is null.
	 */
	private WebView webView;
	/**
	 * Rebuilt on every load. It stays empty when the account has no pay type id.
	 */
	private String bonusUrl = "";

	@Override
	protected int getLayoutId() {
		return R.layout.fragment_member_exclusive_bonus;
	}

	/**
	 * Without a pay type id, the WebView is hidden and the dialog dismissed. Otherwise the
	 * bonus_about URL gets a q parameter holding the auth query, encrypted with
	 * AES/CBC/PKCS5Padding.
	 */
	private void loadBonusUrl() {
        if (webView == null) {
            return;
        }

        // Cleared first so a URL from an earlier account is never reused.
        bonusUrl = "";
        if (!AccountManager2.getInstance().hasNoPayTypeId()) {
            String q = AccountManager2.getInstance().buildAuthQuery();
            bonusUrl = MelnolinApiHelper.getRequestUrl(getActivity(), "bonus_about");
            bonusUrl += "?q=" + AesCipher.encryptWithRand("AES/CBC/PKCS5Padding", q);
        }

        if (TextUtils.isEmpty(bonusUrl)) {
            webView.setVisibility(View.INVISIBLE);
            loadingDialog = DialogHelper.toggleLoading(getActivity(), loadingDialog, false);
        } else {
            webView.setVisibility(View.VISIBLE);
            webView.loadUrl(bonusUrl);
        }
    }

	@Override
	protected void initFragmentView(ViewGroup rootView, LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		Log.e(TAG, "initFragmentView");
		
    	webView = (WebView)rootView.findViewById(R.id.member_exclusive_bonus_webView);
	}

	@Override
	protected void updateFragmentView(Bundle bundle) {
		Log.e(TAG, "updateFragmentView");
		AnalyticsTracker.sendScreenName(getActivity(), TrackerLabels.memberRedeem);
        loadingDialog = DialogHelper.toggleLoading(getActivity(), loadingDialog, true);

		try {
			webView.getSettings().setJavaScriptEnabled(true);
			
			webView.getSettings().setLoadWithOverviewMode(true);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Installed before loadBonusUrl, so the first page's links and its finish event go through
		// this client.
		webView.setWebViewClient(this.new HelpWebViewClient());
		
		loadBonusUrl();
	}


	public void reloadBonusPage(){
        Log.e(TAG, "reloadBonusWebUrl");
        if (!isFragmentAlive()) {
            Log.e(TAG, "!isLiveFragment()");
            return;
        }
        loadBonusUrl();
	}
	



    private class HelpWebViewClient extends WebViewClient {

        /**
         * Always returns true, so the WebView never navigates on its own. App-scheme links go to
         * handleSchemeUrl and store links open a view. Links containing banner_auth open in a
         * browser, and anything else is loaded back into this WebView.
         */
        private boolean handleUrl(WebView view, String url) {
            Log.e(TAG, "url: "+url);

            if (url != null && url.startsWith("melnolin://")) {
            	Log.e(TAG, "shouldOverrideUrlLoading");
            	MelnolinFragmentController.handleSchemeUrl(getMenuDrawerActivity(), url);
                return true;
            }
            if (url != null && url.startsWith("market://details?id=")) {
                MelnolinFragmentController.openView(getMenuDrawerActivity(), Uri.parse(url));
                return true;
            }
            if (url != null && url.contains("banner_auth")) { // 授權 banner
            	Log.e("0.BannerURL: ", url);
            	String bannerUrl = url;

              	String bannerAuth ="";
            	// Only a banner URL that contains userid= gets the encrypted uid followed by &
            	// appended. For example, a URL ending in userid= ends in userid= plus the cipher
            	// text.
            	if (!TextUtils.isEmpty(bannerUrl) &&
            			bannerUrl.contains("userid=") ) {
            		bannerAuth = AesCipher.encryptWithRand("AES/CBC/PKCS5Padding", AccountManager2.getInstance().getUid() + "&");
            		bannerUrl += bannerAuth;
            	}
            	
        		MelnolinFragmentController.openBrowsable(getActivity(), Uri.parse(bannerUrl));
                return true;
            }
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            Log.e(TAG, "onReceivedSslError");
            // Any SSL error cancels that load instead of proceeding.
            handler.cancel();
        }


        /**
         * Both overloads route through handleUrl. This one takes a WebResourceRequest and targets
         * API N and up.
         */
        @TargetApi(Build.VERSION_CODES.N)
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            String url = request.getUrl().toString();
            return handleUrl(view, url);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return handleUrl(view, url);
        }

        /**
         * Fires after each page, including pages that handleUrl loads back into the WebView.
         */
        @Override
        public void onPageFinished(WebView view, String url) {
        	// 取消轉圈圈
        	loadingDialog = DialogHelper.toggleLoading(getActivity(), loadingDialog, false);
        }
    }	
}
