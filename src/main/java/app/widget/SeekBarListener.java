package app.widget;

import com.google.android.gms.cast.framework.media.widget.CastSeekBar;

/**
 * Seek bar callbacks; the base implementations throw, so subclasses override each of them.
 */
public class SeekBarListener {
    public void onStartTrackingTouch(CastSeekBar seekBar) {
        // throw null raises a NullPointerException, so any callback left un-overridden crashes.
        throw null;
    }

    public void onStopTrackingTouch(CastSeekBar seekBar) {
        throw null;
    }

    public void onProgressChanged(CastSeekBar seekBar, int progress, boolean fromUser) {
        throw null;
    }
}
