package com.melnolin.gPhone.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

/**
 * A list whose rows are moved by a long press and a drag: the row follows the finger, and on
 * release the DropListener hears where it was taken from and where it was dropped.
 */
public class DragAndDropListView extends ListView {

	/**
	 * Told the positions of a drag when the row is let go.
	 */
	public interface DropListener {
		void drop(int from, int to);
	}

	private DropListener dropListener;
	private int dragFrom = INVALID_POSITION;
	private Bitmap dragBitmap;
	private float dragY;
	private float touchOffsetY;
	private final Paint dragPaint = new Paint();

	public DragAndDropListView(Context context) {
		super(context);
		init();
	}

	public DragAndDropListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public DragAndDropListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		dragPaint.setAlpha(180);
		setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				startDrag(view, position);
				return true;
			}
		});
	}

	public void setDropListener(DropListener dropListener) {
		this.dropListener = dropListener;
	}

	private void startDrag(View row, int position) {
		dragFrom = position;
		row.setDrawingCacheEnabled(true);
		dragBitmap = Bitmap.createBitmap(row.getDrawingCache());
		row.setDrawingCacheEnabled(false);
		touchOffsetY = dragY - row.getTop();
		invalidate();
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		dragY = ev.getY();
		if (dragFrom == INVALID_POSITION) {
			return super.onTouchEvent(ev);
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_MOVE:
			invalidate();
			break;
		case MotionEvent.ACTION_UP:
			int to = pointToPosition((int) ev.getX(), (int) ev.getY());
			if (to == INVALID_POSITION) {
				to = ev.getY() < 0 ? getFirstVisiblePosition() : getLastVisiblePosition();
			}
			int from = dragFrom;
			stopDrag();
			if (dropListener != null && to != INVALID_POSITION) {
				dropListener.drop(from, to);
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			stopDrag();
			break;
		default:
			break;
		}
		return true;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		dragY = ev.getY();
		return dragFrom != INVALID_POSITION || super.onInterceptTouchEvent(ev);
	}

	private void stopDrag() {
		dragFrom = INVALID_POSITION;
		if (dragBitmap != null) {
			dragBitmap.recycle();
			dragBitmap = null;
		}
		invalidate();
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (dragBitmap != null) {
			canvas.drawBitmap(dragBitmap, 0, dragY - touchOffsetY, dragPaint);
		}
	}
}
