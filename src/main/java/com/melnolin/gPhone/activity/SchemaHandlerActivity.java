package com.melnolin.gPhone.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.Toast;

import com.melnolin.gPhone.R;
import com.melnolin.gPhone.account.MelnolinAccountManager;
import com.melnolin.gPhone.account.MelnolinTracker;
import com.melnolin.MelnolinApi.MelnolinApiHelper;
import com.melnolin.gPhone.api.AlbumInfoApi;
import com.melnolin.gPhone.api.ChannelApi;
import com.melnolin.gPhone.api.HQAreaApi;
import com.melnolin.gPhone.api.NoCallbackApi;
import com.melnolin.gPhone.api.MelnolinRESTTask;
import com.melnolin.gPhone.api.SongInfoApi;
import com.melnolin.gPhone.model.PinItem;
import com.melnolin.gPhone.service.BaseService;
import com.melnolin.gPhone.service.MediaPlayerHelper;
import com.melnolin.gPhone.service.MediaPlayerService;
import com.melnolin.gPhone.service.local.HotListService;
import com.melnolin.gPhone.service.local.ListenFirstService;
import com.melnolin.gPhone.util.Log;
import com.melnolin.gPhone.widget.MelnolinEncryptor;
import com.melnolin.gPhone.widget.Utils;

import java.util.ArrayList;

public class SchemaHandlerActivity extends Activity {

    private final static String TAG = SchemaHandlerActivity.class.getName();

    /**
     * Request codes passed to startActivityForResult; each one marks which deep-link action to
     * resume in onActivityResult once LoginActivity returns.
     */
    private final int OPASS_LOGIN_REQUEST = 1;
    private final int ADD_TO_PLAY_LOGIN_REQUEST = 2;
    private final int GOTO_VIEW_LOGIN_REQUEST = 3;
    private final int ADD_PLAYILST_LOGIN_REQUEST = 4;
    private final int GOTO_VIEW_HQ_REQUEST = 6;
    private final int PLAYCHANNEL_LOGIN_REQUEST = 13;
    private final int FOLLOW_LOGIN_REQUEST = 18;
    private final int LOGIN_REQUEST = 99;

    /**
     * Kept from onCreate so that onActivityResult can replay the same link after the login screen
     * closes, because the login round trip loses the local variable.
     */
    private Uri schemaUri;
    /**
     * Spinner shown on the launcher layout for as long as this activity stays open, which includes
     * the wait for asynchronous API callbacks.
     */
    private AnimationDrawable loadingAnimation;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Reuses the launcher layout only for its loading image; the AnimationDrawable must be
        // read back from the view's background after setBackgroundResource before it can be
        // started.
        setContentView(R.layout.activity_launcher);
        ImageView img = (ImageView) findViewById(R.id.loadingImage);
        img.setBackgroundResource(R.anim.loading);
        loadingAnimation = (AnimationDrawable) img.getBackground();
        loadingAnimation.start();

        // A launch without data, such as a plain start of the activity with no link, leaves this
        // null, and that case goes straight to the error toast.
        schemaUri = getIntent().getData();
        Log.i(TAG, "Schema URL:" + schemaUri);

