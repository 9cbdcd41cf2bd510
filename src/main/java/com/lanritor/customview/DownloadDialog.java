package com.lanritor.customview;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lanritor.R;
import com.lanritor.util.PromptManager;

/**
 * A download progress dialog, shown at once. setProgress and dismiss may be called from the
 * download thread: they run on the main thread.
 */
public class DownloadDialog {

	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private final AlertDialog mDialog;
	private final ProgressBar mProgressBar;
	private final TextView mPercent;

	public DownloadDialog(Context context) {
		context = PromptManager.dialogContext(context);
		View view = View.inflate(context, R.layout.dialog_download, null);
		mProgressBar = (ProgressBar) view.findViewById(R.id.pb_download);
		mPercent = (TextView) view.findViewById(R.id.tv_percent);
		mDialog = new AlertDialog.Builder(context).setView(view).setCancelable(false).show();
		setProgress(0);
	}

	/** Progress in percent, 0 to 100. */
	public void setProgress(final int progress) {
		mHandler.post(new Runnable() {
			public void run() {
				mProgressBar.setProgress(progress);
				mPercent.setText(progress + "%");
			}
		});
	}

	public void dismiss() {
		mHandler.post(new Runnable() {
			public void run() {
				if (mDialog.isShowing()) {
					mDialog.dismiss();
				}
			}
		});
	}
}
