/*
 * Entry screen for credits that shows the user's cached credit total and opens either the credit
 * rule list or the credit history. The total is read from default preferences under a key ending
 * in the user id and is set on the text view once in initView. All three tappable views share the
 * single onClick switch.
 */
package com.lanritor.mine;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanritor.BaseActivity;
import com.lanritor.R;
import com.lanritor.util.PreferenceUtil;

public class IntegralMallActivity extends BaseActivity implements
		View.OnClickListener {

	private RelativeLayout rlBack;

	private LinearLayout llToIntegralDetail;

	private RelativeLayout rlIntegralRule;

	private TextView tvTotalIntegral;

	/**
	 * Read only in onCreate, so the shown total stays as it was when the screen opened, even after
	 * returning from the history.
	 */
	private String totalCredits;

	private String userID;

	private String creditsKey;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_integral_mall);
		userID = PreferenceUtil.getUserStr(this, "user", "userID");
		creditsKey = "credits_value" + userID;
		totalCredits = PreferenceUtil.getDefStr(this, creditsKey);
		initView();
	}

	private void initView() {
		// This screen's back view uses the rl_back id, which the onClick switch matches; the other
		// screens use back_layout.
		rlBack = (RelativeLayout) findViewById(R.id.rl_back);
		rlBack.setOnClickListener(this);

		llToIntegralDetail = (LinearLayout) findViewById(R.id.ll_to_integral_detail);
		llToIntegralDetail.setOnClickListener(this);

		rlIntegralRule = (RelativeLayout) findViewById(R.id.rl_integral_rule);
		rlIntegralRule.setOnClickListener(this);

		tvTotalIntegral = (TextView) findViewById(R.id.tv_total_integral);
		tvTotalIntegral.setText(totalCredits);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_back:
			finish();
			break;
		case R.id.rl_integral_rule:
			Intent intent = new Intent(IntegralMallActivity.this,
					IntegralRuleActivity.class);
			startActivity(intent);
			break;
		case R.id.ll_to_integral_detail:
			Intent intent2 = new Intent(IntegralMallActivity.this,
					IntegralDetailActivity.class);
			startActivity(intent2);
			break;
		default:
			break;
		}
	}

}
