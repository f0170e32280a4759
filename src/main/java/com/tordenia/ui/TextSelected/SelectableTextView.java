/*
 * Adds double-tap text selection with two draggable handles to a text view placed inside an
 * ObservableScrollView. A double tap on the parent is mapped to a character offset and selects a
 * short range. The inner controller then shows both handles as popup windows, stores the range in
 * a SelectionInfo and highlights it with a background span. Dragging a handle turns raw
 * coordinates into an offset using line hysteresis, updates the SelectionInfo and re-applies the
 * span. Scrolling the parent moves the handles, and a touch on the parent hides them until 200 ms
 * after it ends.
 */
package com.tordenia.ui.TextSelected;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.Layout;
import android.text.style.BackgroundColorSpan;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.PopupWindow;
import android.widget.ScrollView;

import androidx.appcompat.widget.AppCompatTextView;

import com.tordenia.R;

/**
 * 文本可选的AppCompatTextView控件
 */
public class SelectableTextView extends AppCompatTextView {

    private static final String TAG = SelectableTextView.class.getSimpleName();
    /**
     * The background color of the selection highlight. It stays 0 until setDefaultSelectionColor
     * is called.
     */
    private int defaultSelectionColor;
    /**
     * Scratch array shared by the window-location lookups and the handle position computations.
     * Each of these calls overwrites it, so read its values before the next such call.
     */
    private final int[] tempLocation = new int[2];
    /**
     * Replaced by a new instance each time highlightRange runs, so handle drags always edit the
     * most recently highlighted range.
     */
    private SelectionInfo selectionInfo;
    private SelectionCursorController cursorController;
    private OnCursorStateChangedListener cursorStateListener;
    private OnDoubleClickListener doubleClickListener;
    private GestureDetector gestureDetector;
    /**
     * Parent that already holds this view's scroll listener.
     */
    private ObservableScrollView scrollListenerParent;
    /**
     * Line indices last recorded for each handle by getHysteresisOffset.
     */
    private int startCursorLine = 0;
    private int endCursorLine = 0;

    /**
     * Posted 200 ms after a touch on the parent ends or is cancelled, to make both handles visible
     * again.
     */
    Runnable showCursorsTask = new Runnable() {
        @Override
        public void run() {
            cursorController.showHandles();
        }
    };

    public SelectableTextView(Context context) {
        super(context);
        init(context);
    }

    public SelectableTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public SelectableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public void showSelectedText() {
        Log.e(TAG, "showSelectedText: " + getSelectionInfo().getSelectedText());
    }

    public int getCursorEndPosition() {
        return getSelectionInfo().getEnd();
    }

    public int getCursorStartPosition() {
        return getSelectionInfo().getStart();
    }

    public SelectionInfo getSelectionInfo() {
        return selectionInfo;
    }

    public int getStartCursorLine() {
        // Returns the smaller of the two recorded handle lines, so the result is the upper line
        // even when the handles have crossed.
        if (startCursorLine > endCursorLine) {
            return endCursorLine;
        } else {
            return startCursorLine;
        }
    }

    /**
     * 显示选中整个Gravity点
     */
    private void showSelectionCursors(int x, int y) {
        int offset = getPreciseOffsetForCoords(x, y);
        Log.e(TAG, "showSelectionCursors: " + offset);

        // -1 means no layout exists yet, and nothing is selected.
        if (offset > -1) {
            // Selects up to three characters from the tapped offset, with the end clamped to one
            // before the text length. In a 12-character text, offset 5 gives 5–8, offset 10 gives
            // 10–11, and offset 11 gives end 11, an empty range that is skipped.
            int end = offset + 3;
            if (end >= getText().length()) {
                end = getText().length() - 1;
            }
            if (Math.abs(end - offset) > 0) {
                selectText(offset, end);
            }
        }
    }

    public void setDefaultSelectionColor(int editSelectionColor) {
        this.defaultSelectionColor = editSelectionColor;
    }

