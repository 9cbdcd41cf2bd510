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
	public void login(String password, final IWxCallback callback) {
		StandInIMServer.login(kit.getUserId(), new IWxCallback() {
			@Override
			public void onSuccess(Object... result) {
				if (callback != null) {
					callback.onSuccess();
				}
			}

			@Override
			public void onProgress(int progress) {
				if (callback != null) {
					callback.onProgress(progress);
				}
			}

			@Override
			public void onError(int code, String info) {
				if (callback != null) {
					callback.onError(code, info);
				}
			}
		});
	}

	/** There is no session to end: the kit stays its user's, and the next login syncs again. */
	@Override
	public void logout(final IWxCallback callback) {
		StandInIMServer.onMain(new Runnable() {
			@Override
			public void run() {
				if (callback != null) {
					callback.onSuccess();
				}
			}
		});
	}
}
