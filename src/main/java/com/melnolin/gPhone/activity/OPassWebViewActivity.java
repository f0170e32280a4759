package com.melnolin.gPhone.activity;

import android.webkit.WebView;

/**
 * The OPASS member page of the side menu (URL key opass, with the user's encrypted ticket), in the
 * web page base; closing the page finishes the screen.
 */
public class OPassWebViewActivity extends AbstractWebActivity {

	@Override
	public void onPageLoaded(WebView webView, String url) {
	}

	@Override
	public void closeWindow(WebView webView) {
		finish();
	}

	@Override
	public boolean handleUrl(WebView webView, String url) {
		return false;
	}
}
