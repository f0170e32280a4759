package com.melnolin.gPhone.account;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import android.text.TextUtils;

/**
 * AccountHelper 對送進來的 Intent 做取得帳號訊息的動作
 * 實作時則根據各段需求作回應。 某段需求代表著UI更新處理，則 implements AccountStateChangedListener
 *
 * setBroadcastReciever 可透過 LocalBroadcastManager 去更新帳號的狀況顯示。
 */
public class AccountHelper {

    /**
     * 若 listener 非空，才會處理 onAccountStateChanged 事件
     */
    public interface AccountStateChangedListener {
        /**
         * uid and state come from the broadcast extras; bundle is the full extras set, including
         * those two keys.
         */
        void onAccountStateChanged(String uid, MelnolinAccountManager.AccountState state, Bundle bundle);
    }

    /**
     * Set to null by close(), after which incoming broadcasts are ignored.
     */
    private AccountStateChangedListener mAccountStateChangedListener = null;

    private Context mContext;

    /// 接收帳號狀態變更的 BroadcastReceiver (LocalBroadcastManager)
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // These keys must match the extras put by
            // MelnolinAccountManager.notifyAccountStateChanged.
            String uid = intent.getStringExtra("uid");
            MelnolinAccountManager.AccountState acountState = (MelnolinAccountManager.AccountState) intent.getSerializableExtra("accountState");
            Bundle bundle = intent.getExtras();
            if (mAccountStateChangedListener != null) {
                mAccountStateChangedListener.onAccountStateChanged(uid, acountState, bundle);
            }
        }
    };

    /**
     * Registers the receiver right away; every helper must be closed with close() or it stays
     * registered with LocalBroadcastManager along with its listener.
     */
    public AccountHelper(Context context, AccountStateChangedListener accountStateListener) {
        setBroadcastReciever(context);
        setAccountStateChangedListener(accountStateListener);
        // Kept only so close() can reach the same LocalBroadcastManager instance.
        mContext = context;
    }

    /**
     * 設定 LocalBroadcastManager
     *
     * @param context
     */
    private void setBroadcastReciever(Context context) {
        LocalBroadcastManager.getInstance(context).registerReceiver(receiver,
                new IntentFilter(MelnolinAccountManager.BROADCAST_ACCOUNT_CHANGED));
    }

    private void setAccountStateChangedListener(AccountStateChangedListener listener) {
        mAccountStateChangedListener = listener;
    }

    /**
     * 是否允許下載
     *
     * @return true:允許, false:不允許
     */
    public boolean allowDownload() {
        return MelnolinAccountManager.getInstance().allowDownload();
    }

    /**
     * 取 AccountState
     *
     * @return 透過 MelnolinAccountManager getInstance 取帳號狀態
     */
    public MelnolinAccountManager.AccountState getAccountState() {
        // Assumes an active account exists; after init there is always one, and isLogout treats
        // null as logged out.
        return MelnolinAccountManager.getInstance().getActiveAccount().accountState;
    }

    /**
     * activeAccount 的 uid
     *
     * @return uid
     */
    public String getUid() {
        return MelnolinAccountManager.getInstance().getActiveAccount().uid;
    }

    /**
     * activeAccount 的 ticket
     *
     * @return ticket
     */
    public String getTicket() {
        return MelnolinAccountManager.getInstance().getActiveAccount().ticket;
    }

    /**
     * Get active account (即登入者 billing 狀況 等資訊)
     *
     * @return MelnolinAccountManager.Account
     */
    public MelnolinAccountManager.Account getActiveAccount() {
        return MelnolinAccountManager.getInstance().getActiveAccount();
    }

    /**
     * 是否為付費用戶
     *
     * @return true:付費後的所有 payTypeId  false:otherwise of payTypeId
     */
    public boolean isPaidUser() {
        // Paid payTypeId values are "1", "3" and "4"; keep this list identical to
        // MelnolinAccountManager.isPaidUser.
        return getActiveAccount().payTypeId.equals("1") ||
                getActiveAccount().payTypeId.equals("3") ||
                getActiveAccount().payTypeId.equals("4");
    }

    /**
     * 是否為付費/免費用戶
     *
     * @return true/false
     */
    public boolean isValidUser() {
        // payTypeId is "" for the default not-logged-in account, so any non-empty value (paid or
        // unpaid) counts as valid.
        return !TextUtils.isEmpty(getActiveAccount().payTypeId);
    }

    /**
     * 清除 listener, LocalBroadcastManager
     */
    public void close() {
        LocalBroadcastManager.getInstance(mContext)
                .unregisterReceiver(receiver);
        mAccountStateChangedListener = null;
    }

    /**
     * 是否登出
     *
     * @return true/false
     */
    public static boolean isLogout() {
        // The default account from init and logout has a generated uid, so it is not reported as
        // logged out here; use isOpened for login state.
        return MelnolinAccountManager.getInstance().getActiveAccount() == null
                || TextUtils.isEmpty(MelnolinAccountManager.getInstance().getActiveAccount().uid);
    }

    /**
     * 是否登入
     *
     * @return true：登入， false：未登入
     */
    public static boolean isOpened() {
        return MelnolinAccountManager.getInstance().isOpened();
    }
}
