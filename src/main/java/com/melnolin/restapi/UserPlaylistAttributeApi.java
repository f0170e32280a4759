/*
 * Requests attributes for the user id held by AccountManager2 together with hot playlists, and
 * parses the XML reply into attribute groups, a header attribute list and recommended playlists.
 * requestAttributes builds the query; parseResponse then walks the events, collecting attribute
 * elements into a shared list. That list is copied out and cleared when a header or
 * attribute_group element closes. The group name and icon read most recently are stamped onto each
 * attribute and group. A hotplaylist element is read in full by nested loops into OMInfoPlaylist
 * objects.
 */
package com.melnolin.restapi;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.tordenia.utility.XmlUtility;
import com.melnolin.MelnolinApi.EnumMelnolinTagParser;
import com.melnolin.account.AccountManager2;
import com.melnolin.model.Attribute;
import com.melnolin.model.AttributeGroup;
import com.melnolin.model.OMInfoPlaylist;

import java.io.IOException;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/*
 * API to get all attributes and their icons
 *  and the recommended playlists
 */
public abstract class UserPlaylistAttributeApi extends XmlResultApi<UserPlaylistAttributeApi.Result>{
    private static final String API_TAG = "user_playlist_attribute";
    
    public class Result {
        /**
         * Created lazily by ensureAttributeList, so getAttributeList and addAttributeGroup never
         * see null.
         */
        private ArrayList<AttributeGroup> attributelist;
        private ArrayList<OMInfoPlaylist> recommendPlaylistArrayList;
        private String recommendPlaylistTitle;
        /**
         * Stays null when the reply has no header element.
         */
        private ArrayList<Attribute> attributeheaderlist;
        private String status;
        private String reason;
        
        private void ensureAttributeList() {
            if (attributelist == null) attributelist = new ArrayList<AttributeGroup>();
        }
        
        public void addAttributeGroup(AttributeGroup group) {
            ensureAttributeList();
            attributelist.add(group);
        }
        public ArrayList<Attribute> getAttributeHeaderList() {
            return attributeheaderlist;
        }
        public void setAttributeHeaderList(ArrayList<Attribute> attributelist) {
            this.attributeheaderlist = attributelist;
        }
        public ArrayList<AttributeGroup> getAttributeList() {
            ensureAttributeList();
            return attributelist;
        }
        public ArrayList<OMInfoPlaylist> getRecommendPlaylists() {
            return recommendPlaylistArrayList;
        }
        
        public String getRecommendPlaylistTitle() {
            return recommendPlaylistTitle;
        }
    }
    
    public void requestAttributes(){
		// Passes one ready-made query string holding from=android, the user id from
		// AccountManager2 and hotplaylist=y.
		super.execute(new String[]{"from=android&userid="+AccountManager2.getInstance().getUid()+"&hotplaylist=y"});
    }
    