    private int getScrollXInternal() {
        // Combines this view's own scroll with the parent ScrollView's scroll, minus the parent's
        // left edge in the window and its left padding. getHysteresisOffset adds the result to its
        // x before querying the layout. Without a ScrollView parent, only this view's own scroll
        // is returned.
        int x = getScrollX();
        if (getParent() instanceof ScrollView) {
            ScrollView parent = ((ScrollView) getParent());
            int evilGlobalNumber = parent.getScrollX();
            x += evilGlobalNumber;
            parent.getLocationInWindow(tempLocation);
            x -= tempLocation[0];
            x -= parent.getPaddingLeft();
        }
        return x;
    }

    private int getScrollYInternal() {
        int y = getScrollY();
        // Account for the parent ScrollView's scroll and its position in the window.
        if (getParent() instanceof ScrollView) {
            // Unlike the x version, the parent's top padding is not subtracted here.
            int evilGlobalNumber = ((ScrollView) getParent()).getScrollY();
            y += evilGlobalNumber;
            ((ScrollView) getParent()).getLocationInWindow(tempLocation);
            y -= tempLocation[1];
        }
        return y;
    }

    /**
     * Compute the start handle position {@link CursorHandle#updateWindowPosition}
     */
    private void computeStartHandlePosition(int offset, int scrollX, int scrollY, int[] dest) {
        // As to the start cursor, we use the position of start. The left bottom
        // of the cursor
        // is intersects the point of start.
        if (offset < getText().length()) {
            Layout layout = getLayout();
            if (layout != null) {
                // If the offset is the last character of its line (the next offset opens a new
                // line) and lies exactly at the line's right edge, the handle is placed at the
                // start of the next line instead. isLineStart is safe to call here because the
                // layout was checked.
                int nextCharacterOffset = offset + 1;
                if (isLineStart(nextCharacterOffset)) {
                    float horizontalPos = layout.getPrimaryHorizontal(offset);
                    float lineRight = layout.getLineRight(layout.getLineForOffset(offset));
                    if (horizontalPos == lineRight) {
                        offset = nextCharacterOffset;
                    }
                }
            }
        }
        computeCursorPosition(offset, scrollX, scrollY, dest);
    }

    /**
     * Compute the end handle position {@link CursorHandle#updateWindowPosition}
     */
    private void computeEndHandlePosition(int offset, int scrollX, int scrollY, int[] dest) {
        Layout layout;
        // When the offset opens a line and is above zero, the end handle goes to the right edge
        // and bottom of the previous line, where the selected text ends, rather than to the start
        // of the next line.
        if (offset > 0 && (layout = getLayout()) != null && isLineStart(offset)) {
            int line = layout.getLineForOffset(offset - 1);
            float f = layout.getLineRight(line);
            int lineBottom = layout.getLineBottom(line);
            dest[0] = (int) f - scrollX;
            dest[1] = lineBottom - scrollY;
            return;
        }
        computeCursorPosition(offset, scrollX, scrollY, dest);
    }

    /**
     * 点击预备重新增加选中区域的时候调整下offset, 让其处于上下游之间
     */
    private int adjustOffset(int offset) {
        // Only offsets strictly inside the text are adjusted. Offset 0 and the text length are
        // returned unchanged.
        if (offset < getText().length() && offset > 0) {
            Layout layout = getLayout();
            if (layout == null) {
                return offset;
            }
            int horizontalPos = (int) layout.getPrimaryHorizontal(offset);
            float lineRight = layout.getLineRight(layout.getLineForOffset(offset));
            // Half the distance from the offset's x to its line's right edge. When this truncates
            // to 0, the offset is within one pixel of the edge and moves to the next character.
            // For example, x 300 and edge 301 give (301-300)/2 = 0, so the offset is incremented.
            int lineHalfRight = ((int) lineRight - horizontalPos) / 2;
            if (lineHalfRight != 0) {
                return offset;
            } else {
                offset++;
            }
        }
        return offset;
    }

