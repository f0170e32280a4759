package com.torveza.sdk.data;

public class PublicStrings {

	// use stage endpoints?
	public static final boolean IS_STAGE = false;

	// real action url
	public static final String SDK_OPEN = "http://api.promo-sdk.example/sdk/"
			+ "1.4.1" + "/SDKOpenAndroid";
	public static final String WEB_SDK_OPEN = "http://api.promo-sdk.example/sdk/"
			+ "1.4.1" + "/WebSDKOpenAndroid";

	// stage action url
	public static final String SDK_OPEN_STAGE = "http://stageapi.promo-sdk.example/sdk/"
			+ "1.4.1" + "/SDKOpenAndroid";
	public static final String WEB_SDK_OPEN_STAGE = "http://stageapi.promo-sdk.example/sdk/"
			+ "1.4.1" + "/WebSDKOpenAndroid";

	public static final String VERSION = "v1.4.1";
	public static final String TAG = "Torveza";

	// LogCat Control
	public static final boolean IS_LOG = false;

	public static int Logcatv(String Tag, String msg) {
		return 0;
	}
}
