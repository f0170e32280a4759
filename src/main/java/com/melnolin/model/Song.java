/*
 * Models one playable item, either a music track or a podcast episode, and moves it between RSS
 * data, podcast items, database rows, Parcels and player code. sourceType tells the two apart: 3
 * marks a podcast, and a new Song starts at 99. The type string "1", "2" or "3" decides whether
 * the item is playable, downloadable or an episode. The music track accessors at the end reuse the
 * same fields under other names, so a setter there changes what a podcast-named getter returns.
 * Database conversion is delegated to SongContract and LocalSongContract.
 */
package com.melnolin.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;

import com.melnolin.provider.LocalSongContract;
import com.melnolin.provider.SongContract;
import com.tordenia.rss.model.RSSChannel;
import com.tordenia.rss.model.RSSItem;
import com.tordenia.utility.DeviceUtility2;
import com.tordenia.utility.TimeUtils;

import java.util.ArrayList;

public class Song implements Parcelable {

    public static final String TAG = Song.class.getSimpleName();

    /**
     * Database row id, read and written through getRowId, setRowId and getInternalId, and separate
     * from the guid.
     */
    private long songId;
    private String title;
    private String guid;
    private String album;

    private String subtitle;
    private String podcastId;

    private String author;

    private String description;
    private String pubDate;
    private int position;

    private String type;

    private String mediaUrl;
    private String imageUrl;

    private boolean cached;

    private String sourceUrl;
    private String webUrl;
    private String copyright;
    private String language;

    /**
     * Source code, where 3 marks podcasts (see isPodcastType) and 99 is the constructor's default.
     * The quality and filetype accessors share this field.
     */
    private int sourceType;
    private String tags;
    private String hash;

    private String jsonId;
    /**
     * Seconds for podcasts, set from parsed feed text or from milliseconds divided by 1000. The
     * song size accessors share this field.
     */
    private int duration;
    private int sampleRate;

    private int playCount;
    private int rating;
    private String extra;
    private String feedUrl;

    private String fileName;
    private String filePath;

    private String isMobileFree;
    private String explicit;
    /**
     * Selection flag, carried through copy and the Parcel.
     */
    private boolean selected;

    /**
     * Starting at 99 keeps a blank Song away from the podcast code 3, so isPodcastSong is false
     * until a factory or setter changes it.
     */
    public Song() {
        this.sourceType = 99;
    }

    /**
     * Builds a comma-terminated guid list of the non-podcast songs with a valid type. Podcast
     * songs and songs whose type is not "1", "2" or "3" are skipped. Guids a and b give "a,b,",
     * and an empty or null list gives "". The list must not contain null songs, because
     * isPodcastSong lets null through and isValidType is then called on it.
     */
    public static String joinSongIds(ArrayList<Song> songs) {
        String str = "";
        if (songs == null || songs.size() == 0) {
            return str;
        }
        for (Song song : songs) {
            if (Song.isPodcastSong(song) || !song.isValidType()) {
                continue;
            }
            str += song.getGuid() + ",";
        }
        return str;
    }

    /**
     * Integer division truncates, so 2500 ms gives 2 seconds and anything under 1000 ms gives 0. A
     * null song is ignored.
     */
    public static void setDurationFromMillis(Song song, int durInMillis) {
        if (song == null) {
            return;
        }
        song.setDuration(durInMillis / 1000);

        Log.e(TAG, "resetSongDuration: " + song.getDuration());
    }

    /**
     * Podcast songs are addressed by DeviceUtility2.md5 of their guid, and other songs by the guid
     * itself. The song must not be null, because getGuid is called before any check.
     */
    public static String getPlayablePath(Song song) {
        String guid = song.getGuid();
        if (Song.isPodcastSong(song)) {
            guid = DeviceUtility2.md5(guid);
        }
        return guid;
    }

