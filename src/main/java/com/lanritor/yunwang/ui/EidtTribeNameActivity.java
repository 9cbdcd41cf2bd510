/*
 * Renames a group. The current name is loaded from the IM SDK tribe service using the tribe_id
 * extra. On save the trimmed name must be non-empty and the role extra must be "host" or
 * "manager". The request then goes to TribeNetHelper.modifyTribeInfo, resending the notice passed
 * in, and the screen ends with RESULT_OK when the reply code is "1".
 */
package com.lanritor.yunwang.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.alibaba.mobileim.YWIMKit;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.gingko.model.tribe.YWTribe;
import com.alibaba.mobileim.tribe.IYWTribeService;
import com.alibaba.mobileim.utility.ToastHelper;
import com.lanritor.BaseActivity;
import com.lanritor.R;
import com.lanritor.helper.TribeNetHelper;
import com.lanritor.inter.UiContentListener;
import com.lanritor.util.PreferenceUtil;
import com.lanritor.util.ToastUtil;
import com.lanritor.yunwang.helper.LoginSampleHelper;
import com.loopj.android.http.RequestParams;

/**
 * 修改群名称
 */
public class EidtTribeNameActivity extends BaseActivity implements
		View.OnClickListener {

	private RelativeLayout rlBack;
	private RelativeLayout rlSave;
	private EditText etTribeName;
	/**
	 * From the "tribe_id" extra; 0 when the extra is absent.
	 */
	private long mTribeId;
	private YWIMKit mIMKit;
	private IYWTribeService mTribeService;
	private ModifyTribeInfoCallback callback;
	private String role;
	/**
	 * Passed in by the caller and resent unchanged, so the request only alters the name.
	 */
	private String notice;
	private String userID;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.edit_tribename_activity);

		mIMKit = LoginSampleHelper.getInstance().getIMKit();
		mTribeService = mIMKit.getTribeService();
		mTribeId = getIntent().getLongExtra("tribe_id",0L);
		role = getIntent().getStringExtra("role");
		notice = getIntent().getStringExtra("notice");
		
		userID = PreferenceUtil.getUserStr(this, "user", "userID");

		initView();

	}

	private void initView() {
		rlBack = (RelativeLayout) findViewById(R.id.back_layout);
		rlSave = (RelativeLayout) findViewById(R.id.rl_save);
		rlBack.setOnClickListener(this);
		rlSave.setOnClickListener(this);

		etTribeName = (EditText) findViewById(R.id.et_tribe_name);

		// getTribe can return null; the field then starts empty.
		YWTribe tribe = mTribeService.getTribe(mTribeId);
		if (tribe != null) {
			etTribeName.setText(tribe.getTribeName());
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_layout:
			finish();
			break;
		case R.id.rl_save:
			// Trimmed first, so a name of only spaces is rejected by the check below.
			String tribeName = etTribeName.getEditableText().toString().trim();
			if (TextUtils.isEmpty(tribeName)) {
				ToastHelper.showToastMsg(this, "群名称不能为空");
				return;
			}
			// 如果是管理员或群主，才可以修改群名称
			if ("host".equals(role) || "manager".equals(role)) {
				
				// Only the exact roles "host" and "manager" reach this request; a null role gets
				// the refusal toast.
				RequestParams params = new RequestParams();
				params.put("userID", userID);
				// The long id is sent as a decimal string, e.g. 123 becomes "123".
				params.put("tribe_id", mTribeId+"");
				params.put("tribe_name", tribeName);
				params.put("notice", notice);
				
				// Only a "1" result sets RESULT_OK and closes; any other result or null keeps the
				// screen open.
				TribeNetHelper.modifyTribeInfo(this, params, new UiContentListener() {
					
					@Override
					public void getUiContent(Object uiContent) {
						if(null != uiContent){
							String code = (String) uiContent;
							if("1".equals(code)){
								ToastUtil.show(EidtTribeNameActivity.this, "群名称修改成功");
								setResult(RESULT_OK);
								finish();
							}
						}
					}
				});
			} else {
				ToastUtil.show(this, "只有群主或管理员才可以修改群名称！");
			}
			break;
		default:
			break;
		}

	}

	class ModifyTribeInfoCallback implements IWxCallback {

		@Override
		public void onSuccess(Object... result) {
			ToastHelper.showToastMsg(EidtTribeNameActivity.this, "修改群名称成功！");
			finish();
		}

		@Override
		public void onError(int code, String info) {
			ToastHelper.showToastMsg(EidtTribeNameActivity.this, "修改群名称失败！");

		}

		@Override
		public void onProgress(int progress) {
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

	}

}
