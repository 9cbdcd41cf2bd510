/*
 * Displays one image file in a zoomable view. The file path arrives in the intent extra "path",
 * and the decoded bitmap is scaled to the screen width by PhotoUtil before display.
 */
package com.lanritor.experiment;

import android.graphics.BitmapFactory;
import android.os.Bundle;

import com.lanritor.BaseActivity;
import com.lanritor.ExperimentApplication;
import com.lanritor.R;
import com.lanritor.customview.ZoomImageView;
import com.lanritor.util.PhotoUtil;

public class ReviewPicItemActivity extends BaseActivity {
	private static String TAG = ReviewPicItemActivity.class.getName();

	private ZoomImageView imageView;// 图片显示View

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.review_pic_item_activity);
		initView();
	}
	
	private void initView() {
		imageView = (ZoomImageView) findViewById(R.id.zoom_imageView);
		// The decode and scale run on the main thread during onCreate.
		imageView.setImageBitmap(PhotoUtil.scaleImageToFixedSize(BitmapFactory.decodeFile(getIntent().getStringExtra("path")), ExperimentApplication.SCREEN_WIDTH));
	}
}
