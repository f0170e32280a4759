/*
 * Shows the privacy policy page in a WebView when DeviceChecker supplies a URL; otherwise the
 * empty text view stays visible. The WebView starts hidden and is shown only after a load has
 * started. onDestroy blanks the page, detaches the WebView from its parent and destroys it.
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

import com.melnolin.Tracker.AnalyticsTracker;
import com.melnolin.gPhone.R;

import device.DeviceChecker;
import app.screens.TrackerLabels;

public class PrivacyFragment extends MelnolinFragment {

    private static final String TAG =  PrivacyFragment.class.getName();
    private TextView emptyText;
    private LinearLayout container;

    private WebView webView;

    @Override
    protected void initFragmentView(ViewGroup container, LayoutInflater inflater, ViewGroup view,
                                    Bundle savedInstanceState) {
        this.container = (LinearLayout) container.findViewById(R.id.melnolin_fragment_container);
        emptyText = (TextView) container.findViewById(R.id.empty_textview);

        webView = (WebView) container.findViewById(R.id.about_us_webview);
        // Kept hidden so that, with no URL, only the empty text shows.
        webView.setVisibility(View.GONE);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        webView.setBackgroundColor(Color.TRANSPARENT);
        webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        // Set to LOAD_NO_CACHE, so the page is fetched from the network on every open.
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.setNestedScrollingEnabled(true);

        String privacyPolicyUrl = DeviceChecker.getPrivacyPolicyUrl(getActivity());
        // With a null or empty URL nothing is loaded, and both views keep their initial
        // visibility.
        if (!TextUtils.isEmpty(privacyPolicyUrl)) {
            webView.loadUrl(privacyPolicyUrl);
            webView.setVisibility(View.VISIBLE);
            emptyText.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.e(TAG, "onDestory");
        // A WebView that was made visible has loaded a page, so it is pointed at a blank page
        // before being destroyed.
        if (webView != null && webView.getVisibility() == View.VISIBLE) {
            webView.loadUrl("about:blank");
        }
        if (webView != null) {
            // The WebView is removed from its parent before destroy(); setting the field to null
            // makes a repeated onDestroy skip this block.
            if (webView.getParent() instanceof ViewGroup) {
                ((ViewGroup) webView.getParent()).removeView(webView);
            }
            webView.destroy();
            webView = null;
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_empty_v2;
    }

    @Override
    protected void updateFragmentView(Bundle args) {
        // Only reports the screen view; the page itself is loaded once in initFragmentView.
        AnalyticsTracker.sendScreenName(getActivity(), TrackerLabels.settingsPrivacyPolicy);
    }


}
