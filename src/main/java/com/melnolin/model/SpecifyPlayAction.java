/*
 * Describes a request to play one song by id, with a count that is shared with the play position,
 * and passes it through a Parcel. isValid accepts an action only with a non-empty song id and a
 * count above 0. matchesSong and matchesId build on isValid, so an invalid action matches no song.
 * Because getPosition and setPosition use the same field, setting position 0 makes the action
 * invalid.
 */
package com.melnolin.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

public class SpecifyPlayAction implements Parcelable {

	private String songId;
	private int repeatCount;

	/**
	 * For id "42" with count 1 the action is valid. With count 0 or -1, a null action, or an empty
	 * id it is not.
	 */
	public static boolean isValid(SpecifyPlayAction spa) {
		if (spa == null || TextUtils.isEmpty(spa.getSongId())) {
			return false;
		}
		if (spa.getRepeatCount() <= 0) {
			return false;
		}
		return true;
	}

	/**
	 * Compares the song's guid with the action's song id. For an action with id "42" and count 1,
	 * a song whose guid is "42" matches and a null song does not.
	 */
	public static boolean matchesSong(Song song, SpecifyPlayAction specifyPlayAction) {
		if (song == null) {
			return false;
		}
		return matchesId(song.getGuid(), specifyPlayAction);
	}

	public static boolean matchesId(String songId, SpecifyPlayAction specifyPlayAction) {
		if (!isValid(specifyPlayAction)) {
			return false;
		}
		if (TextUtils.isEmpty(songId)) {
			return false;
		}
		// String.equals makes this an exact, case-sensitive comparison.
		if (songId.equals(specifyPlayAction.getSongId())) {
			return true;
		}

		return false;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.songId);
		dest.writeInt(this.repeatCount);
	}

	public SpecifyPlayAction() {

	}

	/**
	 * Reads in the order writeToParcel writes: song id, then count.
	 */
	protected SpecifyPlayAction(Parcel in) {
		this.songId = in.readString();
		this.repeatCount = in.readInt();
	}

	public static final Creator<SpecifyPlayAction> CREATOR = new Creator<SpecifyPlayAction>() {
		@Override
		public SpecifyPlayAction createFromParcel(Parcel source) {
			return new SpecifyPlayAction(source);
		}

		@Override
		public SpecifyPlayAction[] newArray(int size) {
			return new SpecifyPlayAction[size];
		}
	};

	public int getRepeatCount() {
		return repeatCount;
	}

	public String getSongId() {
		return songId;
	}

	public void setRepeatCount(int repeatCount) {
		this.repeatCount = repeatCount;
	}

	public void setSongId(String songId) {
		this.songId = songId;
	}

	/**
	 * The play position is kept in repeatCount.
	 */
	public int getPosition() {
		return repeatCount;
	}

	public void setPosition(int position) {
		this.repeatCount = position;
	}
}
