/*
 * Parses one singer element into a Singer by reading its child elements by name. Two tags feed
 * setName (singer_pic and singer_pic_url) and two feed setAlias (singer and singer_name), so when
 * both of a pair appear the later one in the document wins. The is_follow flag is stored through
 * setRegion, and unknown children are skipped whole.
 */
package com.melnolin.gPhone.restloader;

import android.content.Context;
import android.os.Bundle;

import com.tordenia.utility.XmlUtility;
import com.melnolin.model.Singer;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class SingerListLoader extends MelnolinRESTLoader<Singer> {
	private static final String namespace12 = null;
	public SingerListLoader(Context context, Bundle args) {
		super(context, args);
	}

	@Override
	public Singer parseItem(XmlPullParser parser, String namespace)
			throws IOException, XmlPullParserException {
		String name;
		// The namespace parameter is the expected tag name and the null field the namespace; a
		// different current tag makes require throw.
		parser.require(XmlPullParser.START_TAG, namespace12, namespace);
		Singer singer=new Singer();
		while (parser.next() != XmlPullParser.END_TAG) {
			if (parser.getEventType() != XmlPullParser.START_TAG) {
				continue;
			}
			name = parser.getName();
			if (name.equals("singer_pic")) {
				singer.setName(XmlUtility.readText(parser, "singer_pic"));
			}else if (name.equals("singer_pic_url")) {
				singer.setName(XmlUtility.readText(parser, "singer_pic_url"));
			}else if (name.equals("singer")) {
				singer.setAlias(XmlUtility.readText(parser, "singer"));
			}else if (name.equals("singer_name")) {
				singer.setAlias(XmlUtility.readText(parser, "singer_name"));
			}else if (name.equals("singer_id")) {
				singer.setId(XmlUtility.readText(parser, "singer_id"));
			}else if (name.equals("is_follow")) {
				// the is_follow value is stored inverted: 0 becomes 1 and 1 becomes 0
				String is_follow = XmlUtility.readText(parser, "is_follow");
				// Only exactly "0" or "1" changes the region; any other text, such as "2" or "",
				// leaves it as it was.
				if(is_follow.equals("0")){
					singer.setRegion("1");
				}else if(is_follow.equals("1")){
					singer.setRegion("0");
				}
			}else {
				// Skipping unknown elements whole keeps the loop at the singer's own child level.
				XmlUtility.skipElement(parser);
			}
		}
		return singer;
	}
}
