package com.tordenia.rss.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.tordenia.utility.XmlUtility;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

/**
 * The root element is a channel with all available information. The channel is essentially data
 * with information about the publisher.
 * 
 * In addition to the elements of the RSS format, the iTunes elements that further describe
 * podcasts are read as well.
 *
 */
public class RSSChannel implements Parcelable, Cloneable {

	/**
	 * XML tag root
	 */
	public static final String ROOT_TAG = "channel";

	/**
	 * Tag
	 */
	public static final String TAG = RSSChannel.class.getSimpleName();
	
	/**
	 * Rss channel description limit
	 */
	public static final int Max_Channel_Description = 3072;
	
	/**
	 * Optional. Add extra melnolin parameter.
	 */
	private String mMelnolin_PodcastId = "";
	/**
	 * Optional. Add extra melnolin parameter.
	 */
	private String mMelnolin_RSSFeedUrl = "";

	/**
	 * The name of the channel.
	 */
	private String mTitle = "";

	/**
	 * The URL of the HTML web site associated with the channel.
	 */
	private String mLink = "";

	/**
	 * Phrase or sentence describing the channel.
	 */
	private String mDescription = "";

	/**
	 * Publication date of the channel.
	 */
	private String mPubDate = "";

	/**
	 * The date on which the contents of the RSS file were last changed.
	 */
	private String mLastBuildDate = "";

	/**
	 * An image that can be displayed with the channel.
	 */
	private Image mImage = new Image();
	
	/** ITUNES SUPPORT */

	/**
	 * Human-readable description of podcast
	 */
	private String miTunes_Subtitle = "";

	/**
	 * Human-readable creator name
	 */
	private String miTunes_Author = "";

	/**
	 * Template: yes or no
	 */
	private String miTunes_Explicit = "";

	/**
	 * Owner of podcast
	 */
	private ITunes_Owner miTunes_Owner = new ITunes_Owner();

	/**
	 * Contains the artwork URL that will display in iTunes
	 */
	private ITunes_Image miTunes_Image = new ITunes_Image();

	/**
	 * iTunes Categories
	 */
	private ArrayList<ITunes_Category> miTunes_Categorys = new ArrayList<ITunes_Category>();

	/** NORMAL RSS TAGS */

	/**
	 * Categories
	 */
	private ArrayList<String> mCategorys = new ArrayList<String>();

	/**
	 * A channel may contain any number of items.
	 */
	private ArrayList<RSSItem> mItems = new ArrayList<RSSItem>();

	/**
	 * Base constructor
	 */
	public RSSChannel() {

	}

	/**
	 * Parcelable constructor
	 * The order of the constructor MUST be the same as the writeToParcel.
	 * 
	 * @param in
	 */
	@SuppressWarnings("unchecked")
	private RSSChannel(Parcel in) {
		// Each read takes the next value from the parcel, so this sequence must match
		// writeToParcel exactly. One field read out of order shifts every field after it.
		mMelnolin_PodcastId = in.readString();
		mMelnolin_RSSFeedUrl = in.readString();
		mTitle = in.readString();
		mLink = in.readString();
		mDescription = in.readString();
		mPubDate = in.readString();
		mLastBuildDate = in.readString();
		// readParcelable returns null when null was written, so mImage, miTunes_Owner and
		// miTunes_Image can be null after unparcelling. clone, hashCode and equals check for that.
		mImage = in.readParcelable(Image.class.getClassLoader());
		miTunes_Subtitle = in.readString();
		miTunes_Author = in.readString();
		miTunes_Explicit = in.readString();
		miTunes_Owner = in.readParcelable(ITunes_Owner.class.getClassLoader());
		miTunes_Image = in.readParcelable(ITunes_Image.class.getClassLoader());
		// readTypedList and readStringList fill lists that already exist. The field initializers
		// create them before this constructor body runs.
		in.readTypedList(miTunes_Categorys, ITunes_Category.CREATOR);
		in.readStringList(mCategorys);
		in.readTypedList(mItems, RSSItem.CREATOR);
	}
	
