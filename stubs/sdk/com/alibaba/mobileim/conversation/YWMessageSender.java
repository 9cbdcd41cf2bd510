// Stand-in for the IM SDK's message sender of a conversation, written from its callers in this
// project. Sending is in-process (the stand-in server keeps every conversation's messages), so the
// timeout is not needed; the callback, if any, gets onSuccess(message) on the main thread.
package com.alibaba.mobileim.conversation;

import com.alibaba.mobileim.StandInIMServer;
import com.alibaba.mobileim.channel.event.IWxCallback;

public class YWMessageSender {

	private final YWConversation conversation;

	YWMessageSender(YWConversation conversation) {
		this.conversation = conversation;
	}

	public void sendMessage(YWMessage message, long timeoutSeconds, IWxCallback callback) {
		StandInIMServer.send(conversation, message);
		StandInIMServer.succeed(callback, message);
	}
}
