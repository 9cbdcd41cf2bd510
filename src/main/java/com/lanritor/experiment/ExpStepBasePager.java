/*
 * Stores the context, then builds the root view once through the subclass's initView, which runs
 * before the subclass's field initializers.
 */
package com.lanritor.experiment;

import android.content.Context;
import android.view.View;

public abstract class ExpStepBasePager {

	public Context mContext;
	private View rootView;

	public ExpStepBasePager(Context context) {
		mContext = context;
		rootView = initView();
	}

	public View getRootView() {
		return rootView;
	}

	public abstract View initView();

	public void initData() {}

}
