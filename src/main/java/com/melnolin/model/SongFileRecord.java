/*
 * Holds one song file row read from a Cursor: the record id, the song id and the song and picture
 * data paths. Empty strings and state 0 are the defaults when nothing can be read.
 */
package com.melnolin.model;

import android.database.Cursor;

public class SongFileRecord {

	public String recordId;
	public String songId;
	public String songDataPath;
	public String picDataPath;
	public int state;

	public SongFileRecord() {
		this.recordId = "";
		this.songId = "";
		this.songDataPath = "";
		this.picDataPath = "";
		this.state = 0;
	}

	/**
	 * Reads the cursor's current row, and a null or closed cursor returns the defaults. A missing
	 * column throws inside the try and is caught, leaving that field and the ones after it at
	 * their defaults. state is always 0.
	 */
	public static SongFileRecord fromCursor(Cursor c) {
		SongFileRecord rsdr = new SongFileRecord();
		if (c == null || c.isClosed()) {
			return rsdr;
		}
		try {
			rsdr.recordId = c.getString(c.getColumnIndexOrThrow("_id"));
			rsdr.songId = c.getString(c.getColumnIndexOrThrow("song_id"));
			rsdr.songDataPath = c.getString(c.getColumnIndexOrThrow("song_data_path"));
			rsdr.picDataPath = c.getString(c.getColumnIndexOrThrow("pic_data_path"));
			rsdr.state = 0;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return rsdr;
	}

}
