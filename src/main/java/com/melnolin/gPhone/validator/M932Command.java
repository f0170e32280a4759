/*
 * Checks a song's rights on execute: a song without them yields an error result with alert type 1
 * and a string-resource message, and execute also deletes it from SongCache, so running this
 * command changes state as well as reporting.
 */
package com.melnolin.gPhone.validator;

import android.content.Context;

import com.melnolin.gPhone.R;
import com.melnolin.model.Song;
import com.melnolin.cache.SongCache;

public class M932Command implements ICommand {
	private Context context;
	private Song song;

	public M932Command(Context context, Song song) {
		this.context = context;
		this.song = song;
	}

	@Override
	public IResult execute() {
		boolean isError = false;
		IResult result = new Result();
		isError = !song.hasRight();
		if (isError) {
			result.setError(!song.hasRight() ? true : false);
			result.setErrorMessage(context.getString(R.string.m9_3_2));
			result.setAlertType(1);
			// a song without rights must not stay in the local cache
			SongCache.deleteSongCache(context, song);
		}
		return result;
	}

}
