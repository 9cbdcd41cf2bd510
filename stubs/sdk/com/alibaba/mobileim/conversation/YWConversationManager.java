// Stand-in for the IM SDK's conversation service of a kit (also what its IM core hands out), written
// from its callers in this project. State lives in the stand-in server (StandInIMServer).
package com.alibaba.mobileim.conversation;

import com.alibaba.mobileim.StandInIMServer;

import java.util.List;

public class YWConversationManager implements IYWConversationService {

	private final String ownerId;

	public YWConversationManager(String ownerId) {
		this.ownerId = ownerId;
	}

	@Override
	public YWConversation getConversationByUserId(String userId) {
		return StandInIMServer.p2pConversation(ownerId, userId);
	}

	@Override
	public YWConversation getConversation(String userId) {
		return StandInIMServer.p2pConversation(ownerId, userId);
	}

	@Override
	public YWConversation getTribeConversation(long tribeId) {
		return StandInIMServer.tribeConversation(ownerId, tribeId);
	}

	@Override
	public YWConversation getConversation(long tribeId) {
		return StandInIMServer.tribeConversation(ownerId, tribeId);
	}

	@Override
	public void setTopConversation(YWConversation conversation) {
		StandInIMServer.setTop(conversation, true);
	}

	@Override
	public void removeTopConversation(YWConversation conversation) {
		StandInIMServer.setTop(conversation, false);
	}

	@Override
	public void deleteConversation(YWConversation conversation) {
		StandInIMServer.hideConversation(conversation);
	}

	/** The user's conversations for a list: top ones first, then by latest message. */
	public List<YWConversation> getConversationList() {
		return StandInIMServer.conversations(ownerId);
	}
}
