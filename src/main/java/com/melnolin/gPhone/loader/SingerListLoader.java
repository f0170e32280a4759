/*
 * Maps each singer element of the loaded XML reply to a Song holding only singer name, ID and
 * picture URL; all other children are skipped.
 */
package com.melnolin.gPhone.loader;

import android.content.Context;
import android.os.Bundle;

import com.melnolin.model.Song;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class SingerListLoader extends MelnolinRESTLoader<Song> {
	
	// We don't use namespaces
    private static final String ns = null;

	public SingerListLoader(Context context, Bundle args) {
		super(context, args);
	}

	@Override
	public Song readEntry(XmlPullParser parser, String tag)
			throws XmlPullParserException, IOException {
        parser.require(XmlPullParser.START_TAG, ns, tag);
		Song Song = new Song();
        
		// Stops at the entry's END_TAG since each child is consumed by readText or skip; a missing
		// child leaves that Song field as constructed, and a repeated one keeps the last value.
		while (parser.next() != XmlPullParser.END_TAG) {
        	if(parser.getEventType() == XmlPullParser.START_TAG){
                String name = parser.getName();
                if (name.equals("singer_pic")) {
                	Song.setSingerPicUrl(readText(parser, "singer_pic"));
                } else if (name.equals("singer")) {
                	Song.setSinger(readText(parser, "singer"));
                } else if (name.equals("singer_id")) {
                	Song.setSingerId(readText(parser, "singer_id"));
                } else {
                    skip(parser);
                }
        	}
        }
     
		return Song;
	}
	
	
}
