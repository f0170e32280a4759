/*
 * Maps each event element of the loaded XML reply to an Event, turning the date and times into
 * Date values and copying the other fields as text; the base loader collects the results.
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

public class EventListLoader extends MelnolinRESTLoader<Event> {

	// We don't use namespaces
    private static final String ns = null;
	
	public EventListLoader(Context context, Bundle args) {
		super(context, args);
	}
	
	@Override
	public Event readEntry(XmlPullParser parser, String tag)
			throws XmlPullParserException, IOException {
        parser.require(XmlPullParser.START_TAG, ns, tag);
        
		Event event = new Event();
        
		// The loop ends at the entry's own END_TAG, because readText and skip leave the parser on
		// the end tag of each child they consume.
		while (parser.next() != XmlPullParser.END_TAG) {
        	if(parser.getEventType() == XmlPullParser.START_TAG){
                String name = parser.getName();
                if (name.equals("event_date")) {
                	try{
            			// The date has no separators; text that does not match is caught below and
            			// leaves the date unset, the element having already been consumed by
            			// readText.
            			SimpleDateFormat sdf = new SimpleDateFormat ("yyyyMMdd");
            			event.setEventDate(sdf.parse(readText(parser, "event_date")));
            		  } catch (ParseException e ){
            		     // An error was encountered while attempting the parsing
					}
                } else if (name.equals("start_time")) {
                	try{
            			// With only hours and minutes, the Date falls on the epoch day in the
            			// default time zone, so "0930" becomes 9:30 on that day; compare these
            			// values by clock time, not as full dates.
            			SimpleDateFormat sdf = new SimpleDateFormat ("HHmm");
            			event.setStartTime(sdf.parse(readText(parser, "start_time")));
            		  } catch (ParseException e ){
            		     // An error was encountered while attempting the parsing
					}
                } else if (name.equals("end_time")) {
                	try{
            			SimpleDateFormat sdf = new SimpleDateFormat ("HHmm");
            			event.setEndTime(sdf.parse(readText(parser, "end_time")));
            		  } catch (ParseException e ){
            		     // An error was encountered while attempting the parsing
					}
                } else if (name.equals("event_title")) {
                	event.setEventTitle(readText(parser, "event_title"));
                } else if (name.equals("singer_id")) {
                	event.setSingerId(readText(parser, "singer_id"));
                } else if (name.equals("singer")) {
                	event.setSinger(readText(parser, "singer"));
                } else if (name.equals("pic_url")) {
                	event.setPicUrl(readText(parser, "pic_url"));
                } else if (name.equals("enable")) {
                	// The enable value is kept as raw text; no conversion to a boolean happens
                	// here.
                	event.setEnable(readText(parser, "enable"));
                } else if (name.equals("singer_userid")) {
                	event.setSingerUserId(readText(parser, "singer_userid"));
                } else {
                    skip(parser);
                }
        	}
        }
		return event;
	}

	
	
}
