// Stand-in for the IM SDK's chat screen action hooks, written from the callers in this project (the
// app's ChattingOperationCustomSample overrides them). The defaults leave everything to the screen.
package com.alibaba.mobileim.aop.custom;

import android.support.v4.app.Fragment;
import android.view.View;

import com.alibaba.mobileim.aop.Pointcut;
import com.alibaba.mobileim.aop.model.ReplyBarItem;
import com.alibaba.mobileim.conversation.YWConversation;
import com.alibaba.mobileim.conversation.YWMessage;
import com.alibaba.mobileim.kit.contact.YWContactHeadLoadHelper;

import java.util.List;

public class IMChattingPageOperateion {

	public IMChattingPageOperateion(Pointcut pointcut) {
	}

	/** True when the hook handled the tap on a link in a text message. */
	public boolean onUrlClick(Fragment fragment, YWMessage message, String url, YWConversation conversation) {
		return false;
	}

	/** Whether the screen's own items (6001-6003) are offered to getCustomReplyBarItemList. */
	public boolean showDefaultBarItems(YWConversation conversation) {
		return true;
	}

	/** The bar's items, given the screen's own. */
	public List<ReplyBarItem> getCustomReplyBarItemList(Fragment fragment, YWConversation conversation,
			List<ReplyBarItem> replyBarItemList) {
		return replyBarItemList;
	}

	/** True when the hook handled the tap on a message. */
	public boolean onMessageClick(Fragment fragment, YWMessage message) {
		return false;
	}

	/** How many row types getCustomViewType may answer (0 to count - 1). */
	public int getCustomViewTypeCount() {
		return 0;
	}

	/** The row type of a message that the hook draws itself, or -1 for the screen's own row. */
	public int getCustomViewType(YWMessage message) {
		return -1;
	}

	public boolean needHideHead(int viewType) {
		return false;
	}

	public boolean needHideName(int viewType) {
		return false;
	}

	/** The row of a message of a custom type, or null for the screen's own row. */
	public View getCustomView(Fragment fragment, YWMessage message, View convertView, int viewType,
			YWContactHeadLoadHelper headLoadHelper) {
		return null;
	}
}
