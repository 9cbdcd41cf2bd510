package com.lanritor.yunwang.helper;

import android.app.Application;

import com.alibaba.mobileim.YWAPI;

/**
 * Initialises the IM SDK. ExperimentApplication calls it once, outside the TCMS process.
 */
public class InitHelper {

	public static void initYWSDK(Application application) {
		YWAPI.init(application, LoginSampleHelper.APP_KEY);
	}
}
