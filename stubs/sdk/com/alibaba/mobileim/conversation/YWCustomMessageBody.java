// Stand-in for the IM SDK's custom message body, written from its callers in this project. The
// content is the app's own JSON. The stand-in destroys no message once read: a transparent
// (burn-after-reading) message stays as sent, and its extra data (1 would mark it destroyed) is null.
package com.alibaba.mobileim.conversation;

public class YWCustomMessageBody extends YWMessageBody {

	private static final long serialVersionUID = 1L;

	public void setTransparentFlag(int transparentFlag) {
	}

	public Object getExtraData() {
		return null;
	}
}
