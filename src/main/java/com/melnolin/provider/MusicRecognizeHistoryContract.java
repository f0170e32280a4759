/*
 * Holds only the content URI and column names for the music recognition history table; with no
 * mapping helper, readers look the columns up themselves.
 */
package com.melnolin.provider;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * 音乐识别历史数据
 *
 */
public final class MusicRecognizeHistoryContract {
	
	/**
	 * History rows use their own URI, separate from the per-song music_recognize URI.
	 */
	public static final Uri contentUri = Uri
			.parse("content://com.melnolin.gPhone.provider/music_recognize_history");

	public static abstract class Entry implements BaseColumns {
		public static final String TABLE_NAME = "music_recognize_history";
	
		/** The default sort order for this table */
		public static final String DEFAULT_SORT_ORDER = "sort_index DESC";
		
		// 自定义排序
		public static final String COL_INDEX = "sort_index";
		
		//音乐识别的时间
		public static final String COL_MUSIC_RECOGNIZE_TIMESTAMP = "music_recognize_timestamp";
		//音乐识别中识别到的歌曲个数
		public static final String COL_MUSIC_RECOGNIZE_SONG_Number = "music_recognize_song_number";
		// 识别音乐的类型
		public static final String COL_MUSIC_RECOGNIZE_TYPE = "music_recognize_type";
		//记录存储的歌曲图片url
		public static final String COL_SONG_PHOTO_URL1 = "song_photo_url1";
		/**
		 * Each history entry has four fixed photo URL columns, one per slot.
		 */
		public static final String COL_SONG_PHOTO_URL2 = "song_photo_url2";
		public static final String COL_SONG_PHOTO_URL3 = "song_photo_url3";
		public static final String COL_SONG_PHOTO_URL4 = "song_photo_url4";
	}

}