        // 把Uri做轉換
        if (schemaUri == null) {
            errorHandler();
            return;
        }
        if (schemaUri.getSchemeSpecificPart().contains("opasslogin")) {
            opasslogin(schemaUri);
        } else if (schemaUri.getSchemeSpecificPart().contains("addtoplay")) {

            // Gated branches follow one pattern. When offline they show the error1_01 toast and
            // finish. When no account is opened they start LoginActivity with AUTO_ACTION and stay
            // open to wait for the result. Otherwise they run the action at once and then finish.
            if (Utils.networkIsConnected(this)) {
                if (!MelnolinAccountManager.getInstance().isOpened()) {
                    Intent i = new Intent(this, LoginActivity.class);
                    i.setAction("AUTO_ACTION");
                    startActivityForResult(i, ADD_TO_PLAY_LOGIN_REQUEST);
                } else {

                    addtoplay(schemaUri);
                    finishHandler();
                }
            } else {
                Toast.makeText(getApplicationContext(),getString(R.string.error1_01), Toast.LENGTH_LONG).show();
                finishHandler();
            }

        } else if (schemaUri.getSchemeSpecificPart().contains("gotoHQ")) {
            if (Utils.networkIsConnected(this)) {
                if (!MelnolinAccountManager.getInstance().isOpened()) {
                    Intent i = new Intent(this, LoginActivity.class);
                    i.setAction("AUTO_ACTION");
                    startActivityForResult(i, GOTO_VIEW_HQ_REQUEST);
                } else {

                    switchHQ(schemaUri);
                    finishHandler();
                }
            } else {
                Toast.makeText(getApplicationContext(),getString(R.string.error1_01), Toast.LENGTH_LONG).show();
                finishHandler();
            }

        } else if (schemaUri.getSchemeSpecificPart().contains("goto")) {
            if (Utils.networkIsConnected(this)) {
                if (!MelnolinAccountManager.getInstance().isOpened()) {
                    Intent i = new Intent(this, LoginActivity.class);
                    i.setAction("AUTO_ACTION");
                    startActivityForResult(i, GOTO_VIEW_LOGIN_REQUEST);
                } else {

                    goToView(schemaUri);
                    finishHandler();
                }
            } else {
                Toast.makeText(getApplicationContext(),getString(R.string.error1_01), Toast.LENGTH_LONG).show();
                finishHandler();
            }

        } else if (schemaUri.getSchemeSpecificPart().contains("login")) {
            if (Utils.networkIsConnected(this)) {
                Intent i = new Intent(SchemaHandlerActivity.this, MusicWallActivity.class);
                i.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                i.setAction("ACTION_DO_LOGIN");
                startActivity(i);
                finishHandler();
            } else {
                Toast.makeText(getApplicationContext(),getString(R.string.error1_01), Toast.LENGTH_LONG).show();
                finishHandler();
            }

        } else if (schemaUri.getSchemeSpecificPart().contains("playchannel")) {
            if (Utils.networkIsConnected(this)) {
                if (!MelnolinAccountManager.getInstance().isOpened()) {
                    Intent i = new Intent(this, LoginActivity.class);
                    i.setAction("AUTO_ACTION");
                    startActivityForResult(i, PLAYCHANNEL_LOGIN_REQUEST);
                } else {

                    playchannel(schemaUri);
                    finishHandler();
                }
            } else {
                Toast.makeText(getApplicationContext(),getString(R.string.error1_01), Toast.LENGTH_LONG).show();
                finishHandler();
            }

        } else if (schemaUri.getSchemeSpecificPart().contains("follow")) {
            if (Utils.networkIsConnected(this)) {
                if (!MelnolinAccountManager.getInstance().isOpened()) {
                    Intent i = new Intent(this, LoginActivity.class);
                    i.setAction("AUTO_ACTION");
                    startActivityForResult(i, FOLLOW_LOGIN_REQUEST);
                } else {

                    playfollow(schemaUri);
                    finishHandler();
                }
            } else {
                Toast.makeText(getApplicationContext(),getString(R.string.error1_01), Toast.LENGTH_LONG).show();
                finishHandler();
            }

        } else {//其他
            if (Utils.networkIsConnected(this)) {
                Intent i = new Intent(SchemaHandlerActivity.this, MusicWallActivity.class);
                i.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                i.setAction("ACTION_DO_LOGIN");
                startActivity(i);

                finishHandler();
            } else {
                Toast.makeText(getApplicationContext(), getString(R.string.error1_01), Toast.LENGTH_LONG).show();
                finishHandler();
            }

        }


    }

    /**
     * Shared failure exit: shows a generic error toast, logs the stored URI and closes this
     * activity. Many branches and API callbacks use it.
     */
    private void errorHandler() {
        Toast.makeText(this, "出現錯誤，請稍候再試", Toast.LENGTH_LONG).show();
        Log.e(TAG, "Error schema: " + schemaUri);
        finish();
    }

    /**
     * Single exit point for the successful paths; it only finishes this activity.
     */
    private void finishHandler() {
        finish();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.e(TAG, "onActivityResult()");
        // Each case runs the deferred action and then finishes. The addtoplay, playchannel and
        // follow cases replay only on RESULT_OK. The two goto cases replay regardless of
        // resultCode, and opassloginOnResult checks resultCode itself. Unknown codes leave the
        // activity open.
        switch (requestCode) {
            case OPASS_LOGIN_REQUEST:
                opassloginOnResult(requestCode, resultCode, data);
                finishHandler();
                break;
            case ADD_TO_PLAY_LOGIN_REQUEST:
                if (resultCode == RESULT_OK) {
                    addtoplay(schemaUri);
                }
                finishHandler();
                break;
            case GOTO_VIEW_LOGIN_REQUEST:
                goToView(schemaUri);
                finishHandler();
                break;
            case GOTO_VIEW_HQ_REQUEST:
                switchHQ(schemaUri);
                finishHandler();
                break;
            case PLAYCHANNEL_LOGIN_REQUEST:
                if (resultCode == RESULT_OK) {
                    playchannel(schemaUri);
                }
                finishHandler();
                break;
            case FOLLOW_LOGIN_REQUEST:
                if (resultCode == RESULT_OK) {
                    playfollow(schemaUri);
                }
                finishHandler();
                break;
            default:
                break;
        }
    }

    // melnolin://opasslogin?returl=[返回網址]
    private void opasslogin(Uri schemaUri) {
        // The user id and ticket go only to a return address on the host of the OPASS page.
        if (!TextUtils.equals(Uri.parse(String.valueOf(schemaUri.getQueryParameter("returl"))).getHost(),
                Uri.parse(MelnolinApiHelper.getRequestUrl(this, "opass")).getHost())) {
            // On a host mismatch the activity closes with no toast, and the user id and ticket are
            // never built into a URL.
            finishHandler();
            return;
        }
        if (MelnolinAccountManager.getInstance().isValidUser()) {
            String redirectUrl = schemaUri.getQueryParameter("returl");
            // Plain text before encryption: "from=android&userid=<uid>&ticket=<ticket>". It is
            // passed through MelnolinEncryptor and appended as "?q=<encrypted>" to the returl
            // value.
            String parameters = "from=android";
            parameters += "&userid=" + MelnolinAccountManager.getInstance().getUid() + "&ticket=" + MelnolinAccountManager.getInstance().getTicket();
            redirectUrl += "?q=" + MelnolinEncryptor.encrypt(parameters);
            Intent intent = new Intent(this, OPassWebViewActivity.class);
            intent.putExtra("webViewTitle", "O PASS");
            intent.putExtra("webViewUrl", redirectUrl);
            // CLEAR_TOP brings an existing OPassWebViewActivity forward and removes any activities
            // above it, instead of stacking a second copy.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

            startActivity(intent);
            Log.i(TAG, "redirectUrl:" + schemaUri.getQueryParameter("returl"));
            finishHandler();
        } else {
            Intent intent = new Intent(this, LoginActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.setAction("AUTO_ACTION");
            // This activity stays open here; opassloginOnResult builds the same redirect once
            // LoginActivity returns.
            startActivityForResult(intent, OPASS_LOGIN_REQUEST);
        }
    }

    /**
     * Repeats the redirect building in opasslogin after the login round trip, reading returl again
     * from the stored schemaUri. A cancelled login, or one that leaves no valid user, only shows
     * the members-only toast.
     */
    private void opassloginOnResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            if (MelnolinAccountManager.getInstance().isValidUser()) {
                String redirectUrl = schemaUri.getQueryParameter("returl");
                String parameters = "from=android";
                parameters += "&userid=" + MelnolinAccountManager.getInstance().getUid() + "&ticket=" + MelnolinAccountManager.getInstance().getTicket();
                redirectUrl += "?q=" + MelnolinEncryptor.encrypt(parameters);
                Intent intent = new Intent(this, OPassWebViewActivity.class);
                intent.putExtra("webViewTitle", "O PASS");
                intent.putExtra("webViewUrl", redirectUrl);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                Log.i(TAG, "redirectUrl:" + schemaUri.getQueryParameter("returl"));
                startActivity(intent);
            } else {
                // not login
                Toast.makeText(this, "請先登入會員，才能使用本功能喔。", Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this, "請先登入會員，才能使用本功能喔。", Toast.LENGTH_LONG).show();
        }
    }

    // melnolin://addtoplay?songid=[歌曲ID]&ed=0
    // melnolin://addtoplay?albumid=[專輯ID]&ed=0
    // melnolin://addtoplay?playlistid=[播放清單ID]&ed=0
    private void addtoplay(Uri schemaUri) {
        if (!TextUtils.isEmpty(schemaUri.getQueryParameter("ed"))) {
            report(schemaUri.getQueryParameter("ed"), MelnolinAccountManager.getInstance().isFreeUser() ? "" : MelnolinAccountManager.getInstance().getUid());
        }
        // The auth string is placed directly in front of each ID parameter, with no separator
        // added here, e.g. getAuthIdString() + "songid=123".
        String param = MelnolinAccountManager.getInstance().getAuthIdString();
        if (!TextUtils.isEmpty(schemaUri.getQueryParameter("songid"))) {
            SongInfoApi service = new SongInfoApi(this,SongInfoApi.TAG_SONGINFO);
            service.setApiCallback(new SongInfoApi.Callback() {
                @Override
                public void onCompleted(SongInfoApi.Result result, MelnolinRESTTask.Response response) {
                    if (response.getError() != null) {
                        errorHandler();
                    }
                    // A non-null song list replaces the play queue starting at index 0 and opens
                    // the player screen; this callback then finishes the activity.
                    if (result.getSongList() != null) {
                        MediaPlayerHelper.playNewList(MediaPlayerService.ACTION_PLAY_NEW_LIST, SchemaHandlerActivity.this, result.getSongList(), 0);
                        MediaPlayerHelper.openPlayerActivity(SchemaHandlerActivity.this);
                        finishHandler();
                    }

                }
            });
            service.execute(param + "songid="+schemaUri.getQueryParameter("songid"));


        } else if (!TextUtils.isEmpty(schemaUri.getQueryParameter("albumid"))) {
            AlbumInfoApi apiService = new AlbumInfoApi(this);
            apiService.setApiCallback(new AlbumInfoApi.Callback() {
                @Override
                public void onCompleted(AlbumInfoApi.Result result, MelnolinRESTTask.Response response) {
                    if (response.getError() != null) {
                        errorHandler();
                    }
                    // An album result plays album.getSongList() the same way the song and playlist
                    // cases play their lists.
                    if (result.album != null) {
                        MediaPlayerHelper.playNewList(MediaPlayerService.ACTION_PLAY_NEW_LIST, SchemaHandlerActivity.this, result.album.getSongList(), 0);
                        MediaPlayerHelper.openPlayerActivity(SchemaHandlerActivity.this);
                        finishHandler();
                    }
                }
            });
            apiService.execute(param + "albumid="+schemaUri.getQueryParameter("albumid"));
        } else if (!TextUtils.isEmpty(schemaUri.getQueryParameter("playlistid"))) {
            // Playlists use SongInfoApi again, with the playlist tag in place of the song tag, so
            // the same Result.getSongList() callback shape serves both cases.
            SongInfoApi service = new SongInfoApi(this,SongInfoApi.TAG_PALYLIST_INFO);
            service.setApiCallback(new SongInfoApi.Callback() {
                @Override
                public void onCompleted(SongInfoApi.Result result, MelnolinRESTTask.Response response) {
                    if (response.getError() != null) {
                        errorHandler();
                    }
                    if (result.getSongList() != null) {
                        MediaPlayerHelper.playNewList(MediaPlayerService.ACTION_PLAY_NEW_LIST, SchemaHandlerActivity.this, result.getSongList(), 0);
                        MediaPlayerHelper.openPlayerActivity(SchemaHandlerActivity.this);
                        finishHandler();
                    }
                }
            });
            service.execute(param + "playlistid="+schemaUri.getQueryParameter("playlistid"));
        } else {
            // An addtoplay link with none of the three IDs shows the unsupported-protocol toast
            // and then goes through errorHandler.
            Toast.makeText(this, "暫不支援的Omusic協定", Toast.LENGTH_LONG).show();
            errorHandler();
        }
    }

    // melnolin://goto?view=context
    // melnolin://goto?view=cdarea
    // melnolin://goto?view=new
    // melnolin://goto?view=rank
    // melnolin://goto?view=opass
    // melnolin://goto?view=radio
    private void goToView(Uri schemaUri) {
        Log.e(TAG, "goToView() uri:" + schemaUri.toString());

        if ("context".equals(schemaUri.getQueryParameter("view"))) {
            Intent intent = new Intent(this, OLifeActivity.class);
            execIntent(intent);
        } else if ("cdarea".equals(schemaUri.getQueryParameter("view"))) {
            Intent intent = new Intent(this, LoselessListActivity.class);
            execIntent(intent);
        } else if ("new".equals(schemaUri.getQueryParameter("view"))) {
            if (!TextUtils.isEmpty(schemaUri.getQueryParameter("kind"))) {
                String kind = schemaUri.getQueryParameter("kind");
                switchNewSongChildPage(kind);
            } else {
                Intent intent = new Intent(this, ListenFirstActivity.class);
                execIntent(intent);
            }
        } else if ("rank".equals(schemaUri.getQueryParameter("view"))) {
            if (!TextUtils.isEmpty(schemaUri.getQueryParameter("kind"))) {
                Log.v(TAG, "goToView() extUtils.isEmpty");
                String kind = schemaUri.getQueryParameter("kind");
                switchHotSongChildPage(kind);
            } else {
                Log.v(TAG, "goToView() new Intent");
                Intent intent = new Intent(this, HotListActivity.class);
                execIntent(intent);
            }
        } else if ("opass".equals(schemaUri.getQueryParameter("view"))) {
            // The opass view checks isValidUser on top of the isOpened gate in onCreate. Without a
            // valid user it shows a members-only toast and exits through errorHandler.
            if (MelnolinAccountManager.getInstance().isValidUser()) {
                Intent intent = new Intent(this, OPassWebViewActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.putExtra("webViewTitle", "OPASS");
                // The page opened is the configured "opass" request URL itself, with no user
                // parameters added, unlike the opasslogin path.
                intent.putExtra("webViewUrl", MelnolinApiHelper.getRequestUrl(this, "opass"));
                startActivity(intent);
                finishHandler();
            } else {
                Toast.makeText(this, "OPASS協定，需先登入會員才能使用", Toast.LENGTH_LONG).show();
                errorHandler();
            }
        } else if ("radio".equals(schemaUri.getQueryParameter("view"))) {
            Intent intent = new Intent(this, MusicStationActivity.class);
            execIntent(intent);
        } else if ("mv".equals(schemaUri.getQueryParameter("view"))) {
            Intent intent = new Intent(this, MVListActivity.class);
            execIntent(intent);
        } else {
            Toast.makeText(this, "暫不支援的Omusic協定", Toast.LENGTH_LONG).show();
            errorHandler();
        }

    }

    /**
     * Sends a one-way "pns_sms_log" call and ignores its result. Example: eventid "5" for a free
     * user gives "from=android&userid=&eventid=5&type=0&".
     */
    private void report(String eventid, String uid) {

        NoCallbackApi apiTask = new NoCallbackApi(this,"pns_sms_log");
        String param = "from=android&userid="+uid+"&eventid="+eventid+"&type=0&";
        apiTask.execute(param);
        Log.d(TAG, "report: " + param);
    }

    private void addplaylist(Uri schemaUri) {
        if (!TextUtils.isEmpty(schemaUri.getQueryParameter("ed"))) {
            report(schemaUri.getQueryParameter("ed"), MelnolinAccountManager.getInstance().isFreeUser() ? "" : MelnolinAccountManager.getInstance().getUid());
        }
        MelnolinAccountManager.getInstance().getAuthIdString();
        if (!TextUtils.isEmpty(schemaUri.getQueryParameter("songid"))) {
        } else if (!TextUtils.isEmpty(schemaUri.getQueryParameter("albumid"))) {

        } else if (!TextUtils.isEmpty(schemaUri.getQueryParameter("playlistid"))) {
        }
    }

    /**
     * Loads the channel before playing it. Playback starts only when the API returns no error and
     * a non-empty song list. It then plays the station by ID with the returned channel title, and
     * an empty list only shows a playback-failed toast.
     */
    private void playchannel(Uri schemaUri) {
        if (!TextUtils.isEmpty(schemaUri.getQueryParameter("channelid"))) {
            final String channelid = schemaUri.getQueryParameter("channelid");
            ChannelApi service = new ChannelApi(this);
            service.setChannelApiCallback(new ChannelApi.Callback() {
                @Override
                public void onCompleted(ChannelApi.Result result, MelnolinRESTTask.Response response) {
                    if (response.getError() == null) {
                        if (result.channelSongArrayList != null && result.channelSongArrayList.size() > 0) {
                            //播放啟動
                            MediaPlayerHelper.playOnStation(SchemaHandlerActivity.this, channelid, result.channel_title);
                            finishHandler();
                        } else {
                            Toast.makeText(getApplicationContext(), "播放失敗，請稍候再試", Toast.LENGTH_LONG).show();
                        }
                    } else {
                        errorHandler();
                    }
                }
            });
            // Unlike the addtoplay requests, this parameter string ends with "&" after the channel
            // id.
            service.execute(MelnolinAccountManager.getInstance().getAuthIdString() + "channelid=" + channelid + "&");
        } else {
            Toast.makeText(this, "暫不支援的Omusic協定", Toast.LENGTH_LONG).show();
            errorHandler();
        }
    }

    /**
     * Starts playback of a followed user's stream from the userid parameter, with an empty title.
     * The call is synchronous, and the caller finishes the activity afterwards.
     */
    private void playfollow(Uri schemaUri) {
        if (!TextUtils.isEmpty(schemaUri.getQueryParameter("userid"))) {
            String followId = schemaUri.getQueryParameter("userid");
            MediaPlayerHelper.playOnFollowing(this, followId, "");
        } else {
            Toast.makeText(this, "暫不支援的Omusic協定", Toast.LENGTH_LONG).show();
            errorHandler();
        }
    }

    // MelnolinNew melnolin://gotoHQ?type=0&kind=3
    // MelnolinNew melnolin://gotoHQ?type=1&kind=0
    private void switchHQ(Uri schemaUri) {
        if (!TextUtils.isEmpty(schemaUri.getQueryParameter("type")) && !TextUtils.isEmpty(schemaUri.getQueryParameter("kind"))) {
            final String type = schemaUri.getQueryParameter("type");
            final String kind = schemaUri.getQueryParameter("kind");
            HQAreaApi service = new HQAreaApi(this);
            service.setApiCallback(new HQAreaApi.Callback() {
                @Override
                public void onCompleted(HQAreaApi.Result result, MelnolinRESTTask.Response response) {
                    if (response.getError() != null) {
                        Log.e(TAG, "[DeBug] HQAreaApi error: " + response.getError().getErrorMessage());
                    } else {
                        HQAreaApi.Item item = result.getItem(type, kind);
                        if (item != null) {
                            Intent intent = new Intent(SchemaHandlerActivity.this, LoselessListActivity.class);
                            startActivity(intent);
                            // Three targets. type=1 with kind=0 opens an album list of
                            // "hq_playlist" with "type=1". type=0 with kind=99 opens a song list
                            // of "hq_rank_list" with "kind=99". Any other pair, e.g.
                            // type=0&kind=3, opens an album list with
                            // "kind=<item.kind>&type=album&".
                            if ("1".equals(type) && "0".equals(kind)) {
                                Bundle bundle = new Bundle();
                                bundle.putString("REQUEST_TAG", "hq_playlist");
                                bundle.putString("REQUEST_PARAM", "type=1");
                                bundle.putString("PARSER_TAG", "album");
                                bundle.putString(getString(R.string.TITLE_KEY), item.title);
                                bundle.putBoolean(MelnolinTracker.Screen_key_isFromLoselessHot, true);
                                // Each of the three bundles sets ARG_FILE_TYPE to 2, and each uses
                                // the matched item's title as the screen title.
                                bundle.putInt("ARG_FILE_TYPE", 2);
                                BaseService.switchUI(SchemaHandlerActivity.this, AlbumListActivity.class, bundle);//轉至album一覽
                                finishHandler();
                            } else if ("0".equals(type) && "99".equals(kind)) {
                                Bundle bundle = new Bundle();
                                bundle.putString("REQUEST_TAG", "hq_rank_list");
                                bundle.putString("REQUEST_PARAM", "kind=" + kind);
                                bundle.putString("PARSER_TAG", "song");
                                bundle.putString(getString(R.string.TITLE_KEY), item.title);
                                bundle.putInt("ARG_FILE_TYPE", 2);
                                BaseService.switchUI(SchemaHandlerActivity.this, SongListActivity.class, bundle);//轉至專輯song一覽
                                finishHandler();
                            } else {
                                Bundle bundle = new Bundle();
                                bundle.putString("REQUEST_TAG", "hq_rank_list");
                                bundle.putString("REQUEST_PARAM", "kind=" + item.kind + "&type=album&");
                                bundle.putString("PARSER_TAG", "album");
                                bundle.putString(getString(R.string.TITLE_KEY), item.title);
                                // Only this fallback case sets the isFromLoseless tracker flag;
                                // the type=1 case sets isFromLoselessHot, and the rank song list
                                // sets neither.
                                bundle.putBoolean(MelnolinTracker.Screen_key_isFromLoseless, true);
                                bundle.putInt("ARG_FILE_TYPE", 2);
                                BaseService.switchUI(SchemaHandlerActivity.this, AlbumListActivity.class, bundle);//轉至專輯HQ一覽
                                finishHandler();
                            }

                        }
                    }
                }
            });

            // The HQ request sends only the auth string; type and kind are matched locally against
            // the returned items, not sent to the server.
            String param = MelnolinAccountManager.getInstance().getAuthIdString();
            service.execute(param);
        } else {
            Toast.makeText(this, "暫不支援的Omusic協定", Toast.LENGTH_LONG).show();
            errorHandler();
        }

    }

    private void AddCollect(Uri schemaUri) {
    }

    private void delCollect(Uri schemaUri) {
    }

    /**
     * Looks up kind among the ListenFirstService pin items. Id "99" gets a song list of
     * "type=playlist_pre" with action AUTO_SWITCH_SONG. Any other match, e.g. kind "5", gets
     * "type=playlist_album&kind=5" with action AUTO_SWITCH_ALBUM. When nothing matches, the bundle
     * is empty and no action is set, so the plain first-listen screen opens.
     */
    private void switchNewSongChildPage(String kind) {
        Intent intent = new Intent(this, ListenFirstActivity.class);
        Bundle bundle = new Bundle();
        ArrayList<PinItem> idMapType = new ListenFirstService(this).getList();
        // The loop does not stop at a match; if ids repeated, the last matching item would
        // overwrite the earlier bundle entries.
        for (PinItem id : idMapType) {
            if (TextUtils.equals(id.getId(), kind)) {
                if ("99".equals(id.getId())) {
                    bundle.putString("REQUEST_TAG", "online_playlist");
                    bundle.putString("REQUEST_PARAM", "type=playlist_pre");
                    bundle.putString("PARSER_TAG", "song");
                    bundle.putString(getString(R.string.TITLE_KEY), id.getSubTitle());
                    bundle.putString(getString(R.string.ID_KEY), id.getId());
                    bundle.putInt(getString(R.string.TYPE_KEY), 1);
                    intent.setAction("AUTO_SWITCH_SONG");
                } else {
                    bundle.putString("REQUEST_TAG", "online_playlist");
                    bundle.putString("REQUEST_PARAM", "type=playlist_album&kind=" + id.getId());
                    bundle.putString("PARSER_TAG", "album");
                    bundle.putString(getString(R.string.TITLE_KEY), id.getSubTitle());
                    bundle.putString(getString(R.string.ID_KEY), id.getId());
                    bundle.putInt(getString(R.string.TYPE_KEY), 1);
                    intent.setAction("AUTO_SWITCH_ALBUM");
                }
            }
        }
        intent.putExtras(bundle);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finishHandler();
    }

    /**
     * Works like switchNewSongChildPage for rank lists, always with
     * "type=playlist_rank&kind=<id>", a song parser and TYPE_KEY 2. The title for the hot list
     * screen is the subtitle with a fixed daily-chart suffix. The AUTO_SWITCH action is set even
     * when no item matches and the bundle stays empty.
     */
    private void switchHotSongChildPage(String kind) {
        Intent intent = new Intent(this, HotListActivity.class);
        Log.d(TAG, "switchHotSongChildPage()");
        Bundle bundle = new Bundle();
        ArrayList<PinItem> idMapType = HotListService.getInstance(this).getList();
        for (PinItem id : idMapType) {
            if (TextUtils.equals(id.getId(), kind)) {
                bundle.putString("REQUEST_TAG", "online_playlist");
                bundle.putString("REQUEST_PARAM", "type=playlist_rank&kind=" + id.getId());
                bundle.putString("PARSER_TAG", "song");
                bundle.putString(getString(R.string.TITLE_KEY), id.getSubTitle());
                bundle.putString(getString(R.string.ID_KEY), id.getId());
                bundle.putInt(getString(R.string.TYPE_KEY), 2);
                bundle.putString("titleFromHotListActivity", id.getSubTitle() + "日榜單");
            }
        }
        intent.putExtras(bundle);
        intent.setAction("AUTO_SWITCH");
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finishHandler();
    }

    /**
     * Starts the target in a new, cleared task but does not finish this activity; its goToView
     * callers rely on onCreate or onActivityResult to call finishHandler afterwards.
     */
    private void execIntent(Intent i) {
        i.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(i);
    }
}
