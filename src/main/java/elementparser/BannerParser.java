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
 * &lt;banner&gt; banner_id, banner_title, subtitle, description, pic_url, thumbnail, url,
 *           click_type, begin_time, end_time, extra, remark &lt;/banner&gt;
 * </pre>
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
            if (name.equals("banner_id")) {
                banner.setBannerId(CategoryXmlParser.toInt(XmlUtility.readText(parser, name)));
            } else if (name.equals("banner_title")) {
                banner.setTitle(XmlUtility.readText(parser, name));
            } else if (name.equals("subtitle")) {
                banner.setSubtitle(XmlUtility.readText(parser, name));
            } else if (name.equals("description")) {
                banner.setDescription(XmlUtility.readText(parser, name));
            } else if (name.equals("pic_url")) {
                banner.setImageUrl(XmlUtility.readText(parser, name));
            } else if (name.equals("thumbnail")) {
                banner.setThumbnail(XmlUtility.readText(parser, name));
            } else if (name.equals("url")) {
                banner.setTargetUrl(XmlUtility.readText(parser, name));
            } else if (name.equals("click_type")) {
                banner.setLinkType(XmlUtility.readText(parser, name));
            } else if (name.equals("begin_time")) {
                banner.setBeginTime(XmlUtility.readText(parser, name));
            } else if (name.equals("end_time")) {
                banner.setEndTime(XmlUtility.readText(parser, name));
            } else if (name.equals("extra")) {
                banner.setExtra(XmlUtility.readText(parser, name));
            } else if (name.equals("remark")) {
                banner.setRemark(XmlUtility.readText(parser, name));
            } else {
                XmlUtility.skipElement(parser);
            }
        }
        parser.require(XmlPullParser.END_TAG, ns, tag);
        return banner;
    }
}
