// Part of the stand-in IM SDK (not a class of the real SDK): the chat screen that
// YWIMKit.getChattingActivityIntent / getTribeChattingActivityIntent open, a plain activity that
// holds a ChattingFragment for the kit's user and the other user or the tribe (a tribe's once the
// tribe is read from the backend).
package com.alibaba.mobileim.kit.chat;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.FrameLayout;

import com.alibaba.mobileim.StandInIMServer;
import com.alibaba.mobileim.channel.event.IWxCallback;

public class ChattingActivity extends FragmentActivity {

	public static final String EXTRA_OWNER = "im_owner";
	public static final String EXTRA_TARGET = "im_target";
	public static final String EXTRA_TRIBE = "im_tribe";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final FrameLayout container = new FrameLayout(this);
		container.setId(View.generateViewId());
		setContentView(container);
		if (savedInstanceState == null && getIntent().getStringExtra(EXTRA_TARGET) == null) {
			// A tribe chat shows the tribe as the backend has it now (renamed since, say): read first.
			StandInIMServer.fetchTribe(getIntent().getStringExtra(EXTRA_OWNER),
					getIntent().getLongExtra(EXTRA_TRIBE, 0), new IWxCallback() {
						@Override
						public void onSuccess(Object... result) {
							show(container);
						}

						@Override
						public void onError(int code, String info) {
							show(container);
						}

						@Override
						public void onProgress(int progress) {
						}
					});
		} else if (savedInstanceState == null) {
			show(container);
		}
	}

	private void show(FrameLayout container) {
		if (!isFinishing()) {
			getSupportFragmentManager().beginTransaction()
					.add(container.getId(), ChattingFragment.newInstance(getIntent().getStringExtra(EXTRA_OWNER),
							getIntent().getStringExtra(EXTRA_TARGET), getIntent().getLongExtra(EXTRA_TRIBE, 0)))
					.commitAllowingStateLoss();
		}
	}
}
