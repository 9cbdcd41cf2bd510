// Stand-in for the IM SDK's conversation list action hooks, written from the callers in this project
// (the app's ConversationListOperationCustomSample overrides them).
package com.alibaba.mobileim.aop.custom;

import android.support.v4.app.Fragment;

import com.alibaba.mobileim.aop.Pointcut;
import com.alibaba.mobileim.conversation.YWConversation;

public class IMConversationListOperation {

	public IMConversationListOperation(Pointcut pointcut) {
	}

	/** True when the hook handled the tap; else the list opens the chat. */
	public boolean onItemClick(Fragment fragment, YWConversation conversation) {
		return false;
	}

	/** True when the hook handled the long tap. */
	public boolean onConversationItemLongClick(Fragment fragment, YWConversation conversation) {
		return false;
	}
}
