/*
 * Runs the last step of a password reset by phone. It takes telNo and verityCode from the intent,
 * checks a new password and its confirmation, and sends telNo, pwd and simCode to the server. If
 * the server answers "1", it shows a toast saying the reset worked, returns RESULT_OK and closes;
 * any other answer leaves the screen open.
 */
package com.lanritor.login;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.lanritor.BaseActivity;
import com.lanritor.R;
import com.lanritor.helper.LoginNetHelper;
import com.lanritor.inter.UiContentListener;
import com.lanritor.util.ToastUtil;
import com.loopj.android.http.RequestParams;

public class ResetPwdActivity extends BaseActivity implements OnClickListener {

	private RelativeLayout rlBack;
	private EditText etNewPwd, etNewPwdConfirm;
	private Button btnResetPwd;
	/**
	 * These come from the intent extras and are sent unchanged; nothing here checks them.
	 */
	private String telNo, verityCode;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_resetpwd);
		telNo = getIntent().getStringExtra("telNo");
		verityCode = getIntent().getStringExtra("verityCode");
		initView();
	}

	private void initView() {
		rlBack = (RelativeLayout) findViewById(R.id.back_layout);
		rlBack.setOnClickListener(this);
		etNewPwd = (EditText) findViewById(R.id.newpwd);
		etNewPwdConfirm = (EditText) findViewById(R.id.newpwd_confirm);
		btnResetPwd = (Button) findViewById(R.id.btn_resetPwd);
		btnResetPwd.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_layout:
			ResetPwdActivity.this.finish();
			break;
		case R.id.btn_resetPwd:
			String newPwdStr = etNewPwd.getEditableText().toString();
			String newPwdConfirmStr = etNewPwdConfirm.getEditableText()
					.toString();
			// Each field is checked for emptiness separately so it gets its own message, and the
			// new password is checked first.
			if (TextUtils.isEmpty(newPwdStr)) {
				ToastUtil.show(this,
						getString(R.string.new_pwd_notnull));
				return;
			}
			if (TextUtils.isEmpty(newPwdConfirmStr)) {
				ToastUtil.show(this,
						getString(R.string.confirm_new_pwd));
				return;
			}
			// Same inclusive 6 to 20 rule as registration, checked before the match, so a short
			// password reports length first.
			if (newPwdStr.length() < 6 || newPwdStr.length() > 20) {
				ToastUtil.show(this,
						getString(R.string.password_error));
				return;
			}
			if(!newPwdConfirmStr.equals(newPwdStr)){
				ToastUtil.show(this,
						getString(R.string.confirm_password_error));
				return;
			}
			
			RequestParams  params = new RequestParams();
			params.put("telNo", telNo);
			params.put("pwd", newPwdStr);
			// The verification code goes to the server under the key simCode.
			params.put("simCode", verityCode);
			LoginNetHelper.resetPwdByPhone(this, params, new UiContentListener() {
				
				@Override
				public void getUiContent(Object uiContent) {
					if(uiContent!= null){
						String result = (String) uiContent;
						// Only "1" counts as success, and only then does the caller get RESULT_OK.
						if(result.equals("1")){
							ToastUtil.show(ResetPwdActivity.this, getString(R.string.reset_pwd_success_tologin));
							setResult(RESULT_OK);
							finish();
						}		
					}	
				}
			});

			break;
		default:
			break;
		}
	}
}
