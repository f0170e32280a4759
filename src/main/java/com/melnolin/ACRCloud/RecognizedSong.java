/*
 * Holds one recognized song in a form that can be stored. It is built in one of three ways: from a
 * database row, from a humming entry or from a music entry, and toContentValues writes it back.
 * The two response converters fill names from the top-level ACRCloud fields, then let the nested
 * melnolin block override them. ResultParser.populateSongs then stamps timestamp, recognize type
 * and, in auto mode, auto timestamp on each song. The rowId, secondaryId and song fields never
 * reach toContentValues.
 */
package com.melnolin.ACRCloud;

import android.content.ContentValues;
import android.database.Cursor;

import com.melnolin.model.Song;

public class RecognizedSong {
    /**
     * Defaults are empty strings, so a field nobody sets is stored as "" rather than SQL NULL.
     */
    private String albumId = "";
    private String albumName = "";
    private String secondaryId = "";
    private String songId = "";
    private String songName = "";
    private String songPhotoUrl = "";
    private String singerName = "";
    private String score = "";
    private String autoTimestamp = "";
    private String timestamp = "";
    private String recognizeType = "";
    /**
     * Filled only from the "_id" column in fromCursor and never written back by toContentValues.
     */
    private String rowId = "";

    /**
     * Not stored in or loaded from the database; only setSong fills it.
     */
    private Song song = null;

    public RecognizedSong() {
    }

    /**
     * Returns null for a null or empty cursor. It reads the current row without moving the cursor,
     * so the caller must position it first.
     */
    public static RecognizedSong fromCursor(Cursor cursor) {
        if (cursor == null || cursor.getCount() == 0) return null;

        RecognizedSong song = new RecognizedSong();

        // A missing column makes getColumnIndex return -1, and getString then throws. Every column
        // read here must exist in the query's projection.
        final int albumIdIndex = cursor.getColumnIndex(
                "album_id");
        song.setAlbumId(cursor.getString(albumIdIndex));

        final int albumNameIndex = cursor.getColumnIndex(
                "album_name");
        song.setAlbumName(cursor.getString(albumNameIndex));

        final int songIdIndex = cursor.getColumnIndex(
                "song_id");
        song.setSongId(cursor.getString(songIdIndex));

        final int songNameIndex = cursor.getColumnIndex(
                "song_name");
        song.setSongName(cursor.getString(songNameIndex));

        final int songPhotoUrlIndex = cursor.getColumnIndex(
                "song_photo_url");
        song.setSongPhotoUrl(cursor.getString(songPhotoUrlIndex));

        final int singerNameIndex = cursor.getColumnIndex(
                "singer_name");
        song.setSingerName(cursor.getString(singerNameIndex));

        final int scoreIndex = cursor.getColumnIndex(
                "score");
        song.setScore(cursor.getString(scoreIndex));

        final int autoTimestampIndex = cursor.getColumnIndex(
                "music_recognize_auto_timestamp");
        song.setAutoTimestamp(cursor.getString(autoTimestampIndex));

        final int timestampIndex = cursor.getColumnIndex(
                "music_recognize_timestamp");
        song.setTimestamp(cursor.getString(timestampIndex));

        final int recognizeTypeIndex = cursor.getColumnIndex(
                "music_recognize_type");
        song.setRecognizeType(cursor.getString(recognizeTypeIndex));

        // The row key is read as a string and is not among the keys toContentValues writes.
        final int idIndex = cursor.getColumnIndex("_id");
        song.setRowId(cursor.getString(idIndex));

        return song;
    }

    /**
     * Fills names from the ACRCloud fields first. Album and song IDs come only from the Melnolin
     * metadata below.
     */
    public static RecognizedSong fromHumming(ACRCloudResultHumming.Humming songObject) {
        RecognizedSong song = new RecognizedSong();

        // Only the album object is null-checked, not its name, so a null name is stored as null
        // unless melnolin supplies one.
        if (songObject.album != null) {
            song.setAlbumName(songObject.album.name);
        }
        if (songObject.title != null) {
            song.setSongName(songObject.title);
        }
        // Only the first artist is kept; further artists are dropped.
        if (songObject.artists != null && songObject.artists.length > 0) {
            song.setSingerName(songObject.artists[0].name);
        }
        // Example: "0.87" becomes 87.0 after scaling, then 87; "0.999" gives 99.9, truncated to
        // 99. A non-numeric score makes Float.valueOf throw NumberFormatException, which nothing
        // here catches.
        if (songObject.score != null) {
            song.setScore(String.valueOf((int) (Float.valueOf(songObject.score) * 100f)));
        }

        // Melnolin values replace the ACRCloud ones only when non-null, so a partial block keeps the
        // ACRCloud fallback.
        if (songObject.external_metadata != null
                && songObject.external_metadata.melnolin != null) {
            // This and the track block below are the only sources of albumId and songId, so
            // entries without melnolin data keep both empty.
            if (songObject.external_metadata.melnolin.album != null) {
                if (songObject.external_metadata.melnolin.album.name != null) {
                    song.setAlbumName(songObject.external_metadata.melnolin.album.name);
                }
                if (songObject.external_metadata.melnolin.album.id != null) {
                    song.setAlbumId(songObject.external_metadata.melnolin.album.id);
                }
            }
            if (songObject.external_metadata.melnolin.track != null) {
                if (songObject.external_metadata.melnolin.track.name != null) {
                    song.setSongName(songObject.external_metadata.melnolin.track.name);
                }
                if (songObject.external_metadata.melnolin.track.id != null) {
                    song.setSongId(songObject.external_metadata.melnolin.track.id);
                }
            }
            // Unlike the top-level artist check, this one needs a non-null name, so a nameless
            // melnolin artist keeps the ACRCloud singer.
            if (songObject.external_metadata.melnolin.artists != null
                    && songObject.external_metadata.melnolin.artists.length > 0
                    && songObject.external_metadata.melnolin.artists[0].name != null) {
                song.setSingerName(songObject.external_metadata.melnolin.artists[0].name);

            }

        }

        // Timestamp, recognizeType and autoTimestamp are still empty here; populateSongs sets
        // them.
        return song;
    }

