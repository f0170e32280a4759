/*
 * Represents a singer with picture link, intro, albums and MVs, and converts it between three
 * forms. The first is a Parcel. The second is a database row, read from a Cursor and written as
 * ContentValues using the columns singer, singer_id, singer_pic, rights, sort_index, deleted and
 * ts. The third is queries against the collected-singers provider. The sort index sets the order
 * of collected singers: getSortByCollectDB reuses a stored index or assigns one past the current
 * maximum, and INDEX_ORDER sorts by it.
 */
package com.melnolin.gPhone.model;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.melnolin.provider.CollectSingerContract;
import com.melnolin.model.MV;

import java.util.ArrayList;
import java.util.Comparator;

public class Singer implements Parcelable
{
	private String singerId;
	private String singerPicUrl;
	private String singerIntro;
	private String singerName;
	private ArrayList<Album> albumList = new ArrayList<Album>();
	private ArrayList<MV> mvList = new ArrayList<MV>();
	private long timeStamp;
	private String rights;
	private int sortIndex;
	private String isdelete;
	private boolean selected;

	public Singer()
	{

	}

	public String getSingerId()
	{
		return singerId;
	}

	public void setSingerId(String singerId)
	{
		this.singerId = singerId;
	}

	public String getSingerPicUrl()
	{
		return singerPicUrl;
	}

	public String getMediumSingerPicUrl()
	{
		Uri.Builder ub = Uri.parse(singerPicUrl).buildUpon();
		ub.appendQueryParameter("size", "medium");
		return ub.build().toString();
	}

	public String getLargeSingerPicUrl()
	{
		Uri.Builder ub = Uri.parse(singerPicUrl).buildUpon();
		ub.appendQueryParameter("size", "large");
		return ub.build().toString();
	}

	public void setSingerPicUrl(String singerPicUrl)
	{
		this.singerPicUrl = singerPicUrl;
	}

	public String getSingerIntro()
	{
		return singerIntro;
	}

	public void setSingerIntro(String singerIntro)
	{
		this.singerIntro = singerIntro;
	}

	public String getSingerName()
	{
		return singerName;
	}

	public void setSingerName(String singerName)
	{
		this.singerName = singerName;
	}

	public ArrayList<Album> getAlbumList()
	{
		return albumList;
	}

	public void setAlbumList(ArrayList<Album> albumList)
	{
		this.albumList = albumList;
	}

	public ArrayList<MV> getMvList()
	{
		return mvList;
	}

	public void setMvList(ArrayList<MV> mvList)
	{
		this.mvList = mvList;
	}

	public long getTimeStamp()
	{
		return timeStamp;
	}

	public void setTimeStamp(long timeStamp)
	{
		this.timeStamp = timeStamp;
	}

	public String getRights()
	{
		return rights;
	}

	public void setRights(String rights)
	{
		this.rights = rights;
	}

	/**
	 * This getter has a side effect: a negative stored value is overwritten with 0. As a result,
	 * getContentValues and INDEX_ORDER never see a negative index.
	 */
	public int getSortIndex()
	{
		// A negative index is reset to 0
		if (sortIndex < 0)
		{
			setSortIndex(0);
			return 0;
		}
		return sortIndex;
	}

	/**
	 * if is already collected, return this; else return the maximum sort index + 1
	 *
	 * @param contentResolver content resolver
	 */
	public int getSortIndex(ContentResolver contentResolver, String id)
	{
		// The lookup also stores its result in sortIndex, so a later getSortIndex() returns the
		// same value.
		return getSortByCollectDB(contentResolver, id);
	}

	public void setSortIndex(int sort_index)
	{
		this.sortIndex = sort_index;
	}


	public String getIsDelete()
	{
		return isdelete;
	}

	public void setIsDelete(String isdelete)
	{
		this.isdelete = isdelete;
	}

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

	@Override
	public int describeContents()
	{
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags)
	{
		// Only id, picture link, intro, name, albums and MVs are written. timeStamp, rights,
		// sortIndex, the delete value and selected come back at their defaults after unparcelling.
		// The Parcel constructor reads the fields in this exact order.
		out.writeString(singerId);
		out.writeString(singerPicUrl);
		out.writeString(singerIntro);
		out.writeString(singerName);
		out.writeTypedList(albumList);
		out.writeTypedList(mvList);
	}

	public static final Parcelable.Creator<Singer> CREATOR = new Parcelable.Creator<Singer>()
	{
		@Override
		public Singer createFromParcel(Parcel in)
		{
			return new Singer(in);
		}

		@Override
		public Singer[] newArray(int size)
		{
			return new Singer[size];
		}
	};

	public Singer(Parcel in)
	{
		this();

		singerId = in.readString();
		singerPicUrl = in.readString();
		singerIntro = in.readString();
		singerName = in.readString();

		// The field initialisers have already created albumList and mvList, and readTypedList
		// fills them in place.
		in.readTypedList(albumList, Album.CREATOR);
		in.readTypedList(mvList, MV.CREATOR);
	}

