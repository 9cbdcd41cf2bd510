/*
 * A worker thread runs download, which streams the response into apkFile and posts messages to
 * handler. handler was created on the main thread, so only it touches pbDownload and tvProgress.
 * Progress goes out as a percent in arg1, and each run ends with MSG_DONE or MSG_FAILED.
 */
package com.lanritor.downloadapp;

import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lanritor.BaseActivity;
import com.lanritor.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载新版本: shows what changed (extra "content") and downloads the file at the extra "url" into
 * the app's download folder, showing the progress.
 */
public class DownAppActivity extends BaseActivity {

	private static final int MSG_PROGRESS = 1;
	private static final int MSG_DONE = 2;
	private static final int MSG_FAILED = 3;

	private ProgressBar pbDownload;
	private TextView tvProgress;
	private File apkFile;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_down_app);
		((TextView) findViewById(R.id.tv_content)).setText(getIntent().getStringExtra("content"));
		pbDownload = (ProgressBar) findViewById(R.id.pb_download);
		tvProgress = (TextView) findViewById(R.id.tv_progress);
		findViewById(R.id.back_layout).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		final String url = getIntent().getStringExtra("url");
		// getExternalFilesDir returns null when external storage is unavailable, and the internal
		// files folder is used then. mkdirs makes sure the folder exists before the file is
		// written.
		File dir = getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
		if (dir == null) {
			dir = getFilesDir();
		}
		dir.mkdirs();
		// The name is the text after the last '/', so a url ending in "/pkg/app.apk" saves as
		// "app.apk". A url without '/' is used whole, and a null url gives "update.apk".
		apkFile = new File(dir, url == null ? "update.apk" : url.substring(url.lastIndexOf('/') + 1));
		new Thread(new Runnable() {

			@Override
			public void run() {
				download(url);
			}
		}).start();
	}

	/** Runs on the worker: copies the body at url into apkFile, reporting each new percent. */
	private void download(String url) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(20000);
			// Any status other than 200 is reported as failure without reading the body.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				handler.sendEmptyMessage(MSG_FAILED);
				return;
			}
			int length = conn.getContentLength();
			InputStream in = conn.getInputStream();
			try {
				OutputStream out = new FileOutputStream(apkFile);
				try {
					byte[] buffer = new byte[8192];
					long done = 0;
					int percent = -1;
					int n;
					while ((n = in.read(buffer)) != -1) {
						out.write(buffer, 0, n);
						done += n;
						// With 200000 bytes expected and 50000 read, now is 25, and a message goes
						// out only when the percent changes. An unknown length (-1) keeps the
						// percent at 0.
						int now = length > 0 ? (int) (done * 100 / length) : 0;
						if (now != percent) {
							percent = now;
							handler.obtainMessage(MSG_PROGRESS, percent, 0).sendToTarget();
						}
					}
				} finally {
					out.close();
				}
			} finally {
				in.close();
			}
			handler.sendEmptyMessage(MSG_DONE);
		} catch (Exception e) {
			e.printStackTrace();
			handler.sendEmptyMessage(MSG_FAILED);
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/**
	 * Created as a field on the main thread, so its messages are handled there.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_PROGRESS:
				pbDownload.setProgress(msg.arg1);
				tvProgress.setText(msg.arg1 + "%");
				break;
			case MSG_DONE:
				pbDownload.setProgress(100);
				tvProgress.setText(R.string.mine_download_done);
				break;
			case MSG_FAILED:
				tvProgress.setText(R.string.mine_download_failed);
				break;
			default:
				break;
			}
		}
	};
}
