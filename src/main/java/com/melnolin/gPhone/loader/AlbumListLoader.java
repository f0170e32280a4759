/*
 * Turns each album element of a loaded XML reply into an Album. The base loader fetches and
 * decrypts the reply, walks it, and calls readEntry for every element whose name matches the
 * parser tag from the Bundle, adding each result to the response list.
 */
package com.melnolin.gPhone.loader;

import android.content.Context;
import android.os.Bundle;

import com.melnolin.gPhone.model.Album;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class AlbumListLoader extends MelnolinRESTLoader<Album> {
	
	// We don't use namespaces
    private static final String ns = null;

	public AlbumListLoader(Context context, Bundle args) {
		super(context, args);
	}


	@Override
	public Album readEntry(XmlPullParser parser, String tag)
			throws XmlPullParserException, IOException {
        parser.require(XmlPullParser.START_TAG, ns, tag);
		Album album = new Album();
        
		// Each readText or skip call consumes a child up to its own end tag, so the first END_TAG
		// seen here closes the entry itself; text between children is ignored.
		while (parser.next() != XmlPullParser.END_TAG) {
        	if(parser.getEventType() == XmlPullParser.START_TAG){
                String name = parser.getName();
                if (name.equals("album_title")) {
                	album.setAlbumTitle(readText(parser, "album_title"));
                } else if (name.equals("singer")) {
                	album.setSinger(readText(parser, "singer"));
                } else if (name.equals("singer_id")) {
                	album.setSingerId(readText(parser, "singer_id"));
                } else if (name.equals("album_id")) {
                	album.setAlbumId(readText(parser, "album_id"));
                }  else if (name.equals("pic_url")) {
                	album.setPicUrl(readText(parser, "pic_url"));
                } else if (name.equals("r_date")) {
                	album.setSalesDate(readText(parser, "r_date"));
                } else {
                    // Unknown children are skipped whole, nested ones included, so their end tags
                    // cannot end the loop early.
                    skip(parser);
                }
        	}
        }
		
		return album;
	}	
	
}
