/*
 * Turns in-app navigation requests and incoming scheme links into fragments shown by a
 * MenuDrawerActivity, or into playback, browser, store or player launches. handleSchemeUrl
 * normalises a link and sends it by keyword to handleGoto, handleAddToPlay, handlePlayChannel or
 * handlePlayMv. Those handlers read query parameters, often select a drawer menu entry with
 * updateNavigationSelection, and then call the goto* and show* helpers. Each helper builds a
 * fragment and its argument Bundle and passes both to showFragment. Several paths run in sequence,
 * so the last fragment passed to showFragment is the one the user is meant to end on. Some lookups
 * are asynchronous, so their fragment appears only when the API callback fires.
 */
package com.melnolin.gPhone.jumpinfo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import androidx.fragment.app.Fragment;

import com.tordenia.utility.AesCipher;
import com.tordenia.utility.DeviceUtility;
import com.melnolin.MelnolinApi.MVUrlApi;
import com.melnolin.MelnolinApi.ApiResponse;
import com.melnolin.MelnolinApi.MelnolinApiHelper;
import com.melnolin.Tracker.AnalyticsTracker;
import com.melnolin.Tracker.TrackEvents;
import com.melnolin.account.AccountManager2;
import com.melnolin.gPhone.R;
import com.melnolin.gPhone.activity.EXOPlayerActivity;
import com.melnolin.gPhone.activity.MenuDrawerActivity;
import com.melnolin.gPhone.exception.DuplicateLoginExceptionHandlerActivity;
import com.melnolin.gPhone.fragment.AlbumInfoFragment;
import com.melnolin.gPhone.fragment.AlbumListAttrFLACFragment;
import com.melnolin.gPhone.fragment.AlbumListAttrFragment;
import com.melnolin.gPhone.fragment.CheckPermissionFragment;
import com.melnolin.gPhone.fragment.CollectAlbumListFragment;
import com.melnolin.gPhone.fragment.DetailIntroduceJFYRecFragment;
import com.melnolin.gPhone.fragment.DetailIntroducePlaylistFragment;
import com.melnolin.gPhone.fragment.DownloadTabFragment;
import com.melnolin.gPhone.fragment.InterestSingerListFragment;
import com.melnolin.gPhone.fragment.MemberExclusiveBonusFragment;
import com.melnolin.gPhone.fragment.MusicInfoTabFragment;
import com.melnolin.gPhone.fragment.MusicRecognizeFragment;
import com.melnolin.gPhone.fragment.MyMelnolinFragment;
import com.melnolin.gPhone.fragment.OfflineFragment;
import com.melnolin.gPhone.fragment.PersonalProfileFragment;
import com.melnolin.gPhone.fragment.PlaylistInfoFragment;
import com.melnolin.gPhone.fragment.PodcastInfoFragment;
import com.melnolin.gPhone.fragment.PodcastTabFragment;
import com.melnolin.gPhone.fragment.PrivacyFragment;
import com.melnolin.gPhone.fragment.RankSongFragment;
import com.melnolin.gPhone.fragment.RecentlySongFragment;
import com.melnolin.gPhone.fragment.SearchTabFragment;
import com.melnolin.gPhone.fragment.ServiceTermsFragment;
import com.melnolin.gPhone.fragment.SettingsFragment;
import com.melnolin.gPhone.fragment.SingerInfoFragment;
import com.melnolin.gPhone.fragment.SituationalStationTabFragment;
import com.melnolin.gPhone.fragment.UserPlayListPicFragment;
import com.melnolin.gPhone.fragment.UserPlaylistAttrFragment;
import com.melnolin.gPhone.fragment.WebViewFragment;
import com.melnolin.gPhone.parcelable.QueryInfoPlaylist;
import com.melnolin.gPhone.service.MediaPlayerHelper;
import com.melnolin.gPhone.view.MelnolinAlert;
import com.melnolin.model.ApiCacheModel;
import com.melnolin.model.Attribute;
import com.melnolin.model.AttributeGroup;
import com.melnolin.model.JFYRec;
import com.melnolin.model.RankSongAttribute;
import com.melnolin.model.Song;
import com.melnolin.model.UserPlaylist;
import com.melnolin.provider.ApiCacheContract;
import com.melnolin.provider.CollectSingerContract;
import com.melnolin.restapi.RankSongListApi;
import com.melnolin.restapi.UserPlaylistAttributeApi;

import java.util.ArrayList;

/**
 * Stateless holder of static navigation helpers; all state lives in the passed activity, in
 * AccountManager2 and in the bundles built here.
 */
public class MelnolinFragmentController {
    private static final String TAG = "MelnolinFragmentController";

    public static void showServiceTerms(MenuDrawerActivity mda) {
        mda.showFragment(new ServiceTermsFragment(), true, "服務使用條款");
    }

    public static void showSettings(MenuDrawerActivity mda) {
        SettingsFragment settingsFragment = new SettingsFragment();
        mda.showFragment(settingsFragment, false, "");
    }

