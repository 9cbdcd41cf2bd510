/*
 * Asks the server to mail a password-reset message. The typed address is checked locally with
 * StringUtil.isMailValid and sent as "eMail" through LoginNetHelper.findPwd. On a non-null answer
 * the user is told and the screen closes.
 */
package com.lanritor.login;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.lanritor.BaseActivity;
import com.lanritor.R;
import com.lanritor.helper.LoginNetHelper;
import com.lanritor.inter.UiContentListener;
import com.lanritor.util.StringUtil;
import com.lanritor.util.ToastUtil;
import com.loopj.android.http.RequestParams;

/**
 * 邮箱找回密码：服务器把重设密码的邮件发到注册邮箱
 */
public class ForgetPwdEmailActivity extends BaseActivity implements OnClickListener {

	private RelativeLayout rlBack;
	private EditText etEmail;
	private Button btnSubmit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forgetpwd_email);
		rlBack = (RelativeLayout) findViewById(R.id.back_layout);
		rlBack.setOnClickListener(this);
		etEmail = (EditText) findViewById(R.id.email);
		btnSubmit = (Button) findViewById(R.id.btn_find_pwd);
		btnSubmit.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_layout:
			finish();
			break;
		case R.id.btn_find_pwd:
			String emailStr = etEmail.getEditableText().toString();
			// An invalid address shows a toast and returns before any request is built.
			if (!StringUtil.isMailValid(emailStr)) {
				ToastUtil.show(this, getString(R.string.email_error));
				return;
			}
			RequestParams params = new RequestParams();
			params.put("eMail", emailStr);
			LoginNetHelper.findPwd(this, params, new UiContentListener() {

				@Override
				public void getUiContent(Object uiContent) {
					// A null result means the request failed; nothing happens here, and the screen
					// stays open with the typed address.
					if (uiContent != null) {
						ToastUtil.show(ForgetPwdEmailActivity.this,
								getString(R.string.find_pwd_mail_sent));
						finish();
					}
				}
			});
			break;
		default:
			break;
		}
	}
}
