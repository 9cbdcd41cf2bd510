/*
 * Shows four string extras from the launching Intent, "name", "factory", "amount" and "spec", in
 * matching text views, and closes on the back area. Nothing is loaded or computed here; the caller
 * must supply every value. A missing extra comes back as null, which TextView.setText shows as
 * empty text.
 */
package com.lanritor.instruction;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanritor.BaseActivity;
import com.lanritor.R;

public class ComsumableDetailActivity extends BaseActivity{
	private RelativeLayout back;
	private TextView name,factory,amount,spec;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.comsumable_detail_activity);
		initView();
	}

	private void initView() {
		back=(RelativeLayout) findViewById(R.id.back_layout);
		back.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		name=(TextView) findViewById(R.id.name);
		name.setText(getIntent().getStringExtra("name"));
		factory=(TextView) findViewById(R.id.factory);
		factory.setText(getIntent().getStringExtra("factory"));
		amount=(TextView) findViewById(R.id.amount);
		amount.setText(getIntent().getStringExtra("amount"));
		spec=(TextView) findViewById(R.id.spec);
		spec.setText(getIntent().getStringExtra("spec"));
	}
}
