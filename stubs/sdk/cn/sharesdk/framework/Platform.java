// Stand-in for ShareSDK's Platform (cn.sharesdk.framework.Platform), written from its callers in
// this project. No account is ever authorised: isValid() is false and showUser reports an error.
package cn.sharesdk.framework;

import android.os.Handler;
import android.os.Looper;

public abstract class Platform {

	/** The action code passed to the listener for showUser. */
	private static final int ACTION_USER_INFOR = 8;

	private final PlatformDb db = new PlatformDb();
	private PlatformActionListener listener;

	protected Platform() {
	}

	public boolean isValid() {
		return false;
	}

	/** Drops the stored authorisation; none is ever stored here, so there is nothing to drop. */
	public void removeAccount() {
	}

	public void setPlatformActionListener(PlatformActionListener listener) {
		this.listener = listener;
	}

	/**
	 * Asks for the signed-in user's profile. Nobody can be signed in here, so the listener gets
	 * onError, later on the main thread (the callers' onError bodies are empty; onComplete would
	 * only post to their Handler).
	 */
	public void showUser(String account) {
		final PlatformActionListener l = listener;
		if (l == null) {
			return;
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				l.onError(Platform.this, ACTION_USER_INFOR,
						new Throwable("sign-in through this platform is not available"));
			}
		});
	}

	public PlatformDb getDb() {
		return db;
	}
}
