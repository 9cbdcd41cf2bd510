// Stand-in for the QR scanner library's toast helper (com.zxingtest.zxing.tools.ToastUtil),
// written from its callers in this project: a short toast.
package com.zxingtest.zxing.tools;

import android.content.Context;
import android.widget.Toast;

public class ToastUtil {

	public static void showShort(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}
}
