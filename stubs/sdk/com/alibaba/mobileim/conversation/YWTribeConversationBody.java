// Stand-in for the IM SDK's tribe conversation body, written from its callers in this project.
package com.alibaba.mobileim.conversation;

import com.alibaba.mobileim.gingko.model.tribe.YWTribe;

public class YWTribeConversationBody extends YWConversationBody {

	private final YWTribe tribe;

	public YWTribeConversationBody(YWTribe tribe) {
		this.tribe = tribe;
	}

	public YWTribe getTribe() {
		return tribe;
	}
}
