// Stand-in for iFlytek's speech SDK (com.iflytek.cloud.ui.RecognizerDialogListener), written from
// its callers in this project: the results of a RecognizerDialog, the last one with isLast true.
package com.iflytek.cloud.ui;

import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechError;

public interface RecognizerDialogListener {

	void onResult(RecognizerResult results, boolean isLast);

	void onError(SpeechError error);
}
