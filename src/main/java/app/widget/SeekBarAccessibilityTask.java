/*
 * Runnable that, when run, sends one accessibility event with type 4 from the wrapped CastSeekBar.
 */
package app.widget;

import com.google.android.gms.cast.framework.media.widget.CastSeekBar;

public final class SeekBarAccessibilityTask implements Runnable {
    public final CastSeekBar seekBar;

    public SeekBarAccessibilityTask(CastSeekBar castSeekBar) {
        this.seekBar = castSeekBar;
    }

    @Override
    public final void run() {
        this.seekBar.sendAccessibilityEvent(4);
    }
}
