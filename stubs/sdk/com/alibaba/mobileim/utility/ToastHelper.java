// Stand-in for the IM SDK's toast helper, written from its callers in this project.
package com.alibaba.mobileim.utility;

import android.content.Context;
import android.widget.Toast;

public class ToastHelper {

	public static void showToastMsg(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}
}
