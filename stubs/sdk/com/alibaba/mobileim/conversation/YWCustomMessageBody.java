// Stand-in for the IM SDK's custom message body, written from its callers in this project. The
// content is the app's own JSON. The extra data is null until a client sets it; each user keeps his
// own (see YWMessageLoader.updateMessage): 1 marks a burn-after-reading image destroyed.
package com.alibaba.mobileim.conversation;

public class YWCustomMessageBody extends YWMessageBody {

	private static final long serialVersionUID = 1L;

	private Object extraData;

	public void setTransparentFlag(int transparentFlag) {
	}

	public Object getExtraData() {
		return extraData;
	}

	public void setExtraData(Object extraData) {
		this.extraData = extraData;
	}
}
