// Stand-in for the IM SDK's one-to-one conversation body, written from its callers in this project:
// the other side of the conversation, as the owner's contact (remark and profile as they are now).
package com.alibaba.mobileim.conversation;

import com.alibaba.mobileim.StandInIMServer;
import com.alibaba.mobileim.contact.IYWContact;

public class YWP2PConversationBody extends YWConversationBody {

	private final String ownerId;
	private final String peerId;

	public YWP2PConversationBody(String ownerId, String peerId) {
		this.ownerId = ownerId;
		this.peerId = peerId;
	}

	public IYWContact getContact() {
		return StandInIMServer.contactOf(ownerId, peerId);
	}
}
