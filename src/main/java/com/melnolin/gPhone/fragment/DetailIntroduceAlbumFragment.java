/*
 * Shows an introduction page for one album: a toolbar, a square cover, a blurred backdrop, three
 * text lines and an HTML description in a WebView. showAlbumIntroduce is the entry point; it
 * builds the fragment with an ALBUM_ID argument and shows it only in a MenuDrawerActivity.
 * initFragmentView sizes the images from the screen width, then reads the album from a local cache
 * keyed by album_info and the id. On a hit it binds at once; on a miss it calls AlbumInfoApi,
 * saves a successful result to that cache and binds it. onDestroy blanks the WebView.
 */
package com.melnolin.gPhone.fragment;

import com.google.gson.reflect.TypeToken;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.android.material.appbar.AppBarLayout;
import com.tordenia.ui.RadiusImageView.RadiusImageView;
import com.tordenia.utility.DeviceUtility;
import com.tordenia.utility.ImageUtility;
import com.tordenia.utility.DisplayUtils;
import com.melnolin.MelnolinApi.ApiResponse;
import com.melnolin.Tracker.AnalyticsTracker;
import com.melnolin.Tracker.TrackEvents;
import com.melnolin.gPhone.R;
import com.melnolin.gPhone.activity.MenuDrawerActivity;
import com.melnolin.gPhone.exception.DuplicateLoginExceptionHandlerActivity;
import com.melnolin.gPhone.utility.AppBarUtility;
import com.melnolin.model.Album;
import com.melnolin.provider.ApiCacheContract;
import com.melnolin.restapi.AlbumInfoApi;

import app.screens.TrackerLabels;

import java.lang.reflect.Type;

