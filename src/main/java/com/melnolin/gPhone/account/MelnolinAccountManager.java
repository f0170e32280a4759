/*
 * Keeps the app's single active account and answers login, plan and play-limit questions from it.
 * init installs an anonymous default account and subscribes to login changes; each change copies
 * AccountManager2's account into a new Account and sends a local broadcast with the uid and state,
 * which AccountHelper's receiver relays to its listener. logout broadcasts CLOSED, signs out of
 * FET and Facebook, clears the "prefs" file and falls back to the anonymous account. Plan checks
 * read payTypeId, play limits combine it with the tracker's daily count and the mobile_free
 * switch, and list limits parse numbers from MelnolinApiHelper's key table. init must run before
 * any method that reads activeAccount.
 */
package com.melnolin.gPhone.account;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.facebook.Session;
import com.melnolin.account.AccountManager2;
import com.melnolin.account.MonitorLoginState;
import com.fet.csp.android.login.CSPLogin;
import com.melnolin.gPhone.MelnolinSharedPreferences;
import com.melnolin.MelnolinApi.MelnolinApiHelper;
import com.melnolin.provider.PlaylistContract;
import app.sync.SyncHelper;
import com.melnolin.gPhone.util.Log;

import java.util.UUID;

public class MelnolinAccountManager {
    private static final String PREFS_NAME = "prefs";
    private static final String TAG = MelnolinAccountManager.class.getName();
    /**
     * BROADCAST_ACCOUNT_CHANGED is the action AccountHelper registers for; ACCOUNT_UID and
     * ACCOUNT_STATE equal the literal extra keys notifyAccountStateChanged writes, so changing one
     * side alone stops the receiver from finding them.
     */
    public static final String BROADCAST_LOGIN_PROGRESS = "BROADCAST_LOGIN_PROGRESS",
            BROADCAST_ACCOUNT_CHANGED = "accountStateChanged",
            ACCOUNT_STATE = "accountState",
            ACCOUNT_UID = "uid";

    // 試用版一天播放的完整歌曲數,超過則使用播放限制時間
    private static final int FREE_USER_FULL_SONG_LIMIT = 5;

    public static enum LoginType {
        FET, FACEBOOK, EMAIL, FREE;

        /**
         * Numbers follow declaration order, 0 for FET up to 3 for FREE, so this reverses the
         * ordinal() that saveActiveAccount stores; any other number returns null.
         */
        public static LoginType fromInteger(int x) {
            switch (x) {
                case 0:
                    return FET;
                case 1:
                    return FACEBOOK;
                case 2:
                    return EMAIL;
                case 3:
                    return FREE;
            }
            return null;
        }
    }

    public static enum AccountState {
        CREATED, OPENING, OPENED, CLOSED_LOGIN_FAILED, OFFLINE, CLOSED;

        /**
         * Returns null outside 0 to 5. OPENED is 2 both here and as its ordinal, which is the
         * value openActiveAccountFromCache needs to read back.
         */
        public static AccountState fromInteger(int x) {
            switch (x) {
                case 0:
                    return CREATED;
                case 1:
                    return OPENING;
                case 2:
                    return OPENED;
                case 3:
                    return OFFLINE;
                case 4:
                    return CLOSED;
                case 5:
                    return CLOSED_LOGIN_FAILED;
            }
            return null;
        }
    }

    /**
     * Created on the first getInstance call; every caller shares it and its active account.
     */
    private static MelnolinAccountManager _instance = null;

    private static CSPLogin csp = null;

    /**
     * Null until init or setActiveAccount runs; followLogin and logout replace the whole object,
     * while doOffline and logout also change the state of the current one.
     */
    private Account activeAccount;

    /**
     * Read from the key table (MelnolinApiHelper) on first use and then kept for the life of the singleton, including
     * across logout.
     */
    private String mobileFreeState = null;
    /**
     * Cached the same way as mobileFreeState, holding the raw string behind getFreemiumGap.
     */
    private String mFreemiumGap = null;

    public class Account {
        public String uid = "";
        public String lastLoginTime = "";
        public long lastLoginTimestamp;

