/*
 * Requests the music station channel list and parses it into ChannelKind groups, each holding its
 * Channel entries. parseResponse scans the document for channel_kind elements. parseChannelKind
 * reads the group's fields and passes each channel child to parseChannel. Both helpers consume
 * exactly one element and check it with require at its start and end.
 */
package com.melnolin.restapi;

import android.content.Context;

import com.tordenia.utility.XmlUtility;
import com.melnolin.model.Channel;
import com.melnolin.model.ChannelKind;

import java.io.IOException;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Request the music station channel list
 * 
 */

public abstract class MusicStationApi extends XmlResultApi<MusicStationApi.Result> {

	private static final String ns = null;
	private static final String API_TAG = "channel_list";

	public MusicStationApi(Context context) {
		super(context, API_TAG, false);
	}

	/**
	 * Precondition: the parser is on the start tag named target_title. On return it is on that
	 * element's end tag. Unknown children are skipped, so extra server fields do not break
	 * parsing.
	 */
	public Channel parseChannel(XmlPullParser parser, String target_title) throws IOException, XmlPullParserException {
		parser.require(XmlPullParser.START_TAG, ns, target_title);
		Channel channel = new Channel();

		// This stops at the element's own end tag only if each branch leaves the parser on its
		// child's end tag.
		while (parser.next() != XmlPullParser.END_TAG) {
			if (parser.getEventType() != XmlPullParser.START_TAG) {
				continue;
			}

			String name = parser.getName();
			if (name.equals("channel_title")) {
				String channel_title = XmlUtility.readText(parser, "channel_title");
				channel.setName(channel_title);
			} else if (name.equals("channel_id")) {
				String channel_id = XmlUtility.readText(parser, "channel_id");
				channel.setCode(channel_id);
			} else if (name.equals("channel_cover")) {
				String channel_cover = XmlUtility.readText(parser, "channel_cover");
				channel.setIcon(channel_cover);
			} else {
				XmlUtility.skipElement(parser);
			}
		}

		// Throws XmlPullParserException if the loop ended on any tag other than target_title's
		// end.
		parser.require(XmlPullParser.END_TAG, ns, target_title);

		return channel;
	}

	public ChannelKind parseChannelKind(XmlPullParser parser, String target_title) throws IOException, XmlPullParserException {
		parser.require(XmlPullParser.START_TAG, ns, target_title);
		ChannelKind channelKind = new ChannelKind();
		ArrayList<Channel> channelList = new ArrayList<Channel>();

		while (parser.next() != XmlPullParser.END_TAG) {
			if (parser.getEventType() != XmlPullParser.START_TAG) {
				continue;
			}

			String name = parser.getName();
			if (name.equals("channel_kind_title")) {
				String channel_kind_title = XmlUtility.readText(parser, "channel_kind_title");
				channelKind.setName(channel_kind_title);
			} else if (name.equals("channel_kind_order")) {
				String channel_kind_order = XmlUtility.readText(parser, "channel_kind_order");
				// A non-numeric or missing order becomes null through parseInteger instead of
				// throwing; for example, "3" gives 3 and "" gives null.
				channelKind.setOrder(parseInteger(channel_kind_order));
			} else if (name.equals("channel_kind_totals")) {
				String channel_kind_totals = XmlUtility.readText(parser, "channel_kind_totals");
				channelKind.setTotals(parseInteger(channel_kind_totals));
			} else if (name.equals("channel")) {
				Channel channel = parseChannel(parser, "channel");
				channelList.add(channel);
			} else {
				XmlUtility.skipElement(parser);
			}
		}

		parser.require(XmlPullParser.END_TAG, ns, target_title);
		// Channels are attached after the loop, so a kind with no channel children gets an empty
		// list.
		channelKind.setChannels(channelList);
		return channelKind;
	}

	@Override
	public Result parseResponse(XmlPullParser parser) throws IOException, XmlPullParserException {
		Result result = new Result();
		result.resultList = new ArrayList<ChannelKind>();

		int eventType = parser.getEventType();
		while (eventType != XmlPullParser.END_DOCUMENT) {
			if (eventType == XmlPullParser.START_TAG) {
				String name = parser.getName();
				if (name.equals("status")) {
					result.status = XmlUtility.readText(parser, "status");
				} else if (name.equals("reason")) {
					result.reason = XmlUtility.readText(parser, "reason");
				} else if (name.equals("channel_kind")) {
					ChannelKind channelKind = parseChannelKind(parser, "channel_kind");
					result.resultList.add(channelKind);
				}
			}

			eventType = parser.next();
		}
		return result;
	}


	public class Result {
		public String status;
		public String reason;

		public ArrayList<ChannelKind> resultList;
	}

	/**
	 * Both malformed text and null input make parseInt throw NumberFormatException, which maps to
	 * null; for example, "12" gives 12 and "1.5" gives null.
	 */
	protected Integer parseInteger(String input) {
		try {
			return Integer.parseInt(input);
		} catch (Exception e) {
			return null;
		}
	}

	@Override
	public String getTaskName() {
		return MusicStationApi.class.getSimpleName();
	}
}
