package com.melnolin.gPhone.fragment;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.appcompat.widget.Toolbar;

import app.screens.TrackerLabels;
import com.melnolin.Tracker.AnalyticsTracker;
import com.melnolin.gPhone.R;
import com.melnolin.gPhone.jumpinfo.MelnolinFragmentController;
import com.melnolin.gPhone.utility.AppBarUtility;
import dialog.DialogHelper;

/***
 * 顯示WebView
 */
public class WebViewFragment extends MelnolinFragment {
    private static final String TAG = WebViewFragment.class.getName();

    private Toolbar toolbar;
    private WebView webView;
    /**
     * Kept so that the dialog shown in updateFragmentView is the one passed back with false in
     * onPageFinished.
     */
    private AlertDialog loadingDialog;
    private String webViewUrl ="";
    private LinearLayout touchBlocker;
    private ImageButton backButton, forwardButton, reloadButton;
    private boolean isOpassMode = false;

    @Override
    protected void initFragmentView(ViewGroup parentView, LayoutInflater inflater, ViewGroup layout, Bundle savedInstanceState) {
        toolbar = (Toolbar) parentView.findViewById(R.id.custom_toolbar);
        AppBarUtility.setBackNavigation(getActivity(), toolbar);

        webView = (WebView) parentView.findViewById(R.id.webview);
        touchBlocker = (LinearLayout) parentView.findViewById(R.id.blocker_touch);
        backButton = (ImageButton) parentView.findViewById(R.id.btn_web_back);
        forwardButton = (ImageButton) parentView.findViewById(R.id.btn_web_forward);
        reloadButton = (ImageButton) parentView.findViewById(R.id.btn_web_reload);

        // Arguments are required: a fragment created without them throws here.
        webViewUrl = getArguments().getString("webViewUrl");

        isOpassMode = getArguments().getBoolean("isOpass", false);
        // In this mode the blocker is shown and swallows every touch that reaches it, and the
        // three buttons drive the page's history and reload. A screen name is tracked only for
        // this mode, or for the redeem title below.
        if (isOpassMode) {
            touchBlocker.setVisibility(View.VISIBLE);
            touchBlocker.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {

                    return true;
                }
            });
            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (webView.canGoBack()) {
                        webView.goBack();
                    }
                }
            });
            forwardButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (webView.canGoForward()) {
                        webView.goForward();
                    }
                }
            });
            reloadButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    webView.reload();
                }
            });
            AnalyticsTracker.sendScreenName(getActivity(), TrackerLabels.memberOpass);
        } else {
            // The redeem screen name is sent only when the title matches the user_character_44
            // string exactly.
            if(getActionBarTitle() != null && getActionBarTitle().equals(getString(R.string.user_character_44))) {
                AnalyticsTracker.sendScreenName(getActivity(), TrackerLabels.memberRedeem);
            }
        }
    }

    @Override
    protected void updateFragmentView(Bundle savedInstanceState) {
        setActionBarState(false, false);
        toolbar.setTitle(getActionBarTitle());
        loadingDialog = DialogHelper.toggleLoading(getActivity(), loadingDialog, true);
        // A failure while applying the settings is only logged, and loadUrl still runs.
        try {

            webView.getSettings().setJavaScriptEnabled(true);
            webView.getSettings().setLoadWithOverviewMode(true);
            webView.setWebViewClient(new HelpWebViewClient());

        } catch (Exception e){
            e.printStackTrace();
        }
        Log.d(TAG, "webViewUrl: " + webViewUrl);
        webView.loadUrl(webViewUrl);

    }

    @Override
    protected int getLayoutId() {
        return R.layout.melnolin_fragment_webview;
    }

    private class HelpWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Log.e(TAG,"shouldOverrideUrlLoading 1");
            return handleUri(view,url);
        }
        /**
         * The request-based overload is used from API 24; both overloads send the URL to
         * handleUri.
         */
        @Override
        @TargetApi(24)
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            Log.e(TAG,"shouldOverrideUrlLoading 0");
            return handleUri(view,request.getUrl().toString());
        }

        private boolean handleUri(WebView view ,String url){
            Log.e(TAG,"handleUri:"+url);
            if (url != null && url.startsWith("melnolin://")) {
                MelnolinFragmentController.handleSchemeUrl(getMenuDrawerActivity(), url);
                return true;
            } else if(url != null && url.startsWith("market://details?id=")){
                MelnolinFragmentController.openView(getMenuDrawerActivity(), Uri.parse(url));
                return true;
            }
            view.loadUrl(url);

            return true;
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            Log.e(TAG,"onReceivedSslError");
            // The load is cancelled on any certificate error.
            handler.cancel();
        }



        @Override
        public void onPageFinished(WebView view, String url) {
            // Hides the dialog shown in updateFragmentView; this runs for each finished page,
            // including pages loaded through handleUri.
            loadingDialog = DialogHelper.toggleLoading(getActivity(), loadingDialog, false);
        }
    }

}
