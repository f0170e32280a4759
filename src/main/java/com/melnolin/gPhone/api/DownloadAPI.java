/*
 * Builds a song's download URL from the base request URL plus a q parameter that holds the
 * encrypted auth id string, song id and file type.
 */
package com.melnolin.gPhone.api;

import android.content.Context;

import com.melnolin.gPhone.account.AccountSharedPreferences;
import com.melnolin.gPhone.account.MelnolinAccountManager;
import com.melnolin.gPhone.widget.MelnolinEncryptor;
import com.melnolin.MelnolinApi.MelnolinApiHelper;

public class DownloadAPI {

	private DownloadAPI() {
	}

	public static String getUrl(Context context, String songId, int filetype) {
		StringBuilder url = new StringBuilder();
		url.append(MelnolinApiHelper.getRequestUrl(context, "download_new"));
		String fileParam = "";
		// The saved quality setting wins and filetype is only its default. Quality 2 maps to
		// filetype 3, and any value outside 0 to 2 adds no filetype.
		int quality = AccountSharedPreferences.getInt(context, "SETTINGS_QUALITY", filetype);
		switch (quality) {
		case 0:
			fileParam = "&filetype=0&";
			 break;
		case 1:
			fileParam = "&filetype=1&";
			 break;
		case 2:
			fileParam = "&filetype=3&"; break;
		}
		url.append("?q="
				+ MelnolinEncryptor.encrypt(MelnolinAccountManager.getInstance().getAuthIdString()
						+ "songid=" + songId + fileParam));
		return url.toString();
	}
}
