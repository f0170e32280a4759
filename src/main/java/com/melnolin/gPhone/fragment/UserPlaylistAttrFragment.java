/*
 * Builds a vertical page of playlist rows (attribute groups, recommended playlists and a banner
 * slider) from two API results, reading each from a local cache first and requesting it from the
 * network only when no usable cached copy exists. updateFragmentView starts loadBanners and then
 * loadPlaylistAttributes. The banner path fills the shared bannerSlider, and the attribute path,
 * through showAttributeResult, clears attributeContainer and appends rows in a fixed order,
 * placing that same slider among them. Successful network responses have their raw body saved
 * under this class's cache key so a later load can parse it without a request. Row taps are
 * handled by three listeners that push UserPlayListPicFragment or PlaylistInfoFragment, or start
 * playback, while a FirstLoadGate stops the page from being rebuilt after the first shown result.
 */
package com.melnolin.gPhone.fragment;

import com.google.gson.reflect.TypeToken;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.daimajia.slider.library.Indicators.PagerIndicator;
import com.daimajia.slider.library.SliderLayout;
import com.tordenia.ui.RecyclerViewUtility.ItemDecoration.MarginDecoration;
import com.tordenia.ui.RecyclerViewUtility.RecyclerViewUtility;
import com.tordenia.utility.DisplayUtils;
import com.tordenia.utility.PrefsStore;
import com.melnolin.MelnolinApi.ApiResponse;
import com.melnolin.Tracker.AnalyticsTracker;
import com.melnolin.Tracker.TrackEvents;
import com.melnolin.account.AccountManager2;
import com.melnolin.gPhone.R;
import com.melnolin.gPhone.adapter.RecyclerViewAdapter.MelnolinRecyclerViewAdapter.PlaylistAttributeBigRVLAdapter;
import com.melnolin.gPhone.adapter.RecyclerViewAdapter.MelnolinRecyclerViewAdapter.PlaylistAttributeRVLAdapter;
import com.melnolin.gPhone.adapter.RecyclerViewAdapter.MelnolinRecyclerViewAdapter.ToasterStyle.PlaylistToasterRVLAdapter;
import com.melnolin.gPhone.exception.DuplicateLoginExceptionHandlerActivity;
import com.melnolin.gPhone.parcelable.QueryInfoPlaylist;
import com.melnolin.gPhone.service.MediaPlayerHelper;
import com.melnolin.gPhone.utility.ActionGate;
import com.melnolin.gPhone.utility.BannerUtility;
import com.melnolin.gPhone.view.UIRowFactory;
import com.melnolin.gPhone.widget.FirstLoadGate;
import com.melnolin.model.ApiCacheModel;
import com.melnolin.model.Attribute;
import com.melnolin.model.AttributeGroup;
import com.melnolin.model.Banner;
import com.melnolin.model.OMInfoPlaylist;
import com.melnolin.provider.ApiCacheContract;
import com.melnolin.restapi.HomeBannerApi;
import com.melnolin.restapi.UserPlaylistAttributeApi;

import java.lang.reflect.Type;
import java.util.ArrayList;

import layout.ColumnLayoutHelper;
import layout.LayoutMetrics;

public class UserPlaylistAttrFragment extends MelnolinFragment {
    private static final String TAG = UserPlaylistAttrFragment.class.getSimpleName();
    /**
     * Second key for both cache entries; the first key is ATTRIBUTE_API_NAME or BANNER_API_NAME,
     * so the two responses are stored apart under one fragment key.
     */
    public static final String FRAGMENT_CACHE_KEY  = UserPlaylistAttrFragment.class.getSimpleName();
    public static final String ATTRIBUTE_API_NAME = UserPlaylistAttributeApi.class.getSimpleName();
    public static final String BANNER_API_NAME = HomeBannerApi.class.getSimpleName();
    private LinearLayout attributeContainer;
    private LayoutMetrics layoutMetrics;
    private int columnCount;

