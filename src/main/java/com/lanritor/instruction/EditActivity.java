/*
 * Lets the user edit one step's text and hands the result back to the caller. onCreate fills the
 * box from the "content" extra. Save returns RESULT_OK with the edited text and the unchanged
 * position. Back closes with no result set, so the caller gets RESULT_CANCELED and keeps the old
 * text.
 */
package com.lanritor.instruction;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanritor.BaseActivity;
import com.lanritor.R;

/**
 * 编辑一个实验步骤的文字：收到"content"和该步骤的"position"，
 * 保存时以RESULT_OK返回新的"content"和"currentPos"（即收到的position）。
 */
public class EditActivity extends BaseActivity implements OnClickListener {
	private RelativeLayout backLayout;
	private TextView tvSave;
	private EditText etContent;
	private int position;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.edit_activity);
		// A missing "position" extra becomes 0, and that 0 is what save later returns as
		// "currentPos".
		position = getIntent().getIntExtra("position", 0);
		backLayout = (RelativeLayout) findViewById(R.id.back_layout);
		backLayout.setOnClickListener(this);
		tvSave = (TextView) findViewById(R.id.tv_save);
		tvSave.setOnClickListener(this);
		etContent = (EditText) findViewById(R.id.et_content);
		etContent.setText(getIntent().getStringExtra("content"));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_layout:
			finish();
			break;
		case R.id.tv_save:
			Intent intent = new Intent();
			intent.putExtra("content", etContent.getText().toString());
			intent.putExtra("currentPos", position);
			setResult(RESULT_OK, intent);
			finish();
			break;
		default:
			break;
		}
	}
}
