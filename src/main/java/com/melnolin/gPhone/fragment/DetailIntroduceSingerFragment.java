/*
 * Shows an artist introduction page: a square avatar, an intro text line and an HTML bio in a
 * WebView, under a toolbar the fragment sets up itself. openSinger passes only the singer id.
 * initFragmentView first tries a per-singer cache stored under the data type "singer_info". On a
 * cache miss, SingerInfoApi fetches the data; a successful result is written back to the cache and
 * drawn. showSingerInfo is the single method that fills the views, and the singerId and singerInfo
 * fields are shared by the network callback and the rendering code. onDestroy blanks the WebView.
 */
package com.melnolin.gPhone.fragment;

import com.google.gson.reflect.TypeToken;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentActivity;

import com.google.android.material.appbar.AppBarLayout;
import com.tordenia.utility.DeviceUtility;
import com.tordenia.utility.ImageUtility;
import com.tordenia.utility.DisplayUtils;
import com.melnolin.MelnolinApi.ApiResponse;
import com.melnolin.Tracker.AnalyticsTracker;
import com.melnolin.Tracker.TrackEvents;
import app.screens.TrackerLabels;
import com.melnolin.gPhone.R;
import com.melnolin.gPhone.activity.MenuDrawerActivity;
import com.melnolin.gPhone.exception.DuplicateLoginExceptionHandlerActivity;
import com.melnolin.gPhone.utility.AppBarUtility;
import com.melnolin.model.Singer;
import com.melnolin.provider.ApiCacheContract;
import com.melnolin.restapi.SingerInfoApi;

import java.lang.reflect.Type;

import layout.ColumnLayoutHelper;
import layout.LayoutMetrics;

public class DetailIntroduceSingerFragment extends MelnolinFragment {
    private static final String logTag = DetailIntroduceSingerFragment.class.getSimpleName();

    private ImageView avatarView;

    private TextView introView;

    private WebView bioView = null;

    private String singerId;

    private SingerInfoApi.Result singerInfo;

    private LinearLayout contentLayout4;

    private AppBarLayout appBarLayout;

    private Toolbar toolbar;

    public DetailIntroduceSingerFragment() {

        super();
    }

    /**
     * Reads the cached result for this singer; the TypeToken supplies the concrete type needed to
     * deserialize it. A null return is treated as a cache miss by initFragmentView.
     */
    private SingerInfoApi.Result loadCachedSingerInfo(String singerId) {

        Type type =
                new TypeToken<SingerInfoApi.Result>() {
                }.getType();
        String dataType = "singer_info";
        String key = singerId;

        return (SingerInfoApi.Result) ApiCacheContract.readCache(getActivity(), dataType, key, type);
    }

    /**
     * Must use the same data type, key and type as loadCachedSingerInfo, or later reads will miss
     * the entries written here.
     */
    private void cacheSingerInfo(String singerId, SingerInfoApi.Result result) {

        Type type =
                new TypeToken<SingerInfoApi.Result>() {
                }.getType();
        String dataType = "singer_info";
        String key = singerId;
        ApiCacheContract.writeCache(getActivity(), dataType, key, result, type);
    }

    /**
     * An empty id opens nothing. Any other id is passed through unchecked, because the singer's
     * data is only loaded once the fragment's view is created.
     */
    public static void openSinger(FragmentActivity activity, String singerId) {
        if (TextUtils.isEmpty(singerId)) {
            return;
        }

        Bundle args = new Bundle();
        args.putString("SINGER_ID", singerId);

        DetailIntroduceSingerFragment fragment
                = new DetailIntroduceSingerFragment();
        fragment.setArguments(args);

        if (activity instanceof MenuDrawerActivity) {
            AnalyticsTracker.sendEvent(activity, TrackEvents.screenView,
                    TrackEvents.artistIntro,
                    null, TrackEvents.forSongwriter(singerId), null);
            String title = activity.getResources().getString(R.string.singer_introduce);
            ((MenuDrawerActivity)activity).showFragment(fragment, true,
                    title);
        }
    }

