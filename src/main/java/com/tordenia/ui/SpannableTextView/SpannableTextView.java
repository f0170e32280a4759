/*
 * Builds styled text for a TextView from an ordered list of Slice objects. Each slice contributes
 * its text to one concatenated string, and its flags become spans over exactly that slice's
 * character range. Callers add slices with addSlice and then must call updateText, which rebuilds
 * the whole string and sets it on the view. Construction also writes this view's text size into
 * the static Slice.textSize, which every Slice shares.
 */
package com.tordenia.ui.SpannableTextView;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.BackgroundColorSpan;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StrikethroughSpan;
import android.text.style.StyleSpan;
import android.text.style.SubscriptSpan;
import android.text.style.SuperscriptSpan;
import android.text.style.UnderlineSpan;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;

import spans.Equality;
import spans.SongClickType;

import java.util.ArrayList;
import java.util.List;

public class SpannableTextView extends AppCompatTextView {

    /**
     * Order matters: each slice's span range is derived from the total length of the slices before
     * it.
     */
    private List<Slice> slices;
    /**
     * Used to load image resources for ImageSpan.
     */
    Context context;


    public SpannableTextView(Context context) {
        super(context);
        this.context = context;
        initSlices();
    }

    public SpannableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initSlices();
    }

    public SpannableTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initSlices();
    }

    /**
     * Optional spans are added only when the slice asks for them, while style, absolute size,
     * relative size and foreground colour are always applied. Every span is exclusive at both
     * ends, so text inserted at a range edge does not inherit it.
     */
    private void applySpans(final Slice slice, final SpannableString str,
                            int start, int end) {
        if (slice.isSubscript()) {
            str.setSpan(new SubscriptSpan(), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        if (slice.isSuperscript()) {
            str.setSpan(new SuperscriptSpan(), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        if (slice.isStrikethrough()) {
            str.setSpan(new StrikethroughSpan(), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        if (slice.isUnderline()) {
            str.setSpan(new UnderlineSpan(), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        if (slice.getClickListener() != null) {
            str.setSpan(new ClickableSpan() {
                            @Override
                            public void onClick(View v) {
                                // Invalidates the view before calling the slice's listener so the
                                // tapped text is redrawn.
                                v.invalidate();
                                slice.getClickListener().onSliceClick(v, slice);
                            }

                            @Override
                            public void updateDrawState(TextPaint ds) {
                                // The clickable span paints its text transparent and underlines it
                                // only when the slice is underlined.
                                ds.setColor(Color.TRANSPARENT);
                                ds.setUnderlineText(slice.isUnderline());
                            }
                        }, start, end,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            // A ClickableSpan receives taps only with LinkMovementMethod, so it is set whenever
            // any clickable slice is applied.
            setMovementMethod(LinkMovementMethod.getInstance());
        }
        // A resource id of 0 means the slice has no image.
        if (slice.getImageResId() != 0) {
            str.setSpan(new ImageSpan(context, slice.getImageResId()), start,
                    end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            new Slice.Builder("").setImageSize(0);
        }
        // Custom spans built from the slice's background colour, text colour and extra data.
        if (slice.hasSongClick()) {
            str.setSpan(new SongClickType(slice.getBackgroundColor(), slice.getColor(), slice.getSongClickExtra()), start,
                    end,  Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        if (slice.hasEquality()) {
            str.setSpan(new Equality(slice.getBackgroundColor(), slice.getColor(), slice.getEqualityExtra()), start,
                    end,  Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        str.setSpan(new StyleSpan(slice.getStyle()), start,
                end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        str.setSpan(new AbsoluteSizeSpan(slice.getAbsoluteSize()), start,
                end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        str.setSpan(new RelativeSizeSpan(slice.getRelativeSize()), start,
                end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        str.setSpan(new ForegroundColorSpan(slice.getColor()), start,
                end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // -1 means no background colour, so no BackgroundColorSpan is added.
        if (slice.getBackgroundColor() != -1) {
            str.setSpan(new BackgroundColorSpan(slice.getBackgroundColor()), start,
                    end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }

    private void initSlices() {
        slices = new ArrayList<Slice>();
        // Static field, so the last constructed view sets it for all slices; the float pixel size
        // is truncated to int.
        Slice.textSize = (int) getTextSize();
    }

    /**
     * Runs two passes: the first concatenates all slice texts, and the second applies spans using
     * a running offset. Example: slices "Hi " and "there" give ranges 0–3 and 3–8. A slice with
     * empty text gives a zero-length range, which Android rejects for SPAN_EXCLUSIVE_EXCLUSIVE
     * spans.
     */
    public void updateText() {
        int index = 0;
        StringBuilder text = new StringBuilder();
        for (Slice str : slices) {
            text.append(str.getText());
        }
        SpannableString redSpannable = new SpannableString(text.toString());
        for (Slice str : slices) {
            applySpans(str, redSpannable, index, index + str.getText().length());
            index += str.getText().length();
        }
        // Replaces the whole text, so spans from earlier calls do not build up.
        setText(redSpannable);
    }

    /**
     * Does not refresh the display; updateText must follow. Adding the same slice twice shows its
     * text twice.
     */
    public void addSlice(Slice slice) {
        slices.add(slice);
    }

}
