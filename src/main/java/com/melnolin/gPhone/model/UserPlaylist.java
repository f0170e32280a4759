/*
 * Describes one user playlist: id, title, type, sort position, timestamp, and deleted and dirty
 * flags. fromCursor and getContentValues map it to and from a database row using the same columns:
 * id, type, title, sort_index, ts, deleted and dirty. INDEX_ORDER sorts playlists by sort
 * position, and the class is Serializable.
 */
package com.melnolin.gPhone.model;

import android.content.ContentValues;
import android.database.Cursor;

import java.io.Serializable;
import java.util.Comparator;

public class UserPlaylist implements Serializable
{
    private static final long serialVersionUID = 1L;
    private String id;
    private String title;
    private int type;
    private int index;
    private int timestamp;
    private boolean deleted;
    private boolean dirty;

    public String getId()
    {
        return id;
    }

    public int getType()
    {
        return type;
    }

    public String getTitle()
    {
        return title;
    }

    public int getIndex()
    {
        return index;
    }

    public int getTimestamp()
    {
        return timestamp;
    }

    public boolean getDeleted()
    {
        return deleted;
    }

    public boolean getDirty()
    {
        return dirty;
    }

    public void setId(String id)
    {
        this.id = id;
    }

    public void setTitle(String title)
    {
        this.title = title;
    }

    public void setType(int type)
    {
        this.type = type;
    }

    public void setIndex(int index)
    {
        this.index = index;
    }

    public void setTimestamp(int timestamp)
    {
        this.timestamp = timestamp;
    }

    public void setDeleted(boolean deleted)
    {
        this.deleted = deleted;
    }

    public void setDirty(boolean dirty)
    {
        this.dirty = dirty;
    }

    /**
     * Reads only the current row and does not move the cursor. Any missing column throws
     * IllegalArgumentException.
     */
    public static UserPlaylist fromCursor(Cursor c)
    {
        UserPlaylist playlist = new UserPlaylist();

        playlist.setId(c.getString(c.getColumnIndexOrThrow("id")));
        playlist.setType(c.getInt(c.getColumnIndexOrThrow("type")));
        playlist.setTitle(c.getString(c.getColumnIndexOrThrow("title")));
        playlist.setIndex(c.getInt(c.getColumnIndexOrThrow("sort_index")));
        playlist.setTimestamp(c.getInt(c.getColumnIndexOrThrow("ts")));
        // Only a stored 1 counts as true; 0, 2 or any other value reads as false.
        playlist.setDeleted(c.getInt(c.getColumnIndexOrThrow("deleted")) == 1);
        playlist.setDirty(c.getInt(c.getColumnIndexOrThrow("dirty")) == 1);

        return playlist;
    }

    public ContentValues getContentValues()
    {
        ContentValues values = new ContentValues();

        values.put("title", getTitle());
        values.put("id", getId());
        values.put("type", getType());
        values.put("ts", getTimestamp());
        values.put("sort_index", getIndex());
        // The two flags are put as Boolean values. fromCursor reads them back as integers and
        // treats only 1 as true, so storage must turn true into 1.
        values.put("deleted", getDeleted());
        values.put("dirty", getDirty());

        return values;
    }

    public static final Comparator<UserPlaylist> INDEX_ORDER = new ByIndex();

    private static class ByIndex implements Comparator<UserPlaylist>
    {
        @Override
        public int compare(UserPlaylist u, UserPlaylist that)
        {
            // Ascending, the reverse of Singer's INDEX_ORDER: indexes [3, 1, 2] sort to [1, 2, 3],
            // and equal indexes compare as 0.
            return (u.getIndex() > that.getIndex() ?
                            1 : u.getIndex() < that.getIndex() ?
                            -1 : 0);
        }
    }
}