	/**
	 * The Parcelable.Creator object  is what the Android system uses behind the scenes to create 
	 * instances of your object. 
	 */
	public static final Parcelable.Creator<RSSChannel> CREATOR = new Parcelable.Creator<RSSChannel>() {

		@Override
		public RSSChannel createFromParcel(Parcel in) {
			return new RSSChannel(in);
		}

		@Override
		public RSSChannel[] newArray(int size) {
			return new RSSChannel[size];
		}
	};

	/**
	 * Parse the RSS XML format. 
	 * @param parser XmlPullParser
	 * @param obj RSSChannel
	 */
	public static void parse(XmlPullParser parser, RSSChannel obj) {
		try {

			// Store temporally lists
			List<ITunes_Category> listItunes_Categorys = new ArrayList<ITunes_Category>();
			List<String> listCategorys = new ArrayList<String>();
			List<RSSItem> listItems = new ArrayList<RSSItem>();

			// If the parser is not on a start tag named "channel", require throws and the catch
			// below passes the failure on with nothing read.
			parser.require(XmlPullParser.START_TAG, null, ROOT_TAG);
			// Every branch must consume its element up to and including its end tag. Then the
			// first END_TAG seen here is the channel's own. A branch that stops early ends the
			// loop too soon.
			while (parser.next() != XmlPullParser.END_TAG) {

				// Text and whitespace between child elements are skipped.
				if (parser.getEventType() != XmlPullParser.START_TAG) {
					continue;
				}

				String name = parser.getName();
				if (name.equals("title")) {
					obj.setTitle(XmlUtility.readText(parser, name));
				}
				else if (name.equals("link")) {
					obj.setLink(XmlUtility.readText(parser, name));
				}
				else if (name.equals("description")) {
					String text = XmlUtility.readText(parser, name);
					// The description is cut to Max_Channel_Description (3072) before it is
					// stored.
					text = XmlUtility.truncate(text, Max_Channel_Description);
					obj.setDescription(text);
				}
				else if (name.equals("pubDate")) {
					obj.setPubDate(XmlUtility.readText(parser, name));
				}
				else if (name.equals("lastBuildDate")) {
					obj.setLastBuildDate(XmlUtility.readText(parser, name));
				}
				else if (name.equals("image")) {
					Image param = new Image();
					Image.parse(parser, param);
					obj.setImage(param);
				}
				else if (name.equals("itunes:subtitle")) {
					obj.setiTunes_Subtitle(XmlUtility.readText(parser, name));
				}
				else if (name.equals("itunes:author")) {
					obj.setiTunes_Author(XmlUtility.readText(parser, name));
				}
				else if (name.equals("itunes:explicit")) {
					obj.setiTunes_Explicit(XmlUtility.readText(parser, name));
				}
				else if (name.equals("itunes:category")) {
					ITunes_Category iTunes_Category = new ITunes_Category();
					ITunes_Category.parse(parser, iTunes_Category);
					// Duplicates are decided by ITunes_Category.equals. The first occurrence is
					// kept, in document order.
					if (!listItunes_Categorys.contains(iTunes_Category)) {
						listItunes_Categorys.add(iTunes_Category);
					}
				}
				else if (name.equals("itunes:owner")) {
					ITunes_Owner iTunes_Owner = new ITunes_Owner();
					ITunes_Owner.parse(parser, iTunes_Owner);
					obj.setiTunes_Owner(iTunes_Owner);
				}
				else if (name.equals("itunes:image")) {
					ITunes_Image param = new ITunes_Image();
					ITunes_Image.parse(parser, param);
					obj.setiTunes_Image(param);
				}
				else if (name.equals("category")) {
					String category = XmlUtility.readText(parser, name);
					// Empty categories are dropped. Deduplication runs on the cleaned text, so two
					// raw values that clean to the same string are stored once.
					if (!TextUtils.isEmpty(category)) {
						category = RSSUtils.cleanText(category);
						if (!listCategorys.contains(category)) {
							listCategorys.add(category);
						}
					}
				}
				else if (name.equals("item")) {

					RSSItem param = new RSSItem();
					RSSItem.parse(parser, param);
					listItems.add(param);

					// Fill optional values with the channel's values
					if (!TextUtils.isEmpty(obj.getiTunes_Image_Href()) && TextUtils.isEmpty(param.getiTunes_Image_Href())) {
						param.setiTunes_Image(obj.getiTunes_Image());
					}
					if (!TextUtils.isEmpty(obj.getiTunes_Author()) && TextUtils.isEmpty(param.getiTunes_Author())) {
						param.setiTunes_Author(obj.getiTunes_Author());
					}
				} else {
					// Unknown elements are skipped whole, children included, so the loop stays at
					// channel depth.
					XmlUtility.skipElement(parser);
				}
			}

			// Send the lists to the object.
			obj.getiTunes_Categorys().addAll(listItunes_Categorys);
			obj.getCategorys().addAll(listCategorys);
			obj.getItems().addAll(listItems);

		} catch (Exception e) {
			// A failure is passed on, so the caller does not take a half-read channel for a whole
			// one.
			e.printStackTrace();
			throw new IllegalStateException(e);
		}
	}
	