        public String ticket = "";
        public String nickname = "";
        public String nickname1 = "";
        public String payTypeId = "";
        public String payTypeName = "";
        public String payDue = "";

        public String fetPaidType = "";
        public String fetSubType = "";

        public String sessionId = "";
        public String facebookAccessToken = "";
        public String facebookId = "";
        public String bonusSum = "";

        public LoginType loginType;
        public AccountState accountState;

        /**
         * Anonymous account: uid from the stored device id, FREE login, CLOSED state, default
         * labels and an empty payTypeId, so isFreeUser is true for it.
         */
        public Account(Context c) {
            uid = getFakeUserID(c);
            loginType = LoginType.FREE;
            accountState = AccountState.CLOSED;
            nickname = "未登入";
            nickname1 = "未登入";
            payTypeName = "未登入";
            payDue = "已到期";
            payTypeId = "";
        }

        public Account(Context c, LoginType loginType) {
            uid = getFakeUserID(c);
            this.loginType = loginType;
            accountState = AccountState.CLOSED;
            nickname = "未登入";
            nickname1 = "未登入";
            payTypeName = "未登入";
            payDue = "已到期";
            payTypeId = "";
        }

        /**
         * Uses the given uid, so unlike the other two constructors it never reads or creates the
         * stored anonymous id.
         */
        public Account(Context c, LoginType loginType, String uid) {
            this.uid = uid;
            this.loginType = loginType;
            accountState = AccountState.CLOSED;
            nickname = "未登入";
            nickname1 = "未登入";
            payTypeName = "未登入";
            payDue = "已到期";
            payTypeId = "";
        }

        public AccountState getState() {
            return accountState;
        }

        public void setState(AccountState st) {
            this.accountState = st;
        }

        public boolean isOpened() {
            return accountState == AccountState.OPENED;
        }
    }

    private MelnolinAccountManager() {
    }

    public static MelnolinAccountManager getInstance() {
        if (_instance == null) {
            _instance = new MelnolinAccountManager();
        }
        return _instance;
    }

    /**
     * Must be called before anything reads activeAccount; the login callback ignores its arguments
     * and rereads AccountManager2 on every change.
     */
    public void init(Context context) {
        // start with a default (not logged in) account
        this.setActiveAccount(new Account(context));
        // the program's login (AccountManager2) broadcasts each login, logout and going offline
        new MonitorLoginState(context, (uid, state, bundle) -> followLogin(context));
    }

    /**
     * Takes the account that the program's login holds: its uid, ticket, names, login type, plan
     * and state, then tells the older screens.
     */
    private void followLogin(Context context) {
        // LoginType.valueOf and AccountState.valueOf map by name, so the login library's enum
        // constants must carry the same names as these enums or valueOf throws
        // IllegalArgumentException. sessionId, fetPaidType, fetSubType, lastLoginTime and bonusSum
        // are not copied and keep their empty defaults.
        AccountManager2 login = AccountManager2.getInstance();
        Account account = new Account(context, LoginType.valueOf(login.getLoginType().name()), login.getUid());
        account.ticket = login.getTicket();
        account.nickname = login.getNickname();
        account.nickname1 = login.getNickname1();
        account.payTypeId = login.getPayTypeId();
        account.payTypeName = login.getPayTypeName();
        account.payDue = login.getPayDue();
        account.facebookAccessToken = login.getFacebookAccessToken();
        account.facebookId = login.getFacebookId();
        account.accountState = AccountState.valueOf(login.getLoginState().name());
        // The account is set before the broadcast so receivers calling getInstance() already see
        // the new uid and state.
        this.setActiveAccount(account);
        this.notifyAccountStateChanged(context);
    }

    private void closeAndClearCache(Context context) {
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // clear() drops every key saveActiveAccount wrote and commit() writes synchronously, so a
        // later openActiveAccountFromCache finds no state and returns null.
        settings.edit().clear().commit();
    }

    public void doOffline(Context context) {
        // Changes the current account in place: uid and plan stay, only the state that gets
        // broadcast changes.
        this.activeAccount.setState(AccountState.OFFLINE);
        this.notifyAccountStateChanged(context);
    }

