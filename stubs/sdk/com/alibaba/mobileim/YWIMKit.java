// Stand-in for the IM SDK's per-user kit (com.alibaba.mobileim.YWIMKit), written from its callers
// in this project. Part of a small in-memory IM SDK: one kit per IM user id, made by
// YWAPI.getIMKitInstance.
package com.alibaba.mobileim;

public class YWIMKit {

	private final String userId;
	private final IYWLoginService loginService;
	/** The user id that logged in through this kit, null until a login succeeds. */
	String loginUserId;

	YWIMKit(String userId, String appKey) {
		this.userId = userId;
		this.loginService = new YWLoginService(this);
	}

	/** The IM user id this kit was made for. */
	public String getUserId() {
		return userId;
	}

	public IYWLoginService getLoginService() {
		return loginService;
	}
}
