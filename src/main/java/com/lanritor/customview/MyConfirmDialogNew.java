/*
 * Builds and shows a two-button confirm dialog entirely inside its constructor. It sets the
 * message and both button labels, sizes the window to 80% of the display width, and routes each
 * button to its own callback after dismissing. The object holds no reference to the dialog, so it
 * cannot be closed from outside except through the cancel path.
 */
package com.lanritor.customview;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.lanritor.R;

public class MyConfirmDialogNew {

	public MyConfirmDialogNew(Context context, String content,String okMessage,String cancelMessage,
            OnClickConfirmNewListener clickListener, OnClickCancelListener cancelListener,
            DialogInterface.OnCancelListener oncancelLi) {
		WindowManager wm = (WindowManager) context
		        .getSystemService(Context.WINDOW_SERVICE);
		// The display's full width in pixels, used below to size the dialog.
		int width = wm.getDefaultDisplay().getWidth();
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		View view = View.inflate(context, R.layout.dialog_exit_confirm_unique,
		        null);
		builder.setView(view);
		// show() creates the window. The size change below comes after it so that it overrides the
		// default width applied when the window is set up.
		final AlertDialog alertDialog = builder.show();
		// This fires when the dialog is cancelled (back key or touch outside), not when a button
		// calls dismiss(); dismiss() does not trigger the cancel listener.
		alertDialog.setOnCancelListener(oncancelLi);
		WindowManager.LayoutParams lp = alertDialog.getWindow()
		        .getAttributes();
		// The dialog takes 80% of the display width; on a 1080-pixel-wide display that is
		// (int)(1080 * 0.8) = 864.
		lp.width = (int) (width * 0.8);
		alertDialog.getWindow().setAttributes(lp);
		TextView tvContent = (TextView) view.findViewById(R.id.tv_content);
		tvContent.setText(content);
		Button btnOk = (Button) view.findViewById(R.id.btn_ok);
		Button btnCancel = (Button) view.findViewById(R.id.btn_cancel);
		btnOk.setText(okMessage);
		btnCancel.setText(cancelMessage);

		// 确认监听
		btnOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Both button handlers dismiss first and then call their callback, so
				// clickListener and cancelListener must be non-null or the click throws
				// NullPointerException.
				alertDialog.dismiss();
				clickListener.onAction();
			}
		});

		// 取消监听
		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
				cancelListener.onCancel();
			}
		});
	}

	public interface OnClickConfirmNewListener {
		public void onAction();
	}
	public interface OnClickCancelListener {
		public void onCancel();
	}

}
