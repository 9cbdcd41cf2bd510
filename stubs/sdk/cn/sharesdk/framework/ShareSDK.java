// Stand-in for the ShareSDK sign-in/share SDK (cn.sharesdk.framework.ShareSDK), written from its
// callers in this project. It signs nobody in: see Platform.
package cn.sharesdk.framework;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

public class ShareSDK {

	private static final Map<String, Platform> platforms = new HashMap<String, Platform>();

	public static void initSDK(Context context) {
	}

	public static void stopSDK(Context context) {
	}

	/** One Platform object per name, so a listener set on it stays set; null for an unknown name. */
	public static synchronized Platform getPlatform(String name) {
		Platform platform = platforms.get(name);
		if (platform == null) {
			if (QQ.NAME.equals(name)) {
				platform = new QQ();
			} else if (SinaWeibo.NAME.equals(name)) {
				platform = new SinaWeibo();
			} else if (Wechat.NAME.equals(name)) {
				platform = new Wechat();
			} else {
				return null;
			}
			platforms.put(name, platform);
		}
		return platform;
	}
}