	// Produce from cursor
	public static Singer fromCursor(Cursor c)
	{
		// Reads only the current row and does not move the cursor. A missing column throws
		// IllegalArgumentException through getColumnIndexOrThrow. Intro, albums and MVs are not
		// set from the row.
		Singer singer = new Singer();

		singer.setSingerName(c.getString(c
				.getColumnIndexOrThrow("singer")));
		singer.setSingerId(c.getString(c
				.getColumnIndexOrThrow("singer_id")));
		singer.setSingerPicUrl(c.getString(c
				.getColumnIndexOrThrow("singer_pic")));
		singer.setRights(c
				.getString(c.getColumnIndexOrThrow("rights")));
		singer.setSortIndex(c.getInt(c
				.getColumnIndexOrThrow("sort_index")));
		singer.setIsDelete(c
				.getString(c.getColumnIndexOrThrow("deleted")));
		singer.setTimeStamp(c.getLong(c
				.getColumnIndexOrThrow("ts")));

		return singer;
	}

	public static ArrayList<Singer> getListFromCursor(Cursor c)
	{
		ArrayList<Singer> list = new ArrayList<Singer>();
		// Rewinds and converts every row; an empty cursor yields an empty list. The cursor is left
		// past the last row and is not closed here.
		c.moveToFirst();
		while (!c.isAfterLast())
		{
			list.add(fromCursor(c));
			c.moveToNext();
		}
		return list;
	}

	// Produce content values
	public ContentValues getContentValues()
	{
		ContentValues values = new ContentValues();

		values.put("singer", getSingerName());
		values.put("singer_id", getSingerId());
		values.put("singer_pic", getSingerPicUrl());
		values.put("rights", getRights());
		values.put("sort_index", getSortIndex());
		values.put("deleted", getIsDelete());
		values.put("ts", getTimeStamp());

		return values;
	}

	/**
	 * Three cases are handled. If no row has this id, the result is max_sort + 1, or 0 when the
	 * MAX query returns no row. A row whose deleted value is above 0 also gets max_sort + 1.
	 * Otherwise the stored sort_index is reused. The maximum covers every row, deleted ones
	 * included. For example, with stored indexes 0 to 4 and this singer absent, the result is 5.
	 */
	private int getSortByCollectDB(ContentResolver contentResolver, String id)
	{
		// is already collected, return this
		Cursor c = contentResolver.query(CollectSingerContract.CONTENT_URI, null,
				"singer_id=?", new String[]
				{id}, null);
		assert c != null;
		c.moveToFirst();

		Cursor all = contentResolver.query(CollectSingerContract.CONTENT_URI, new String[]
				{"MAX(sort_index) AS max_sort"}, null, null, null);
		assert all != null;

		// return the maximum sort index + 1 If the user deleted or not collected
		all.moveToFirst();

		if (c.getCount() == 0)
		{
			if (all.getCount() == 0)
			{
				sortIndex = 0;
			}
			else
			{

				sortIndex = all.getInt(all.getColumnIndex("max_sort")) + 1;
			}
		}
		else if (c.getInt(c.getColumnIndexOrThrow("deleted")) > 0)
		{
			sortIndex = all.getInt(all.getColumnIndex("max_sort")) + 1;
		}
		else
		{
			sortIndex = c.getInt(c.getColumnIndexOrThrow("sort_index"));
		}

		c.close();
		all.close();

		return sortIndex;
	}

	public int getCollectCount(ContentResolver contentResolver)
	{
		// The query has no selection, so rows marked deleted are counted too.
		Cursor c = contentResolver.query(CollectSingerContract.CONTENT_URI, null, null, null, null);
		assert c != null;
		c.moveToFirst();
		int count = c.getCount();
		c.close();
		return count;
	}

	/**
	 * Changes ts only on rows whose singer_id is null. Returns the row count the provider reports
	 * as updated.
	 */
	public static int updateAllCollectTimestamp(ContentResolver resolver, String timestamp)
	{
		ContentValues values = new ContentValues();
		values.put("ts", timestamp);
		return resolver.update(CollectSingerContract.CONTENT_URI, values,
				"singer_id is null", null);
	}

	public static final Comparator<Singer> INDEX_ORDER = new ByIndex();

	private static class ByIndex implements Comparator<Singer>
	{
		@Override
		public int compare(Singer u, Singer that)
		{
			// Returns 1 when u's index is lower, so this comparator puts higher sort indexes
			// first: [1, 3, 2] sorts to [3, 2, 1].
			return (u.getSortIndex() < that.getSortIndex() ?
					1 : u.getSortIndex() > that.getSortIndex() ?
					-1 : 0);
		}
	}
}