    // We don't use namespaces
    private static String namespace;
    @Override
    public Result parseResponse(XmlPullParser parser)
    throws XmlPullParserException, IOException {
        Result result = new Result();

        String name;
        int eventType = parser.getEventType();
        
        // Created up front so getRecommendPlaylists returns an empty list, not null, when no
        // hotplaylist is sent.
        result.recommendPlaylistArrayList = new ArrayList<OMInfoPlaylist>();
        
        Attribute attribute;
        // Collects attributes until the enclosing header or attribute_group closes; the same list
        // is reused for every block.
        ArrayList<Attribute> innerAttList = new ArrayList<Attribute>();
        // Unlike the other parsers, this steps off the root tag before the loop, so the root
        // itself is never matched.
        eventType = parser.next();
        // Not reset between groups: a group without its own name or icon inherits the previous
        // group's values, and both start out empty.
        String attribute_group_name = "", attribute_group_icon = "";
        while (eventType != XmlPullParser.END_DOCUMENT) {
            // Read for every event but only used in the start and end tag branches, where a name
            // is present.
            name = parser.getName();

            if(eventType == XmlPullParser.START_TAG){
                if(name.equals("status")){
                    result.status = XmlUtility.readText(parser, "status");
                }else if(name.equals("reason")){
                    result.reason = XmlUtility.readText(parser, "reason");
                }else if(name.equals("attribute_group_name")) {
                    attribute_group_name = XmlUtility.readText(parser, "attribute_group_name");
                }else if(name.equals("attribute_group_icon")) {
                    attribute_group_icon = XmlUtility.readText(parser, "attribute_group_icon");
                }else if(name.equals("attribute")) {
                    Log.e(API_TAG, "get attribute tag");
                    attribute = (Attribute)EnumMelnolinTagParser.ATTRIBUTE.parse(parser, new String[]{"attribute"}, namespace);
                    // Stamps the attribute with the group name seen most recently, which for
                    // header attributes comes from an earlier element or is still empty.
                    attribute.setAttribute_group_name(attribute_group_name);
                    innerAttList.add(attribute);
                }else if(name.equals("hotplaylist")){
                    parser.require(XmlPullParser.START_TAG, namespace, "hotplaylist");
                    // Reads hotplaylist to its end tag here, so its title and playlist children
                    // never reach the outer loop.
                    while (parser.next() != XmlPullParser.END_TAG) {
                        if (parser.getEventType() != XmlPullParser.START_TAG) {
                            continue;
                        }
                        name = parser.getName();
                        if(name.equals("title")) {
                            result.recommendPlaylistTitle = XmlUtility.readText(parser, "title");
                        }else if (name.equals("playlist")) {
                            Log.e(API_TAG, "get playlist tag");
                            parser.require(XmlPullParser.START_TAG, namespace, "playlist");
                            OMInfoPlaylist playlist = new OMInfoPlaylist();

                            // Each child of playlist is consumed in full, so the first end tag
                            // here is playlist's own.
                            while (parser.next() != XmlPullParser.END_TAG) {
                                if (parser.getEventType() != XmlPullParser.START_TAG) {
                                    continue;
                                }
                                name = parser.getName();
                                if (name.equals("playlist_id")) {
                                    // Use coverurl to store playlist_id
                                    playlist.setCoverUrl(XmlUtility.readText(parser, "playlist_id"));
                                } else if (name.equals("playlist_uid")) {
                                    // Use creator to store playlist_uid
                                    playlist.setCreator(XmlUtility.readText(parser, "playlist_uid"));
                                } else if (name.equals("playlist_name")) {
                                    playlist.setTitle(XmlUtility.readText(parser, "playlist_name"));
                                } else if (name.equals("user_name")) {
                                    // More playlist fields go into OMInfoPlaylist members with
                                    // other names: user_name into id, is_singer into description.
                                    playlist.setId(XmlUtility.readText(parser, "user_name"));
                                } else if (name.equals("is_singer")) {
                                    playlist.setDescription(XmlUtility.readText(parser, "is_singer"));
                                } else if (name.equals("album_pic_url")) {
                                    // Picture addresses go into lists: a non-empty album_pic_url
                                    // is appended to songIds and a non-empty playlist_pic_url to
                                    // tagList; empty ones are dropped.
                                    String str = XmlUtility.readText(parser, "album_pic_url");
                                    if(!TextUtils.isEmpty(str))
                                        playlist.getSongIds().add(str);
                                } else if (name.equals("playlist_pic_url")) {
                                    String str = XmlUtility.readText(parser, "playlist_pic_url");
                                    if(!TextUtils.isEmpty(str))
                                        playlist.getTagList().add(str);
                                }else {
                                    XmlUtility.skipElement(parser);
                                }
                            }
                            result.recommendPlaylistArrayList.add(playlist);
                        }else {
                            XmlUtility.skipElement(parser);
                        }
                    }
                }
            }else if(eventType == XmlPullParser.END_TAG){
                // Closing header copies the collected attributes into the header list; the copy
                // matters because innerAttList is cleared right after.
                if(name.equals("header")) {
                    result.setAttributeHeaderList((ArrayList<Attribute>) innerAttList.clone());
                    innerAttList.clear();
                }
                if(name.equals("attribute_group")) {
                    AttributeGroup group = new AttributeGroup();
                    group.setAttribute_group_icon(attribute_group_icon);
                    group.setAttribute_group_name(attribute_group_name);
                    // A clone, since clearing innerAttList below would otherwise empty the group's
                    // list too. Example: three attribute elements in a group give a group of three
                    // and leave innerAttList empty for the next group.
                    group.setAttributeList((ArrayList<Attribute>) innerAttList.clone());
                    result.addAttributeGroup(group);
                    Log.e(API_TAG, "attribute_group size:"+result.getAttributeList().size());
                    innerAttList.clear();
                }
            }
            eventType = parser.next();
        }

        return result;
    }

    @Override
    public String getTaskName(){
        return UserPlaylistAttributeApi.class.getSimpleName();
    }
    
    public UserPlaylistAttributeApi(final Context context) {
        super(context, API_TAG, false);
    }

}
