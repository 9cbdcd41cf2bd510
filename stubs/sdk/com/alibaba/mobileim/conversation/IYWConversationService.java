// Stand-in for the IM SDK's conversation service, written from its callers in this project. The kit
// and its IM core hand out the same service. A conversation asked for is made if the user has none
// with that contact or tribe yet.
package com.alibaba.mobileim.conversation;

public interface IYWConversationService {

	YWConversation getConversationByUserId(String userId);

	YWConversation getConversation(String userId);

	YWConversation getTribeConversation(long tribeId);

	YWConversation getConversation(long tribeId);

	void setTopConversation(YWConversation conversation);

	void removeTopConversation(YWConversation conversation);

	/** Hides the conversation from the list until a new message comes. */
	void deleteConversation(YWConversation conversation);
}
