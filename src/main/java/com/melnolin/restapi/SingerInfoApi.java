/*
 * Fetches a singer's profile by id with "singer_info" and assembles one Singer from the reply.
 * parseResponse fills status and reason, sets the singer's scalar fields, and collects albums,
 * MVs, songs and member maps into separate lists. The four lists are attached to the Singer only
 * after the document ends, so the Singer is complete only once parsing finishes. Albums, including
 * the newest one, are stamped with the singer alias read so far.
 */
package com.melnolin.restapi;

import android.content.Context;

import com.tordenia.utility.XmlUtility;
import com.melnolin.MelnolinApi.EnumMelnolinTagParser;
import com.melnolin.account.AccountManager2;
import com.melnolin.model.Album;
import com.melnolin.model.MV;
import com.melnolin.model.Singer;
import com.melnolin.model.Song;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public abstract class SingerInfoApi extends
		XmlResultApi<SingerInfoApi.Result> {

	private static final String API_TAG = "singer_info";

	private static final String ns = null;

	public class Result {
		public String status, reason;
		public Singer singer;
		private ArrayList<Album> list;
		private ArrayList<MV> mvList;
		private ArrayList<Song> songList;
		private ArrayList<HashMap<String, String>> singermeberList;
	}

	public SingerInfoApi(Context context) {
		super(context, API_TAG, false);
	}

	public void fetchSingerInfo(String singerId) {

		// The id is appended as given, without Uri.encode. For example, "123" gives the auth query
		// followed by "singerid=123&version=1&".
		String url = AccountManager2.getInstance().buildAuthQuery() + "singerid="
				+ singerId + "&" + "version=1" + "&";

		super.execute(url);
	}

	@SuppressWarnings("unchecked")
	@Override
	public Result parseResponse(XmlPullParser parser) throws IOException,
			XmlPullParserException {

		Result returnResult = new Result();
		returnResult.singer = new Singer();
		returnResult.list = new ArrayList<Album>();
		returnResult.mvList = new ArrayList<MV>();
		returnResult.songList = new ArrayList<Song>();
		returnResult.singermeberList = new ArrayList<HashMap<String, String>>();
		int eventType = parser.getEventType();
		while (eventType != XmlPullParser.END_DOCUMENT) {

			if (eventType == XmlPullParser.START_TAG) {

				String tagName = parser.getName();

				if (tagName.equals("status")) {
					returnResult.status = XmlUtility.readText(parser, "status");
				} else if (tagName.equals("reason")) {
					returnResult.reason = XmlUtility.readText(parser, "reason");
				} else if (tagName.equals("singer_id")) {
					// Setter names differ from the tags: singer_pic_url goes to Name, singer_intro
					// to ImageUrl and singer_name to Alias. Readers of the Singer must use the
					// matching getters.
					returnResult.singer.setId(XmlUtility.readText(parser,
							"singer_id"));
				} else if (tagName.equals("singer_pic_url")) {
					returnResult.singer.setName(XmlUtility.readText(parser,
							"singer_pic_url"));
				} else if (tagName.equals("singer_intro")) {
					returnResult.singer.setImageUrl(XmlUtility.readText(parser,
							"singer_intro"));
				} else if (tagName.equals("singer_name")) {
					returnResult.singer.setAlias(XmlUtility.readText(parser,
							"singer_name"));
				}

				else if (tagName.equals("album")) {

					// The alias is whatever getAlias returns at this point, so an album that comes
					// before singer_name in the reply gets the value from before that tag is read.
					Album subalbum = parseAlbum(parser,
							new String[] { "album" }, returnResult.singer.getAlias());

					returnResult.list.add(subalbum);
				}

				else if (tagName.equals("mv")) {
					MV mvItem = parseMv(parser, "mv");
					returnResult.mvList.add(mvItem);
				}

				else if (tagName.equals("song")) {
					Song onesong = parseSong(parser, "song");
					returnResult.songList.add(onesong);
				}

				else if (tagName.equals("singer_member")) {
					// Get a HashMap<String, String> object
					HashMap<String, String> attrs = (HashMap<String, String>) XmlUtility
							.readElementMap(parser, "singer_member", ns);
					returnResult.singermeberList.add(attrs);
				}
				//Latest newalbum
				else if (tagName.equals("newalbum")) {
					// The latest album is stored only on the Singer and is not added to the album
					// list.
					Singer singer = returnResult.singer;
					Album newAlbum = parseAlbum(parser,
							new String[] { "newalbum" }, singer.getAlias());
					singer.setLatestAlbum(newAlbum);
				}

			}
			eventType = parser.next();
		}

		// Attaches the lists themselves, not copies, so the Result's lists and the Singer's lists
		// are the same objects.
		returnResult.singer.setAlbums(returnResult.list);
		returnResult.singer.setMvs(returnResult.mvList);
		returnResult.singer.setSongs(returnResult.songList);
		returnResult.singer.setAttributes(returnResult.singermeberList);

		return returnResult;
	}// end parseResponse

	public Album parseAlbum(XmlPullParser parser, String[] parseTag,
			String artistAlias) throws IOException, XmlPullParserException {
		// Parses the album, then overwrites its artist alias with the one supplied by the caller.
		Album returnAlbum = (Album) EnumMelnolinTagParser.ALBUM.parse(parser,
				parseTag, ns);
		returnAlbum.setArtistAlias(artistAlias);
		return returnAlbum;
	}

	public MV parseMv(XmlPullParser parser, String mvTag) throws IOException,
			XmlPullParserException {
		String parseTag2[] = new String[1];
		parseTag2[0] = "mv";
		MV returnMv = (MV) EnumMelnolinTagParser.MV.parse(parser, parseTag2, ns);
		return returnMv;

	}

	public Song parseSong(XmlPullParser parser, String songTag)
			throws IOException, XmlPullParserException {
		String parseTag2[] = new String[1];
		parseTag2[0] = "song";
		Song returnSong = (Song) EnumMelnolinTagParser.SONG.parse(parser,
				parseTag2, ns);
		return returnSong;
	}

	@Override
	public String getTaskName() {
		return SingerInfoApi.class.getSimpleName();
	}
}
