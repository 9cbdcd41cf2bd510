/*
 * Edits or binds the user's phone number. The field is prefilled from the "phone" extra, and the
 * input must be non-empty and pass StringUtil.isPhoneValid before telNo is posted with the stored
 * userID through MineHelper.updatePersonalInfo. When "is_bind_num" is true, the title shows bind
 * text and a successful save returns RESULT_OK to the caller. Otherwise the screen finishes after
 * an update message.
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
 * EditPhoneActivity<br>
 * 个人中心--修改资料--修改电话
 */
public class EditPhoneActivity extends BaseActivity implements OnClickListener{
	
	private EditText etPhone; //电话编辑框
	private TextView tvOk; //确定
	private RelativeLayout rlBack; //返回
	private String phoneStr;
	//绑定手机号需要的参数
	private boolean isBindNum = false ; //标记是否绑定手机
	private TextView tvTitle;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_phone);
		
		phoneStr = getIntent().getStringExtra("phone");
		isBindNum = getIntent().getBooleanExtra("is_bind_num", false);
		initView();
	}
	//初始化
	private void initView(){
		rlBack = (RelativeLayout)findViewById(R.id.back_layout);
		tvOk = (TextView)findViewById(R.id.tv_ok);
		rlBack.setOnClickListener(this);
		tvOk.setOnClickListener(this);
		
		etPhone = (EditText)findViewById(R.id.et_phone);
		// A null extra shows an empty box.
		etPhone.setText(phoneStr);
		
		tvTitle = (TextView)findViewById(R.id.title);
		if (isBindNum) {
			tvTitle.setText(R.string.bind_phone);
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_layout:
			finish();
			break;
		case R.id.tv_ok:
			// The empty check runs before the format check, so blank input gets the hint message.
			// Either failure returns before any request is sent.
			String phone = etPhone.getEditableText().toString();
			if (TextUtils.isEmpty(phone)) {
				ToastUtil.show(EditPhoneActivity.this, R.string.mobile_hint);
				return;
			}
			if (!StringUtil.isPhoneValid(phone)) {
				ToastUtil.show(EditPhoneActivity.this, getString(R.string.phone_error));
				
				return;
			}
			
			RequestParams params = new RequestParams();
			params.put("userID", PreferenceUtil.getUserStr(this, "user", "userID"));
			params.put("telNo", phone);
			
			MineHelper.updatePersonalInfo(EditPhoneActivity.this, params, new UiContentListener() {
				
				@Override
				public void getUiContent(Object uiContent) {
					// Only the reply "1" is success. Other replies leave the screen open with no
					// message.
					if (uiContent!=null&&((String)uiContent).equals("1")) {
						if (isBindNum) {
							ToastUtil.show(EditPhoneActivity.this, R.string.bind_success);
							// Only bind mode sets RESULT_OK. In edit mode the caller receives the
							// default RESULT_CANCELED.
							EditPhoneActivity.this.setResult(Activity.RESULT_OK);
							finish();
						}else {
							ToastUtil.show(EditPhoneActivity.this, R.string.update_success);
							finish();
						}
					}
				}
			});
			
			break;
		}
		
	}
}
