package com.torveza.sdk.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.torveza.sdk.async.MarketReceiverTask;
import com.torveza.sdk.async.UploadTask;

public class DataManager {

	// Name
	private static final String preferencesName = "TorvezaPref";
	private static final String keyName = "KEY_NAME";
	private static final String keyVendor = "KEY_VENDOR";
	private static final String keyCount = "LAUNCH_COUNT";

	// Receiver
	private static final String keyReceiver = "KEY_RECEIVER";
	private static final String keyReceiverVendor = "KEY_RECEIVERVERDOR";
	private static final String keyReceiverCertificate = "KEY_RECEIVERCERTIFICATE";
	private static final String keyReceiverCount = "RECEIVER_COUNT";

	private final Context mContext;

	private static DataManager instance = null;

	public static synchronized DataManager getInstance(Context context) {
		if (instance == null) {
			instance = new DataManager(context);
		}
		return instance;
	}

	private DataManager(Context c) {
		mContext = c;
	}

	/**
	 * set tracker
	 * **/
	public void setTracker(String trackerString) {

		SharedPreferences settings = mContext.getSharedPreferences(preferencesName, Context.MODE_PRIVATE);
		SharedPreferences.Editor PE = settings.edit();
		PE.putString(keyName, trackerString);
		PE.commit();

		// find launch count , is first time??
		int isFirst = settings.getInt(keyCount, 0);

		// online , count first , do task
		if (isOnline() && isFirst == 0) {
			new UploadTask(mContext).execute();
		}
	}

	/**
	 * set vendor
	 * **/
	public void setVendorId(String vendorId) {
		SharedPreferences settings = mContext.getSharedPreferences(preferencesName, Context.MODE_PRIVATE);
		SharedPreferences.Editor PE = settings.edit();
		PE.putString(keyVendor, vendorId);
		PE.commit();
	}

	/**
	 * set vendor, certificate
	 */
	public void setReceiverVendorId(String vendor, String certificate) {
		SharedPreferences settings = mContext.getSharedPreferences(preferencesName, Context.MODE_PRIVATE);
		SharedPreferences.Editor PE = settings.edit();
		PE.putString(keyReceiverVendor, vendor);
		PE.putString(keyReceiverCertificate, certificate);
		PE.commit();
	}

	/**
	 * receiver tracker
	 */
	public void setReceiver(String serviceName) {
		SharedPreferences settings = mContext.getSharedPreferences(preferencesName, Context.MODE_PRIVATE);
		SharedPreferences.Editor PE = settings.edit();
		PE.putString(keyReceiver, serviceName);
		PE.commit();

		// find launch count , is first time??
		int isFirst = settings.getInt(keyReceiverCount, 0);
		if (isOnline() && isFirst == 0) {
			new MarketReceiverTask(mContext).execute();
		}
	}

	/**
	 * add launch count
	 */
	public void addCount() {
		SharedPreferences settings = mContext.getSharedPreferences(preferencesName, Context.MODE_PRIVATE);
		SharedPreferences.Editor PE = settings.edit();

		PE.putInt(keyCount, 1);
		PE.commit();
	}

	public void afterReceiverSuccess() {
		SharedPreferences settings = mContext.getSharedPreferences(preferencesName, Context.MODE_PRIVATE);
		SharedPreferences.Editor PE = settings.edit();

		PE.putInt(keyReceiverCount, 1);
		PE.commit();
	}

	/**
	 * get network status
	 * 
	 * @return ,true is connected,false is disconnected
	 * **/
	public boolean isOnline() {
		ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		if (netInfo != null && netInfo.isConnectedOrConnecting()) {
			return true;
		}
		return false;
	}

	public TicketObject getUploadTicket() {
		SharedPreferences settings = mContext.getSharedPreferences(preferencesName, Context.MODE_PRIVATE);
		String actionPage = settings.getString(keyName, "TorvezaNull");
		int launchCount = settings.getInt(keyCount, 1);
		String vendorId = settings.getString(keyVendor, "TorvezaVenderNull");

		TicketObject ticket = new TicketObject(mContext, actionPage);
		ticket.count = launchCount;
		ticket.aid = vendorId;

		return ticket;
	}

	public TicketObject getReceiverTicket() {
		SharedPreferences settings = mContext.getSharedPreferences(preferencesName, Context.MODE_PRIVATE);
		String actionPage = settings.getString(keyReceiver, "TorvezaNull");
		int launchCount = settings.getInt(keyReceiverCount, 1);
		String vendorId = settings.getString(keyReceiverVendor, "TorvezaVenderNull");
		String certificate = settings.getString(keyReceiverCertificate, "TorvezaCertificateKeyNull");

		TicketObject ticket = new TicketObject(mContext, actionPage);
		ticket.count = launchCount;
		ticket.aid = vendorId;
		ticket.certificate = certificate;

		return ticket;
	}

}
