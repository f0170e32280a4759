/*
 * Turns one XML response into a Result that holds the home-page sections as models, plus a status,
 * a reason and a map of section titles. parseResponse walks the document once. Item elements such
 * as album, song or playlist are handed to an enum constant or the banner parser, which reads the
 * item to its own end tag and returns a model that is added to one shared pending list. When a
 * known section's end tag arrives, that list is copied into the section's model and cleared; any
 * other end tag clears it too. Result is Parcelable, so its write and read order must stay in
 * step.
 */
package com.melnolin.restapi;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;

import com.tordenia.utility.XmlUtility;
import com.melnolin.account.AccountManager2;
import com.melnolin.model.Album;
import com.melnolin.model.ArtistMV;
import com.melnolin.model.HotArtistMV;
import com.melnolin.model.HotInMonth;
import com.melnolin.model.HotPlayList;
import com.melnolin.model.HotRecommendation;
import com.melnolin.model.JFYRec;
import com.melnolin.model.JustForYou;
import com.melnolin.model.LiveStreaming;
import com.melnolin.model.LossLessAlbum;
import com.melnolin.model.NewAlbum;
import com.melnolin.model.NewSong;
import com.melnolin.model.OMInfoPlaylist;
import com.melnolin.model.PodcastRecommendation;
import com.melnolin.model.Rank;
import com.melnolin.model.Song;
import com.melnolin.model.SongAlbumMenuItem;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import elementparser.BannerParser;

/**
 * Parses the melnolin_info XML response into one Result holding every home-page section. Subclasses
 * supply the request; this class only turns the response into models.
 */
public abstract class MelnolinInfoApi extends XmlResultApi<MelnolinInfoApi.Result> {
	/**
	 * Passed to the superclass constructor and used as the log tag for every parse message below.
	 */
	private static final String API_TAG = "melnolin_info";
	/**
	 * A null namespace makes XmlPullParser.require skip the namespace check, so item tags match
	 * whatever namespace the response uses.
	 */
	private static String ns = null;

	/**
	 * Starts the request with one query argument, the uid query built by the account manager.
	 */
	public void setAccountParams() {
		// One-element array handed to the inherited execute; the uid query string is its only
		// argument.
		String[] args = {
				AccountManager2.getInstance().buildUidQuery()
		};
		execute(args);
	}

	/**
	 * Holds the parsed response. It is filled through the setters and direct field writes in
	 * parseResponse, and carried across Android components through the Parcel constructor and
	 * writeToParcel, which must list the fields in the same order.
	 */
	public static class Result implements Parcelable {
		private String status;
		private String reason;
		private HotPlayList hotPlaylist;
		private PodcastRecommendation podcastRecommendation;
		private Rank rank;
		private NewAlbum newAlbum;
		private NewSong newSong;
		private HotRecommendation hotRecommendation;
		private LiveStreaming liveStreaming;
		private JustForYou justForYou;
		private HotInMonth hotInMonth;
		/**
		 * Created eagerly so parseResponse can put section titles without a null check. Keys are
		 * the section model's simple class name, kept in insertion order.
		 */
		private LinkedHashMap<String,String> titlesMap = new LinkedHashMap<String,String>();
		private LossLessAlbum lossLessAlbum;
		private HotArtistMV hotArtistMV;
		
		