    /**
     * Builds a podcast Song from the channel item at position. When RSSChannel.getRSSItem gives
     * null, the result is a blank Song with sourceType 99, so callers can use isPodcastSong to
     * tell a real result apart.
     */
    public static Song fromRssItem(final RSSChannel channel, final int position) {
        RSSItem rssItem = RSSChannel.getRSSItem(channel, position);
        if (rssItem == null) {
            return new Song();
        }

        // Empty or null text becomes "", so the feed URL, title and author never hold null. The
        // image URL is copied as given and may be null.
        String feedUrl = TextUtils.isEmpty(channel.getMelnolin_RSSFeedUrl()) ? ""
                : channel.getMelnolin_RSSFeedUrl();
        String title = TextUtils.isEmpty(rssItem.getTitle()) ? "" : rssItem
                .getTitle();
        // The enclosure is null-checked before its URL is read, so an item without an enclosure
        // gives an empty media URL.
        String audioUrl = (rssItem.getEnclosure() != null && !TextUtils.isEmpty(rssItem
                .getEnclosure().getUrl())) ? rssItem.getEnclosure().getUrl() : "";
        String imgUrl = rssItem.getiTunes_Image_Href();
        String author = TextUtils.isEmpty(rssItem.getiTunes_Author()) ? ""
                : rssItem.getiTunes_Author();
        // A null duration gives 0. Otherwise TimeUtils.parseTimeToSeconds turns the feed's
        // duration text into seconds.
        int durInSec = rssItem.getiTunes_Duration() == null ? 0 : TimeUtils.parseTimeToSeconds(rssItem
                .getiTunes_Duration());
        String description = TextUtils.isEmpty(rssItem.getSummaryOrDescription()) ? ""
                : Html.fromHtml(rssItem.getSummaryOrDescription()).toString();
        String albumTitle = channel.getTitle();
        String albumId = channel.getMelnolin_PodcastId();
        // The item's GUID becomes the Song's guid, which getPlayablePath later hashes because the
        // song is a podcast.
        String podcastItemId = rssItem.getGUID();

        Song song = new Song();
        song.setTitle(title);
        // Source type 3 makes the result a podcast song. Type "1" makes it valid and downloadable
        // but not an episode.
        song.setSourceType(3);
        song.setMediaUrl(audioUrl);
        song.setImageUrl(imgUrl);
        song.setAuthor(author);
        song.setAlbum(albumTitle);
        song.setPodcastId(albumId);
        song.setGuid(podcastItemId);
        song.setType("1");
        song.setDuration(durInSec);
        song.setFeedUrl(feedUrl);

        return song;
    }

    /**
     * A null item yields a blank Song with the default sourceType 99. Each local below takes the
     * PodcastItem value of its name; the item id becomes the guid.
     */
    public static Song fromPodcastItem(final PodcastItem podcastItem) {
        if (podcastItem == null) {
            return new Song();
        }

        String feedUrl = TextUtils.isEmpty(podcastItem.getLink()) ? ""
                : podcastItem.getLink();
        String title = TextUtils.isEmpty(podcastItem.getTitle()) ? "" : podcastItem
                .getTitle();
        String audioUrl = TextUtils.isEmpty(podcastItem.getAudioUrl()) ? ""
                : podcastItem.getAudioUrl();
        String imgUrl = podcastItem.getImageUrl();
        String author = TextUtils.isEmpty(podcastItem.getAuthor()) ? ""
                : podcastItem.getAuthor();
        // Unlike fromRssItem, an empty duration string also yields 0 here, not only a null one.
        int durInSec = TextUtils.isEmpty(podcastItem.getDuration()) ? 0 : TimeUtils
                .parseTimeToSeconds(podcastItem.getDuration());
        String description = podcastItem.getSummary();
        String albumTitle = podcastItem.getPubDate();
        String albumId = podcastItem.getId();

        Song song = new Song();
        song.setTitle(title);
        song.setSourceType(3);
        song.setMediaUrl(audioUrl);
        song.setImageUrl(imgUrl);
        song.setAuthor(author);
        song.setAlbum(description);
        song.setPodcastId(albumTitle);
        song.setGuid(albumId);
        song.setType("1");
        song.setDuration(durInSec);
        song.setFeedUrl(feedUrl);

        return song;
    }

    /**
     * Types "1" and "3" are downloadable. "2", null, "" and any other value are not. isSingle
     * returns this result.
     */
    public boolean isDownloadable() {
        if (TextUtils.isEmpty(type)) {
            return false;
        }
        if (type.equals("1")) {
            return true;

        } else if (type.equals("2")) {
            return false;

        } else if (type.equals("3")) {
            return true;

        } else {
            // Unknown
            return false;
        }
    }

