// Stand-in for ShareSDK's QQ platform (cn.sharesdk.tencent.qq.QQ), written from its callers in this
// project: they use NAME with ShareSDK.getPlatform.
package cn.sharesdk.tencent.qq;

import cn.sharesdk.framework.Platform;

public class QQ extends Platform {

	public static final String NAME = "QQ";
}
