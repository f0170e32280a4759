/*
 * Shows a recommended song list for one section whose key arrives in the "SECTION" argument.
 * initFragmentView builds the control-button header, the cover views and the toolbar, and then
 * binds a cached response if one under an hour old exists; otherwise it starts loader 201, whose
 * success callback caches the response before binding it. Both paths end in bindSongList, which
 * copies the response's key-value metadata into jfyRec, picks the cover images, fills the footer
 * counts and loads the first duplicate-free partition of songs into a lazily created adapter. The
 * click handlers, the popup menu and playSongs all read the shared jfyRec and songAdapter, so they
 * do nothing useful until a bind has happened. Views and jfyRec exist only when the arguments
 * contain SECTION.
 */
package com.melnolin.gPhone.fragment;

import com.google.gson.reflect.TypeToken;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.AppBarLayout;
import com.tordenia.ui.RadiusImageView.RadiusImageView;
import com.tordenia.ui.RecyclerViewUtility.RecyclerViewUtility;
import com.tordenia.utility.ImageUtility;
import com.tordenia.utility.RandomUtility;
import com.tordenia.utility.DisplayUtils;
import com.tordenia.utility.TimeUtils;
import com.melnolin.ChromeCast.ChromeCast;
import com.melnolin.ChromeCast.ChromeCastMenuItemFactory;
import com.melnolin.Tracker.AnalyticsTracker;
import com.melnolin.Tracker.TrackEvents;
import com.melnolin.gPhone.R;
import com.melnolin.gPhone.adapter.RecyclerViewAdapter.MelnolinRecyclerViewAdapter.UiListSongRVLAdapter;
import com.melnolin.gPhone.adapter.RecyclerViewAdapter.RecyclerViewHolder.UiListSongFooterViewHolder;
import com.melnolin.gPhone.jumpinfo.MelnolinFragmentController;
import com.melnolin.gPhone.listener.PlaySourceType;
import com.melnolin.gPhone.listener.UiListSongClickListener;
import com.melnolin.gPhone.restloader.MelnolinRESTLoaderResponse;
import com.melnolin.gPhone.restloader.SongItemListLoader;
import com.melnolin.gPhone.service.MediaPlayerHelper;
import com.melnolin.gPhone.utility.ActionGate;
import com.melnolin.gPhone.utility.AppBarUtility;
import com.melnolin.gPhone.view.MelnolinAlert;
import com.melnolin.gPhone.view.MelnolinPopupWindowUtility;
import com.melnolin.gPhone.view.PopupListHolder;
import com.melnolin.model.DuplicateSongSplitter;
import com.melnolin.model.JFYRec;
import com.melnolin.model.Song;
import com.melnolin.provider.ApiCacheContract;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;

import layout.ColumnLayoutHelper;
import menu.MenuItemTag;
import app.screens.TrackerLabels;

/**
 * Fragment for one recommendation section; it handles its own view clicks and toolbar menu clicks.
 */
public class JFYRecFragment extends RecyclerViewFragment implements View.OnClickListener,Toolbar.OnMenuItemClickListener{

    private static final String TAG=JFYRecFragment.class.getSimpleName();

    private AppBarLayout appBarLayout;
    private Toolbar toolbar;
    /**
     * contentView is inflated from fragment_jfy_rec and holds the cover and footer views;
     * headerView is inflated from list_control_buttons and holds the play and playlist buttons.
     */
    private View contentView, headerView = null;

    /**
     * Container inside the fragment layout that receives contentView once it has been inflated.
     */
    private RelativeLayout contentLayout5;

    /**
     * Header control buttons; favorite, sort and download are hidden again by every call to
     * hideControlButtons.
     */
    private RelativeLayout randomPlayLayout = null, sortOneLayout = null, downloadLayout = null, favoriteLayout = null, addToPlaylistLayout = null;
    private ImageView shuffleIcon = null;


    /**
     * Cover views looked up and sized in initHeaderViews and filled in updateCoverImages.
     */
    private RelativeLayout jfyRecLayout;
    private RadiusImageView coverView;
    private LinearLayout multiCoverLayout;
    private TextView titleText;
    private RelativeLayout coverLayout;
    private LinearLayout gridCoverLayout;
    private ImageView singleCoverImage;
    private ImageView coverImageBottomLeft;
    private ImageView coverImageTopRight;

    private LinearLayout footerLayout;
    private RadiusImageView footerCoverView;
    private TextView footerTitleText;

    private ChromeCastMenuItemFactory chromeCastMenuFactory;

