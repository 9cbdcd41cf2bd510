// Stand-in for the Alibaba cloud media upload listener, written from its callers in this project.
// The stand-in cancels no upload, so it has no cancel notice.
package com.alibaba.sdk.android.media.upload;

import com.alibaba.sdk.android.media.utils.FailReason;

public interface UploadListener {

	void onUploading(UploadTask task);

	void onUploadFailed(UploadTask task, FailReason reason);

	void onUploadComplete(UploadTask task);
}
