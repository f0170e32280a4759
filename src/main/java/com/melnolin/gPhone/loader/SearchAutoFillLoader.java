/*
 * Builds one Song per suggestion element, holding only its title.
 */
package com.melnolin.gPhone.loader;

import android.content.Context;
import android.os.Bundle;

import com.melnolin.model.Song;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class SearchAutoFillLoader extends MelnolinRESTLoader<Song> {
	
	// We don't use namespaces
    private static final String ns = null;

	public SearchAutoFillLoader(Context context, Bundle args) {
		super(context, args);
	}

	@Override
	public Song readEntry(XmlPullParser parser, String tag)
			throws XmlPullParserException, IOException {
        parser.require(XmlPullParser.START_TAG, ns, tag);
		Song Song = new Song();
        
        // No next() has run, so this is the entry's own name, already checked by require; the
        // title is read only when the parser tag is "title", and readText then consumes that
        // element.
        String name = parser.getName();
        if (name.equals("title")) {
        	Song.setTitle(readText(parser, "title"));
        }
     
		return Song;
	}
	
	
}
