/*
 * Parses the XML reply of the confirm call into a ConfirmResult holding status, ticket, server
 * time, nickname, payment, message, Facebook and bonus fields. A caller sets a Callback with
 * setConfirmCallback. When the base request finishes, onCompleted passes getResult() and the
 * response to it.
 */
package com.melnolin.gPhone.api;

import android.content.Context;
import android.text.TextUtils;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class ConfirmApi extends AbstractMelnolinApi<ConfirmApi.ConfirmResult> implements
		MelnolinRESTTask.Callback {
	private static final String API_TAG = "confirm";

	private Callback mCallback;

	public interface Callback {
		public void onCompleted(ConfirmResult result, MelnolinRESTTask.Response response);
	}

	public ConfirmApi(Context context) {
		super(context, API_TAG);
		super.setCallback(this);
	}

	public void setConfirmCallback(Callback c) {
		mCallback = c;
	}

	/**
	 * Forwards only to the registered callback; with none set the result is dropped.
	 */
	@Override
	public void onCompleted(MelnolinRESTTask.Response response) {
		if (mCallback != null) {
			mCallback.onCompleted(getResult(), response);
		}
	}

	/**
	 * Matches every start tag against a fixed list of names and copies the text of each match into
	 * the result as a string, so numbers stay unparsed until a getter is called. Unknown tags are
	 * passed over, and a repeated tag keeps its last value.
	 */
	@Override
	public ConfirmResult parseData(XmlPullParser parser) throws XmlPullParserException, IOException {
		ConfirmResult result = new ConfirmResult();

		int event_type = parser.getEventType();
		while (event_type != XmlPullParser.END_DOCUMENT) {

			if (event_type != XmlPullParser.START_TAG) {

				event_type = parser.next();
				continue;

			}
			String name = parser.getName();
			if (name.equals("status")) {
				result.status = readText(parser, "status");
			} else if (name.equals("ticket")) {
				result.ticket = readText(parser, "ticket");
			} else if (name.equals("server_time")) {
				result.serverTime = readText(parser, "server_time");
			} else if (name.equals("server_timestamp")) {
				result.serverTimestamp = readText(parser, "server_timestamp");
			} else if (name.equals("nickname")) {
				result.nickname = readText(parser, "nickname");
			} else if (name.equals("nickname1")) {
				result.nickname1 = readText(parser, "nickname1");
			} else if (name.equals("pay_type_id")) {
				result.payTypeId = readText(parser, "pay_type_id");
			} else if (name.equals("pay_type_name")) {
				result.payTypeName = readText(parser, "pay_type_name");
			} else if (name.equals("pay_due")) {
				result.payDue = readText(parser, "pay_due");
			} else if (name.equals("msg_display")) {
				result.msgDisplay = readText(parser, "msg_display");
			} else if (name.equals("message")) {
				result.msg = readText(parser, "message");
			} else if (name.equals("url")) {
				result.msgUrl = readText(parser, "url");
			} else if (name.equals("access_token")) {
				result.facebookAccessToken = readText(parser, "access_token");
			} else if (name.equals("facebook_user_id")) {
				result.facebookId = readText(parser, "facebook_user_id");
			} else if (name.equals("event_id")) {
				result.event_id = readText(parser, "event_id");
			} else if (name.equals("not_show_number")) {
				result.not_show_number = readText(parser, "not_show_number");
			} else if (name.equals("bonusAddNum")) {
				result.bonusAddNum = readText(parser, "bonusAddNum");
			} else if (name.equals("bonusSum")) {
				result.bonusSum = readText(parser, "bonusSum");
			}

			event_type = parser.next();
		}

		return result;
	}

	/**
	 * Each field holds raw text from the reply and stays null when its tag is absent; the three
	 * getters convert on read.
	 */
	public class ConfirmResult {

		public String status;
		public String ticket;
		public String serverTime;
		private String serverTimestamp; // the server time, which time unit is
										// second.
		public String nickname; // user's name
		public String nickname1;
		public String payTypeId; // user pay id
		public String payTypeName; // user pay info
		public String payDue; // due date
		public String msgDisplay; // 1 means display the invalid tips,else not
		public String msg; // password invalid tips
		public String msgUrl; // the account page url
		public String facebookAccessToken;
		public String facebookId;
		public String event_id;

		/**
		 * Null or empty gives 0; other text goes through Long.parseLong, so a non-numeric value
		 * such as "12a" throws NumberFormatException to the caller.
		 */
		public long getServerTimestamp() {
			return TextUtils.isEmpty(serverTimestamp) ? 0 : Long.parseLong(serverTimestamp);
		}

		/**
		 * Kept private and read through getNotShowNumber, which turns a missing value into 0.
		 */
		private String not_show_number; // display red number
		private String bonusAddNum;
		public String bonusSum;

		/**
		 * Same rule as getServerTimestamp but with Integer.parseInt, so a value beyond the int
		 * range, such as 3000000000, also throws.
		 */
		public int getNotShowNumber() {
			return TextUtils.isEmpty(not_show_number) ? 0 : Integer.parseInt(not_show_number);
		}
		
		/**
		 * Null or empty gives 0; otherwise the text is parsed as an int.
		 */
		public int getBonusAddNum() {
			return TextUtils.isEmpty(bonusAddNum) ? 0 : Integer.parseInt(bonusAddNum);
		}
	}
}