    private void fbLogout(Context context) {
        // Closes the current session first, then reopens any cached session so its stored token is
        // cleared as well.
        Session session = Session.getActiveSession();
        if (session != null) {
            session.closeAndClearTokenInformation();
        }
        session = Session.openActiveSessionFromCache(context);
        if (session != null)
            session.closeAndClearTokenInformation();
    }

    private void fetLogout(Context context) {
        // A new CSPLogin is made for each logout and kept in the static field.
        csp = new CSPLogin(context);
        csp.doLogout();
    }

    public void logout(Context context) {
        Log.d(TAG, "" + activeAccount.uid + " account Logout...");

        // force close account manager
        this.activeAccount.accountState = AccountState.CLOSED;
        notifyAccountStateChanged(context);

        // close fet login
        fetLogout(context);

        // close fb login
        fbLogout(context);

        // reset Account
        closeAndClearCache(context);
        // The reset account goes back to the stored anonymous uid; this change is not broadcast.
        this.setActiveAccount(new Account(context));

        // sync process stop
        SyncHelper.cancelSync();

        // refresh my playlist view holder
        Cursor cursor = context.getContentResolver().query(PlaylistContract.CONTENT_URI,
                null, null, null, null);
        // The cursor is closed straight away; its rows are not read.
        if (cursor != null) {
            cursor.close();
        }
    }

    public void notifyAccountStateChanged(Context context, Bundle bundle) {
        Intent intent = new Intent(BROADCAST_ACCOUNT_CHANGED);
        intent.putExtra("uid", this.activeAccount.uid);
        intent.putExtra("accountState", this.activeAccount.getState());
        // putExtras runs after uid and state are set, so a bundle holding a "uid" or
        // "accountState" key overrides them.
        intent.putExtras(bundle);
        LocalBroadcastManager.getInstance(context).
                sendBroadcast(intent);
    }

    public void notifyAccountStateChanged(Context context) {
        notifyAccountStateChanged(context, new Bundle());
    }

    public void saveActiveAccount(Context context) {
        // Only logs a warning; the account is saved whatever its state.
        if (this.activeAccount.accountState != AccountState.OPENED) {
            Log.w(TAG, "Try to save an account which is not OPENED!");
        }
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();

        editor.putString("uid", this.activeAccount.uid);
        editor.putString("lastLoginTime", this.activeAccount.lastLoginTime);
        editor.putString("sessionId", this.activeAccount.sessionId);
        editor.putString("nickname", this.activeAccount.nickname);
        editor.putString("nickname1", this.activeAccount.nickname1);
        editor.putString("payTypeId", this.activeAccount.payTypeId);
        editor.putString("payTypeName", this.activeAccount.payTypeName);
        editor.putString("payDue", this.activeAccount.payDue);
        editor.putString("fetSubType", this.activeAccount.fetSubType);
        editor.putString("fetPaidType", this.activeAccount.fetPaidType);
        // State and login type are stored as ordinals and read back through fromInteger. ticket,
        // lastLoginTimestamp and bonusSum are not stored, so a restored account has an empty
        // ticket.
        editor.putInt("loginType", this.activeAccount.loginType.ordinal());
        editor.putInt("accountState", this.activeAccount.accountState.ordinal());
        editor.putString("facebookAccessToken", this.activeAccount.facebookAccessToken);
        editor.putString("facebookId", this.activeAccount.facebookId);

        // 將先前所有的儲存內容, 進行儲存
        editor.commit();

        Log.v(TAG, "Save Account: uid=" + this.activeAccount.uid +
                ", accountState=" + this.activeAccount.accountState.toString()
                + ", loginType=" + this.activeAccount.loginType.toString() +
                ",lastLoginTime=" + this.activeAccount.lastLoginTime +
                ",nickname=" + this.activeAccount.nickname + ", payTypeId=" + this.activeAccount.payTypeId
                + ", payTypeName=" + this.activeAccount.payTypeName
                + ", payDue=" + this.activeAccount.payDue
        );
    }

