/*
 * Receives the scrolling ObservableScrollView along with its new and old horizontal and vertical
 * scroll offsets.
 */
package com.tordenia.ui.TextSelected;

public interface OnScrollChangedListener {
  public void onScrollChanged(ObservableScrollView who, int l, int t, int oldl, int oldt);
}
