package com.lanritor.customview;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.lanritor.R;

/**
 * A list whose rows are dragged by their handle (the row's view with id drag_handle): dragged up
 * or down and let go over another row, the list reports drop(from, to); dragged sideways by more
 * than half the list's width, it reports remove(which). The list moves no data itself; the
 * listeners change the adapter's data.
 */
public class DragSortListView extends ListView {

	public interface DropListener {
		void drop(int from, int to);
	}

	public interface RemoveListener {
		void remove(int which);
	}

	private DropListener dropListener;
	private RemoveListener removeListener;
	/** The row being dragged, or INVALID_POSITION. */
	private int dragPos = INVALID_POSITION;
	private View dragView;
	private float downX;
	private float downY;

	public DragSortListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setDropListener(DropListener listener) {
		dropListener = listener;
	}

	public void setRemoveListener(RemoveListener listener) {
		removeListener = listener;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			int x = (int) ev.getX();
			int y = (int) ev.getY();
			int pos = pointToPosition(x, y);
			if (pos != INVALID_POSITION) {
				View row = getChildAt(pos - getFirstVisiblePosition());
				View handle = row.findViewById(R.id.drag_handle);
				if (handle != null) {
					Rect r = new Rect(0, 0, handle.getWidth(), handle.getHeight());
					offsetDescendantRectToMyCoords(handle, r);
					if (r.contains(x, y)) {
						dragPos = pos;
						dragView = row;
						downX = ev.getX();
						downY = ev.getY();
						return true;
					}
				}
			}
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (dragPos == INVALID_POSITION) {
			return super.onTouchEvent(ev);
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_MOVE:
			// The row follows the finger.
			dragView.setTranslationX(ev.getX() - downX);
			dragView.setTranslationY(ev.getY() - downY);
			break;
		case MotionEvent.ACTION_UP:
			endDrag(ev.getX(), ev.getY());
			break;
		case MotionEvent.ACTION_CANCEL:
			endDrag(downX, downY);
			break;
		default:
			break;
		}
		return true;
	}

	private void endDrag(float x, float y) {
		int from = dragPos;
		dragView.setTranslationX(0);
		dragView.setTranslationY(0);
		dragPos = INVALID_POSITION;
		dragView = null;
		if (Math.abs(x - downX) > getWidth() / 2) {
			removeListener.remove(from);
		} else {
			dropListener.drop(from, rowAt(y));
		}
	}

	/** The first shown row whose bottom is below y, or the last shown row. */
	private int rowAt(float y) {
		int count = getChildCount();
		for (int i = 0; i < count; i++) {
			if (y < getChildAt(i).getBottom()) {
				return getFirstVisiblePosition() + i;
			}
		}
		return getLastVisiblePosition();
	}
}
