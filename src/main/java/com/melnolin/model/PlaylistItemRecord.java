/*
 * Holds one playlist item row read from a Cursor, with empty strings and state 0 as defaults when
 * no row can be read.
 */
package com.melnolin.model;

import android.database.Cursor;

public class PlaylistItemRecord {

	public String recordId;
	public String itemId;
	public int state;

	public PlaylistItemRecord() {
		this.recordId = "";
		this.itemId = "";
		this.state = 0;
	}

	/**
	 * Reads the cursor's current row. A missing column throws inside the try and is caught, so
	 * fields set before it keep their values and the rest stay at the defaults.
	 */
	public static PlaylistItemRecord fromCursor(Cursor c) {
		PlaylistItemRecord pir = new PlaylistItemRecord();
		if (c == null || c.isClosed()) {
			return pir;
		}
		try {
			pir.recordId = c.getString(c.getColumnIndexOrThrow("_id"));
			pir.itemId = c.getString(c.getColumnIndexOrThrow("item_id"));
			pir.state = 0;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return pir;
	}

}
