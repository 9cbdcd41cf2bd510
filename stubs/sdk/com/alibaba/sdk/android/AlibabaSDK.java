// Stand-in for the Alibaba cloud SDK entry point (com.alibaba.sdk.android.AlibabaSDK), written
// from its callers in this project. Initialisation always succeeds; the only service is MediaService.
package com.alibaba.sdk.android;

import android.content.Context;

import com.alibaba.sdk.android.callback.InitResultCallback;
import com.alibaba.sdk.android.media.MediaService;

public class AlibabaSDK {

	private static final MediaService mediaService = new MediaService();

	/** Reports success at once, on the calling thread. */
	public static void asyncInit(Context context, InitResultCallback callback) {
		if (callback != null) {
			callback.onSuccess();
		}
	}

	/** The service of that class, or null for a service this stand-in does not have. */
	public static <T> T getService(Class<T> serviceClass) {
		if (serviceClass == MediaService.class) {
			return serviceClass.cast(mediaService);
		}
		return null;
	}
}
