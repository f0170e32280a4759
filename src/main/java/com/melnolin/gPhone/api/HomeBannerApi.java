/*
 * Fetches the home-screen banner list and turns the XML reply into a Result. The constructor
 * registers the object as its own task callback, so onCompleted receives the task response and
 * forwards it, with whatever getResult() returns, to the Callback set through setApiCallback.
 * parseData walks the document, reading status and reason text and handing each banner element to
 * enumBanner.BANNER, which fills one Banner from its child tags. Result is Parcelable and writes
 * reason, status and the banner list in a fixed order, and execute builds the query string from a
 * user id.
 */
package com.melnolin.gPhone.api;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.melnolin.gPhone.model.Banner;
import com.melnolin.gPhone.util.Log;

import java.io.IOException;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 首页banner信息
 * 
 */
public class HomeBannerApi extends AbstractMelnolinApi<HomeBannerApi.Result> implements MelnolinRESTTask.Callback {
	public static interface Callback {
		void onCompleted(Result results, MelnolinRESTTask.Response response);
	}

	/**
	 * A null namespace makes parser.require check only the event type and tag name, not the
	 * namespace.
	 */
	private static String ns = null;
	private static final String API_TAG = "home_banner";
	private Callback mCallback;

	public HomeBannerApi(Context context) {
		super(context, API_TAG);
		// Registering this object as the base callback is what routes the finished task into
		// onCompleted below.
		super.setCallback(this);
	}

	public void setApiCallback(Callback c) {
		mCallback = c;
	}

	@Override
	public void onCompleted(MelnolinRESTTask.Response response) {
		// With no listener set, the parsed result and response are dropped.
		if (mCallback != null) {
			mCallback.onCompleted(getResult(), response);
		}
	}

	@Override
	public Result parseData(XmlPullParser parser) throws XmlPullParserException, IOException {
		Result result = new Result();
		String data = "";
		int eventType = parser.getEventType();
		// The first event is stepped over before the loop, so it is never examined as a tag;
		// matching starts from the event after it.
		eventType = parser.next();
		while (eventType != XmlPullParser.END_DOCUMENT) {
			// This is read for every event, but only the START_TAG branch uses it, and a start tag
			// always has a name.
			data = parser.getName();
			
			switch (eventType) {
			case XmlPullParser.START_TAG:
				if (data.equals("status")) {
					result.setStatus(readText(parser, "status"));
				}else if(data.equals("reason")){
					result.setReason(readText(parser, "reason"));
				}else if (data.equals("banner")) {
					Log.e(API_TAG, "get banner tag");
					// The reader gets this object so the enum constant, which has no outer
					// instance, can call readText and skip; its Object return is cast back to
					// Banner.
					Banner banner = (Banner)enumBanner.BANNER.readEntry(parser, new String[] { "banner" }, this);
					result.addBanner(banner);
					Log.e(API_TAG, "banner size:" + result.getBannerResult().size());
				}
				break;

			}
			eventType = parser.next();
		}
		return result;

	}

	public enum enumBanner {
		BANNER {
			@Override
			public Object readEntry(XmlPullParser parser, String[] xpath, AbstractMelnolinApi<Result> apiobject) throws XmlPullParserException, IOException {
				// Only xpath[0] is used; it names the element the parser must be on, otherwise
				// require throws.
				String tag = xpath[0];
				parser.require(XmlPullParser.START_TAG, ns, tag);

				Banner data = new Banner();

				// The loop stops at the first END_TAG it meets, so each child must be fully
				// consumed by readText or skip; a child left half-read would end the banner early.
				while (parser.next() != XmlPullParser.END_TAG) {
					if (parser.getEventType() != XmlPullParser.START_TAG) {
						continue;
					}
					String name = parser.getName();
					
					if (name.equals("click_type")) {
						// Integer.valueOf throws NumberFormatException for empty or non-numeric
						// click_type text, which aborts the whole parse.
						data.setClickType(Integer.valueOf(apiobject.readText(parser, "click_type")));
					}else if (name.equals("banner_id")) {
						data.setBannerId(apiobject.readText(parser, "banner_id"));
					}else if (name.equals("banner_title")) {
						data.setBannerTitle(apiobject.readText(parser, "banner_title"));
					}else if (name.equals("album_id")) {
						data.setAlbumId(apiobject.readText(parser, "album_id"));
					}else if (name.equals("song_id")) {
						data.setSongId(apiobject.readText(parser, "song_id"));
					}else if (name.equals("playlist_id")) {
						data.setPlayListId(apiobject.readText(parser, "playlist_id"));
					}else if(name.equals("pic_url")){
						data.setPicUrl(apiobject.readText(parser, "pic_url"));
					}else if(name.equals("play_url")){
						data.setPlayUrl(apiobject.readText(parser, "play_url"));
					}else if(name.equals("url")){
						data.setUrl(apiobject.readText(parser, "url"));
					}else if(name.equals("singer_id")){
						data.setsingerId(apiobject.readText(parser, "singer_id"));
					} else {
						// Unrecognised children are skipped whole so the loop stays at this
						// element's depth.
						apiobject.skip(parser);
					}
				}
				
				
				return data;
			}
		};

		public abstract Object readEntry(XmlPullParser parser, String[] xpath, AbstractMelnolinApi<Result> obj) throws XmlPullParserException, IOException;
	}

	/**
	 * Parcel order matters: writeToParcel and the Parcel constructor both go reason, status, then
	 * the banner list, and the two must stay in step.
	 */
	public static class Result implements Parcelable {
		private ArrayList<Banner> bannerResult = new ArrayList<Banner>();

		public static final Parcelable.Creator<Result> CREATOR = new Parcelable.Creator<Result>() {
			public Result createFromParcel(Parcel pc) {
				return new Result(pc);
			}

			public Result[] newArray(int size) {
				return new Result[size];
			}
		};
		private String reason;
		private String status;

		public String getReason() {
			return reason;
		}

		public void setReason(String reason) {
			this.reason = reason;
		}

		public String getStatus() {
			return status;
		}

		public void setStatus(String status) {
			this.status = status;
		}

		public Result() {

		}

		private Result(Parcel in) {
			reason = in.readString();
			status = in.readString();
			// The list comes back through Java serialization, so Banner must be Serializable for
			// the write side to succeed; the unchecked cast accepts whatever was written.
			bannerResult = (ArrayList<Banner>) in.readSerializable();
		}

		public ArrayList<Banner> getBannerResult() {
			return bannerResult;
		}

		public void setBannerResult(ArrayList<Banner> bannerResult) {
			this.bannerResult = bannerResult;
		}

		public void addBanner(Banner banner) {
			this.bannerResult.add(banner);
		}

		public int describeContents() {
			return 0;
		}

		public void writeToParcel(Parcel out, int flags) {
			out.writeString(reason);
			out.writeString(status);
			out.writeSerializable(bannerResult);
		}
	}

	/**
	 * Example: execute("42") sends "from=android&userid=42"; the id is appended as given, without
	 * URL encoding, and a null id becomes "userid=null".
	 */
	public void execute(String userid) {
		String from = "from=android";
		String userId = "userid=" + userid;
		String params = from + "&" + userId;

		super.execute(params);
	}

}
