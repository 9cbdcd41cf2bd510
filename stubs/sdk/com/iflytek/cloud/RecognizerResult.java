// Stand-in for iFlytek's speech SDK (com.iflytek.cloud.RecognizerResult), written from its callers
// in this project: one piece of a recognition result, as the JSON text that JsonParser reads.
package com.iflytek.cloud;

public class RecognizerResult {

	private final String resultString;

	public RecognizerResult(String resultString) {
		this.resultString = resultString;
	}

	public String getResultString() {
		return resultString;
	}
}
