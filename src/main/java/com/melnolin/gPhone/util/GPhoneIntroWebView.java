/*
 * Shows a web page whose URL and optional header title arrive in the launching intent's extras,
 * with JavaScript enabled. The finish button and a page's window.close() both end the activity; on
 * close, one specific title also starts BaseService with "PersonalSettings", whose finish override
 * ends this activity too. Script alerts are shown through MelnolinAlert instead of the WebView's
 * own dialog, and onDestroy tears the WebView down.
 */
package com.melnolin.gPhone.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melnolin.gPhone.R;
import com.melnolin.gPhone.service.BaseService;
import com.melnolin.gPhone.widget.MelnolinAlert;

public class GPhoneIntroWebView extends Activity
{
	String				TAG = GPhoneIntroWebView.class.getName();
	WebView				introWebView;
	
    @Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.util_gphoneintrowebview);
		
		findViewById(R.id.introFinishBtn).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				finish();
			}
		});
		
		final TextView introTextView = (TextView) findViewById(R.id.introTextView);
		introWebView = (WebView) findViewById(R.id.introWebView);
		final RelativeLayout introView = (RelativeLayout) findViewById(R.id.introView);
		
		// The header starts hidden and is shown only when the extras carry a title other than the
		// literal text "null".
		introView.setVisibility(View.GONE);

        Bundle bundle = getIntent().getExtras();
        if(bundle!=null)
        {
        	final String title = bundle.getString("webViewTitle");
        	if(!title.equals("null"))
        	{
        		introView.setVisibility(View.VISIBLE);
        		introTextView.setText(bundle.getString("webViewTitle"));
        	}

        	WebSettings webSetting = introWebView.getSettings();
        	webSetting.setJavaScriptEnabled(true);
        	// The URL is loaded before the clients are attached below, so callbacks for the first
        	// load reach whatever clients the WebView already has until these two are set.
        	introWebView.loadUrl(bundle.getString("webViewUrl"));

        	introWebView.setWebChromeClient(new WebChromeClient() {
        		@Override
        		public void onProgressChanged(WebView view, int newProgress) {
        		}

        		@Override
        		public void onCloseWindow(WebView window) { 
        			// Runs when the page's script asks to close its window; the shared flag is
        			// cleared and the activity finishes before any title-specific follow-up.
        			super.onCloseWindow(window);
        			GPhoneConstant.WebViewCloseWindow = false;
        			finish();
        			if(title.equals("付費儲值")){
						try {
							new BaseService(GPhoneIntroWebView.this, "PersonalSettings") {   
								@Override public void finish() { 
									GPhoneIntroWebView.this.finish();
								}
							};
						} catch (ClassNotFoundException e){
							e.printStackTrace();
						}
        			}
        			if(title.equals("加入會員")){
        				
        			}
        			if(title.equals("null")){
        	 			
        			}
        		}

        		@Override
        		public boolean onJsAlert(WebView view, String url, String message, JsResult result) {// 覆寫原生dialog
        			final JsResult finalresult=result; 
        			MelnolinAlert alert = new MelnolinAlert();
					AlertDialog dialog = alert.createJS(GPhoneIntroWebView.this, 4, message, finalresult);
					dialog.setTitle(GPhoneIntroWebView.this.getString(R.string.dialog_title));
					dialog.show();
        			// Returning true tells the WebView the app handles the alert itself, so the
        			// page waits on the JsResult handed to the dialog.
        			return true;
        		}
        	});

        	introWebView.setWebViewClient(new WebViewClient() {
        	  
				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
        		    // Returning false keeps every navigation inside this WebView rather than
        		    // handing the URL to another app.
        		    return false;
        		}
				@Override  
                public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {  
					
                }
        		  
        	});
        }

	}
	
	@Override
    protected void onDestroy()
    {		
    	super.onDestroy(); 
    	introWebView.setFocusable(true);
    	introWebView.removeAllViews();
    	introWebView.clearHistory();
    	// destroy() comes after the history and child views are cleared, because the WebView must
    	// not be used once it is destroyed.
    	introWebView.destroy();
    }
}
