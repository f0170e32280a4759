/*
 * Turns app model lists into MediaBrowserCompat.MediaItem lists for a media browse tree. Each list
 * method loops over its input and builds one item per element through buildMetadata. The media id
 * comes from MediaIdHelper.buildSubMediaId(parent, element id), so children carry their parent's
 * path. Songs instead use buildSongMetadata with a three-part id from MediaIdHelper.buildMediaId.
 * A null or empty list gives an empty result, and the caller's flags go unchanged onto every item.
 */
package com.melnolin.Auto;

import android.content.Context;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.text.TextUtils;

import androidx.annotation.RestrictTo;

import com.tordenia.utility.DisplayUtils;
import com.melnolin.Auto.model.MMCInfo;
import com.melnolin.R;
import com.melnolin.model.Album;
import com.melnolin.model.Attribute;
import com.melnolin.model.AttributeGroup;
import com.melnolin.model.Channel;
import com.melnolin.model.ChannelKind;
import com.melnolin.model.OMInfoPlaylist;
import com.melnolin.model.RankSongAttribute;
import com.melnolin.model.Singer;
import com.melnolin.model.Song;
import com.melnolin.model.SongAlbumMenuItem;
import com.melnolin.model.UserPlaylist;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.List;

public class AutoMediaItemUtility {
    /**
     * The album's getAlbumId value fills the title, the singer name the subtitle and
     * getReleaseDate the icon slot, which buildMetadata drops when empty. For example, parent
     * "root" and album id "12" give media id "root#12".
     */
    public static List<MediaBrowserCompat.MediaItem> albumMediaItems(String parrentSubId, ArrayList<Album> albumArrayList, @Flags int flags){
        List<MediaBrowserCompat.MediaItem> result = new ArrayList<>();

        if(albumArrayList != null && albumArrayList.size() > 0){

            for(Album album : albumArrayList){

                MediaMetadataCompat mediaMetadata = buildMetadata(
                        MediaIdHelper.buildSubMediaId(
                                parrentSubId,
                                album.getId()),
                        album.getAlbumId(),
                        album.getSingerName(),
                        album.getReleaseDate()
                );

                result.add(
                        new MediaBrowserCompat.MediaItem(mediaMetadata.getDescription(),flags)
                );

            }
        }
        return result;
    }
    /**
     * Flattens groups into one list: each attribute of each group becomes one item, in group then
     * attribute order, so groups of 3 and 2 attributes give 5 items. The group name becomes every
     * item's subtitle.
     */
    public static List<MediaBrowserCompat.MediaItem> attributeMediaItems(String parrentSubId, ArrayList<AttributeGroup> attributeGroupArrayList, @Flags int flags){
        List<MediaBrowserCompat.MediaItem> result = new ArrayList<>();

        if(attributeGroupArrayList != null && attributeGroupArrayList.size() > 0){


            for(AttributeGroup attributeGroup : attributeGroupArrayList){

                for(Attribute attribute : attributeGroup.getAttributeList()){

                    MediaMetadataCompat mediaMetadata = buildMetadata(
                            MediaIdHelper.buildSubMediaId(
                                    parrentSubId,
                                    attribute.getAttribute_id()),
                            attribute.getAttribute_name(),
                            attributeGroup.getAttribute_group_name(),
                            ""
                            );

                    result.add(
                            new MediaBrowserCompat.MediaItem(mediaMetadata.getDescription(),flags)
                    );
                }
            }
        }
        return result;
    }
    /**
     * The channel code builds the id, the name is the title and the channel icon is the art URI;
     * the subtitle is left empty.
     */
    public static List<MediaBrowserCompat.MediaItem> channelMediaItems(String parrentSubId, ArrayList<Channel> channelArrayList, @Flags int flags){
        List<MediaBrowserCompat.MediaItem> result = new ArrayList<>();

        if(channelArrayList != null && channelArrayList.size() > 0){

            for(Channel channel : channelArrayList){

                MediaMetadataCompat mediaMetadata = buildMetadata(
                        MediaIdHelper.buildSubMediaId(
                                parrentSubId,
                                channel.getCode()),
                        channel.getName(),
                        "",
                        channel.getIcon()
                );

                result.add(
                        new MediaBrowserCompat.MediaItem(mediaMetadata.getDescription(),flags)
                );
            }
        }
        return result;
    }
    public static List<MediaBrowserCompat.MediaItem> channelKindMediaItems(String parrentSubId, ArrayList<ChannelKind> channelKindArrayList, @Flags int flags){
        List<MediaBrowserCompat.MediaItem> result = new ArrayList<>();

        if(channelKindArrayList != null && channelKindArrayList.size() > 0){

            for(ChannelKind channelKind : channelKindArrayList){

                MediaMetadataCompat mediaMetadata = buildMetadata(
                        MediaIdHelper.buildSubMediaId(
                                parrentSubId,
                                String.valueOf(channelKind.getKindId())),
                        channelKind.getName(),
                        "",
                        ""
                );

                result.add(
                        new MediaBrowserCompat.MediaItem(mediaMetadata.getDescription(),flags)
                );
            }
        }
        return result;
    }
    /**
     * Unlike the other list builders, these ids are not prefixed with a parent: the artist value
     * itself is the media id. The context is only needed to turn an index into a resource URL.
     */
    public static List<MediaBrowserCompat.MediaItem> mmcMediaItems(Context context, ArrayList<MMCInfo> mmcInfoArrayList, @Flags int flags){
        List<MediaBrowserCompat.MediaItem> result = new ArrayList<>();

        if(mmcInfoArrayList != null && mmcInfoArrayList.size() > 0){

            for(MMCInfo mmcInfo : mmcInfoArrayList){

                String iconUrl = "";
                // -1 marks "no icon"; the URL stays empty and buildMetadata then omits the art
                // key.
                if(mmcInfo.getIndex() != -1) {
                    iconUrl = DisplayUtils.getResourcesUrl(context, mmcInfo.getIndex());
                }

                MediaMetadataCompat mediaMetadata = buildMetadata(
                        mmcInfo.getArtist(),
                        mmcInfo.getTitle(),
                        "",
                        iconUrl
                );

                result.add(
                        new MediaBrowserCompat.MediaItem(mediaMetadata.getDescription(), flags)
                );
            }
        }
        return result;
    }
    /**
     * The id is built from getCoverUrl, the title is the playlist title and the user name is the
     * subtitle. The variable named subtitle is actually passed as the icon URI.
     */
    public static List<MediaBrowserCompat.MediaItem> playlistMediaItems(String parrentSubId, ArrayList<OMInfoPlaylist> omInfoPlaylistArrayList, @Flags int flags){
        List<MediaBrowserCompat.MediaItem> result = new ArrayList<>();

        if(omInfoPlaylistArrayList != null && omInfoPlaylistArrayList.size() > 0){

            for(OMInfoPlaylist omInfoPlaylist : omInfoPlaylistArrayList){

                String subtitle = "";
                // Icon choice: the first image URL if non-empty, else the first cover URL if
                // non-empty, else none. The image list must be non-null because its size is always
                // read; the cover list is read only when the first test fails.
                if(omInfoPlaylist.getImageUrlList().size() > 0 && !TextUtils.isEmpty(omInfoPlaylist.getImageUrlList().get(0))){
                    subtitle = omInfoPlaylist.getImageUrlList().get(0);
                }else if(omInfoPlaylist.getCoverUrlList().size() > 0 && !TextUtils.isEmpty(omInfoPlaylist.getCoverUrlList().get(0))){
                    subtitle = omInfoPlaylist.getCoverUrlList().get(0);
                }

                MediaMetadataCompat mediaMetadata = buildMetadata(
                        MediaIdHelper.buildSubMediaId(
                                parrentSubId,
                                omInfoPlaylist.getCoverUrl()),
                        omInfoPlaylist.getTitle(),
                        omInfoPlaylist.getUserName(),
                        subtitle
                );

                result.add(
                        new MediaBrowserCompat.MediaItem(mediaMetadata.getDescription(),flags)
                );
            }
        }
        return result;
    }
    /**
     * The attribute name serves both as the id's last segment and as the key for getAttributeIcon,
     * so an unmatched name still gets the default album icon.
     */
    public static List<MediaBrowserCompat.MediaItem> rankSongMediaItems(Context context, String parrentSubId, ArrayList<RankSongAttribute> rankSongAttributeArrayList, @Flags int flags){
        List<MediaBrowserCompat.MediaItem> result = new ArrayList<>();

        if(rankSongAttributeArrayList != null && rankSongAttributeArrayList.size() > 0){

            for(RankSongAttribute rankSongAttribute : rankSongAttributeArrayList){

                String iconUrl = getAttributeIcon(context, rankSongAttribute.getName());
                MediaMetadataCompat mediaMetadata = buildMetadata(
                        MediaIdHelper.buildSubMediaId(
                                parrentSubId,
                                rankSongAttribute.getName()),
                        rankSongAttribute.getTitle(),
                        "",
                        iconUrl
                );

                result.add(
                        new MediaBrowserCompat.MediaItem(mediaMetadata.getDescription(),flags)
                );
            }
        }
        return result;
    }
    /**
     * The alias is the title and getName fills the icon slot; the subtitle is left empty.
     */
    public static List<MediaBrowserCompat.MediaItem> singerMediaItems(String parrentSubId, ArrayList<Singer> singerArrayList, @Flags int flags){
        List<MediaBrowserCompat.MediaItem> result = new ArrayList<>();

        if(singerArrayList != null && singerArrayList.size() > 0){

            for(Singer singer : singerArrayList){

                MediaMetadataCompat mediaMetadata = buildMetadata(
                        MediaIdHelper.buildSubMediaId(
                                parrentSubId,
                                singer.getSingerId()),
                        singer.getAlias(),
                        "",
                        singer.getName()
                );

                result.add(
                        new MediaBrowserCompat.MediaItem(mediaMetadata.getDescription(),flags)
                );
            }
        }
        return result;
    }
    /**
     * Song ids take the full base#sub@song form. For example, "songs", "root#12" and song "s9"
     * give "songs#root#12@s9". An empty sub id gives "songs@s9".
     */
    public static List<MediaBrowserCompat.MediaItem> songMediaItems(String parrentMediaId, String parrentSubId, ArrayList<Song> songArrayList, @Flags int flags){
        List<MediaBrowserCompat.MediaItem> result = new ArrayList<>();

        if(songArrayList != null && songArrayList.size() > 0){

            for(Song song : songArrayList){

                MediaMetadataCompat mediaMetadata = buildSongMetadata(
                        MediaIdHelper.buildMediaId(
                                parrentMediaId,
                                parrentSubId,
                                song.getSongId()),
                        song
                );

                result.add(
                        new MediaBrowserCompat.MediaItem(mediaMetadata.getDescription(),flags)
                );
            }
        }

        return result;
    }
    /**
     * The menu item id both ends the media id and picks the icon through getAttributeIcon.
     */
    public static List<MediaBrowserCompat.MediaItem> songAlbumMenuMediaItems(Context context, String parrentSubId, ArrayList<SongAlbumMenuItem> songAlbumMenuItems, @Flags int flags){
        List<MediaBrowserCompat.MediaItem> result = new ArrayList<>();

        if(songAlbumMenuItems != null && songAlbumMenuItems.size() > 0){

            for(SongAlbumMenuItem songAlbumMenuItem : songAlbumMenuItems){

                String iconUrl = getAttributeIcon(context, songAlbumMenuItem.getId());
                MediaMetadataCompat mediaMetadata = buildMetadata(
                        MediaIdHelper.buildSubMediaId(
                                parrentSubId,
                                songAlbumMenuItem.getId()),
                        songAlbumMenuItem.getName(),
                        "",
                        iconUrl
                );

                result.add(
                        new MediaBrowserCompat.MediaItem(mediaMetadata.getDescription(),flags)
                );
            }
        }


        return result;
    }
    /**
     * The owner name is shown as the subtitle; no icon is set.
     */
    public static List<MediaBrowserCompat.MediaItem> userPlaylistMediaItems(String parrentSubId, ArrayList<UserPlaylist> userPlaylistArrayList, @Flags int flags){
        List<MediaBrowserCompat.MediaItem> result = new ArrayList<>();

        if(userPlaylistArrayList != null && userPlaylistArrayList.size() > 0){

            for(UserPlaylist userPlaylist : userPlaylistArrayList){

                MediaMetadataCompat mediaMetadata = buildMetadata(
                        MediaIdHelper.buildSubMediaId(
                                parrentSubId,
                                userPlaylist.getPlaylistId()),
                        userPlaylist.getName(),
                        userPlaylist.getOwnerName(),
                        ""
                );

                result.add(
                        new MediaBrowserCompat.MediaItem(mediaMetadata.getDescription(),flags)
                );
            }
        }
        return result;
    }
    /**
     * Unlike buildMetadata, this also stores the play URL as the media URI and fills the album
     * key. getDescription therefore shows title, artist and album as its three text lines, and
     * carries the URI and cover art.
     */
    private static MediaMetadataCompat buildSongMetadata(String mediaId, Song song){
        MediaMetadataCompat.Builder builder = new MediaMetadataCompat.Builder();
        builder.putString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID,mediaId)
                .putString(MediaMetadataCompat.METADATA_KEY_ARTIST,song.getSingerName())
                .putString(MediaMetadataCompat.METADATA_KEY_ALBUM,song.getAlbumName())
                .putString(MediaMetadataCompat.METADATA_KEY_TITLE,song.getSongName())
                .putString(MediaMetadataCompat.METADATA_KEY_MEDIA_URI,song.getPlayUrl())
                .putString(MediaMetadataCompat.METADATA_KEY_ALBUM_ART_URI,song.getAlbumCoverUrl());
        return builder.build();
    }
    /**
     * The subtitle is stored under the artist key because getDescription takes title and then
     * artist as its first two text lines. The art key is added only for a non-empty URI, so empty
     * strings from callers give no icon.
     */
    private static MediaMetadataCompat buildMetadata(String mediaId, String title, String subtitle, String iconUri){
        MediaMetadataCompat.Builder builder = new MediaMetadataCompat.Builder();
        builder.putString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID,mediaId)
                .putString(MediaMetadataCompat.METADATA_KEY_TITLE,title)
                .putString(MediaMetadataCompat.METADATA_KEY_ARTIST,subtitle);

        if(!TextUtils.isEmpty(iconUri)){
            builder.putString(MediaMetadataCompat.METADATA_KEY_ALBUM_ART_URI,iconUri);
        }
        return builder.build();
    }
    /**
     * Single-item form of the list builders, for entries that do not come from a model list.
     */
    public static MediaBrowserCompat.MediaItem buildMediaItem(String parentId, String subId, String title, String subtitle, String iconUri, @Flags int flags){
        MediaMetadataCompat mediaMetadata = buildMetadata(
                MediaIdHelper.buildSubMediaId(parentId, subId),
                title,
                subtitle,
                iconUri
        );
        return new MediaBrowserCompat.MediaItem(mediaMetadata.getDescription(),flags);
    }
    /**
     * Always playable, whatever the caller wants. The id uses the three-part form, so parent
     * "root", sub "a" and shuffle "x" give "root#a@x". The title is a fixed label and the icon is
     * the shuffle drawable.
     */
    public static MediaBrowserCompat.MediaItem shuffleMediaItem(Context context, String parentId, String subId, String shuffle){
        String iconUri = DisplayUtils.getResourcesUrl(context, R.drawable.auto_item_shuffle);
        MediaMetadataCompat mediaMetadata = buildMetadata(
                MediaIdHelper.buildMediaId(parentId, subId, shuffle),
                "隨機播放",
                "",
                iconUri
        );
        return new MediaBrowserCompat.MediaItem(mediaMetadata.getDescription(),MediaBrowserCompat.MediaItem.FLAG_PLAYABLE);
    }
    /**
     * Source-only marker for the int flags passed to MediaItem. It lists no allowed values, so
     * nothing checks the ints at build time.
     */
    @RestrictTo({RestrictTo.Scope.LIBRARY_GROUP})
    @Retention(RetentionPolicy.SOURCE)
    public @interface Flags {
    }
    /**
     * Exact string match against a fixed set of ids, each mapped to its own drawable. Any other
     * id, null included, keeps default_album. The chosen resource is always returned as a URL
     * through DisplayUtils.getResourcesUrl.
     */
    private static String getAttributeIcon(Context context, String attributeId){
        int iconRes = R.drawable.default_album;
        if(TextUtils.equals("99",attributeId)){
            iconRes = R.drawable.auto_item_attribute_new_song;
        }else if(TextUtils.equals("1",attributeId)){
            iconRes = R.drawable.auto_item_attribute_mandarin;
        }else if(TextUtils.equals("2",attributeId)){
            iconRes = R.drawable.auto_item_attribute_western;
        }else if(TextUtils.equals("3",attributeId)){
            iconRes = R.drawable.auto_item_attribute_japanese;
        }else if(TextUtils.equals("4",attributeId)){
            iconRes = R.drawable.auto_item_attribute_korean;
        }else if(TextUtils.equals("5",attributeId)){
            iconRes = R.drawable.auto_item_attribute_taiwanese;
        }else if(TextUtils.equals("8",attributeId)){
            iconRes = R.drawable.auto_item_attribute_hongkong;
        }else if(TextUtils.equals("9",attributeId)){
            iconRes = R.drawable.auto_item_attribute_tv;
        }else if(TextUtils.equals("10",attributeId)){
            iconRes = R.drawable.auto_item_attribute_movie;
        }else if(TextUtils.equals("19",attributeId)){
            iconRes = R.drawable.auto_item_attribute_classical;
        }else if(TextUtils.equals("18",attributeId)){
            iconRes = R.drawable.auto_item_attribute_jazz;
        }
        return DisplayUtils.getResourcesUrl(context, iconRes);
    }
}