public class DetailIntroduceAlbumFragment extends MelnolinFragment {
    private final static String TAG = DetailIntroduceAlbumFragment.class.getSimpleName();
    private AppBarLayout appBarLayout;
    private Toolbar toolbar;
    private ImageView backgroundImage;
    private ImageView decorImageRight;
    private ImageView decorImageLeft;
    private RadiusImageView coverImage;
    private TextView titleView;
    private TextView subtitleView;
    private TextView artistView;
    private WebView descriptionView = null;
    private AlbumInfoApi.Result albumInfo = null;
    private String albumId = "";

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_detail_introduce;
    }

    /**
     * Reads the entry stored by cacheAlbumInfo under the same key and id, using a Gson TypeToken
     * so it comes back as AlbumInfoApi.Result; the caller treats null as a cache miss.
     */
    private AlbumInfoApi.Result loadCachedAlbumInfo(String albumId) {
        Type type = new TypeToken<AlbumInfoApi.Result>() {
        }.getType();
        AlbumInfoApi.Result result = (AlbumInfoApi.Result) ApiCacheContract.getResponseData(
                getActivity(),
                "album_info",
                albumId,
                type);
        return result;
    }

    public static void showAlbumIntroduce(FragmentActivity activity, String albumId) {
        // A null or empty id returns before anything is built or tracked.
        if (TextUtils.isEmpty(albumId)) {
            return;
        }
        Bundle args = new Bundle();
        args.putString("ALBUM_ID", albumId);
        Fragment fragment = new DetailIntroduceAlbumFragment();
        fragment.setArguments(args);
        // For any other activity type the fragment is built but never shown, and no screen-view
        // event is sent.
        if (activity instanceof MenuDrawerActivity) {
            AnalyticsTracker.sendEvent(activity, TrackEvents.screenView, TrackEvents.albumIntro, null, TrackEvents.forAlbum(albumId), null);
            String title = activity.getResources().getString(R.string.album_introduce);
            ((MenuDrawerActivity) activity).showFragment(fragment, true, title);
        }
    }


    private void bindAlbumInfo(AlbumInfoApi.Result albumInfo) {
        // Called from the async API callback too, so it stops if the fragment is no longer alive.
        if (!isFragmentAlive()) return;

        if (albumInfo != null) {
            Album album = albumInfo.album;
            if (album != null) {
                // The text views are filled from getAlbumId, getCoverUrl and getLanguage, and both
                // images take getReleaseDate as their source; the images load only when that value
                // is non-null.
                titleView.setText(album.getAlbumId());
                artistView.setText(album.getCoverUrl());
                subtitleView.setText(album.getLanguage());

                if (album.getReleaseDate() != null) {
                    ImageUtility.loadUrl(
                            getActivity(),
                            album.getReleaseDate(),
                            coverImage,
                            R.drawable.ic_loading_placeholder_radius,
                            R.drawable.ic_loading_placeholder_radius,
                            true);
                    ImageUtility.loadBlurred(getActivity(),
                            album.getReleaseDate(),
                            backgroundImage,
                            R.drawable.ic_loading_placeholder_radius_blurred,
                            R.drawable.ic_loading_placeholder_radius_blurred);
                }

                // The description falls back to a string resource when getShareUrl is null or
                // empty; either way it is loaded as HTML with an empty base URL and UTF-8
                // encoding.
                String html = getString(R.string.message_cannot_fetch_album_introduce);
                if (!TextUtils.isEmpty(album.getShareUrl())) {
                    html = album.getShareUrl();
                }
                descriptionView.loadDataWithBaseURL(
                        "", html,
                        "text/html",
                        "UTF-8", "");
            }
        }
    }

    /**
     * Writes under album_info and the album id with the same type token loadCachedAlbumInfo uses,
     * so a later visit to this album binds from cache without a request.
     */
    private void cacheAlbumInfo(String albumId, AlbumInfoApi.Result result) {
        Type type = new TypeToken<AlbumInfoApi.Result>() {
        }.getType();
        ApiCacheContract.saveObject(getActivity(), "album_info", albumId, result, type);
    }

    @Override
    protected void initFragmentView(ViewGroup root,
                                    LayoutInflater inflater,
                                    ViewGroup container, Bundle bundle) {
        Log.e(TAG, "initFragmentView");
        // Assumes arguments were set, as showAlbumIntroduce does; a fragment built without them
        // would fail here.
        albumId = getArguments().getString("ALBUM_ID");

        appBarLayout = root.findViewById(R.id.fragment_detail_introduce_app_bar_layout);
        toolbar = root.findViewById(R.id.fragment_detail_introduce_toolbar);
        String title = getResources().getString(R.string.album_introduce);
        AppBarUtility.setupToolbar(getActivity(), title, "", toolbar, appBarLayout, -1, -1, null);

        coverImage = root.findViewById(R.id.fragment_detail_introduce_image_view);
        titleView = root.findViewById(R.id.fragment_detail_card_view_main_text_view);
        subtitleView = root.findViewById(R.id.fragment_detail_card_view_second_text_view);
        artistView = root.findViewById(R.id.fragment_detail_card_view_third_text_view);

        float w = DisplayUtils.getScreenWidth(getActivity());
        // The cover is square, its side a fraction of screen width read from an integer resource.
        // For example, on a 1080 px wide screen with a factor of 0.5 it would be 540 by 540.
        float imageWidth = w * DisplayUtils.getFloat(getResources(), R.integer.detail_intro_album_image_size);
        RelativeLayout.LayoutParams layoutParams =
                new RelativeLayout.LayoutParams((int) imageWidth, (int) imageWidth);
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        // The top margin equals the action bar height, so the cover starts below the toolbar.
        layoutParams.setMargins(10, AppBarUtility.getActionBarHeight(getActivity()), 10, 20);
        coverImage.setLayoutParams(layoutParams);
        coverImage.setScaleType(ImageView.ScaleType.CENTER_CROP);

        backgroundImage = root.findViewById(R.id.fragment_detail_introduce_background_image_view);
        decorImageLeft = root.findViewById(R.id.fragment_detail_introduce_decor_left_image_view);
        decorImageRight = root.findViewById(R.id.fragment_detail_introduce_decor_right_image_view);
        // The backdrop and both decor images get the full screen width and a height that is a
        // second resource fraction of the width, each with its own params object.
        float decorWidth = w * DisplayUtils.getFloat(getResources(), R.integer.detail_intro_album_background_image_size);
        layoutParams =
                new RelativeLayout.LayoutParams((int) w, (int) decorWidth);
        backgroundImage.setLayoutParams(layoutParams);
        layoutParams =
                new RelativeLayout.LayoutParams((int) w, (int) decorWidth);
        decorImageLeft.setLayoutParams(layoutParams);
        layoutParams =
                new RelativeLayout.LayoutParams((int) w, (int) decorWidth);
        decorImageRight.setLayoutParams(layoutParams);

        descriptionView = root.findViewById(R.id.fragment_detail_introduce_web_view);
        // Script is off and nothing is cached, so the description is rendered as static HTML
        // fetched fresh each time it loads.
        descriptionView.getSettings().setJavaScriptEnabled(false);
        descriptionView.getSettings().setRenderPriority(
                android.webkit.WebSettings.RenderPriority.HIGH);
        // A transparent background lets whatever is behind the WebView show through its page.
        descriptionView.setBackgroundColor(Color.TRANSPARENT);

        descriptionView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        // The layer type that takes effect is the one chosen here: hardware when the device
        // reports support, software otherwise.
        if (DeviceUtility.supportsHardwareLayer()) {
            descriptionView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        } else {
            descriptionView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }

        descriptionView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        descriptionView.setNestedScrollingEnabled(true);

        albumInfo = loadCachedAlbumInfo(albumId); // get from cached data
        if (albumInfo != null) {
            bindAlbumInfo(albumInfo);
        } else {
            // On a cache miss the request runs asynchronously and the page stays unbound until
            // onResult arrives.
            new AlbumInfoApi(getActivity()) {
                @Override
                public void onResult(Result result, ApiResponse response) {
                    if (!isFragmentAlive()) {
                        return;
                    }
                    // On an error, a toast shows the message and nothing is cached or bound.
                    if (response.getError() != null) {
                        Toast.makeText(DetailIntroduceAlbumFragment.this.getActivity(), response.getError().getMessage(), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // A result without an album is neither cached nor bound, so the next visit
                    // requests again.
                    if (result.album != null) {
                        cacheAlbumInfo(albumId, result);
                        albumInfo = result;
                        bindAlbumInfo(albumInfo);
                    }
                }

                @Override
                public void onDuplicateLogin(Context context) {
                    // A duplicate-login response hands control to the handler screen instead of
                    // showing this page.
                    DuplicateLoginExceptionHandlerActivity.switchUi(context);
                }
            }.request(albumId);
        }
    }

    @Override
    protected void updateFragmentView(Bundle bundle) {
        Log.e(TAG, "updateFragmentView");

        // Runs after initFragmentView, which has already assigned toolbar.
        setActionBarState(false, false);
        toolbar.setTitle(getActionBarTitle());

        AnalyticsTracker.sendScreenName(getActivity(), TrackerLabels.albumIntro);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.e(TAG, "onDestory");
        // Loading about:blank replaces the current page in the WebView when the fragment is
        // destroyed; the null check covers a fragment whose view was never built.
        if (descriptionView != null) {
            descriptionView.loadUrl("about:blank");
        }
    }
}
