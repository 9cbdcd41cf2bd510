/*
 * Form for replying to a review, given the "topicID" and "parentReviewID" extras. The trimmed
 * reply text is required; when it is present it is sent through
 * AcademicCircleHelper.ResponseReview with the reviewer ID from the "user" preferences. A reply of
 * "1" shows a success toast, sets RESULT_OK and closes. Unlike topic publishing, no draft is kept.
 */
package com.lanritor.academiccircle;

import android.app.Activity;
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

/**
 * Comment on a Review or Response.
 */
public class ReviewCommentActivity extends BaseActivity implements View.OnClickListener {
    private RelativeLayout rlCancel, rlOk;
    private String topicID, parentReviewID;
    private EditText etContent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_review_comment);

        // Both IDs are passed to the request unchanged; the parent review ID marks which review is
        // being answered.
        topicID = getIntent().getStringExtra("topicID");
        parentReviewID = getIntent().getStringExtra("parentReviewID");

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
                // Empty or whitespace-only text shows a toast and sends nothing.
                if (TextUtils.isEmpty(reviewDetail)) {
                    ToastUtil.show(ReviewCommentActivity.this, R.string.reply_not_null);
                } else {
                    // response the review
                    RequestParams params = new RequestParams();
                    params.put("topicID", topicID);
                    params.put("reviewerID", PreferenceUtil.getUserStr(this, "user", "userID"));
                    params.put("reviewDetail", reviewDetail); // response detail
                    params.put("parentReviewID", parentReviewID); // 回复的评论

                    AcademicCircleHelper.ResponseReview(ReviewCommentActivity.this, params,
                            new UiContentListener() {

						public void getUiContent(Object uiContent) {
                            // Null or any reply other than "1" leaves the screen open with the
                            // typed text still in place.
                            if (uiContent != null) {
                                // success
                                if (((String) uiContent).equals("1")) {
                                    ToastUtil.show(ReviewCommentActivity.this, R.string.review_reply_success);
                                    setResult(Activity.RESULT_OK);
                                    finish();
                                }
                            }
                        }
                    });
                }
                break;
        }
    }
}
