// Stand-in for the IM SDK's customisation points, written from the callers in this project: the
// three screens' hooks that the app's *CustomSample classes override.
package com.alibaba.mobileim.aop;

public enum PointCutEnum {
	/** Looks of the chat screen: IMChattingPageUI. */
	CHATTING_PAGE_UI,
	/** Actions of the chat screen: IMChattingPageOperateion. */
	CHATTING_PAGE_OPERATION,
	/** Actions of the conversation list: IMConversationListOperation. */
	CONVERSATION_LIST_OPERATION
}
