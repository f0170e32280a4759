/*
 * Checker that fails with code 1 and the m9_3_2 message when the song's type is not valid, and
 * deletes that song's cache on failure. Unlike PlaylistSongCheck, it adds no playlist or song
 * identifiers to the extras.
 */
package app.checks;

import android.content.Context;
import android.os.Bundle;

import com.melnolin.gPhone.R;
import com.melnolin.cache.SongCache;
import com.melnolin.model.Song;

public class SongStorageCheck implements Checker {

    private Context context;
    private Song song;

    public SongStorageCheck(Context ctx, Song song) {
        context = ctx;
        this.song = song;
    }

    @Override
    public ActionResult check() {
        ActionResult result = new ActionResult();

        if (!song.isValidType()) {
            boolean invalid = !song.isValidType();
            result.setFailed(invalid);

            Bundle extras = new Bundle();
            extras.putString("ERROR_BUNDLE_KEY_MESSAGE", context.getString(R.string.m9_3_2));

            result.setExtras(extras);
            result.setCode(1);

            SongCache.deleteSongCache(context, song);
        }
        return result;
    }
}
