/*
 * Each call builds a new dialog and attaches the listener before show(), so it is in place when
 * the dialog opens; nothing is kept.
 */
package com.lanritor.util;

import android.app.Activity;

import com.iflytek.cloud.ui.RecognizerDialog;
import com.iflytek.cloud.ui.RecognizerDialogListener;

/**
 * 语音听写：打开讯飞的听写对话框，结果交给调用者的监听
 */
public class SpeechUtils {

	public void showListenVoiceDialog(Activity activity, RecognizerDialogListener listener) {
		RecognizerDialog dialog = new RecognizerDialog(activity);
		dialog.setListener(listener);
		dialog.show();
	}
}
