package com.lanritor.customview;

import android.content.Context;

import com.lanritor.R;

public class MyConfirmDialogTwo {

	/**
	 * Shows the dialog at once (layout dialog_exit_confirm_two): OK dismisses it and then calls clickListener;
	 * cancel only dismisses it.
	 */
	public MyConfirmDialogTwo(Context context, String content, String okMessage,
			final OnClickConfirmListenerTwo clickListener) {
		MyConfirmDialog.show(context, R.layout.dialog_exit_confirm_two, content, okMessage, new Runnable() {
			public void run() {
				clickListener.onActionTwo();
			}
		});
	}

	public interface OnClickConfirmListenerTwo {
		public void onActionTwo();
	}

}
