/*
 * Models a user playlist with its counts, paths, ownership, flags and an attribute list, and
 * passes it between Android components as a Parcelable. writeToParcel and the Parcel constructor
 * handle fields by position in one fixed order that differs from the declaration order, so any
 * change must be made at the same place in both. Values that may be null carry markers: createTime
 * goes through writeValue, and the attribute list is preceded by a presence byte. getName and
 * getOwnerName are other views of title and description.
 */
package com.melnolin.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class UserPlaylist implements Parcelable {
	private static final String TAG = UserPlaylist.class.getSimpleName();

	private String playlistId;
	private String title;
	private int followerCount;
	private int songCount;
	private String shareUrl;
	private String coverPath;
	private String thumbPath;
	private String createdBy;
	/**
	 * Boxed so a playlist can lack a creation time, which means getCreateTime may return null.
	 */
	private Long createTime;
	private String updatedAt;
	/**
	 * Stays null until getAttributes, setAttributes or the Parcel constructor fills it.
	 */
	private ArrayList<Attribute> attributes;
	private int sortIndex;
	private String sortOrder;

	private String imageUrl;

	private String description;
	private boolean isPublic;
	private String ownerId;

	private boolean isFavorite;

	public UserPlaylist() {

	}

	/**
	 * Creates and keeps an empty list on first call, so additions made to the result are seen by
	 * later calls. setAttributes(null) makes the next call create a fresh empty list.
	 */
	public ArrayList<Attribute> getAttributes() {
		if (attributes == null) {
			attributes = new ArrayList<Attribute>();
		}

		return attributes;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.playlistId);
		dest.writeString(this.title);
		dest.writeInt(this.followerCount);
		dest.writeInt(this.songCount);
		// writeValue records a type marker along with the value, so a null createTime survives the
		// round trip.
		dest.writeValue(this.createTime);
		dest.writeByte(isPublic ? (byte) 1 : (byte) 0);
		dest.writeByte(isFavorite ? (byte) 1 : (byte) 0);
		dest.writeInt(this.sortIndex);
		dest.writeString(this.coverPath);
		dest.writeString(this.thumbPath);
		dest.writeString(this.createdBy);
		dest.writeString(this.updatedAt);
		// The presence byte lets the reader tell a null list from an empty one. Null writes 0
		// alone, and an empty list writes 1 followed by an empty list.
		if (attributes == null) {
			dest.writeByte((byte) 0);
		} else {
			dest.writeByte((byte) 1);
			dest.writeList(this.attributes);
		}
		dest.writeString(this.sortOrder);
		dest.writeString(this.imageUrl);
		dest.writeString(this.shareUrl);
		dest.writeString(this.description);
		dest.writeString(this.ownerId);
	}

	protected UserPlaylist(Parcel in) {
		this.playlistId = in.readString();
		this.title = in.readString();
		this.followerCount = in.readInt();
		this.songCount = in.readInt();
		// readValue returns null when a null was written, and the cast to Long keeps that null.
		this.createTime = (Long) in.readValue(Long.class.getClassLoader());
		// Any nonzero byte reads as true, which matches the 1 and 0 written for isPublic and
		// isFavorite.
		this.isPublic = in.readByte() != 0;
		this.isFavorite = in.readByte() != 0;
		this.sortIndex = in.readInt();
		this.coverPath = in.readString();
		this.thumbPath = in.readString();
		this.createdBy = in.readString();
		this.updatedAt = in.readString();
		// Only a presence byte of 1 builds a list, so a list that was null before writing is null
		// again after reading.
		if (in.readByte() == 1) {
			this.attributes = new ArrayList<Attribute>();
			// Attribute's class loader is passed so readList can rebuild the elements.
			in.readList(this.attributes, Attribute.class.getClassLoader());
		} else {
			this.attributes = null;
		}
		this.sortOrder = in.readString();
		this.imageUrl = in.readString();
		this.shareUrl = in.readString();
		this.description = in.readString();
		this.ownerId = in.readString();
	}

	public void setSongCount(int songCount) {
		this.songCount = songCount;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public void setCreateTime(Long createTime) {
		this.createTime = createTime;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setFollowerCount(int followerCount) {
		this.followerCount = followerCount;
	}

	public void setShareUrl(String shareUrl) {
		this.shareUrl = shareUrl;
	}

	public String getSortOrder() {
		return sortOrder;
	}

	public boolean isPublic() {
		return isPublic;
	}

	public String getOwnerId() {
		return ownerId;
	}

	public static final Creator<UserPlaylist> CREATOR = new Creator<UserPlaylist>() {
		@Override
		public UserPlaylist createFromParcel(Parcel source) {
			return new UserPlaylist(source);
		}

		@Override
		public UserPlaylist[] newArray(int size) {
			return new UserPlaylist[size];
		}
	};

	public boolean isFavorite() {
		return isFavorite;
	}

	public String getPlaylistId() {
		return playlistId;
	}

	public int getSongCount() {
		return songCount;
	}

	public String getDescription() {
		return description;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public Long getCreateTime() {
		return createTime;
	}

	public String getTitle() {
		return title;
	}

	public int getFollowerCount() {
		return followerCount;
	}

	public String getShareUrl() {
		return shareUrl;
	}

	public void setCoverPath(String coverPath) {
		this.coverPath = coverPath;
	}

	public void setThumbPath(String thumbPath) {
		this.thumbPath = thumbPath;
	}

	public void setCreatedBy(String createdBy) {
		this.createdBy = createdBy;
	}

	public void setUpdatedAt(String updatedAt) {
		this.updatedAt = updatedAt;
	}

	public void setSortOrder(String sortOrder) {
		this.sortOrder = sortOrder;
	}

	/**
	 * Stores the given list itself, so later changes to that list show up here and in
	 * writeToParcel.
	 */
	public void setAttributes(ArrayList<Attribute> attributes) {
		this.attributes = attributes;
	}

	public void setSortIndex(int sortIndex) {
		this.sortIndex = sortIndex;
	}

	public void setPublic(boolean aPublic) {
		isPublic = aPublic;
	}

	public void setOwnerId(String ownerId) {
		this.ownerId = ownerId;
	}

	public void setFavorite(boolean favorite) {
		isFavorite = favorite;
	}

	public void setPlaylistId(String playlistId) {
		this.playlistId = playlistId;
	}

	/**
	 * Same value as getTitle.
	 */
	public String getName() {
		return title;
	}

	/**
	 * The owner's nick name is kept in description (the nick_name column).
	 */
	public String getOwnerName() {
		return description;
	}
}
