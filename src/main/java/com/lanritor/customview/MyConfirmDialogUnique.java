package com.lanritor.customview;

import android.content.Context;

import com.lanritor.R;

public class MyConfirmDialogUnique {

	/**
	 * Shows the dialog at once (layout dialog_exit_confirm_unique): OK dismisses it and then
	 * calls clickListener; cancel only dismisses it.
	 */
	public MyConfirmDialogUnique(Context context, String content, String okMessage,
			final OnClickConfirmUniqueListener clickListener) {
		MyConfirmDialog.show(context, R.layout.dialog_exit_confirm_unique, content, okMessage,
				new Runnable() {
			public void run() {
				clickListener.onAction();
			}
		});
	}

	public interface OnClickConfirmUniqueListener {
		public void onAction();
	}

}
