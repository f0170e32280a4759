/*
 * Shows the intro screen for a playlist: a title, a cover or a four-image grid, a blurred
 * background and an HTML description in a WebView. initFragmentView binds and sizes the views,
 * then starts PlaylistDescAsyncTask with the ARG_PLAYLIST_ID argument. The task posts the id to
 * the playlist_desc endpoint, parses the XML reply in doInBackground and fills the views itself in
 * onPostExecute. The view fields are assigned only in initFragmentView, and that method is also
 * what starts the task, so the views are bound before any result arrives.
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
import com.melnolin.model.PlaylistIntroduce;

import java.io.StringReader;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class DetailIntroducePlaylistFragment extends MelnolinFragment {

    private static final String TAG = DetailIntroducePlaylistFragment.class.getSimpleName();

    /**
     * View references bound in initFragmentView and null until then; onDestroy guards descWebView
     * for that reason.
     */
    private Toolbar toolbar = null;
    private ImageView backgroundImage = null;
    private RelativeLayout headerLayout = null;
    private WebView descWebView = null;
    private LinearLayout gridLayout = null;
    private RadiusImageView gridImage1 = null;
    private RadiusImageView gridImage2 = null;
    private RadiusImageView gridImage3 = null;
    private RadiusImageView gridImage4 = null;
    private RadiusImageView mainCoverImage = null;
    private TextView titleView = null;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_detail_intro2;
    }

    /**
     * Binds views by their playlist_ ids, except the grid views, whose ids carry no prefix. It
     * then configures the WebView, sizes the header and starts the fetch.
     */
    @Override
    protected void initFragmentView(ViewGroup view, LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        String playlistId = getArguments().getString("ARG_PLAYLIST_ID");
        Log.e(TAG, "playlistId: " + playlistId);

        toolbar = view.findViewById(R.id.playlist_toolbar);
        AppBarUtility.setBackNavigation(getActivity(), toolbar);

        backgroundImage = view.findViewById(R.id.playlist_background_image);
        headerLayout = view.findViewById(R.id.playlist_header_layout);
        descWebView = view.findViewById(R.id.playlist_desc_web_view);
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

        mainCoverImage = view.findViewById(R.id.playlist_main_cover_image);
        titleView = view.findViewById(R.id.playlist_title_view);
        gridLayout = view.findViewById(R.id.grid_layout);
        gridImage1 = view.findViewById(R.id.grid_image1);
        gridImage2 = view.findViewById(R.id.grid_image2);
        gridImage3 = view.findViewById(R.id.grid_image3);
        gridImage4 = view.findViewById(R.id.grid_image4);

        // Same sizing as the recommendation intro, but from the album_header_ratio2 dimen. With a
        // 1000 px screen and a ratio of 0.9, a width of 900 gives a header height of 495, a cover
        // square of 360 and small covers of 180 each.
        float headerRatio = DisplayUtils.getFloat(getResources(), R.dimen.album_header_ratio2);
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

        // The main cover shares the grid container's size, centering and margins, so whichever is
        // visible occupies the same square.
        RelativeLayout.LayoutParams coverParams = new RelativeLayout.LayoutParams(coverSize, coverSize);
        coverParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        coverParams.setMargins(10, 10, 10, 20);
        mainCoverImage.setLayoutParams(coverParams);
        mainCoverImage.setScaleType(ImageView.ScaleType.CENTER_CROP);

        // The task is the only data source; until it finishes, the title, images and description
        // keep their layout defaults.
        PlaylistDescAsyncTask task = new PlaylistDescAsyncTask(playlistId);
        task.execute();
    }

    /**
     * Uses the toolbar bound in initFragmentView to set the title, then reports the screen under
     * the songListIntro label.
     */
    @Override
    protected void updateFragmentView(Bundle savedInstanceState) {
        Log.e(TAG, "updateFragmentView");
        this.setActionBarState(false, false);

        toolbar.setTitle(getActionBarTitle());

        AnalyticsTracker.sendScreenName(getActivity(), TrackerLabels.songListIntro);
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
     * Fetches and parses one playlist's description off the UI thread and writes the result
     * straight into the fragment's views.
     */
    class PlaylistDescAsyncTask extends SimulateAsyncTask<Void, Void, PlaylistIntroduce> {
        @Override
        public String getTaskName() {
            return PlaylistDescAsyncTask.class.getSimpleName();
        }


        private String mPlaylistID = "";

        PlaylistDescAsyncTask(String playlistId) {
            mPlaylistID = playlistId;
        }

        @Override
        protected void onPreExecute() {
            if(!isFragmentAlive()) return;
        }

        /**
         * Skipped once the fragment is no longer alive. A non-empty playlist picture wins as both
         * cover and blurred background. Otherwise, four or more album covers fill the grid from
         * the keys album_pic_url through album_pic_url4, and anything fewer uses only the
         * album_pic_url entry. With two covers A and B, A becomes the cover and background and B
         * is not shown.
         */
        @Override
        protected void onPostExecute(PlaylistIntroduce result) {
            if(!isFragmentAlive()) return;

            titleView.setText(result.getName());
            if(!TextUtils.isEmpty(result.getPicUrl())) {
                ImageUtility.loadUrl(getActivity(), result.getPicUrl(), mainCoverImage, R.drawable.ic_list_default_image, R.drawable.ic_list_default_image, false);
                ImageUtility.loadBlurred(getActivity(), result.getPicUrl(), backgroundImage, R.drawable.album_bg_default, R.drawable.album_bg_default);
            } else {
                if(result.getAlbumPicUrls().size() >= 4) {
                    // INVISIBLE rather than GONE keeps the cover's space reserved in the layout
                    // while the grid is shown.
                    mainCoverImage.setVisibility(View.INVISIBLE);
                    gridLayout.setVisibility(View.VISIBLE);

                    ImageUtility.loadUrl(getActivity(), result.getAlbumPicUrls().get("album_pic_url"), gridImage1, R.drawable.ic_list_default_image, R.drawable.ic_list_default_image, false);
                    ImageUtility.loadUrl(getActivity(), result.getAlbumPicUrls().get("album_pic_url2"), gridImage2, R.drawable.ic_list_default_image, R.drawable.ic_list_default_image, false);
                    ImageUtility.loadUrl(getActivity(), result.getAlbumPicUrls().get("album_pic_url3"), gridImage3, R.drawable.ic_list_default_image, R.drawable.ic_list_default_image, false);
                    ImageUtility.loadUrl(getActivity(), result.getAlbumPicUrls().get("album_pic_url4"), gridImage4, R.drawable.ic_list_default_image, R.drawable.ic_list_default_image, false);

                    ImageUtility.loadBlurred(getActivity(), result.getAlbumPicUrls().get("album_pic_url"), backgroundImage, R.drawable.album_bg_default, R.drawable.album_bg_default);
                } else {
                    ImageUtility.loadUrl(getActivity(), result.getAlbumPicUrls().get("album_pic_url"), mainCoverImage, R.drawable.ic_list_default_image, R.drawable.ic_list_default_image, false);
                    ImageUtility.loadBlurred(getActivity(), result.getAlbumPicUrls().get("album_pic_url"), backgroundImage, R.drawable.album_bg_default, R.drawable.album_bg_default);
                }
            }

            // Loaded as HTML with an empty base URL.
            descWebView.loadDataWithBaseURL("", result.getDesc(), "text/html", "UTF-8", "");
        }

        /**
         * Posts the auth query followed by playlistid=<id> to playlist_desc and parses the reply.
         * Exceptions from the request or the parser are printed and swallowed, so a partly filled
         * or empty PlaylistIntroduce still reaches onPostExecute.
         */
        @Override
        protected PlaylistIntroduce doInBackground(Void... voids) {
            PlaylistIntroduce result = new PlaylistIntroduce();

            try {
                String postData = AccountManager2.getInstance().buildAuthQuery();
                postData += "playlistid=" + mPlaylistID;

                String requestUrl = MelnolinApiHelper.getRequestUrl(getActivity(), "playlist_desc");
                String strBannerResult = HttpUtility.post(getActivity(), requestUrl, postData, false);
                Log.e(TAG, "strBannerResult: " + strBannerResult);

                XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
                XmlPullParser parser = factory.newPullParser();
                parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
                parser.setInput(new StringReader(strBannerResult));
                // nextTag moves to the root start tag; the loop then scans every later event for
                // playlist elements.
                parser.nextTag();

                int event = parser.next();
                while(event != XmlPullParser.END_DOCUMENT) {
                    String tag = parser.getName();
                    // The event check comes first because getName is null for text and
                    // end-of-document events, so tag.equals only runs on start tags.
                    if(event == XmlPullParser.START_TAG && tag.equals("playlist")) {
                        parser.require(XmlPullParser.START_TAG, null, "playlist");
                        // Repeated album_pic_url children are keyed album_pic_url, album_pic_url2,
                        // album_pic_url3 and so on. A fifth cover would be stored as
                        // album_pic_url5, counting toward the size check but never displayed. The
                        // counter restarts for each playlist element.
                        int nCover = 2;
                        // The loop ends at the first end tag next() returns. That is the playlist
                        // end tag only if each handled child is consumed through its own end tag
                        // by readText or skipElement.
                        while(parser.next() != XmlPullParser.END_TAG) {
                            int eventType = parser.getEventType();
                            if(eventType == XmlPullParser.START_TAG) {
                                String name = parser.getName();
                                if(name.equals("playlist_id")) {
                                    result.setId(XmlUtility.readText(parser, "playlist_id"));
                                } else if(name.equals("playlist_desc")) {
                                    result.setDesc(XmlUtility.readText(parser, "playlist_desc"));
                                } else if(name.equals("playlist_name")) {
                                    result.setName(XmlUtility.readText(parser, "playlist_name"));
                                } else if(name.equals("playlist_pic_url")) {
                                    result.setPicUrl(XmlUtility.readText(parser, "playlist_pic_url"));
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
