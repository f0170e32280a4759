/*
 * Encodes browse-tree media ids as base#sub@result strings and splits them back apart, using the
 * first '#' and the first '@'. For example, buildMediaId("root","a#b","7") gives "root#a#b@7".
 * From that id, extractBaseId returns "root", extractSubId returns "a#b" and extractParentId
 * returns "7". buildSubMediaId only joins with '#', so nested paths grow one segment per level.
 */
package com.melnolin.Auto;

import android.text.TextUtils;

/**
 * Builds and parses media ids.
 */
public class MediaIdHelper {
	/**
	 * @return orgiMediaId#subMediaId@result, or orgiMediaId@result when subMediaId is empty
	 * */
	public static String buildMediaId(String orgiMediaId, String subMediaId, String result){
		if(TextUtils.isEmpty(subMediaId)) {
			return orgiMediaId + "@" + result;
		}
		return orgiMediaId+"#"+subMediaId + "@" + result;
	}
	public static String extractSubId(String mediaId){
		String svcSpecific = null;
		// Without '#' there is no sub id, even if an '@' is present.
		if (containsChar(mediaId, '#')) {
			svcSpecific = mediaId;
		} else {
			return "";
		}

		if (containsChar(svcSpecific, '@')) {
			svcSpecific = MediaIdHelper.splitAt(svcSpecific, '@', true);
		}

		svcSpecific = MediaIdHelper.splitAt(svcSpecific, '#', false);
		return svcSpecific;
	}
	public static String extractBaseId(String mediaId){
		if (containsChar(mediaId, '#')) {
			return MediaIdHelper.splitAt(mediaId, '#', true);
		} else if (containsChar(mediaId, '@')) {
			return MediaIdHelper.splitAt(mediaId, '@', true);
		}else {
			return mediaId;
		}
	}
	/**
	 * Despite the name, this returns the part after the first '@', i.e. the result segment, or ""
	 * when there is none.
	 */
	public static String extractParentId(String mediaId){
		if (containsChar(mediaId, '@')) {
			return MediaIdHelper.splitAt(mediaId, '@', false);
		} else {
			return "";
		}
	}
	/**
	 * Splits at the first occurrence only; a missing delimiter gives "" rather than the whole
	 * string.
	 */
	private static String splitAt(String s, char delimiter, boolean first) {
		int pos = s.indexOf(delimiter);
		if (pos < 0) {
			return "";
		}
		return first ? s.substring(0, pos) : s.substring(pos + 1);
	}
	private static boolean containsChar(String s, char ch) {
		return s.indexOf(ch) >= 0;
	}
	/**
	 * @return parrentSubId#currentNode
	 * */
	public static String buildSubMediaId(String parrentSubId, String currentNode){
		return parrentSubId+ "#" +currentNode;
	}
}
