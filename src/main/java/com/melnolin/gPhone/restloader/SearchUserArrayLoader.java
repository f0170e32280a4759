/*
 * Parses one user search result into a UserItem by reading its child elements by name and passing
 * each value to a setter. Unknown children are skipped with their contents, and the item ends at
 * its closing tag.
 */
package com.melnolin.gPhone.restloader;

import android.content.Context;
import android.os.Bundle;

import com.tordenia.utility.XmlUtility;
import com.melnolin.model.UserItem;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class SearchUserArrayLoader extends
		MelnolinRESTLoader<UserItem> {
	private static final String namespace11 = null;
	public SearchUserArrayLoader(Context context, Bundle args) {
		super(context, args);
	}

	@Override
	public UserItem parseItem(XmlPullParser parser, String namespace)
			throws IOException, XmlPullParserException {
		
		UserItem userItem = new UserItem();
		String name;
		// The namespace parameter serves as the expected tag name here; a mismatch makes require
		// throw.
		parser.require(XmlPullParser.START_TAG, namespace11, namespace);
		// Each known child is read through its end tag by readText, so the END_TAG that stops the
		// loop is the user element's own.
		while (parser.next() != XmlPullParser.END_TAG) {
			if (parser.getEventType() != XmlPullParser.START_TAG) {
				continue;
			}
			name = parser.getName();
			if (name.equals("user_name")) {
				userItem.setName(XmlUtility.readText(parser, "user_name"));
			} else if (name.equals("user_uid")) {
				userItem.setEmail(XmlUtility.readText(parser, "user_uid"));
			}else if (name.equals("user_pic_url")) {
				userItem.setAvatarUrl(XmlUtility.readText(parser, "user_pic_url"));
			}else if (name.equals("is_artist")) {
				// The is_artist text is passed to setVerified unchanged, with no conversion.
				userItem.setVerified(XmlUtility.readText(parser, "is_artist"));
			}
			else {
				XmlUtility.skipElement(parser);
			}
		}
		return userItem;
	}
}
