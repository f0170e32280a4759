/*
 * Song subclass that also carries a database row id and the file paths of the song, lyric and
 * picture data, and converts itself to and from rows of a local song table. The copy constructor
 * turns a Song into a LocalSong with no id or paths. fromCursor_2 reads a row back, and
 * getContentValues writes one. Both use the same column names, except _id, which is only ever
 * read.
 */
package com.melnolin.gPhone.model;

import android.content.ContentValues;
import android.database.Cursor;

import com.melnolin.model.Song;

import java.util.ArrayList;

public class LocalSong extends Song {
	
    /**
     * This holds the row's _id from the cursor and stays 0 for objects made by either constructor.
     */
    private long mInternalId;
	private String mSongDataPath;
	private String mLycDataPath;
	private String mPicDataPath;
	
	public void setSongDataPath(String path) {
		this.mSongDataPath = path;
	}
	
	public void setLycDataPath(String path) {
		this.mLycDataPath = path;
	}
	
	public void setPicDataPath(String path) {
		this.mPicDataPath = path;
	}
	
	@Override
	public long getInternalId() {
	    return mInternalId;
	}
	
	public String getSongDataPath() {
		return mSongDataPath;
	}
	
	public String getLycDataPath() {
		return mLycDataPath;
	}
	
	public String getPicDataPath() {
		return mPicDataPath;
	}
	
	public LocalSong() {
	}
	
	/**
	 * Copies each listed Song property through its getter and setter. The three data paths are
	 * left null and mInternalId is left 0.
	 */
	public LocalSong(Song svrSong) {
	    setSongId(svrSong.getSongId());
	    setAlbumId(svrSong.getAlbumId());
	    setAlbumRelease(svrSong.getAlbumRelease());
	    setAlbumTitle(svrSong.getAlbumTitle());
	    setLyc(svrSong.getLyc());
	    setLycURL(svrSong.getLycURL());
	    setLyricsType(svrSong.getLyricsType());
	    setOrder(svrSong.getOrder());
	    setPicUrl(svrSong.getPicUrl());
	    setPlayUrl(svrSong.getPlayUrl());
	    setRights(svrSong.getRights());
	    setSinger(svrSong.getSinger());
	    setSingerId(svrSong.getSingerId());
	    setSingerPicUrl(svrSong.getSingerPicUrl());
	    setSortIndex(svrSong.getSortIndex());
        setStatus(svrSong.getStatus());
        setTitle(svrSong.getTitle());
        setChecksum(svrSong.getChecksum());
        setFiletype(svrSong.getFiletype());
	}
	
	
	/**
	 * Reads the cursor's current row without moving the cursor.
	 */
	public static LocalSong fromCursor_2(Cursor c) {
	    LocalSong song = new LocalSong();
	    
	    song.setTitle(c.getString(c.getColumnIndexOrThrow("title")));
	    song.setSongId(c.getString(c.getColumnIndexOrThrow("song_id")));
	    song.setAlbumTitle(c.getString(c.getColumnIndexOrThrow("album_title")));
	    song.setAlbumId(c.getString(c.getColumnIndexOrThrow("album_id")));
	    song.setRights(c.getString(c.getColumnIndexOrThrow("rights")));
	    song.setPlayUrl(c.getString(c.getColumnIndexOrThrow("play_url")));
	    song.setPicUrl(c.getString(c.getColumnIndexOrThrow("pic_url")));
	    song.setOrder(c.getString(c.getColumnIndexOrThrow("song_order")));
	    song.setSinger(c.getString(c.getColumnIndexOrThrow("singer")));
	    
        // The seven columns album_release_date, singer_id, lyc_type, lyc, lyc_url, lyc_data_path
        // and song_data_checksum are looked up with getColumnIndex. It returns -1 when a column is
        // absent, so tables without them still load and those properties stay unset. Every other
        // column here is required and throws if missing.
        int idx = c.getColumnIndex("album_release_date");
        if (idx != -1)
            song.setAlbumRelease(c.getString(idx));
        
        idx = c.getColumnIndex("singer_id");
        if (idx != -1)
            song.setSingerId(c.getString(idx));
        
        idx = c.getColumnIndex("lyc_type");
        if (idx != -1)
            song.setLyricsType(c.getString(idx));
        
        idx = c.getColumnIndex("lyc");
        if (idx != -1)
            song.setLyc(c.getString(idx));
        
        idx = c.getColumnIndex("lyc_url");
        if (idx != -1)
            song.setLycURL(c.getString(idx));
        
        idx = c.getColumnIndex("lyc_data_path");
        if (idx != -1)
            song.mLycDataPath = c.getString(idx);

        // _id is read with getInt and then widened to long, so only values within int range come
        // through intact.
        song.mInternalId = c.getInt(c.getColumnIndexOrThrow("_id"));
        song.mSongDataPath = c.getString(c.getColumnIndexOrThrow("song_data_path"));
        song.mPicDataPath = c.getString(c.getColumnIndexOrThrow("pic_data_path"));
        
        idx = c.getColumnIndex("song_data_checksum");
        if (idx != -1)
            song.setChecksum(c.getString(idx));
        
        song.setFiletype(c.getInt(c.getColumnIndexOrThrow("filetype")));

	    return song;
	}
	
	/**
	 * Returns the fromCursor_2 result typed as Song.
	 */
	public static Song fromCursor(Cursor c) {
	    return LocalSong.fromCursor_2(c);
	}
	
	public static ArrayList<Song> newArrayFromCursor(Cursor c) {
	    ArrayList<Song> ret = new ArrayList<Song>();
	    LocalSong localSong = null;
        // Rewinds to the first row and converts every row. An empty cursor gives an empty list,
        // and the cursor is left after the last row and not closed.
        c.moveToFirst();
        while (!c.isAfterLast()) {
            localSong = LocalSong.fromCursor_2(c);
            ret.add(localSong);
            c.moveToNext();
        }
        return ret;
	}
	
	@Override
	public ContentValues getContentValues() {
	    ContentValues values = new ContentValues();
        
        values.put("title", getTitle());
        values.put("song_id", getSongId());
        values.put("album_title", getAlbumTitle());
        values.put("album_release_date", getAlbumRelease());
        values.put("album_id", getAlbumId());
        values.put("singer", getSinger());
        values.put("singer_id", getSingerId());
        values.put("rights", getRights());
        values.put("play_url", getPlayUrl());
        values.put("pic_url", getPicUrl());
        values.put("song_order", getOrder());
        values.put("lyc_type", getLyricsType());
        values.put("lyc", getLyc());
        values.put("lyc_url", getLycURL());
        values.put("song_data_path", mSongDataPath);
        values.put("lyc_data_path", mLycDataPath);
        values.put("pic_data_path", mPicDataPath);
        values.put("song_data_checksum", getChecksum());
        values.put("filetype", getFiletype());
        return values;
	}
}
