package com.lanritor.customview;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * A ViewPager inside a scrolling parent (the news list's banner header): while a finger is on it,
 * the parent is kept from taking the touch, so a sideways swipe turns its pages.
 */
public class CurrentScrollViewPager extends ViewPager {

	public CurrentScrollViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		int action = event.getAction();
		if (getParent() != null) {
			getParent().requestDisallowInterceptTouchEvent(action != MotionEvent.ACTION_UP
					&& action != MotionEvent.ACTION_CANCEL);
		}
		return super.dispatchTouchEvent(event);
	}
}
