/*
 * Holds one user's account fields in memory and persists them to the SharedPreferences file
 * "pref_fgv_melnolin_account". Each field setter marks the object dirty. save writes every field
 * in one commit, but only while the object is dirty, and clears the flag when the commit succeeds.
 * A successful restore reloads every field and also clears the flag, so a save straight after it
 * writes nothing. When no user id is available, a 32-character hex id is read from AppConfig's
 * "ARGS_UUID" entry, or generated and stored there. clearPrefs empties the file but leaves the
 * in-memory fields untouched.
 */
package com.melnolin.account;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import config.AppConfig;

public class AccountData {
    private static final String TAG = "e";

    /**
     * Builds a 32-character lowercase hex id. UUID.toString gives 36 characters in 8-4-4-4-12
     * groups, and removing the four hyphens leaves 32, so substring(0, 32) keeps all of them; e.g.
     * 123e4567-e89b-12d3-a456-426614174000 becomes 123e4567e89b12d3a456426614174000.
     */
    private static String generateUuid() {
        UUID uuid = UUID.randomUUID();
        String strUuid = uuid.toString();
        Pattern pattern = Pattern.compile("[-]");
        Matcher matcher = pattern.matcher(strUuid);
        strUuid = matcher.replaceAll("");
        return strUuid.substring(0, 32);
    }

    /**
     * When AppConfig returns null or an empty value, a new id is generated and stored under
     * "ARGS_UUID" before it is returned.
     */
    private static String getOrCreateUuid( Context context )
    {
        String uuid = AppConfig.getInstance().getStringOrEmpty( context, "ARGS_UUID" );
        if( TextUtils.isEmpty( uuid ) )
        {
            uuid = generateUuid();
            AppConfig.getInstance().putString( context, "ARGS_UUID", uuid );
        }
        return uuid;
    }

    /**
     * The defaults here match the fallbacks restore passes to SharedPreferences for every field
     * but uid, so a fresh object and one restored from an empty file agree; change both places
     * together.
     */
    private String aicUid = "";
    private String bonusSum = "";
    /**
     * Becomes true when any field setter runs. save does nothing while it is false.
     */
    private boolean dirty = false;
    private String facebookAccessToken = "";
    private String facebookId = "";
    private String fetPaidType = "";
    private String fetSubType = "";
    private String lastLoginTime = "";
    private long lastLoginTimestamp = 0;
    private LoginState loginState = LoginState.CLOSED;
    private AccountType loginType = AccountType.FREE;
    private String memberId = "0000000000";
    /**
     * -1 marks the limit as unset; save and restore keep it under the key myplaylist_menu.
     */
    private int myPlaylistMenu = -1;
    private String nickname = "未登入";
    private String nickname1 = "未登入";
    private String openAlbum = "1";
    private String payDue = "已到期";
    private String payTypeId = "";
    private String payTypeName = "未登入";
    private String ticket = "";
    private String uid = "";
    private String userPicUrl = "";

    public AccountData() {
    }

    /**
     * Removes every key from the account file with a synchronous commit; mode 0 is
     * Context.MODE_PRIVATE, the same file restore and save open. Fields are not reset, so callers
     * reload afterwards, as AccountManager2.logout does via loadAccount.
     */
    public void clearPrefs( Context context )
    {
        try
        {
            SharedPreferences preferences = context.getSharedPreferences( "pref_fgv_melnolin_account", 0 );
            SharedPreferences.Editor editor = preferences.edit();

            editor.clear();

            // commit reports a failed write by returning false rather than throwing.
            if( !editor.commit() )
            {
                Log.e( TAG, "Clear Melnolin Account fail" );
            }
            Log.e( TAG, "Clear Melnolin Account" );
        }
        catch( Exception e )
        {
            Log.e( TAG, "Clear Melnolin Account fail" );
            e.printStackTrace();
        }
    }

