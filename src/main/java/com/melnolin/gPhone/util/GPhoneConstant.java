package com.melnolin.gPhone.util;

/**
 * Process-wide state of the old screens.
 */
public class GPhoneConstant {

	/** The push registration token; "" until GCMRegister receives one. */
	public static String TokenID = "";

	/**
	 * The folder of the old app version's files, read by UpgradeVersion's scans of it; null while
	 * none is known, which skips them.
	 */
	public static String SDCardFolder;

	/** Set when the downloaded songs changed, so that the downloaded list reloads once. */
	public static boolean DownloadedUpdate = false;

	/** Cleared when an intro web page has closed its window. */
	public static boolean WebViewCloseWindow = false;

	/** Set when the user leaves the settings to sign in anew. */
	public static boolean isStartJustNow = false;
}