    public Account openActiveAccountFromCache(Context context) {
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // Building this Account calls getFakeUserID, which may create and store the anonymous id
        // even though uid is overwritten below.
        Account tempAct = new Account(context);

        tempAct.loginType = LoginType.fromInteger(settings.getInt("loginType", LoginType.FREE.ordinal()));
        // A missing key defaults to CREATED, so with nothing saved the method returns null.
        tempAct.accountState = AccountState.fromInteger(settings.getInt("accountState", AccountState.CREATED.ordinal()));
        tempAct.uid = settings.getString("uid", "");
        tempAct.lastLoginTime = settings.getString("lastLoginTime", "");
        tempAct.sessionId = settings.getString("sessionId", "");
        tempAct.nickname = settings.getString("nickname", "");
        tempAct.nickname1 = settings.getString("nickname1", "");
        tempAct.payTypeId = settings.getString("payTypeId", "");
        tempAct.payTypeName = settings.getString("payTypeName", "");
        tempAct.payDue = settings.getString("payDue", "");
        tempAct.fetSubType = settings.getString("fetSubType", "");
        tempAct.fetPaidType = settings.getString("fetPaidType", "");
        tempAct.facebookAccessToken = settings.getString("facebookAccessToken", "");
        tempAct.facebookId = settings.getString("facebookId", "");

        Log.v(TAG, "Restore Account: uid=" + tempAct.uid +
                ", accountState=" + tempAct.accountState.toString()
                + ", loginType=" + tempAct.loginType.toString() +
                ",lastLoginTime=" + tempAct.lastLoginTime +
                ",nickname=" + tempAct.nickname + ", payTypeId=" + tempAct.payTypeId
                + ", payTypeName=" + tempAct.payTypeName
                + ", payDue=" + tempAct.payDue
        );

        // Returns null unless the stored state maps to OPENED; the result is not made the active
        // account here.
        return tempAct.accountState == AccountState.OPENED ? tempAct : null;
    }

    // stored anonymous uid, created on first use
    private String getFakeUserID(Context ctx) {
        // The first call creates the id and stores it under "ARGS_UUID"; later calls return that
        // same value.
        String uid = MelnolinSharedPreferences.getString(ctx, "ARGS_UUID");
        if (TextUtils.isEmpty(uid)) {
            uid = NewFakeUserID();
            MelnolinSharedPreferences.putString(ctx, "ARGS_UUID", uid);
        }

        return uid;
    }

    // random UUID without dashes (32 hex chars)
    private String NewFakeUserID() {
        UUID uuid = UUID.randomUUID();
        // UUID.toString gives 36 characters with four dashes; removing them leaves exactly 32 hex
        // digits, so substring keeps them all.
        return uuid.toString().replaceAll("[-]", "").substring(0, 32);
    }

    protected String GetSerialNumber(Context ctx) {
        TelephonyManager tManager = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
        // If getDeviceId throws, this fixed default is returned.
        String s = "12345678";
        try {
            s = tManager.getDeviceId();
        } catch (Exception e) {
        }
        return s;
    }

    /*
     *	判別使用者類型
     */
    public boolean isPaidUser() {
        // Paid means payTypeId is "1", "3" or "4", the same list AccountHelper.isPaidUser checks.
        // Any other non-empty value, such as "2", counts as unpaid, and an empty one counts as
        // free.
        return activeAccount.payTypeId.equals("1") ||
                activeAccount.payTypeId.equals("3") ||
                activeAccount.payTypeId.equals("4");
    }

    public boolean isValidUser() {
        return !TextUtils.isEmpty(activeAccount.payTypeId);
    }

    public boolean isFreeUser() {
        return TextUtils.isEmpty(activeAccount.payTypeId);
    }

    public boolean isUnpaidUser() {
        // True for a non-empty payTypeId outside the paid list.
        return !isPaidUser() && isValidUser();
    }

    public boolean allowDownload() {
        // Needs both an OPENED account and a paid plan, so a paid account that is OFFLINE gets
        // false.
        return activeAccount.accountState == AccountState.OPENED &&
                isPaidUser();
    }

