// Stand-in for the IM SDK's message, written from its callers in this project. Serializable, since
// the app hands a message to another screen in an Intent. Sub types: 0 text, 8 location, 66 custom
// (one-to-one), 17 custom (tribe).
package com.alibaba.mobileim.conversation;

import java.io.Serializable;

public class YWMessage implements Serializable {

	private static final long serialVersionUID = 1L;

	public static final int SUB_TYPE_TEXT = 0;
	public static final int SUB_TYPE_GEO = 8;
	public static final int SUB_TYPE_P2P_CUSTOM = 66;
	public static final int SUB_TYPE_TRIBE_CUSTOM = 17;

	private final int subType;
	private final YWMessageBody body;
	private long msgId;
	private String authorUserId;

	public YWMessage(int subType, YWMessageBody body) {
		this.subType = subType;
		this.body = body;
	}

	public int getSubType() {
		return subType;
	}

	public YWMessageBody getMessageBody() {
		return body;
	}

	public String getAuthorUserId() {
		return authorUserId;
	}

	/** The stand-in keeps every message for both sides, so there is nothing to choose. */
	public void setNeedSave(boolean needSave) {
	}

	public long getMsgId() {
		return msgId;
	}

	/** Stand-in: stamped by the stand-in server when the message is sent. */
	public void sent(long msgId, String authorUserId) {
		this.msgId = msgId;
		this.authorUserId = authorUserId;
	}
}
