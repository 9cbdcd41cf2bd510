// Stand-in for ShareSDK's Wechat platform (cn.sharesdk.wechat.friends.Wechat), written from its callers in this
// project: they use NAME with ShareSDK.getPlatform.
package cn.sharesdk.wechat.friends;

import cn.sharesdk.framework.Platform;

public class Wechat extends Platform {

	public static final String NAME = "Wechat";
}