    /**
     * Starts empty and is replaced by the banner list of a cached or fresh result; it is cleared
     * before a network request.
     */
    private ArrayList<Banner> banners = new ArrayList<Banner>();
    private SliderLayout bannerSlider;
    /**
     * Attribute opened by the "more" action of the recommended section; addPlaylistSection sets it
     * before creating that section's title row, which carries the listener.
     */
    private Attribute selectedAttribute;
    /**
     * Holds the adapter of the most recently built playlist list; each createPlaylistRecyclerView
     * call replaces it.
     */
    private PlaylistToasterRVLAdapter toasterAdapter;


    @Override
    protected int getLayoutId() {
        return R.layout.melnolin_fragment_playlist_attribute;
    }

    @Override
    protected void initFragmentView(ViewGroup parentView, LayoutInflater inflater, ViewGroup v, Bundle savedInstanceState) {
        // One slider instance is built here and reused: loadBanners sizes and fills it,
        // showAttributeResult adds it to the container, and onPause and onResume stop and start
        // its cycling.
        bannerSlider = new SliderLayout(getActivity());
        columnCount = getResources().getInteger(R.integer.songlist_column);
        // Shared row geometry: itemWidth and spacing size the normal attribute rows, the
        // recommended playlists and the banner margin, and the big rows derive their own metrics
        // from it.
        layoutMetrics = ColumnLayoutHelper.calculate(getContext(), columnCount, 0.05, 0.33);
    }

    @Override
    protected void updateFragmentView(Bundle savedInstanceState) {
        Log.e(TAG, "updateFragmentView");
        try {
            // Once showAttributeResult has marked the tracker, later calls return here, so neither
            // a cache read nor a request is repeated and the built rows stay as they are.
            if(loadingTracker.isFirstLoaded()){
                return;
            }

            // Cycling is stopped before loadBanners refills the slider.
            if(bannerSlider !=  null)
                bannerSlider.stopAutoCycle();
            // Banners are set up first, so the slider already has its size and visibility when a
            // cached attribute result adds it to the container synchronously in
            // loadPlaylistAttributes.
            loadBanners();
            loadPlaylistAttributes();

        }catch (Exception e){
            e.printStackTrace();
        }
    }

    //region ----- OnClickListener -----
    private View.OnClickListener mMorePictureClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            if(!isFragmentAlive()) {
                return;
            }

            if(!ActionGate.checkNetwork(getActivity())) {
                return;
            }

            // Opens the picture list for selectedAttribute, which is either the first header
            // attribute or the placeholder built in addPlaylistSection; the attribute listener
            // uses the same argument key.
            Bundle args = new Bundle();
            args.putParcelable("ARG_PLAYLIST_TYPE_SELECT", selectedAttribute);

