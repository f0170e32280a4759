/*
 * Checker that fails when the song's type is not valid. On failure it puts the playlist scope,
 * playlist id, song guid and a no-rights message into the extras with code 10. It also deletes
 * that song's cache as a side effect. A valid song yields the default passing result.
 */
package app.checks;

import android.content.Context;
import android.os.Bundle;

import com.melnolin.gPhone.R;
import com.melnolin.cache.SongCache;
import com.melnolin.gPhone.fragment.PlaylistScope;
import com.melnolin.model.Song;

public class PlaylistSongCheck implements Checker {

    private Context context;
    private Song song;
    private String playlistId;
    private PlaylistScope playlistType;


    public PlaylistSongCheck(Context ctx, Song song, String playlistId, PlaylistScope playlistType) {
        context = ctx;
        this.song = song;
        this.playlistId = playlistId;

        // Only the MY_RECENTLY and MY_EDIT scopes are kept. Any other scope, or null, is stored as
        // null, so the extras then carry a null playlist type.
        this.playlistType = null;
        if (playlistType == PlaylistScope.MY_RECENTLY || playlistType == PlaylistScope.MY_EDIT) {
            this.playlistType = playlistType;
        }
    }

    @Override
    public ActionResult check() {
        ActionResult result = new ActionResult();

        if (!song.isValidType()) {
            boolean invalid = !song.isValidType();
            result.setFailed(invalid);

            Bundle extras = new Bundle();
            extras.putSerializable("ERROR_BUNDLE_KEY_PLAYLIST_TYPE", this.playlistType);
            extras.putString("ERROR_BUNDLE_KEY_PLAYLIST_ID", this.playlistId);
            extras.putString("ERROR_BUNDLE_KEY_SONG_ID", song.getGuid());
            extras.putString("ERROR_BUNDLE_KEY_MESSAGE", context.getString(R.string.error_song_no_right));
            result.setExtras(extras);
            result.setCode(10);
            // The cache is deleted on every failing call, before CheckRunner shows the alert.
            SongCache.deleteSongCache(context, song);
        }
        return result;
    }
}