	/**
	 * Get channel from a JSON
	 * @param json The customized JSON string
	 * @return RSSChannel object
	 */
	public static RSSChannel toGson(String json){
		// Returns null when the JSON cannot be read or memory runs out.
		RSSChannel obj = null;
		try {
			Type listType = new TypeToken<RSSChannel>(){}.getType();
			obj = new GsonBuilder().create().fromJson(json, listType);
		} catch (Exception e) {
			e.printStackTrace();
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
			System.gc();
		}
		return obj;
	}
	
	/**
	 * Create a clone version of this Channel, but that only contains the RSSItem in the position
	 * informed.
	 * @param obj RSSChannel
	 * @param position RSSItem position
	 * @return RSSChannel
	 */
	public static RSSChannel cloneRSSChannelWithOneRSSItem(RSSChannel obj, int position){
		RSSChannel returnObj = null;
		try {
			//Checking RSSItem
			RSSItem rssItem = getRSSItem(obj, position);
			// An index at or past the end of the item list makes getRSSItem return null, so no
			// clone is made.
			if(rssItem == null){
				Log.e(TAG, "rssItem == null");
				return returnObj;
			}

			//RSSChannel clone
			returnObj = (RSSChannel) obj.clone();	
			//Replacing the RSSItem list so the clone does not share the original items.
			returnObj.setItems(new ArrayList<RSSItem>());
			//Copy the desired RSSItem.
			returnObj.getItems().add((RSSItem) rssItem.clone());		
		} catch (Exception e) {
			e.printStackTrace();
		}
		return returnObj;
	}
	
