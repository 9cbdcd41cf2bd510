// Stand-in for the IM SDK's location message body, written from its callers in this project: the
// address is its content.
package com.alibaba.mobileim.conversation;

public class YWGeoMessageBody extends YWMessageBody {

	private static final long serialVersionUID = 1L;

	public YWGeoMessageBody(String address) {
		setContent(address);
		setSummary("[位置]");
	}

	public String getAddress() {
		return getContent();
	}
}
