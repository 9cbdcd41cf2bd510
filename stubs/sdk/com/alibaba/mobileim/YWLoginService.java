// Part of the stand-in IM SDK (not a class of the real SDK): the in-memory login service behind
// YWIMKit.getLoginService(), written from the callers in this project.
package com.alibaba.mobileim;

import android.os.Handler;
import android.os.Looper;

import com.alibaba.mobileim.channel.event.IWxCallback;

class YWLoginService implements IYWLoginService {

	private final YWIMKit kit;

	YWLoginService(YWIMKit kit) {
		this.kit = kit;
	}

	/**
	 * Any password is accepted (there is no IM server to check it). The callers show a progress
	 * dialog in onProgress, dismiss it in onSuccess and touch views in both, so both are posted to
	 * the main thread, in that order.
	 */
	@Override
	public void login(String password, final IWxCallback callback) {
		Handler handler = new Handler(Looper.getMainLooper());
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (callback != null) {
					callback.onProgress(0);
				}
			}
		});
		handler.post(new Runnable() {
			@Override
			public void run() {
				kit.loginUserId = kit.getUserId();
				if (callback != null) {
					callback.onSuccess();
				}
			}
		});
	}
}
