// Stand-in for the IM SDK's SysUtil (com.alibaba.wxlib.util.SysUtil), written from its callers in
// this project. There is no separate TCMS service process here.
package com.alibaba.wxlib.util;

import android.app.Application;
import android.content.Context;

public class SysUtil {

	public static void setApplication(Application app) {
	}

	public static boolean isTCMSServiceProcess(Context context) {
		return false;
	}
}
