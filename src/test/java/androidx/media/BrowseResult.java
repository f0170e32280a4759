package androidx.media;

import android.support.v4.media.MediaBrowserCompat;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Test helper: the answer a media browser client would get from onLoadChildren (the library keeps
 * the Result constructor to its own package).
 */
public class BrowseResult extends MediaBrowserServiceCompat.Result<List<MediaBrowserCompat.MediaItem>> {
    public final AtomicReference<List<MediaBrowserCompat.MediaItem>> items = new AtomicReference<>();

    public BrowseResult(String parentId) {
        super(parentId);
    }

    @Override
    void onResultSent(List<MediaBrowserCompat.MediaItem> result) {
        items.set(result);
    }
}
