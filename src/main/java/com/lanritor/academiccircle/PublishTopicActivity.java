/*
 * Form for publishing a new topic in the module passed as the "moduleID" extra. The title and
 * content typed last time are kept as a draft in default preferences and refilled when the screen
 * opens. On publish, both trimmed fields must be non-empty; they are saved as the draft first and
 * then sent with the creator's user ID. Only a server reply of "1" clears the draft, sets
 * RESULT_OK and closes the screen.
 */
package com.lanritor.academiccircle;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.lanritor.BaseActivity;
import com.lanritor.R;
import com.lanritor.helper.AcademicCircleHelper;
import com.lanritor.inter.UiContentListener;
import com.lanritor.util.PreferenceUtil;
import com.lanritor.util.ToastUtil;
import com.loopj.android.http.RequestParams;

/**
 * 发布Topic activity
 */
public class PublishTopicActivity extends BaseActivity implements View.OnFocusChangeListener, View.OnClickListener {
    private RelativeLayout rl_back;
    private EditText etTitle;
    private EditText etContent;
    private RelativeLayout publish;

    private String moduleID;

    private String preTitle, preContent;

    /**
     * Preference keys for the saved draft; onClick writes them and getDataFromSharePerference
     * reads them.
     */
    private static final String TOPIC_TITLE = "topic_title";
    private static final String TOPIC_CONTENT = "topic_content";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_publish_topic);

        moduleID = getIntent().getStringExtra("moduleID");
        // Drafts must be loaded before initView, which copies them into the fields.
        getDataFromSharePerference();
        initView();
    }

    private void getDataFromSharePerference() {
        preTitle = PreferenceUtil.getDefStr(this, TOPIC_TITLE);
        preContent = PreferenceUtil.getDefStr(this, TOPIC_CONTENT);
    }

    private void initView() {
        rl_back = (RelativeLayout) findViewById(R.id.cancel_layout);
        rl_back.setOnClickListener(this);
        etTitle = (EditText) findViewById(R.id.et_title);
        etTitle.setText(preTitle);
        etTitle.setOnFocusChangeListener(this);
        etContent = (EditText) findViewById(R.id.et_content);
        etContent.setText(preContent);
        etContent.setOnFocusChangeListener(this);
        publish = (RelativeLayout) findViewById(R.id.publish_layout);
        publish.setOnClickListener(this);
    }

    /**
     * The hint is cleared while a field has focus and restored when it loses focus.
     */
    public void onFocusChange(View v, boolean hasFocus) {
        switch (v.getId()) {
            case R.id.et_title:
                if (hasFocus) {
                    ((EditText) v).setHint("");
                } else {
                    ((EditText) v).setHint(R.string.topic);
                }
                break;
            case R.id.et_content:
                if (hasFocus) {
                    ((EditText) v).setHint("");
                } else {
                    ((EditText) v).setHint(R.string.content);
                }
                break;
            default:
                break;
        }
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cancel_layout:
                finish();
                break;
            case R.id.publish_layout:
                String curTitle = etTitle.getText().toString().trim();
                String curContent = etContent.getText().toString().trim();
                // Both fields are required after trimming, so text made only of whitespace counts
                // as empty.
                if (!"".equals(curTitle) && !"".equals(curContent)) {
                    // 保存title和content到preference中
                    PreferenceUtil.putDefStr(PublishTopicActivity.this, TOPIC_TITLE, curTitle);
                    PreferenceUtil.putDefStr(PublishTopicActivity.this, TOPIC_CONTENT, curContent);

                    RequestParams params = new RequestParams();
                    params.put("moduleID", moduleID);
                    params.put("topicName", curTitle);
                    params.put("topicDetail", curContent);
                    // The creator ID is read from the "user" preferences under "userID".
                    params.put("topicCreatorID", PreferenceUtil.getUserStr(this, "user", "userID"));

                    AcademicCircleHelper.publisTopic(PublishTopicActivity.this, params, new UiContentListener() {
						public void getUiContent(Object uiContent) {
                            // Only the string "1" counts as success; null or any other reply
                            // leaves the screen and the draft as they are, with no message.
                            if (uiContent != null && ((String) uiContent).equals("1")) {
                                ToastUtil.show(PublishTopicActivity.this, R.string.publish_success);
                                // 清除preference数据
                                PreferenceUtil.putDefStr(PublishTopicActivity.this, TOPIC_TITLE, "");
                                PreferenceUtil.putDefStr(PublishTopicActivity.this, TOPIC_CONTENT, "");

                                setResult(Activity.RESULT_OK);
                                finish();
                            }
                        }
                    });

                } else {
                    Toast.makeText(PublishTopicActivity.this, R.string.topic_not_null, Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }
}
