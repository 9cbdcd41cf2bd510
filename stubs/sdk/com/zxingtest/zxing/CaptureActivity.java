// Stand-in for the QR scanner screen (com.zxingtest.zxing.CaptureActivity), written from its
// callers in this project: there is no camera here, so it scans nothing; it says so and closes
// on its back button.
package com.zxingtest.zxing;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class CaptureActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		int pad = (int) (16 * getResources().getDisplayMetrics().density);
		layout.setPadding(pad, pad, pad, pad);
		TextView text = new TextView(this);
		text.setText("扫描不可用 (no camera scanner)");
		Button back = new Button(this);
		back.setText("返回");
		back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		layout.addView(text);
		layout.addView(back);
		setContentView(layout);
	}
}
