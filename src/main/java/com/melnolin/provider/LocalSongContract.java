/*
 * Maps LocalSong records to and from local_song rows behind the shared provider, and can also turn
 * a row into a plain Song. fromCursor reads fifteen columns as required and fourteen only when the
 * cursor has them, while toContentValues writes all twenty-eight named columns for a non-null
 * song. toSong and fromCursorWithoutPaths both start from fromCursor. The pairing of columns to
 * fields must stay identical in both directions for a row to read back into the same fields.
 */
package com.melnolin.provider;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;

import com.melnolin.model.LocalSong;
import com.melnolin.model.Song;

public final class LocalSongContract {

    /**
     * Column names of local_song; DEFAULT_SORT_ORDER puts the highest sort_index first.
     */
    public static abstract class Entry implements BaseColumns {
        public static final String TABLE_NAME = "local_song";

        public static final String COL_TITLE = "title";
        public static final String COL_SINGER = "singer";
        public static final String COL_SINGER_PIC = "singer_pic";
        public static final String COL_SINGER_ID = "singer_id";
        public static final String COL_SONG_ID = "song_id";
        public static final String COL_PLAY_URL = "play_url";
        public static final String COL_ALBUN_RELEASE_DATE = "album_release_date";
        public static final String COL_FILE_TYPE = "filetype";
        public static final String COL_ALBUM_TITLE = "album_title";
        public static final String COL_PIC_URL = "pic_url";
        public static final String COL_ALBUM_ID = "album_id";
        public static final String COL_RIGHTS = "rights";

        public static final String COL_SORT_INDEX = "sort_index";
        public static final String COL_SONG_ORDER = "song_order";
        public static final String COL_SONG_SIZE = "song_size";
        public static final String COL_UPDATED_AT = "updated_at";
        public static final String COL_LYC_TYPE = "lyc_type";
        public static final String COL_LYC = "lyc";
        public static final String COL_LYC_URL = "lyc_url";
        public static final String COL_SONG_DATA_PATH = "song_data_path";
        public static final String COL_LYC_DATA_PATH = "lyc_data_path";
        public static final String COL_PIC_DATA_PATH = "pic_data_path";
        public static final String COL_SONG_DATA_CHECKSUM = "song_data_checksum";
        public static final String COL_MV_URL = "mv_url";
        public static final String COL_MV_PLAY_URL = "mv_play_url";
        public static final String COL_GOOD_STATUS = "COL_GOOD_STATUS";
        public static final String COL_GOOD_TS = "COL_GOOD_TS";
        public static final String COL_RSS_FEED_URL = "rss_feed_url";

        public static final String DEFAULT_SORT_ORDER =  COL_SORT_INDEX + " DESC";
    }

    public static final Uri CONTENT_URI =
            Uri.parse("content://com.melnolin.gPhone.provider/local_song");

