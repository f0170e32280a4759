/*
 * Turns each autocomplete result element into a Song that carries at most a title.
 */
package com.melnolin.gPhone.restloader;

import android.content.Context;
import android.os.Bundle;

import com.tordenia.utility.XmlUtility;
import com.melnolin.model.Song;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class SearchAutoFillLoader extends MelnolinRESTLoader<Song> {
	private static final String namespace9 = null;
	public SearchAutoFillLoader(Context context, Bundle args) {
		super(context, args);
	}

	@Override
	public Song parseItem(XmlPullParser parser, String namespace)
			throws IOException, XmlPullParserException {
		// The namespace parameter is passed as the expected tag name and the null field as the
		// namespace; require throws XmlPullParserException unless the current event is that start
		// tag.
		parser.require(XmlPullParser.START_TAG, namespace9, namespace);
		Song song = new Song();
		// If the current tag is not "title", the song comes back without a title and the parser is
		// not moved.
		if (parser.getName().equals("title")) {
			song.setTitle(XmlUtility.readText(parser,"title"));
		}
		return song;
	}
}
