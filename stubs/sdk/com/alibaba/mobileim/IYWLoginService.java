// Stand-in for the IM SDK's login service (com.alibaba.mobileim.IYWLoginService), written from its
// callers in this project. Got from YWIMKit.getLoginService().
package com.alibaba.mobileim;

import com.alibaba.mobileim.channel.event.IWxCallback;

public interface IYWLoginService {

	/**
	 * Logs the kit's user in and reads what the backend holds for that user (friends, requests,
	 * tribes). The callback gets onProgress(0) and then onSuccess() (no arguments), each on the main
	 * thread.
	 */
	void login(String password, IWxCallback callback);

	/** Logs the kit's user out; onSuccess() on the main thread. */
	void logout(IWxCallback callback);
}