    /*
    * 試用版準備開放使用者完整的聽 n 首完整歌曲(以當天日期為主)
    * 超過則使用播放限制時間
    */
    public boolean allowListenFullSong(Context context) {
        // 判斷用戶聽歌時間
        boolean isPlay = false;
        // The limit is 5 songs a day, or 0 when mobile_free is on. Paid users always pass, users
        // with an empty payTypeId never do, and unpaid users pass only while logged in and under
        // the limit. E.g. with freemium off, 4 songs today gives true and 5 gives false; with
        // freemium on the limit is 0, so only a count below zero would pass.
        int FREEMIUMER_FULL_SONG_LIMIT = 5;

        // 判別正確的完整歌曲數上限
        if (this.allowOpenMobileFreemium(context))
            FREEMIUMER_FULL_SONG_LIMIT = 0;

        if (isPaidUser()) {
            // 正版機制
            isPlay = true;
        } else if (isUnpaidUser() && isOpened()) {
            // 試用版(FREE User)或過期付費版(Expire Payment User)
            if (MelnolinTracker.getInstance(context).getTodayRecordCount() < FREEMIUMER_FULL_SONG_LIMIT)
                isPlay = true;
        }

        return isPlay;
    }

    /*
     * 已登入的未付費用戶在 freemium 且於 station 播放時可聽完整歌曲,
     * 其餘情況依 allowListenFullSong(context) 判斷
     */
    public boolean allowListenFullSong(Context context, boolean isOpenFreemiumAndPlayOnStation) {
        // && binds tighter than ?:, so this reads (unpaid && opened && flag) ? true :
        // allowListenFullSong(context); an unpaid logged-in user playing on a station with
        // freemium on gets true, and every other case falls through to the daily-limit check.
        return (isUnpaidUser() && isOpened()) &&
                isOpenFreemiumAndPlayOnStation ? true : allowListenFullSong(context);
    }

    /*
     *	判別超過今日最多的播放量
     */
    public boolean exceedTodayCount(Context context) {
        boolean exceed = false;
        int FREEMIUMER_FULL_SONG_LIMIT = 5;

        // 判別正確的完整歌曲數上限
        if (this.allowOpenMobileFreemium(context))
            FREEMIUMER_FULL_SONG_LIMIT = 0;

        // Unpaid users with freemium on never exceed. The else branch runs only with freemium off,
        // so there the limit is always 5 and exceeding means more than 5 songs today: 6 gives
        // true, 5 gives false. Paid and free users always get false.
        if (isUnpaidUser() && allowOpenMobileFreemium(context)) {
            exceed = false;
        } else if (isUnpaidUser()) {
            // 試用版(FREE User)或過期付費版(Expire Payment User)
            if (MelnolinTracker.getInstance(context).getTodayRecordCount() > FREEMIUMER_FULL_SONG_LIMIT)
                exceed = true;
        }

        return exceed;
    }

    /*
     *   判別超過今日最多的播放量-1
     */
    public boolean exceedTodayCountMinus1(Context context) {
        boolean exceed = false;
        int FREEMIUMER_FULL_SONG_LIMIT = 5;

        // 判別正確的完整歌曲數上限
        if (this.allowOpenMobileFreemium(context))
            FREEMIUMER_FULL_SONG_LIMIT = 0;

        // Same cases as exceedTodayCount but one song earlier: with a limit of 5 the check is a
        // count of at least 4, so 4 songs today already gives true.
        if (isUnpaidUser() && allowOpenMobileFreemium(context)) {
            exceed = false;
        } else if (isUnpaidUser()) {
            // 試用版(FREE User)或過期付費版(Expire Payment User)
            if (MelnolinTracker.getInstance(context).getTodayRecordCount() >= FREEMIUMER_FULL_SONG_LIMIT - 1)
                exceed = true;
        }

        return exceed;
    }

    /*
     *	取得超過最大歌曲數的使用者，已接收過通知
     */
    public boolean isExceedTodayCountNotified(Context context) {
        // The flag lives in AccountSharedPreferences and changes in this class only through
        // setExceedTodayCountNotified.
        return AccountSharedPreferences.getBoolean(context,
                "ARGS_TODAY_EXCEED_NOTIFIED");
    }

