/*
 * Shows the service terms page in a WebView when a URL is available, and otherwise leaves the
 * layout's message text showing. It reports the screen to analytics each time the view is updated.
 * initFragmentView configures the WebView and loads it, and onDestroy unloads it, detaches it from
 * its parent and destroys it.
 */
package com.melnolin.gPhone.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.screens.TrackerLabels;
import com.melnolin.Tracker.AnalyticsTracker;
import com.melnolin.gPhone.R;
import device.DeviceChecker;

public class ServiceTermsFragment extends MelnolinFragment {


    private static final String logTag = ServiceTermsFragment.class.getName();

    private TextView messageView;
    private WebView webView;
    private LinearLayout layout;


    @Override
    protected void initFragmentView(ViewGroup root, LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        layout = (LinearLayout) root.findViewById(R.id.about_layout);
        messageView = (TextView) root.findViewById(R.id.about_message_text);

        webView = (WebView) root.findViewById(R.id.agrement_web_view);
        // Stays hidden until a URL is known, so the message text shows whenever there is nothing
        // to load.
        webView.setVisibility(View.GONE);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        webView.setBackgroundColor(Color.TRANSPARENT);

        webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        // LOAD_NO_CACHE fetches the page from the network on each load instead of serving it from
        // the cache.
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.setNestedScrollingEnabled(true);

        // An empty or null URL leaves the WebView hidden and the message visible.
        String url = DeviceChecker.getServiceTermsUrl(getActivity());
        if (!TextUtils.isEmpty(url)) {
            webView.loadUrl(url);
            webView.setVisibility(View.VISIBLE);
            messageView.setVisibility(View.GONE);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.webview_main;
    }

    @Override
    protected void updateFragmentView(Bundle args) {
        AnalyticsTracker.sendScreenName(this.getActivity(), TrackerLabels.settingsServiceTerms);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        Log.e(logTag, "onDestory");

        // Loading about:blank first replaces whatever page is showing before the view is torn
        // down.
        if (webView != null && webView.getVisibility() == View.VISIBLE) {
            webView.loadUrl("about:blank");
        }
        // The view is removed from its parent before destroy(), and the field is cleared so no
        // later call reaches a destroyed WebView.
        if (webView != null) {
            if (webView.getParent() instanceof ViewGroup) {
                ((ViewGroup) webView.getParent()).removeView(webView);
            }
            webView.destroy();
            webView = null;
        }
    }

}
