// Stand-in for ShareSDK's PlatformDb (the stored authorisation of a platform), written from its
// callers in this project. Nothing is ever authorised, so every getter returns null.
package cn.sharesdk.framework;

public class PlatformDb {

	/** The spelling is the one the callers use. */
	public String getPlatformNname() {
		return null;
	}

	public String getUserIcon() {
		return null;
	}

	public String getToken() {
		return null;
	}

	public String getUserName() {
		return null;
	}

	public String getUserId() {
		return null;
	}

	public String get(String key) {
		return null;
	}
}
