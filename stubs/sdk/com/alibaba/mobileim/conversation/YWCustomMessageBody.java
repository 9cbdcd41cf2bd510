// Stand-in for the IM SDK's custom message body, written from its callers in this project. The
// content is the app's own JSON; a transparent message (flag 1) is one that the receiver's copy
// destroys once read; extra data 1 marks a destroyed message.
package com.alibaba.mobileim.conversation;

public class YWCustomMessageBody extends YWMessageBody {

	private static final long serialVersionUID = 1L;

	private int transparentFlag;
	private Integer extraData;

	public void setTransparentFlag(int transparentFlag) {
		this.transparentFlag = transparentFlag;
	}

	public int getTransparentFlag() {
		return transparentFlag;
	}

	public Object getExtraData() {
		return extraData;
	}

	public void setExtraData(Integer extraData) {
		this.extraData = extraData;
	}
}
