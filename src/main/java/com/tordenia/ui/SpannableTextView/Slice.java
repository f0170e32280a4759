package com.tordenia.ui.SpannableTextView;

import android.graphics.Color;
import android.graphics.Typeface;
import android.view.View;

/**
 * One styled run of a SpannableTextView's text, made with a Builder. Unset values are plain:
 * black text in the view's text size, no background (-1), no image (0), no decorations.
 */
public class Slice {

    /**
     * The absolute size of slices built from now on: the text size of the SpannableTextView made
     * last.
     */
    static int textSize;

    /**
     * Told when a slice that has it is tapped.
     */
    public interface OnSliceClickListener {
        void onSliceClick(View view, Slice slice);
    }

    private final String text;
    private final int color;
    private final int backgroundColor;
    private final int style;
    private final int absoluteSize;
    private final float relativeSize;
    private final int imageResId;
    private final boolean underline;
    private final boolean subscript;
    private final boolean superscript;
    private final boolean strikethrough;
    private final Object songClickExtra;
    private final Object equalityExtra;
    private final OnSliceClickListener clickListener;

    private Slice(Builder builder) {
        text = builder.text;
        color = builder.color;
        backgroundColor = builder.backgroundColor;
        style = builder.style;
        absoluteSize = builder.absoluteSize;
        relativeSize = builder.relativeSize;
        imageResId = builder.imageResId;
        underline = builder.underline;
        subscript = builder.subscript;
        superscript = builder.superscript;
        strikethrough = builder.strikethrough;
        songClickExtra = builder.songClickExtra;
        equalityExtra = builder.equalityExtra;
        clickListener = builder.clickListener;
    }

    public String getText() {
        return text;
    }

    public int getColor() {
        return color;
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    public int getStyle() {
        return style;
    }

    public int getAbsoluteSize() {
        return absoluteSize;
    }

    public float getRelativeSize() {
        return relativeSize;
    }

    public int getImageResId() {
        return imageResId;
    }

    public boolean isUnderline() {
        return underline;
    }

    public boolean isSubscript() {
        return subscript;
    }

    public boolean isSuperscript() {
        return superscript;
    }

    public boolean isStrikethrough() {
        return strikethrough;
    }

    public boolean hasSongClick() {
        return songClickExtra != null;
    }

    public Object getSongClickExtra() {
        return songClickExtra;
    }

    public boolean hasEquality() {
        return equalityExtra != null;
    }

    public Object getEqualityExtra() {
        return equalityExtra;
    }

    public OnSliceClickListener getClickListener() {
        return clickListener;
    }

    public static class Builder {
        private final String text;
        private int color = Color.BLACK;
        private int backgroundColor = -1;
        private int style = Typeface.NORMAL;
        private int absoluteSize = textSize;
        private float relativeSize = 1f;
        private int imageResId = 0;
        private int imageSize;
        private boolean underline;
        private boolean subscript;
        private boolean superscript;
        private boolean strikethrough;
        private Object songClickExtra;
        private Object equalityExtra;
        private OnSliceClickListener clickListener;

        public Builder(String text) {
            this.text = text;
        }

        public Builder relativeSize(float relativeSize) {
            this.relativeSize = relativeSize;
            return this;
        }

        public Builder textColor(int color) {
            this.color = color;
            return this;
        }

        public Builder setImageSize(int imageSize) {
            this.imageSize = imageSize;
            return this;
        }

        public Slice build() {
            return new Slice(this);
        }
    }
}