    /**
     * Only this constructor seeds uid, from getOrCreateUuid; the no-argument one leaves it empty.
     */
    public AccountData( Context context ) {
        this.uid = AccountData.getOrCreateUuid( context );
    }

    public String getUserPicUrl() {
        return userPicUrl;
    }

    /**
     * Every field setter flags the object dirty before storing, so the next save rewrites all
     * fields, not just the changed one.
     */
    public void setAicUid(String value) {
        setDirty(true);
        aicUid = value;
    }

    public void setBonusSum(String value) {
        setDirty(true);
        bonusSum = value;
    }

    public void setFacebookAccessToken(String value) {
        setDirty(true);
        facebookAccessToken = value;
    }

    public void setFacebookId(String value) {
        setDirty(true);
        facebookId = value;
    }

    public void setFetPaidType(String value) {
        setDirty(true);
        fetPaidType = value;
    }

    public void setFetSubType(String value) {
        setDirty(true);
        fetSubType = value;
    }

    public void setLastLoginTime(String value) {
        setDirty(true);
        lastLoginTime = value;
    }

    public void setLastLoginTimestamp(long value) {
        setDirty(true);
        lastLoginTimestamp = value;
    }

    public void setLoginState(LoginState value) {
        setDirty(true);
        loginState = value;
    }

    public void setLoginType(AccountType value) {
        setDirty(true);
        loginType = value;
    }

    public void setMemberId(String value) {
        setDirty(true);
        // TextUtils.isEmpty is true for both null and "", so either becomes ten zeros and memberId
        // is never empty after this call.
        memberId = (TextUtils.isEmpty( value )) ? "0000000000" : value;
    }

    public void setMyPlaylistMenu(int value) {
        setDirty(true);
        myPlaylistMenu = value;
    }

    public void setNickname(String value) {
        setDirty(true);
        nickname = value;
    }

    public void setNickname1(String value) {
        setDirty(true);
        nickname1 = value;
    }

    public void setOpenAlbum(String value) {
        setDirty(true);
        openAlbum = value;
    }

    public void setPayDue(String value) {
        setDirty(true);
        payDue = value;
    }

    public void setPayTypeId(String value) {
        setDirty(true);
        payTypeId = value;
    }


    public void setPayTypeName(String value) {
        setDirty(true);
        payTypeName = value;
    }

    public void setTicket(String value) {
        setDirty(true);
        ticket = value;
    }

    public void setUid(String value) {
        setDirty(true);
        uid = value;
    }

    public void setUserPicUrl(String value) {
        setDirty(true);
        userPicUrl = value;
    }

    public boolean isDirty() {
        return dirty;
    }

    /**
     * Setting false cancels a pending write: the next save returns at once.
     */
    public void setDirty(boolean value) {
        dirty = value;
    }

    public String getAicUid() {
        return aicUid;
    }

    public String getFacebookAccessToken() {
        return facebookAccessToken;
    }

    public String getFacebookId() {
        return facebookId;
    }

    public String getFetPaidType() {
        return fetPaidType;
    }

    public String getFetSubType() {
        return fetSubType;
    }

    public String getLastLoginTime() {
        return lastLoginTime;
    }

    public long getLastLoginTimestamp() {
        return lastLoginTimestamp;
    }

    public LoginState getLoginState() {
        return loginState;
    }

    public AccountType getLoginType() {
        return loginType;
    }

    public String getMemberId() {
        return memberId;
    }

    public int getMyPlaylistMenu() {
        return myPlaylistMenu;
    }

    public String getNickname() {
        return nickname;
    }

    public String getNickname1() {
        return nickname1;
    }

    public String getOpenAlbum() {
        return openAlbum;
    }

    public String getPayDue() {
        return payDue;
    }

    public String getPayTypeId() {
        return payTypeId;
    }

    public String getPayTypeName() {
        return payTypeName;
    }

    public String getTicket() {
        return ticket;
    }

    public String getUid() {
        return uid;
    }

    // ----------------------------------------------------------------------------------------------------------

