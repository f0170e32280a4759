/*
 * Static helpers that register the app's sync account and request or cancel syncs for the provider
 * authority. requestSync fills the extras that SyncAdapter reads: the current uid, ticket and sync
 * type.
 */
package com.melnolin.gPhone.provider;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ContentResolver;
import android.content.Context;
import android.os.Bundle;

import com.melnolin.gPhone.account.GenericAccountService;
import com.melnolin.gPhone.account.MelnolinAccountManager;

public class SyncUtils {
	
	private static final long SYNC_FREQUENCY = 3600;
	
	private static final String PREF_SETUP_COMPLETE = "setup_complete";
	
	/**
	 * Same authority string that SyncAdapter passes when applying its batches.
	 */
	private static final String CONTENT_AUTHORITY = "com.melnolin.gPhone.provider";
	
	public static void CreateSyncAccount(Context context) {
        boolean newAccount = false;

        // Get an instance of the Android account manager
        Account account = GenericAccountService.GetAccount();
        AccountManager accountManager =
                (AccountManager) context.getSystemService(Context.ACCOUNT_SERVICE);

        // Create the account
        if (accountManager.addAccountExplicitly(account, null, null)) {
            newAccount = true;
        }
        
        // If we just added the account, make sure it is marked syncable
        if (newAccount) {
            // Enable a sync adapter for the authority
            ContentResolver.setIsSyncable(account, CONTENT_AUTHORITY, 1);
        }
    }
	
	public static void requestSync(int synctype) {
		Bundle b = new Bundle();
		// Manual and expedited flags ask the framework to run the sync right away instead of
		// waiting for its usual schedule.
		b.putBoolean(ContentResolver.SYNC_EXTRAS_MANUAL, true);
		b.putBoolean(ContentResolver.SYNC_EXTRAS_EXPEDITED, true);
		// Uid and ticket are read when the request is made, so the sync uses the credentials
		// current at that moment.
		b.putString(SyncAdapter.UID, MelnolinAccountManager.getInstance().getUid());
		b.putString(SyncAdapter.TICKET, MelnolinAccountManager.getInstance().getTicket());
		b.putInt(SyncAdapter.SYNCTYPE, synctype);
        Account account = GenericAccountService.GetAccount();
		
		ContentResolver.requestSync(account, CONTENT_AUTHORITY, b);
	}
	
	public static void cancelSync() {
		Account account = GenericAccountService.GetAccount();
		// Cancels syncs for the same account and authority that requestSync uses.
		ContentResolver.cancelSync(account, CONTENT_AUTHORITY);
	}

}