    /**
     * 获得真实有效的偏移量
     *
     * @param x              当前的X坐标
     * @param y              当前的Y坐标
     * @param previousOffset 上一个offset
     * @param handle         当前的handle
     */
    private int getHysteresisOffset(int x, int y, int previousOffset, CursorHandle handle) {
        Log.e(TAG, "getHysteresisOffset(): " + "x:" + String.valueOf(x));
        Log.e(TAG, "getHysteresisOffset(): " + "y:" + String.valueOf(y));
        Log.e(TAG, "getHysteresisOffset(): " + "previousOffset:" + String.valueOf(previousOffset));


        Layout layout = getLayout();
        if (layout == null) {
            return -1;
        }
        // The incoming coordinates are shifted by the parent-aware scroll values before they are
        // used as layout coordinates.
        y += getScrollYInternal();
        x += getScrollXInternal();
        final int currentLine = getLayout().getLineForVertical(y);
        // Use the character before the previous offset for hysteresis.
        if (isLineStart(previousOffset)) {
            // If the previous offset opens a line and x is past the midpoint between the preceding
            // character and the current line's right edge, the previous offset steps back onto the
            // earlier line. For example, a preceding character at 200 and an edge at 300 give a
            // midpoint of 250, so x 260 steps back.
            int horizontalPos = (int) layout.getPrimaryHorizontal(previousOffset - 1);
            int lineRight = (int) layout.getLineRight(currentLine);
            int halfLine = (lineRight - horizontalPos) / 2;
            lineRight = lineRight - halfLine;
            if (x > lineRight) {
                previousOffset--;
            }
        }
        final int previousLine = layout.getLineForOffset(previousOffset);
        // Include half line height of the line as hysteresis
        final int top = layout.getLineTop(previousLine);
        final int bottom = layout.getLineBottom(previousLine);
        final int halfLineHeight = (bottom - top) / 2;
        int line = currentLine;
        // Moving one line down or up takes effect only once the touch is at least half a line
        // height beyond the previous line. For a line from 100 to 140 (half height 20), y 155
        // stays on that line and y 165 moves on. Jumps of two or more lines are taken directly.
        if (currentLine == previousLine + 1 && (y - bottom) < halfLineHeight) {
            line = previousLine;
        } else if (currentLine == previousLine - 1 && (top - y) < halfLineHeight) {
            line = previousLine;
        }
        int offset = layout.getOffsetForHorizontal(line, x);
        // Bounding the offset below length-1 keeps nextCharacterOffset inside the text. A touch
        // right of the midpoint before a line break, or a zero gap, moves the offset to the start
        // of the next line and advances the recorded line with it.
        if (offset < getText().length() - 1) {
            int nextCharacterOffset = offset + 1;
            if (isLineStart(nextCharacterOffset)) {
                int horizontalPos = (int) layout.getPrimaryHorizontal(offset);
                int lineRight = (int) layout.getLineRight(line);
                int halfLine = (lineRight - horizontalPos) / 2;
                lineRight = lineRight - halfLine;
                if (x > lineRight || halfLine == 0) {
                    // new Offset +1
                    offset = nextCharacterOffset;
                    line += 1;
                }
            }
        }
        // Besides returning the offset, records the resolved line for this handle type, which
        // getStartCursorLine reads.
        if (handle.getHandleType() == SelectionCursorController.START_HANDLE) {
            startCursorLine = line;
        } else if (handle.getHandleType() == SelectionCursorController.END_HANDLE) {
            endCursorLine = line;
        }
        return offset;
    }

    private void computeCursorPosition(int offset, int scrollX, int sC, int[] dest) {
        // Reset the Position to detect if there is layout.
        dest[1] = dest[0] = -1;
        Layout layout = getLayout();
        if (layout != null) {
            int line = layout.getLineForOffset(offset);
            // Line bottom is equal to the line start.
            int lineBottom = layout.getLineBottom(line);
            // x is the offset's primary horizontal position and y the bottom of its line, both
            // relative to the scroll passed in. The handle's hotspot is placed on this point.
            dest[0] = (int) layout.getPrimaryHorizontal(offset) - scrollX;
            dest[1] = lineBottom - sC;
        }
    }

