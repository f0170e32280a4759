/*
 * Shows the intro screen for a personalized recommendation: a title, a cover or a four-image grid,
 * a blurred background and an HTML description in a WebView. initFragmentView binds and sizes the
 * views, then takes one of two data sources. It renders a JFYRec passed in the arguments under
 * JFYREC, or else it starts JFYRecDescAsyncTask, which posts the SECTION argument to the
 * jfy_rec_desc endpoint and parses the XML reply on a background thread. Both paths end in
 * updateViews, which chooses between the direct picture URL and the album covers. The view fields
 * are assigned only in initFragmentView, and every later method relies on that having happened.
 */
package com.melnolin.gPhone.fragment;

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

import androidx.appcompat.widget.Toolbar;

import com.google.android.material.appbar.AppBarLayout;
import com.tordenia.async.SimulateAsyncTask;
import com.tordenia.ui.RadiusImageView.RadiusImageView;
import com.tordenia.utility.DeviceUtility;
import com.tordenia.utility.DisplayUtils;
import com.tordenia.utility.HttpUtility;
import com.tordenia.utility.ImageUtility;
import com.tordenia.utility.XmlUtility;
import com.melnolin.MelnolinApi.MelnolinApiHelper;
import com.melnolin.Tracker.AnalyticsTracker;
import com.melnolin.account.AccountManager2;
import app.screens.TrackerLabels;
import com.melnolin.gPhone.R;
import com.melnolin.gPhone.utility.AppBarUtility;
import com.melnolin.model.JFYRec;
import com.melnolin.model.JFYRecIntroduce;

