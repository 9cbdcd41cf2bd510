/*
 * Screen with a single start button. Tapping it opens LoginActivity and closes this screen.
 */
package com.lanritor;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;

import com.lanritor.login.LoginActivity;

/**
 * 引导页：第一次启动时显示，之后进入登录界面
 */
public class GuideActivity extends BaseActivity {

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.guide_activity);
		setSwipeBackEnable(false);
		findViewById(R.id.btn_guide_start).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(GuideActivity.this, LoginActivity.class));
				// Finishing after startActivity takes this screen off the back stack, so Back on
				// the login screen does not bring it back.
				finish();
			}
		});
	}
}
