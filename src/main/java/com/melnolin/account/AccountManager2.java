/*
 * Gives the app one shared entry point to the signed-in account. A lazily created single instance
 * owns an AccountData, forwards getters and setters to it, and adds entitlement rules on top.
 * loadAccount must run before stored values are visible; until then the data object holds defaults
 * and an empty uid. Login results, purchase checks, going offline and logout change the data and
 * save it through AccountData.save, and goOffline and logout also broadcast the new login state.
 * Trial checks combine the pay type id and login state with today's record count from
 * SongRecordTracker. Collection limits are parsed from settings returned by
 * MelnolinApiHelper.getRequestUrl.
 */
package com.melnolin.account;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.CookieManager;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.tordenia.utility.FacebookUtility;
import com.melnolin.gPhone.BuildConfig;
import com.melnolin.MelnolinApi.MelnolinApiHelper;
import com.melnolin.Tracker.SongRecordTracker;
import com.melnolin.model.CheckBuy;
import com.melnolin.restapi.ConfirmApi;

import connectivity.ConnectivityChecks;
import notification.NotificationHelper;

public class AccountManager2 {
    private static final String LOG_TAG = "f";
    /**
     * The instance is never replaced; loadAccount only swaps its accountData.
     */
    private static AccountManager2 instance = null;

    /**
     * Passing null removes all WebView cookies without a completion callback; flush then writes
     * the emptied store to storage.
     */
    public static void clearCookies(Context context) {
        Log.d(LOG_TAG, "Using clearCookies code for API >=" + String.valueOf(Build.VERSION_CODES.LOLLIPOP_MR1));
        CookieManager.getInstance().removeAllCookies(null);
        CookieManager.getInstance().flush();
    }

    public static AccountManager2 getInstance() {
        if (null == instance)
            instance = new AccountManager2();

        return instance;
    }

    private AccountData accountData;

    /**
     * Getters return defaults until loadAccount runs, such as an empty uid and state CLOSED.
     */
    private AccountManager2() {
        accountData = new AccountData();
    }

    /**
     * Paid pay types always pass. Any other non-empty pay type passes only while OPENED and with
     * at most 5 records today: 5 gives true, 6 gives false. canUseTrialBelowLimit uses < 5
     * instead, so 5 records fails there.
     */
    public boolean canUseTrialOrPaid( Context context )
    {
        boolean result = false;

        if( this.isPaidType() )
        {
            result = true;
        }
        else if( this.hasPayTypeId() && this.isOpened() )
        {
            int todayRecordCount = SongRecordTracker.getTodayRecordCount( context );
            if( todayRecordCount <= 5 )
            {
                result = true;
            }
        }
        return result;
    }

    /**
     * Unsaved changes on the old data object are dropped. The new object takes its uid from
     * AppConfig, then restore overwrites the fields from the file.
     */
    public void loadAccount( Context context )
    {
        accountData = new AccountData( context );
        accountData.restore( context );
    }

    /**
     * uid, aicUid, login type and the two fet fields come from account, the rest from result, and
     * the state becomes OPENED. Each setter marks the data dirty, so the closing saveAccount
     * writes it. No broadcast is sent here.
     */
    public void applyConfirmResult(Context context, ConfirmApi.Result result, PrepareMelnolinAccount account)
    {
        this.setUid(account.userId);
        this.setLastLoginTime(result.serverTime);
        this.setLastLoginTimestamp(result.getServerTimestamp());
        this.setTicket(result.ticket);
        this.setNickname(result.nickname);
        this.setNickname1(result.nickname1);
        this.setPayTypeId(result.payTypeId);
        this.setPayTypeName(result.payTypeName);
        this.setPayDue(result.payDue);
        this.setFetPaidType(account.displayName);
        this.setFetSubType(account.avatarUrl);
        this.setLoginType(account.accountType);
        this.setLoginState(LoginState.OPENED);
        this.setFacebookAccessToken(result.facebookAccessToken);
        this.setFacebookId(result.facebookId);
        this.setBonusSum(result.bonusSum);
        this.setUserPicUrl(result.userPicUrl);
        this.setOpenAlbum( result.openAlbum );
        this.setAicUid( account.token );
        this.setMyPlaylistMenu( result.myPlaylistMenu );
        this.setMemberId( result.memberId );
        this.saveAccount(context);
    }

