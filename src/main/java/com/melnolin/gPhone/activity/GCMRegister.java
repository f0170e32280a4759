/*
 * Obtains a GCM registration id in the background. Only when it differs from
 * GPhoneConstant.TokenID does it store the new id there and report it to the pns_register API with
 * the app version, OS release, user id and a receive flag. The flag comes from a per-user
 * preference that is set to "YES" when it is read empty. The AccountHelper opened in the
 * constructor is closed in onPostExecute.
 */
package com.melnolin.gPhone.activity;

import android.content.Context;
import android.os.AsyncTask;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.melnolin.gPhone.MelnolinSharedPreferences;
import com.melnolin.gPhone.account.AccountHelper;
import com.melnolin.gPhone.account.MelnolinAccountManager;
import com.melnolin.gPhone.api.MelnolinRESTTask;
import com.melnolin.gPhone.util.GPhoneConstant;
import com.melnolin.gPhone.util.Log;
import com.melnolin.gPhone.widget.UpgradeVersion;

import java.io.IOException;

public class GCMRegister extends AsyncTask<Void, Void, String> {
	private GoogleCloudMessaging gcm;
	private Context mContext;
	private static final String SENDER_ID = "YOUR_GCM_SENDER_ID";	
	AccountHelper ah;

	public GCMRegister(Context context) {
		mContext = context;
		ah = new AccountHelper(context, null);
	}

	@Override
	protected String doInBackground(Void... params) {
		if (android.os.Build.VERSION.SDK_INT >= 8) {
			try {
				gcm = GoogleCloudMessaging.getInstance(mContext);
				String strRegId = gcm.register(SENDER_ID);
				// An unchanged id sends nothing, so registering again with the same token costs no
				// server call.
				if (!GPhoneConstant.TokenID.equals(strRegId)) {
					GPhoneConstant.TokenID = strRegId;
					Log.d("com.melnolin.gPhone.PopFunction", "GCMRegister TokenID updated");
					String prefix = MelnolinAccountManager.getInstance().getAuthIdString();
					String ver = UpgradeVersion.getVersionOnClient(mContext);
					String PopFunction = "";
					String Param = "";
					
					// The key is "<uid>-com.melnolin.gPhone.PopFunction"; after a default is
					// stored it is read again, so the stored value is the one used below.
					PopFunction = MelnolinSharedPreferences.getString(
							mContext, String.valueOf(ah.getUid())+"-"+"com.melnolin.gPhone.PopFunction");
					
					//如果為null，表示沒有值，設為預設值
					if(PopFunction==null || PopFunction.equals("")){
						Log.i("com.melnolin.gPhone.PopFunction", "GCMRegister GPhoneConstant.getUesrID()= "+ah.getUid());
						MelnolinSharedPreferences.putString(
								mContext, String.valueOf(ah.getUid())+"-"+"com.melnolin.gPhone.PopFunction", "YES");
					}


					PopFunction = MelnolinSharedPreferences.getString(
							mContext, 
							String.valueOf(ah.getUid())+"-"+"com.melnolin.gPhone.PopFunction");



					Log.d("com.melnolin.gPhone.PopFunction", "GCMRegister GPhoneConstant.getUesrID()= "+ah.getUid());
					Log.d("com.melnolin.gPhone.PopFunction", "GCMRegister PopFunction:" + PopFunction);
					// Any value other than "YES" sends receive=N; for example uid 42 with "YES"
					// yields prefix + "token_id=<id>&ver=<ver>&os=<release>&userid=42&receive=Y".
					if (PopFunction.equals("YES")) {
						Param = Param + prefix
								+ "token_id=" + GPhoneConstant.TokenID
								+ "&ver=" + ver
								+ "&os=" + android.os.Build.VERSION.RELEASE
								+ "&userid=" + ah.getUid() 
								+ "&receive=Y";
						Log.d("com.melnolin.gPhone.PopFunction", "GCMRegister Param[YES]");
					}else{
						Param = Param + prefix
								+ "token_id=" + GPhoneConstant.TokenID
								+ "&ver=" + ver
								+ "&os=" +android.os.Build.VERSION.RELEASE
								+ "&userid=" + ah.getUid()
								+ "&receive=N";
						Log.d("com.melnolin.gPhone.PopFunction", "GCMRegister Param[NO]");						
					}
					new MelnolinRESTTask(mContext, "pns_register").execute(Param);
					Log.d("com.melnolin.gPhone.PopFunction", "GCMRegister Param sent");
				}
			} catch (IOException ex) {
				ex.printStackTrace();
				Log.d("com.melnolin.gPhone.PopFunction", "GCMRegister GetTokenID Error:" + ex.getMessage());
			}
			return "";
		}
		return "";
	}

	protected void onPostExecute(String msg) {
		ah.close();
	}
	
	// Unregister
	private void gcmUnregister() {
		try {
			gcm.unregister();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

}
