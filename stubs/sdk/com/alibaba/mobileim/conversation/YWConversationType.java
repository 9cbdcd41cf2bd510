// Stand-in for the IM SDK's conversation type, written from its callers in this project: one-to-one,
// tribe (group) and custom (system) conversations.
package com.alibaba.mobileim.conversation;

public enum YWConversationType {
	P2P, Tribe, Custom
}
