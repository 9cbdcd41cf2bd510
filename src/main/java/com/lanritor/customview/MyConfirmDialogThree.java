/*
 * Shows a two-button confirm dialog from its constructor, using the dialog_exit_confirm_two
 * layout. Only the confirm label is set here; the cancel label comes from the layout. Each button
 * dismisses the dialog and then calls its own callback, and the window is set to 80% of the
 * display width.
 */
package com.lanritor.customview;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.lanritor.R;

public class MyConfirmDialogThree {

	public MyConfirmDialogThree(Context context, String content,String okMessage,
            OnClickConfirmListenerThree clickListener, OnClickCAncelListenerThree cancelListener) {
		WindowManager wm = (WindowManager) context
		        .getSystemService(Context.WINDOW_SERVICE);
		int width = wm.getDefaultDisplay().getWidth();
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		View view = View.inflate(context, R.layout.dialog_exit_confirm_two,
		        null);
		builder.setView(view);
		// Shown right away. No cancel listener is attached, so a back-key or outside cancel closes
		// the dialog without calling either callback.
		final AlertDialog alertDialog = builder.show();
		WindowManager.LayoutParams lp = alertDialog.getWindow()
		        .getAttributes();
		// For example, a 720-pixel-wide display gives (int)(720 * 0.8) = 576.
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
				// The handler dismisses before calling back. Neither callback is checked for null,
				// so both must be supplied.
				alertDialog.dismiss();
				clickListener.onActionThree();
			}
		});

		// 取消监听
		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
				cancelListener.onCancelThree();
			}
		});
	}

	public interface OnClickConfirmListenerThree {
		public void onActionThree();
	}
	
	public interface OnClickCAncelListenerThree {
		public void onCancelThree();
	}

}