		/**
		 * Reads fields in exactly the order writeToParcel writes them; adding, removing or
		 * reordering a field on one side only would make every later field read the wrong bytes.
		 */
		private Result(Parcel source) {
			this.status = source.readString();
			this.reason = source.readString();
			// Each nested model is read with its own class's loader so the Parcel can find that
			// type's CREATOR.
			this.hotPlaylist = source
					.readParcelable(HotPlayList.class.getClassLoader());
			this.podcastRecommendation = source
					.readParcelable(PodcastRecommendation.class
							.getClassLoader());
			this.rank = source.readParcelable(Rank.class.getClassLoader());
			this.newAlbum = source.readParcelable(NewAlbum.class
					.getClassLoader());
			this.newSong = source.readParcelable(NewSong.class.getClassLoader());
			this.hotRecommendation = source
					.readParcelable(HotRecommendation.class.getClassLoader());
			this.liveStreaming = source.readParcelable(LiveStreaming.class
					.getClassLoader());
			this.justForYou = source.readParcelable(JustForYou.class
					.getClassLoader());
			this.hotInMonth = source.readParcelable(HotInMonth.class
					.getClassLoader());
			// The map comes back from readValue as a plain Map and is rebuilt as a LinkedHashMap
			// so the field's declared type and getter still hold.
			this.titlesMap = new LinkedHashMap<String, String>((Map<String, String>)source.readValue(LinkedHashMap.class.getClassLoader()));
			this.lossLessAlbum = source.readParcelable(LossLessAlbum.class.getClassLoader());
			this.hotArtistMV = source.readParcelable(HotArtistMV.class.getClassLoader());
		}

		/**
		 * Used by parseResponse, which starts with every section null and the title map empty.
		 */
		public Result() {
		}
		
		public HotArtistMV getHotArtistMV() {
			return hotArtistMV;
		}
		
		public void setHotArtistMV(HotArtistMV hotArtistMV) {
			this.hotArtistMV = hotArtistMV;
		}

		public HotInMonth getHotInMonth() {
			return hotInMonth;
		}

		public void setHotInMonth(HotInMonth hotInMonth) {
			this.hotInMonth = hotInMonth;
		}

		/**
		 * Zero signals the Parcel carries no file descriptors.
		 */
		@Override
		public int describeContents() {
			return 0;
		}

		public HotRecommendation getHotRecommendation() {
			return hotRecommendation;
		}

		public HotPlayList getHotPlaylist() {
			return this.hotPlaylist;
		}

		public JustForYou getJustForYou() {
			return this.justForYou;
		}

		public NewAlbum getNewAlbum() {
			return this.newAlbum;
		}
		
		public PodcastRecommendation getPodcastRecommendation() {
			return podcastRecommendation;
		}

		public Rank getRank() {
			return rank;
		}

		public String getStatus() {
			return this.status;
		}

		/**
		 * Returns the live map, not a copy, so parseResponse fills it in place and callers see
		 * later changes.
		 */
		public LinkedHashMap<String,String> getTitlesMap(){
			return titlesMap;
		}
		
		public void setHotPlaylist(HotPlayList hotPlaylist) {
			this.hotPlaylist = hotPlaylist;
		}

		public void setHotRecommendation(HotRecommendation hotRecommendation) {
			this.hotRecommendation = hotRecommendation;
		}

		public void setLiveStreaming(LiveStreaming liveStreaming) {
			this.liveStreaming = liveStreaming;
		}

		public void setJustForYou(JustForYou justForYou) {
			this.justForYou = justForYou;
		}

		public void setLossLessAlbum(LossLessAlbum lossLessAlbum) {
			this.lossLessAlbum = lossLessAlbum;
		}

		public void setNewAlbum(NewAlbum newAlbum) {
			this.newAlbum = newAlbum;
		}

		public void setNewSong(NewSong newSong) {
			this.newSong = newSong;
		}

		public void setPodcastRecommendation(PodcastRecommendation podcastRecommendation) {
			this.podcastRecommendation = podcastRecommendation;
		}

		public void setRank(Rank rank) {
			this.rank = rank;
		}

