/*
 * Shows a full-screen rule popup whose root view hands any tap to the caller's listener, and
 * leaves dismissing the popup to that listener.
 */
package com.lanritor.customview;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.lanritor.R;

/**
 * 用量规则：全屏弹窗，点击任意处交给调用者的监听（由它关闭）
 */
public class ExpRulePopWindow extends PopupWindow {

	public ExpRulePopWindow(Activity context, View.OnClickListener itemsOnClick) {
		super(context);
		View mMenuView = View.inflate(context, R.layout.pop_exp_rule, null);
		mMenuView.findViewById(R.id.rl_exp_rule).setOnClickListener(itemsOnClick);
		this.setContentView(mMenuView);
		this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
		// Focusable, so the popup takes key events such as back away from the activity while it is
		// shown.
		this.setFocusable(true);
		// Alpha 0x66 is 102 of 255, so the backdrop is black at about 40% opacity.
		this.setBackgroundDrawable(new ColorDrawable(0x66000000));
	}
}
