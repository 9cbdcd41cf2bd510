// Stand-in for the IM SDK's custom conversation body, written from its callers in this project. The
// stand-in keeps two custom conversations per user: "sysfrdreq" (friend requests) and "sysTribe"
// (tribe invitations).
package com.alibaba.mobileim.conversation;

public class YWCustomConversationBody extends YWConversationBody {

	private final String identity;

	public YWCustomConversationBody(String identity) {
		this.identity = identity;
	}

	public String getIdentity() {
		return identity;
	}
}