    public void restore( Context context )
    {
        // Fields are assigned directly, not through setters, so restoring does not mark the object
        // dirty.
        SharedPreferences prefs = context.getSharedPreferences( "pref_fgv_melnolin_account", Context.MODE_PRIVATE );
        // The uid fallback argument is evaluated before getString runs, so getOrCreateUuid is
        // called, and may generate and store an id, even when a uid is already saved.
        try
        {
            // melnolin' info
            uid = prefs.getString( "uid", AccountData.getOrCreateUuid( context ) );
            lastLoginTime = prefs.getString( "lastLoginTime", "" );
            lastLoginTimestamp = prefs.getLong( "lastLoginTimestamp", 0 );
            ticket = prefs.getString( "ticket", "" );
            nickname = prefs.getString( "nickname", "未登入" );
            nickname1 = prefs.getString( "nickname1", "未登入" );
            payTypeId = prefs.getString( "payTypeId", "" );
            payTypeName = prefs.getString( "payTypeName", "未登入" );
            payDue = prefs.getString( "payDue", "已到期" );
            fetSubType = prefs.getString( "fetSubType", "" );
            fetPaidType = prefs.getString( "fetPaidType", "" );
            // Enums are stored as ordinals and passed to fromOrdinal, so reordering or inserting
            // constants in AccountType or LoginState changes what previously saved values mean.
            loginType = AccountType.fromOrdinal( prefs.getInt( "loginType", AccountType.FREE.ordinal() ) );
            loginState = LoginState.fromOrdinal( prefs.getInt( "loginState", LoginState.CLOSED.ordinal() ) );
            facebookAccessToken = prefs.getString( "facebookAccessToken", "" );
            facebookId = prefs.getString( "facebookId", "" );
            bonusSum = prefs.getString( "bonusSum", "" );
            userPicUrl = prefs.getString( "userPicUrl", "" );
            openAlbum = prefs.getString( "openAlbum", "1" );
            aicUid = prefs.getString( "aicUid", "" );
            myPlaylistMenu = prefs.getInt( "myplaylist_menu", -1 );
            memberId = prefs.getString( "memberId", "0000000000" );

            // A saved empty uid is replaced only for FREE accounts: uid "" with type FREE takes
            // the AppConfig id, while uid "" with any other type stays empty. The replacement
            // bypasses setUid, so it is not written back until a setter marks the object dirty.
            if( TextUtils.isEmpty( uid ) && loginType == AccountType.FREE )
                uid = AccountData.getOrCreateUuid( context );

            // Reached only when every read succeeded. After an exception, fields already read hold
            // their new values, the rest keep their old ones, and dirty is unchanged.
            setDirty( false );
        }
        catch( Exception e )
        {
            Log.e( TAG, "Restore MelnolinAccount Fail" );
            e.printStackTrace();
        }
        // The dump runs even after a failed restore; ticket and access token print as *** when
        // set, else as an empty string.
        Log.e( TAG, "Restore MelnolinAccount" );
        Log.e( "1.uid", uid );
        Log.e( "2.lastLoginTime", lastLoginTime );
        Log.e( "3.lastLoginTimestamp", String.valueOf( lastLoginTimestamp ) );
        Log.e( "4.ticket", TextUtils.isEmpty( ticket ) ? "" : "***" );
        Log.e( "5.nickname", nickname );
        Log.e( "6.nickname1", nickname1 );
        Log.e( "7.payTypeId", payTypeId );
        Log.e( "8.payTypeName", payTypeName );
        Log.e( "9.payDue", payDue );
        Log.e( "10.fetPaidType", fetPaidType );
        Log.e( "11.fetSubType", fetSubType );
        Log.e( "12.loginType", String.valueOf( loginType.ordinal() ) );
        Log.e( "13.loginState", String.valueOf( loginState.ordinal() ) );
        Log.e( "14.facebookAccessToken", TextUtils.isEmpty( facebookAccessToken ) ? "" : "***" );
        Log.e( "15.facebookId", facebookId );
        Log.e( "16.bonusSum", bonusSum );
        Log.e( "17.userPicUrl", userPicUrl );
        Log.e( "18.openAlbum", openAlbum );
        Log.e( "19.aicUid", aicUid );
        Log.e( "20.myplaylist_menu", String.valueOf( myPlaylistMenu ) );
        Log.e( "21.memberId", memberId );
    }

