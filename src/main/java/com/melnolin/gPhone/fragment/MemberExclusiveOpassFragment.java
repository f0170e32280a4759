/*
 * Shows a web page inside a WebView, but only for paid accounts. loadOpassUrl builds the address
 * from the account's auth query, AES-encrypted and sent as the q parameter. For any other account
 * it hides the WebView instead. initFragmentView looks up the views, and updateFragmentView then
 * wires the navigation buttons, shows the loading dialog, configures the WebView and does the
 * first load. reloadOpassWebUrl repeats that load later, while the fragment is alive. The shared
 * loading dialog opens before loading and closes when a page finishes, or at once if there is
 * nothing to load.
 */
package com.melnolin.gPhone.fragment;

import android.app.AlertDialog;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.tordenia.utility.AesCipher;
import com.melnolin.MelnolinApi.MelnolinApiHelper;
import com.melnolin.gPhone.R;
import com.melnolin.account.AccountManager2;
import com.melnolin.gPhone.jumpinfo.MelnolinFragmentController;

import dialog.DialogHelper;

@Deprecated
public class MemberExclusiveOpassFragment extends MelnolinFragment {

  private static final String TAG = MemberExclusiveOpassFragment.class.getName();

  /**
   * Each toggleLoading call receives the current handle and stores what it returns back here, so
   * show and hide calls act on the same dialog.
   */
  private AlertDialog dialog;

  private WebView webView;
  private LinearLayout touchBlocker;
  private ImageButton backButton;
  private ImageButton forwardButton;
  private ImageButton reloadButton;

  /**
   * Rebuilt on every load and left empty when the account is not paid.
   */
  private String currentUrl = "";

  private void loadOpassUrl() {
    // The views exist only after initFragmentView, so a reload requested earlier does nothing.
    if (webView == null) {
      return;
    }
    // Cleared first so that a URL built for an earlier paid state is not reused if the account is
    // no longer paid.
    currentUrl = "";
    if (AccountManager2.getInstance().isPaidType()){
      String query = AccountManager2.getInstance().buildAuthQuery();
      currentUrl = MelnolinApiHelper.getRequestUrl(getActivity(), "opass") + "?q=" + AesCipher.encryptWithRand("AES/CBC/PKCS5Padding", query);
    }

    // With no URL, no page load starts, so onPageFinished cannot close the loading dialog; it is
    // closed here instead.
    if (TextUtils.isEmpty(currentUrl)) {
      webView.setVisibility(View.INVISIBLE);
      dialog =  DialogHelper.toggleLoading(getActivity(), dialog, false);
    } else {
      webView.setVisibility(View.VISIBLE);
      webView.loadUrl(currentUrl);
    }
  }

  private class HelpWebViewClient extends WebViewClient {
    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
      Log.e(TAG, "onReceivedSslError");
      handler.cancel();  // Android默认的处理方式
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
      if (url != null && url.startsWith("melnolin://")) {
        Log.e(TAG, "shouldOverrideUrlLoading");
        MelnolinFragmentController.handleSchemeUrl(getMenuDrawerActivity(), url);
        return true;
      } else if (url != null && url.startsWith("market://details?id=")) {
        MelnolinFragmentController.openView(getMenuDrawerActivity(), Uri.parse(url));
        return true;
      }
      // Every other URL is loaded in the same WebView, and true is returned because the load was
      // handled here.
      view.loadUrl(url);
      return true;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
      dialog =  DialogHelper.toggleLoading(getActivity(), dialog, false);
    }
  }

  @Override
  protected int getLayoutId() {
    return R.layout.fragment_member_exclusive_opass;
  }

  @Override
  protected void initFragmentView(ViewGroup menu, LayoutInflater inflater,
                                  ViewGroup rootView, Bundle savedInstanceState) {
    Log.e(TAG, "initFragmentView");
    webView = (WebView) menu.findViewById(R.id.opassWebView);
    // Its touch listener consumes every event, so touches never reach the views beneath it.
    touchBlocker = (LinearLayout) menu.findViewById(R.id.backgroundImage);

    backButton = (ImageButton) menu.findViewById(R.id.webBackButton);
    forwardButton = (ImageButton) menu.findViewById(R.id.webForwardButton);
    reloadButton = (ImageButton) menu.findViewById(R.id.webReloadButton);
  }

  @Override
  protected void updateFragmentView(Bundle savedInstanceState) {
    Log.e(TAG, "updateFragmentView");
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

    // Shown before the first load and closed either by onPageFinished or by loadOpassUrl when
    // there is no URL.
    dialog =  DialogHelper.toggleLoading(getActivity(), dialog, true);

    try {
      webView.getSettings().setJavaScriptEnabled(true);
      webView.getSettings().setLoadWithOverviewMode(true);
    } catch (Exception e) {
      e.printStackTrace();
    }

    // set web client
    webView.setWebViewClient(new HelpWebViewClient());

    loadOpassUrl();
  }

  public void reloadOpassWebUrl() {
    String TAG = MemberExclusiveOpassFragment.TAG;
    Log.e(TAG, "reloadOpassWebUrl");

    // Skipped when isFragmentAlive reports false, so no load is attempted for a fragment that is
    // no longer live.
    if(!isFragmentAlive()) {
      Log.e(TAG, "!isLiveFragment()");
      return;
    }
    loadOpassUrl();
  }
}
