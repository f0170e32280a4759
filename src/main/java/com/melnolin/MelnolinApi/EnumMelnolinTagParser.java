/*
 * Turns one XML element from a pull parser into a model object, with one enum constant per model
 * type. Each constant checks that the parser sits on the expected start tag and then walks that
 * element's direct children. Known tags are read into setters and every other child is skipped.
 * The filled object is returned once the parser reaches the element's end tag.
 */
package com.melnolin.MelnolinApi;

import android.text.TextUtils;

import com.tordenia.utility.XmlUtility;
import com.melnolin.model.Album;
import com.melnolin.model.Attribute;
import com.melnolin.model.MV;
import com.melnolin.model.Singer;
import com.melnolin.model.Song;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public enum EnumMelnolinTagParser {
    ALBUM {
        @Override
        public Object parse(XmlPullParser parser, String[] tagGroup, String removeParseObject) throws IOException,
            XmlPullParserException {
            Album album = new Album();
            // require throws XmlPullParserException unless the current event is a START_TAG named
            // tagGroup[0] in namespace removeParseObject, where a null namespace matches any; only
            // the first entry of tagGroup is used.
            parser.require(XmlPullParser.START_TAG, removeParseObject, tagGroup[0]);
            // The loop ends at the first END_TAG it meets, so every child handled below must be
            // consumed through its own end tag by readText or skipElement; otherwise a child's end
            // tag would end the loop early.
            while (parser.next() != XmlPullParser.END_TAG) {
                // Text, whitespace and other non-start events between children are passed over.
                if (parser.getEventType() != XmlPullParser.START_TAG) {
                    continue;
                }
                String name = parser.getName();
                if (name.equals("album_id")) {
                    album.setTitle(XmlUtility.readText(parser, "album_id"));
                }else if (name.equals("album_name")) {
                    album.setAlbumId(XmlUtility.readText(parser, "album_name"));
                }else if(name.equals("album_title")) {
                    album.setAlbumId(XmlUtility.readText(parser, "album_title"));
                } else if (name.equals("album_pic_url")) {
                    album.setReleaseDate(XmlUtility.readText(parser, "album_pic_url"));
                } else if(name.equals("pic_url")){
                	album.setReleaseDate(XmlUtility.readText(parser, "pic_url"));
                }else if (name.equals("singer_name")) {
                    album.setCoverUrl(XmlUtility.readText(parser, "singer_name"));
                } else if (name.equals("release_date")) {
                    album.setLanguage(XmlUtility.readText(parser, "release_date"));
                }else if (name.equals("r_date")) {
                    album.setLanguage(XmlUtility.readText(parser, "r_date"));
                } else if(name.equals("album_info")){
                	album.setShareUrl(XmlUtility.readText(parser, "album_info"));
                }else {
                    XmlUtility.skipElement(parser);
                }
            }
            // Fields whose tags never appear keep whatever value the Album constructor gives them.
            return album;
        }
    },

    SINGER {
        @Override
        public Object parse(XmlPullParser parser, String[] tagGroup, String removeParseObject) throws IOException, XmlPullParserException {
            Singer singer = new Singer();
            parser.require(XmlPullParser.START_TAG, removeParseObject, tagGroup[0]);
            while (parser.next() != XmlPullParser.END_TAG) {
                if (parser.getEventType() != XmlPullParser.START_TAG) {
                    continue;
                }
                String name = parser.getName();
                if (name.equals("singer_id")) {
                    singer.setId(XmlUtility.readText(parser, "singer_id"));
                }else if (name.equals("singer_name")) {
                	singer.setAlias(XmlUtility.readText(parser, "singer_name"));
                } else if (name.equals("singer_pic_url")) {
                    singer.setName(XmlUtility.readText(parser, "singer_pic_url"));
                } else if (name.equals("is_follow")) {
                	// is_follow maps "0" to region "1" and "1" to region "0"; any other text
                	// leaves the region unset.
                	String follow = XmlUtility.readText(parser, "is_follow");
                	if (follow.equals("0")) {
						singer.setRegion("1");
					}else if (follow.equals("1")) {
						singer.setRegion("0");
					}
                }else {
                    XmlUtility.skipElement(parser);
                }
            }
            return singer;
        }
    },
    SONG {
        @Override
        public Object parse(XmlPullParser parser, String[] tagGroup, String removeParseObject) throws IOException, XmlPullParserException {
            Song song = new Song();
            // For example, SONG with tagGroup {"song"} and a null namespace accepts <song> and
            // throws on <album>.
            parser.require(XmlPullParser.START_TAG, removeParseObject, tagGroup[0]);
            // Records whether a rights child appeared at all, even an empty one, so the default
            // below applies only when the tag is absent.
            boolean hasRights = false;
            while (parser.next() != XmlPullParser.END_TAG) {
                if (parser.getEventType() != XmlPullParser.START_TAG) {
                    continue;
                }
                String name = parser.getName();
                if (name.equals("song_id")) {
                    song.setSongId(XmlUtility.readText(parser, "song_id"));
                } else if(name.equals("song_name")){
                    song.setSongName(XmlUtility.readText(parser, "song_name"));
                }else if(name.equals("album_name")) {
                    song.setAlbumName(XmlUtility.readText(parser, "album_name"));
                }else if(name.equals("singer_name")){
                    song.setSingerName(XmlUtility.readText(parser, "singer_name"));
                }else if (name.equals("singer_id")) {
                    song.setSingerId(XmlUtility.readText(parser, "singer_id"));
                } else if (name.equals("singer_pic_url")) {
                    song.setSingerPicUrl(XmlUtility.readText(parser, "singer_pic_url"));
                } else if(name.equals("album_id")){
                    song.setAlbumId(XmlUtility.readText(parser,"album_id"));
                }else if(name.equals("album_pic_url")){
                    song.setAlbumPicUrl(XmlUtility.readText(parser,"album_pic_url"));
                }else if(name.equals("mv_play_url")){
                    song.setMvPlayUrl(XmlUtility.readText(parser,"mv_play_url"));
                }else if(name.equals("mv_photo_url")){
                    song.setMvPhotoUrl(XmlUtility.readText(parser,"mv_photo_url"));
                }else if (name.equals("rights")) {
                    hasRights = true;
                    song.setRights(XmlUtility.readText(parser, "rights"));
                }else if(name.equals("ismobile_free")){
                    song.setIsMobileFree(XmlUtility.readText(parser,"ismobile_free"));
                }else if (name.equals("song_size")) {
                	// Empty or missing text gives size 0; text such as "4.5MB" makes
                	// Integer.valueOf throw NumberFormatException, which is unchecked and escapes
                	// parse.
                	String size = XmlUtility.readText(parser, "song_size");
                	int szSize = TextUtils.isEmpty(size)?0:Integer.valueOf(size);
                	song.setSongSize(szSize);
                } else {
                    XmlUtility.skipElement(parser);
                }
            }
            // songs without a rights tag default to "1"
            if(!hasRights) {
                song.setRights("1");
            }
            return song;
        }
    },
    MV {
        @Override
        public Object parse(XmlPullParser parser, String[] tagGroup, String removeParseObject) throws IOException, XmlPullParserException {
            MV mv = new MV();
            // This uses the same start-tag check and child loop as the other constants; here each
            // MV tag goes to the setter of the matching name.
            parser.require(XmlPullParser.START_TAG, removeParseObject, tagGroup[0]);
            while (parser.next() != XmlPullParser.END_TAG) {
                if (parser.getEventType() != XmlPullParser.START_TAG) {
                    continue;
                }
                String name = parser.getName();
                if (name.equals("mv_title")) {
                    mv.setTitle(XmlUtility.readText(parser, "mv_title"));
                } else if (name.equals("mv_id")) {
                    mv.setId(XmlUtility.readText(parser, "mv_id"));
                } else if(name.equals("mv_cover")){
                    mv.setCover(XmlUtility.readText(parser, "mv_cover"));
                }else if(name.equals("mv_play_url")) {
                    mv.setPlayUrl(XmlUtility.readText(parser, "mv_play_url"));
                }else if(name.equals("album_title")){
                    mv.setAlbumTitle(XmlUtility.readText(parser, "album_title"));
                }else if (name.equals("album_id")) {
                    mv.setAlbumId(XmlUtility.readText(parser, "album_id"));
                } else if (name.equals("singer_id")) {
                    mv.setSingerId(XmlUtility.readText(parser, "singer_id"));
                } else if(name.equals("singer")){
                    mv.setSinger(XmlUtility.readText(parser,"singer"));
                } else {
                    XmlUtility.skipElement(parser);
                }
            }
            return mv;
        }
    },
    ATTRIBUTE {
        @Override
        public Object parse(XmlPullParser parser, String[] tagGroup, String removeParseObject) throws IOException, XmlPullParserException {
            Attribute attribute = new Attribute();
            parser.require(XmlPullParser.START_TAG, removeParseObject, tagGroup[0]);
            while (parser.next() != XmlPullParser.END_TAG) {
                if (parser.getEventType() != XmlPullParser.START_TAG) {
                    continue;
                }
                String name = parser.getName();
                // Only the three attribute_ tags are read; any other child, including a nested
                // element, is skipped whole.
                if (name.equals("attribute_id")) {
                    attribute.setAttribute_id(XmlUtility.readText(parser, "attribute_id"));
                } else if (name.equals("attribute_name")) {
                    attribute.setAttribute_name(XmlUtility.readText(parser, "attribute_name"));
                } else if (name.equals("attribute_photo_url")) {
                    attribute.setAttribute_photo_url(XmlUtility.readText(parser, "attribute_photo_url"));
                } else {
                    XmlUtility.skipElement(parser);
                }
            }
            return attribute;
        }
    };

    /**
     * Contract shared by all constants: the parser must be positioned on the element's start tag,
     * and on return it sits on that element's end tag.
     */
    public abstract Object parse(XmlPullParser parser, String[] tagGroup, String removeParseObject) throws IOException,
        XmlPullParserException;
}
