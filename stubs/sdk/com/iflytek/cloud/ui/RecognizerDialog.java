// Stand-in for iFlytek's speech SDK (com.iflytek.cloud.ui.RecognizerDialog), written from its
// callers in this project. There is no recogniser: the dialog opens, says that it heard no speech
// and reports that to its listener as a SpeechError; a tap closes it.
package com.iflytek.cloud.ui;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

import com.iflytek.cloud.SpeechError;

public class RecognizerDialog extends Dialog {

	private static final String NO_SPEECH = "没有听到声音";

	private RecognizerDialogListener listener;

	public RecognizerDialog(Context context) {
		super(context);
		TextView text = new TextView(context);
		text.setText(NO_SPEECH);
		text.setGravity(Gravity.CENTER);
		text.setPadding(48, 48, 48, 48);
		setContentView(text);
		setCanceledOnTouchOutside(true);
	}

	public void setListener(RecognizerDialogListener listener) {
		this.listener = listener;
	}

	@Override
	public void show() {
		super.show();
		if (listener != null) {
			listener.onError(new SpeechError());
		}
	}
}
