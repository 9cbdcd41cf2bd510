// Stand-in for the IM SDK's entry point, written from the callers in this project
// (yunwang.helper.InitHelper and LoginSampleHelper). Part of a small in-memory IM SDK; the app
// key is kept but checked nowhere, since the callers use several placeholder keys.
package com.alibaba.mobileim;

import android.app.Application;

import java.util.HashMap;
import java.util.Map;

public class YWAPI {

	private static Application application;
	private static String appKey;
	private static final Map<String, YWIMKit> kits = new HashMap<String, YWIMKit>();

	public static void init(Application app, String key) {
		application = app;
		appKey = key;
	}

	/** The kit of that IM user; the same kit for every call with that user id. */
	public static synchronized YWIMKit getIMKitInstance(String userId, String appKey) {
		YWIMKit kit = kits.get(userId);
		if (kit == null) {
			kit = new YWIMKit(userId, appKey);
			kits.put(userId, kit);
		}
		return kit;
	}

	static Application getApplication() {
		return application;
	}

	static String getAppKey() {
		return appKey;
	}
}
