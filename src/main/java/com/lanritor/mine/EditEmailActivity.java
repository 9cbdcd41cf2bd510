/*
 * Edits or binds the user's email. The field is prefilled from the "email" extra, and the input
 * must be non-empty and pass StringUtil.isMailValid before eMail is posted with the stored userID
 * through MineHelper.updatePersonalInfo. When "is_bind_num" is true, the title shows bind text and
 * a successful save returns RESULT_OK to the caller. Otherwise the screen just finishes after an
 * update message.
 */
package com.lanritor.mine;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanritor.BaseActivity;
import com.lanritor.R;
import com.lanritor.helper.MineHelper;
import com.lanritor.inter.UiContentListener;
import com.lanritor.util.PreferenceUtil;
import com.lanritor.util.StringUtil;
import com.lanritor.util.ToastUtil;
import com.loopj.android.http.RequestParams;

/** 
 * EditEmailActivity<br>
 * 个人中心--修改资料--修改邮箱
 */
public class EditEmailActivity extends BaseActivity implements OnClickListener{
	
	private EditText etEmail; //邮箱编辑框
	private TextView tvOk; //确定
	private RelativeLayout rlBack; //返回
	private String emailStr ;
	
	//绑定邮箱需要的参数
	private boolean isBindNum = false ; //标记是否绑定邮箱
	private TextView tvTitle;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_email);
		
		emailStr = getIntent().getStringExtra("email");
		isBindNum = getIntent().getBooleanExtra("is_bind_num", false);
		initView();
	}
	//初始化
	private void initView(){
		rlBack = (RelativeLayout)findViewById(R.id.back_layout);
		tvOk = (TextView)findViewById(R.id.tv_ok);
		rlBack.setOnClickListener(this);
		tvOk.setOnClickListener(this);
		
		etEmail = (EditText)findViewById(R.id.et_email);
		// A null extra leaves the box empty.
		etEmail.setText(emailStr);
		
		tvTitle = (TextView)findViewById(R.id.title);
		if (isBindNum) {
			tvTitle.setText(R.string.bind_email);
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_layout:
			finish();
			break;
		case R.id.tv_ok:
			// The empty check runs before the format check, so empty input gets the hint message
			// rather than the format error. Either failure returns before any request is sent.
			String email = etEmail.getEditableText().toString();
			if (TextUtils.isEmpty(email)) {
				ToastUtil.show(EditEmailActivity.this, R.string.email_hint);
				return;
			}
			if (!StringUtil.isMailValid(email)) {
				ToastUtil.show(EditEmailActivity.this, getString(R.string.email_error));
				return;
			}
			
			RequestParams params = new RequestParams();
			params.put("userID", PreferenceUtil.getUserStr(this, "user", "userID"));
			params.put("eMail", email);
			
			MineHelper.updatePersonalInfo(EditEmailActivity.this, params, new UiContentListener() {
				
				@Override
				public void getUiContent(Object uiContent) {
					// Only the reply "1" is treated as success. Anything else keeps the screen
					// open without a message.
					if (uiContent!=null&&((String)uiContent).equals("1")) {
						if (isBindNum) {
							ToastUtil.show(EditEmailActivity.this, R.string.bind_success);
							// Only bind mode sets RESULT_OK. In edit mode the caller receives the
							// default result, RESULT_CANCELED.
							EditEmailActivity.this.setResult(Activity.RESULT_OK);
							finish();
						}else {
							ToastUtil.show(EditEmailActivity.this, R.string.update_success);
							finish();
						}
					}
				}
			});
			break;
		}
		
	}
}
