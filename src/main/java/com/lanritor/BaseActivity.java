package com.lanritor;

import android.app.Activity;

/**
 * 所有界面的基类
 */
public class BaseActivity extends Activity {

	/**
	 * 是否允许右滑返回；启动页、登录页和各个tab的根界面关闭它。
	 * 这里的界面没有右滑返回，所以这个开关不必记下
	 */
	public void setSwipeBackEnable(boolean enable) {
	}
}
