// Stand-in for the IM SDK's alert dialog, written from its callers in this project: its Builder is
// the platform's AlertDialog.Builder.
package com.alibaba.mobileim.fundamental.widget;

import android.app.AlertDialog;
import android.content.Context;

public class WxAlertDialog {

	public static class Builder extends AlertDialog.Builder {

		public Builder(Context context) {
			super(context);
		}
	}
}
