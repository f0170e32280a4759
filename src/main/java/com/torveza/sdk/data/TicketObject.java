package com.torveza.sdk.data;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Point;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

public class TicketObject {

	public String packagename;
	public String action_page;
	public String android_id;
	public String phoneType;
	public String imei;
	public String imsi;
	public String Mac;
	public String isp;
	public String ispName;
	public String country;
	public boolean roamingStatus;
	public String phonenumber = "";
	public String networkType;
	public String platformVersion;
	public String deviceName;
	public String screenSize;
	public String scale;

	// vendor
	public String aid;
	public String certificate;
	public int count;
	public String SDKVersion = PublicStrings.VERSION;

	@SuppressLint("NewApi")
	public TicketObject(Context context, String actionPage) {
		TelephonyManager telephonyManager = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);

		try {
			action_page = actionPage;
		} catch (Throwable t) {
			action_page = "TorvezaDataNull";
		}

		try {
			android_id = Settings.Secure.getString(context.getContentResolver(),
					Settings.Secure.ANDROID_ID);
		} catch (Throwable t) {
			android_id = "TorvezaDataNull";
		}

		try {
			packagename = context.getApplicationContext().getPackageName();
		} catch (Throwable expected) {
			packagename = "TorvezaDataNull";
		}

		try {
			imei = telephonyManager.getDeviceId();
			imsi = telephonyManager.getSubscriberId();
		} catch (Throwable expected) {
			imei = "TorvezaDataNull";
			imsi = "TorvezaDataNull";
		}

		try {
			WifiManager wm = (WifiManager) context
					.getSystemService(Context.WIFI_SERVICE);
			WifiInfo wInfo = wm.getConnectionInfo();
			Mac = wInfo.getMacAddress();
		} catch (Throwable expected) {
			Mac = "TorvezaDataNull";
		}

		try {
			roamingStatus = telephonyManager.isNetworkRoaming();
		} catch (Throwable e) {
			roamingStatus = false;
		}

		try {
			country = telephonyManager.getNetworkCountryIso();
		} catch (Throwable e) {
			country = "TorvezaDataNull";
		}

		try {
			isp = telephonyManager.getNetworkOperator();
		} catch (Throwable e) {
			isp = "TorvezaDataNull";
		}

		try {
			ispName = telephonyManager.getNetworkOperatorName();
		} catch (Throwable e) {
			ispName = "TorvezaDataNull";
		}

		try {
			String[] networkStrings = new String[] { "UNKNOWN", "GPRS", "EDGE",
					"UMTS", "HSDPA", "HSUPA", "HSPA", "CDMA", "EVDO 0",
					"EVDO A", "EVDO B", "1xRTT", "IDEN", "LTE", "EHRPD",
					"HSPAP" };
			networkType = networkStrings[telephonyManager.getNetworkType()];
		} catch (Throwable e) {
			networkType = "TorvezaDataNull";
		}

		try {
			platformVersion = Build.VERSION.RELEASE;
		} catch (Throwable e) {
			platformVersion = "TorvezaDataNull";
		}

		try {
			deviceName = Build.MODEL;
		} catch (Throwable e) {
			deviceName = "TorvezaDataNull";
		}

		try {
			WindowManager wm = (WindowManager) context
					.getSystemService(Context.WINDOW_SERVICE);
			Display display = wm.getDefaultDisplay();
			if (Build.VERSION.SDK_INT >= 17) {
				// getRealSize exists from api v17
				Point size = new Point();
				display.getRealSize(size);
				int displayWidth = size.x;
				int displayHeight = size.y;
				screenSize = String
						.format("%dx%d", displayWidth, displayHeight);
			} else {
				// before api v17
				int displayWidth = display.getWidth();
				int displayHeight = display.getHeight();
				screenSize = String
						.format("%dx%d", displayWidth, displayHeight);
			}

		} catch (NoSuchFieldError nsfe) {
			screenSize = "TorvezaDataNull";
		} catch (Throwable e) {
			screenSize = "TorvezaDataNull";
		}

		try {
			DisplayMetrics displayMetrics = context.getResources()
					.getDisplayMetrics();
			scale = String.format("%.2f", displayMetrics.density);
		} catch (Throwable e) {
			scale = "TorvezaDataNull";
		}

	}
}
