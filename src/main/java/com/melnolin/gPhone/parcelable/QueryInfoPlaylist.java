/*
 * Bundles a playlist query (a Uri plus descriptive strings and a tag array) so it can be passed
 * between Android components as a Parcelable. writeToParcel and the private Parcel constructor
 * must handle the eleven fields in the same order, since a Parcel is read back by position. Only
 * CREATOR calls that constructor; other callers build an instance with the no-argument constructor
 * and setters.
 */
package com.melnolin.gPhone.parcelable;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

public class QueryInfoPlaylist implements Parcelable {

    /**
     * Public copy of the simple class name, holding the same value as the private TAG.
     */
    public static final String SIMPLE_NAME = QueryInfoPlaylist.class.getSimpleName();

    private static final String TAG = QueryInfoPlaylist.class.getSimpleName();

    private Uri uri;
    private String name;
    private String artist;
    private String album;
    private String genre;
    private String owner;
    /**
     * The "String" default only applies to instances made with the no-argument constructor; the
     * Parcel constructor overwrites it with whatever was written, including null.
     */
    private String label = "String";
    private String type;
    private String[] tags;
    private String version;
    private String remark;

    public static final Creator<QueryInfoPlaylist> CREATOR = new Creator<QueryInfoPlaylist>() {
        @Override
        public QueryInfoPlaylist createFromParcel(Parcel in) {
            return new QueryInfoPlaylist(in);
        }

        @Override
        public QueryInfoPlaylist[] newArray(int size) {
            return new QueryInfoPlaylist[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The Uri goes first as a nested parcelable with flag 0, matching the first read in the
        // Parcel constructor.
        dest.writeParcelable(uri,0);
        dest.writeString(name);
        dest.writeString(artist);
        dest.writeString(album);
        dest.writeString(genre);
        dest.writeString(owner);
        dest.writeString(label);
        dest.writeString(type);
        // writeStringArray records the length before the elements, so a null array is preserved
        // and createStringArray returns null for it.
        dest.writeStringArray(tags);
        dest.writeString(version);
        dest.writeString(remark);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public QueryInfoPlaylist() {

    }

    /**
     * Private so that instances are only rebuilt from a Parcel through CREATOR.
     */
    private QueryInfoPlaylist(Parcel in){
        uri = in.readParcelable(Uri.class.getClassLoader());
        name = in.readString();
        artist = in.readString();
        album = in.readString();
        genre = in.readString();
        owner = in.readString();
        label = in.readString();
        type = in.readString();
        // createStringArray builds a new array from the recorded length, so the restored tags
        // never share the writer's array.
        tags = in.createStringArray();
        version = in.readString();
        remark = in.readString();

    }

    public String getRemark() {
        return remark;
    }

    public String getOwner() {
        return owner;
    }

    public String getLabel() {
        return label;
    }

    public String getName() {
        return name;
    }

    public String getAlbum() {
        return album;
    }

    public String getType() {
        return type;
    }

    public String[] getTags() {
        return tags;
    }

    public String getVersion() {
        return version;
    }

    public Uri getUri() {
        return uri;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setOwner(String owner) {
        this.owner = owner;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setAlbum(String album) {
        this.album = album;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setTags(String[] tags) {
        this.tags = tags;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public void setUri(Uri uri) {
        this.uri = uri;
    }
}
