/*
 * Holds a song with a numeric record type and turns it into the row values stored for a play
 * record. getRecordType picks the type from the song's source and from whether it played from a
 * playlist; getPlaybackRecordType picks between two other types using a podcast check.
 */
package com.melnolin.Tracker;

import android.content.ContentValues;

import com.tordenia.utility.TimeUtils;
import com.melnolin.model.Song;

public class SongRecord {
    public int type;
    public Song song;

    public SongRecord(Song song, int type) {
        this.type = type;
        this.song = song;
    }

    /**
     * Podcasts give 9, or 10 from a playlist. Source type 2 gives 6 or 7, and any other source
     * gives 4 or 5, so a playlist play always gets one more than the same song played alone.
     */
    public static int getRecordType(Song song, boolean isPlaylistSong) {
        int sourceType = song.getSourceType();
        int type;

        if (Song.isPodcastType(sourceType)) {
            type = 9;
            if (isPlaylistSong)
                type = 10;
        } else if (sourceType == 2) {
            type = 6;
            if (isPlaylistSong)
                type = 7;
        } else {
            type = 4;
            if (isPlaylistSong)
                type = 5;
        }

        return type;
    }

    public ContentValues toContentValues() {
        ContentValues songRecordValues = new ContentValues();

        // Each row starts as a single play stamped with the current time in seconds; the type,
        // ids, title and media URL come from the record.
        songRecordValues.put("count", 1);
        songRecordValues.put("play_time", TimeUtils.getCurrentTimeSeconds());
        songRecordValues.put("type", type);
        songRecordValues.put("song_id", song.getGuid());
        songRecordValues.put("podcast_id", song.getPodcastId());
        songRecordValues.put("name", song.getTitle());
        songRecordValues.put("url", song.getMediaUrl());

        return songRecordValues;
    }

    public static int getPlaybackRecordType(Song song) {
        return Song.isPodcastSong(song) ? 11 : 2;
    }
}
