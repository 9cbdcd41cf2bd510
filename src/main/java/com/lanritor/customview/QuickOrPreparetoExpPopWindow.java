/*
 * A full-screen popup offering two choices (quick or prepare) plus a close icon, using the
 * quick_or_prepare_dialog layout. All three views report to the caller's single click listener,
 * and a touch released above pop_layout closes the popup. The touch-handling rules match the other
 * full-screen popups: it is MATCH_PARENT in both directions, the semi-transparent backdrop lies
 * over the rest of the screen, and the listener consumes all touches.
 */
package com.lanritor.customview;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lanritor.R;

public class QuickOrPreparetoExpPopWindow extends PopupWindow {

	private View mMenuView;
	private ImageView ivClose;
	private TextView tvQuickExp,tvPrepareToExp;

	public QuickOrPreparetoExpPopWindow(Activity context,
	        View.OnClickListener itemsOnClick) {
		super(context);
		LayoutInflater inflater = (LayoutInflater) context
		        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mMenuView = inflater.inflate(R.layout.quick_or_prepare_dialog, null);
		ivClose = (ImageView) mMenuView.findViewById(R.id.iv_close);
		tvQuickExp = (TextView) mMenuView
		        .findViewById(R.id.tv_quick_exp);
		tvPrepareToExp = (TextView) mMenuView
		        .findViewById(R.id.tv_prepare_to_exp);
		// 设置按钮监听
		ivClose.setOnClickListener(itemsOnClick);
		tvQuickExp.setOnClickListener(itemsOnClick);
		tvPrepareToExp.setOnClickListener(itemsOnClick);
		// 设置弹出窗体的View
		this.setContentView(mMenuView);
		// 设置弹出窗体的宽
		this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		// 设置弹出窗体的高
		this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
		// 设置弹出窗体可点击
		this.setFocusable(true);
		// 设置弹出窗体动画效果
		this.setAnimationStyle(R.style.AnimBottom);
		// 实例化一个ColorDrawable颜色为半透明
		ColorDrawable dw = new ColorDrawable(0x33000000);
		// 设置弹出窗体的背景
		this.setBackgroundDrawable(dw);
		// mMenuView添加OnTouchListener监听判断获取触屏位置如果在选择框外面则销毁弹出框
		mMenuView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				// pop_layout's top and the touch y are both measured within mMenuView. For
				// example, with the top at 600, a release at y=200 dismisses, while one at y=650
				// leaves the popup open.
				int height = mMenuView.findViewById(R.id.pop_layout).getTop();
				int y = (int) event.getY();
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (y < height) {
						dismiss();
					}
				}
				// Returning true here means touches never fall through to views behind the popup.
				return true;
			}
		});

	}

}
