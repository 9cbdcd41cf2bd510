/*
 * Runs the first registration screen: it reads username, email, password and a confirmation,
 * checks them locally, then asks the server whether the username and email are free. If the server
 * answers "1", it starts RegisterTwoActivity for a result and passes the three values as extras.
 * The input is kept in fields so the asynchronous verify callback can read it later. When step two
 * comes back with RESULT_OK, this screen passes RESULT_OK to its own caller and closes, so a
 * finished registration closes both screens.
 */
package com.lanritor.login;

import android.content.Intent;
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
import com.lanritor.util.StringUtil;
import com.lanritor.util.ToastUtil;
import com.loopj.android.http.RequestParams;

public class RegisterOneActivity extends BaseActivity {

	private RelativeLayout rlBack;
	private EditText username, email, confirmPass, password;
	/**
	 * Identifies the RegisterTwoActivity launch, so onActivityResult reacts only to that screen's
	 * result.
	 */
	protected static final int REGISTERONE_REQUESTCODE = 222;
	private Button btnNext;
	/**
	 * Filled on each click and read later by the verify callback, so the callback uses whatever
	 * the most recent click stored.
	 */
	private String userNameStr, emailStr, passwordStr, confirmPassStr;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register_activity_one);
		initView();
	}

	private void initView() {
		rlBack = (RelativeLayout) findViewById(R.id.back_layout);
		rlBack.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		username = (EditText) findViewById(R.id.username);
		email = (EditText) findViewById(R.id.email);
		password = (EditText) findViewById(R.id.password);
		confirmPass = (EditText) findViewById(R.id.confirmPass);

		btnNext = (Button) findViewById(R.id.btn_register_next);
		btnNext.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				userNameStr = username.getEditableText().toString();
				emailStr = email.getEditableText().toString();
				passwordStr = password.getEditableText().toString();
				confirmPassStr = confirmPass.getEditableText().toString();
				// 非空验证
				if (TextUtils.isEmpty(userNameStr)
						|| TextUtils.isEmpty(emailStr)
						|| TextUtils.isEmpty(passwordStr)
						|| TextUtils.isEmpty(confirmPassStr)) {
					ToastUtil.show(RegisterOneActivity.this,
							getResources().getString(R.string.input_must));
					return;
				}
				// Only a maximum is enforced, since emptiness was already rejected: 20 characters
				// pass, 21 are refused.
				if (userNameStr.length() > 20) {
					ToastUtil.show(RegisterOneActivity.this,
							getString(R.string.username_error));
					return;
				}
				if (!StringUtil.isMailValid(emailStr)) {
					ToastUtil.show(RegisterOneActivity.this,
							getString(R.string.email_error));
					return;
				}
				// Inclusive range 6 to 20: a 5-character password is refused and a 6-character one
				// passes.
				if (passwordStr.length() < 6 || passwordStr.length() > 20) {
					ToastUtil.show(RegisterOneActivity.this,
							getString(R.string.password_error));
					return;
				}
				// Runs only after the length check passes, so a too-short password reports the
				// length error even when the two fields also differ.
				if (!confirmPassStr.equals(passwordStr)) {
					ToastUtil
							.show(RegisterOneActivity.this,
									getString(R.string.confirm_password_error));
					return;
				}

				// 验证用户名和邮箱是否可用
				RequestParams params = new RequestParams();
				// Only the nickname and email are sent here; the password is not part of the
				// availability check.
				params.put("nickName", userNameStr);
				params.put("eMail", emailStr);
				LoginNetHelper.verifyUser(RegisterOneActivity.this, params,
						new UiContentListener() {

							@Override
							public void getUiContent(Object uiContent) {
								// Only the exact string "1" moves on. A null or any other answer
								// does nothing here and leaves the user on this screen.
								if (uiContent != null) {
									String result = (String) uiContent;
									if (result.equals("1")) {
										Intent intent = new Intent(
												RegisterOneActivity.this,
												RegisterTwoActivity.class);
										// The password is passed forward because step two sends it
										// in the final register request.
										intent.putExtra("userNameStr",
												userNameStr);
										intent.putExtra("emailStr", emailStr);
										intent.putExtra("passwordStr",
												passwordStr);
										startActivityForResult(intent,
												REGISTERONE_REQUESTCODE);
									}
								}
							}
						});

			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Both conditions must hold. Leaving step two with its back button gives no RESULT_OK, so
		// this screen stays open with its fields still filled.
		if (requestCode == REGISTERONE_REQUESTCODE
				&& resultCode == RESULT_OK) {
			// 注册成功
			setResult(RESULT_OK);
			finish();
		}
	}
}
