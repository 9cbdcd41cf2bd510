// Stand-in for iFlytek's speech SDK entry point (com.iflytek.cloud.SpeechUtility), written from
// its callers in this project. It recognises nothing; createUtility only hands back an instance.
package com.iflytek.cloud;

import android.content.Context;

public class SpeechUtility {

	public static SpeechUtility createUtility(Context context, String params) {
		return new SpeechUtility();
	}
}
