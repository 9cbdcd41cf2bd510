/*
 * Fixes the stopwatch record folder on external storage and creates it, parents included, when the
 * class first loads.
 */
package com.lanritor.helper;

import android.os.Environment;

import java.io.File;

/**秒表计时器记录相关
 * 
 * */
public class TimerHelper {

	public static final String TIMER_SAVE_PATH = Environment
			.getExternalStorageDirectory()
			+ File.separator
			+ "experimentDog"
			+ File.separator + "ex-timer";
	
	static {
		File path = new File(TIMER_SAVE_PATH);
		if (!path.exists()) {
			path.mkdirs();
		}
    }

}
