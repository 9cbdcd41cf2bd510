/*
 * Rows are not kept between passes. Every scroll step or data change runs layoutRows, which parks
 * all children in a recycle list, asks the adapter only for the rows in view plus one beyond each
 * edge, and hands parked views back as convertView. mScrollY and mSelected are the shared state,
 * and moveTo keeps mSelected on the row nearest the scroll. A drag calls moveTo on each touch
 * move; release starts a fling or a snap, whose frames run through mAnimationStep until the
 * Scroller stops, a last snap lands on a row, and endScroll tells the listener. The row height
 * must be known first; ensureRowHeight fixes it once per adapter.
 */
package com.lanritor.wheel;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

/**
 * Written for this project from what the picker dialogs call (not the original widget): a
 * vertical wheel that shows an adapter's rows, scrolls and flings with touch, snaps the row
 * nearest the middle into the middle, and then reports OnEndFlingListener.onEndFling. The row in
 * the middle is the selected one; setSelection(n) makes n selected at once, without a layout pass.
 * All rows are as tall as the first one.
 */
public class TosGallery extends ViewGroup {

	public interface OnEndFlingListener {
		void onEndFling(TosGallery v);
	}

	public static class LayoutParams extends ViewGroup.LayoutParams {
		public LayoutParams(int width, int height) {
			super(width, height);
		}
	}

	private static final int VISIBLE_ROWS = 5;
	private static final int SNAP_DURATION = 200;

