package elementparser;

import com.melnolin.model.Banner;
import com.tordenia.utility.XmlUtility;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;

/**
 * Reads a banner element of the backend's XML answers (home, article and podcast banners): it
 * starts on the start tag, reads the children it knows, skips the others whole, and leaves the
 * parser on the end tag.
 *
 * <pre>
 * &lt;banner&gt; banner_id, banner_title, click_type, pic_url, url, album_id, singer_id, playlist_id,
 *           song_id, play_url &lt;/banner&gt;
 * </pre>
 * Each element goes to the Banner member its readers take it from: BannerUtility switches on
 * getBannerId() as the click type (1 album, 2 singer, 3 playlist, 4 link), shows getSubtitle() as
 * the picture, and opens getTargetUrl() (album), getThumbnail() (singer), getDescription()
 * (playlist) or getLinkType() (link); the home page's podcast cover opens getLinkType() too.
 */
public class BannerParser {

    public static Banner parseBanner(XmlPullParser parser, String ns, String tag)
            throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, ns, tag);
        Banner banner = new Banner();
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            if (name.equals("banner_title")) {
                banner.setTitle(XmlUtility.readText(parser, name));
            } else if (name.equals("click_type")) {
                banner.setBannerId(CategoryXmlParser.toInt(XmlUtility.readText(parser, name)));
            } else if (name.equals("pic_url")) {
                banner.setSubtitle(XmlUtility.readText(parser, name));
            } else if (name.equals("url")) {
                banner.setLinkType(XmlUtility.readText(parser, name));
            } else if (name.equals("album_id")) {
                banner.setTargetUrl(XmlUtility.readText(parser, name));
            } else if (name.equals("singer_id")) {
                banner.setThumbnail(XmlUtility.readText(parser, name));
            } else if (name.equals("playlist_id")) {
                banner.setDescription(XmlUtility.readText(parser, name));
            } else {
                XmlUtility.skipElement(parser);
            }
        }
        parser.require(XmlPullParser.END_TAG, ns, tag);
        return banner;
    }
}
