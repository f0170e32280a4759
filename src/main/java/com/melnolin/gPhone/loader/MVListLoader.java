/*
 * Maps each entry element of the loaded XML reply to an MV, copying title, IDs, singer, album
 * title, cover and play URL as plain text; the base loader adds each MV to its result list.
 */
package com.melnolin.gPhone.loader;

import android.content.Context;
import android.os.Bundle;

import com.melnolin.model.MV;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class MVListLoader  extends MelnolinRESTLoader<MV> {

	// We don't use namespaces
    private static final String ns = null;
    
	public MVListLoader(Context context, Bundle args) {
		super(context, args);
	}

	@Override
	public MV readEntry(XmlPullParser parser, String tag)
			throws XmlPullParserException, IOException {
        parser.require(XmlPullParser.START_TAG, ns, tag);
        
        MV mv = new MV();
        
		// Children are read one by one until the entry's END_TAG; readText and skip each consume a
		// whole child, so child order in the reply does not matter and a repeated child overwrites
		// the earlier value.
		while (parser.next() != XmlPullParser.END_TAG) {
        	if(parser.getEventType() == XmlPullParser.START_TAG){
                String name = parser.getName();
                if (name.equals("mv_title")) {
                	mv.setTitle(readText(parser, "mv_title"));
                } else if (name.equals("mv_id")) {
                	mv.setId(readText(parser, "mv_id"));
                } else if (name.equals("singer")) {
                	mv.setSinger(readText(parser, "singer"));
                } else if (name.equals("album_title")) {
                	mv.setAlbumTitle(readText(parser, "album_title"));
                } else if (name.equals("singer_id")) {
                	mv.setSingerId(readText(parser, "singer_id"));
                } else if (name.equals("album_id")) {
                	mv.setAlbumId(readText(parser, "album_id"));
                } else if (name.equals("mv_cover")) {
                	// The mv_cover text is stored through setConver; a missing element leaves that
                	// field as the MV constructor set it.
                	mv.setConver(readText(parser, "mv_cover"));
                } else if (name.equals("mv_play_url")) {
                	mv.setPlayUrl(readText(parser, "mv_play_url"));
                } else {
                    skip(parser);
                }
        	}
        }
		
		return mv;
	}

}