	private BaseAdapter mAdapter;
	/**
	 * On a data change the selection is clamped to the new count, e.g. row 30 of a list cut to 28
	 * rows becomes 27, and the rows are rebuilt.
	 */
	private final DataSetObserver mObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			int count = getCount();
			if (mSelected >= count) {
				mSelected = Math.max(0, count - 1);
			}
			// While a finger drags, the scroll is left alone, so the rows do not jump under it.
			if (!mDragging) {
				mScroller.forceFinished(true);
				mScrollY = mSelected * mRowHeight;
			}
			refill();
		}

		@Override
		public void onInvalidated() {
			onChanged();
		}
	};
	private final List<View> mRecycled = new ArrayList<View>();

	/** Row in the middle. */
	private int mSelected;
	/** Scroll in pixels: row i is centred when mScrollY == i * mRowHeight. */
	private int mScrollY;
	/**
	 * 0 until the first row has been measured; layout, touch and the divider lines all stand down
	 * while it is 0.
	 */
	private int mRowHeight;

	private final Scroller mScroller;
	private VelocityTracker mVelocityTracker;
	private final int mTouchSlop;
	private final int mMinFlingVelocity;
	private final int mMaxFlingVelocity;
	private float mDownY;
	private float mLastY;
	private boolean mDragging;
	/** A scroll run is under way that ends with onEndFling. */
	private boolean mSettling;
	private OnEndFlingListener mOnEndFlingListener;
	private final Paint mLinePaint = new Paint();

	public TosGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
		mScroller = new Scroller(context);
		ViewConfiguration config = ViewConfiguration.get(context);
		mTouchSlop = config.getScaledTouchSlop();
		mMinFlingVelocity = config.getScaledMinimumFlingVelocity();
		mMaxFlingVelocity = config.getScaledMaximumFlingVelocity();
		mLinePaint.setColor(0xFFCCCCCC);
		// The divider lines are one density-independent pixel thick, and at least one real pixel.
		mLinePaint.setStrokeWidth(Math.max(1, getResources().getDisplayMetrics().density));
	}

	public void setAdapter(BaseAdapter adapter) {
		// The old adapter is detached so its later changes no longer refill this wheel.
		if (mAdapter != null) {
			mAdapter.unregisterDataSetObserver(mObserver);
		}
		mAdapter = adapter;
		if (mAdapter != null) {
			mAdapter.registerDataSetObserver(mObserver);
		}
		mScroller.forceFinished(true);
		mSettling = false;
		// Parked views came from the old adapter and are dropped so the new one is not handed
		// them; clearing the height lets the new first row set it.
		mRecycled.clear();
		removeAllViewsInLayout();
		mRowHeight = 0;
		mSelected = 0;
		mScrollY = 0;
		refill();
		requestLayout();
	}

	public BaseAdapter getAdapter() {
		return mAdapter;
	}

	public void setOnEndFlingListener(OnEndFlingListener listener) {
		mOnEndFlingListener = listener;
	}

	/** Centres the row at once; onEndFling is not called. */
	public void setSelection(int position) {
		int count = getCount();
		mScroller.forceFinished(true);
		mSettling = false;
		// E.g. 10 with 5 rows gives 4; any position with no rows gives 0. Before the row height is
		// known mScrollY is 0 here, and refill recomputes it.
		mSelected = count > 0 ? Math.max(0, Math.min(position, count - 1)) : 0;
		mScrollY = mSelected * mRowHeight;
		refill();
	}

	public int getSelectedItemPosition() {
		return mSelected;
	}

	private int getCount() {
		return mAdapter == null ? 0 : mAdapter.getCount();
	}

	private View obtainView(int position) {
		View convert = mRecycled.isEmpty() ? null : mRecycled.remove(mRecycled.size() - 1);
		View view = mAdapter.getView(position, convert, this);
		// Rows without layout params get the default, so ensureRowHeight and layoutRows can read
		// their width and height.
		if (view.getLayoutParams() == null) {
			view.setLayoutParams(generateDefaultLayoutParams());
		}
		return view;
	}

	/** The row height comes from the first row: its layout height, else its measured height. */
	private void ensureRowHeight() {
		if (mRowHeight > 0 || getCount() == 0) {
			return;
		}
		// The first row is measured without limits and then parked, so the next obtainView can
		// reuse it.
		View first = obtainView(0);
		int height = first.getLayoutParams().height;
		if (height <= 0) {
			first.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
					MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
			height = first.getMeasuredHeight();
		}
		// A row that reports no height falls back to 40dp.
		mRowHeight = height > 0 ? height : (int) (40 * getResources().getDisplayMetrics().density);
		mRecycled.add(first);
	}

	private void refill() {
		int oldHeight = mRowHeight;
		ensureRowHeight();
		// When the height has just been found, the scroll computed with a height of 0 is redone
		// and a new measure is requested, since the wheel is five rows tall.
		if (mRowHeight != oldHeight) {
			mScrollY = mSelected * mRowHeight;
			requestLayout();
		}
		layoutRows();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		ensureRowHeight();
		int rowHeight = mRowHeight > 0 ? mRowHeight
				: (int) (40 * getResources().getDisplayMetrics().density);
		int width = MeasureSpec.getSize(widthMeasureSpec);
		if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED) {
			// With no width given, the wheel is as wide as three rows are tall.
			width = rowHeight * 3 + getPaddingLeft() + getPaddingRight();
		}
		// E.g. rows of 100 px and no padding ask for 500; under AT_MOST 400 the wheel gets 400 and
		// shows fewer rows.
		int height = rowHeight * VISIBLE_ROWS + getPaddingTop() + getPaddingBottom();
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		int heightSize = MeasureSpec.getSize(heightMeasureSpec);
		if (heightMode == MeasureSpec.EXACTLY) {
			height = heightSize;
		} else if (heightMode == MeasureSpec.AT_MOST) {
			height = Math.min(height, heightSize);
		}
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// A layout during a drag or an animation keeps the current scroll instead of jumping back
		// to the selected row.
		if (!mDragging && mScroller.isFinished()) {
			mScrollY = mSelected * mRowHeight;
		}
		layoutRows();
	}

	/** Top of the row that sits in the middle when it is centred. */
	private int middleTop() {
		// E.g. height 500, no padding, rows of 100: the middle row's top is 200.
		return getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom() - mRowHeight) / 2;
	}

	/** Rebuilds the visible rows for the current scroll, reusing the views it takes down. */
	private void layoutRows() {
		for (int i = 0; i < getChildCount(); i++) {
			mRecycled.add(getChildAt(i));
		}
		removeAllViewsInLayout();
		int count = getCount();
		if (count == 0 || mRowHeight == 0 || getHeight() == 0) {
			// Invalidating even here clears any rows drawn before.
			invalidate();
			return;
		}
		int width = getWidth() - getPaddingLeft() - getPaddingRight();
		int middleTop = middleTop();
		// E.g. scroll 300, middle top 200, height 500, rows of 100: rows 0 to 7 at most are built,
		// and row 3 sits at top 200, centred.
		int first = Math.max(0, (mScrollY - middleTop) / mRowHeight - 1);
		int last = Math.min(count - 1, (mScrollY - middleTop + getHeight()) / mRowHeight + 1);
		for (int i = first; i <= last; i++) {
			View row = obtainView(i);
			ViewGroup.LayoutParams lp = row.getLayoutParams();
			addViewInLayout(row, -1, lp, true);
			// An explicit width or MATCH_PARENT is exact, anything else fits within the inner
			// width; the height is always the row height.
			int widthSpec = lp.width > 0 ? MeasureSpec.makeMeasureSpec(lp.width, MeasureSpec.EXACTLY)
					: MeasureSpec.makeMeasureSpec(width, lp.width == LayoutParams.MATCH_PARENT
							? MeasureSpec.EXACTLY : MeasureSpec.AT_MOST);
			row.measure(widthSpec, MeasureSpec.makeMeasureSpec(mRowHeight, MeasureSpec.EXACTLY));
			int top = middleTop + i * mRowHeight - mScrollY;
			int left = getPaddingLeft() + (width - row.getMeasuredWidth()) / 2;
			row.layout(left, top, left + row.getMeasuredWidth(), top + mRowHeight);
			// Rows fade as they move away from the middle.
			float distance = Math.abs(top - middleTop) / (float) (2 * mRowHeight);
			// One row from the middle: distance 100/200 = 0.5, alpha 0.7; two or more rows away:
			// 0.4.
			row.setAlpha(1f - 0.6f * Math.min(1f, distance));
		}
		invalidate();
	}

	private int maxScroll() {
		// The largest scroll centres the last row; it is 0 with no rows.
		return Math.max(0, getCount() - 1) * mRowHeight;
	}

	private void moveTo(int scrollY) {
		mScrollY = Math.max(0, Math.min(scrollY, maxScroll()));
		if (mRowHeight > 0) {
			// The selection follows the nearest row: scroll 250 with rows of 100 rounds 2.5 up to
			// row 3.
			mSelected = Math.max(0, Math.min(Math.round(mScrollY / (float) mRowHeight), getCount() - 1));
		}
		layoutRows();
	}

	private void smoothScrollTo(int scrollY) {
		mSettling = true;
		// When the wheel is already there, the run ends at once, so the listener still hears of
		// it.
		if (scrollY == mScrollY) {
			endScroll();
		} else {
			mScroller.startScroll(0, mScrollY, 0, scrollY - mScrollY, SNAP_DURATION);
			animateScroll();
		}
	}

	private void snap() {
		smoothScrollTo(mSelected * mRowHeight);
	}

	private void fling(int velocityY) {
		mSettling = true;
		// The Scroller works out where a free fling stops between 0 and maxScroll; that stop then
		// moves to the nearest row, e.g. 347 with rows of 100 becomes 300.
		mScroller.fling(0, mScrollY, 0, velocityY, 0, 0, 0, maxScroll());
		// End the fling on a row boundary.
		int row = Math.round(mScroller.getFinalY() / (float) mRowHeight);
		mScroller.setFinalY(Math.max(0, Math.min(row * mRowHeight, maxScroll())));
		animateScroll();
	}

	/** One animation frame of a fling or a snap. */
	private final Runnable mAnimationStep = new Runnable() {
		public void run() {
			// Each frame moves the rows and posts the next one until the Scroller stops.
			if (mScroller.computeScrollOffset()) {
				moveTo(mScroller.getCurrY());
				postOnAnimation(this);
			} else if (mSettling && !mDragging) {
				if (mScrollY != mSelected * mRowHeight) {
					snap();
				} else {
					endScroll();
				}
			}
		}
	};

	private void animateScroll() {
		// Dropping a pending frame first keeps a single chain of frames running.
		removeCallbacks(mAnimationStep);
		postOnAnimation(mAnimationStep);
	}

	private void endScroll() {
		mSettling = false;
		if (mOnEndFlingListener != null) {
			mOnEndFlingListener.onEndFling(this);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// With no rows or no height the touch is not consumed and goes to the parent.
		if (getCount() == 0 || mRowHeight == 0) {
			return false;
		}
		if (mVelocityTracker == null) {
			mVelocityTracker = VelocityTracker.obtain();
		}
		mVelocityTracker.addMovement(ev);
		float y = ev.getY();
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// A touch stops any fling or snap at once, leaving the wheel where it is.
			mScroller.forceFinished(true);
			removeCallbacks(mAnimationStep);
			mDownY = y;
			mLastY = y;
			mDragging = false;
			break;
		case MotionEvent.ACTION_MOVE:
			// Moves within the touch slop stay a tap.
			if (!mDragging && Math.abs(y - mDownY) > mTouchSlop) {
				mDragging = true;
				mLastY = y;
				if (getParent() != null) {
					// Once dragging, a scrolling parent can no longer take over the gesture.
					getParent().requestDisallowInterceptTouchEvent(true);
				}
			}
			if (mDragging) {
				// A finger moving up lowers y and raises the scroll, bringing later rows up.
				moveTo(mScrollY + Math.round(mLastY - y));
				mLastY = y;
			}
			break;
		case MotionEvent.ACTION_UP:
			if (mDragging) {
				mDragging = false;
				// Pixels per second, capped at the system maximum; slower releases snap instead of
				// flinging.
				mVelocityTracker.computeCurrentVelocity(1000, mMaxFlingVelocity);
				int velocity = (int) mVelocityTracker.getYVelocity();
				if (Math.abs(velocity) > mMinFlingVelocity) {
					// The scroll runs against the finger's direction, hence the sign.
					fling(-velocity);
				} else {
					snap();
				}
			} else {
				// A tap brings the tapped row to the middle.
				int row = Math.round((y - middleTop() - mRowHeight / 2f + mScrollY) / mRowHeight);
				row = Math.max(0, Math.min(row, getCount() - 1));
				smoothScrollTo(row * mRowHeight);
			}
			recycleVelocityTracker();
			break;
		case MotionEvent.ACTION_CANCEL:
			// A cancelled gesture snaps to the nearest row, which also ends with onEndFling.
			mDragging = false;
			snap();
			recycleVelocityTracker();
			break;
		}
		return true;
	}

	private void recycleVelocityTracker() {
		if (mVelocityTracker != null) {
			mVelocityTracker.recycle();
			mVelocityTracker = null;
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (mRowHeight > 0) {
			// Lines above and below the selected row.
			int top = middleTop();
			canvas.drawLine(0, top, getWidth(), top, mLinePaint);
			canvas.drawLine(0, top + mRowHeight, getWidth(), top + mRowHeight, mLinePaint);
		}
	}

	@Override
	protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
		// Rows span the width and wrap their height, which ensureRowHeight then measures.
		return new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
	}
}
