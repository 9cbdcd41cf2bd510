/*
 * Collects a feedback text and a type chosen from a radio group and posts them with the stored
 * user id, closing on a "1" reply. The radio listener only updates feedbackType, which the submit
 * branch of onClick reads when it builds the request. The same onClick handles the back button and
 * the link to the user's earlier feedback.
 */
package com.lanritor.mine;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanritor.BaseActivity;
import com.lanritor.R;
import com.lanritor.helper.MineHelper;
import com.lanritor.inter.UiContentListener;
import com.lanritor.util.PreferenceUtil;
import com.lanritor.util.ToastUtil;
import com.loopj.android.http.RequestParams;

public class FeedBackActivity extends BaseActivity implements View.OnClickListener {

	private RelativeLayout rlBack;

	private EditText etFeedback;

	private Button btnSubmit;

	private TextView tvMyFeedback;

	/**
	 * The default matches the first radio case, so a form submitted without touching the group
	 * sends type 0.
	 */
	private int feedbackType = 0; // 1表示纠错;0表示建议;2表示其他

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedback_new);
		initView();
	}

	private void initView() {
		rlBack = (RelativeLayout) findViewById(R.id.back_layout);
		rlBack.setOnClickListener(this);

		btnSubmit = (Button) findViewById(R.id.btn_submit);
		btnSubmit.setOnClickListener(this);
		etFeedback = (EditText) findViewById(R.id.et_feedback_content);

		RadioGroup rg = (RadioGroup) findViewById(R.id.rg_type);

		rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup rg, int checkedId) {
				// Checked ids other than these three leave the previous type in place.
				switch (checkedId) {
				case R.id.rb_tips:
					feedbackType = 0;
					break;
				case R.id.rb_error:
					feedbackType = 1;
					break;
				case R.id.rb_other:
					feedbackType = 2;
					break;
				default:
					break;
				}
			}
		});

		tvMyFeedback = (TextView) findViewById(R.id.tv_my_feedback);
		tvMyFeedback.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_layout:
			finish();
			break;
		case R.id.tv_my_feedback:
			Intent intent = new Intent(FeedBackActivity.this,
					MyFeedbackActivity.class);
			startActivity(intent);
			break;
		case R.id.btn_submit:
			String feedBackStr = etFeedback.getEditableText().toString();
			// Only null or empty text is rejected; text of spaces alone is still sent.
			if (TextUtils.isEmpty(feedBackStr)) {
				ToastUtil.show(this, R.string.input_suggestion);
			} else {
				RequestParams params = new RequestParams();
				params.put("userID",
						PreferenceUtil
								.getUserStr(FeedBackActivity.this, "user", "userID"));
				// Sent as a decimal string, e.g. choosing the error button sends "1".
				params.put("feedbackType", feedbackType + "");
				params.put("feedbackDetail", feedBackStr);
				MineHelper.postFeedback(FeedBackActivity.this, params,
						new UiContentListener() {

							@Override
							public void getUiContent(Object uiContent) {
								if (uiContent != null) {
									// Only "1" shows the success toast and closes; other replies
									// leave the text in place so it can be resubmitted.
									if (((String) uiContent).equals("1")) {
										ToastUtil.show(FeedBackActivity.this,
												R.string.submit_success);
										finish();
									}
								}
							}
						});
			}
			break;
		default:
			break;
		}

	}

}
