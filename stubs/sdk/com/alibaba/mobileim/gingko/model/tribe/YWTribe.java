// Stand-in for the IM SDK's tribe (com.alibaba.mobileim.gingko.model.tribe.YWTribe), written from its
// callers in this project. One object per tribe and user: the tribe service updates it in place when
// it reads the tribe from the app's backend or changes the message setting.
package com.alibaba.mobileim.gingko.model.tribe;

public class YWTribe {

	/** Messages are received without an alert. */
	public static final int MSG_REC_NOT_ALERT = 1;
	/** Messages are received and alerted. */
	public static final int MSG_REC_NORMAL = 2;

	private final long tribeId;
	private String tribeName;
	private String tribeNotice;
	private int memberCount;
	private int msgRecType = MSG_REC_NORMAL;

	public YWTribe(long tribeId) {
		this.tribeId = tribeId;
	}

	public long getTribeId() {
		return tribeId;
	}

	public String getTribeName() {
		return tribeName;
	}

	public String getTribeNotice() {
		return tribeNotice;
	}

	public int getMemberCount() {
		return memberCount;
	}

	public int getMsgRecType() {
		return msgRecType;
	}

	/** Stand-in: what the backend says of the tribe. */
	public void update(String name, String notice, int memberCount) {
		this.tribeName = name;
		this.tribeNotice = notice;
		this.memberCount = memberCount;
	}

	/** Stand-in: the message setting chosen through the tribe service. */
	public void setMsgRecType(int msgRecType) {
		this.msgRecType = msgRecType;
	}
}
