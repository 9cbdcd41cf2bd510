// Part of the stand-in IM SDK (not a class of the real SDK): the chat screen that
// YWIMKit.getChattingActivityIntent / getTribeChattingActivityIntent open, a plain activity that
// holds a ChattingFragment for the kit's user and the other user or the tribe.
package com.alibaba.mobileim.kit.chat;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.FrameLayout;

public class ChattingActivity extends FragmentActivity {

	public static final String EXTRA_OWNER = "im_owner";
	public static final String EXTRA_TARGET = "im_target";
	public static final String EXTRA_TRIBE = "im_tribe";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		FrameLayout container = new FrameLayout(this);
		container.setId(View.generateViewId());
		setContentView(container);
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.add(container.getId(), ChattingFragment.newInstance(getIntent().getStringExtra(EXTRA_OWNER),
							getIntent().getStringExtra(EXTRA_TARGET), getIntent().getLongExtra(EXTRA_TRIBE, 0)))
					.commit();
		}
	}
}
