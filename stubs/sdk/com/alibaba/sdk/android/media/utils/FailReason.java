// Stand-in for the Alibaba cloud media failure reason, written from its callers in this project.
package com.alibaba.sdk.android.media.utils;

public class FailReason {

	private final String message;

	public FailReason(String message) {
		this.message = message;
	}

	public String getMessage() {
		return message;
	}
}
