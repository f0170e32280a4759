/*
 * Looks up a tile's player view, button and debug text view from an inflated root, hides the
 * player controls and shrinks the debug text.
 */
package com.melnolin.livestream.multiview;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.android.exoplayer2.ui.StyledPlayerView;
import com.google.android.exoplayer2.util.DebugTextViewHelper;
import com.melnolin.R;

public class MultiViewHolder {

    public View rootView;
    public StyledPlayerView playerView = null;
    public TextView debugTextView = null;
    public Button foregroundButton = null;
    /**
     * Not assigned here, so it stays null unless a caller sets it.
     */
    public DebugTextViewHelper debugHelper = null;

    public MultiViewHolder(View rootView) {
        this.rootView = rootView;

        // A layout without these ids yields null, and the calls below would then throw.
        playerView = rootView.findViewById(R.id.mPlayerView);
        foregroundButton = rootView.findViewById(R.id.mForegroundButton);
        debugTextView = rootView.findViewById(R.id.mDebugTextView);

        playerView.setUseController(false);

        // TextView.setTextSize(float) uses scaled pixels, so this means 8sp.
        debugTextView.setTextSize(8);
    }
}
