// Stand-in for the IM SDK's conversation, written from its callers in this project. One object per
// user and conversation, made by the stand-in server. Ids: the other user's IM id (P2P), "tribe" +
// tribe id (Tribe), the identity (Custom).
package com.alibaba.mobileim.conversation;

public class YWConversation {

	private final String ownerId;
	private final String conversationId;
	private final YWConversationType type;
	private final YWConversationBody body;
	private final String logKey;
	private final YWMessageSender sender = new YWMessageSender(this);
	private final YWMessageLoader loader = new YWMessageLoader(this);
	/** Stand-in state of the owner's view: messages before clearedAt were cleared, hiddenAt marks a delete. */
	public int clearedAt;
	public int hiddenAt = -1;
	public long topTime;

	public YWConversation(String ownerId, String conversationId, YWConversationType type,
			YWConversationBody body, String logKey) {
		this.ownerId = ownerId;
		this.conversationId = conversationId;
		this.type = type;
		this.body = body;
		this.logKey = logKey;
	}

	public YWConversationType getConversationType() {
		return type;
	}

	public YWConversationBody getConversationBody() {
		return body;
	}

	public String getConversationId() {
		return conversationId;
	}

	public YWMessageSender getMessageSender() {
		return sender;
	}

	public YWMessageLoader getMessageLoader() {
		return loader;
	}

	/** Stand-in: the user whose conversation this is. */
	public String getOwnerId() {
		return ownerId;
	}

	/** Stand-in: the key of the message log this conversation shows. */
	public String getLogKey() {
		return logKey;
	}

	public boolean isTop() {
		return topTime > 0;
	}
}
