/*
 * Activity whose onCreate only calls the base class and sets no content view.
 */
package com.lanritor.mine;

import android.os.Bundle;

import com.lanritor.BaseActivity;

/**
 * @类描述：选择作业耗材
 * 
 */
public class ChooseInstructionConsumableActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
}