    /**
     * Created on the first bind and reused afterwards, so a rebind only swaps its items.
     */
    private UiListSongRVLAdapter songAdapter = null;
    /**
     * Built in initFragmentView before any bind, because bindSongList both writes its texts and
     * attaches it to the adapter.
     */
    private UiListSongFooterViewHolder footerViewHolder = null;

    /**
     * Read from the AUTO_PLAY argument and cleared after the first bind that uses it, so playback
     * starts at most once.
     */
    private boolean autoPlay = false;

    /**
     * Built on the first tap of the more button and refreshed with new items on later taps.
     */
    private PopupListHolder popupWindow = null;
    /**
     * Model whose fields are reused for other meanings: title holds the response "id", subtitle
     * the section, image the display title, url the description, desc the single cover URL, and
     * tags the album picture URLs.
     */
    private JFYRec jfyRec;

    private Bundle loaderArgs;

    /**
     * Callbacks for loader id 201, the only loader this fragment starts.
     */
    private LoaderManager.LoaderCallbacks<MelnolinRESTLoaderResponse> loaderCallbacks= new LoaderManager.LoaderCallbacks<MelnolinRESTLoaderResponse>() {
        @Override
        public Loader<MelnolinRESTLoaderResponse> onCreateLoader(int id, Bundle args) {
            // The loader receives the Bundle built by buildLoaderArgs, which carries the API tag,
            // the section parameter and the parse tags.
            return new SongItemListLoader(JFYRecFragment.this.getActivity(), args);
        }

        @Override
        public void onLoadFinished(Loader<MelnolinRESTLoaderResponse> loader, MelnolinRESTLoaderResponse melnolinRESTLoaderResponse) {

            if (!isFragmentAlive()) return;

            // A missing list or any code other than 200 only shows a toast; nothing is cached, and
            // content hidden by showContent(false) is not shown by this path.
            if (melnolinRESTLoaderResponse.getObjectClassArrayList() == null || melnolinRESTLoaderResponse.getCode()!=200) {
                Toast.makeText(JFYRecFragment.this.getActivity(), JFYRecFragment.this.getActivity().getResources().getString(R.string.msg_not_within_just_for_you_rec_table), Toast.LENGTH_SHORT).show();
            } else {
                // A response that has songs but no text map is ignored without destroying the
                // loader.
                if (melnolinRESTLoaderResponse.getTextHashMap() == null)
                    return;

                // Destroying loader 201 means a later initLoader with the same id starts a new
                // load instead of redelivering this result.
                LoaderManager.getInstance(JFYRecFragment.this).destroyLoader(201);

                // Caching runs before bindSongList because updateJFYRecInfo may overwrite the
                // subtitle with the response's "section" value; at this point it still equals the
                // requested section, the key getCachedResponse looks up.
                cacheResponse(jfyRec.getSubtitle(), melnolinRESTLoaderResponse);

                bindSongList(melnolinRESTLoaderResponse);
            }
        }

        @Override
        public void onLoaderReset(Loader<MelnolinRESTLoaderResponse> loader) {
            // Clearing the adapter keeps the list from showing songs whose loader data is no
            // longer valid.
            Log.e(TAG,"api onLoaderReset");
            // remove the old list from adapter
            if (songAdapter != null) {
                songAdapter.clearItems();
            }
        }
    };
     /**
      * Builds the loader arguments for one section; for section "42" the API parameter becomes
      * "section=42", and the map tells the parser to read the "jfy_rec" key-value block.
      */
     private static Bundle buildLoaderArgs(String section)
    {
        Bundle resultBundle = new Bundle();
        String apiParam = "section=" + section;
        resultBundle.putString("ARG_API_TAG","just_for_you_rec");
        resultBundle.putString("ARG_API_PARAM",apiParam);
        resultBundle.putString("ARG_PARSE_TAG_Object_Class","song_item");
        HashMap  map = new HashMap();
        map.put("jfy_rec", "jfy_rec");
        resultBundle.putSerializable("ARG_PARSE_TAG_Object_keyValue", map);

        return resultBundle;
    }

    /**
     * Reads the response cached under the "just_for_you_rec" tag and section key, passing the age
     * limit to the overdue check; initFragmentView treats a null result as a cache miss.
     */
    private MelnolinRESTLoaderResponse<Song> getCachedResponse(String sectionUrl)
    {
        // A TypeToken keeps the generic Song type so the cached data can be rebuilt as
        // MelnolinRESTLoaderResponse<Song>.
        Type responseType = new TypeToken<MelnolinRESTLoaderResponse<Song>>(){}.getType();

        // cached effective period: 1 hours = 1000*60*60 milliseconds
        MelnolinRESTLoaderResponse<Song> response = (MelnolinRESTLoaderResponse) ApiCacheContract.getResponseDataWithOverdueCheck(getActivity(), "just_for_you_rec", sectionUrl, responseType, 3600000);

        return response;
    }