import java.io.StringReader;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class DetailIntroduceJFYRecFragment extends MelnolinFragment {

    private static final String TAG = DetailIntroduceJFYRecFragment.class.getSimpleName();

    /**
     * View references filled in by initFragmentView; they stay null until then, which is why
     * onDestroy checks descWebView before using it.
     */
    private Toolbar toolbar = null;
    private ImageView backgroundImage = null;
    private RelativeLayout headerLayout = null;
    private WebView descWebView = null;
    /**
     * Container for the four small covers; it is made visible, and the main cover hidden, only
     * when there is no direct picture URL and at least four album covers are available.
     */
    private LinearLayout gridLayout = null;
    private RadiusImageView gridImage1 = null;
    private RadiusImageView gridImage2 = null;
    private RadiusImageView gridImage3 = null;
    private RadiusImageView gridImage4 = null;
    private RadiusImageView mainCoverImage = null;
    private TextView titleView = null;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_detail_intro;
    }

    /**
     * Maps a section key to a fixed description, used when the recommendation comes from the
     * arguments rather than the server. daily_mix and discover_weekly each have their own text,
     * and the three rewind years share one. Any other key, including null because equals is called
     * on the literal, yields an empty string, so the WebView shows nothing.
     */
    private String getSectionDescription(String section) {
        String title;

        if("daily_mix".equals(section)) {
            title = "專屬為我的最愛功能以及常播放歌曲，提供您每天不同的精選歌單。\n天天聽friDay，給您更多不同的專屬音樂體驗。";
        } else if("discover_weekly".equals(section)) {
            title = "專屬為你的音樂喜好，推薦沒有發掘的歌曲與歌手。\n天天聽friDay，給您更多不同的專屬音樂體驗。";
        } else if("2019_rewind".equals(section) ||
                "2018_rewind".equals(section) ||
                "2017_rewind".equals(section)) {
            title = "若您喜歡這張回顧歌單，建議您加入我的歌單";
        } else {
            title = "";
        }

        return title;
    }

    /**
     * Renders a recommendation handed in through the arguments without any network call; a null
     * object or one without a section is ignored, leaving the views at their layout defaults.
     */
    private void showRecommendation(JFYRec rec) {
        if(rec == null || TextUtils.isEmpty(rec.getSection())) {
            return;
        }

        updateViews(rec.getName(), getSectionDescription(rec.getSection()), rec.getPicUrl(), rec.getAlbumPicUrls());
    }

    /**
     * A non-empty picUrl wins and becomes both the cover and the blurred background. Without it,
     * four or more album URLs switch to the grid, using the first four in order and blurring the
     * first. One to three URLs show only the first as the cover, and an empty list loads no image
     * at all. For example, a list of three URLs loads url[0] into the cover and background and
     * ignores the other two.
     */
    private void updateViews(String title, String desc, String picUrl, ArrayList<String> albumPicUrls) {
        titleView.setText(title);
        if(!TextUtils.isEmpty(picUrl)) {
            ImageUtility.loadUrl(getActivity(), picUrl, mainCoverImage, R.drawable.ic_list_default_image, R.drawable.ic_list_default_image, false);
            ImageUtility.loadBlurred(getActivity(), picUrl, backgroundImage, R.drawable.album_bg_default, R.drawable.album_bg_default);
        } else {
            if(albumPicUrls.size() >= 4) {
                // INVISIBLE rather than GONE keeps the cover's space reserved in the layout while
                // the grid is shown.
                mainCoverImage.setVisibility(View.INVISIBLE);
                gridLayout.setVisibility(View.VISIBLE);
                ImageUtility.loadUrl(getActivity(), albumPicUrls.get(0), gridImage1, R.drawable.ic_list_default_image, R.drawable.ic_list_default_image, false);
                ImageUtility.loadUrl(getActivity(), albumPicUrls.get(1), gridImage2, R.drawable.ic_list_default_image, R.drawable.ic_list_default_image, false);
                ImageUtility.loadUrl(getActivity(), albumPicUrls.get(2), gridImage3, R.drawable.ic_list_default_image, R.drawable.ic_list_default_image, false);
                ImageUtility.loadUrl(getActivity(), albumPicUrls.get(3), gridImage4, R.drawable.ic_list_default_image, R.drawable.ic_list_default_image, false);
                ImageUtility.loadBlurred(getActivity(), albumPicUrls.get(0), backgroundImage, R.drawable.album_bg_default, R.drawable.album_bg_default);
            } else if(albumPicUrls.size() >= 1) {
                ImageUtility.loadUrl(getActivity(), albumPicUrls.get(0), mainCoverImage, R.drawable.ic_list_default_image, R.drawable.ic_list_default_image, false);
                ImageUtility.loadBlurred(getActivity(), albumPicUrls.get(0), backgroundImage, R.drawable.album_bg_default, R.drawable.album_bg_default);
            }
        }

        // Loaded as HTML with an empty base URL; the same call serves both the server's HTML and
        // the fixed section texts.
        descWebView.loadDataWithBaseURL("", desc, "text/html", "UTF-8", "");
    }

    @Override
    protected void initFragmentView(ViewGroup view, LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // getArguments() must be non-null here; the section may be null when the caller passes a
        // JFYREC instead, since only the network path uses it.
        String section = getArguments().getString("SECTION");
        Log.e(TAG, "section: " + section);

        toolbar = view.findViewById(R.id.toolbar);
        AppBarUtility.setBackNavigation(getActivity(), toolbar);

        backgroundImage = view.findViewById(R.id.background_image);
        headerLayout = view.findViewById(R.id.header_layout);
        descWebView = view.findViewById(R.id.desc_web_view);
        descWebView.getSettings().setJavaScriptEnabled(true);
        descWebView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        descWebView.setBackgroundColor(0);
        descWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        // The layer type ends up hardware when DeviceUtility reports support and software
        // otherwise.
        if (DeviceUtility.isHardwareLayerSupported()) {
            descWebView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        } else {
            descWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
        descWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

        mainCoverImage = view.findViewById(R.id.main_cover_image);
        titleView = view.findViewById(R.id.title_view);
        gridLayout = view.findViewById(R.id.grid_layout);
        gridImage1 = view.findViewById(R.id.grid_image1);
        gridImage2 = view.findViewById(R.id.grid_image2);
        gridImage3 = view.findViewById(R.id.grid_image3);
        gridImage4 = view.findViewById(R.id.grid_image4);

        // All header sizes derive from one width: the screen width times the album_header_ratio
        // dimen. With a 1080 px screen and a ratio of 0.8, the width is 864 and the header height
        // (int)(864*0.55)=475. The cover and grid square is (int)(864*0.4)=345, and each small
        // cover is (int)(864*0.2)=172, so two small covers side by side (344) fit within the
        // square's width.
        float headerRatio = DisplayUtils.getFloat(getResources(), R.dimen.album_header_ratio);
        float headerImageWidth = DisplayUtils.getScreenWidth(getActivity()) * headerRatio;
        AppBarLayout.LayoutParams headerParam = new AppBarLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) ((headerImageWidth) * 0.55));
        headerLayout.setLayoutParams(headerParam);

        int coverSize = (int) (headerImageWidth * 0.4);
        RelativeLayout.LayoutParams param1 = new RelativeLayout.LayoutParams(coverSize, coverSize);
        param1.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        // setMargins takes raw pixels, so these margins do not scale with screen density.
        param1.setMargins(10, 10, 10, 20);
        gridLayout.setLayoutParams(param1);

        int smallCoverSize = (int) (headerImageWidth * 0.2f);
        LinearLayout.LayoutParams param2 = new LinearLayout.LayoutParams(smallCoverSize, smallCoverSize);
        gridImage1.setLayoutParams(param2);
        LinearLayout.LayoutParams param3 = new LinearLayout.LayoutParams(smallCoverSize, smallCoverSize);
        gridImage2.setLayoutParams(param3);
        LinearLayout.LayoutParams param4 = new LinearLayout.LayoutParams(smallCoverSize, smallCoverSize);
        gridImage3.setLayoutParams(param4);
        LinearLayout.LayoutParams param5 = new LinearLayout.LayoutParams(smallCoverSize, smallCoverSize);
        gridImage4.setLayoutParams(param5);

        // The main cover gets the grid container's size, horizontal centering and margins, so
        // whichever of the two is visible fills the same square footprint.
        RelativeLayout.LayoutParams coverParams = new RelativeLayout.LayoutParams(coverSize, coverSize);
        coverParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        coverParams.setMargins(10, 10, 10, 20);
        mainCoverImage.setLayoutParams(coverParams);
        mainCoverImage.setScaleType(ImageView.ScaleType.CENTER_CROP);

        // A JFYREC parcelable in the arguments is rendered at once; only without it is the section
        // fetched from the server.
        if(getArguments().containsKey("JFYREC")) {
            JFYRec rec = getArguments().getParcelable("JFYREC");
            showRecommendation(rec);
        } else {
            JFYRecDescAsyncTask task = new JFYRecDescAsyncTask(section);
            task.execute();
        }
    }

    /**
     * Runs after initFragmentView has bound toolbar; it sets the title from getActionBarTitle and
     * reports the screen under the albumOfYouIntro label.
     */
    @Override
    protected void updateFragmentView(Bundle savedInstanceState) {
        Log.e(TAG, "updateFragmentView");
        this.setActionBarState(false, false);

        toolbar.setTitle(getActionBarTitle());

        AnalyticsTracker.sendScreenName(getActivity(), TrackerLabels.albumOfYouIntro);
    }

    /**
     * Loading about:blank replaces the description page at teardown; the null check covers a
     * fragment destroyed before its view was initialized.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        Log.e(TAG, "onDestory");
        if(descWebView != null)
            descWebView.loadUrl("about:blank");
    }

    /**
     * Fetches and parses the description for one section off the UI thread; as an inner class it
     * reaches the fragment's views and helpers directly.
     */
    class JFYRecDescAsyncTask extends SimulateAsyncTask<Void, Void, JFYRecIntroduce> {
        @Override
        public String getTaskName() {
            return JFYRecDescAsyncTask.class.getSimpleName();
        }


        private String mSection = "";

        JFYRecDescAsyncTask(String section) {
            mSection = section;
        }

        @Override
        protected void onPreExecute() {
            if(!isFragmentAlive()) return;
        }

        /**
         * Does nothing once the fragment is no longer alive, so views are not touched after
         * teardown. The cover map becomes an ordered list keyed album_pic_url, album_pic_url2,
         * album_pic_url3 and album_pic_url4, but only when it holds at least four entries. With
         * fewer, the list is empty and updateViews relies on picUrl alone, so one to three covers
         * from the server are not shown.
         */
        @Override
        protected void onPostExecute(JFYRecIntroduce result) {
            if(!isFragmentAlive()) return;

            ArrayList<String> albumPicUrls = new ArrayList<>();
            if(result.getAlbumPicUrls().size() >= 4) {
                albumPicUrls.add(result.getAlbumPicUrls().get("album_pic_url"));
                albumPicUrls.add(result.getAlbumPicUrls().get("album_pic_url2"));
                albumPicUrls.add(result.getAlbumPicUrls().get("album_pic_url3"));
                albumPicUrls.add(result.getAlbumPicUrls().get("album_pic_url4"));
            }

            updateViews(result.getName(), result.getDesc(), result.getPicUrl(), albumPicUrls);
        }

        @Override
        protected JFYRecIntroduce doInBackground(Void... voids) {
            JFYRecIntroduce result = new JFYRecIntroduce();

            try {
                String postData = AccountManager2.getInstance().buildAuthQuery();
                postData += "section=" + mSection;

                String requestUrl = MelnolinApiHelper.getRequestUrl(getActivity(), "jfy_rec_desc");
                String strBannerResult = HttpUtility.post(getActivity(), requestUrl, postData, false);
                Log.e(TAG, "strBannerResult: " + strBannerResult);

                XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
                XmlPullParser parser = factory.newPullParser();
                parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
                parser.setInput(new StringReader(strBannerResult));
                // nextTag moves to the root start tag; the loop then scans every later event for
                // jfy_rec elements.
                parser.nextTag();

                int event = parser.next();
                while(event != XmlPullParser.END_DOCUMENT) {
                    String tag = parser.getName();
                    // The event check comes first because getName is null for text and
                    // end-of-document events, so tag.equals is reached only for start tags.
                    if(event == XmlPullParser.START_TAG && tag.equals("jfy_rec")) {
                        parser.require(XmlPullParser.START_TAG, null, "jfy_rec");
                        // Repeated album_pic_url children get numbered keys starting at 2, so
                        // covers A, B, C and D land under album_pic_url, album_pic_url2,
                        // album_pic_url3 and album_pic_url4. The counter restarts for each jfy_rec
                        // element.
                        int nCover = 2;
                        // The loop stops at the first end tag next() returns. That is the jfy_rec
                        // end tag only if each handled child is consumed through its own end tag
                        // by readText or skipElement.
                        while(parser.next() != XmlPullParser.END_TAG) {
                            int eventType = parser.getEventType();
                            if(eventType == XmlPullParser.START_TAG) {
                                String name = parser.getName();
                                if(name.equals("id")) {
                                    result.setId(XmlUtility.readText(parser, "id"));
                                } else if(name.equals("desc")) {
                                    result.setDesc(XmlUtility.readText(parser, "desc"));
                                } else if(name.equals("name")) {
                                    result.setName(XmlUtility.readText(parser, "name"));
                                } else if(name.equals("jfy_rec_pic_url")) {
                                    result.setPicUrl(XmlUtility.readText(parser, "jfy_rec_pic_url"));
                                } else if(name.equals("album_pic_url")) {
                                    // further covers are stored as album_pic_url2, album_pic_url3, ...
                                    if(!result.getAlbumPicUrls().containsKey(name)) {
                                        result.putAlbumPicUrl(name, XmlUtility.readText(parser, "album_pic_url"));
                                    } else {
                                        result.putAlbumPicUrl(name + nCover, XmlUtility.readText(parser, "album_pic_url"));
                                        nCover++;
                                    }
                                } else {
                                    // Unknown children are skipped whole so that their nested end
                                    // tags cannot stop the loop early.
                                    XmlUtility.skipElement(parser);
                                }
                            }
                        }
                    }

                    event = parser.next();
                }
            } catch(Exception e) {
                e.printStackTrace();
            }

            return result;
        }
    }
}
