// Stand-in for the Alibaba cloud media (file upload) service, written from its callers in this
// project. Obtained through AlibabaSDK.getService(MediaService.class). An upload copies the file into
// the app's files folder under media/<namespace>/ and answers that copy's file URL; the listener is
// called on the uploading thread (the callers call upload from a worker thread).
package com.alibaba.sdk.android.media;

import android.content.Context;
import android.net.Uri;

import com.alibaba.sdk.android.media.upload.UploadListener;
import com.alibaba.sdk.android.media.upload.UploadTask;
import com.alibaba.sdk.android.media.utils.FailReason;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class MediaService {

	private final Context context;

	public MediaService(Context context) {
		this.context = context;
	}

	/** HTTP DNS is a network detail the stand-in has no use for. */
	public static void enableHttpDNS() {
	}

	public void upload(File file, String namespace, UploadListener listener) {
		UploadTask task = new UploadTask(file);
		listener.onUploading(task);
		try {
			File dir = new File(context.getFilesDir(), "media/" + namespace);
			dir.mkdirs();
			File copy = new File(dir, System.currentTimeMillis() + "_" + file.getName());
			InputStream in = new FileInputStream(file);
			OutputStream out = new FileOutputStream(copy);
			byte[] buf = new byte[8192];
			for (int n; (n = in.read(buf)) > 0;) {
				out.write(buf, 0, n);
			}
			in.close();
			out.close();
			task.getResult().url = Uri.fromFile(copy).toString();
			listener.onUploadComplete(task);
		} catch (IOException e) {
			listener.onUploadFailed(task, new FailReason(e.getMessage()));
		}
	}
}