            Fragment fragment = new UserPlayListPicFragment();
            fragment.setArguments(args);
            pushFragment(fragment, selectedAttribute.getAttribute_name());
        }
    };

    private View.OnClickListener mRecommendPlaylistToasterClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Log.e(TAG, "mRecommendPlaylistToasterClickListener");
            if(!isFragmentAlive()) {
                return;
            }

            if(!ActionGate.checkNetwork(getActivity())) {
                return;
            }
            // The adapter puts the OMInfoPlaylist on the clicked view as its tag; a view without
            // one is ignored.
            OMInfoPlaylist omPlaylist = (OMInfoPlaylist) v.getTag();
            if (omPlaylist == null) {
                return;
            }

            // The owner id is the JSON form of the tag list when it has entries, otherwise of the
            // song ids, otherwise empty; for example, no tags and two song ids give a two-element
            // JSON array.
            String id;
            Type type = new TypeToken<ArrayList<String>>() {}.getType();
            if (omPlaylist.getTagList().size() > 0) {
                id = PrefsStore.toJson(omPlaylist.getTagList(), type);
            }else if (omPlaylist.getSongIds().size() > 0) {
                id = PrefsStore.toJson(omPlaylist.getSongIds(), type);
            }else{
                id = "";
            }

            // The two id checks are independent: the card layout opens the playlist info page and
            // the icon starts playback. In both cases the cover URL is the value passed as the
            // playlist key to analytics, and here also to the query name.
            if (v.getId() == R.id.weekly_albums_layout_id) {
                AnalyticsTracker.sendEvent(getActivity(),TrackEvents.screenView,TrackEvents.playlistKey,null, TrackEvents.forPlaylist(omPlaylist.getCoverUrl()),null);
                QueryInfoPlaylist queryInfo = new QueryInfoPlaylist();
                queryInfo.setName(omPlaylist.getCoverUrl());
                queryInfo.setArtist(omPlaylist.getCreator());
                queryInfo.setAlbum(omPlaylist.getTitle());
                queryInfo.setOwner(id);
                if(id.indexOf("http://")==0) {
                    queryInfo.setLabel("PIC_TYPE_STRING");
                }else {
                    queryInfo.setLabel("PIC_TYPE_JSON");
                }

                Bundle args = PlaylistInfoFragment.createArguments(getActivity(), queryInfo, false);
                Fragment fragment = new PlaylistInfoFragment();
                fragment.setArguments(args);
                pushFragment(fragment, "歌單");
            }
            if (v.getId() == R.id.playlist_icon) {
                MediaPlayerHelper.playPlaylist(getActivity() ,omPlaylist.getCoverUrl(),true);
                AnalyticsTracker.sendEvent(getActivity(), TrackEvents.addToPlayQueue, TrackEvents.playlistKey, TrackEvents.playIcon, TrackEvents.forPlaylist(omPlaylist.getCoverUrl()), null);
            }
        }
    };

    private View.OnClickListener mPlaylistAttributeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            if(!isFragmentAlive()) {
                return;
            }

            if(!ActionGate.checkNetwork(getActivity())) {
                return;
            }
            // Attribute tags come from the attribute adapters, which receive this listener from
            // both the normal and the big row builders.
            Attribute attr = (Attribute) v.getTag();
            if (attr == null) {
                return;
            }

            Log.e(TAG,"attr.groupname:"+attr.getAttribute_group_name()
                        +"\nattr.id:"+ attr.getAttribute_id()
                        +"\nattr.name:"+attr.getAttribute_name());
            Bundle args = new Bundle();
            args.putParcelable("ARG_PLAYLIST_TYPE_SELECT", attr);

            Fragment fragment = new UserPlayListPicFragment();
            fragment.setArguments(args);
            pushFragment(fragment, attr.getAttribute_name());
        }
    };

    //endregion

    private RecyclerView createPlaylistRecyclerView(Context context, ArrayList<OMInfoPlaylist> omPlaylistList,int itemWidth,int spaceW){
        RecyclerView rv = new RecyclerView(context);

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        rv.setLayoutParams(layoutParams);
        // The list takes no part in nested scrolling and cannot gain focus in touch mode; both
        // attribute builders apply the same three settings.
        rv.setNestedScrollingEnabled(false);
        rv.setFocusableInTouchMode(false);
        RecyclerViewUtility.setupLinearLayout(getActivity(), rv, 0, new MarginDecoration(context,spaceW),false);
        // The toaster adapter gets the item width from layoutMetrics and the listener that opens
        // or plays a playlist.
        toasterAdapter = new PlaylistToasterRVLAdapter(getContext(),omPlaylistList,mRecommendPlaylistToasterClickListener,itemWidth );
        rv.setAdapter(toasterAdapter);

        return rv;
    }

    private RecyclerView createAttributeRecyclerView(Context context, ArrayList<Attribute> attributeList, String groupName,int itemWidth,int spaceW){
        RecyclerView rv = new RecyclerView(context);

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        rv.setLayoutParams(layoutParams);
        rv.setNestedScrollingEnabled(false);
        rv.setFocusableInTouchMode(false);

        // Groups of five or more attributes pass 2 as spanSize, smaller ones pass 1. For example,
        // the merged interest group with 3 + 4 = 7 entries gets 2, and a lone group of 4 gets 1. A
        // null list throws here, and the exception is caught in showAttributeResult, which stops
        // adding rows.
        int spanSize=2;
        if(attributeList.size()<5) {
            spanSize = 1;
        }
        PlaylistAttributeRVLAdapter adapter = new PlaylistAttributeRVLAdapter(getContext(), attributeList,groupName,mPlaylistAttributeClickListener,itemWidth );
        // The adapter is handed to the span lookup setup as well as set on the list below.
        RecyclerViewUtility.setupGridLayoutWithSpanLookup(getActivity(),rv,0,new MarginDecoration(context,spaceW),spanSize,adapter);
        rv.setAdapter(adapter);

        return rv;
    }

    private RecyclerView createBigAttributeRecyclerView(Context context, ArrayList<Attribute> attributeList, String groupName,int itemWidth,int spaceW){
        RecyclerView rv = new RecyclerView(context);

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        rv.setLayoutParams(layoutParams);
        rv.setNestedScrollingEnabled(false);
        rv.setFocusableInTouchMode(false);

        // Big rows pass 1 whatever the list size.
        int spanSize=1;

        PlaylistAttributeBigRVLAdapter adapter = new PlaylistAttributeBigRVLAdapter(getContext(), attributeList,groupName,mPlaylistAttributeClickListener,itemWidth );
        RecyclerViewUtility.setupGridLayoutWithSpanLookup(getActivity(),rv,0,new MarginDecoration(context,spaceW),spanSize,adapter);
        rv.setAdapter(adapter);

        return rv;
    }

    //region ----- function =====
    private AttributeGroup findAttributeGroupByName(UserPlaylistAttributeApi.Result function,String AG_Name){
        AttributeGroup attributeGroup = null;
        // Returns the first group whose name equals AG_Name exactly. It returns null when the list
        // is null, empty or has no match, and both row builders treat null as "skip this row".
        if(function.getAttributeList() != null && function.getAttributeList().size() > 0) {
            for (int i = 0; i < function.getAttributeList().size(); i++) {
                AttributeGroup ag = function.getAttributeList().get(i);
                if(AG_Name.equals(ag.getAttribute_group_name())){
                    attributeGroup = ag;
                    break;
                }
            }
        }

        return attributeGroup;
    }

    private HomeBannerApi.Result loadCachedBanners(Context context){
        HomeBannerApi.Result result = null;
        try {
            // A null model is treated as no cache and leads to the network request in loadBanners;
            // the attribute cache uses the same age limit of 3600 * 1000.
            ApiCacheModel model = ApiCacheContract.getModelWithOverdueCheck(context, BANNER_API_NAME, FRAGMENT_CACHE_KEY, 3600 * 1000);
            if (model != null) {
                // The anonymous instance exists only to call parseXml, so its callbacks are empty.
                // The cached text is the raw response body saved by loadBanners, read back through
                // getImageUrl; any exception leaves result null and forces a fresh load.
                result = new HomeBannerApi(context, "article_banner") {

                    @Override
                    public void onResult(HomeBannerApi.Result result, ApiResponse response) {

                    }

                    @Override
                    public void onDuplicateLogin(Context context) {

                    }
                }.parseXml(model.getImageUrl());
            }
        } catch (Exception ignored) {
            ignored.printStackTrace();
        }
        return result;
    }

    private UserPlaylistAttributeApi.Result loadCachedAttributes(Context context) {
        UserPlaylistAttributeApi.Result result = null;
        try {
            // Uses the same cache scheme as loadCachedBanners under ATTRIBUTE_API_NAME; a parse
            // failure returns null and leads to a fresh request.
            ApiCacheModel model = ApiCacheContract.getModelWithOverdueCheck(context, ATTRIBUTE_API_NAME, FRAGMENT_CACHE_KEY, 3600 * 1000);
            if (model != null) {
                result = new UserPlaylistAttributeApi(context) {

                    @Override
                    public void onResult(UserPlaylistAttributeApi.Result result, ApiResponse response) {

                    }

                    @Override
                    public void onDuplicateLogin(Context context) {

                    }
                }.parseXml(model.getImageUrl());
            }
        } catch (Exception ignored) {
            ignored.printStackTrace();
        }
        return result;
    }

    private void addAttributeGroupRow(AttributeGroup attributeGroup) {
        if(attributeGroup == null)
            return;

        String title = attributeGroup.getAttribute_group_name();
        ArrayList<Attribute> attributeList=attributeGroup.getAttributeList();
        // The title row and the list share layoutMetrics.spacing, and both are appended at the end
        // of attributeContainer, so call order decides row order.
        View titleRow = UIRowFactory.createTitledRow(getContext(), attributeContainer, title, null, null,(int)layoutMetrics.spacing);
        RecyclerView recyclerView = createAttributeRecyclerView(getContext(), attributeList,title,(int)layoutMetrics.itemWidth,(int)layoutMetrics.spacing);

        attributeContainer.addView(titleRow);
        attributeContainer.addView(recyclerView);
    }

    private void addBigAttributeGroupRow(AttributeGroup attributeGroup) {

        // Metrics for one item per row with factor 0.8, derived from the shared layoutMetrics;
        // they are computed before the null check, so this runs even when the row is skipped.
        LayoutMetrics layoutMetricsSong = ColumnLayoutHelper.computeItemMetrics(getActivity(), layoutMetrics, 1, 0.8);

        if(attributeGroup == null)
            return;

        String title = attributeGroup.getAttribute_group_name();
        ArrayList<Attribute> attributeList=attributeGroup.getAttributeList();

        View titleRow = UIRowFactory.createTitledRow(getContext(), attributeContainer, title, null, null,(int)layoutMetricsSong.spacing);
        RecyclerView recyclerView = createBigAttributeRecyclerView(getContext(), attributeList,title,(int)layoutMetricsSong.itemWidth,(int)layoutMetricsSong.spacing);

        attributeContainer.addView(titleRow);
        attributeContainer.addView(recyclerView);
    }
    //endregion ===== function -----

    private FirstLoadGate loadingTracker = new FirstLoadGate(TAG);

    //region show result----------------------------------------------------------------------------------------
    private void showAttributeResult(UserPlaylistAttributeApi.Result result) {
        try {
            // Only the first result that reaches here builds the page. The tracker is marked
            // before building, so a failure below still leaves it marked and later results are
            // dropped.
            if (loadingTracker.isFirstLoaded()) {
                return;
            } else {
                loadingTracker.markFirstLoaded();
            }

            // The container is cleared first, then filled in this order: custom playlist big row,
            // recommended section, banner slider, merged interest row, big row for
            // attribute_group_name_4, scenario row.
            attributeContainer = (LinearLayout) getRootView().findViewById(R.id.layoutPlaylistContainerUser);
            attributeContainer.removeAllViews();
            addBigAttributeGroupRow(findAttributeGroupByName(result, getString(R.string.attribute_custom_playlist)));
            //----- 推薦歌單 -----
            addPlaylistSection(result);

            //添加廣告
            attributeContainer.addView(bannerSlider);

            // Both groups are looked up by fixed names and wrapped with new AttributeGroup(...)
            // before the merge and rename below.
            AttributeGroup agInterest = findAttributeGroupByName(result, "興趣嗜好");
            if (agInterest != null) {
                agInterest = new AttributeGroup(agInterest);
            }
            //心情
            AttributeGroup agMood = findAttributeGroupByName(result, "心情");
            if(agMood != null) {
                agMood = new AttributeGroup(agMood);
            }


            // With neither group present the method returns here, so the group-4 and scenario rows
            // that follow the merged row are not added either.
            if( agInterest ==  null && agMood == null) {
                return;
            }

            // 合併興趣嗜好與心情兩組
            if(agInterest != null && agMood != null) {
                // Mood attributes are appended after the interest ones; for example, 3 interest
                // and 4 mood attributes give one 7-entry row. With only mood present, the mood
                // group takes the interest slot.
                agInterest.getAttributeList().addAll(agMood.getAttributeList());
            }else if( agInterest ==  null && agMood != null){
                agInterest = agMood;
            }

            for(int i=0;i<agInterest.getAttributeList().size();i++){
                Log.e(TAG, "agInterest:"+i+agInterest.getAttributeList().get(i).getAttribute_name());
            }
            // Whichever group survived, the row is titled with the attribute_interest string.
            agInterest.setAttribute_group_name(getString(R.string.attribute_interest));


            //興趣喜好
            addAttributeGroupRow(agInterest);

            addBigAttributeGroupRow(findAttributeGroupByName(result, getString(R.string.attribute_group_name_4)));
            addAttributeGroupRow(findAttributeGroupByName(result, getString(R.string.attribute_scenario)));
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    private void addPlaylistSection(UserPlaylistAttributeApi.Result response) {

        // Falls back to a placeholder attribute with id "0" when there is no header list, it is
        // empty or its first entry is null. The "more" action then opens that placeholder.
        if (response.getAttributeHeaderList() != null && response.getAttributeHeaderList().size() > 0 && response.getAttributeHeaderList().get(0) != null) {
            selectedAttribute = response.getAttributeHeaderList().get(0);
        } else {
            selectedAttribute = new Attribute();
            selectedAttribute.setAttribute_id("0");
            selectedAttribute.setAttribute_name(getString(R.string.playlist_user_picture));
        }

        // The title row's action is mMorePictureClickListener, which reads the selectedAttribute
        // set above.
        View titleRow = UIRowFactory.createTitledRow(getContext(),
                attributeContainer,
                getString(R.string.title_managed_playlist),
                mMorePictureClickListener,
                getString(R.string.playlist_user_picture),
                (int)layoutMetrics.spacing);
        // Both views are built regardless, but they are added only when the recommended list is
        // non-empty, so an empty result leaves neither the section nor its "more" action on the
        // page.
        RecyclerView recyclerView = createPlaylistRecyclerView(getContext(), response.getRecommendPlaylists(),(int)layoutMetrics.itemWidth,(int)layoutMetrics.spacing);

        //+++++ 如果沒有內容顯示時，不秀出+++++
        if (response.getRecommendPlaylists() != null && response.getRecommendPlaylists().size() > 0){
            attributeContainer.addView(titleRow);
            attributeContainer.addView(recyclerView);
        }
    }
    //endregion show result -----

    //----- HomeBanner -----

    private void loadBanners(){
        // The slider height scales with screen width as width × 0.44583333 × ratio, truncated; for
        // example, a 1080-pixel screen with ratio 1 gives 481 (from 481.5).
        float ratio = DisplayUtils.getIntegerRatio(getResources(), R.integer.activity_column, R.integer.image_slider_height);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.height =  (int) (DisplayUtils.getScreenWidth(getActivity()) * 0.44583333F * ratio);
        // The cast binds before the multiplication, so a spacing of 10.6 becomes 10 × 3 = 30
        // pixels of top margin.
        layoutParams.setMargins(0, (int) layoutMetrics.spacing * 3, 0, 0);
        bannerSlider.setLayoutParams(layoutParams);
        // The slider stays hidden until banners are available, so an empty or failed load leaves
        // no blank area in the page.
        bannerSlider.setVisibility(View.GONE);

        // A cached result counts only if it holds at least one banner; otherwise the API is
        // called.
        HomeBannerApi.Result result = loadCachedBanners(getActivity());
        if(result != null && result.getBanners() != null && result.getBanners().size() > 0) {

            Log.e(TAG, "UserPlaylistAttrBannerApi from DB");

            banners  = result.getBanners();

            BannerUtility.setupBanners(UserPlaylistAttrFragment.this, bannerSlider, banners, R.integer.activity_column, layoutMetrics, TrackEvents.songList);

            bannerSlider.setVisibility(View.VISIBLE);
            bannerSlider.setIndicatorVisibility(PagerIndicator.IndicatorVisibility.Invisible);

        }else{
            Log.e(TAG, "UserPlaylistAttrBannerApi from API");
            // The list is emptied before the request, so a stale list is not kept when the
            // response brings no banners.
            banners.clear();

            // This request carries AccountManager2's auth query. The attribute request below builds
            // its own uid query.
            new HomeBannerApi(getActivity(), "article_banner") {
                @Override
                public void onResult(HomeBannerApi.Result result, ApiResponse response) {
                    try {
                        // The response may arrive after the fragment is gone, and nothing is
                        // touched then.
                        if(!isFragmentAlive()) {
                            Log.e(TAG, "HomeBannerApi !isLiveFragment");
                            return;
                        }

                        // The body is cached only when the request succeeded and holds at least
                        // one banner, so an empty answer is not stored and the next load calls the
                        // API again. Only NullPointerException is caught in this callback.
                        if (response != null
                                && response.getBody() != null
                                && response.getError() == null
                                && result != null
                                && result.getBanners() != null && result.getBanners().size() > 0) {

                            //---- DB -----
                            ApiCacheContract.saveString(UserPlaylistAttrFragment.this.getActivity(),BANNER_API_NAME,FRAGMENT_CACHE_KEY,response.getBody());

                            //---region ----- slider -----
                            banners = result.getBanners();
                            // Same setup as the cached path, so both paths leave the slider
                            // visible with its indicator hidden.
                            BannerUtility.setupBanners(UserPlaylistAttrFragment.this, bannerSlider, banners, R.integer.activity_column, layoutMetrics, TrackEvents.songList);

                            bannerSlider.setVisibility(View.VISIBLE);
                            bannerSlider.setIndicatorVisibility(PagerIndicator.IndicatorVisibility.Invisible);
                            //-----endregion -----
                        }
                    }catch (NullPointerException e){
                        e.printStackTrace();
                    }
                }

                @Override
                public void onDuplicateLogin(Context context) {

                }
            }.execute(AccountManager2.getInstance().buildAuthQuery());
        }

    }

    //----- Playlist Attributes -----
    private void loadPlaylistAttributes(){
        // A cached result is shown synchronously and no request is made.
        UserPlaylistAttributeApi.Result cacheResult = loadCachedAttributes(getActivity());
        if (cacheResult != null) {
            hideContentLayout();
            showAttributeResult(cacheResult);

        } else {
            new UserPlaylistAttributeApi(getActivity()) {
                @Override
                public void onResult(UserPlaylistAttributeApi.Result result, ApiResponse response) {
                    if (!isFragmentAlive()) {
                        Log.e(TAG, "UserPlaylistAttributeApi !isLiveFragment");
                        return;
                    }

                    // This runs for any response while the fragment is alive, including errors, so
                    // the same layout change happens whether or not rows are built.
                    hideContentLayout();

                    if (response != null
                            && response.getBody() != null
                            && response.getError() == null) {

                        if (result == null) {
                            return;
                        }
                        Log.e(TAG, "userplaylist size:" + result.getAttributeList().size());
                        // The raw body is cached before the rows are built, so it is stored even
                        // if building them fails.
                        ApiCacheContract.saveString(UserPlaylistAttrFragment.this.getActivity(), ATTRIBUTE_API_NAME, FRAGMENT_CACHE_KEY, response.getBody());
                        showAttributeResult(result);
                    }
                }

                @Override
                public void onDuplicateLogin(Context context) {
                    // A duplicate login switches to the handler screen instead of showing results.
                    DuplicateLoginExceptionHandlerActivity.switchUi(context);
                }
            }.requestAttributes();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.e(TAG, "onDestroy");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Log.e(TAG, "onDestroyView");
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.e(TAG, "onPause");
        try {
            // Cycling stops while paused and restarts in onResume; in both methods a slider
            // exception is only logged.
            if(bannerSlider !=  null)
                bannerSlider.stopAutoCycle();
        }catch (Exception e){
            e.printStackTrace();
        }
    }


    @Override
    public void onResume() {
        Log.e(TAG, "onResume");
        super.onResume();
        try {
            if (bannerSlider != null)
                bannerSlider.startAutoCycle();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

}
