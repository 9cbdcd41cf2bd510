package com.lanritor.adapter;

import com.lanritor.customview.WheelView;

/**
 *  滚轮改变侦听器
 * 
 */
public interface OnWheelChangedListener {

	/**
	 * 滚轮值发生改变时调用
	 * 
	 * @param wheel
	 * @param oldValue
	 * @param newValue
	 */
	void onChanged(WheelView wheel, int oldValue, int newValue);
}
