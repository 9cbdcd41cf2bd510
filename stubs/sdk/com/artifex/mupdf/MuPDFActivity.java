// Stand-in for the MuPDF viewer screen (com.artifex.mupdf.MuPDFActivity), written from its
// callers in this project. It renders nothing: it shows the report's title (extra "researchName"
// or "expName"), the file's name and its size, from the path given as the intent's data.
package com.artifex.mupdf;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;

public class MuPDFActivity extends Activity {

	private TextView mTitle;
	private TextView mFile;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String title = getIntent().getStringExtra("researchName");
		if (title == null) {
			title = getIntent().getStringExtra("expName");
		}
		Uri data = getIntent().getData();
		String path = data == null ? null : (data.getPath() != null ? data.getPath() : data.toString());
		File file = path == null ? null : new File(path);

		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		int pad = (int) (16 * getResources().getDisplayMetrics().density);
		layout.setPadding(pad, pad, pad, pad);
		mTitle = new TextView(this);
		mTitle.setTextSize(20);
		mTitle.setText(title == null ? "" : title);
		mFile = new TextView(this);
		if (file != null && file.isFile()) {
			mFile.setText(file.getName() + "  " + file.length() + " B");
		} else {
			mFile.setText((file == null ? "" : file.getName()) + "  (no file)");
		}
		layout.addView(mTitle);
		layout.addView(mFile);
		setContentView(layout);
	}
}