    /**
     * Columns read with getColumnIndexOrThrow must be in the cursor, or the read throws. The
     * others are checked against -1 and skipped when absent, which leaves that field at the
     * model's default, so a projection without them still reads.
     */
    public static LocalSong fromCursor(Cursor c) {
    	LocalSong d = new LocalSong();
        //存储到model中
        d.setTitle(c.getString(c.getColumnIndexOrThrow(Entry.COL_TITLE)));

        // Required columns: song_id fills guid, album_title fills album, album_id fills podcastId,
        // rights fills type, play_url fills mediaUrl, pic_url fills imageUrl, song_order fills
        // sourceUrl as a string, and singer fills author.
        d.setGuid(c.getString(c.getColumnIndexOrThrow(Entry.COL_SONG_ID)));
        d.setAlbum(c.getString(c.getColumnIndexOrThrow(Entry.COL_ALBUM_TITLE)));
        d.setPodcastId(c.getString(c.getColumnIndexOrThrow(Entry.COL_ALBUM_ID)));
        d.setType(c.getString(c.getColumnIndexOrThrow(Entry.COL_RIGHTS)));
        d.setMediaUrl(c.getString(c.getColumnIndexOrThrow(Entry.COL_PLAY_URL)));
        d.setImageUrl(c.getString(c.getColumnIndexOrThrow(Entry.COL_PIC_URL)));
        d.setSourceUrl(c.getString(c.getColumnIndexOrThrow(Entry.COL_SONG_ORDER)));
        d.setAuthor(c.getString(c.getColumnIndexOrThrow(Entry.COL_SINGER)));
        // Optional columns: singer_id fills description and album_release_date fills subtitle,
        // each only when getColumnIndex found it.
        int columnIndex = c.getColumnIndex(Entry.COL_SINGER_ID);
        if (columnIndex != -1) {
            d.setDescription(c.getString(columnIndex));
        }
        columnIndex = c.getColumnIndex(Entry.COL_ALBUN_RELEASE_DATE);
        if (columnIndex != -1) {
        	d.setSubtitle(c.getString(columnIndex));
        }
        // 记录歌词信息
        columnIndex = c.getColumnIndex(Entry.COL_LYC_TYPE);
        if (columnIndex != -1) {
            d.setWebUrl(c.getString(columnIndex));
        }
        columnIndex = c.getColumnIndex(Entry.COL_LYC);
        if (columnIndex != -1) {
            d.setCopyright(c.getString(columnIndex));
        }
        columnIndex = c.getColumnIndex(Entry.COL_LYC_URL);
        if (columnIndex != -1) {
            d.setLanguage(c.getString(columnIndex));
        }

        columnIndex = c.getColumnIndex(Entry.COL_LYC_DATA_PATH);
        if (columnIndex != -1) {
            d.setAlbumArt(c.getString(columnIndex));
        }
        
        // Required: _id is read as an int into localId, song_data_path fills audioFilePath,
        // pic_data_path fills lyricPath, and filetype fills sourceType as an int.
        d.setLocalId(c.getInt(c.getColumnIndexOrThrow(Entry._ID)));
        d.setAudioFilePath(c.getString(c.getColumnIndexOrThrow(Entry.COL_SONG_DATA_PATH)));
        d.setLyricPath(c.getString(c.getColumnIndexOrThrow(Entry.COL_PIC_DATA_PATH)));
        columnIndex = c.getColumnIndex(Entry.COL_SONG_DATA_CHECKSUM);
        if (columnIndex != -1) {
            d.setFileName(c.getString(columnIndex));
        }
        d.setSourceType(c.getInt(c.getColumnIndexOrThrow(Entry.COL_FILE_TYPE)));

        // Each column is checked for presence first, so the OrThrow lookup inside cannot throw.
        // sort_index fills position, song_size fills duration and updated_at fills sampleRate,
        // each read as an int.
        columnIndex = c.getColumnIndex(Entry.COL_SORT_INDEX);
        if (columnIndex != -1) {
            d.setPosition(c.getInt(c.getColumnIndexOrThrow(Entry.COL_SORT_INDEX)));
        }
        columnIndex = c.getColumnIndex(Entry.COL_SONG_SIZE);
        if (columnIndex != -1) {
            d.setDuration(c.getInt(c.getColumnIndexOrThrow(Entry.COL_SONG_SIZE)));
        }
        columnIndex = c.getColumnIndex(Entry.COL_UPDATED_AT);
        if (columnIndex != -1) {
            d.setSampleRate(c.getInt(c.getColumnIndexOrThrow(Entry.COL_UPDATED_AT)));
        }
        // mv_url and mv_play_url are required and fill tags and hash.
        d.setTags(c.getString(c.getColumnIndexOrThrow(Entry.COL_MV_URL)));
        d.setHash(c.getString(c.getColumnIndexOrThrow(Entry.COL_MV_PLAY_URL)));

        // The COL_GOOD_STATUS and COL_GOOD_TS columns are read as ints into playCount and rating;
        // singer_pic fills pubDate and rss_feed_url fills feedUrl.
        columnIndex = c.getColumnIndex(Entry.COL_GOOD_STATUS);
        if (columnIndex != -1) {
            d.setPlayCount(c.getInt(columnIndex));
        }

        columnIndex = c.getColumnIndex(Entry.COL_GOOD_TS);
        if (columnIndex != -1) {
            d.setRating(c.getInt(columnIndex));
        }

        columnIndex = c.getColumnIndex(Entry.COL_SINGER_PIC);
        if (columnIndex != -1) {
            d.setPubDate(c.getString(columnIndex));
        }

        columnIndex = c.getColumnIndex(Entry.COL_RSS_FEED_URL);
        if (columnIndex != -1) {
            d.setFeedUrl(c.getString(columnIndex));
        }

        return d;
    }