    @Override
    protected void initFragmentView(ViewGroup fragRootView,
                                    LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.e(logTag, "initFragmentView");

        float screenWidth = DisplayUtils.getScreenWidth(getActivity());

        // Stored in a field so that the asynchronous callback below can cache its result under
        // this id.
        singerId = getArguments().getString("SINGER_ID");

        appBarLayout = (AppBarLayout) fragRootView.findViewById(R.id.appBarlayout);
        toolbar = (Toolbar) fragRootView.findViewById(R.id.toolbar);

        contentLayout4 = (LinearLayout)fragRootView.findViewById(R.id.layout4_content);

        introView = (TextView)fragRootView.findViewById(R.id.textView_singer_introduction);

        //Update the fragment title
        String title = getResources().getString(R.string.singer_introduce);
        // The fragment drives its own Toolbar inside its own AppBarLayout, which is why
        // updateFragmentView sets the title on it directly.
        AppBarUtility.setupToolbar(getActivity(), title, "", toolbar, appBarLayout,
                -1, -1, null);

        int columnCount = getResources().getInteger(R.integer.default_column_throughout_app);
        double pagerMarginPercent4ScreenX = 0.05;
        double pagerStretchPercent4ScreenY = 0.33;
        // Only the computed margin is used, as the content block's left margin. It comes from the
        // app-wide column count with a 5% horizontal margin and a 33% vertical stretch; the top
        // margin is the default segment gap.
        LayoutMetrics pagerLayoutMetrics = ColumnLayoutHelper.calculate(getContext(), columnCount,
                pagerMarginPercent4ScreenX, pagerStretchPercent4ScreenY);
        LinearLayout.LayoutParams lllp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        lllp.setMargins((int)pagerLayoutMetrics.margin, (int)getResources().getDimension(R.dimen.default_gap_between_segments),
                0, 0);
        contentLayout4.setLayoutParams(lllp);

        // The avatar is a square the full width of the screen, pinned to the top; on a 1080 px
        // screen it is 1080 by 1080 px.
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams((int)screenWidth, (int)screenWidth);
        lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        avatarView = (ImageView)fragRootView.findViewById(R.id.imageView_avatar);
        avatarView.setLayoutParams(lp);

        bioView = (WebView) fragRootView.findViewById(R.id.webview_singer_bio);
        bioView.getSettings().setJavaScriptEnabled(true);

        bioView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        bioView.setBackgroundColor(0x00000000); //设置背景色
        bioView.setLayerType(View.LAYER_TYPE_SOFTWARE, null); //取消硬件加速
        if(DeviceUtility.supportsHardwareLayer()){
            bioView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        }else {
            bioView.setLayerType(View.LAYER_TYPE_SOFTWARE, null); //取消硬件加速
        }
        bioView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

        bioView.setNestedScrollingEnabled(true);

        // On a cache hit, no network request is made, so the cached data is shown as it is,
        // without a refresh.
        singerInfo = loadCachedSingerInfo(singerId);
        if(singerInfo != null) {
            showSingerInfo(singerInfo);
        } else {
            SingerInfoApi api = new SingerInfoApi(
                    getActivity()) {
                @Override
                public void onResult(SingerInfoApi.Result result, ApiResponse response) {
                    // The response can arrive after the fragment has been torn down; in that case
                    // it is dropped.
                    if(!isFragmentAlive()){
                        return;
                    }

                    // An API error or a missing singer shows a failure toast, and nothing is
                    // cached.
                    if((response.getError() != null || result.singer == null)) {
                        Toast.makeText(getActivity(),
                                getResources().getString(R.string.load_singer_fail),
                                Toast.LENGTH_SHORT).show();
                        return;
                    }

                    // The cache is written before the field is set and the views are drawn, so the
                    // next time this singer opens, the cache path is used.
                    if(result != null && result.singer != null){
                        // cache.
                        cacheSingerInfo(singerId, result);

                        singerInfo = result;

                        // update view.
                        showSingerInfo(singerInfo);
                    }
                }

                @Override
                public void onDuplicateLogin(Context context) {
                    // Duplicate-login handling is delegated to the dedicated handler activity.
                    DuplicateLoginExceptionHandlerActivity.switchUi(context);
                }
            };

            api.fetchSingerInfo(singerId);
        }
    }

    @Override
    protected void updateFragmentView(Bundle savedInstanceState) {
        Log.e(logTag, "updateFragmentView");

        // Because the fragment has its own toolbar, the title from getActionBarTitle is applied to
        // it here rather than through the host's action bar.
        setActionBarState(false, false);
        toolbar.setTitle(getActionBarTitle());
        AnalyticsTracker.sendScreenName(getActivity(), TrackerLabels.singerIntro);
    }

    /**
     * Also guards against being called after the fragment has died, since it can run from the
     * network callback.
     */
    private void showSingerInfo(SingerInfoApi.Result singerInfo) {
        if(!isFragmentAlive()){
            return;
        }

        if(singerInfo == null || singerInfo.singer == null){
            return;
        }

        Singer singer = singerInfo.singer;

        // The value returned by getName is passed as the image URL for the avatar, with the same
        // drawable used as placeholder and error image.
        if(!TextUtils.isEmpty(singer.getName())){
            ImageUtility.loadUrl(getActivity(), singer.getName(),
                    avatarView, R.drawable.avatar_top_corner_radius,
                    R.drawable.avatar_top_corner_radius, false);
        }

        // If the alias is empty, the intro view keeps whatever text the layout gave it.
        if(!TextUtils.isEmpty(singer.getAlias())){
            introView.setText(singer.getAlias());
        }

        // The bio HTML is the value of getImageUrl when that is non-empty; otherwise it falls back
        // to the default bio string resource.
        String defaultDes = getString(R.string.default_singer_bio);
        String description = defaultDes;
        if (!TextUtils.isEmpty(singer.getImageUrl())) {
            description = singer.getImageUrl();
        }
        bioView.loadDataWithBaseURL("", description, "text/html", "UTF-8","");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.e(logTag, "onDestory");
        // The null check covers the case where the view was never created; loading about:blank
        // clears the page the WebView was showing.
        if(bioView != null){
            bioView.loadUrl("about:blank");
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_container_for_singer_introduction;
    }
}
