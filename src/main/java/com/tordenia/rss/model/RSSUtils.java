/*
 * Helpers for the model classes: they clean category text by trimming and removing newline
 * characters, and compare two objects where both may be null.
 */
package com.tordenia.rss.model;

import android.text.TextUtils;

public class RSSUtils {

	public static String cleanText(String strValue) {
		if (TextUtils.isEmpty(strValue)) {
			return "";
		}
		strValue = strValue.trim();
		strValue = strValue.replace("\n", "");
		return strValue;
	}

	public static boolean nullSafeEquals(Object o1, Object o2) {
		if (o1 == null ? o2 != null : !o1.equals(o2))
			return false;
		return true;
	}
}
