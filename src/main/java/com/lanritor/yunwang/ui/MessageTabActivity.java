/*
 * Hosts the IM SDK's conversation list fragment in fl_conversation and opens ContactsActivity from
 * rl_contacts. The IM kit must already exist, because getIMKit is null before initIMKit.
 */
package com.lanritor.yunwang.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.lanritor.R;
import com.lanritor.yunwang.helper.LoginSampleHelper;

/**
 * 主界面的消息tab：IM的会话列表，标题栏右侧进入联系人
 */
public class MessageTabActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.message_tab_activity);
		findViewById(R.id.rl_contacts).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(MessageTabActivity.this, ContactsActivity.class));
			}
		});
		// After recreation the FragmentManager restores the fragment by itself, so adding it again
		// would stack a second copy.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.add(R.id.fl_conversation, LoginSampleHelper.getInstance().getIMKit().getConversationFragment())
					.commit();
		}
	}
}
