/*
 * Loads recommended podcast categories by handing each item element to the shared category parser.
 * The namespace argument is not used; the null field goes in its place, with the literal
 * "category" as the third argument.
 */
package com.melnolin.gPhone.restloader;

import android.content.Context;
import android.os.Bundle;

import com.melnolin.model.PodcastCategory;

import java.io.IOException;

import elementparser.CategoryXmlParser;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class PodcastRecommendLoader extends MelnolinRESTLoader<PodcastCategory> {
	
	private static final String namespace7=null;
	public PodcastRecommendLoader(Context context, Bundle args) {
		super(context, args);
	}

	@Override
	public PodcastCategory parseItem(XmlPullParser parser, String namespace)
			throws IOException, XmlPullParserException {
		PodcastCategory podcastCategory = CategoryXmlParser.parseCategory(parser, namespace7, "category");
		return podcastCategory;
	}
}
