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
	private YWLoginState mAutoLoginState = YWLoginState.idle;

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
	 * Logs the user in to IM through the kit's login service; the callback gets onProgress first
	 * and then onSuccess or onError, on the main thread.
	 */
	public void login_Sample(String userId, String password, String appKey, final IWxCallback callback) {
		if (mIMKit == null || !userId.equals(mIMKit.getUserId())) {
			initIMKit(userId, appKey);
		}
		mIMKit.getLoginService().login(password, new IWxCallback() {
			@Override
			public void onSuccess(Object... result) {
				mAutoLoginState = YWLoginState.success;
				callback.onSuccess(result);
			}

			@Override
			public void onProgress(int progress) {
				callback.onProgress(progress);
			}

			@Override
			public void onError(int code, String info) {
				callback.onError(code, info);
			}
		});
	}

	/** The state of the IM login: success after login_Sample, set back to idle after a logout. */
	public void setAutoLoginState(YWLoginState state) {
		mAutoLoginState = state;
	}
}
