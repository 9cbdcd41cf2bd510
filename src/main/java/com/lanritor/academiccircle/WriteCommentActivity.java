/*
 * Lets the user write a reply to one topic, whose ID comes from the launching intent. Confirming
 * sends the trimmed text with the stored user ID as reviewer. Only a server result of "1" shows a
 * success toast, sets RESULT_OK and closes the screen; any other result leaves it open.
 */
package com.lanritor.academiccircle;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.lanritor.BaseActivity;
import com.lanritor.R;
import com.lanritor.helper.AcademicCircleHelper;
import com.lanritor.inter.UiContentListener;
import com.lanritor.util.PreferenceUtil;
import com.lanritor.util.ToastUtil;
import com.loopj.android.http.RequestParams;

public class WriteCommentActivity extends BaseActivity implements View.OnClickListener {
	private RelativeLayout rlCancel, rlOk;
	private String topicID;
	private EditText etContent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_write_comment);
		topicID = getIntent().getStringExtra("topicID");
		initView();
	}
	
	private void initView() {
		rlCancel = (RelativeLayout) findViewById(R.id.rl_cancel);
		rlOk = (RelativeLayout) findViewById(R.id.rl_ok);
		rlCancel.setOnClickListener(this);
		rlOk.setOnClickListener(this);
		etContent = (EditText) findViewById(R.id.et_content);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_cancel:
			finish();
			break;
		case R.id.rl_ok:
			String reviewDetail = etContent.getText().toString().trim();
			// Trimming first makes whitespace-only text count as empty, so it gets a toast instead
			// of a request.
			if (TextUtils.isEmpty(reviewDetail)) {
				ToastUtil.show(this, R.string.review_not_null);
			} else {
				RequestParams params = new RequestParams();
				params.put("topicID", topicID);
				// The reviewer ID is read from the "user" preferences entry under the "userID"
				// key.
				params.put("reviewerID", PreferenceUtil.getUserStr(this, "user", "userID"));
				params.put("reviewDetail", reviewDetail);
				
				AcademicCircleHelper.ResponseReview(this, params, new UiContentListener() {
					@Override
					public void getUiContent(Object uiContent) {
						if (uiContent != null) {
							String result = (String) uiContent;
							// Any other string, or a null response, leaves the screen open with
							// the text intact and shows no message.
							if (result.equals("1")) {
								ToastUtil.show(WriteCommentActivity.this, R.string.review_success);
								WriteCommentActivity.this.setResult(RESULT_OK);
								WriteCommentActivity.this.finish();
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
