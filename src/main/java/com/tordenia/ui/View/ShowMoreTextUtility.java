/*
 * Shortens a TextView's text to a set number of lines, then appends an ellipsis and a colored,
 * tappable suffix. showMore waits for the view's next global layout so the line breaks are known.
 * It then measures and trims the text, sets the new text, and hands off to styleMoreSpan, which
 * wraps the last showMoreText.length() characters in spans. The listener removes itself after its
 * first run, so each call processes the text only once.
 */
package com.tordenia.ui.View;

import android.graphics.Paint;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import androidx.annotation.Nullable;

public class ShowMoreTextUtility {

    public static final String TAG = ShowMoreTextUtility.class.getSimpleName();

    private static String ellipsis = "... ";
    /**
     * Does nothing when the view, its tree observer or the suffix is null; showingLine is the
     * number of lines to keep.
     */
    public static void showMore(final TextView tv, final int showingLine, final String showMoreText, final int color) {
        if (tv==null||tv.getViewTreeObserver()==null) return;

        if (showMoreText==null) return;

        tv.getViewTreeObserver().addOnGlobalLayoutListener(
        new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
        public void onGlobalLayout() {

            try {
                if (tv.getLayout() == null) return;
                // Text that already fits in showingLine lines is left as is. Every early return
                // still passes through the finally block, so the listener is removed even when
                // nothing changed.
                if (tv.getLayout().getLineCount() < showingLine)return;

                String text = tv.getText().toString();
                Paint paint = new Paint();
                paint.setTextSize(100);//其实尺寸无关紧要
                // The budget and each candidate are both measured with this one paint, so the
                // fixed size of 100 scales all widths alike.
                float ellipsisWidth = paint.measureText(ellipsis + showMoreText);
                float ellipsizeTextWidth = 0;
                float text_width = 0;
                String ellipsizeText = "";

                String temp_text = "";
                int startIndex = 0;
                //截取前 showingLine 行文字
                for (int i = 0; i < showingLine; i++) {
                    int endIndex = tv.getLayout().getLineEnd(i);
                    temp_text += text.substring(startIndex, endIndex);
                    startIndex = endIndex;

                    if (i == 0) {
                        //第一行的宽度即代表整体内容的宽度
                        ellipsizeTextWidth = paint.measureText(temp_text) * showingLine;
                    }
                }
                //剪切文本
                for (int end = 0; end < temp_text.length(); end++) {
                    // Drops characters from the end one at a time until the prefix and the suffix
                    // fit together. With a budget of 1000 and "... more" measuring 200, the prefix
                    // must measure under 800. If no prefix fits, ellipsizeText ends as the first
                    // character.
                    int offset = temp_text.length() - end;
                    ellipsizeText = temp_text.substring(0, offset);

                    text_width = paint.measureText(ellipsizeText);

                    if (text_width < (ellipsizeTextWidth - ellipsisWidth)) {
                        // The suffix is skipped only when nothing had to be dropped and the kept
                        // lines are the entire text.
                        if (end == 0 && temp_text.equals(text)) {
                            // Whole text fits, no "more" suffix needed
                            tv.setText(temp_text);
                            return;
                        } else {
                            break;
                        }
                    }
                }
                Log.e(TAG, "Text: " + ellipsizeText);
                Log.e(TAG, "Text: " + temp_text);

                String result = ellipsizeText + ellipsis;
                result += showMoreText;


                tv.setText(result);
                styleMoreSpan(tv, showMoreText.length(), color);

            } catch (Exception e) {
                e.printStackTrace();
            }finally {
                if (tv!=null&&tv.getViewTreeObserver()!=null) {
                    // Removing the listener here stops later layouts, including the one triggered
                    // by setText, from trimming the already shortened text again.
                    tv.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    Log.e(TAG, "removeOnGlobalLayoutListener");
                }
            }

        }
    });
}


    /**
     * Expects the suffix to be the last moreLessTextLength characters of the current text, as
     * showMore leaves it.
     */
    private static void styleMoreSpan(TextView tv, int moreLessTextLength, int color) {
        SpannableString spanString = new SpannableString(tv.getText());

        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(@Nullable View view) {
                Log.e(TAG, "Item clicked");
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                // Leaves the suffix without an underline, so only the foreground color marks it.
                ds.setUnderlineText(false);
            }

        };
        spanString.setSpan(clickableSpan, tv.getText().length() - moreLessTextLength, tv.getText().length(), 0);

        //Change Color of Text
        ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(color);
        spanString.setSpan(foregroundColorSpan, tv.getText().length() - moreLessTextLength, tv.getText().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // A ClickableSpan receives taps only when the TextView uses a link movement method.
        tv.setMovementMethod(LinkMovementMethod.getInstance());
        tv.setText(spanString, TextView.BufferType.SPANNABLE);
    }
}