    /**
     * Opens the multi-select page in ALBUM_SONG mode with the adapter's current songs; before the
     * first bind there is no adapter, so it returns without opening anything.
     */
    private void openSongSelectPage() {
        if (songAdapter == null) {
            return;
        }

        Bundle b = new Bundle();
        b.putSerializable("ARG_ENUM_MULTIPLE_SELECT", EnumSelectListType.ALBUM_SONG);
        // The display title (stored in the image field) is passed only when it is non-empty.
        if (!TextUtils.isEmpty(jfyRec.getImage())) {
            b.putString("ARGS_PLAYLIST_TITLE", jfyRec.getImage());
        }
        b.putParcelableArrayList("SONG_LIST", songAdapter.getItems());

        Fragment f = new EnumSelectListTypeFragment();
        f.setArguments(b);
        pushFragment(f, getString(R.string.title_addto_playlist));
    }




    /**
     * Leaves only the random-play and add-to-playlist buttons of the header in play; called at
     * setup and again on each bind.
     */
    private void hideControlButtons() {
        Log.e(TAG,"initControlPlaySortButton");

        favoriteLayout.setVisibility(View.GONE);
        sortOneLayout.setVisibility(View.GONE);
        downloadLayout.setVisibility(View.GONE);
    }

    /**
     * Needs headerView and footerViewHolder from initFragmentView; for songCount 12 the footer
     * title reads "共12首" and the second value is formatted as minutes.
     */
    private void updateCountAndDuration(int songCount, int totalDuration) {
        TextView playTitleText = (TextView) headerView.findViewById(R.id.random_play_text);
        playTitleText.setText("隨機播放");
        footerViewHolder.titleTextView.setText("共" + songCount + "首");
        footerViewHolder.countTextView.setText(TimeUtils.formatMinutes(totalDuration));
    }


    /**
     * Side margin comes from ColumnLayoutHelper using the artist grid column count and the 0.05
     * and 0.33 factors; it is truncated to int and applied equally to left and right, with new
     * MATCH_PARENT params replacing the old ones.
     */
    private void setRecyclerMargins(RecyclerView recyclerView){
        int listGridnum = this.getResources().getInteger(R.integer.gridnum_artist);
        double sideMargin = ColumnLayoutHelper.calculate(this.getContext(), listGridnum, 0.05, 0.33).margin;
        RelativeLayout.LayoutParams params=new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        params.setMargins((int)sideMargin, 0, (int)sideMargin, 0) ;
        recyclerView.setLayoutParams(params);
    }

    /**
     * Requires contentView to be inflated; the square cover side is the configured percent times
     * the screen width, so a helper value of 0.5 on a 1080 px screen gives 540 px.
     */
    private void initHeaderViews(){

        jfyRecLayout = (RelativeLayout) contentView.findViewById(R.id.r_layout_jfy_rec);
        coverView = (RadiusImageView) contentView.findViewById(R.id.album_cover_image_view);
        multiCoverLayout = (LinearLayout) contentView.findViewById(R.id.multi_cover_layout);
        titleText = (TextView) contentView.findViewById(R.id.title_text);

        int batch_photo_value=R.integer.jfy_photo_percent;

        float divNum = DisplayUtils.getIntegerPercent(getResources(), batch_photo_value);
        float width = DisplayUtils.getScreenWidth(getActivity());
        float cover_dom = divNum * width ;

        RelativeLayout.LayoutParams r_params =
                new RelativeLayout.LayoutParams((int)cover_dom,(int)cover_dom);
        r_params.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);

        int actionBarHeight= AppBarUtility.getActionBarHeight(getActivity()
            );

        // Top margin equals the action bar height so the cover sits below the toolbar overlay.
        int guabutton_top = actionBarHeight;
        r_params.setMargins(10, guabutton_top, 10, 20);
        jfyRecLayout.setLayoutParams(r_params);

        RelativeLayout.LayoutParams cover_params =
                new RelativeLayout.LayoutParams((int)cover_dom,(int)cover_dom);
        cover_params.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        coverView.setLayoutParams(cover_params);
        coverView.setScaleType(ImageView.ScaleType.CENTER_CROP);

        RelativeLayout.LayoutParams cover_params_1 =
                new RelativeLayout.LayoutParams((int)cover_dom, (int)cover_dom);
        cover_params_1.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        multiCoverLayout.setLayoutParams(cover_params_1);