    /*
     *	設定超過最大歌曲數的使用者，已接收過通知
     */
    public void setExceedTodayCountNotified(Context context, boolean notified) {
        AccountSharedPreferences.putBoolean(context,
                "ARGS_TODAY_EXCEED_NOTIFIED", notified);
    }

    /*
     *	取得授權資訊 字串，from=android&ticket=%s&userid=%s&
     */
    public String getAuthIdString() {
        // Ticket and uid are inserted as they are, without URL encoding, and the trailing & lets
        // callers append more parameters. E.g. ticket "t1" and uid "u9" give
        // "from=android&ticket=t1&userid=u9&".
        return String.format("from=android&ticket=%s&userid=%s&",
                activeAccount.ticket, activeAccount.uid);
    }

    public AccountState getAccountState() {
        return activeAccount.accountState;
    }

    public boolean isClosed() {
        return activeAccount.accountState == AccountState.CLOSED;
    }

    public boolean isOpened() {
        return activeAccount.accountState == AccountState.OPENED;
    }

    public boolean isOffline() {
        return activeAccount.accountState == AccountState.OFFLINE;
    }

    public String getUid() {
        return activeAccount.uid;
    }

    public String getTicket() {
        return activeAccount.ticket;
    }

    public String getAccountName() {
        return activeAccount.nickname;
    }

    public void setActiveAccount(Account activeAccount) {
        this.activeAccount = activeAccount;
    }

    public Account getActiveAccount() {
        return activeAccount;
    }

    public int getPlayListAddSongLimit(Context context) {
        // Integer.valueOf throws NumberFormatException if the key table value is not a number.
        return Integer.valueOf(MelnolinApiHelper.getRequestUrl(context, "myplaylist_song"));
    }

    public boolean allowCreateNewPlayList(Context context, int mMenuSize) {
        int mMenuLimit = Integer.valueOf(MelnolinApiHelper.getRequestUrl(context, "myplaylist_menu"));
        // The check is inclusive: with a limit of 10, a size of 10 still passes. The song, album
        // and singer checks below work the same way.
        return mMenuSize <= mMenuLimit;
    }

    public boolean allowPlayListAddSong(Context context, int mSongSize) {
        int mMenuLimit = getPlayListAddSongLimit(context);
        return mSongSize <= mMenuLimit;
    }

    public boolean isFacebookBinded() {
        return !TextUtils.isEmpty(activeAccount.facebookId);
    }

    public boolean allowAddNewCollectAlbum(Context context, int size) {
        int limit = Integer.valueOf(MelnolinApiHelper.getRequestUrl(context, "collect_album_max"));
        return size <= limit;
    }

    public boolean allowAddNewCollectSinger(Context context, int size) {
        int limit = Integer.valueOf(MelnolinApiHelper.getRequestUrl(context, "collect_singer_max"));
        return size <= limit;
    }

    public boolean allowOpenMobileFreemium(Context context) {
        // mobile_free 為 "1" 時開放 freemium
        if (mobileFreeState == null) {
            // If the lookup returns null, nothing is cached and the value is fetched again on the
            // next call; any value other than "1" keeps freemium off.
            mobileFreeState = MelnolinApiHelper.getRequestUrl(context, "mobile_free");
        }
        return "1".equals(mobileFreeState);

    }

    // 取得 freemium 的間隔歌曲數 (mobile_free_song_number)
    public int getFreemiumGap(Context context) {
        if (mFreemiumGap == null) {
            mFreemiumGap = MelnolinApiHelper.getRequestUrl(context, "mobile_free_song_number");
        }
        // Cached lazily like mobileFreeState; Integer.valueOf throws NumberFormatException for a
        // non-numeric value.
        return Integer.valueOf(mFreemiumGap);
    }

    public int getSong_FILE_DEFAULT() {
        // Returns 1 for paid users and 0 for everyone else.
        if (isPaidUser())
            return 1;
        else
            return 0;
    }
}
