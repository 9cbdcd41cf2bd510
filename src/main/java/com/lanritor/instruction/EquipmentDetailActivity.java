/*
 * Read-only screen that shows an instrument's name and maker taken from the launching intent; its
 * only control, the back bar, closes it.
 */
package com.lanritor.instruction;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanritor.BaseActivity;
import com.lanritor.R;

/**
 * 仪器详情：只读，显示intent传来的"name"和"factory"
 */
public class EquipmentDetailActivity extends BaseActivity {
	private RelativeLayout back;
	private TextView name, factory;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.equipment_detail_activity);
		back = (RelativeLayout) findViewById(R.id.back_layout);
		back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		name = (TextView) findViewById(R.id.name);
		// A missing "name" or "factory" extra yields null, which leaves that TextView empty.
		name.setText(getIntent().getStringExtra("name"));
		factory = (TextView) findViewById(R.id.factory);
		factory.setText(getIntent().getStringExtra("factory"));
	}
}
