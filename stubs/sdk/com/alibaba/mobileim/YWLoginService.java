// Part of the stand-in IM SDK (not a class of the real SDK): the in-memory login service behind
// YWIMKit.getLoginService(), written from the callers in this project.
package com.alibaba.mobileim;

import com.alibaba.mobileim.channel.event.IWxCallback;

class YWLoginService implements IYWLoginService {

	private final YWIMKit kit;

	YWLoginService(YWIMKit kit) {
		this.kit = kit;
	}

	/**
	 * Any password is accepted (there is no IM account store to check it against). The callers
	 * show a progress dialog in onProgress, dismiss it in onSuccess and touch views in both.
	 */
	@Override
	public void login(String password, IWxCallback callback) {
		StandInIMServer.login(kit.getUserId(), callback);
	}

	/** There is no session to end: the kit stays its user's, and the next login syncs again. */
	@Override
	public void logout(IWxCallback callback) {
		StandInIMServer.succeed(callback);
	}
}
