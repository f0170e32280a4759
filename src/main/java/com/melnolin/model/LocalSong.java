/*
 * Extends Song with a local row id and three local paths, and converts between database rows and
 * objects through LocalSongContract. fromLocalSongCursor and newArrayFromCursor build objects from
 * a Cursor, and getContentValues turns one back into values to store. getRowId and getFilePath
 * answer from the local fields instead of Song's, and several alias accessors read or write the
 * same path fields.
 */
package com.melnolin.model;

import android.content.ContentValues;
import android.database.Cursor;

import com.melnolin.provider.LocalSongContract;

import java.util.ArrayList;

/**
 * A Song with local extras: its own row id (songId, the local_song _id), the audio file path
 * (filePath2, song_data_path), the picture path (lyricPath, pic_data_path) and the lyric file
 * path (albumArt, lyc_data_path).
 */
public class LocalSong extends Song {
    private long songId;
    private String filePath2;
    private String lyricPath;

    private String albumArt;

    public LocalSong() {

    }
 
   /**
    * Copies the listed Song properties one setter at a time. The local id and the three path
    * fields are not set, so getRowId returns 0 and getFilePath returns null until they are filled
    * in.
    */
   public LocalSong(Song song) {
        setGuid(song.getGuid());

        setPodcastId(song.getPodcastId());
        setSubtitle(song.getSubtitle());
        setAlbum(song.getAlbum());
        setCopyright(song.getCopyright());
        setLanguage(song.getLanguage());
        setWebUrl(song.getWebUrl());
        setSourceUrl(song.getSourceUrl());
        setImageUrl(song.getImageUrl());
        setMediaUrl(song.getMediaUrl());
        setType(song.getType());
        setAuthor(song.getAuthor());
        setDescription(song.getDescription());
        setPubDate(song.getPubDate());
        setPosition(song.getPosition());
        setTitle(song.getTitle());
        setFileName(song.getFileName());
        setSourceType(song.getSourceType());

        setDuration(song.getDuration());

        setTags(song.getTags());
        setHash(song.getHash());
        setSampleRate(song.getSampleRate());
        setPlayCount(song.getPlayCount());
        setRating(song.getRating());

        setFeedUrl(song.getFeedUrl());
    }

    public void setLyricPath(String lyricPath) {
        this.lyricPath = lyricPath;
    }

    public void setAudioFilePath(String filePath2) {
        this.filePath2 = filePath2;
    }

    /**
     * Overrides Song's row id with this class's own field, so it returns 0 until setLocalId is
     * called.
     */
    @Override
    public long getRowId() {
        return songId;
    }

    public String getAlbumArt() {
        return albumArt;
    }

    public String getLyricPath() {
        return lyricPath;
    }

    public String getAudioFilePath() {
        return filePath2;
    }

    /**
     * A local song's file is its downloaded audio file (song_data_path).
     */
    @Override
    public String getFilePath() {
        return filePath2;
    }


    public void setLocalId(long songId) {
        this.songId = songId;
    }
    public void setAlbumArt(String albumArt) {
        this.albumArt = albumArt;
    }

    public static LocalSong fromLocalSongCursor(Cursor c) {
        return LocalSongContract.fromCursor(c);
    }

    /**
     * Returns ArrayList<Song>, with every element a LocalSong built from one row.
     */
    public static ArrayList<Song> newArrayFromCursor(Cursor c) {
        ArrayList<Song> ret = new ArrayList<Song>();
        // Walks every row starting from the first, so an empty cursor is past its last row at once
        // and gives an empty list. The cursor is left after the last row and is not closed here.
        c.moveToFirst();
        while (!c.isAfterLast()) {
            ret.add(fromLocalSongCursor(c));
            c.moveToNext();
        }
        return ret;
    }

    /**
     * Delegates to LocalSongContract, so that class decides which fields, including the local
     * ones, reach the stored row.
     */
    @Override
    public ContentValues getContentValues() {
        return LocalSongContract.toContentValues(this);
    }

    /**
     * An alias for setAudioFilePath, so it also sets what getFilePath returns.
     */
    public void setSongDataPath(String path) {
        setAudioFilePath(path);
    }

    /**
     * getPicDataPath, getCoverPath and getAlbumPhotoPath all return lyricPath, and setPicDataPath
     * writes it, so setting any one of them changes what the others return.
     */
    public String getPicDataPath() {
        return lyricPath;
    }

    public String getCoverPath() {
        return lyricPath;
    }

    public String getAlbumPhotoPath() {
        return lyricPath;
    }

    public void setPicDataPath(String path) {
        setLyricPath(path);
    }
}
