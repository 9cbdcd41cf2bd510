// Stand-in for the IM SDK's log helper (com.alibaba.mobileim.channel.util.YWLog), written from its
// callers in this project: writes to the Android log.
package com.alibaba.mobileim.channel.util;

import android.util.Log;

public class YWLog {

	public static void d(String tag, String msg) {
		Log.d(tag, msg);
	}
}
