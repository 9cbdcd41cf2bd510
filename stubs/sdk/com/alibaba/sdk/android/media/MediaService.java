// Stand-in for the Alibaba cloud media (file upload) service, written from its callers in this
// project. Obtained through AlibabaSDK.getService(MediaService.class).
package com.alibaba.sdk.android.media;

public class MediaService {

	public static void enableHttpDNS() {
	}
}