    private void init(final Context context) {
        selectionInfo = new SelectionInfo();
        cursorController = new SelectionCursorController();
        // The controller listens for touch-mode changes, so the selection is hidden when the
        // device leaves touch mode.
        ViewTreeObserver observer = getViewTreeObserver();
        if (observer != null) {
            observer.addOnTouchModeChangeListener(cursorController);
        }
        // The detector only receives events forwarded by the parent's touch listener set in
        // onAttachedToWindow. Double taps are therefore recognized only when the parent is an
        // ObservableScrollView.
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDoubleTap(MotionEvent e) {
                Log.e(TAG, "onDoubleTap");

                // Clears any current selection and returns the handles to their uncrossed
                // drawables and hotspots before the new selection is made.
                hideCursors();
                cursorController.resetHandles();
                final int x = (int) e.getX();
                // The event comes from the parent, so y is shifted by the parent's scroll. The
                // cast requires an ObservableScrollView parent. For example, a tap at y 40 with
                // the parent scrolled by 500 is looked up at layout y 540.
                final int y = (int) (e.getY() + ((ObservableScrollView) getParent()).getScrollY());

                showSelectionCursors(x, y);
                if (doubleClickListener != null) {
                    doubleClickListener.onDoubleClick(SelectableTextView.this);
                }

                return true;
            }
        });
    }

    private boolean isLineStart(int offset) {
        // True when the offset's line is exactly one past the previous character's line, and false
        // for offset 0. getLayout() is dereferenced directly, so a layout must exist.
        return offset > 0 && getLayout().getLineForOffset(offset) == getLayout().getLineForOffset(offset - 1) + 1;
    }

    public void highlightRange(int color, int offset, int count, int timeToClean) {
        // The end is clamped to one before the text length, and the call returns early if the
        // range runs past the text or ends up empty. With length 10, offset 7 and count 3 give
        // rangeEnd 10, clamped to 9, so 7–9 is highlighted. Offset 9 and count 1 give end 9, equal
        // to the offset, so nothing is highlighted.
        int rangeEnd = offset + count;
        int end = rangeEnd;
        if (rangeEnd >= getText().length()) {
            end = getText().length() - 1;
        }
        if (rangeEnd > getText().length() || end <= offset) {
            return;
        }
        // The span is applied only if getText() is Spannable. Otherwise SelectionInfo keeps no
        // text, and applySpan and removeSpan do nothing.
        selectionInfo = new SelectionInfo(getText(), new BackgroundColorSpan(color), offset, end);
        selectionInfo.applySpan();
        scheduleSelectionRemoval(selectionInfo, timeToClean);
    }

    public void hideCursors() {
        cursorController.hide();
    }

    public void removeSelectionHighlight() {
        selectionInfo.removeSpan();
    }

    public int getSelectedSpaceCount() {
        CharSequence charSequence = getSelectionInfo().getSelectedText();
        int spaceCount = 0;

        // Spaces and line feeds are counted together, one each.
        for (int i = 0; i < charSequence.length(); i++) {
            if (charSequence.charAt(i) == (char) 32)
                spaceCount++;

            if (charSequence.charAt(i) == (char) 10)
                spaceCount++;
        }

        Log.e(TAG, "showSelectedTextSpaceNumber: " + String.valueOf(spaceCount));

        return spaceCount;
    }

    /**
     * Registers scroll and touch listeners on the parent ObservableScrollView.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (getParent() instanceof ObservableScrollView) {
            // The scroll listener is added only when the parent differs from the one already
            // recorded, so re-attaching under the same parent does not register a second listener.
            if (scrollListenerParent != getParent()) {
                scrollListenerParent = (ObservableScrollView) getParent();
                scrollListenerParent.addOnScrollChangedListener(new OnScrollChangedListener() {
                    @Override
                    public void onScrollChanged(ObservableScrollView who, int l, int t, int oldl, int oldt) {
                        cursorController.updateHandlePositions();
                    }
                });
            }

            ((ObservableScrollView) getParent()).setOnTouchListener(new OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Every touch on the parent goes to the double-tap detector first. Returning
                    // false leaves the event to the scroll view's own handling, so scrolling keeps
                    // working.
                    gestureDetector.onTouchEvent(event);
                    Log.e(TAG, "ObservableScrollView : " + event.getAction());
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            // Handles are hidden while a finger is down and re-shown 200 ms after
                            // up or cancel. hideHandles only changes visibility, so the selection
                            // and its highlight stay in place.
                            cursorController.hideHandles();
                            break;
                        case MotionEvent.ACTION_UP:
                            postDelayed(showCursorsTask, 200);
                            break;
                        case MotionEvent.ACTION_CANCEL:
                            postDelayed(showCursorsTask, 200);
                            break;
                        default:
                            break;
                    }
                    return false;
                }
            });
        }
    }

    public int getOffsetForCoords(int x, int y) {
        Layout layout = getLayout();
        if (layout == null) {
            return -1;
        }

        // Coordinates are in layout space. Returns -1 when no layout exists.
        int line = layout.getLineForVertical(y);
        int offset = layout.getOffsetForHorizontal(line, x);
        return offset;
    }

    public int getPreciseOffsetForCoords(int x, int y) {
        Layout layout = getLayout();
        if (layout != null) {
            int line = layout.getLineForVertical(y);
            int offset = layout.getOffsetForHorizontal(line, x);

            // getOffsetForHorizontal returns the nearest character boundary, which can lie right
            // of x. In that case the offset moves one character left. For example, boundaries at
            // 100 and 120 with x 115 give 120, which moves back to the offset at 100.
            int offsetLineLeft = (int) layout.getPrimaryHorizontal(offset);
            if (offsetLineLeft > x) {
                offset = layout.getOffsetToLeftOf(offset);
            }
            return offset;
        }
        // Reached only without a layout, so this returns -1.
        return getOffsetForCoords(x, y);
    }

    /**
     * A CursorController instance can be used to control a cursor in the text.
     * It is not used outside of {@link com.tordenia.ui.TextSelected.SelectableTextView}.
     */
    private class SelectionCursorController implements ViewTreeObserver.OnTouchModeChangeListener {

        /**
         * Handle types, returned by CursorHandle.getHandleType and checked in getHysteresisOffset.
         */
        public static final int START_HANDLE = 1;
        public static final int END_HANDLE = 2;
        // The cursor controller images
        private CursorHandle mStartHandle, mEndHandle;

        // Whether selection anchors are active
        private boolean mIsShowing;

        public SelectionCursorController() {
            mStartHandle = new CursorHandle(this, START_HANDLE);
            mEndHandle = new CursorHandle(this, END_HANDLE);
        }

        public void showHandles() {
            mStartHandle.setVisibility(VISIBLE);
            mEndHandle.setVisibility(VISIBLE);
        }

        public void updateHandleDrawables() {
            // When the start offset has passed the end, the handles swap drawables and hotspots so
            // the left handle still looks and anchors like a start handle. A hotspot y equal to
            // the cursor height places the popup that far above the text point, and 0 places it
            // from the point downward.
            if (getSelectionInfo().getStart() > getSelectionInfo().getEnd()) {
                mStartHandle.setHotspotY(0);
                mEndHandle.setHotspotY(mEndHandle.getCursorHeight());
                mStartHandle.mDrawable = getResources().getDrawable(R.drawable.feeling_wall_lyrics_select_cursor_end);
                mEndHandle.mDrawable = getResources().getDrawable(R.drawable.feeling_wall_lyrics_select_cursor_start);
            } else {
                mStartHandle.setHotspotY(mStartHandle.getCursorHeight());
                mEndHandle.setHotspotY(0);
                mStartHandle.mDrawable = getResources().getDrawable(R.drawable.feeling_wall_lyrics_select_cursor_start);
                mEndHandle.mDrawable = getResources().getDrawable(R.drawable.feeling_wall_lyrics_select_cursor_end);
            }
            mStartHandle.invalidate();
            mEndHandle.invalidate();
            // Positions are recomputed because the hotspots may have just changed.
            updateHandlePositions();
        }

        public void hide() {
            // Acts only while a selection is showing. It removes the highlight, dismisses both
            // popups and notifies the listener once.
            if (mIsShowing) {
                removeSelectionHighlight();
                mStartHandle.hide();
                mEndHandle.hide();
                mIsShowing = false;
                if (cursorStateListener != null) {
                    cursorStateListener.onCursorsHidden(SelectableTextView.this);
                }
            }
        }

        public void hideHandles() {
            // Only the handle views become invisible. Unlike hide, the popups stay open and the
            // selection stays active.
            mStartHandle.setVisibility(INVISIBLE);
            mEndHandle.setVisibility(INVISIBLE);
        }

        public void resetHandles() {
            // Restores the uncrossed state: the start handle sits above its point with the start
            // drawable, and the end handle sits below with the end drawable.
            mStartHandle.setHotspotY(mStartHandle.getCursorHeight());
            mEndHandle.setHotspotY(0);
            mStartHandle.mDrawable = getResources().getDrawable(R.drawable.feeling_wall_lyrics_select_cursor_start);
            mEndHandle.mDrawable = getResources().getDrawable(R.drawable.feeling_wall_lyrics_select_cursor_end);

            mStartHandle.invalidate();
            mEndHandle.invalidate();
        }

        /**
         * Show the cursor controls
         * {@link SelectionCursorController#updateHandlePositions}
         */
        public void showSelection(int start, int end) {
            // The range is normalized so the lower offset gets the start handle whatever the
            // argument order.
            final int sdStart = Math.min(start, end);
            final int sdEnd = Math.max(start, end);
            final int[] coords = tempLocation;
            // Uses only this view's own scroll. show adds the view's window location itself.
            final int sC = getScrollY();
            final int scrollX = getScrollX();

            final int startOffset = adjustOffset(sdStart);
            computeStartHandlePosition(startOffset, scrollX, sC, coords);
            mStartHandle.show(coords[0], coords[1]);
            // After show, coords holds the popup's window position written into tempLocation. The
            // call runs for its side effect of recording startCursorLine, and its returned offset
            // is discarded.
            getHysteresisOffset(coords[0] + mStartHandle.mHotspotX,
                    coords[1] + mStartHandle.mHotspotY, startOffset, mStartHandle);
            final int endOffset = adjustOffset(sdEnd);
            computeEndHandlePosition(endOffset, scrollX, sC, coords);
            mEndHandle.show(coords[0], coords[1]);
            // Likewise records endCursorLine. The returned offset is not used.
            getHysteresisOffset(coords[0] + mEndHandle.mHotspotX,
                    coords[1] + mEndHandle.mHotspotY, endOffset, mEndHandle);
            mIsShowing = true;
            // highlightRange replaces selectionInfo with this range, so later drags start from
            // these offsets. Its timeout of -1 keeps the highlight until it is removed explicitly.
            highlightSelection(startOffset, endOffset);
            if (cursorStateListener != null) {
                cursorStateListener.onCursorsShown(SelectableTextView.this);
            }
        }

        /**
         * updates the handle positions using the prevoious dest
         * {@link SelectionCursorController#showSelection}
         */
        public void updateHandlePositions() {
            if (!mIsShowing) {
                return;
            }
            int oldSelStart = getSelectionInfo().getStart();
            int oldSelEnd = getSelectionInfo().getEnd();
            final int sdStart = Math.min(oldSelStart, oldSelEnd);
            final int sdEnd = Math.max(oldSelStart, oldSelEnd);

            // If the handles have crossed, the lower offset belongs to the end handle, so each
            // handle is moved to the offset it actually marks. With start 20 and end 8, sdStart 8
            // does not equal oldSelStart, so mEndHandle gets the start position and mStartHandle
            // gets the end position.
            final CursorHandle shHandle = sdStart == oldSelStart ? mStartHandle : mEndHandle;
            final CursorHandle ehHandle = sdEnd == oldSelEnd ? mEndHandle : mStartHandle;
            final int[] coords = tempLocation;
            // Parent-aware scroll values are used because this also runs on every parent scroll.
            final int scrollY = getScrollYInternal();
            final int scrollX = getScrollXInternal();

            computeStartHandlePosition(sdStart, scrollX, scrollY, coords);
            shHandle.updateWindowPosition(coords[0], coords[1]);
            computeEndHandlePosition(sdEnd, scrollX, scrollY, coords);
            ehHandle.updateWindowPosition(coords[0], coords[1]);
        }

        /**
         * Called when a  cursor handle is clicked and ready to move
         *
         * @param cursorHandle current cursor handle
         * @param localX       coordinate X of the {@link SelectableTextView}
         * @param localY       coordinate Y of the {@link SelectableTextView}
         */
        public void onHandleMoved(CursorHandle cursorHandle, int localX, int localY, int oldX, int oldY) {
            if (!mIsShowing) {
                return;
            }
            int currentOffset;
            // Each handle keeps editing its own end of the SelectionInfo even after crossing the
            // other. getSelectedText and applySpan use min and max, so the range stays ordered.
            if (cursorHandle == mStartHandle) {
                currentOffset = getSelectionInfo().getStart();
            } else {
                currentOffset = getSelectionInfo().getEnd();
            }
            Log.e(TAG, "updatePosition " + "X: " + localX + " ," + "Y: " + localY);
            // localX and localY are the hotspot's raw screen position, and getHysteresisOffset
            // shifts them by the internal scroll.
            int offset = getHysteresisOffset(localX, localY, currentOffset, cursorHandle);
            if (offset != currentOffset) {
                if (cursorHandle == mStartHandle) {
                    getSelectionInfo().setStart(offset);
                } else {
                    getSelectionInfo().setEnd(offset);
                }
                Log.e(TAG, "updatePosition " + "offset: " + offset);

                getSelectionInfo().applySpan();
            }

            // The popup first follows the finger. updateHandleDrawables then recomputes both
            // handle positions from the stored offsets through updateHandlePositions.
            cursorHandle.updateWindowPosition(localX, localY);
            updateHandleDrawables();

            if (cursorStateListener != null) {
                cursorStateListener.onCursorPositionChanged(SelectableTextView.this, localX, localY, oldX, oldY);
            }
        }

        /**
         * The selected region, set the highlights span
         */
        private void highlightSelection(int startOffset, int endOffset) {
            // A negative delay means no timer ever removes this highlight.
            highlightRange(defaultSelectionColor, Math.min(startOffset, endOffset), Math.abs(endOffset - startOffset), -1);
        }

        @Override
        public void onTouchModeChanged(boolean isInTouchMode) {
            // Leaving touch mode clears the selection entirely.
            if (!isInTouchMode) {
                hide();
            }
        }

    }

    /**
     * CursorHandle is the cursor item, which can help us to change the handle
     * and positioning
     * <p/>
     * There are two cursor item
     */
    private class CursorHandle extends View {
        // 该position标识该CursorHandle的位置和类型
        private int mCursorStartOrEnd;

        /**
         * Swapped by updateHandleDrawables and resetHandles when the handles cross or reset.
         * onDraw always draws the current one.
         */
        public Drawable mDrawable;
        private final PopupWindow mContainer;
        private int mWidth;
        private int mHeight;
        private SelectionCursorController mController;
        private int mCursorHeight;
        private int mHotspotX;
        private int mHotspotY;

        //for move the offset position
        private int mAdjustX;
        private int mAdjustY;
        private int mOldX, mOldY;
        private boolean mIsDragging;

        public CursorHandle(SelectionCursorController controller, int position) {
            super(SelectableTextView.this.getContext());
            mCursorStartOrEnd = position;

            mController = controller;
            if (mCursorStartOrEnd == SelectionCursorController.START_HANDLE) {
                mDrawable = getResources().getDrawable(R.drawable.feeling_wall_lyrics_select_cursor_start);
            } else if (mCursorStartOrEnd == SelectionCursorController.END_HANDLE) {
                mDrawable = getResources().getDrawable(R.drawable.feeling_wall_lyrics_select_cursor_end);
            }

            mContainer = new PopupWindow(CursorHandle.this);
            // Clipping is disabled so the popup may extend past the screen edge.
            mContainer.setClippingEnabled(false);
            mHeight = mDrawable.getIntrinsicHeight();
            mWidth = mDrawable.getIntrinsicWidth();

            mContainer.setWidth(mWidth);
            mContainer.setHeight(mHeight);

            Rect rect = new Rect();
            // The cursor height is the drawable height plus the measured height of sample text in
            // this view's paint. A start handle uses it as its hotspot y.
            SelectableTextView.this.getPaint().getTextBounds("text", 0, 4, rect);
            int height = rect.height();
            rect.width();
            mCursorHeight = height + mHeight;
            // The handle is centered horizontally on its text point.
            mHotspotX = mWidth / 2;

            mHotspotY = mCursorStartOrEnd == SelectionCursorController.START_HANDLE ? mCursorHeight : 0;

            invalidate();
        }

        private void updateWindowPosition(int localX, int localY) {

            if (isShowing()) {
                // Moves an already open popup only. Width and height of -1 keep its current size.
                mContainer.update(localX - mHotspotX, localY - mHotspotY, -1, -1);
            }
        }

        public void hide() {
            mIsDragging = false;
            mContainer.dismiss();
        }

        public void show(int localX, int localY) {
            final int[] coords = tempLocation;
            // Converts view-local coordinates to window coordinates by adding this view's window
            // location, then offsets by the hotspot so the hotspot lands on the point.
            SelectableTextView.this.getLocationInWindow(coords);
            coords[0] += localX - mHotspotX;
            coords[1] += localY - mHotspotY;
            mContainer.showAtLocation(SelectableTextView.this,
                    Gravity.NO_GRAVITY, coords[0], coords[1]);
        }

        @Override
        protected void onDraw(Canvas c) {
            mDrawable.setBounds(0, 0, mWidth, mHeight);
            mDrawable.draw(c);
        }

        @Override
        public boolean onTouchEvent(MotionEvent ev) {
            int action = ev.getAction();
            int localX = (int) ev.getRawX();
            int localY = (int) ev.getRawY();
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    // Records where inside the handle the finger landed relative to the hotspot.
                    // Later raw positions plus this offset give the hotspot's screen position
                    // rather than the finger's.
                    mAdjustX = mHotspotX - (int) ev.getX();
                    mAdjustY = mHotspotY - (int) ev.getY();
                    mOldX = localX + mAdjustX;
                    mOldY = localY + mAdjustY;
                    mIsDragging = true;
                    if (cursorStateListener != null) {
                        cursorStateListener.onCursorDragStarted(SelectableTextView.this);
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    int x = localX + mAdjustX;
                    int y = localY + mAdjustY;
                    mController.onHandleMoved(this, x, y, mOldX, mOldY);
                    mOldX = x;
                    mOldY = y;
                    break;
                case MotionEvent.ACTION_UP:
                    // When the drag ends, the handles snap back onto their offsets.
                    mController.updateHandlePositions();
                    break;
                case MotionEvent.ACTION_CANCEL:
                    mIsDragging = false;
                    mController.updateHandlePositions();
                    break;
            }

            // Returning true keeps the move and up events of this gesture coming to the handle.
            return true;
        }

        public int getCursorHeight() {
            return mCursorHeight;
        }

        public int getHandleType() {
            return mCursorStartOrEnd;
        }

        public boolean isShowing() {
            return mContainer.isShowing();
        }

        public void setHotspotY(int hotspotY) {
            this.mHotspotY = hotspotY;
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // The view is sized to the drawable's intrinsic size.
            setMeasuredDimension(mWidth, mHeight);
        }
    }

    /**
     * This method schedules an action to remove the selection highlight
     * after the given delay; a negative delay schedules nothing.
     */
    public void scheduleSelectionRemoval(final SelectionInfo selectionInfo, int timeToClean) {
        if (timeToClean < 0)
            return;
        // Removes the span of the instance passed in, even if the field has been replaced by then.
        postDelayed(new Runnable() {
            public void run() {
                selectionInfo.removeSpan();
            }
        }, timeToClean);
    }

    public void setOnCursorStateChangedListener(OnCursorStateChangedListener cursorStateListener) {
        this.cursorStateListener = cursorStateListener;
    }

    public void setOnDoubleClickListener(OnDoubleClickListener listener) {
        doubleClickListener = listener;
    }

    public void selectText(int start, int end) {
        // Out-of-range or empty input falls back to offsets 0 to 3. For example, selectText(5, 5)
        // selects 0–3, and highlightRange then clamps that for short texts.
        if (start < 0 || start >= getText().length() || end < 0 || end >= getText().length() || start == end) {
            start = 0;
            end = 3;
        }
        cursorController.showSelection(start, end);
    }

    public interface OnCursorStateChangedListener {
        void onCursorsShown(View view);

        void onCursorsHidden(View view);

        void onCursorDragStarted(View view);

        void onCursorPositionChanged(View view, int x, int y, int oldX, int oldY);
    }

    /**
     * 双击回调接口
     */
    public interface OnDoubleClickListener {
        void onDoubleClick(View view);
    }
}