        coverLayout = (RelativeLayout) contentView.findViewById(R.id.album_cover_layout);
        gridCoverLayout = (LinearLayout) contentView.findViewById(R.id.grid_cover_layout);
        singleCoverImage = (ImageView) contentView.findViewById(R.id.single_cover_image);
        coverImageBottomLeft = (ImageView) contentView.findViewById(R.id.cover_image_bottom_left);
        coverImageTopRight = (ImageView) contentView.findViewById(R.id.cover_image_top_right);
        footerLayout = (LinearLayout) contentView.findViewById(R.id.footer_layout);
        footerCoverView = (RadiusImageView) contentView.findViewById(R.id.footer_cover_image_view);
        footerTitleText = (TextView) contentView.findViewById(R.id.footer_title_text);

        // The background band spans the full screen width, with a height of the second configured
        // percent times that width.
        int batch_value_scaledBitmap = R.integer.jfy_scaled_bitmap_percent;

        float div_scaledBitmapNum = DisplayUtils.getIntegerPercent(getResources(), batch_value_scaledBitmap);
        int width_id_names = (int) width;
        float cover_dom_scaledBitmap = div_scaledBitmapNum * width ;
        RelativeLayout.LayoutParams cover_params_4 = new RelativeLayout.LayoutParams(width_id_names, (int) cover_dom_scaledBitmap);
        coverLayout.setLayoutParams(cover_params_4);

        RelativeLayout.LayoutParams cover_params_3 = new RelativeLayout.LayoutParams(width_id_names, (int) cover_dom_scaledBitmap);
        gridCoverLayout.setLayoutParams(cover_params_3);

        RelativeLayout.LayoutParams cover_params_5 = new RelativeLayout.LayoutParams(width_id_names, (int) cover_dom_scaledBitmap);
        singleCoverImage.setLayoutParams(cover_params_5);

        RelativeLayout.LayoutParams cover_params_6 = new RelativeLayout.LayoutParams(width_id_names, (int) cover_dom_scaledBitmap);
        coverImageBottomLeft.setLayoutParams(cover_params_6);

        RelativeLayout.LayoutParams cover_params_7 = new RelativeLayout.LayoutParams(width_id_names, (int) cover_dom_scaledBitmap);
        coverImageTopRight.setLayoutParams(cover_params_7);

        // Taps on the cover block go to onClick, which opens the detail page for jfyRec.
        jfyRecLayout.setOnClickListener(this);

