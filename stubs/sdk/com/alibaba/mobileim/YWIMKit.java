// Stand-in for the IM SDK's per-user kit (com.alibaba.mobileim.YWIMKit), written from its callers
// in this project. Part of a small in-memory IM SDK (StandInIMServer): one kit per IM user id, made
// by YWAPI.getIMKitInstance, with that user's services and screens.
package com.alibaba.mobileim;

import android.content.Intent;
import android.support.v4.app.Fragment;

import com.alibaba.mobileim.contact.YWContactManager;
import com.alibaba.mobileim.conversation.YWConversationManager;
import com.alibaba.mobileim.kit.chat.ChattingActivity;
import com.alibaba.mobileim.kit.conversation.ConversationListFragment;
import com.alibaba.mobileim.tribe.IYWTribeService;
import com.alibaba.mobileim.tribe.YWTribeManager;

public class YWIMKit {

	private final String userId;
	private final String appKey;
	private final IYWLoginService loginService;
	private final YWContactManager contactManager;
	private final YWConversationManager conversationManager;
	private final YWTribeManager tribeManager;
	private final YWIMCore imCore;

	YWIMKit(String userId, String appKey) {
		this.userId = userId;
		this.appKey = appKey;
		this.loginService = new YWLoginService(this);
		this.contactManager = new YWContactManager(userId);
		this.conversationManager = new YWConversationManager(userId);
		this.tribeManager = new YWTribeManager(userId);
		this.imCore = new YWIMCore(this);
	}

	/** The IM user id this kit was made for. */
	public String getUserId() {
		return userId;
	}

	String getAppKey() {
		return appKey;
	}

	public IYWLoginService getLoginService() {
		return loginService;
	}

	/** The contact service; a YWContactManager. */
	public YWContactManager getContactService() {
		return contactManager;
	}

	public IYWTribeService getTribeService() {
		return tribeManager;
	}

	public YWConversationManager getConversationService() {
		return conversationManager;
	}

	public YWIMCore getIMCore() {
		return imCore;
	}

	/** The chat screen of this kit's user with another user. */
	public Intent getChattingActivityIntent(String targetUserId, String targetAppKey) {
		return new Intent(YWAPI.getApplication(), ChattingActivity.class)
				.putExtra(ChattingActivity.EXTRA_OWNER, userId)
				.putExtra(ChattingActivity.EXTRA_TARGET, targetUserId);
	}

	/** The chat screen of this kit's user in a tribe. */
	public Intent getTribeChattingActivityIntent(long tribeId) {
		return new Intent(YWAPI.getApplication(), ChattingActivity.class)
				.putExtra(ChattingActivity.EXTRA_OWNER, userId)
				.putExtra(ChattingActivity.EXTRA_TRIBE, tribeId);
	}

	/** The list of this kit's user's conversations, for the app to show in a screen of its own. */
	public Fragment getConversationFragment() {
		return ConversationListFragment.newInstance(userId);
	}
}