    /**
     * Shows the singer page first and, only when autoPlay is set, also starts playback of that
     * singer through MediaPlayerHelper.
     */
    public static void gotoSinger(final MenuDrawerActivity mda,
            String singerId, boolean autoPlay) {
        SingerInfoFragment.show(mda, singerId);

        if (autoPlay) {
            MediaPlayerHelper.playSinger(mda, singerId);
        }
    }

    /**
     * page is stored under the shared tab-select key, the same key the music info, search and
     * station helpers use for their initial tab.
     */
    public static void gotoSituationalStation(MenuDrawerActivity mda, int page) {
        Bundle args = new Bundle();
        args.putInt(mda.getString(R.string.key_tab_select), page);

        SituationalStationTabFragment fragment = new SituationalStationTabFragment();
        fragment.setArguments(args);

        mda.showFragment(fragment, false, "");
    }

    /**
     * Fetches playlist attribute groups from the network and, on a non-null result, passes them to
     * gotoPlaylistPicker with the same kind. This is the fallback handleGoto uses when no cached
     * attributes can be parsed.
     */
    public static void loadPlaylistAttributes(final MenuDrawerActivity mda, final String kind) {
        new UserPlaylistAttributeApi(mda) {

            @Override
            public void onDuplicateLogin(Context context) {
                // A duplicate-login response hands control to the dedicated handler UI instead of
                // opening the picker.
                DuplicateLoginExceptionHandlerActivity.switchUi(context);
            }


            @Override
            public void onResult(Result result, ApiResponse apiResponse) {

                // A null result ends the request quietly, so no picker is shown.
                if (result == null) return;

                gotoPlaylistPicker(mda, result.getAttributeList(), kind);
            }
        }.requestAttributes();
    }

    /**
     * Searches every group for the first attribute whose id equals kind and opens the playlist
     * picker on it. kind must be non-null, because it is the receiver of equals. A null list or a
     * kind that matches nothing returns without showing anything.
     */
    public static void gotoPlaylistPicker(MenuDrawerActivity mda, ArrayList<AttributeGroup> attributeGroupsList, String kind) {
        if (attributeGroupsList == null) return;

        Attribute keyAttribute = null;
        for (int i = 0; i < attributeGroupsList.size(); i++) {
            AttributeGroup ag = attributeGroupsList.get(i);

            ArrayList<Attribute> attributeList = ag.getAttributeList();

            for (int j = 0; j < attributeList.size(); j++) {
                Attribute attribute = attributeList.get(j);
                String aid = attribute.getAttribute_id();
                // The inner break only leaves the current group's loop; the check after the loop
                // is what stops the scan over later groups once a match is found.
                if (kind.equals(aid)) {
                    keyAttribute = attribute;
                    break;
                }
            }

            if (keyAttribute != null) break;
        }

        if (keyAttribute == null) return;

        Bundle bundle = new Bundle();
        // The matched Attribute itself is passed as a parcelable, and its name also becomes the
        // fragment title below.
        bundle.putParcelable("ARG_PLAYLIST_TYPE_SELECT", keyAttribute);

        Fragment playlistPickFrag = new UserPlayListPicFragment();
        playlistPickFrag.setArguments(bundle);

        mda.showFragment(playlistPickFrag, true, keyAttribute.getAttribute_name());
    }

    /**
     * Adds CATEGORY_BROWSABLE, which limits the ACTION_VIEW intent to activities that accept
     * browsable links. openView sends the same intent without that category.
     */
    public static void openBrowsable(Activity activity, Uri uri) {
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.addCategory(Intent.CATEGORY_BROWSABLE);
        activity.startActivity(intent);
    }

    public static void openView(Activity activity, Uri uri) {
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        activity.startActivity(intent);
    }

    /**
     * Builds a market details URI from this app's own package name, so the store page opened is
     * always this app's.
     */
    public static void openMarket(Activity activity) {
        Uri uri = Uri.parse("market://details?id=" + activity.getPackageName());
        Intent goMarket = new Intent(Intent.ACTION_VIEW, uri);
        activity.startActivity(goMarket);
    }

    /**
     * Returns null for null, empty or unparseable text, including values outside the int range.
     * "12" gives 12 and "-1" gives -1, so callers check upper bounds only.
     */
    private static Integer parseIntOrNull(String val) {
        if (val == null || val.length() == 0) return null;
        Integer result = null;
        try {
            result = Integer.parseInt(val);
        } catch (Exception ex) {
            return null;
        }
        return result;
    }

    /**
     * Switches to the music info tab unless the device utility says to keep the current page.
     */
    private static void ensureMainTab(MenuDrawerActivity mda) {
        if (DeviceUtility.shouldKeepCurrentPage()) return;

        // Menu index 1 is the drawer entry paired with the music info tab. Tab 0 is shown here
        // before the caller opens its detail fragment, so the detail comes after it.
        mda.updateNavigationSelection(mda.getMenuTitles(), 1);

        gotoMusicInfoTab(mda, 0);
    }