    public static Song toSong(Cursor c) {
        Song song = new Song();
        try {
            LocalSong localSong = fromCursor(c);
            //存储到model中
            song.setTitle(localSong.getTitle());

            song.setGuid(localSong.getGuid());
            song.setAlbum(localSong.getAlbum());
            song.setPodcastId(localSong.getPodcastId());
            song.setType(localSong.getType());
            song.setMediaUrl(localSong.getMediaUrl());
            song.setImageUrl(localSong.getImageUrl());
            song.setSourceUrl(localSong.getSourceUrl());
            song.setAuthor(localSong.getAuthor());
            song.setDescription(localSong.getDescription());
            song.setPubDate(localSong.getPubDate());

            song.setSourceType(localSong.getSourceType());
            song.setDuration(localSong.getDuration());
            song.setTags(localSong.getTags());
            song.setHash(localSong.getHash());
            song.setSampleRate(localSong.getSampleRate());
            song.setPubDate(localSong.getPubDate());
            song.setFeedUrl(localSong.getFeedUrl());
        } catch (Exception e) {
            e.printStackTrace();
        }

        return song;
    }

    /**
     * Reads the full row, then blanks the values that came from lyc_data_path, lyc and lyc_url and
     * resets position to 0; every other field is left as fromCursor set it.
     */
    public static LocalSong fromCursorWithoutPaths(Cursor c) {
    	LocalSong d = fromCursor(c);
        d.setAlbumArt("");
        d.setCopyright("");
        d.setLanguage("");

        d.setPosition(0);
        return d;
    }

    /**
     * A null song gives empty ContentValues instead of throwing. Otherwise every column except _ID
     * is written, including those fromCursor treats as optional.
     */
    public static ContentValues toContentValues(LocalSong d) {
        ContentValues vals = new ContentValues();
        if (d == null) {
            return vals;
        }
        vals.put(Entry.COL_TITLE, d.getTitle());

        // Each put must stay paired with its setter in fromCursor; changing a slot on one side
        // only moves data between fields on the next read.
        vals.put(Entry.COL_SONG_ID, d.getGuid());
        vals.put(Entry.COL_ALBUM_TITLE, d.getAlbum());
        vals.put(Entry.COL_ALBUN_RELEASE_DATE, d.getSubtitle());
        vals.put(Entry.COL_ALBUM_ID, d.getPodcastId());
        vals.put(Entry.COL_SINGER, d.getAuthor());
        vals.put(Entry.COL_SINGER_ID, d.getDescription());
        vals.put(Entry.COL_RIGHTS, d.getType());
        vals.put(Entry.COL_PLAY_URL, d.getMediaUrl());
        vals.put(Entry.COL_PIC_URL, d.getImageUrl());
        vals.put(Entry.COL_SONG_ORDER, d.getSourceUrl());

        vals.put(Entry.COL_LYC_TYPE, d.getWebUrl());
        vals.put(Entry.COL_LYC, d.getCopyright());
        vals.put(Entry.COL_LYC_URL, d.getLanguage());
        vals.put(Entry.COL_SONG_DATA_PATH, d.getAudioFilePath());
        vals.put(Entry.COL_LYC_DATA_PATH, d.getAlbumArt());
        vals.put(Entry.COL_PIC_DATA_PATH, d.getLyricPath());
        vals.put(Entry.COL_SONG_DATA_CHECKSUM, d.getFileName());

        // sourceType, position and duration are stored as numbers under filetype, sort_index and
        // song_size; sampleRate, playCount and rating are stored the same way under updated_at and
        // the two COL_GOOD columns.
        vals.put(Entry.COL_FILE_TYPE, d.getSourceType());
        vals.put(Entry.COL_SORT_INDEX, d.getPosition());
        vals.put(Entry.COL_SONG_SIZE, d.getDuration());

        vals.put(Entry.COL_MV_URL, d.getTags());
        vals.put(Entry.COL_MV_PLAY_URL, d.getHash());

        vals.put(Entry.COL_UPDATED_AT, d.getSampleRate());
        vals.put(Entry.COL_GOOD_STATUS, d.getPlayCount());
        vals.put(Entry.COL_GOOD_TS, d.getRating());
        vals.put(Entry.COL_SINGER_PIC, d.getPubDate());
        vals.put(Entry.COL_RSS_FEED_URL, d.getFeedUrl());

        return vals;
    }
}
