// Stand-in for the IM SDK's reply bar item, written from its callers in this project: one button of
// the chat screen's bar below the input. The stand-in's own items have ids 6001 (album), 6002
// (camera) and 6003 (location); an item without a click listener does its default action.
package com.alibaba.mobileim.aop.model;

import android.view.View;

public class ReplyBarItem {

	private int itemId;
	private int itemImageRes;
	private String itemLabel;
	private boolean needHide;
	private View.OnClickListener onClickListener;

	public int getItemId() {
		return itemId;
	}

	public void setItemId(int itemId) {
		this.itemId = itemId;
	}

	public int getItemImageRes() {
		return itemImageRes;
	}

	public void setItemImageRes(int itemImageRes) {
		this.itemImageRes = itemImageRes;
	}

	public String getItemLabel() {
		return itemLabel;
	}

	public void setItemLabel(String itemLabel) {
		this.itemLabel = itemLabel;
	}

	public boolean isNeedHide() {
		return needHide;
	}

	public void setNeedHide(boolean needHide) {
		this.needHide = needHide;
	}

	public View.OnClickListener getOnClickListener() {
		return onClickListener;
	}

	public void setOnClicklistener(View.OnClickListener onClickListener) {
		this.onClickListener = onClickListener;
	}
}
