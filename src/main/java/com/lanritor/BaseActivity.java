package com.lanritor;

import android.app.Activity;

/**
 * 所有界面的基类
 */
public class BaseActivity extends Activity {

	private boolean swipeBackEnable = true;

	/**
	 * 是否允许右滑返回；启动页、登录页和各个tab的根界面关闭它
	 */
	public void setSwipeBackEnable(boolean enable) {
		swipeBackEnable = enable;
	}
}
