package com.lanritor.yunwang.helper;

import com.alibaba.mobileim.YWAPI;
import com.alibaba.mobileim.YWIMKit;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.login.YWLoginState;

/**
 * Holds the IM kit of the current user and logs that user in to IM. The user id is the IM id
 * (MD5 of the app user id), the password the MD5 of the app password.
 */
public class LoginSampleHelper {

	public static final String APP_KEY = "YOUR_IM_APP_KEY";

	private static LoginSampleHelper sInstance = new LoginSampleHelper();

	private YWIMKit mIMKit;

	public static LoginSampleHelper getInstance() {
		return sInstance;
	}

	/** Makes the kit of that IM user the current one. */
	public void initIMKit(String userId, String appKey) {
		mIMKit = YWAPI.getIMKitInstance(userId, appKey);
	}

	/** The current kit, null before initIMKit. */
	public YWIMKit getIMKit() {
		return mIMKit;
	}

	/**
	 * Logs the user in to IM through the kit that initIMKit made for that user (every caller makes
	 * it first); the callback gets onProgress first and then onSuccess or onError, on the main thread.
	 */
	public void login_Sample(String userId, String password, String appKey, IWxCallback callback) {
		mIMKit.getLoginService().login(password, callback);
	}

	/** The IM SDK here has no auto-login (every start logs in through login_Sample): nothing to reset. */
	public void setAutoLoginState(YWLoginState state) {
	}
}
