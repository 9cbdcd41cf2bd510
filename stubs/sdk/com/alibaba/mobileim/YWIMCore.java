// Stand-in for the IM core of a kit (what YWIMKit.getIMCore() returns), written from its callers in
// this project: the logged-in user, the app key, the conversation service and the file manager.
package com.alibaba.mobileim;

import com.alibaba.mobileim.conversation.YWConversationManager;
import com.alibaba.mobileim.conversation.YWFileManager;

public class YWIMCore {

	private final YWIMKit kit;
	private final YWFileManager fileManager = new YWFileManager();

	YWIMCore(YWIMKit kit) {
		this.kit = kit;
	}

	/** The kit's user: a kit belongs to one user, logged in or not. */
	public String getLoginUserId() {
		return kit.getUserId();
	}

	public String getAppKey() {
		return kit.getAppKey();
	}

	public YWConversationManager getConversationService() {
		return kit.getConversationService();
	}

	public YWFileManager getFileManager() {
		return fileManager;
	}
}
