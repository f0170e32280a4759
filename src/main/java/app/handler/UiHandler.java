/*
 * A Handler whose messages and posted tasks run on the thread of the supplied Looper.
 */
package app.handler;

import android.os.Handler;
import android.os.Looper;

public final class UiHandler extends Handler {
    public UiHandler(Looper looper) {
        super(looper);
    }
}