		/**
		 * The flags argument is not passed on; nested parcelables are always written with flags 0.
		 */
		@Override
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeString(this.status);
			dest.writeString(this.reason);
			dest.writeParcelable(hotPlaylist, 0);
			dest.writeParcelable(podcastRecommendation, 0);
			dest.writeParcelable(rank, 0);
			dest.writeParcelable(newAlbum, 0);
			dest.writeParcelable(newSong, 0);
			dest.writeParcelable(hotRecommendation, 0);
			dest.writeParcelable(liveStreaming, 0);
			dest.writeParcelable(justForYou, 0);
			dest.writeParcelable(hotInMonth, 0);
			// writeValue stores the map as a generic value; the Parcel constructor reads it back
			// with readValue in this same slot.
			dest.writeValue(titlesMap);
			dest.writeParcelable(lossLessAlbum, 0);
			dest.writeParcelable(hotArtistMV, 0);
		}

		/**
		 * Android calls this to rebuild a Result or an array of them from a Parcel; it only
		 * delegates to the private constructor.
		 */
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

	}

	/**
	 * Fixes the API tag for every instance; subclasses only choose the context.
	 */
	public MelnolinInfoApi(Context context) {
		super(context, API_TAG, false);
	}
	
	/**
	 * One constant per item element. Each reads a single element from its start tag to its end tag
	 * and returns the model it built, so parseResponse can stay one flat loop over sections.
	 */
	public enum enumMelnolinInfo {
		ALBUM {
			@Override
			public Object parseItem(XmlPullParser parser, String[] parentList,
					XmlResultApi<Result> api) throws IOException, XmlPullParserException {
				// Only the first entry of parentList is used, as the tag name the item must start
				// with.
				String parent = parentList[0];
				// Throws XmlPullParserException unless the parser sits on that start tag, so the
				// caller must dispatch before moving past it.
				parser.require(XmlPullParser.START_TAG, ns, parent);
				Album album = new Album();
				// The loop relies on each child being consumed through its own end tag, so the
				// first END_TAG it meets is the item's closing tag, which ends the loop with the
				// parser left on it.
				while (parser.next() != XmlPullParser.END_TAG) {
					if (parser.getEventType() != XmlPullParser.START_TAG) {
						continue;
					}
					String name = parser.getName();
					if (name.equals("album_id")) {
						album.setTitle(XmlUtility.readText(parser, "album_id"));
					} else if (name.equals("album_name")) {
						album.setAlbumId(XmlUtility.readText(parser, "album_name"));
					} else if (name.equals("album_pic_url")) {
						album.setReleaseDate(XmlUtility.readText(parser, "album_pic_url"));
					} else if (name.equals("singer_name")) {
						album.setCoverUrl(XmlUtility.readText(parser, "singer_name"));
					} else {
						// Unknown children are skipped whole, so new elements in the response
						// don't break parsing.
						XmlUtility.skipElement(parser);
					}
				}
				return album;
			}
		},
		
		/**
		 * Builds a playlist. Two picture-URL elements may repeat and are collected into lists
		 * rather than overwriting one field.
		 */
		PLAYLIST {
			@Override
			public Object parseItem(XmlPullParser parser, String[] parentList,
					XmlResultApi<Result> api) throws IOException, XmlPullParserException {
				String parent = parentList[0];
				parser.require(XmlPullParser.START_TAG, ns, parent);
				OMInfoPlaylist playlist = new OMInfoPlaylist();
				while (parser.next() != XmlPullParser.END_TAG) {
					if (parser.getEventType() != XmlPullParser.START_TAG) {
						continue;
					}
					String name = parser.getName();
					if (name.equals("playlist_id")) {
						playlist.setCoverUrl(XmlUtility.readText(parser, "playlist_id"));
					} else if (name.equals("playlist_uid")) {
						playlist.setCreator(XmlUtility.readText(parser, "playlist_uid"));
					} else if (name.equals("playlist_name")) {
						playlist.setTitle(XmlUtility.readText(parser, "playlist_name"));
					} else if (name.equals("user_name")) {
						playlist.setId(XmlUtility.readText(parser, "user_name"));
					} else if (name.equals("is_singer")) {
						playlist.setDescription(XmlUtility.readText(parser, "is_singer"));
					} else if (name.equals("album_pic_url")) {
						// Empty or absent text is dropped, so repeated elements like "a" and ""
						// leave the list as ["a"].
						String album_pic_url = XmlUtility.readText(parser, "album_pic_url");
						if (!TextUtils.isEmpty(album_pic_url)) {
							playlist.getSongIds().add(album_pic_url);
						}
					} else if (name.equals("playlist_pic_url")) {
						// Same rule as above: only non-empty values are appended, one per element,
						// in document order.
						String playlist_pic_url = XmlUtility.readText(parser, "playlist_pic_url");
						if (!TextUtils.isEmpty(playlist_pic_url)) {
							playlist.getTagList().add(playlist_pic_url);
						}
					} else {
						XmlUtility.skipElement(parser);
					}
				}
				return playlist;
			}
		},
		
		/**
		 * Reads one song from a song element. Known children are copied to setters and the rest
		 * are skipped; parseResponse also collects these into the rank and newsong sections.
		 */
		SONG {
			@Override
			public Object parseItem(XmlPullParser parser, String[] parentList,
					XmlResultApi<Result> api) throws IOException, XmlPullParserException {
				String parent = parentList[0];
				parser.require(XmlPullParser.START_TAG, ns, parent);
				Song song = new Song();
				while (parser.next() != XmlPullParser.END_TAG) {
					if (parser.getEventType() != XmlPullParser.START_TAG) {
						continue;
					}
					String name = parser.getName();
					if (name.equals("song_id")) {
						song.setGuid(XmlUtility.readText(parser, "song_id"));
					} else if (name.equals("song_name")) {
						song.setTitle(XmlUtility.readText(parser, "song_name"));
					} else if (name.equals("album_title")) {
						song.setAlbum(XmlUtility.readText(parser, "album_title"));
					}  else if (name.equals("album_pic_url")) {
						song.setImageUrl(XmlUtility.readText(parser, "album_pic_url"));
					} else if (name.equals("singer_name")) {
						song.setAuthor(XmlUtility.readText(parser, "singer_name"));
					} else if (name.equals("singer_id")) {
						song.setDescription(XmlUtility.readText(parser, "singer_id"));
					} else if (name.equals("singer_pic_url")) {
						song.setPubDate(XmlUtility.readText(parser, "singer_pic_url"));
					} else if (name.equals("album_id")) {
						song.setPodcastId(XmlUtility.readText(parser, "album_id"));
					} else if (name.equals("rights")) {
						song.setType(XmlUtility.readText(parser, "rights"));
					} else {
						XmlUtility.skipElement(parser);
					}
				}
				return song;
			}
		},
		
		/**
		 * Unlike the other item parsers, its result is stored straight on Result by parseResponse
		 * instead of going into the pending item list.
		 */
		LIVE_STREAMING {
			@Override
			public Object parseItem(XmlPullParser parser, String[] parentList,
					XmlResultApi<Result> api) throws IOException, XmlPullParserException {
				String parent = parentList[0];
				parser.require(XmlPullParser.START_TAG, ns, parent);
				LiveStreaming liveStreaming = new LiveStreaming();
				while (parser.next() != XmlPullParser.END_TAG) {
					if (parser.getEventType() != XmlPullParser.START_TAG) {
						continue;
					}
					String name = parser.getName();
					if (name.equals("url_cover")) {
						liveStreaming.setTitle(XmlUtility.readText(parser, "url_cover"));
					} else if (name.equals("url_m3u8")) {
						liveStreaming.setUrl(XmlUtility.readText(parser, "url_m3u8"));
					} else if (name.equals("url_mpd")) {
						liveStreaming.setCover(XmlUtility.readText(parser, "url_mpd"));
					} else if (name.equals("chatroom_name")) {
						liveStreaming.setStreamKey(XmlUtility.readText(parser, "chatroom_name"));
					} else if (name.equals("start_time")) {
						liveStreaming.setStatus(XmlUtility.readText(parser, "start_time"));
					} else if (name.equals("end_time")) {
						liveStreaming.setQuality(XmlUtility.readText(parser, "end_time"));
					} else {
						XmlUtility.skipElement(parser);
					}
				}
				return liveStreaming;
			}
		},
		
		/**
		 * Parses a menu element into a SongAlbumMenuItem with four known fields; other children
		 * are skipped.
		 */
		SONG_ALBUM_MENU_ITEM {
			@Override
			public Object parseItem(XmlPullParser parser, String[] parentList,
					XmlResultApi<Result> api) throws IOException, XmlPullParserException {
				String parent = parentList[0];
				parser.require(XmlPullParser.START_TAG, ns, parent);
				SongAlbumMenuItem menu = new SongAlbumMenuItem();
				while (parser.next() != XmlPullParser.END_TAG) {
					if (parser.getEventType() != XmlPullParser.START_TAG) {
						continue;
					}
					String name = parser.getName();
					if (name.equals("title")) {
						menu.setTitle(XmlUtility.readText(parser, "title"));
					} else if (name.equals("kind")) {
						menu.setImageUrl(XmlUtility.readText(parser, "kind"));
					} else if (name.equals("album_pic_url")) {
						menu.setUrl(XmlUtility.readText(parser, "album_pic_url"));
					} else if (name.equals("album_id")) {
						menu.setTag(XmlUtility.readText(parser, "album_id"));
					} else {
						XmlUtility.skipElement(parser);
					}
				}
				return menu;
			}
		},
		
		/**
		 * Builds a JFYRec. Repeated album_pic_url elements are gathered into its tag list rather
		 * than a single field.
		 */
		JFYREC {
			@Override
			public Object parseItem(XmlPullParser parser, String[] parentList,
					XmlResultApi<Result> api) throws IOException, XmlPullParserException {
				String parent = parentList[0];
				parser.require(XmlPullParser.START_TAG, ns, parent);
				JFYRec jfyRec = new JFYRec();
				// Every JFYRec gets this fixed sort index before any child is read; the XML never
				// changes it.
				jfyRec.setSortIndex(153);
				while (parser.next() != XmlPullParser.END_TAG) {
					if (parser.getEventType() != XmlPullParser.START_TAG) {
						continue;
					}
					String name = parser.getName();
					if (name.equals("id")) {
						jfyRec.setTitle(XmlUtility.readText(parser, "id"));
					} else if (name.equals("section")) {
						jfyRec.setSubtitle(XmlUtility.readText(parser, "section"));
					} else if (name.equals("title")) {
						jfyRec.setImage(XmlUtility.readText(parser, "title"));
					} else if (name.equals("description")) {
						jfyRec.setUrl(XmlUtility.readText(parser, "description"));
					} else if (name.equals("album_pic_url")) {
						// Only non-empty values are added, one tag per album_pic_url element.
						String album_pic_url = XmlUtility.readText(parser, "album_pic_url");
						if (!TextUtils.isEmpty(album_pic_url)) {
							jfyRec.getTags().add(album_pic_url);
						}
					} else if (name.equals("jfy_rec_pic_url")) {
						jfyRec.setDesc(XmlUtility.readText(parser, "jfy_rec_pic_url"));
					} else {
						XmlUtility.skipElement(parser);
					}
				}
				return jfyRec;
			}
		},
		
		/**
		 * Reads one mv_item element into an ArtistMV, covering ten known child tags and skipping
		 * any other.
		 */
		ARTIST_MV {
			@Override
			public Object parseItem(XmlPullParser parser, String[] parentList,
					XmlResultApi<Result> api) throws IOException, XmlPullParserException {
				String parent = parentList[0];
				parser.require(XmlPullParser.START_TAG, ns, parent);
				ArtistMV artistMV = new ArtistMV();
				while (parser.next() != XmlPullParser.END_TAG) {
					if (parser.getEventType() != XmlPullParser.START_TAG) {
						continue;
					}
					String name = parser.getName();
					if (name.equals("mv_id")) {
						artistMV.setCover(XmlUtility.readText(parser, "mv_id"));
					} else if (name.equals("mv_name")) {
						artistMV.setName(XmlUtility.readText(parser, "mv_name"));
					} else if (name.equals("singer_name")) {
						artistMV.setArtistId(XmlUtility.readText(parser, "singer_name"));
					} else if (name.equals("singer_id")) {
						artistMV.setArtistName(XmlUtility.readText(parser, "singer_id"));
					} else if (name.equals("album_name")) {
						artistMV.setDuration(XmlUtility.readText(parser, "album_name"));
					} else if (name.equals("album_id")) {
						artistMV.setPublishDate(XmlUtility.readText(parser, "album_id"));
					} else if (name.equals("mv_pic_url")) {
						artistMV.setQuality(XmlUtility.readText(parser, "mv_pic_url"));
					} else if (name.equals("mv_play_url")) {
						artistMV.setResolution(XmlUtility.readText(parser, "mv_play_url"));
					} else if (name.equals("kind")) {
						artistMV.setUrl(XmlUtility.readText(parser, "kind"));
					} else if (name.equals("kind_title")) {
						artistMV.setThumbnail(XmlUtility.readText(parser, "kind_title"));
					} else {
						XmlUtility.skipElement(parser);
					}
				}
				return artistMV;
			}
		};
		
		
		/**
		 * The api argument gives each constant access to the calling request object; parentList[0]
		 * names the element the parser must be on.
		 */
		public abstract Object parseItem(XmlPullParser parser, String[] parentList, XmlResultApi<Result> api) throws IOException, XmlPullParserException;
	}

	/**
	 * Uses the class literal, so subclasses report "MelnolinInfoApi" too, not their own name.
	 */
	@Override
	public String getTaskName() {
		return MelnolinInfoApi.class.getSimpleName();
	}

	/**
	 * A single forward pass in which item parsers consume their own elements. So this loop only
	 * sees tags outside items; a title inside a jfy_rec goes into that JFYRec and never reaches
	 * s0.
	 */
	@Override
	public Result parseResponse(XmlPullParser parser) throws IOException,
			XmlPullParserException {
		Result result = new Result();
		int event;
		String name;
		// s0 holds the last top-level title text and s1 the last top-level album_pic_url text.
		// Neither is reset between sections, so a section with no title element of its own takes
		// the previous one.
		String s0 = "";
		String s1 = "";
		parser.getEventType();
		// Items parsed since the last END_TAG this loop saw. Sections take a copy of this list,
		// then it is emptied.
		ArrayList<Object> items = new ArrayList<Object>();
		for (event = parser.next(); event != XmlPullParser.END_DOCUMENT; event = parser
				.next()) {
			// For text events getName returns null, but name is only dereferenced inside the tag
			// branches below.
			name = parser.getName();
			if (event == XmlPullParser.START_TAG) {
				// Status and reason are checked in their own chain, separate from the section
				// chain below.
				if (name.equals("status")) {
					result.status = XmlUtility.readText(parser, "status");
				} else if (name.equals("reason")) {
					result.reason = XmlUtility.readText(parser, "reason");
				}
				
				if (name.equals("title")) {
					s0 = XmlUtility.readText(parser, "title");
				} else if (name.equals("album_pic_url")) {
					s1 = XmlUtility.readText(parser, "album_pic_url");
				} else if (name.equals("album")) {
					Log.e(API_TAG, "get album");
					// Each item parser leaves the parser on the item's END_TAG, and the loop's
					// next() steps past it. That end tag never reaches the branch below, so the
					// item is not cleared.
					items.add(enumMelnolinInfo.ALBUM.parseItem(parser, new String[]{"album"}, this));
				} else if (name.equals("jfy_rec")) {
					Log.e(API_TAG, "get jfy_rec");
					items.add(enumMelnolinInfo.JFYREC.parseItem(parser, new String[]{"jfy_rec"}, this));
				} else if (name.equals("playlist")) {
					Log.e(API_TAG, "get playlist");
					items.add(enumMelnolinInfo.PLAYLIST.parseItem(parser, new String[]{"playlist"}, this));
				} else if (name.equals("song")) {
					items.add(enumMelnolinInfo.SONG.parseItem(parser, new String[]{"song"}, this));
				} else if (name.equals("live_streaming")) {
					// The cast holds because LIVE_STREAMING always returns a LiveStreaming; a
					// second live_streaming element replaces the first.
					result.setLiveStreaming((LiveStreaming)enumMelnolinInfo.LIVE_STREAMING.parseItem(parser, new String[]{"live_streaming"}, this));
				} else if (name.equals("menu")) {
					Log.e(API_TAG, "get menu");
					items.add(enumMelnolinInfo.SONG_ALBUM_MENU_ITEM.parseItem(parser, new String[]{"menu"}, this));
				} else if (name.equals("mv_item")) {
					Log.e(API_TAG, "get mv_item");
					items.add(enumMelnolinInfo.ARTIST_MV.parseItem(parser, new String[]{"mv_item"}, this));
				} else if (name.equals("podcast_banner")) {
					Log.e(API_TAG, "get podcast_banner");
					// Banners are parsed by a separate parser but join the same pending list as
					// the enum-built items.
					items.add(BannerParser.parseBanner(parser, ns, "podcast_banner"));
				}
				
			} else if (event == XmlPullParser.END_TAG) {
				// Turns the pending items into the section that just closed. For example,
				// <just_for_you><title>Picks</title><jfy_rec/><jfy_rec/></just_for_you> gives a
				// JustForYou titled "Picks" with two JFYRec items and adds the map entry
				// JustForYou→"Picks".
				if (name.equals("just_for_you")) {
					JustForYou junstForYou = new JustForYou();
					junstForYou.setTitle(s0);
					// clone() makes a shallow copy, so the clear() that follows empties only the
					// pending list, not the section's items.
					junstForYou.setItems((ArrayList)items.clone());
					items.clear();
					
					// If a section appears twice, put replaces the title but keeps the key's first
					// position in the map.
					result.getTitlesMap().put(JustForYou.class.getSimpleName(), s0);
					result.setJustForYou(junstForYou);
					Log.e(API_TAG, "set JustForYou title: "+s0+", JFYRec size: "+junstForYou.getItems().size());
					
				} else if (name.equals("hot_in_month")) {
					HotInMonth hotInMonth = new HotInMonth();
					hotInMonth.setTitle(s0);
					hotInMonth.setItems((ArrayList)items.clone());
					items.clear();
					
					result.getTitlesMap().put(HotInMonth.class.getSimpleName(), s0);
					result.setHotInMonth(hotInMonth);
					Log.e(API_TAG, "set hot_in_month title: "+s0+", playlist size: "+hotInMonth.getItems().size());
					
				} else if (name.equals("hotrecommendation")) {
					HotRecommendation hotRecommendation = new HotRecommendation();
					hotRecommendation.setTitle(s0);
					hotRecommendation.setItems((ArrayList)items.clone());
					items.clear();
					
					result.getTitlesMap().put(HotRecommendation.class.getSimpleName(), s0);
					result.setHotRecommendation(hotRecommendation);
					Log.e(API_TAG, "set hotrecommendation title: "+s0+", playlist size: "+hotRecommendation.getItems().size());
					
				} else if (name.equals("podcast_recommendation")) {
					PodcastRecommendation podcastRec = new PodcastRecommendation();
					podcastRec.setTitle(s0);
					podcastRec.setItems((ArrayList)items.clone());
					items.clear();
					
					result.getTitlesMap().put(PodcastRecommendation.class.getSimpleName(), s0);
					result.setPodcastRecommendation(podcastRec);
					Log.e(API_TAG, "set PodcastRecommendation title: "+s0+", PodcastRecommendation size: "+podcastRec.getItems().size());
					
				} else if (name.equals("rank")) {
					// Rank is the one section that also uses s1: for
					// <rank><title>Top</title><album_pic_url>x</album_pic_url><song/></rank> it
					// gets name "Top", description "x" and one song.
					Rank rank = new Rank();
					rank.setName(s0);	// name
					rank.setDescription(s1);	// description
					// The unchecked cast assumes only songs were collected; other item types in a
					// rank would surface only when the list is read.
					rank.setSongs((ArrayList<Song>)items.clone());
					items.clear();
					
					result.getTitlesMap().put(Rank.class.getSimpleName(), s0);
					result.setRank(rank);
					Log.e(API_TAG, "set success title: "+s0+", song list size: "+rank.getSongs().size());
				} else if (name.equals("newsong")) {
					NewSong newsong = new NewSong();
					newsong.setName(s0);	// name
					newsong.setSongs((ArrayList<Song>)items.clone());
					items.clear();
					
					result.getTitlesMap().put(NewSong.class.getSimpleName(), s0);
					result.setNewSong(newsong);
					Log.e(API_TAG, "set newsong title: "+s0);
				} else if (name.equals("newalbum")) {
					NewAlbum newalbum = new NewAlbum();
					newalbum.setName(s0);	// name
					newalbum.setSongs((ArrayList)items.clone());
					items.clear();
					
					result.getTitlesMap().put(NewAlbum.class.getSimpleName(), s0);
					result.setNewAlbum(newalbum);
					Log.e(API_TAG, "set newalbum title: "+s0+", Menu list size: "+ newalbum.getSongs().size());
				} else if (name.equals("hotplaylist")) {
					HotPlayList hotPlayList = new HotPlayList();
					hotPlayList.setTitle(s0);
					hotPlayList.setItems((ArrayList)items.clone());
					items.clear();
					
					result.getTitlesMap().put(HotPlayList.class.getSimpleName(), s0);
					result.setHotPlaylist(hotPlayList);
					Log.e(API_TAG, "set hotPlaylist title:"+s0+" ,playlist size: "+hotPlayList.getItems().size());
				} else if (name.equals("lossless_album")) {
					LossLessAlbum lossLessAlbum = new LossLessAlbum();
					lossLessAlbum.setTitle(s0);
					lossLessAlbum.setTracks((ArrayList)items.clone());
					items.clear();
					
					result.getTitlesMap().put(LossLessAlbum.class.getSimpleName(), s0);
					result.setLossLessAlbum(lossLessAlbum);
					Log.e(API_TAG, "set lossLessAlbum title: "+ s0 +", album size: "+lossLessAlbum.getTracks().size());
				} else if (name.equals("hot_artist_mv")) {
					HotArtistMV hotArtistMV = new HotArtistMV();
					hotArtistMV.setTitle(s0);
					hotArtistMV.setItems((ArrayList)items.clone());
					items.clear();
					
					result.getTitlesMap().put(HotArtistMV.class.getSimpleName(), s0);
					result.setHotArtistMV(hotArtistMV);
					Log.e(API_TAG, "set hotArtistMV title: "+ s0 +", ArtistMV size: "+hotArtistMV.getItems().size());
				} else {
					// Any other end tag that reaches here, such as a wrapper element's, discards
					// pending items. Items therefore count only if no such end tag falls between
					// them and their section's end tag.
					items.clear();
				}
			}
		}
		// Sections missing from the response stay null, and their titles are absent from the map.
		return result;
	}
}
