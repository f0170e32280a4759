/*
 * Describes the provider table that caches multi-column list rows. deleteAll sends one delete for
 * the whole content URI through the ContentResolver, and fromCursor turns the cursor's current row
 * back into a MultiColumnListModel by looking up each Entry column by name. Both helpers are
 * static and share no state beyond these constants.
 */
package com.melnolin.provider;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;

import com.melnolin.model.MultiColumnListModel;

/**
 * 大图列表的缓存数据
 */
public class MultiColumnListContract {
	/**
	 * deleteAll reaches the provider only through this URI, so changing its authority or path
	 * changes where every delete goes.
	 */
	public static final Uri contentUri = Uri
			.parse("content://com.melnolin.gPhone.provider/multicolumnlist");

	/**
	 * _ID and _COUNT come from BaseColumns; every name here must match the stored column exactly,
	 * because fromCursor looks each one up by name.
	 */
	public static abstract class Entry implements BaseColumns {
		public static final String TABLE_NAME = "toasters";

		public static final String COL_FUNCTION_NAME = "functionname";

		public static final String COL_KIND_TITLE = "kindtitle";

		// 条目名称
		public static final String COL_NAME = "name";

		// 条目副名称
		public static final String COL_SUBNAME = "subname";

		public static final String COL_IMAGE_PIC_URL = "imageurl";

		// 专辑图片1.2.3.4
		public static final String COL_ALBUM_PIC_URL_1 = "album_pic_url_1";
		public static final String COL_ALBUM_PIC_URL_2 = "album_pic_url_2";
		public static final String COL_ALBUM_PIC_URL_3 = "album_pic_url_3";
		public static final String COL_ALBUM_PIC_URL_4 = "album_pic_url_4";

		/**
		 * 页面类型
		 */
		public static final String COL_UI_TYPE = "uitype";

		public static final String COL_LIST_POSITION = "listposition";

		// 默认传空
		public static final String COL_PLAY_TYPE = "playtype";

		// 播放id
		public static final String COL_PLAY_ID = "playid";

		// 记录歌单的uid
		public static final String COL_PLAYLIST_UID = "playlistuid";

		// 记录歌单名称
		public static final String COL_PLAYLIST_NAME = "playlistname";

		// 记录用户的名称，如果歌单是用户的话
		public static final String COL_USER_NAME = "username";

		// 记录播放列表来源，是歌手还是标签
		public static final String COL_IS_SINGER = "issinger";

	}

	/**
	 * 删除数据
	 */
	public static int deleteAll(Context context) {
		// Stays 0 if the delete throws, so a caller cannot tell a failed delete from an empty
		// table.
		int count = 0;
		try {
			// Null selection and arguments put no row filter on the request.
			count = context.getContentResolver().delete(contentUri, null, null);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return count;
	}

	/**
	 * Reads only the row the cursor points to; the caller must position it first and keeps
	 * ownership, as nothing here advances or closes it. A projection missing any column read below
	 * makes getColumnIndexOrThrow throw IllegalArgumentException.
	 */
	public static MultiColumnListModel fromCursor(Cursor cursor) {
		MultiColumnListModel model = new MultiColumnListModel();

		model.setFunctionName(cursor.getString(cursor
				.getColumnIndexOrThrow(MultiColumnListContract.Entry.COL_FUNCTION_NAME)));
		model.setKindTitle(cursor.getString(cursor
				.getColumnIndexOrThrow(MultiColumnListContract.Entry.COL_KIND_TITLE)));
		model.setName(cursor.getString(cursor
				.getColumnIndexOrThrow(MultiColumnListContract.Entry.COL_NAME)));
		model.setSubName(cursor.getString(cursor
				.getColumnIndexOrThrow(MultiColumnListContract.Entry.COL_SUBNAME)));

		model.setImageUrl(cursor.getString(cursor
				.getColumnIndexOrThrow(MultiColumnListContract.Entry.COL_IMAGE_PIC_URL)));
		model.setAlbumPicUrl1(cursor.getString(cursor
				.getColumnIndexOrThrow(MultiColumnListContract.Entry.COL_ALBUM_PIC_URL_1)));
		model.setAlbumPicUrl2(cursor.getString(cursor
				.getColumnIndexOrThrow(MultiColumnListContract.Entry.COL_ALBUM_PIC_URL_2)));
		model.setAlbumPicUrl3(cursor.getString(cursor
				.getColumnIndexOrThrow(MultiColumnListContract.Entry.COL_ALBUM_PIC_URL_3)));
		model.setAlbumPicUrl4(cursor.getString(cursor
				.getColumnIndexOrThrow(MultiColumnListContract.Entry.COL_ALBUM_PIC_URL_4)));
		// uiType and isSinger are read as ints; the other columns are read as strings.
		model.setUiType(cursor.getInt(cursor
				.getColumnIndexOrThrow(MultiColumnListContract.Entry.COL_UI_TYPE)));
		model.setListPosition(cursor.getString(cursor
				.getColumnIndexOrThrow(MultiColumnListContract.Entry.COL_LIST_POSITION)));
		// The play type column is not read; the model always gets an empty string.
		model.setPlayType("");
		model.setPlayId(cursor.getString(cursor.getColumnIndexOrThrow(MultiColumnListContract.Entry.COL_PLAY_ID)));
		// Row index within this cursor, e.g. 3 for the fourth row, so it only means something for
		// this cursor.
		model.setCursorposition(cursor.getPosition());
		model.setPlayListUid(cursor.getString(cursor.getColumnIndexOrThrow(MultiColumnListContract.Entry.COL_PLAYLIST_UID)));
		model.setPlayListName(cursor.getString(cursor.getColumnIndexOrThrow(MultiColumnListContract.Entry.COL_PLAYLIST_NAME)));
		model.setUserName(cursor.getString(cursor.getColumnIndexOrThrow(MultiColumnListContract.Entry.COL_USER_NAME)));
		model.setIsSinger(cursor.getInt(cursor.getColumnIndexOrThrow(MultiColumnListContract.Entry.COL_IS_SINGER)));
		return model;
	}
}