	/**
	 * Create a clone version of the Channel from RSSItem removed.
	 * @param obj RSSChannel
	 * @return RSSChannel
	 */
	public static RSSChannel cloneRSSChannelWithoutRSSItem(RSSChannel obj){
		RSSChannel returnObj = null;
		try {
			//RSSChannel clone
			returnObj = (RSSChannel) obj.clone();	
			//Replacing the RSSItem list to avoid clone the list of RSSItem.
			returnObj.setItems(new ArrayList<RSSItem>());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return returnObj;
	}
	
	/**
	 * Get a RSSItem from RSSChannel or null.
	 * @param obj RSSChannel
	 * @param position RSSItem position
	 * @return RSSItem
	 */
	public static RSSItem getRSSItem(RSSChannel obj, int position){
		RSSItem returnObj = null;
		// A position equal to or past the item count returns null instead of throwing.
		if(obj == null || obj.getItems() == null || position < 0 || obj.getItems().size() <= position){
			return returnObj;
		}
		returnObj = obj.getItems().get(position);
		return returnObj;
	}
		
	/**
	 * Parse Object to creates a JSON
	 * @param obj RSSChannel
	 * @return String The customized JSON
	 */
	public static String toJson(RSSChannel obj){
		// Returns an empty string, not null, when serialization fails.
		String json = "";
		try {
			Type listType = new TypeToken<RSSChannel>(){}.getType();
			json = new GsonBuilder().create().toJson(obj, listType);
		} catch (Exception e) {
			e.printStackTrace();
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
			System.gc();
		}
		return json;
	}
	
	/**
	 * Clones the channel; nested objects are cloned, the lists are copied shallowly.
	 */
	@Override
	public Object clone() throws CloneNotSupportedException {	
		// super.clone copies every field by reference. The steps below replace the nested objects
		// so the clone gets its own copies.
		RSSChannel clone = (RSSChannel) super.clone();

		//String
		clone.mMelnolin_PodcastId = mMelnolin_PodcastId;
		clone.mMelnolin_RSSFeedUrl = mMelnolin_RSSFeedUrl;
		clone.mTitle = mTitle;
		clone.mLink = mLink;
		clone.mDescription = mDescription;
		clone.mPubDate = mPubDate;
		clone.mLastBuildDate = mLastBuildDate;

		//Object   
		if(mImage != null){
			// Image, owner and iTunes image are cloned, so editing them on the clone leaves the
			// original unchanged.
			clone.mImage = (Image) mImage.clone();
		}
		clone.miTunes_Subtitle = miTunes_Subtitle;
		clone.miTunes_Author = miTunes_Author;
		clone.miTunes_Explicit = miTunes_Explicit;
		if(miTunes_Owner != null){
			clone.miTunes_Owner = (ITunes_Owner) miTunes_Owner.clone();
		}
		if(miTunes_Image != null){
			clone.miTunes_Image = (ITunes_Image) miTunes_Image.clone();
		}
		if(miTunes_Categorys != null){
			// ArrayList.clone gives a new list that holds the same element objects. Elements are
			// not cloned.
			clone.miTunes_Categorys = (ArrayList<ITunes_Category>) miTunes_Categorys.clone();
		}
		if(mCategorys != null){
			clone.mCategorys = (ArrayList<String>) mCategorys.clone();
		}
		if(mItems != null){
			clone.mItems = (ArrayList<RSSItem>) mItems.clone();
		}

		return clone;
	}

	@Override
	public int hashCode() {
		// This uses the same sixteen fields that equals compares, so equal channels hash equally.
		// A field added to one method must be added to the other.
		int result = (mMelnolin_PodcastId != null ? mMelnolin_PodcastId.hashCode() : 0);
		result = 31 * result + (mMelnolin_RSSFeedUrl != null ? mMelnolin_RSSFeedUrl.hashCode() : 0);
		result = 31 * result + (mTitle != null ? mTitle.hashCode() : 0);
		result = 31 * result + (mLink != null ? mLink.hashCode() : 0);
		result = 31 * result + (mDescription != null ? mDescription.hashCode() : 0);
		result = 31 * result + (mPubDate != null ? mPubDate.hashCode() : 0);
		result = 31 * result + (mLastBuildDate != null ? mLastBuildDate.hashCode() : 0);
		result = 31 * result + (mImage != null ? mImage.hashCode() : 0);
		result = 31 * result + (miTunes_Subtitle != null ? miTunes_Subtitle.hashCode() : 0);
		result = 31 * result + (miTunes_Author != null ? miTunes_Author.hashCode() : 0);
		result = 31 * result + (miTunes_Explicit != null ? miTunes_Explicit.hashCode() : 0);
		result = 31 * result + (miTunes_Owner != null ? miTunes_Owner.hashCode() : 0);
		result = 31 * result + (miTunes_Image != null ? miTunes_Image.hashCode() : 0);
		result = 31 * result + (miTunes_Categorys != null ? miTunes_Categorys.hashCode() : 0);
		result = 31 * result + (mCategorys != null ? mCategorys.hashCode() : 0);
		result = 31 * result + (mItems != null ? mItems.hashCode() : 0);
		return result;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		// getClass is used instead of instanceof, so a subclass instance never equals a plain
		// RSSChannel.
		if (o == null || getClass() != o.getClass()) return false;

		RSSChannel channel = (RSSChannel) o;

		if (!RSSUtils.nullSafeEquals(mMelnolin_PodcastId, channel.mMelnolin_PodcastId)) return false;
		if (!RSSUtils.nullSafeEquals(mMelnolin_RSSFeedUrl, channel.mMelnolin_RSSFeedUrl)) return false;
		if (!RSSUtils.nullSafeEquals(mTitle, channel.mTitle)) return false;
		if (!RSSUtils.nullSafeEquals(mLink, channel.mLink)) return false;
		if (!RSSUtils.nullSafeEquals(mDescription, channel.mDescription)) return false;
		if (!RSSUtils.nullSafeEquals(mPubDate, channel.mPubDate)) return false;
		if (!RSSUtils.nullSafeEquals(mLastBuildDate, channel.mLastBuildDate)) return false;
		if (!RSSUtils.nullSafeEquals(mImage, channel.mImage)) return false;
		if (!RSSUtils.nullSafeEquals(miTunes_Subtitle, channel.miTunes_Subtitle)) return false;
		if (!RSSUtils.nullSafeEquals(miTunes_Author, channel.miTunes_Author)) return false;
		if (!RSSUtils.nullSafeEquals(miTunes_Explicit, channel.miTunes_Explicit)) return false;
		if (!RSSUtils.nullSafeEquals(miTunes_Owner, channel.miTunes_Owner)) return false;
		if (!RSSUtils.nullSafeEquals(miTunes_Image, channel.miTunes_Image)) return false;
		if (!RSSUtils.nullSafeEquals(miTunes_Categorys, channel.miTunes_Categorys)) return false;
		if (!RSSUtils.nullSafeEquals(mCategorys, channel.mCategorys)) return false;
		if (!RSSUtils.nullSafeEquals(mItems, channel.mItems)) return false;

		return true;
	}

	@Override
	public int describeContents() {
		// 0: the parcel holds no file descriptors.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// This write order is the read order of the Parcel constructor. Change both together.
		dest.writeString(mMelnolin_PodcastId);
		dest.writeString(mMelnolin_RSSFeedUrl);
		dest.writeString(mTitle);
		dest.writeString(mLink);
		dest.writeString(mDescription);
		dest.writeString(mPubDate);
		dest.writeString(mLastBuildDate);
		// Flags 0: the nested objects are written as plain values.
		dest.writeParcelable(mImage, 0);
		dest.writeString(miTunes_Subtitle);
		dest.writeString(miTunes_Author);
		dest.writeString(miTunes_Explicit);
		dest.writeParcelable(miTunes_Owner, 0);
		dest.writeParcelable(miTunes_Image, 0);
		dest.writeTypedList(miTunes_Categorys);
		dest.writeStringList(mCategorys);
		dest.writeTypedList(mItems);
	}
	
    public static void print(RSSChannel obj){
    }

	/**
	 * @return the mCategorys
	 */
	public ArrayList<String> getCategorys() {
		return mCategorys;
	}

	/**
	 * @return the mDescription
	 */
	public String getDescription() {
		return mDescription;
	}

	/**
	 * @return the mImage
	 */
	public Image getImage() {
		return mImage;
	}
	
	/**
	 * Returns "" instead of null when there is no iTunes image or href, so callers can test it
	 * with TextUtils.isEmpty.
	 */
	public String getiTunes_Image_Href(){
		String url = "";
		if(getiTunes_Image() == null || getiTunes_Image().getHref() == null){
			return url;
		}else{
			return getiTunes_Image().getHref();
		}
	 }

	/**
	 * @return the mItems
	 */
	public ArrayList<RSSItem> getItems() {
		return mItems;
	}

	/**
	 * @return the mLastBuildDate
	 */
	public String getLastBuildDate() {
		return mLastBuildDate;
	}

	/**
	 * @return the mLink
	 */
	public String getLink() {
		return mLink;
	}

	/**
	 * @return the mMelnolin_PodcastId
	 */
	public String getMelnolin_PodcastId() {
		return mMelnolin_PodcastId;
	}

	/**
	 * @return the mMelnolin_RSSFeedUrl
	 */
	public String getMelnolin_RSSFeedUrl() {
		return mMelnolin_RSSFeedUrl;
	}

	/**
	 * @return the mPubDate
	 */
	public String getPubDate() {
		return mPubDate;
	}

	/**
	 * @return the mTitle
	 */
	public String getTitle() {
		return mTitle;
	}

	/**
	 * @return the miTunes_Author
	 */
	public String getiTunes_Author() {
		return miTunes_Author;
	}

	/**
	 * This getter is private. From outside, only the href is reachable, through
	 * getiTunes_Image_Href.
	 */
	private ITunes_Image getiTunes_Image() {
		return miTunes_Image;
	}

	/**
	 * @return the miTunes_Categorys
	 */
	public ArrayList<ITunes_Category> getiTunes_Categorys() {
		return miTunes_Categorys;
	}

	/**
	 * @return the miTunes_Explicit
	 */
	public String getiTunes_Explicit() {
		return miTunes_Explicit;
	}

	/**
	 * @return the miTunes_Owner
	 */
	public ITunes_Owner getiTunes_Owner() {
		return miTunes_Owner;
	}

	/**
	 * @return the miTunes_Subtitle
	 */
	public String getiTunes_Subtitle() {
		return miTunes_Subtitle;
	}

	/**
	 * @param description the mDescription to set
	 */
	public void setDescription(String description) {
		mDescription = description;
	}

	/**
	 * @param image the mImage to set
	 */
	public void setImage(Image image) {
		mImage = image;
	}

	/**
	 * @param items the mItems to set
	 */
	public void setItems(ArrayList<RSSItem> items) {
		mItems = items;
	}

	/**
	 * @param lastBuildDate the mLastBuildDate to set
	 */
	public void setLastBuildDate(String lastBuildDate) {
		mLastBuildDate = lastBuildDate;
	}

	/**
	 * @param link the mLink to set
	 */
	public void setLink(String link) {
		mLink = link;
	}

	/**
	 * @param melnolin_PodcastId the mMelnolin_PodcastId to set
	 */
	public void setMelnolin_PodcastId(String melnolin_PodcastId) {
		mMelnolin_PodcastId = melnolin_PodcastId;
	}

	/**
	 * @param pubDate the mPubDate to set
	 */
	public void setPubDate(String pubDate) {
		mPubDate = pubDate;
	}

	/**
	 * @param title the mTitle to set
	 */
	public void setTitle(String title) {
		mTitle = title;
	}

	/**
	 * @param iTunes_Author the miTunes_Author to set
	 */
	public void setiTunes_Author(String iTunes_Author) {
		miTunes_Author = iTunes_Author;
	}

	/**
	 * @param iTunes_Explicit the miTunes_Explicit to set
	 */
	public void setiTunes_Explicit(String iTunes_Explicit) {
		miTunes_Explicit = iTunes_Explicit;
	}

	/**
	 * @param mImage the miTunes_Image to set
	 */
	public void setiTunes_Image(ITunes_Image mImage) {
		this.miTunes_Image = mImage;
	}

	/**
	 * @param iTunes_Owner the miTunes_Owner to set
	 */
	public void setiTunes_Owner(ITunes_Owner iTunes_Owner) {
		miTunes_Owner = iTunes_Owner;
	}

	/**
	 * @param iTunes_Subtitle the miTunes_Subtitle to set
	 */
	public void setiTunes_Subtitle(String iTunes_Subtitle) {
		miTunes_Subtitle = iTunes_Subtitle;
	}

	/**
	 * @param string the mMelnolin_RSSFeedUrl to set
	 */
	public void setoMelnolin_RSSFeedUrl(String string) {
		mMelnolin_RSSFeedUrl = string;		
	}
	
	/**
	 * Sets the podcast id and the RSS feed URL.
	 * @param podcastId podcast id
	 * @param feedUrl RSS feed URL
	 */
	public void setPodcastInfo(String podcastId, String feedUrl){
		// Both values are set together. Existing values are replaced even when the new ones are
		// null or empty.
		this.setMelnolin_PodcastId(podcastId);
		this.setoMelnolin_RSSFeedUrl(feedUrl);
	}
}