        footerLayout.setOnClickListener(this);
    }

    /**
     * Picks cover sources in priority order: the single cover URL in desc; else all tags when
     * there are at least four; else only the first of one to three tags. With no source it returns
     * early, leaving the footer and title untouched.
     */
    private void updateCoverImages() {
        ArrayList<String> uList = new ArrayList<>();
        if(!TextUtils.isEmpty(jfyRec.getDesc())) {
            uList.add(jfyRec.getDesc());
        } else if(jfyRec.getTags().size() >= 4) {
            uList.addAll(jfyRec.getTags());
        } else if((jfyRec.getTags().size() > 0) && (jfyRec.getTags().size() < 4)) {
            uList.add(jfyRec.getTags().get(0));
        }
        if (uList.size() == 0) {
            return;
        }

        // Only the tag branch can reach four entries; for five tags the grid shows tags 0 to 3 and
        // the blurred background uses tag 0.
        if (uList.size() >= 4) {
            singleCoverImage.setVisibility(View.VISIBLE);
            gridCoverLayout.setVisibility(View.GONE);
            ImageUtility.loadBlurred(
                    getActivity(),
                    uList.get(0),
                    singleCoverImage,
                    R.drawable.placeholder_cover_white,
                    R.drawable.placeholder_cover_white
            );

            coverView.setVisibility(View.GONE);
            multiCoverLayout.setVisibility(View.VISIBLE);

            RadiusImageView image0 = (RadiusImageView) contentView.findViewById(R.id.album_cover_image_view_0);
            ImageUtility.loadUrlCentered(
                    getActivity(),
                    uList.get(0),
                    image0,
                    R.drawable.df_discover_album_350,
                    R.drawable.df_discover_album_350
            );

            RadiusImageView image1 = (RadiusImageView) contentView.findViewById(R.id.album_cover_image_view_1);
            ImageUtility.loadUrlCentered(
                    getActivity(),
                    uList.get(1),
                    image1,
                    R.drawable.df_discover_album_350,
                    R.drawable.df_discover_album_350
            );

            RadiusImageView image2 = (RadiusImageView) contentView.findViewById(R.id.album_cover_image_view_2);
            ImageUtility.loadUrlCentered(
                    getActivity(),
                    uList.get(2),
                    image2,
                    R.drawable.df_discover_album_350,
                    R.drawable.df_discover_album_350
            );

            RadiusImageView image3 = (RadiusImageView) contentView.findViewById(R.id.album_cover_image_view_3);
            ImageUtility.loadUrlCentered(
                    getActivity(),
                    uList.get(3),
                    image3,
                    R.drawable.df_discover_album_350,
                    R.drawable.df_discover_album_350
            );

        } else {


            // One source: the blurred background and the single rounded cover both use the first
            // URL, and the four-image grid is hidden.
            singleCoverImage.setVisibility(View.VISIBLE);
            gridCoverLayout.setVisibility(View.GONE);

            ImageUtility.loadBlurred(
                    getActivity(),
                    uList.get(0),
                    singleCoverImage,
                    R.drawable.placeholder_cover_white,
                    R.drawable.placeholder_cover_white
            );

            coverView.setVisibility(View.VISIBLE);
            multiCoverLayout.setVisibility(View.GONE);

            ImageUtility.loadUrl(
                    getActivity(),
                    uList.get(0),
                    coverView,
                    R.drawable.df_discover_album_350,
                    R.drawable.df_discover_album_350,
                    true
            );
        }

        // Footer is hidden, and the title text changes only when a display title was received.
        footerLayout.setVisibility(View.GONE);
        if (!TextUtils.isEmpty(jfyRec.getImage())) {
            titleText.setText(jfyRec.getImage());
        }

    }

    /**
     * Relies on setupToolbar having already inflated menu_jfy_rec, since it takes item 0 of that
     * menu.
     */
    private void initMenuItem(){

        Log.e(TAG,"initJFYRecMenuItem");
        Menu menu = toolbar.getMenu();
        MenuItem menuItem =menu.getItem(0);
        menuItem.setVisible(true);
    }

    /**
     * Order matters: updateJFYRecInfo fills jfyRec first, because the cover images, the click
     * listener's playlist id and the later analytics all read it.
     */
    private void bindSongList(MelnolinRESTLoaderResponse melnolinRESTLoaderResponse) {

        ArrayList<Song> songs = melnolinRESTLoaderResponse.getObjectClassArrayList();
        DuplicateSongSplitter splitter = new DuplicateSongSplitter(songs);

        Log.e(TAG,"Song size="+((ArrayList) splitter.getPartitions().get(0)).size()+", DuplicateSong="+splitter.isDuplicated());

        updateJFYRecInfo(melnolinRESTLoaderResponse);

        updateCoverImages();

        // The count shown is the size of the full response list, while the adapter receives only
        // the first partition from the splitter.
        updateCountAndDuration(melnolinRESTLoaderResponse.getObjectClassArrayList().size(),melnolinRESTLoaderResponse.getTotalSongSize());

        hideControlButtons();

        if (songAdapter == null) {
            // The click listener takes its playlist id from jfyRec.getTitle() only here, when the
            // adapter is first built.
            songAdapter = new UiListSongRVLAdapter(getActivity(), new ArrayList<Song>(),111);

            UiListSongClickListener uiListSongClickListener = new UiListSongClickListener(getActivity(), songAdapter, PlaySourceType.JFYRec);
            uiListSongClickListener.setPlaylistId(jfyRec.getTitle());

            songAdapter.setOnClickListener(uiListSongClickListener);
            songAdapter.setFooter(footerViewHolder);

            setAdapter(songAdapter);
        }
        // Adapter items are replaced by the splitter's first partition, then the whole list is
        // redrawn.
        songAdapter.setItems((ArrayList) splitter.getPartitions().get(0));
        songAdapter.notifyDataSetChanged();

        showContent(true);

        // Auto play starts the list from position 0 without toggling shuffle, and only when the
        // header exists.
        if (autoPlay) {
            if (randomPlayLayout != null) {
                playSongs(randomPlayLayout, false);
            }
            autoPlay = false;
        }

    }

    /**
     * Copies the adapter items into a new list so the play queue is a separate list; an empty list
     * does nothing.
     */
    private void playSongs(View view, boolean isRandomPlay) {

        if (songAdapter == null) {
            return;
        }

        ArrayList<Song> songList = new ArrayList<Song>();
        songList.addAll(songAdapter.getItems());
        if (songList.size() > 0) {
            // change shuffle mode
            int startPos = 0;
            // Random play toggles the shuffle mode, flipping whatever state it was in, and picks
            // the start index with RandomUtility.nextIndex over the list size.
            if (isRandomPlay) {
                MediaPlayerHelper.toggleShuffle(getActivity(), getMediaPlayerService());
                startPos = RandomUtility.nextIndex(songList.size());
            }

            // play
            MediaPlayerHelper.playSongs(getActivity(), songList, startPos);

            // log for AddToPlayQueue
            String pid = songList.get(startPos).getGuid();

            // The event records the GUID of the song playback starts from, plus the section id
            // from jfyRec.getTitle().
            AnalyticsTracker.sendEvent(
                    getActivity(),
                    TrackEvents.addToPlayQueue,
                    TrackEvents.albumBelongsToYou,
                    TrackEvents.randomPlayList,
                    TrackEvents.forPersonal(jfyRec.getTitle()),
                    TrackEvents.forTrack(pid)
            );
        }
    }

    /**
     * Taps on anything other than a menu row only dismiss the popup; a row's MenuItemTag id
     * selects the action, and the popup is dismissed after every row tap.
     */
    private View.OnClickListener popupClickListener=new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            if (!isFragmentAlive()) return;

            int buttonId = v.getId();

            if (buttonId != R.id.mOPWLinearLayout) {
                // dismiss popup window
                popupWindow.getPopupWindow().dismiss();
                return;
            }

            long subMenuId = ((MenuItemTag)v.getTag()).id;
            if (subMenuId == R.id.ID_menuIntroductionJFYRec) {
                MelnolinFragmentController.gotoJfyRec(getMenuDrawerActivity(),jfyRec);
            } else if(subMenuId == R.id.twitter) {
            }
            else if (subMenuId == R.id.sina){
            }
            else if (subMenuId == R.id.tencent){
            }
            else if (subMenuId == R.id.whatsup) {
            } else if (subMenuId == R.id.message) {
            } else if (subMenuId == R.id.gmail) {
            }

            else if (subMenuId == R.id.ID_menuAddSongToPlaylist) {
                // Add-to-playlist and download send different events but open the same song
                // selection page.
                AnalyticsTracker.sendEvent(
                        getActivity(),
                        TrackEvents.longPressAddPlaylist,
                        TrackEvents.albumBelongsToYou,
                        null,
                        TrackEvents.forPersonal(jfyRec.getTitle()),
                        null
                );
                openSongSelectPage();
            } else if (subMenuId == R.id.ID_menuDownloadSong) {
                AnalyticsTracker.sendEvent(
                        getActivity(),
                        TrackEvents.longPressDownload,
                        TrackEvents.albumBelongsToYou,
                        null,
                        TrackEvents.forPersonal(jfyRec.getTitle()),
                        null
                );
                openSongSelectPage();
            }

            popupWindow.getPopupWindow().dismiss();
        }
    };

    /**
     * Copies the first key-value map of the response into jfyRec under the field mapping noted at
     * its declaration; an absent or empty list leaves jfyRec unchanged.
     */
    private void updateJFYRecInfo(MelnolinRESTLoaderResponse<Song> melnolinRESTLoaderResponse) {

        ArrayList<HashMap<String, String>> objectKeyValueArrayList = melnolinRESTLoaderResponse.getObjectKeyValueArrayList();

        if (objectKeyValueArrayList!=null && objectKeyValueArrayList.size() != 0) {
            HashMap<String, String> map =  objectKeyValueArrayList.get(0);
            if (map.containsKey("id")) {
                jfyRec.setTitle(map.get("id"));
            }
            if (map.containsKey("section")) {
                jfyRec.setSubtitle(map.get("section"));
            }
            if (map.containsKey("title")) {
                jfyRec.setImage(map.get("title"));
            }
            if (map.containsKey("description")) {
                jfyRec.setUrl(map.get("description"));
            }
            if (map.containsKey("jfy_rec_pic_url")) {
                jfyRec.setDesc(map.get("jfy_rec_pic_url"));
            }

            // picture keys are album_pic_url, album_pic_url2, album_pic_url3, ...
            Integer mIndex = 2;
            String keyWord = "album_pic_url";

            // The loop stops at the first missing key: with album_pic_url, album_pic_url2 and
            // album_pic_url4 present, it reads two entries and never reaches the fourth; empty
            // values are skipped without stopping the loop.
            while (map.containsKey(keyWord)) {
                String album_pic_url = map.get(keyWord);
                if (TextUtils.isEmpty(album_pic_url) == false) {
                    // URLs are appended to whatever tags jfyRec already holds.
                    jfyRec.getTags().add(album_pic_url);
                }
                keyWord = "album_pic_url" + mIndex++;
            }

            Log.e(TAG,"1. mJFYRec.getId()           = "+jfyRec.getTitle());
            Log.e(TAG,"2. mJFYRec.getSection()      = "+jfyRec.getSubtitle());
            Log.e(TAG,"3. mJFYRec.getTitle()        = "+jfyRec.getImage());
            Log.e(TAG,"4. mJFYRec.getDescription()  = "+jfyRec.getUrl());
            Log.e(TAG,"5. mJFYRec.getJFYRecPicUrl() = "+jfyRec.getDesc());

            for (int i = 0; i < jfyRec.getTags().size(); ++i) {
                String imgUrl = jfyRec.getTags().get(i);
                Log.e(TAG,"6. mJFYRec.url "+i+" = "+imgUrl);
            }

            jfyRec.setSortIndex(153);
        }
    }


    /**
     * Sends the playlist-tap event only once a section id has been received.
     */
    private void trackPlaylistAction() {
        if (TextUtils.isEmpty(jfyRec.getTitle())) {
            return;
        }

        AnalyticsTracker.sendEvent(
                getActivity(),
                TrackEvents.tapMenuCheck,
                TrackEvents.albumBelongsToYou,
                null,
                TrackEvents.forPersonal(jfyRec.getTitle()),
                null
        );
    }

    /**
     * Saves under the same "just_for_you_rec" tag and section key that getCachedResponse reads,
     * with the same TypeToken type.
     */
    private void cacheResponse(String sectionUrl, MelnolinRESTLoaderResponse<Song> response) {
        Type responseType = new TypeToken<MelnolinRESTLoaderResponse<Song>>(){}.getType();
        ApiCacheContract.saveObject(getActivity(), "just_for_you_rec", sectionUrl, response, responseType);
    }

    /**
     * All setup runs only when the SECTION argument is present; without it the fragment shows the
     * base recycler view with no header, toolbar setup or load.
     */
    @Override
    protected void initFragmentView(ViewGroup view,LayoutInflater inflater,ViewGroup container,Bundle savedInstanceState) {
        super.initFragmentView(view, inflater, container, savedInstanceState);

        RecyclerViewUtility.setupLinearLayoutNoFooterDivider(getActivity(), getRecyclerView());
        setRecyclerMargins(getRecyclerView());
        setTitle(getString(R.string.title_jfy_rec));

        // get intent arguments
        if(getArguments()!=null && getArguments().containsKey("SECTION")) {
            jfyRec=new JFYRec();
            jfyRec.setSubtitle(getArguments().getString("SECTION"));
            // Loader arguments are built once here and reused by initLoader below.
            loaderArgs = buildLoaderArgs(jfyRec.getSubtitle());

            LinearLayout contentLayout = (LinearLayout) view.findViewById(R.id.jfy_rec_content);

            headerView = inflater.inflate(R.layout.list_control_buttons, contentLayout, false);
            contentLayout.addView(headerView);

            randomPlayLayout = (RelativeLayout) headerView.findViewById(R.id.layout_control_play_random);
            sortOneLayout = (RelativeLayout) headerView.findViewById(R.id.layout_control_sort_1);
            downloadLayout = (RelativeLayout) headerView.findViewById(R.id.layout_control_download);
            favoriteLayout = (RelativeLayout) headerView.findViewById(R.id.layout_control_favorite);
            addToPlaylistLayout = (RelativeLayout) headerView.findViewById(R.id.layout_control_addto_playlist);
            shuffleIcon = (ImageView) headerView.findViewById(R.id.icon_control_play_random);

            randomPlayLayout.setOnClickListener(this);
            sortOneLayout.setOnClickListener(this);
            downloadLayout.setOnClickListener(this);
            favoriteLayout.setOnClickListener(this);
            addToPlaylistLayout.setOnClickListener(this);
            hideControlButtons();
            appBarLayout = (AppBarLayout) view.findViewById(R.id.appbar);
            toolbar = (Toolbar) view.findViewById(R.id.toolbar);
            contentLayout5 = (RelativeLayout) view.findViewById(R.id.layout_jfy_rec_content);

            // Inflated with the fragment view as parent for layout params but not attached; it is
            // added to contentLayout5 only after initHeaderViews has sized its children.
            contentView = inflater.inflate(R.layout.fragment_jfy_rec, view, false);

            initHeaderViews();
            String title=getResources().getString(R.string.JFY_Title);
            // setupToolbar must run before the cast item and initMenuItem, because both work on
            // the menu it inflates.
            AppBarUtility.setupToolbar(getActivity(), title, "", toolbar, appBarLayout, -1, R.menu.menu_jfy_rec, this);

            chromeCastMenuFactory=new ChromeCastMenuItemFactory();
            chromeCastMenuFactory.createChromeCastMenuItem(getActivity(), toolbar.getMenu(), R.id.menu_ab_media_route_button, false);
            contentLayout5.addView(contentView);

            initMenuItem();

            autoPlay = getArguments().getBoolean("AUTO_PLAY", false);

            // The footer is inflated against the recycler view and wrapped before any bind,
            // because bindSongList writes to it.
            View footer = inflater.inflate(R.layout.list_footer_layout, getRecyclerView(), false);
            footerViewHolder = new UiListSongFooterViewHolder(footer);

            // Content stays hidden until bindSongList calls showContent(true).
            showContent(false);
            MelnolinRESTLoaderResponse<Song> cachedResponse = getCachedResponse(jfyRec.getSubtitle());
            // A cache hit binds right away and never starts the loader; a miss starts loader 201,
            // whose callback caches and binds.
            if (cachedResponse != null) {
                Log.e(TAG,"getJFYRecCache success");
                bindSongList(cachedResponse);
            } else {
                LoaderManager.getInstance(this).initLoader(201, loaderArgs, loaderCallbacks);
            }
        }


    }

    /**
     * Resets the title and action bar state, copies the action bar title onto the toolbar, and
     * reports the screen name; it uses the toolbar set up in initFragmentView.
     */
    @Override
    public void updateFragmentView(Bundle activityExtraData) {
            Log.e(TAG,"updateFragmentView");
            setTitleById(-1);
            setActionBarState(false,false);
            toolbar.setTitle(getActionBarTitle());
            AnalyticsTracker.sendScreenName(getActivity(), TrackerLabels.albumOfYou);
    }

    @Override
    public void onClick(View v) {

        // Rapid repeated taps are dropped before any action runs.
        if (ActionGate.isRapidClick()) return;

        switch(v.getId()){
            case R.id.r_layout_jfy_rec:
            {
                MelnolinFragmentController.gotoJfyRec(getMenuDrawerActivity(),jfyRec);
            }
            break;
            case R.id.layout_control_play_random:
            {
                // While a cast device is available, random play is replaced by an alert dialog,
                // and the break leaves the switch without playing.
                if (ChromeCast.isCastAvailable(getContext())) {
                    MelnolinAlert alert = new MelnolinAlert();
                    alert.createDialog(
                            getContext(),
                            12,
                            MelnolinAlert.createMessageBundle(getActivity().getString(R.string.chromecast_popup_message2))).show();
                    break;
                }

                playSongs(v,true);
            }
            break;
            // Ids with no case here, such as the sort, download, favorite and footer views, do
            // nothing.
            case R.id.layout_control_addto_playlist:
            {
                trackPlaylistAction();
                openSongSelectPage();
            }
            break;
        }

    }

    /**
     * Only the more button acts: it builds the minimal menu list and shows the popup centered on
     * the toolbar; every item returns false, reporting it as not consumed.
     */
    @Override
    public boolean onMenuItemClick(MenuItem menuItem)
    {

        String TAG=JFYRecFragment.TAG;
        Log.e(TAG,"onMenuItemClick");

        if(menuItem.getItemId()==R.id.menuMoreButton) {
            Log.e(TAG, "menuJFYRecMoreButton");
            ArrayList<MenuItemTag> items = MelnolinPopupWindowUtility.buildMinimalMenu(getActivity());

            if (items != null && items.size()>0) {
                // The popup is built once and later refreshed with a freshly built item list
                // instead of being recreated.
                if (popupWindow == null) {
                    popupWindow = MelnolinPopupWindowUtility.createPopup(getActivity(), items, popupClickListener);
                } else {
                    MelnolinPopupWindowUtility.refreshPopup(popupWindow, items);
                }

                MelnolinPopupWindowUtility.showPopupSafely(getActivity(), toolbar, popupWindow.getPopupWindow(), Gravity.CENTER, 0, 0);
            }
        }
        return false;
    }


    /**
     * Only logs, then defers to the base class.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item){

        String TAG=JFYRecFragment.TAG;
        Log.e(TAG,"onOptionsItemSelected");

        return super.onOptionsItemSelected(item);
    }

    /**
     * Forces the cast route button visible each time the menu is prepared.
     */
    @Override
    public void onPrepareOptionsMenu(Menu menu)
    {

        String TAG=JFYRecFragment.TAG;
        Log.e(TAG,"onPrepareOptionsMenu");

        AppBarUtility.setMenuItemVisible(menu, R.id.chromeCastRouteButton, true);

    }

    /**
     * Layout resource this fragment reports to its base class.
     */
    @Override
    protected int getLayoutId()
    {
        return R.layout.fragment_recyclerview_default;
    }
}
