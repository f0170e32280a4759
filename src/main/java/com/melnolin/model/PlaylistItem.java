/*
 * Holds a playlist entry with id, name, cover, creator, description and two growable string lists
 * for song ids and tags, and carries it across parcels. The no-argument constructor makes both
 * lists empty. Reading from a parcel may leave either list null, and getSongIds replaces a null
 * list on demand. The parcel order is four strings, then the two flagged lists, then description
 * last.
 */
package com.melnolin.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class PlaylistItem implements Parcelable {

    private String id;

    private String name;

    private String cover;

    private ArrayList<String> songIds;

    private ArrayList<String> tags;

    private String creator;

    private String description;

    public PlaylistItem() {
        songIds = new ArrayList<String>();
        tags = new ArrayList<String>();
    }

    /**
     * Creates an empty list when songIds is null, so this getter never returns null; the new list
     * is kept and later written to the parcel.
     */
    public ArrayList<String> getSongIds() {
        if (songIds == null) {
            songIds = new ArrayList<String>();
        }

        return songIds;
    }

    /**
     * Appends directly to tags. The list exists after the no-argument constructor, but an item
     * rebuilt from a parcel with a 0 tag flag has tags null here, and getTags then returns null.
     */
    public void addTag(String tag) {
        this.tags.add(tag);
    }

    public void addSongId(String songId) {
        this.songIds.add(songId);
    }

    public ArrayList<String> getTags() {
        return tags;
    }

    public String getId() {
        return id;
    }

    public int describeContents() {
        return 0;
    }

    public String getCover() {
        return cover;
    }

    public void writeToParcel(Parcel out, int flags) {
        out.writeString(id);
        out.writeString(name);
        out.writeString(cover);
        out.writeString(creator);

        // Flag byte 1 means a list follows and 0 means null, so the reader can tell a null list
        // from an empty one.
        if (songIds == null) {
            out.writeByte((byte) (0));
        } else {
            out.writeByte((byte) (1));
            out.writeList(songIds);
        }

        if (tags == null) {
            out.writeByte((byte) (0));
        } else {
            out.writeByte((byte) (1));
            out.writeList(tags);
        }

        out.writeString(description);
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public static final Creator<PlaylistItem> CREATOR = new Creator<PlaylistItem>() {
        public PlaylistItem createFromParcel(Parcel in) {
            return new PlaylistItem(in);
        }

        public PlaylistItem[] newArray(int size) {
            return new PlaylistItem[size];
        }
    };

    public PlaylistItem(Parcel in) {
        id = in.readString();
        name = in.readString();
        cover = in.readString();
        creator = in.readString();

        if (in.readByte() == 1) {
            songIds = new ArrayList<String>();
            in.readList(songIds, String.class.getClassLoader());
        } else {
            songIds = null;
        }

        if (in.readByte() == 1) {
            tags = new ArrayList<String>();
            in.readList(tags, String.class.getClassLoader());
        } else {
            tags = null;
        }

        // Description comes last, after both lists, matching writeToParcel; moving it in only one
        // place would make the lists be read from the wrong bytes.
        description = in.readString();
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setCreator(String creator) {
        this.creator = creator;
    }

    public String getCreator() {

        return creator;
    }
}
