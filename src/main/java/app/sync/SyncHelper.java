/*
 * Creates the app's sync account and asks the platform sync framework to run the sync adapter for
 * one provider authority, passing the current UID and TICKET plus a SYNCTYPE code that picks what
 * to sync; it can also cancel those syncs.
 */
package app.sync;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ContentResolver;
import android.content.Context;
import android.os.Bundle;

import com.melnolin.account.AccountManager2;
import com.melnolin.gPhone.account.GenericAccountService;

public class SyncHelper {
	
	public static void					createAccount(Context context)
	{
        Account myAccount = GenericAccountService.getAccount();
		AccountManager myAccountManager = (AccountManager) context.getSystemService(Context.ACCOUNT_SERVICE);
		// addAccountExplicitly returns false if the account exists or cannot be added, so
		// syncability is set only when it is first created.
		if (myAccountManager.addAccountExplicitly(myAccount, null, null)) 
			ContentResolver.setIsSyncable(myAccount,"com.melnolin.gPhone.provider", 1);
	}
	private static Bundle buildSyncBundle()
	{
		Bundle sync_content = new Bundle();
		// Manual and expedited flags make the request ignore auto-sync settings and move ahead in
		// the queue.
		sync_content.putBoolean(ContentResolver.SYNC_EXTRAS_MANUAL,true);
		sync_content.putBoolean(ContentResolver.SYNC_EXTRAS_EXPEDITED,true);
		sync_content.putString("UID", AccountManager2.getInstance().getUid());
		sync_content.putString("TICKET", AccountManager2.getInstance().getTicket());
		return sync_content;
	}
	/**
	 * 
	 * @param syncType 1 : sync all 2: playlist 3: albums 4: singer 6: local songs 7: podcasts
	 */
	public static void requestSync(int syncType){
		Bundle sync_content = buildSyncBundle();
		sync_content.putInt("SYNCTYPE", syncType);
		ContentResolver.requestSync(GenericAccountService.getAccount(),
				"com.melnolin.gPhone.provider",sync_content);
	}
	public static void					cancelSync()
	{
		ContentResolver.cancelSync(GenericAccountService.getAccount(), "com.melnolin.gPhone.provider");
	}
}
