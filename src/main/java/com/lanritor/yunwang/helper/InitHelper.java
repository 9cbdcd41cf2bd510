package com.lanritor.yunwang.helper;

import android.app.Application;

import com.alibaba.mobileim.YWAPI;
import com.alibaba.mobileim.aop.AdviceBinder;
import com.alibaba.mobileim.aop.PointCutEnum;
import com.lanritor.yunwang.ui.ChattingOperationCustomSample;
import com.lanritor.yunwang.ui.ChattingUICustomSample;
import com.lanritor.yunwang.ui.ConversationListOperationCustomSample;

/**
 * Initialises the IM SDK. ExperimentApplication calls it once, outside the TCMS process. The chat
 * and conversation-list customisations are bound by class: the SDK makes them when its screens
 * open, after the IM kit exists.
 */
public class InitHelper {

	public static void initYWSDK(Application application) {
		YWAPI.init(application, LoginSampleHelper.APP_KEY);
		AdviceBinder.bindCustomAdvice(PointCutEnum.CHATTING_PAGE_UI, ChattingUICustomSample.class);
		AdviceBinder.bindCustomAdvice(PointCutEnum.CHATTING_PAGE_OPERATION, ChattingOperationCustomSample.class);
		AdviceBinder.bindCustomAdvice(PointCutEnum.CONVERSATION_LIST_OPERATION, ConversationListOperationCustomSample.class);
	}
}
