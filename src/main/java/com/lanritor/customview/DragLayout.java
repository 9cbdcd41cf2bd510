/*
 * Opens and closes the side menu by sliding the second child sideways and switching the first
 * child's visibility, and mStatus records which state was asked for last; both children must exist
 * before open or close is called.
 */
package com.lanritor.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * 侧滑菜单：第一个子View是左侧菜单，第二个是主界面。
 * 打开时主界面向右移开，露出菜单；关闭时回到原位。
 */
public class DragLayout extends FrameLayout {

	public enum Status {
		Open, Close
	}

	public Status mStatus = Status.Close;

	/** 打开时主界面移开的宽度占整个控件的比例 */
	private static final float RANGE = 0.7f;
	/**
	 * Length of an animated slide, in milliseconds.
	 */
	private static final int DURATION = 250;

	public DragLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// The menu starts hidden, which matches the initial Close status.
		getChildAt(0).setVisibility(View.INVISIBLE);
	}

	public void open(boolean animate) {
		getChildAt(0).setVisibility(View.VISIBLE);
		// Width times 0.7: a view 1080 px wide moves the main view 756 px; before layout getWidth
		// is 0, so nothing moves.
		moveMain(getWidth() * RANGE, animate);
		mStatus = Status.Open;
	}

	public void close(boolean animate) {
		moveMain(0, animate);
		// When animating, the menu hides at once while the main view is still sliding back over it
		// for 250 ms.
		getChildAt(0).setVisibility(View.INVISIBLE);
		mStatus = Status.Close;
	}

	private void moveMain(float x, boolean animate) {
		View main = getChildAt(1);
		if (animate) {
			main.animate().translationX(x).setDuration(DURATION).start();
		} else {
			main.setTranslationX(x);
		}
	}
}