    /**
     * Order matters. Once the file is cleared, loadAccount falls back to defaults, state CLOSED
     * with the AppConfig uid. The broadcast follows the reload, so receivers get that state rather
     * than the old one.
     */
    public void logout(Context context) {
        Log.d(LOG_TAG, accountData.getUid() + " account Logout...");
        accountData.clearPrefs(context);
        NotificationHelper.cancelAll(context);
        NotificationHelper.cancel(context, 1014919410);
        this.loadAccount(context);
        broadcastLoginState(context);
        this.resetCookies(context);
        FacebookUtility.logout();
    }

    /**
     * LocalBroadcastManager delivers only to receivers registered inside this app process. The
     * enum goes in as a Serializable extra under LOGIN_STATE.
     */
    public void broadcastLoginState(Context context) {
        Bundle bundle = new Bundle();

        Intent intent = new Intent("BROADCAST_LOGIN_STATE_CHANGED");
        intent.putExtra("uid", accountData.getUid());
        intent.putExtra("LOGIN_STATE", accountData.getLoginState());
        intent.putExtras(bundle);

        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    public boolean canUseTrialBelowLimit( Context context )
    {
        boolean result = false;

        if( this.isPaidType() )
        {
            result = true;
        }
        else if( this.hasPayTypeId() && this.isOpened() )
        {
            int todayRecordCount = SongRecordTracker.getTodayRecordCount( context );
            if( todayRecordCount < 5 )
            {
                result = true;
            }
        }
        return result;
    }

    /**
     * The limit comes from the myplaylist_song setting and is raised to 5000 only when
     * hasExtendedSongLimit returns true, which it does not. A count equal to the limit passes:
     * with limit 200, 200 passes and 201 fails.
     */
    public boolean isWithinSongLimit( Context context, int number )
    {
        boolean result = false;

        int limit = this.getPlaylistSongLimit( context );

        if( this.hasExtendedSongLimit() )
        {
            limit = 5000;
        }

        if( number <= limit )
        {
            result = true;
        }

        return result;
    }

    public boolean hasExtendedSongLimit()
    {
        return false;
    }

    public boolean hasNoPayTypeId()
    {
        boolean result = false;

        if( TextUtils.isEmpty(accountData.getPayTypeId()) )
            result = true;

        return result;
    }

    public boolean isClosed()
    {
        boolean result = false;

        if( accountData.getLoginState() == LoginState.CLOSED )
            result = true;

        return result;
    }

    public boolean isOffline()
    {
        boolean result = false;

        if( accountData.getLoginState() == LoginState.OFFLINE )
            result = true;

        return result;
    }

    /**
     * A count equal to the limit passes. A setting that is not a decimal integer makes
     * Integer.valueOf throw NumberFormatException to the caller.
     */
    public boolean canAddSongToPlaylist(Context context, int count)
    {
        boolean result = false;

        int limit = this.getPlaylistMenuLimit();
        Log.e( LOG_TAG, "getPlayListAddSongLimit 1:" + limit );

        // -1 means the limit was not set by the server, fall back to the API setting
        if(limit == -1)
        {
            limit = Integer.valueOf( MelnolinApiHelper.getRequestUrl( context, "myplaylist_menu" ) );
            Log.e( LOG_TAG, "getPlayListAddSongLimit 2:" + limit );
        }

        if( count <= limit )
        {
            result = true;
        }

        return result;
    }

    public boolean isOpened() {
        boolean result = false;

        if( accountData.getLoginState() == LoginState.OPENED )
            result = true;

        return result;
    }

    /**
     * Only the exact strings "1", "3" and "4" count as paid. "2" is a pay type id that is not
     * paid, so it goes through the trial checks.
     */
    public boolean isPaidType()
    {
        boolean result = false;

        if (accountData.getPayTypeId().equals("1") || accountData.getPayTypeId().equals("3") || accountData.getPayTypeId().equals("4")) {
            result = true;
        }

        return result;
    }

    public boolean hasPayTypeId()
    {
        boolean result = false;

        if( !TextUtils.isEmpty(accountData.getPayTypeId()) )
            result = true;

        return result;
    }

    /**
     * The limit stays 300 when collect_podcast_max is empty or fails to parse, since the exception
     * is caught before the assignment. With no setting, 300 passes and 301 fails.
     */
    public boolean allowAddNewPodcast( Context context, int number )
    {
        int limit = 300;
        try
        {
            String getPodcastLimit = MelnolinApiHelper.getRequestUrl( context, "collect_podcast_max" );
            if( !TextUtils.isEmpty( getPodcastLimit ) )
            {
                limit = Integer.valueOf( getPodcastLimit );
                Log.e( LOG_TAG, "allowAddNewPodcast limit: " + limit );
            }
            else
            {
                Log.e( LOG_TAG, "allowAddNewPodcast: default" );
            }
        }
        catch( Exception e )
        {
            e.printStackTrace();
        }

        return number <= limit;
    }

    /**
     * Only accounts without a pay type id are prompted, on counts divisible by 4: 0, 4 and 8
     * records give true, 5 gives false.
     */
    public boolean shouldShowPrompt( Context context )
    {
        boolean result = false;

        int todayRecordCount = SongRecordTracker.getTodayRecordCount( context );

        if( getInstance().hasNoPayTypeId() )
        {
            if( todayRecordCount % 4 == 0 )
            {
                result = true;
            }
        }

        return result;
    }

    /**
     * Past 5 records (6 or more) a non-paid account with a pay type id is expired. Login state is
     * not checked here, unlike the can-use checks.
     */
    public boolean isTrialExpired( Context context )
    {
        boolean result = false;

        if( !this.isPaidType() )
        {
            if( this.hasPayTypeId() )
            {
                int todayRecordCount = SongRecordTracker.getTodayRecordCount( context );
                if( todayRecordCount > 5 )
                {
                    result = true;
                }
            }
        }

        return result;
    }

    /**
     * With >= 4, counts 4 and 5 are nearing the end but still pass canUseTrialOrPaid; 6 or more is
     * both nearing and expired.
     */
    public boolean isTrialNearingEnd( Context context )
    {
        boolean result = false;

        if( !this.isPaidType() )
        {
            if( this.hasPayTypeId() )
            {
                int todayRecordCount = SongRecordTracker.getTodayRecordCount( context );
                if( todayRecordCount >= 4 )
                {
                    result = true;
                }
            }
        }

        return result;
    }

    public boolean isOpenedPaid()
    {
        boolean result = false;

        if( this.isOpened() )
        {
            if( this.isPaidType() )
            {
                result = true;
            }
        }

        return result;
    }

    /**
     * Unlike allowAddNewPodcast there is no default here. A collect_album_max setting that is not
     * a decimal integer throws NumberFormatException; withinSingerLimit and getPlaylistSongLimit
     * behave the same.
     */
    public boolean withinAlbumLimit( Context context, int number )
    {
        boolean result = false;
        int limit = Integer.valueOf( MelnolinApiHelper.getRequestUrl( context, "collect_album_max" ) );
        if( number <= limit )
        {
            result = true;
        }

        return result;
    }

    public boolean withinSingerLimit( Context context, int number )
    {
        boolean result = false;
        int limit = Integer.valueOf( MelnolinApiHelper.getRequestUrl( context, "collect_singer_max" ) );

        if( number <= limit )
        {
            result = true;
        }

        return result;
    }

    private void resetCookies( Context context )
    {
        clearCookies( context );
    }

    /**
     * Writes only if a setter ran since the last successful restore or save.
     */
    public void saveAccount( Context context )
    {
        this.accountData.save( context );
    }

    /**
     * The state is saved before receivers are told.
     */
    public void goOffline( Context context )
    {
        this.setLoginState( LoginState.OFFLINE );
        this.saveAccount( context );
        this.broadcastLoginState( context );
    }

    /**
     * Applies only when the stored uid equals the order id. It then copies product name, price and
     * pay URL into pay type id, pay type name and pay due, and saves. Exceptions are caught and
     * printed.
     */
    public void applyCheckBuy( Context context, CheckBuy checkBuy )
    {
        if( checkBuy == null )
            return;

        try
        {
            String uid = getInstance().getUid();
            if( uid.equals( checkBuy.getOrderId() ) )
            {
                getInstance().setPayTypeId( checkBuy.getProductName() );
                getInstance().setPayTypeName( checkBuy.getPrice() );
                getInstance().setPayDue( checkBuy.getPayUrl() );
                getInstance().saveAccount( context );
            }
        }
        catch( Exception e )
        {
            e.printStackTrace();
        }
    }

    public String getAicUid() {
        return accountData.getAicUid();
    }

    public String getFacebookAccessToken() {
        return accountData.getFacebookAccessToken();
    }

    public String getFacebookId() {
        return accountData.getFacebookId();
    }

    public String getFetPaidType() {
        return accountData.getFetPaidType();
    }

    public String getFetSubType() {
        return accountData.getFetSubType();
    }

    public String getLastLoginTime() {
        return accountData.getLastLoginTime();
    }

    public long getLastLoginTimestamp() {
        return accountData.getLastLoginTimestamp();
    }

    public LoginState getLoginState() {
        return accountData.getLoginState();
    }

    public AccountType getLoginType() {
        return accountData.getLoginType();
    }

    public String getMemberId() {
        return accountData.getMemberId();
    }

    public int getPlaylistMenuLimit()
    {
        return accountData.getMyPlaylistMenu();
    }

    public String getNickname() {
        return accountData.getNickname();
    }

    public String getNickname1() {
        return accountData.getNickname1();
    }

    public String getOpenAlbum() {
        return accountData.getOpenAlbum();
    }

    public String getPayDue() {
        return accountData.getPayDue();
    }

    public String getPayTypeId() {
        return accountData.getPayTypeId();
    }

    public String getPayTypeName() {
        return accountData.getPayTypeName();
    }

    /**
     * Gives 1 for a paid pay type id and 0 otherwise.
     */
    public int getPayFlag() {
        int flag = 0;
        if( this.isPaidType() )
            flag = 1;

        return flag;
    }

    public int getPlaylistSongLimit(Context context)
    {
        String s = MelnolinApiHelper.getRequestUrl( context, "myplaylist_song" );
        int limit = Integer.valueOf( s );
        return limit;
    }

    /**
     * Only a debug build's account is a test account; SettingsFragment then opens TestFragment.
     */
    public boolean isTestAccount() {
        return BuildConfig.DEBUG;
    }

    /**
     * The offline-listening state that OfflineCheck reads through ConnectivityChecks.isOffline:
     * OFFLINE, which refuses, once seven days have passed since the last login, else OPENED.
     */
    public String getOfflineSetting() {
        boolean expired = ConnectivityChecks.isOfflineExpired(getLastLoginTimestamp());
        // name() gives "OFFLINE" or "OPENED", so renaming either constant changes this string.
        return (expired ? LoginState.OFFLINE : LoginState.OPENED).name();
    }

    public String getTicket() {
        return accountData.getTicket();
    }

    public String getUid() {
        return accountData.getUid();
    }

    /**
     * The trailing & lets callers append more parameters: ticket abc and uid 42 give
     * from=android&ticket=abc&userid=42&.
     */
    public String buildAuthQuery() {
        return String.format("from=android&ticket=%s&userid=%s&", accountData.getTicket(), accountData.getUid());
    }

    public String buildUidQuery() {
        return String.format("from=android&userid=%s&", accountData.getUid());
    }

    public String getMobileFreeQuery() {
        return "ismobile_free=" + String.valueOf( 0 );
    }

    /**
     * These setters mark the data dirty but do not save; callers follow them with saveAccount.
     */
    public void setAicUid(String value) {
        accountData.setAicUid(value);
    }

    public void setBonusSum(String value) {
        accountData.setBonusSum(value);
    }

    public void setFacebookAccessToken(String value) {
        accountData.setFacebookAccessToken(value);
    }

    public void setFacebookId(String value) {
        accountData.setFacebookId(value);
    }

    public void setFetPaidType(String value) {
        accountData.setFetPaidType(value);
    }

    public void setFetSubType(String value) {
        accountData.setFetSubType(value);
    }

    public void setLastLoginTime(String value) {
        accountData.setLastLoginTime(value);
    }

    public void setLastLoginTimestamp(long value) {
        accountData.setLastLoginTimestamp(value);
    }

    public void setLoginState(LoginState value) {
        accountData.setLoginState(value);
    }

    public void setLoginType(AccountType value) {
        accountData.setLoginType(value);
    }

    public void setMemberId(String value) {
        accountData.setMemberId(value);
    }

    public void setMyPlaylistMenu(int value) {
        accountData.setMyPlaylistMenu(value);
    }

    public void setNickname(String value) {
        accountData.setNickname(value);
    }

    public void setNickname1(String value) {
        accountData.setNickname1(value);
    }

    public void setOpenAlbum(String value) {
        accountData.setOpenAlbum(value);
    }

    public void setPayDue(String value) {
        accountData.setPayDue(value);
    }

    public void setPayTypeId(String value) {
        accountData.setPayTypeId(value);
    }

    public void setPayTypeName(String value) {
        accountData.setPayTypeName(value);
    }

    public void setTicket(String value) {
        accountData.setTicket(value);
    }

    public void setUid(String value) {
        accountData.setUid(value);
    }

    public String getUserPicUrl() {
        return accountData.getUserPicUrl();
    }

    public void setUserPicUrl(String value) {
        accountData.setUserPicUrl(value);
    }
}
