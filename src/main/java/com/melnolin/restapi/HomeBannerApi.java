/*
 * Sends a banner request for one user and turns the XML reply into a Result that holds a status, a
 * reason and a list of Banner objects, and that can be carried in a Parcel. requestBanners builds
 * the query string and passes it to the inherited execute. parseResponse later walks the whole
 * document once and fills a single Result.
 */
package com.melnolin.restapi;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.tordenia.utility.XmlUtility;
import com.melnolin.model.Banner;

import java.io.IOException;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import elementparser.BannerParser;

public abstract class HomeBannerApi extends XmlResultApi<HomeBannerApi.Result> {
	
	static private final String TAG = HomeBannerApi.class.getSimpleName();
		
	/**
	 * Passed as the namespace argument to BannerParser; it stays null throughout.
	 */
	private static String ns = null;
	
		
	public HomeBannerApi(Context context, String apiTag) {
		super(context, apiTag, false);
		
	}

	@Override
	public String getTaskName() {
		return HomeBannerApi.class.getSimpleName();
	}
	
	public void requestBanners(String from_user) {	
		// Example: from_user "42" gives "from=android&userid=42"; the value is concatenated as is,
		// not URL-encoded.
		String params = "from=android&userid=" + from_user;
		super.execute(params);
	}
	

	@Override
	public Result parseResponse(XmlPullParser parser) throws IOException,
			XmlPullParserException {

		Result result = new Result();

		int eventType = parser.getEventType();
			// The do-while advances before reading the first name, so the parser's starting event
			// is never examined; the loop ends once next() reports END_DOCUMENT.
			do {
				eventType = parser.next();
				
				String name = parser.getName();
			
		        // getName is null for non-tag events, so the name is compared only after
		        // confirming a start tag.
		        if (eventType == XmlPullParser.START_TAG) {        	
				    if (name.equals("status")) {
						String status = XmlUtility.readText(parser, "status");
						result.setStatus(status);
					}
				    else if(name.equals("reason"))
				    {
				    	String reason = XmlUtility.readText(parser, "reason");
				    	result.setReason(reason);
				    }
				    else if(name.equals("banner"))
				    {
				    	// Banners are appended in document order, and duplicates are kept.
				    	result.addBanner(BannerParser.parseBanner(parser, ns, "banner"));
				    	Log.e(TAG, "get banner tag");
				    	Log.e(TAG, "banner size: " + result.getBanners().size());
				    }
		        }
			}
			while (eventType != XmlPullParser.END_DOCUMENT);
	
		return result;
	}
	
	public static class Result implements Parcelable {

		private String reason;
		private String status;	
		private ArrayList<Banner> bannerResult;
	
		public Result() {
			bannerResult =  new ArrayList<Banner>();
		}
		/**
		 * Must read fields in the same order writeToParcel writes them: reason, then status, then
		 * the serialized list.
		 */
		private Result(Parcel source) {
			reason = source.readString();
			status = source.readString();
			bannerResult = (ArrayList<Banner>)source.readSerializable();
		}
		
		@Override
		public int describeContents() {
			return 0;
		}

		public void addBanner(Banner banner) {
			this.bannerResult.add(banner);
			
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeString(reason);
			dest.writeString(status);
			// The list goes in as one Serializable, so every Banner it holds must be serializable
			// for the write to succeed.
			dest.writeSerializable(bannerResult);
		}
		
		public static final Parcelable.Creator<Result> CREATOR = new Parcelable.Creator<Result>() {

			@Override
			public Result createFromParcel(Parcel source) {
				return new Result(source);
			}

			@Override
			public Result[] newArray(int size) {
				return new Result[size];
			}
			
		};

		/**
		 * Returns the live list, not a copy, so callers' changes affect this Result.
		 */
		public ArrayList<Banner> getBanners() {
			return bannerResult;
		}

		public void setReason(String reason) {
			this.reason = reason;
		}
		public void setStatus(String status) {
			this.status = status;
		}


	}
	
}
