// Stand-in for iFlytek's speech SDK (com.iflytek.cloud.SpeechError), written from its callers in
// this project: why a recognition ended without a result.
package com.iflytek.cloud;

public class SpeechError {

	/** No speech was heard. */
	public static final int NO_SPEECH = 10118;

	private final int errorCode;
	private final String description;

	public SpeechError(int errorCode, String description) {
		this.errorCode = errorCode;
		this.description = description;
	}

	public int getErrorCode() {
		return errorCode;
	}

	public String getErrorDescription() {
		return description;
	}
}
