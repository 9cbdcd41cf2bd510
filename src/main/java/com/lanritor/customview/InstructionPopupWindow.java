/*
 * A bottom popup with three buttons, all sharing the caller's single click listener, using the
 * instruction_select_dialog layout. Unlike the full-screen popups, its height is wrap-content, so
 * it covers only as much of the screen as the layout needs. A touch released above pop_layout
 * dismisses it.
 */
package com.lanritor.customview;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;

import com.lanritor.R;

public class InstructionPopupWindow extends PopupWindow {

	private View mMenuView;
	private Button btn_take_photo, btn_pick_photo, btn_cancel;

	public InstructionPopupWindow(Activity context,
	        View.OnClickListener itemsOnClick) {
		super(context);
		LayoutInflater inflater = (LayoutInflater) context
		        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mMenuView = inflater.inflate(R.layout.instruction_select_dialog, null);
		// These fields are bound to the btn_create_new and btn_select_moban ids; the caller's
		// listener must tell the buttons apart by those ids.
		btn_take_photo = (Button) mMenuView.findViewById(R.id.btn_create_new);
		btn_pick_photo = (Button) mMenuView.findViewById(R.id.btn_select_moban);
		btn_cancel = (Button) mMenuView.findViewById(R.id.btn_cancel);
		// 设置按钮监听
		btn_pick_photo.setOnClickListener(itemsOnClick);
		btn_take_photo.setOnClickListener(itemsOnClick);
		btn_cancel.setOnClickListener(itemsOnClick);
		// 设置弹出窗体的View
		this.setContentView(mMenuView);
		// 设置弹出窗体的宽
		this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		// 设置弹出窗体的高
		this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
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

				// The dismiss check only fires if the layout leaves space above pop_layout inside
				// mMenuView. For example, with the top at 0, no y is below it, so touches never
				// close the popup this way.
				int height = mMenuView.findViewById(R.id.pop_layout).getTop();
				int y = (int) event.getY();
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (y < height) {
						dismiss();
					}
				}
				// Consuming the touch keeps ACTION_UP coming to this listener after ACTION_DOWN.
				return true;
			}
		});

	}

}
