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
		TextView titleView = new TextView(this);
		titleView.setTextSize(20);
		titleView.setText(title == null ? "" : title);
		TextView fileView = new TextView(this);
		if (file != null && file.isFile()) {
			fileView.setText(file.getName() + "  " + file.length() + " B");
		} else {
			fileView.setText((file == null ? "" : file.getName()) + "  (no file)");
		}
		layout.addView(titleView);
		layout.addView(fileView);
		setContentView(layout);
	}
}
