// Stand-in for the Alibaba cloud media (file upload) service, written from its callers in this
// project. Obtained through AlibabaSDK.getService(MediaService.class). The app's backend stand-in
// hosts the files: an upload posts the file there (media/upload) and answers the URL it is served
// at. The listener is called on the uploading thread (the callers upload from a worker thread).
package com.alibaba.sdk.android.media;

import android.util.Base64;

import com.alibaba.mobileim.BackendLink;
import com.alibaba.sdk.android.media.upload.UploadListener;
import com.alibaba.sdk.android.media.upload.UploadTask;
import com.alibaba.sdk.android.media.utils.FailReason;

import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

public class MediaService {

	/** HTTP DNS is a network detail the stand-in has no use for. */
	public static void enableHttpDNS() {
	}

	public void upload(File file, String namespace, UploadListener listener) {
		UploadTask task = new UploadTask(file);
		listener.onUploading(task);
		JSONObject data = null;
		try {
			String content = Base64.encodeToString(Files.readAllBytes(file.toPath()), Base64.NO_WRAP);
			data = BackendLink.dataObject(BackendLink.post("media/upload", "namespace", namespace,
					"fileName", file.getName(), "content", content));
		} catch (IOException e) {
			e.printStackTrace();
		}
		if (data == null || data.optString("url").length() == 0) {
			listener.onUploadFailed(task, new FailReason("上传失败：" + file.getName()));
			return;
		}
		task.getResult().url = data.optString("url");
		listener.onUploadComplete(task);
	}
}
