/*
 * Describes the provider table that stores recognized songs and maps one of its rows back into a
 * RecognizedSong. fromCursor reads the cursor's current row by column name, so the names in Entry
 * and the stored table must agree.
 */
package com.melnolin.provider;

import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;

import com.melnolin.ACRCloud.RecognizedSong;

/**
 * 音乐识别数据
 *
 */
public final class MusicRecognizeContract {
	
	/**
	 * Recognized-song rows are addressed through this content URI.
	 */
	public static final Uri contentUri = Uri
			.parse("content://com.melnolin.gPhone.provider/music_recognize");


	/**
	 * _ID comes from BaseColumns and is read by fromCursor as the song's row id.
	 */
	public static abstract class Entry implements BaseColumns {
		public static final String TABLE_NAME = "music_recognize";
	
		/** The default sort order for this table */
		public static final String DEFAULT_SORT_ORDER = "sort_index DESC";
		
		// 自定义排序
		public static final String COL_INDEX = "sort_index";
		
		// 识别音乐的类型
		public static final String COL_MUSIC_RECOGNIZE_TYPE = "music_recognize_type";
		public static final String COL_MUSIC_RECOGNIZE_TIMESTAMP = "music_recognize_timestamp";
		public static final String COL_MUSIC_RECOGNIZE_AUTO_TIMESTAMP = "music_recognize_auto_timestamp";

		/** 专辑id */
		public static final String COL_ALBUM_ID = "album_id";
		public static final String COL_ALBUM_NAME = "album_name";
		public static final String COL_SONG_ID = "song_id";
		
	    //歌名
		public static final String COL_SONG_NAME = "song_name";		
		public static final String COL_SINGER_NAME = "singer_name";		
		public static final String COL_SCORE = "score";
		public static final String COL_SONG_PHOTO_URL = "song_photo_url";
	}

	/**
	 * Maps the current row only; the caller positions the cursor and keeps ownership of it. Any
	 * column missing from the projection, including _ID, makes getColumnIndexOrThrow throw
	 * IllegalArgumentException; the sort index column is never read.
	 */
	public static RecognizedSong fromCursor(Cursor cursor) {
		RecognizedSong song = new RecognizedSong();

		song.setAlbumId(cursor.getString(cursor
				.getColumnIndexOrThrow(MusicRecognizeContract.Entry.COL_ALBUM_ID)));
		song.setAlbumName(cursor.getString(cursor
				.getColumnIndexOrThrow(MusicRecognizeContract.Entry.COL_ALBUM_NAME)));
		song.setSongId(cursor.getString(cursor
				.getColumnIndexOrThrow(MusicRecognizeContract.Entry.COL_SONG_ID)));
		song.setSongName(cursor.getString(cursor
				.getColumnIndexOrThrow(MusicRecognizeContract.Entry.COL_SONG_NAME)));
		
		song.setSongPhotoUrl(cursor.getString(cursor
				.getColumnIndexOrThrow(MusicRecognizeContract.Entry.COL_SONG_PHOTO_URL)));
		song.setSingerName(cursor.getString(cursor
				.getColumnIndexOrThrow(MusicRecognizeContract.Entry.COL_SINGER_NAME)));
		// Score and both timestamps are read as strings, so numeric values reach the model as
		// text.
		song.setScore(cursor.getString(cursor
				.getColumnIndexOrThrow(MusicRecognizeContract.Entry.COL_SCORE)));
		
		song.setAutoTimestamp(cursor.getString(cursor
				.getColumnIndexOrThrow(MusicRecognizeContract.Entry.COL_MUSIC_RECOGNIZE_AUTO_TIMESTAMP)));
		song.setTimestamp(cursor.getString(cursor
				.getColumnIndexOrThrow(MusicRecognizeContract.Entry.COL_MUSIC_RECOGNIZE_TIMESTAMP)));
		song.setRecognizeType(cursor.getString(cursor
				.getColumnIndexOrThrow(MusicRecognizeContract.Entry.COL_MUSIC_RECOGNIZE_TYPE)));
	    // The integer key is read as text, e.g. row 12 becomes "12".
	    song.setRowId(cursor.getString(cursor
	            .getColumnIndexOrThrow(MusicRecognizeContract.Entry._ID)));

		
		return song;
	}
	
}
