/*
 * Maps each history element of the loaded XML reply to an Event for the base loader's result list;
 * only ID, date, singer and picture are read, and other children are skipped.
 */
package com.melnolin.gPhone.loader;

import android.content.Context;
import android.os.Bundle;

import com.melnolin.gPhone.model.Event;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class EventHistoryListLoader extends MelnolinRESTLoader<Event> {

	// We don't use namespaces
    private static final String ns = null;

	public EventHistoryListLoader(Context context, Bundle args) {
		super(context, args);
	}

	@Override
	public Event readEntry(XmlPullParser parser, String tag)
			throws XmlPullParserException, IOException {
        parser.require(XmlPullParser.START_TAG, ns, tag);
		Event event = new Event();
        
		while (parser.next() != XmlPullParser.END_TAG) {
        	if(parser.getEventType() == XmlPullParser.START_TAG){
                String name = parser.getName();
                if (name.equals("history_id")) {
                	event.setEventId(readText(parser, "history_id"));
                } else if (name.equals("h_date")) {
                	try{
            			SimpleDateFormat sdf = new SimpleDateFormat ("yyyy-MM-dd");
            			// readText consumes the h_date element before parsing, so a malformed date
            			// only leaves the date unset and the parser stays in step for the entry's
            			// next child.
            			event.setEventDate(sdf.parse(readText(parser, "h_date")));
            		  } catch (ParseException e ){
            		     // An error was encountered while attempting the parsing
					}
                } else if (name.equals("singer")) {
                	// A fixed suffix is appended to the singer text before storing, so a singer
                	// "A" is stored as "A" followed by that suffix.
                	event.setSinger(readText(parser, "singer")+" 的追星歌單");
                } else if (name.equals("pic_url")) {
                	event.setPicUrl(readText(parser, "pic_url"));
                } else {
                    skip(parser);
                }
        	}
        }
		return event;
	}

}
