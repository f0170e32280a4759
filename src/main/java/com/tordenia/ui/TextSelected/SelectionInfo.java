/*
 * Holds a selection range, the Spannable text it refers to and the span object that marks it.
 * start and end may be in either order, because reading the text and applying the span both use
 * min and max. Without Spannable text, as after the no-argument constructor or reset, the span
 * methods do nothing and getSelectedText returns an empty string.
 */
package com.tordenia.ui.TextSelected;

import android.text.Spannable;
import android.text.Spanned;
import android.util.Log;

/**
 * 选中状态和选中范围封装,记录当前选中gravity的起始点。
 *
 */
public class SelectionInfo {

  private final static String TAG = "b";

  private Object span;
  private Spannable text;
  private int start, end;

  public SelectionInfo() {
    reset();
  }

  public void reset() {
    span = null;
    text = null;
    start = end = 0;
  }

  /**
   * 获得当前选中的字符序列
   */
  public CharSequence getSelectedText() {
    if (text != null) {
      int start = Math.min(this.start, this.end);
      int end = Math.max(this.start, this.end);
      if (end > text.length()) {
        end = text.length();
      }
      // A negative start, or a start at or beyond the length, yields an empty string, and an end
      // past the text is clamped. For example, start 3 and end 50 on 10 characters give characters
      // 3 to 10.
      if (start >= 0 && end <= text.length() && start < text.length()) {
        return text.subSequence(start, end);
      }
    } else {
      Log.e(TAG, "mSpannable really null");
    }
    return "";
  }

  /**
   * 移除当前的Span
   */
  public void removeSpan() {
    Log.e(TAG, "remove()");
    if (text != null) {
      text.removeSpan(span);
    }
  }

  /**
   * 重新增加Span
   */
  public void applySpan() {
    if (text != null) {
      // Detaches the span and re-attaches it over the current min/max range. INCLUSIVE_INCLUSIVE
      // extends the span over text inserted at either edge.
      text.removeSpan(span);
      text.setSpan(span, Math.min(start, end), Math.max(start, end),
              Spanned.SPAN_INCLUSIVE_INCLUSIVE);
    }
  }

  //	for store information
  public SelectionInfo(CharSequence text, Object span, int start, int end) {
    // Non-Spannable text leaves the text field null, which turns the span methods into no-ops.
    if (text instanceof Spannable) {
      this.text = (Spannable) text;
    }
    this.span = span;
    this.start = start;
    this.end = end;
  }

  public int getEnd() {
    return end;
  }

  public int getStart() {
    return start;
  }

  public void setEnd(int end) {
    this.end = end;
  }

  public void setStart(int start) {
    this.start = start;
  }
}