    /**
     * Writes all 21 fields in one editor and commits synchronously. A false or throwing commit
     * leaves dirty true, so a later save tries again.
     */
    public void save( Context context )
    {
        if( !isDirty() )
            return;

        try
        {
            SharedPreferences.Editor prefEditor = context.getSharedPreferences( "pref_fgv_melnolin_account", Context.MODE_PRIVATE ).edit();

            prefEditor.putString( "uid", uid );
            prefEditor.putString( "lastLoginTime", lastLoginTime );
            prefEditor.putLong( "lastLoginTimestamp", lastLoginTimestamp );
            prefEditor.putString( "ticket", ticket );
            prefEditor.putString( "nickname", nickname );
            prefEditor.putString( "nickname1", nickname1 );
            prefEditor.putString( "payTypeId", payTypeId );
            prefEditor.putString( "payTypeName", payTypeName );
            prefEditor.putString( "payDue", payDue );
            prefEditor.putString( "fetPaidType", fetPaidType );
            prefEditor.putString( "fetSubType", fetSubType );
            // Ordinals here must match restore's fromOrdinal reads.
            prefEditor.putInt( "loginType", loginType.ordinal() );
            prefEditor.putInt( "loginState", loginState.ordinal() );
            prefEditor.putString( "facebookAccessToken", facebookAccessToken );
            prefEditor.putString( "facebookId", facebookId );
            prefEditor.putString( "bonusSum", bonusSum );
            prefEditor.putString( "userPicUrl", userPicUrl );
            prefEditor.putString( "openAlbum", openAlbum );
            prefEditor.putString( "aicUid", aicUid );
            prefEditor.putInt( "myplaylist_menu", myPlaylistMenu );
            prefEditor.putString( "memberId", memberId );

            if( prefEditor.commit() )
                setDirty( false );
            else
                Log.e( TAG, "Save MelnolinAccount Fail" );
        }
        catch( Exception e )
        {
            Log.e( TAG, "Save MelnolinAccount Fail" );
            e.printStackTrace();
        }
        // This dump is skipped only by the early return for a clean object; it still runs after a
        // failed commit.
        Log.e( TAG, "Save MelnolinAccount" );
        Log.e( "1.uid", uid );
        Log.e( "2.lastLoginTime", lastLoginTime );
        Log.e( "3.lastLoginTimestamp", String.valueOf( lastLoginTimestamp ) );
        Log.e( "4.ticket", TextUtils.isEmpty( ticket ) ? "" : "***" );
        Log.e( "5.nickname", nickname );
        Log.e( "6.nickname1", nickname1 );
        Log.e( "7.payTypeId", payTypeId );
        Log.e( "8.payTypeName", payTypeName );
        Log.e( "9.payDue", payDue );
        Log.e( "10.fetPaidType", fetPaidType );
        Log.e( "11.fetSubType", fetSubType );
        Log.e( "12.loginType", String.valueOf( loginType.ordinal() ) );
        Log.e( "13.loginState", String.valueOf( loginState.ordinal() ) );
        Log.e( "14.facebookAccessToken", TextUtils.isEmpty( facebookAccessToken ) ? "" : "***" );
        Log.e( "15.facebookId", facebookId );
        Log.e( "16.bonusSum", bonusSum );
        Log.e( "17.userPicUrl", userPicUrl );
        Log.e( "18.openAlbum", openAlbum );
        Log.e( "19.aicUid", aicUid );
        Log.e( "20.myplaylist_menu", String.valueOf( myPlaylistMenu ) );
        Log.e( "21.memberId", memberId );
    }
}