    /**
     * Only type "3" counts as an episode. Null, "" and "1" or "2" give false.
     */
    public boolean isEpisode() {
        if (TextUtils.isEmpty(type)) {
            return false;
        }
        if (type.equals("1")) {
            return false;

        } else if (type.equals("2")) {
            return false;

        } else if (type.equals("3")) {
            return true;

        } else {
            // Unknown
            return false;
        }
    }

    /**
     * Types "1", "2" and "3" are valid, and null, "" and every other value are not. This backs
     * hasRight, isPlayable and the filtering in joinSongIds.
     */
    public boolean isValidType() {
        if (TextUtils.isEmpty(type)) {
            return false;
        }
        if (type.equals("1")) {
            return true;

        } else if (type.equals("2")) {
            return true;

        } else if (type.equals("3")) {
            return true;

        } else {
            // Unknown
            return false;
        }
    }

    /**
     * Builds a new Song and assigns fields one by one, so the copy shares the same String objects
     * as this song.
     */
    public Song copy() {
        Song song = new Song();
        song.songId = songId;
        song.title = title;
        song.guid = guid;
        song.album = album;
        song.subtitle = subtitle;
        song.podcastId = podcastId;
        song.author = author;
        song.description = description;
        song.pubDate = pubDate;
        song.position = position;
        song.type = type;
        song.mediaUrl = mediaUrl;
        song.imageUrl = imageUrl;
        song.cached = cached;
        song.sourceUrl = sourceUrl;
        song.webUrl = webUrl;
        song.copyright = "";
        song.language = language;
        song.sourceType = this.sourceType;
        song.tags = this.tags;
        song.hash = this.hash;
        song.jsonId = this.jsonId;
        song.duration = this.duration;
        song.sampleRate = this.sampleRate;
        song.playCount = this.playCount;
        song.rating = this.rating;
        song.extra = this.extra;
        song.feedUrl = this.feedUrl;
        song.isMobileFree = this.isMobileFree;
        song.explicit = this.explicit;
        song.selected = this.selected;
        return song;
    }

    /**
     * Appends size=large as a query parameter. An image URL with no query gains "?size=large", and
     * one that already has a query gains "&size=large". A null or empty imageUrl gives "".
     */
    public String getLargeImageUrl() {
        if (TextUtils.isEmpty(imageUrl)) {
            return "";
        }
        Uri.Builder iconUriBuilder = Uri.parse(imageUrl).buildUpon();
        iconUriBuilder.appendQueryParameter("size", "large");
        return iconUriBuilder.build().toString();
    }

