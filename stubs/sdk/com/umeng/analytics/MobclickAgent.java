// Stand-in for Umeng analytics (com.umeng.analytics.MobclickAgent), written from its callers in
// this project. Nothing is recorded or sent: every call is a no-op.
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {

	public enum EScenarioType {
		E_UM_NORMAL
	}

	public static void setScenarioType(Context context, EScenarioType type) {
	}

	public static void setSessionContinueMillis(long millis) {
	}

	public static void onProfileSignIn(String userId) {
	}

	public static void onProfileSignIn(String provider, String userId) {
	}

	public static void onProfileSignOff() {
	}

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}

	public static void onEvent(Context context, String eventId) {
	}
}