    /**
     * Follows the same precedence as fromHumming but has no score to copy, so score stays "".
     */
    public static RecognizedSong fromMusic(ACRCloudResultMusic.Music songObject) {
        RecognizedSong song = new RecognizedSong();

        // As in fromHumming, a null album or artist name is copied as null.
        if (songObject.album != null) {
            song.setAlbumName(songObject.album.name);
        }
        if (songObject.title != null) {
            song.setSongName(songObject.title);
        }

        if (songObject.artists != null && songObject.artists.length > 0) {
            song.setSingerName(songObject.artists[0].name);
        }


        // Melnolin values override the ACRCloud ones field by field, only where they are non-null.
        if (songObject.external_metadata != null
                && songObject.external_metadata.melnolin != null) {
            if (songObject.external_metadata.melnolin.album != null) {
                if (songObject.external_metadata.melnolin.album.name != null) {
                    song.setAlbumName(songObject.external_metadata.melnolin.album.name);
                }
                if (songObject.external_metadata.melnolin.album.id != null) {
                    song.setAlbumId(songObject.external_metadata.melnolin.album.id);
                }
            }
            if (songObject.external_metadata.melnolin.track != null) {
                if (songObject.external_metadata.melnolin.track.name != null) {
                    song.setSongName(songObject.external_metadata.melnolin.track.name);
                }
                if (songObject.external_metadata.melnolin.track.id != null) {
                    song.setSongId(songObject.external_metadata.melnolin.track.id);
                }
            }
            if (songObject.external_metadata.melnolin.artists != null
                    && songObject.external_metadata.melnolin.artists.length > 0
                    && songObject.external_metadata.melnolin.artists[0].name != null) {
                song.setSingerName(songObject.external_metadata.melnolin.artists[0].name);
            }
        }
        return song;
    }

    /**
     * Writes ten columns and skips rowId, secondaryId and song. The column names must match those
     * read in fromCursor, or a stored song comes back with an exception there.
     */
    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();

        values.put("album_id", getAlbumId());
        values.put("album_name", getAlbumName());
        values.put("song_id", getSongId());
        values.put("song_name", getSongName());
        values.put("song_photo_url", getSongPhotoUrl());
        values.put("singer_name", getSingerName());
        values.put("score", getScore());
        values.put("music_recognize_auto_timestamp", getAutoTimestamp());
        values.put("music_recognize_timestamp", getTimestamp());
        values.put("music_recognize_type", getRecognizeType());

        return values;
    }

    public String getAlbumId() {
        return albumId;
    }

    public String getAlbumName() {
        return albumName;
    }

    public String getAutoTimestamp() {
        return autoTimestamp;
    }

    public String getRecognizeType() {
        return recognizeType;
    }

    public String getRowId() {
        return rowId;
    }

    public String getScore() {
        return score;
    }

    public String getSingerName() {
        return singerName;
    }

    public Song getSong() {
        return song;
    }

    public String getSecondaryId() {
        return secondaryId;
    }

    public String getSongId() {
        return songId;
    }

    public String getSongName() {
        return songName;
    }

    public String getSongPhotoUrl() {
        return songPhotoUrl;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setAlbumId(String albumId) {
        this.albumId = albumId;
    }

    public void setAlbumName(String albumName) {
        this.albumName = albumName;
    }

    public void setAutoTimestamp(String autoTimestamp) {
        this.autoTimestamp = autoTimestamp;
    }

    public void setRecognizeType(String recognizeType) {
        this.recognizeType = recognizeType;
    }

    public void setRowId(String rowId) {
        this.rowId = rowId;
    }

    public void setScore(String score) {
        this.score = score;
    }

    public void setSecondaryId(String secondaryId) {
        this.secondaryId = secondaryId;
    }

    public void setSingerName(String singerName) {
        this.singerName = singerName;
    }

    public void setSong(Song song) {
        this.song = song;
    }

    public void setSongId(String songId) {
        this.songId = songId;
    }

    public void setSongName(String songName) {
        this.songName = songName;
    }

    public void setSongPhotoUrl(String songPhotoUrl) {
        this.songPhotoUrl = songPhotoUrl;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

}
