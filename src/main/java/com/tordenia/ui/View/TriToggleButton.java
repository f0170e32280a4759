/*
 * An image button that shows one of three custom drawable states (state_one, state_two,
 * state_three), picked by an index from 0 to 2. This lets a state-list drawable show a different
 * image for each state.
 */
package com.tordenia.ui.View;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageButton;

import com.tordenia.R;

public class TriToggleButton extends AppCompatImageButton {

    private static final int[] STATE_ONE = new int[] {R.attr.state_one};
    private static final int[] STATE_TWO = new int[] {R.attr.state_two};
    private static final int[] STATE_THREE = new int[] {R.attr.state_three};

    /**
     * Index of the current custom state, from 0 to 2; it is 0 after every constructor because an
     * int field defaults to 0.
     */
    private int state;

    public TriToggleButton(Context context) {
        super(context);
        state = 0;
    }

    @Override
    public int[] onCreateDrawableState(int extraSpace) {
        // Reserves three slots beyond what the caller asked for; the one custom state merged below
        // goes into them.
        final int[] drawableState = super.onCreateDrawableState(extraSpace + 3);
        if (state == 0) {
            mergeDrawableStates(drawableState, STATE_ONE);
        } else if (state == 1) {
            mergeDrawableStates(drawableState, STATE_TWO);
        } else if (state == 2) {
            mergeDrawableStates(drawableState, STATE_THREE);
        }
        return drawableState;
    }

    public TriToggleButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TriToggleButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Values outside 0 to 2 are ignored and the previous state is kept.
     */
    public void setState(int state) {
        if (state >= 0 && state < 3)
            this.state = state;
    }
}
