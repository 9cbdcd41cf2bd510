// Stand-in for the IM SDK's chat screen look hooks, written from the callers in this project (the
// app's ChattingUICustomSample overrides them). A resource id of 0 or less means the screen's own.
package com.alibaba.mobileim.aop.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.alibaba.mobileim.aop.Pointcut;
import com.alibaba.mobileim.conversation.YWConversation;
import com.alibaba.mobileim.conversation.YWMessage;
import com.alibaba.mobileim.fundamental.widget.RecordButton;

public class IMChattingPageUI {

	public IMChattingPageUI(Pointcut pointcut) {
	}

	public int getDefaultHeadImageResId() {
		return 0;
	}

	public boolean needRoundChattingImage() {
		return false;
	}

	public int getLeftImageMsgBackgroundResId() {
		return 0;
	}

	public int getChattingBackgroundResId() {
		return 0;
	}

	public int getMsgBackgroundResId(YWConversation conversation, YWMessage message, boolean isMe) {
		return 0;
	}

	/** For voice messages, which the stand-in screen does not have. */
	public void onSetAudioContentImage(ImageView audioContentImage, int frameIndex, int subType) {
	}

	/** The title bar of the screen, or null for the screen's own. */
	public View getCustomTitleView(Fragment fragment, Context context, LayoutInflater inflater,
			YWConversation conversation) {
		return null;
	}

	/** For the voice record button, which the stand-in screen does not have. */
	public void onCustomDrawRecordButton(Canvas canvas, RecordButton recordButton) {
	}
}
