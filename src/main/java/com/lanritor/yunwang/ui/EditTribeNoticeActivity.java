/*
 * Edits a group's announcement. The current notice is loaded from the IM SDK tribe service using
 * the tribe_id extra. On publish the trimmed text must be non-empty and the role extra must be
 * "host" or "manager". The request then goes to TribeNetHelper.modifyTribeInfo together with the
 * tribe name passed in, and the screen ends with RESULT_OK when the reply code is "1".
 */
package com.lanritor.yunwang.ui;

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

/*
 * 编辑群公告
 */
public class EditTribeNoticeActivity extends BaseActivity implements
		View.OnClickListener {

	private RelativeLayout rlBack;
	private RelativeLayout rlPublish;
	private EditText etTribeNotice;
	/**
	 * From the "tribe_id" extra; 0 when the extra is absent.
	 */
	private long mTribeId;
	private YWIMKit mIMKit;
	private IYWTribeService mTribeService;
	private ModifyTribeInfoCallback callback;
	private String role;
	/**
	 * Passed in by the caller and sent back unchanged, so the request keeps the current name while
	 * changing the notice.
	 */
	private String tribeName;
	private String userID;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.edit_tribenotice_activity);

		mIMKit = LoginSampleHelper.getInstance().getIMKit();
		mTribeService = mIMKit.getTribeService();

		mTribeId = getIntent().getLongExtra("tribe_id",0L);
		role = getIntent().getStringExtra("role");
		tribeName = getIntent().getStringExtra("tribeName");
		
		userID = PreferenceUtil.getUserStr(this, "user", "userID");

		initView();
	}

	private void initView() {
		rlBack = (RelativeLayout) findViewById(R.id.back_layout);
		rlPublish = (RelativeLayout) findViewById(R.id.rl_publish);
		rlBack.setOnClickListener(this);
		rlPublish.setOnClickListener(this);

		etTribeNotice = (EditText) findViewById(R.id.et_tribenotice);

		// getTribe can return null; the field then starts empty.
		YWTribe tribe = mTribeService.getTribe(mTribeId);
		if (tribe != null) {
			etTribeNotice.setText(tribe.getTribeNotice());
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_layout:
			finish();
			break;
		case R.id.rl_publish:
			String tribeNotice = etTribeNotice.getEditableText().toString()
					.trim();
			if (TextUtils.isEmpty(tribeNotice)) {
				ToastHelper.showToastMsg(this, "群公告不能为空");
				return;
			}
			// 如果是管理员或群主，才可以修改群公告
			if ("host".equals(role) || "manager".equals(role)) {
				// Only the exact strings "host" and "manager" pass; a null or other role falls to
				// the refusal toast.
				RequestParams params = new RequestParams();
				
				// Sent as a decimal string, e.g. 123 becomes "123".
				params.put("tribe_id", mTribeId+"");
				params.put("tribe_name", tribeName);
				params.put("notice", tribeNotice);
				params.put("userID", userID);
				
				// Only a "1" result sets RESULT_OK and closes; any other result leaves the screen
				// open with the text kept.
				TribeNetHelper.modifyTribeInfo(this, params, new UiContentListener() {
					
					@Override
					public void getUiContent(Object uiContent) {
						
						if(null != uiContent){
							String code = (String) uiContent;
							if("1".equals(code)){
								ToastUtil.show(EditTribeNoticeActivity.this, "群公告修改成功");
								setResult(RESULT_OK);
								finish();
							}
						}
					}
				});
			} else {
				ToastUtil.show(this, "只有群主或管理员才可以修改群公告！");
			}
			break;
		default:
			break;
		}

	}

	class ModifyTribeInfoCallback implements IWxCallback {
		@Override
		public void onSuccess(Object... result) {
			ToastHelper.showToastMsg(EditTribeNoticeActivity.this, "发布群公告成功！");
			finish();
		}

		@Override
		public void onProgress(int progress) {
		}

		@Override
		public void onError(int code, String info) {
			ToastHelper.showToastMsg(EditTribeNoticeActivity.this, "发布群公告失败！");
		}

	}

}