    /**
     * Handles addtoplay links. Keys are checked in a fixed order (event=2, playlistid, albumid,
     * singerid, songid), and the first match wins. For example, a link holding both albumid and
     * songid opens the album with autoplay and never plays the song directly. Any exception is
     * printed and swallowed.
     */
    private static void handleAddToPlay(MenuDrawerActivity mda, Uri uri) {
        try {
            final String url = uri.toString();
            // The sentinel is kept when the link has no event key, so the equals checks below
            // compare against it instead of null.
            String event = "PARAM_UNKNOW";
            if (url.contains("event=")) {
                event = uri.getQueryParameter("event");
            }

            // Event 2 ignores every other parameter and opens the lossless album list with the
            // fixed kind "99" on top of the main tab.
            if (event.equals("2")) {
                ensureMainTab(mda);
                gotoAlbumListFlac(mda, "99");
                return;
            }

            // The playlist, album and singer branches call ensureMainTab first, then open their
            // page with autoPlay true.
            if (url.contains("playlistid=")) {
                ensureMainTab(mda);

                String playlistId = uri.getQueryParameter("playlistid");
                if (!TextUtils.isEmpty(playlistId))
                    gotoPlaylistInfo(mda, playlistId, true);
                return;
            }

            if (url.contains("albumid=")) {
                Log.e(TAG, "OMProtocal.PARAM_AlbumId 1");
                ensureMainTab(mda);
                Log.e(TAG, "OMProtocal.PARAM_AlbumId 2");

                String albumId = uri.getQueryParameter("albumid");
                if (!TextUtils.isEmpty(albumId))
                    gotoAlbumInfo(mda, albumId, true);
                return;
            }

            if (url.contains("singerid=")) {
                ensureMainTab(mda);

                String sid = uri.getQueryParameter("singerid");
                if (!TextUtils.isEmpty(sid))
                    MelnolinFragmentController.gotoSinger(mda, sid, true);

                // The add-to-queue event is sent even when singerid is empty, in which case
                // nothing was opened.
                AnalyticsTracker.sendEvent(mda,
                        TrackEvents.addToPlayQueue,
                        TrackEvents.artistHotListPage, null,
                        TrackEvents.forSongwriter(sid), null);
                return;
            }

            // Song links skip ensureMainTab and only start playback, so the visible page does not
            // change.
            if (url.contains("songid=")) {
                String sid = uri.getQueryParameter("songid");
                if (!TextUtils.isEmpty(sid))
                    MediaPlayerHelper.playSongById(mda, sid);

                AnalyticsTracker.sendEvent(mda,
                        TrackEvents.addToPlayQueue,
                        TrackEvents.singleSong, null,
                        null, TrackEvents.forTrack(sid));
                return;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Handles goto links. event picks a screen family and page picks a sub-tab parsed by
     * parseIntOrNull. Type and kind then refine the target. A parameter missing from the link
     * keeps the sentinel value "PARAM_UNKNOW". Each event branch returns, so only one runs.
     */
    private static void handleGoto(MenuDrawerActivity mda, Uri uri) {
        final String url = uri.toString();
        String event = "PARAM_UNKNOW";

        if (url.contains("event=")) {
            event = uri.getQueryParameter("event");
        }

        String page = "PARAM_UNKNOW";
        if (url.contains("page=")) {
            page = uri.getQueryParameter("page");
        }

        String type = "PARAM_UNKNOW";
        if (url.contains("type=")) {
            type = uri.getQueryParameter("type");
        }

        String kind = "PARAM_UNKNOW";
        if (url.contains("kind=")) {
            kind = uri.getQueryParameter("kind");
        }
        Log.d(TAG, "schemeGoto event: " + event);

        // Event 0 is the music info area. Page must parse and be at most 3; the matching tab is
        // shown before any list opens on top of it.
        if (event.equals("0")) {
            if (page.equals("PARAM_UNKNOW")) return;

            Integer subTabIdx = parseIntOrNull(page);
            if (subTabIdx == null) {
                return;
            }
            // PAGE range: 0 ~ 3
            if (subTabIdx > 3) return;
            mda.updateNavigationSelection(mda.getMenuTitles(), 1);
            MelnolinFragmentController.gotoMusicInfoTab(mda, subTabIdx);

            // These checks compare the raw page text, not the parsed number. A page of "00" parses
            // to 0 and shows tab 0 but opens none of the lists below.
            if (page.equals("0")) {
                // On page 0 only type 1 opens a list. A missing kind opens the latest-album list
                // with no kind argument.
                if (type.equals("1")) {
                    if (kind.equals("PARAM_UNKNOW")) {
                        MelnolinFragmentController.gotoAlbumListAttr(mda, null);
                        return;
                    }
                    MelnolinFragmentController.gotoAlbumListAttr(mda, kind);
                }

            } else if (page.equals("1")) {
                if (kind.equals("PARAM_UNKNOW")) {
                    return;
                } else {
                    MelnolinFragmentController.gotoRankSongs(mda, kind);
                }
            } else if (page.equals("2")) {
                if (kind.equals("PARAM_UNKNOW"))
                    return;

                // Tries the cached attribute response first so the picker can open without a
                // network round trip.
                UserPlaylistAttributeApi.Result attrResult = null;

                try {
                    ApiCacheModel apiCache = ApiCacheContract.getModel(
                            mda, UserPlaylistAttrFragment.ATTRIBUTE_API_NAME,
                            UserPlaylistAttrFragment.FRAGMENT_CACHE_KEY);

                    if (apiCache != null) {
                        // This throwaway API object has empty callbacks and exists only to reach
                        // parseXml on the cached text.
                        UserPlaylistAttributeApi tmpApi = new UserPlaylistAttributeApi(mda) {
                            @Override
                            public void onDuplicateLogin(Context context) {}
                            @Override
                            public void onResult(Result result, ApiResponse message) {}
                        };

                        // The cached model's getImageUrl value is what gets parsed as the
                        // attribute XML.
                        attrResult = tmpApi.parseXml(apiCache.getImageUrl());
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                // A missing cache entry, a parse exception (caught above) or a null list all fall
                // back to the network request. Otherwise the picker opens synchronously from the
                // cache.
                if (attrResult == null || attrResult.getAttributeList() == null) {
                    loadPlaylistAttributes(mda, kind);
                } else {
                    gotoPlaylistPicker(mda, attrResult.getAttributeList(), kind);
                }
            } else if (page.equals("3")) {
                if (kind.equals("PARAM_UNKNOW")) {
                    gotoAlbumListFlac(mda, null);
                    return;
                } else {
                    gotoAlbumListFlac(mda, kind);
                }
            }

            return;
        }

        // Event 1 opens the search tab at page 0 to 7 with the key parameter as the search text.
        // That key may be null when the link has none.
        if (event.equals("1")) {
            if (page.equals("PARAM_UNKNOW")) {
                return;
            }

            Integer subTabIdx = parseIntOrNull(page);
            if (subTabIdx == null) {
                return;
            }

            String searchKeyword = uri.getQueryParameter("key");

            if (subTabIdx > 7) return;
            mda.updateNavigationSelection(mda.getMenuTitles(), 0);
            MelnolinFragmentController.gotoSearchTabWithKey(mda, subTabIdx, searchKeyword);
            return;
        }

        // Event 2 opens the situational station tab at page 0 or 1, with drawer entry 3 selected.
        if (event.equals("2")) {
            if (page.equals("PARAM_UNKNOW")) return;

            Integer subTabIdx = parseIntOrNull(page);
            if (subTabIdx == null) {
                return;
            }

            // PAGE range: 0 ~ 1
            if (subTabIdx > 1) return;
            mda.updateNavigationSelection(mda.getMenuTitles(), 3);
            MelnolinFragmentController.gotoSituationalStation(mda, subTabIdx);
            return;
        }

        // Event 3 accepts pages 0 and 1 only. After the swap, page text "1" means the link said 0,
        // so a link with page 0 and type 1 opens member bonus with entry 5 selected. Any other
        // combination does nothing.
        if (event.equals("3")) {
            if (page.equals("PARAM_UNKNOW")) return;

            Integer subTabIdx = parseIntOrNull(page);
            if (subTabIdx == null) return;
            if (subTabIdx > 1) return;
            // page indexes 0 and 1 are swapped
            if (subTabIdx == 1) page = "0";
            else if (subTabIdx == 0) page = "1";

            if (page.equals("1")) {
                if (type.equals("1")) {
                    mda.updateNavigationSelection(mda.getMenuTitles(), 5);
                    MelnolinFragmentController.gotoMemberBonus(mda, 1);
                }
            }

            return;
        }

        // Event 4: page 0 opens the My page (entry 6), and page 1 opens the profile over settings
        // (entry 7).
        if (event.equals("4")) {
            if (page.equals("PARAM_UNKNOW")) return;

            Integer subTabIdx = parseIntOrNull(page);
            if (subTabIdx == null) return;
            if (subTabIdx > 1) return;

            if (subTabIdx == 0) { // MyMelnolin
                mda.updateNavigationSelection(mda.getMenuTitles(), 6);
                MelnolinFragmentController.gotoMyMelnolin(mda);
            }

            if (subTabIdx == 1) { // Profile
                // Profile links are dropped when the account has no pay type id; nothing is shown
                // and entry 7 is not selected.
                if (AccountManager2.getInstance().hasNoPayTypeId())
                    return;
                mda.updateNavigationSelection(mda.getMenuTitles(), 7);
                // Settings is shown before the profile so the profile is the last fragment passed
                // to showFragment.
                MelnolinFragmentController.showSettings(mda);
                MelnolinFragmentController.gotoPersonalProfile(mda);
            }


            // Type selects a screen inside My Melnolin and applies only to page 0. An unknown type
            // leaves just My Melnolin.
            if (page.equals("0")) {
                if (type.equals("0")) {
                    MelnolinFragmentController.gotoDownloadTab(mda);
                } else if (type.equals("1")) {
                    MelnolinFragmentController.gotoRecentlySongs(mda);
                } else if (type.equals("2")) {
                    MelnolinFragmentController.gotoInterestSingerList(mda);
                } else if (type.equals("3")) {
                    MelnolinFragmentController.gotoCollectAlbumList(mda);
                }
            }

            return;
        }

        // Event 5 opens album info without autoplay on top of the main tab. A missing or empty
        // albumid leaves only the main tab.
        if (event.equals("5")) {
            ensureMainTab(mda);

            String aid = "";
            if (url.contains("albumid=")) {
                aid = uri.getQueryParameter("albumid");
            }
            if (!TextUtils.isEmpty(aid)) {
                MelnolinFragmentController.gotoAlbumInfo(mda, aid, false);
            }

            return;
        }

        // Event 6 is the singer counterpart of event 5; it also uses no autoplay.
        if (event.equals("6")) {
            ensureMainTab(mda);

            String sid = "";
            if (url.contains("singerid=")) {
                sid = uri.getQueryParameter("singerid");
            }
            if (!TextUtils.isEmpty(sid)) {
                MelnolinFragmentController.gotoSinger(mda, sid, false);
            }

            return;
        }

        // Event 7 opens playlist info without autoplay. When page parses to 1, the playlist
        // description is also opened after it. A missing page keeps -1 and an unparseable page
        // gives null, and both skip the description.
        if (event.equals("7")) {
            Integer subTabIdx = -1;
            if (!page.equals("PARAM_UNKNOW")) {
                subTabIdx = parseIntOrNull(page);
            }

            ensureMainTab(mda);

            String playlistId = "";
            if (url.contains("playlistid=")) {
                playlistId = uri.getQueryParameter("playlistid");
            }
            if (!TextUtils.isEmpty(playlistId)) {
                MelnolinFragmentController.gotoPlaylistInfo(mda, playlistId, false);

                // 歌單描述
                if (subTabIdx != null && subTabIdx == 1) {
                    gotoPlaylistDetail(mda, playlistId);
                }
            }

            return;
        }

        // Event 9: page 0 opens the podcast tab. Any other or missing page opens a single podcast,
        // but only when the link carries rss_feed.
        if (event.equals("9")) {
            Integer subTabIdx = -1;
            if (!page.equals("PARAM_UNKNOW")) {
                subTabIdx = parseIntOrNull(page);
            }

            String podcast_id = "";
            String rss_feed = "";

            if (subTabIdx != null && subTabIdx == 0) {
                mda.updateNavigationSelection(mda.getMenuTitles(), 2);
                MelnolinFragmentController.gotoPodcastTab(mda);
                return;
            }

            if (url.contains("podcast_id=")) {
                podcast_id = uri.getQueryParameter("podcast_id");
            }

            if (url.contains("rss_feed=")) {
                // the feed URL is taken raw from the rest of the link
                int index = url.indexOf("rss_feed=");
                rss_feed = url.substring(
                        index + "rss_feed=".length());
                // Only one trailing ampersand is removed. That covers the one handleSchemeUrl
                // appends to space-separated links, while ampersands inside the feed address stay.
                int lastAmp = rss_feed.lastIndexOf("&");
                if (lastAmp == rss_feed.length() - 1) {
                    rss_feed = rss_feed.substring(0, rss_feed.length()-1);
                }

                // podcast_id stays an empty string when the link has no podcast_id key.
                PodcastInfoFragment.launch(mda, podcast_id, rss_feed);
            }

            return;
        }

        // Event 10 opens a document over settings with entry 7 selected: page 0 is the privacy
        // page and page 1 is the service terms. Any other page does nothing.
        if (event.equals("10")) {
            Integer subTabIdx = -1;
            if (!page.equals("PARAM_UNKNOW")) {
                subTabIdx = parseIntOrNull(page);
            }

            if (page.equals("0")) { // 隐私权政策
                mda.updateNavigationSelection(mda.getMenuTitles(), 7);
                MelnolinFragmentController.showSettings(mda);
                MelnolinFragmentController.gotoPrivacy(mda);
            } else if (page.equals("1")) { // 服务使用条款
                mda.updateNavigationSelection(mda.getMenuTitles(), 7);
                MelnolinFragmentController.showSettings(mda);
                MelnolinFragmentController.showServiceTerms(mda);
            }
        }
    }

    /**
     * Opens the station tab in autoplay mode for the channelid parameter with drawer entry 3
     * selected. A missing or empty id does nothing.
     */
    private static void handlePlayChannel(MenuDrawerActivity mda, Uri uri) {
        String channelId = uri.getQueryParameter("channelid");
        if (!TextUtils.isEmpty(channelId)) {
            Log.e(TAG, "schemePlayChannel: " + channelId);
            mda.updateNavigationSelection(mda.getMenuTitles(), 3);
            gotoMusicStation(mda, channelId);
        }
    }


    /**
     * Resolves the MV stream address asynchronously and starts the player activity with it. An
     * empty mv_id stops before any request is made.
     */
    private static void handlePlayMv(final MenuDrawerActivity mda, Uri uri) {
        final String mvId = uri.getQueryParameter("mv_id");

        if (TextUtils.isEmpty(mvId)) {
            return;
        }

        MVUrlApi mvUrlApi = new MVUrlApi(mda, mvId);
        mvUrlApi.setCallback(new MVUrlApi.ApiCallback() {
            @Override
            public void onResult(String url) {
                try {
                    // The callback can arrive after the activity has closed, so a finishing
                    // activity is checked again here before any UI call.
                    if (null == mda || mda.isFinishing()) {
                        return;
                    }

                    if (TextUtils.isEmpty(url)) {
                        return;
                    }

                    mda.updateNavigationSelection(mda.getMenuTitles(), 1);
                    EXOPlayerActivity.startWithMv(mda, mvId, url);
                } catch (java.lang.Exception ex) {
                    ex.printStackTrace();
                }
            }
        });

        mvUrlApi.execute(new Integer[0]);
    }

    /**
     * Requires a non-empty subtitle. The analytics screen event is sent only when the title is
     * also non-empty. The whole JFYRec is passed to the fragment as a parcelable.
     */
    public static void gotoJfyRec(MenuDrawerActivity mda, JFYRec jfyrec) {

        Log.e(TAG, "jfyrec.getSection()):" + jfyrec.getSubtitle());
        Log.e(TAG, "jfyrec.getId():" + jfyrec.getTitle());

        if (TextUtils.isEmpty(jfyrec.getSubtitle())) return;

        if (!TextUtils.isEmpty(jfyrec.getTitle()))
            AnalyticsTracker.sendEvent(mda,
                    TrackEvents.screenView, TrackEvents.personalAlbumIntro, null,
                    TrackEvents.forPersonal(jfyrec.getTitle()), null);

        DetailIntroduceJFYRecFragment detailIntroduceJFYRecFragment = new DetailIntroduceJFYRecFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("JFYREC", jfyrec);
        detailIntroduceJFYRecFragment.setArguments(bundle);

        mda.showFragment(detailIntroduceJFYRecFragment, true, mda.getString(R.string.menu_introduction_jfy_rec));
    }

    /**
     * 歌單描述.
     */
    public static void gotoPlaylistDetail(MenuDrawerActivity mda, String playlistId) {

        // An empty id returns before the analytics event, so no screen view is logged for it.
        if (TextUtils.isEmpty(playlistId)) return;

        AnalyticsTracker.sendEvent(mda,
                TrackEvents.screenView, TrackEvents.playlistIntro, null,
                TrackEvents.forPlaylist(playlistId), null);

        DetailIntroducePlaylistFragment detailIntroduceFragment = new DetailIntroducePlaylistFragment();
        Bundle bundle = new Bundle();
        bundle.putString("ARG_PLAYLIST_ID", playlistId);
        detailIntroduceFragment.setArguments(bundle);

        mda.showFragment(detailIntroduceFragment, true, mda.getString(R.string.menu_introduction_playlist));
    }

    /**
     * The kind argument is set only when non-empty; otherwise the fragment receives no arguments
     * at all.
     */
    public static void gotoAlbumListAttr(MenuDrawerActivity activity, String kind) {
        Fragment albumCategoryFragment = new AlbumListAttrFragment();

        if (!TextUtils.isEmpty(kind)) {
            final Bundle args = new Bundle();
            args.putString("kind", kind);
            albumCategoryFragment.setArguments(args);
        }

        activity.showFragment(albumCategoryFragment, true, "最新專輯");
    }

    public static void gotoAlbumListFlac(MenuDrawerActivity activity, String kind) {
        Fragment albumCategoryFragment = new AlbumListAttrFLACFragment();

        if (!TextUtils.isEmpty(kind)) {
            final Bundle args = new Bundle();
            args.putString("kind", kind);
            albumCategoryFragment.setArguments(args);
        }

        activity.showFragment(albumCategoryFragment, true, "無損音質");
    }

    public static void gotoBonusAbout(final MenuDrawerActivity activity){
        WebViewFragment webViewFragment = new WebViewFragment();

        Bundle args = new Bundle();
        // The page URL is the bonus_about request URL plus a q parameter. q holds
        // "from=android&userid=…&ticket=…" built from the current account and encrypted with
        // AesCipher.encryptWithRand using the given transformation.
        StringBuilder sb = new StringBuilder(MelnolinApiHelper.getRequestUrl(activity,"bonus_about"));
        sb.append("?q=");
        StringBuilder params = new StringBuilder();
        params.append("from=android&userid=");
        params.append(AccountManager2.getInstance().getUid());
        params.append("&ticket=");
        params.append(AccountManager2.getInstance().getTicket());
        sb.append(AesCipher.encryptWithRand("AES/CBC/PKCS5Padding", params.toString()));

        args.putString("webViewUrl", sb.toString());
        args.putBoolean("isOpass", false);
        webViewFragment.setArguments(args);

        activity.showFragment(webViewFragment, true, activity.getString(R.string.rewardManual));
    }

    public static void gotoMusicInfoTab(MenuDrawerActivity mda, int tabIdx) {
        Bundle bundle = new Bundle();
        bundle.putInt(mda.getString(R.string.key_tab_select), tabIdx);

        Fragment musicInfoFragment = new MusicInfoTabFragment();
        musicInfoFragment.setArguments(bundle);

        mda.showFragment(musicInfoFragment, false, "");
    }

    /**
     * Entry point for scheme links. It rejects empty input and rewrites spaces, then dispatches on
     * keywords in the scheme-specific part. Checks run in order, so goto wins over addtoplay,
     * which wins over playcontext, playchannel and playmv. A link matching none is ignored.
     */
    public static void handleSchemeUrl(MenuDrawerActivity mda, String url) {
        if( TextUtils.isEmpty( url ) ) {
            return;
        }

        final String strUrl;
        // Spaces become ampersands and one more is appended, so "a b" becomes "a&b&". The event 9
        // feed extraction strips that final ampersand again.
        if( url.contains(" ") ) {
            Log.e(TAG, "strUrl : " + url);
            strUrl = url.replace(" ", "&") + "&";
            Log.e(TAG, "strUrl(Replace): " + strUrl);
        } else {
            strUrl = url;
        }

        Uri uri = Uri.parse(strUrl);
        String content = uri.getSchemeSpecificPart();

        // The activity is checked only after parsing; a null or finishing activity stops dispatch.
        if (null == mda || mda.isFinishing()) {
            return;
        }

        if (content.contains("goto")) {
            handleGoto(mda, uri);
            return;
        }
        if (content.contains("addtoplay")) {
            handleAddToPlay(mda, uri);
            return;
        }

        // playcontext links are ignored
        if (content.contains("playcontext")) {
            return;
        }

        if (content.contains("playchannel")) {
            handlePlayChannel(mda, uri);
            return;
        }

        if (content.contains("playmv")) {
            handlePlayMv(mda, uri);
        }
    }

    public static void gotoCheckPermission(MenuDrawerActivity mda) {
        CheckPermissionFragment checkPermFragment = new CheckPermissionFragment();
        mda.showFragment( checkPermFragment, false, "音樂情報" );
    }

    public static void gotoCollectAlbumList(MenuDrawerActivity mda) {
        Fragment collectAlbumListFragment = new CollectAlbumListFragment();

        mda.showFragment(
                collectAlbumListFragment, true,
                mda.getString(R.string.myfgcollectalbum));
    }

    public static void gotoDownloadTab(MenuDrawerActivity mda) {
        Fragment downloadTabFragment = new DownloadTabFragment();
        mda.showFragment(downloadTabFragment, true, mda.getString(R.string.myfgDownloadedSong));
    }

    public static void gotoInterestSingerList(MenuDrawerActivity mda) {
        InterestSingerListFragment interestSingerListFragment = new InterestSingerListFragment();

        Bundle args = new Bundle();
        args.putParcelable("CONTENT_URI", CollectSingerContract.CONTENT_URI);
        // The selection leaves out rows whose deleted column is 1, and the list is sorted by
        // sort_index from high to low.
        args.putString("SELECTION", "deleted!=1");
        args.putString("SORT_ORDER", "sort_index DESC");
        args.putString("EMPTY_TEXT", mda.getString(R.string.emptyInterestedArtist));

        interestSingerListFragment.setArguments(args);

        mda.showFragment(interestSingerListFragment, true, mda.getString(R.string.menuNamesInterestedArtist));
    }

    public static void gotoMemberBonus(MenuDrawerActivity mda, int mid) {
        MemberExclusiveBonusFragment bonusFrag = new MemberExclusiveBonusFragment();
        mda.showFragment(bonusFrag, false, "");
    }

    public static void gotoMusicRecognize(MenuDrawerActivity mda) {
        MusicRecognizeFragment musicRecognizeFragment = new MusicRecognizeFragment();
        mda.showFragment( musicRecognizeFragment, false, "音樂辨識" );
    }

    /**
     * Opens the station tab on tab 0 in autoplay mode for the given channel; handlePlayChannel
     * relies on this for scheme links.
     */
    public static void gotoMusicStation(MenuDrawerActivity mda, String channelId) {
        Log.e(TAG, "gotoMusicStation");
        Bundle bundle = new Bundle();
        bundle.putInt(mda.getString(R.string.key_tab_select), 0);
        bundle.putBoolean("AUTO_PLAY", true);
        bundle.putString("channelId", channelId);

        Fragment fragment = new SituationalStationTabFragment();
        fragment.setArguments(bundle);
        mda.showFragment(fragment, false, "");
    }

    public static void gotoMyMelnolin(MenuDrawerActivity mda) {
        MyMelnolinFragment myOm = new MyMelnolinFragment();
        mda.showFragment(myOm, false, "");
    }

    public static void gotoOffline(MenuDrawerActivity mda) {
        mda.showFragment(new OfflineFragment(), false, "");
    }

    public static void gotoSearchTab(MenuDrawerActivity mda) {
        Bundle bundle = new Bundle();
        bundle.putInt(mda.getString(R.string.key_tab_select), 0);

        Fragment fragment = new SearchTabFragment();
        fragment.setArguments(bundle);
        mda.showFragment(fragment, false, "");
    }

    public static void gotoSearchTabWithKey(MenuDrawerActivity mda, int tabIdx, String key) {
        Bundle bundle = new Bundle();

        bundle.putInt(mda.getString(R.string.key_tab_select), tabIdx);
        bundle.putString("searchKey", key);

        Fragment fragment = new SearchTabFragment();
        fragment.setArguments(bundle);
        mda.showFragment(fragment, false, "");
    }

    /**
     * Profile arguments come from the signed-in account's uid and nickname, with the recursion
     * flag set to false.
     */
    public static void gotoPersonalProfile(MenuDrawerActivity mda) {
        Bundle bundle = new Bundle();
        bundle.putString("USER_UID",
                AccountManager2.getInstance().getUid());
        bundle.putString("USER_NAME",
                AccountManager2.getInstance().getNickname());
        bundle.putBoolean("ARG_BOOLEAN_HAPPEN_RECURSION", false);

        Fragment fragment = new PersonalProfileFragment();
        fragment.setArguments(bundle);

        mda.showFragment(fragment, true, "個人檔案");
    }

    /**
     * Builds playlist arguments from the id alone and puts AUTO_PLAY only when it is true, so
     * false leaves the key absent. gotoPlaylistFromDb differs by also passing the stored title and
     * true as the last createArguments argument.
     */
    public static void gotoPlaylistInfo(MenuDrawerActivity mda,
            String playlistId, boolean autoPlay) {
        AnalyticsTracker.sendEvent(mda,
                TrackEvents.screenView, TrackEvents.playlistKey,
                null, TrackEvents.forPlaylist(playlistId), null);
        QueryInfoPlaylist qip = new QueryInfoPlaylist();
        qip.setName(playlistId);

        final Bundle bundle = PlaylistInfoFragment.createArguments(
                mda, qip, false);
        if (autoPlay) bundle.putBoolean("AUTO_PLAY", autoPlay);

        Fragment fragment = new PlaylistInfoFragment();
        fragment.setArguments(bundle);

        mda.showFragment(fragment, true, mda.getString(R.string.myaccount_showplaylist_title));
    }

    public static void gotoPlaylistFromDb(MenuDrawerActivity mda, UserPlaylist up) {
        Log.e(TAG, "gotoPlaylistFromDB");
        AnalyticsTracker.sendEvent(mda,
                TrackEvents.screenView, TrackEvents.playlistKey,
                null, TrackEvents.forPlaylist(up.getPlaylistId()), null);

        QueryInfoPlaylist qip = new QueryInfoPlaylist();
        qip.setName(up.getPlaylistId());
        qip.setAlbum(up.getTitle());

        final Bundle bundle = PlaylistInfoFragment.createArguments(
                mda, qip, true);
        Fragment fragment = new PlaylistInfoFragment();
        fragment.setArguments(bundle);

        mda.showFragment(fragment, true, "歌單");
    }

    public static void gotoPodcastTab(MenuDrawerActivity mda) {

        // Accounts without a pay type id get the alert created for code 9112 instead of the
        // podcast tab.
        if (AccountManager2.getInstance().hasNoPayTypeId()) {
            new MelnolinAlert().createDialogForCode(mda, 9112).show();
            return;
        }

        PodcastTabFragment frag = new PodcastTabFragment();

        mda.showFragment(frag, false, "");
    }


    public static void gotoPrivacy(MenuDrawerActivity mda) {
        mda.showFragment(new PrivacyFragment(), true, "隱私權政策");
    }

    /**
     * Requests the ranking for kind and opens the ranking page only when the response has a body
     * and no error and the result holds at least one song. Otherwise it silently does nothing.
     * Duplicate-login responses are ignored here.
     */
    public static void gotoRankSongs(final MenuDrawerActivity mda, final String kind) {
        new RankSongListApi(mda) {
            @Override
            public void onDuplicateLogin(Context context) {
            }

            @Override
            public void onResult(Result result, ApiResponse apiResponse) {
                if (apiResponse == null || apiResponse.getBody() == null || apiResponse.getError() != null) {
                    return;
                }

                if (result == null) {
                    return;
                }

                ArrayList<Song> rankSongList = result.rankSongArrayList;
                if (rankSongList == null || rankSongList.size() <= 0) {
                    return;
                }

                RankSongAttribute attribute = new RankSongAttribute();
                attribute.setName(kind);

                // The page title is built from the attribute id, so kindTitle feeds the title only
                // when it is non-empty.
                if( !TextUtils.isEmpty(result.kindTitle) ) {
                    attribute.setId(result.kindTitle);
                }

                attribute.setSongs(result.rankSongArrayList);

                Bundle bundle = new Bundle();
                bundle.putParcelable("ARG_RANK_SONG_ATTRIBUTE_TYPE_SELECT", attribute);

                String showAttributionName = attribute.getId() + mda.getResources().getString(R.string.rankSongTitle);

                RankSongFragment rankSongFragment = new RankSongFragment();
                rankSongFragment.setArguments(bundle);
                mda.showFragment(rankSongFragment, true, showAttributionName);
            }
        }.request(kind);
    }

    public static void gotoRecentlySongs(MenuDrawerActivity mda) {
        mda.showFragment(new RecentlySongFragment(), true, mda.getString(R.string.myfgrecentlysong));
    }

    /**
     * Album pages open through AlbumInfoFragment's own starter, unlike most helpers here, which
     * call showFragment directly.
     */
    public static void gotoAlbumInfo(MenuDrawerActivity activity, String albumId, boolean autoPlay) {
        AlbumInfoFragment.startAlbumInfo(activity, albumId, autoPlay);
    }

}
