package com.lanritor.customview;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.lanritor.R;
import com.lanritor.util.PromptManager;

public class MyConfirmDialog {

	/**
	 * Shows the dialog at once: the message, an OK button with okMessage and a cancel button with
	 * the layout's text. OK dismisses the dialog and then calls clickListener; cancel only
	 * dismisses it.
	 */
	public MyConfirmDialog(Context context, String content, String okMessage,
			final OnClickConfirmListener clickListener) {
		show(context, R.layout.dialog_exit_confirm, content, okMessage, new Runnable() {
			public void run() {
				clickListener.onAction();
			}
		});
	}

	/** The confirm dialogs' common part; the 0.8-screen width follows MyConfirmDialogNew. */
	static void show(Context context, int layoutId, String content, String okMessage,
			final Runnable onOk) {
		context = PromptManager.dialogContext(context);
		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		int width = wm.getDefaultDisplay().getWidth();
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		View view = View.inflate(context, layoutId, null);
		builder.setView(view);
		final AlertDialog alertDialog = builder.show();
		WindowManager.LayoutParams lp = alertDialog.getWindow().getAttributes();
		lp.width = (int) (width * 0.8);
		alertDialog.getWindow().setAttributes(lp);
		TextView tvContent = (TextView) view.findViewById(R.id.tv_content);
		tvContent.setText(content);
		Button btnOk = (Button) view.findViewById(R.id.btn_ok);
		Button btnCancel = (Button) view.findViewById(R.id.btn_cancel);
		btnOk.setText(okMessage);

		// 确认监听
		btnOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
				onOk.run();
			}
		});

		// 取消监听
		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
			}
		});
	}

	public interface OnClickConfirmListener {
		public void onAction();
	}

}
