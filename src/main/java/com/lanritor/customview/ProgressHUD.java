/*
 * Builds and shows a centred spinner dialog in a single static call, choosing whether the spinner
 * is indeterminate, whether back cancels it, and what listener hears a cancel.
 */
package com.lanritor.customview;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lanritor.R;

/**
 * A small centred progress dialog: a spinner with an optional message.
 */
public class ProgressHUD extends Dialog {

	/**
	 * Private, so show is the only way to get an instance, and every instance it returns is
	 * already showing.
	 */
	private ProgressHUD(Context context, int theme) {
		super(context, theme);
	}

	/**
	 * Builds and shows the dialog. An empty message hides the text line.
	 */
	public static ProgressHUD show(Context context, CharSequence message, boolean indeterminate,
			boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
		ProgressHUD dialog = new ProgressHUD(context, R.style.ProgressHUD);
		dialog.setContentView(R.layout.progress_hud);
		((ProgressBar) dialog.findViewById(R.id.progress_hud_bar)).setIndeterminate(indeterminate);
		TextView messageView = (TextView) dialog.findViewById(R.id.progress_hud_message);
		if (message == null || message.length() == 0) {
			messageView.setVisibility(View.GONE);
		} else {
			messageView.setText(message);
		}
		dialog.setCancelable(cancelable);
		// Touching outside never cancels it; when cancelable is true, only the back key does.
		dialog.setCanceledOnTouchOutside(false);
		// The cancel listener is stored as given, and it fires only when the dialog is cancelled.
		dialog.setOnCancelListener(cancelListener);
		dialog.getWindow().setGravity(Gravity.CENTER);
		dialog.show();
		// The caller keeps this reference and must dismiss the dialog when the work is done.
		return dialog;
	}
}
