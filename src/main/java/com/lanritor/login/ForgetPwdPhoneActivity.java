/*
 * Recovers a password by phone in two steps. One button asks the server to text a code. The other
 * checks the typed code and, when the server accepts it, opens ResetPwdActivity with the number
 * and the code. When that screen returns RESULT_OK, this one closes too.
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

/**
 * 手机验证找回密码：发送并校验短信验证码，然后去重设密码
 */
public class ForgetPwdPhoneActivity extends BaseActivity implements OnClickListener {

	private static final int RESETPWD_REQUESTCODE = 333;
	private RelativeLayout rlBack;
	private EditText etPhone, etCode;
	private Button btnGetCode, btnNext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forgetpwd_phone);
		rlBack = (RelativeLayout) findViewById(R.id.back_layout);
		rlBack.setOnClickListener(this);
		etPhone = (EditText) findViewById(R.id.phone);
		etCode = (EditText) findViewById(R.id.verify_code);
		btnGetCode = (Button) findViewById(R.id.btn_get_code);
		btnGetCode.setOnClickListener(this);
		btnNext = (Button) findViewById(R.id.btn_next);
		btnNext.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Read once on every click, including back, and kept final so the callbacks below send the
		// number as it was typed at click time.
		final String telNo = etPhone.getEditableText().toString();
		switch (v.getId()) {
		case R.id.back_layout:
			finish();
			break;
		case R.id.btn_get_code:
			if (!StringUtil.isPhoneValid(telNo)) {
				ToastUtil.show(this, getString(R.string.phone_error));
				return;
			}
			RequestParams params = new RequestParams();
			params.put("telNo", telNo);
			LoginNetHelper.getSmsCode(this, params, new UiContentListener() {

				@Override
				public void getUiContent(Object uiContent) {
					// Only the string "1" counts as sent; any other value, including null, shows
					// nothing.
					if ("1".equals(uiContent)) {
						ToastUtil.show(ForgetPwdPhoneActivity.this,
								getString(R.string.sms_code_sent));
					}
				}
			});
			break;
		case R.id.btn_next:
			final String code = etCode.getEditableText().toString();
			// The number is checked again here because "next" can be pressed without first
			// requesting a code.
			if (!StringUtil.isPhoneValid(telNo)) {
				ToastUtil.show(this, getString(R.string.phone_error));
				return;
			}
			if (TextUtils.isEmpty(code)) {
				ToastUtil.show(this, getString(R.string.sms_code_notnull));
				return;
			}
			RequestParams checkParams = new RequestParams();
			checkParams.put("telNo", telNo);
			checkParams.put("simCode", code);
			LoginNetHelper.checkSMSCode(this, checkParams, new UiContentListener() {

				@Override
				public void getUiContent(Object uiContent) {
					// Same rule as for sending: only "1" means the code was accepted.
					if ("1".equals(uiContent)) {
						Intent intent = new Intent(ForgetPwdPhoneActivity.this,
								ResetPwdActivity.class);
						intent.putExtra("telNo", telNo);
						intent.putExtra("verityCode", code);
						// The request code lets onActivityResult tell this result apart from any
						// other.
						startActivityForResult(intent, RESETPWD_REQUESTCODE);
					}
				}
			});
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any other result, such as backing out of the reset screen, leaves this screen open for
		// another try.
		if (requestCode == RESETPWD_REQUESTCODE && resultCode == RESULT_OK) {
			// 密码已重设，回到登录界面
			finish();
		}
	}
}
