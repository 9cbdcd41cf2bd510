// Stand-in for the IM SDK's permission helper, written from its callers in this project. A plain
// stand-in (a device part): reading pictures is allowed at once, so the callback gets onSuccess().
package com.alibaba.wxlib.util;

import android.support.v4.app.Fragment;

public class RequestPermissionUtil {

	public static void requestReadSdCardPermission(Fragment fragment, IWxCallback callback) {
		callback.onSuccess();
	}
}
