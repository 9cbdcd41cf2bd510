package com.lanritor.adapter;

import com.lanritor.customview.WheelView;

/**
 * 滚轮滚动
 * 
 */
public interface OnWheelScrollListener {
	/**
	 * 滚动开始
	 * 
	 * @param wheel
	 */
	void onScrollingStarted(WheelView wheel);

	/**
	 * 滚动结束
	 * 
	 * @param wheel
	 */
	void onScrollingFinished(WheelView wheel);
}