    // #########################################################
    // Parcel
    // #########################################################
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Fields are written in a fixed order that the Parcel constructor reads back by position, so
     * adding, removing or reordering a field needs the same change in both. Booleans go out as one
     * byte, 1 for true and 0 for false.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.songId);
        dest.writeString(this.title);
        dest.writeString(this.guid);
        dest.writeString(this.album);
        dest.writeString(this.subtitle);
        dest.writeString(this.podcastId);
        dest.writeString(this.author);
        dest.writeString(this.description);
        dest.writeString(this.pubDate);
        dest.writeInt(this.position);
        dest.writeString(this.type);
        dest.writeString(this.mediaUrl);
        dest.writeString(this.imageUrl);
        dest.writeByte(cached ? (byte) 1 : (byte) 0);
        dest.writeString(this.sourceUrl);
        dest.writeString(this.webUrl);
        dest.writeString(this.copyright);
        dest.writeString(this.language);
        dest.writeInt(this.sourceType);
        dest.writeString(this.tags);
        dest.writeString(this.hash);
        dest.writeString(this.jsonId);
        dest.writeInt(this.duration);
        dest.writeInt(this.sampleRate);
        dest.writeInt(this.playCount);
        dest.writeInt(this.rating);
        dest.writeString(this.extra);
        dest.writeString(this.feedUrl);
        dest.writeString(this.isMobileFree);
        dest.writeString(this.explicit);
        dest.writeByte(selected ? (byte) 1 : (byte) 0);
    }

    /**
     * Reads fields in the order writeToParcel wrote them. fileName and filePath are not in the
     * Parcel, so they stay null here.
     */
    public Song(Parcel in) {
        this.songId = in.readLong();
        this.title = in.readString();
        this.guid = in.readString();
        this.album = in.readString();
        this.subtitle = in.readString();
        this.podcastId = in.readString();
        this.author = in.readString();
        this.description = in.readString();
        this.pubDate = in.readString();
        this.position = in.readInt();
        this.type = in.readString();
        this.mediaUrl = in.readString();
        this.imageUrl = in.readString();
        this.cached = in.readByte() == 1;
        this.sourceUrl = in.readString();
        this.webUrl = in.readString();
        this.copyright = in.readString();
        this.language = in.readString();
        this.sourceType = in.readInt();
        this.tags = in.readString();
        this.hash = in.readString();
        this.jsonId = in.readString();
        this.duration = in.readInt();
        this.sampleRate = in.readInt();
        this.playCount = in.readInt();
        this.rating = in.readInt();
        this.extra = in.readString();
        this.feedUrl = in.readString();
        this.isMobileFree = in.readString();
        this.explicit = in.readString();
        this.selected = in.readByte() == 1;
    }

    /**
     * The platform uses this to rebuild Songs from a Parcel, so the field must be named CREATOR.
     */
    public static final Creator<Song> CREATOR = new Creator<Song>() {
        @Override
        public Song createFromParcel(Parcel source) {
            return new Song(source);
        }

        @Override
        public Song[] newArray(int size) {
            return new Song[size];
        }
    };

    // #########################################################
    // Utils
    // #########################################################
    public static boolean isPodcastType(int type) {
        // 3 is the podcast code. Every other code, including the default 99, is not a podcast.
        return type == 3;
    }

    public static boolean isPodcastSong(Song song) {
        // A null song is not a podcast. Otherwise the answer depends only on the song's
        // sourceType.
        if (song == null) {
            return false;
        }
        return isPodcastType(song.getSourceType());
    }

    public static boolean isPodcast(Song song) {
        // Gives the same result as isPodcastSong, including false for null.
        return isPodcastSong(song);
    }

    /**
     * The quality code is the source type, so the podcast code 3 is the podcast quality.
     */
    public static boolean isPodcastQuality(int quality) {
        return isPodcastType(quality);
    }

    public static Song fromCursor(Cursor cursor) {
        // The column layout and mapping are defined in SongContract.fromCursor.
        return SongContract.fromCursor(cursor);
    }

    public static Song fromLocalSongCursor(Cursor cursor) {
        // Rows from the local song table are mapped by LocalSongContract.toSong, not by
        // SongContract.
        return LocalSongContract.toSong(cursor);
    }

    public ContentValues getContentValues() {
        // The mapping to columns lives in SongContract.toContentValues.
        return SongContract.toContentValues(this);
    }

    // #########################################################

    public String getType() {
        return type;
    }

    public String getFeedUrl() {
        return feedUrl;
    }

    public String getAuthor() {
        return author;
    }

    public String getDescription() {
        return description;
    }

    public String getPubDate() {
        return pubDate;
    }

    public String getGuid() {
        return guid;
    }

    public String getExtra() {
        return extra;
    }

    public int getDuration() {
        return duration;
    }

    public int getPosition() {
        return position;
    }

    public String getTitle() {
        return title;
    }

    public int getSampleRate() {
        return sampleRate;
    }

    public boolean hasHash() {
        // True when hash is neither null nor empty. hasMv relies on this.
        return !TextUtils.isEmpty(hash);
    }

    /**
     * Gives title(guid), for example "Intro(42)". A null title or guid prints as "null".
     */
    @Override
    public String toString() {
        return title + "(" + getGuid() + ")";
    }

    public final void setPodcastId(String podcastId) {
        this.podcastId = podcastId;
    }

    public final void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public final void setAlbum(String album) {
        this.album = album;
    }

    public final void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public final void setSourceType(int sourceType) {
        this.sourceType = sourceType;
    }

    public final void setPlayCount(int playCount) {
        this.playCount = playCount;
    }

    public final void setRating(int rating) {
        this.rating = rating;
    }

    public final void setRowId(long songId) {
        this.songId = songId;
    }

    public final void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public final void setJsonId(String jsonId) {
        this.jsonId = jsonId;
    }

    public final void setCopyright(String copyright) {
        this.copyright = copyright;
    }

    public final void setLanguage(String language) {
        this.language = language;
    }

    public final void setWebUrl(String webUrl) {
        this.webUrl = webUrl;
    }

    public final void setTags(String tags) {
        this.tags = tags;
    }

    public String getPodcastId() {
        return podcastId;
    }

    public final void setHash(String hash) {
        this.hash = hash;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public final void setSourceUrl(String sourceUrl) {
        this.sourceUrl = sourceUrl;
    }

    public final void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getAlbum() {
        return album;
    }

    public final void setMediaUrl(String mediaUrl) {
        this.mediaUrl = mediaUrl;
    }

    public String getFileName() {
        return fileName;
    }

    public final void setType(String type) {
        this.type = type;
    }

    public int getSourceType() {
        return sourceType;
    }

    public final void setFeedUrl(String feedUrl) {
        this.feedUrl = feedUrl;
    }

    public int getPlayCount() {
        return playCount;
    }

    public final void setAuthor(String author) {
        this.author = author;
    }

    public int getRating() {
        return rating;
    }

    public final void setDescription(String description) {
        this.description = description;
    }

    public long getRowId() {
        return songId;
    }

    public final void setPubDate(String pubDate) {
        this.pubDate = pubDate;
    }

    public String getFilePath() {
        return filePath;
    }

    public final void setGuid(String guid) {
        this.guid = guid;
    }

    public final void setExtra(String extra) {
        this.extra = extra;
    }

    public String getCopyright() {
        return copyright;
    }

    public final void setDuration(int duration) {
        this.duration = duration;
    }

    public String getLanguage() {
        return language;
    }

    public final void setPosition(int position) {
        this.position = position;
    }

    public String getWebUrl() {
        return webUrl;
    }

    public final void setTitle(String title) {
        this.title = title;
    }

    public String getTags() {
        return tags;
    }

    public final void setSampleRate(int sampleRate) {
        this.sampleRate = sampleRate;
    }

    public String getHash() {
        return hash;
    }

    public String getSourceUrl() {
        return sourceUrl;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getMediaUrl() {
        return mediaUrl;
    }

    // #########################################################
    // Music track names. A music track keeps its values in the fields above, under the names
    // that SongContract, LocalSongContract and the song parsers use: guid is the song id, author
    // the singer, description the singer id, pubDate the singer picture, podcastId the album id,
    // album the album title, subtitle the album release date, type the rights, imageUrl the
    // picture, mediaUrl the play URL, sourceUrl the song order, position the sort index, webUrl
    // the lyrics type, copyright the lyrics, language the lyrics URL, tags the MV picture, hash
    // the MV play URL, duration the song size, fileName the checksum, filePath the hot flag and
    // sourceType the file type (the quality code).
    // #########################################################

    public long getInternalId() {
        // This is the database row id, not the guid returned by getId and getSongId.
        return getRowId();
    }

    public String getId() {
        return guid;
    }

    public String getSongId() {
        return guid;
    }

    public void setSongId(String songId) {
        this.guid = songId;
    }

    public String getSongName() {
        return title;
    }

    public String getName() {
        return title;
    }

    public void setSongName(String songName) {
        this.title = songName;
    }

    public String getSinger() {
        return author;
    }

    public String getSingerName() {
        return author;
    }

    public String getArtist() {
        return author;
    }

    public String getArtistName() {
        return author;
    }

    public String getAlbumArtist() {
        return author;
    }

    public String getUserName() {
        return author;
    }

    public void setSinger(String singer) {
        this.author = singer;
    }

    public void setSingerName(String singerName) {
        this.author = singerName;
    }

    public String getSingerId() {
        // The singer id shares the description field, so setDescription and setSingerId overwrite
        // each other.
        return description;
    }

    public String getArtistId() {
        return description;
    }

    public void setSingerId(String singerId) {
        this.description = singerId;
    }

    public String getSingerPicUrl() {
        // The singer picture shares pubDate with the podcast publication date.
        return pubDate;
    }

    public void setSingerPicUrl(String singerPicUrl) {
        this.pubDate = singerPicUrl;
    }

    public String getAlbumId() {
        return podcastId;
    }

    public void setAlbumId(String albumId) {
        this.podcastId = albumId;
    }

    public String getAlbumTitle() {
        return album;
    }

    public String getAlbumName() {
        return album;
    }

    public void setAlbumTitle(String albumTitle) {
        this.album = albumTitle;
    }

    public void setAlbumName(String albumName) {
        this.album = albumName;
    }

    public String getAlbumRelease() {
        // The album release date shares subtitle.
        return subtitle;
    }

    public void setAlbumRelease(String albumRelease) {
        this.subtitle = albumRelease;
    }

    public String getRights() {
        // Rights share the type field, so setRights decides isPlayable, isSingle, isEpisode and
        // joinSongIds filtering.
        return type;
    }

    public String getRight() {
        return type;
    }

    public void setRights(String rights) {
        this.type = rights;
    }

    /**
     * Rights "1", "2" and "3" may be played; any other value may not.
     */
    public boolean hasRight() {
        return isValidType();
    }

    public boolean isPlayable() {
        return isValidType();
    }

    /**
     * A single track can be taken on its own (downloaded): rights "1" and "3".
     */
    public boolean isSingle() {
        return isDownloadable();
    }

    public String getPicUrl() {
        return imageUrl;
    }

    public String getCoverUrl() {
        return imageUrl;
    }

    public String getAlbumCoverUrl() {
        return imageUrl;
    }

    public String getLargePicUrl() {
        // Same result as getLargeImageUrl: the picture URL with size=large added.
        return getLargeImageUrl();
    }

    public void setPicUrl(String picUrl) {
        this.imageUrl = picUrl;
    }

    public void setAlbumPicUrl(String albumPicUrl) {
        this.imageUrl = albumPicUrl;
    }

    public String getPlayUrl() {
        // The play URL shares mediaUrl, which fromRssItem fills from the enclosure URL.
        return mediaUrl;
    }

    public void setPlayUrl(String playUrl) {
        this.mediaUrl = playUrl;
    }

    public String getOrder() {
        // The song order shares sourceUrl.
        return sourceUrl;
    }

    public void setOrder(String order) {
        this.sourceUrl = order;
    }

    public void setSortIndex(int sortIndex) {
        // The sort index shares position.
        this.position = sortIndex;
    }

    public String getLyricsType() {
        return webUrl;
    }

    public void setLyricsType(String lyricsType) {
        this.webUrl = lyricsType;
    }

    public String getLyc() {
        return copyright;
    }

    public void setLyc(String lyc) {
        this.copyright = lyc;
    }

    public String getLycURL() {
        return language;
    }

    public void setLycURL(String lycURL) {
        this.language = lycURL;
    }

    public void setMvPhotoUrl(String mvPhotoUrl) {
        this.tags = mvPhotoUrl;
    }

    public String getMvId() {
        return hash;
    }

    public void setMvPlayUrl(String mvPlayUrl) {
        this.hash = mvPlayUrl;
    }

    public boolean hasMv() {
        // True when the string in hash is non-empty, which is the same value getMvId returns.
        return hasHash();
    }

    public int getSongSize() {
        // Song size shares duration, so setDuration and setDurationFromMillis overwrite it, and
        // setSongSize changes getDuration.
        return duration;
    }

    public int getFileSize() {
        return duration;
    }

    public void setSongSize(int songSize) {
        this.duration = songSize;
    }

    public String getChecksum() {
        // The checksum shares fileName, which is not written to the Parcel.
        return fileName;
    }

    public void setChecksum(String checksum) {
        this.fileName = checksum;
    }

    public String getIsHot() {
        // The hot flag shares filePath, which is not written to the Parcel.
        return filePath;
    }

    public void setIsHot(String isHot) {
        this.filePath = isHot;
    }

    public int getFiletype() {
        // Filetype and quality share sourceType, so a filetype of 3 makes isPodcastSong true for
        // this track.
        return sourceType;
    }

    public int getQuality() {
        return sourceType;
    }

    public void setFiletype(int filetype) {
        this.sourceType = filetype;
    }

    public void setIsMobileFree(String isMobileFree) {
        this.isMobileFree = isMobileFree;
    }

    public String getExplicit() {
        return explicit;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
