/*
 * Screen where the user types a question about an experiment step and submits it. onCreate reads
 * the instruction and step IDs from the Intent and the user ID from preferences. Tapping the OK
 * area trims the text, refuses empty input with a toast, and posts all four values through
 * ExperimentNetHelper.sendQuestion.
 */
package com.lanritor.experiment;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.lanritor.BaseActivity;
import com.lanritor.R;
import com.lanritor.helper.ExperimentNetHelper;
import com.lanritor.inter.UiContentListener;
import com.lanritor.util.PreferenceUtil;
import com.lanritor.util.ToastUtil;
import com.loopj.android.http.RequestParams;

/**
 * 提问
 */
public class WriteAskActivity extends BaseActivity implements View.OnClickListener {

	private RelativeLayout rlBack, rlOk;
	private EditText etAsk;

	private String expInstructionID, expStepID, userID;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_write_ask);

		expInstructionID = getIntent().getStringExtra("expInstructionID");
		expStepID = getIntent().getStringExtra("expStepID");
		userID = PreferenceUtil.getUserStr(this, "user", "userID");

		initView();
	}

	private void initView() {
		rlBack = (RelativeLayout) findViewById(R.id.back_layout);
		rlBack.setOnClickListener(this);

		rlOk = (RelativeLayout) findViewById(R.id.rl_ok);
		rlOk.setOnClickListener(this);

		etAsk = (EditText) findViewById(R.id.et_ask);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_layout:
			finish();
			break;
		case R.id.rl_ok:
			final String askStr = etAsk.getEditableText().toString().trim();
			// Trimmed first, so input made only of spaces counts as empty and nothing is sent.
			if (TextUtils.isEmpty(askStr)) {
				ToastUtil.show(this, R.string.input_content);
				return;
			}

			RequestParams params = new RequestParams();
			params.put("expInstructionID", expInstructionID);
			params.put("userID", userID);
			params.put("expStepID", expStepID);
			params.put("questionDetail", askStr);

			ExperimentNetHelper.sendQuestion(this, params,
					new UiContentListener() {
						@Override
						public void getUiContent(Object uiContent) {
							// A null reply or any code other than "1" does nothing, leaving the
							// screen and its text open for another try.
							if (uiContent != null) {
								String code = (String) uiContent;
								if ("1".equals(code)) {
									ToastUtil.show(WriteAskActivity.this,
											R.string.ask_success);
									// Lets the launching activity learn from its result callback
									// that the question was posted.
									setResult(Activity.RESULT_OK);
									finish();
								}
							}
						}
					});

			break;
		}
	}
}
