// Stand-in for the Alibaba cloud media upload task, written from its callers in this project: the
// file being uploaded and, once done, its result (the URL of the uploaded copy).
package com.alibaba.sdk.android.media.upload;

import java.io.File;

public class UploadTask {

	public static class Result {
		public String url;
	}

	private final File file;
	private final Result result = new Result();

	public UploadTask(File file) {
		this.file = file;
	}

	public File getFile() {
		return file;
	}

	public Result getResult() {
		return result;
	}
}
