/*
 * Base activity that shows one WebView page described by intent extras, and finishes at once
 * unless AppPermissionHelper reports all permissions granted. onCreate reads the optional title
 * and scroll-bar extras and loads the URL from the webViewUrl extra. The back button and the
 * system back key both walk WebView history before closing. Page-finished events, ordinary link
 * clicks and window-close requests go to the three abstract hooks, so a subclass decides what each
 * means. Links with the custom URL prefix are handed to the system as an ACTION_VIEW intent
 * instead.
 */
package com.melnolin.gPhone.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.melnolin.gPhone.R;

import permission.AppPermissionHelper;

public abstract class AbstractWebActivity extends Activity
{
	private static final String TAG = AbstractWebActivity.class.getSimpleName();

	/**
	 * Assigned in onCreate after the permission check; the back button, back key and getWebView
	 * all read it.
	 */
	private WebView mWebView = null;

	private Toolbar toolbar = null;
	private ImageButton backButton = null;
	private RelativeLayout titleLayout = null;
	private TextView titleView = null;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		this.setContentView(R.layout.webview_main);

		Log.e(TAG, "onCreate");

		// Finishing and returning here skips all view setup, so none of the fields below are
		// assigned for this instance.
		if (!AppPermissionHelper.isGrantAllPermission(getApplicationContext()))
		{
			Log.e(TAG, "!AppPermissionManager.isGrantAllPermission()");
			this.finish();
			return;
		}

		Bundle extras = getIntent().getExtras();
		boolean isVerticalScrollBarEnabled = true;
		mWebView = findViewById(R.id.webview);

		toolbar = findViewById(R.id.melnolin_toolbar_all);
		// The toolbar is always hidden; only the title row below can become visible.
		toolbar.setVisibility(View.GONE);
		backButton = findViewById(R.id.melnolin_btn_back);
		// The on-screen back button goes back in WebView history first, and asks the subclass to
		// close only when there is no history left.
		backButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (mWebView.canGoBack() == true)
				{
					Log.e(TAG, "onClick canGoBack goBack");
					mWebView.goBack();
				}
				else
				{
					closeWindow(mWebView);
				}
			}
		});
		titleLayout = findViewById(R.id.webview_layout_title);
		titleLayout.setVisibility(View.GONE);
		titleView = findViewById(R.id.webview_textview_title);

		if (extras != null)
		{
			String titleString = extras.getString("webViewTitle");
			// A title of the literal text "null" is treated like no title, so the title row stays
			// hidden.
			if ((titleString != null) && (titleString.equals("null") == false))
			{
				titleLayout.setVisibility(View.VISIBLE);
				titleView.setText(titleString);
			}
		}
		if ((extras != null))
		{
			// The flag defaults to true when the key is absent, and the same value drives both the
			// scroll bar and the scroll-container setting.
			if (extras.containsKey("WebView_Setting_setVerticalScrollBarEnabled") == true)
				isVerticalScrollBarEnabled = extras.getBoolean("WebView_Setting_setVerticalScrollBarEnabled");
			mWebView.setVerticalScrollBarEnabled(isVerticalScrollBarEnabled);
			mWebView.setScrollContainer(isVerticalScrollBarEnabled);
		}

		mWebView.getSettings().setJavaScriptEnabled(true);

		mWebView.setWebChromeClient(new WebChromeClient()
		{
			@Override
			public void onCloseWindow(WebView window)
			{
				super.onCloseWindow(window);
				// The default handling runs first, then the subclass closes the window.
				closeWindow(window);
			}
		});

		mWebView.setWebViewClient(new WebViewClient()
		{
			@Override
			public void onPageFinished(WebView view, String url)
			{
				Log.i(TAG, "onPageFinished: " + url);
				onPageLoaded(view, url);
			}

			@Override
			public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error)
			{
				super.onReceivedError(view, request, error);
				// Any exception raised while building the log message is caught and printed, so it
				// never escapes the callback.
				try
				{
					Log.e(TAG, "onReceivedError:" + error.getDescription().toString());
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}

			@Override
			public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error)
			{
				Log.e(TAG, "onReceivedSslError");
				// Cancelling stops the load on any certificate error; no load continues past one.
				handler.cancel();
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url)
			{
				Log.i(TAG, "shouldOverrideUrlLoading: " + url);

				String UrlPrefix = "melnolin://";

				// Returning true keeps the WebView from loading a prefixed URL, which goes to
				// whatever activity handles ACTION_VIEW for it. Every other URL goes to handleUrl,
				// whose return value decides the same thing.
				if (url.startsWith(UrlPrefix) == true)
				{
					Intent myIntent = new Intent(Intent.ACTION_VIEW);
					myIntent.setData(Uri.parse(url));
					startActivity(myIntent);
					return true;
				}
				return handleUrl(view, url);
			}
		});
		mWebView.loadUrl(extras.getString("webViewUrl"));
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		switch (keyCode)
		{
		case KeyEvent.KEYCODE_BACK:
			if (mWebView.canGoBack() == true)
			{
				mWebView.goBack();
			}
			else
			{
				closeWindow(mWebView);
			}
			// The back key does what the back button does, and false is returned for every key.
			return false;
		}

		return false;
	}

	public WebView getWebView()
	{
		return mWebView;
	}

	public abstract void onPageLoaded(WebView webView, String url);

	public abstract void closeWindow(WebView webView);

	/**
	 * Returning true tells the WebView the subclass took over the URL; false lets the WebView load
	 * it.
	 */
	public abstract boolean handleUrl(WebView webView, String url);

}
