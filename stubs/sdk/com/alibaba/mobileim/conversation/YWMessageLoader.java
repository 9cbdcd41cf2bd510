// Stand-in for the IM SDK's message loader of a conversation, written from its callers in this
// project: the messages the owner of the conversation still has, changing the extra data of one,
// and clearing them (for the owner only; the other side keeps its copy).
package com.alibaba.mobileim.conversation;

import com.alibaba.mobileim.StandInIMServer;

import java.util.List;

public class YWMessageLoader {

	private final YWConversation conversation;

	YWMessageLoader(YWConversation conversation) {
		this.conversation = conversation;
	}

	public List<YWMessage> loadMessages() {
		return StandInIMServer.messages(conversation);
	}

	/** Keeps the extra data of the message's custom body as the owner's, on the stored message. */
	public void updateMessage(YWMessage message) {
		StandInIMServer.updateMessage(conversation, message);
	}

	public void deleteAllMessage() {
		StandInIMServer.clearMessages(conversation);
	}
}
