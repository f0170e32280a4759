package org.adw.library.widgets.discreteseekbar;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.SeekBar;

import com.melnolin.gPhone.R;

/**
 * Stand-in for DiscreteSeekBar of discrete-seekbar 1.0.1 (JCenter only, on no registry): the
 * platform SeekBar in a frame, over a min..max range of whole values. Layouts set the range and
 * the first value with the attributes dsb_min, dsb_max and dsb_value (attrs_stubs.xml).
 */
public class DiscreteSeekBar extends FrameLayout {

    public interface OnProgressChangeListener {

        void onProgressChanged(DiscreteSeekBar seekBar, int value, boolean fromUser);

        void onStartTrackingTouch(DiscreteSeekBar seekBar);

        void onStopTrackingTouch(DiscreteSeekBar seekBar);
    }

    private final SeekBar seekBar;
    private final int min;
    private OnProgressChangeListener listener;

    public DiscreteSeekBar(Context context) {
        this(context, null);
    }

    public DiscreteSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.DiscreteSeekBar);
        min = a.getInt(R.styleable.DiscreteSeekBar_dsb_min, 0);
        int max = a.getInt(R.styleable.DiscreteSeekBar_dsb_max, 100);
        int value = a.getInt(R.styleable.DiscreteSeekBar_dsb_value, min);
        a.recycle();

        seekBar = new SeekBar(context);
        seekBar.setMax(Math.max(max - min, 0));
        seekBar.setProgress(value - min);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                if (listener != null) {
                    listener.onProgressChanged(DiscreteSeekBar.this, progress + min, fromUser);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
                if (listener != null) {
                    listener.onStartTrackingTouch(DiscreteSeekBar.this);
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
                if (listener != null) {
                    listener.onStopTrackingTouch(DiscreteSeekBar.this);
                }
            }
        });
        addView(seekBar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setOnProgressChangeListener(OnProgressChangeListener listener) {
        this.listener = listener;
    }

    /**
     * A value outside min..max goes to the nearer end.
     */
    public void setProgress(int value) {
        seekBar.setProgress(value - min);
    }

    public int getProgress() {
        return seekBar.getProgress() + min;
    }

    /** The colour of the filled part of the track. */
    public void setScrubberColor(int color) {
        seekBar.setProgressTintList(ColorStateList.valueOf(color));
    }

    public void setThumbColor(int thumbColor, int pressedThumbColor) {
        seekBar.setThumbTintList(new ColorStateList(
                new int[][] {{android.R.attr.state_pressed}, {}},
                new int[] {pressedThumbColor, thumbColor}));
    }
}
