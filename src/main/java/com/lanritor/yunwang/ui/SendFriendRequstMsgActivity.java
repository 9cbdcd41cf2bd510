/*
 * Sends a friend request in two steps. The IM contact service's addContact is called first, and
 * only on its success does the app server's FriendNetHelper.sendFriendRequest run. The
 * "request_page_source" extra picks where the target comes from: "1" uses the serialized
 * SearchIMUserInfo, and "2" uses the separate nickName, friendUserID and imUserID extras. The
 * activity sets RESULT_OK and finishes only when the server replies with code "1". Otherwise,
 * including on IM errors, the screen stays open with no message.
 */
package com.lanritor.yunwang.ui;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.contact.IYWContactService;
import com.lanritor.BaseActivity;
import com.lanritor.R;
import com.lanritor.bean.SearchIMUserInfo;
import com.lanritor.helper.FriendNetHelper;
import com.lanritor.inter.UiContentListener;
import com.lanritor.util.PreferenceUtil;
import com.lanritor.util.ToastUtil;
import com.lanritor.yunwang.helper.LoginSampleHelper;
import com.loopj.android.http.RequestParams;

public class SendFriendRequstMsgActivity extends BaseActivity implements
		View.OnClickListener {
	/**
	 * Read only on the "1" path.
	 */
	private SearchIMUserInfo searchIMUserInfo;
	private RelativeLayout rlBack;
	private RelativeLayout rlSend;
	private EditText etRequestMsg;
	private String requestSoruce;
	private String userID;
	private String nickName;
	/**
	 * Used with nickName and imUserID only on the "2" path.
	 */
	private String friendUserID;
	private String imUserID;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.send_friendrequest_msg_activity);
		searchIMUserInfo = (SearchIMUserInfo) getIntent().getSerializableExtra(
				"searchimuser_item");
		requestSoruce = getIntent().getStringExtra("request_page_source");
		nickName = getIntent().getStringExtra("nickName");
		friendUserID = getIntent().getStringExtra("friendUserID");
		imUserID = getIntent().getStringExtra("imUserID");

		userID = PreferenceUtil.getUserStr(this, "user", "userID");
		initView();
	}

	private void initView() {
		rlBack = (RelativeLayout) findViewById(R.id.back_layout);
		rlSend = (RelativeLayout) findViewById(R.id.rl_send);
		rlBack.setOnClickListener(this);
		rlSend.setOnClickListener(this);

		etRequestMsg = (EditText) findViewById(R.id.et_request_msg);
		// Prefills the message box with starter text, so the field is not empty by default.
		etRequestMsg.setText("我是");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_layout:
			finish();
			break;

		case R.id.rl_send:

			final String requestMsg = etRequestMsg.getEditableText().toString();
			// An empty message shows a toast, and neither request is sent.
			if (TextUtils.isEmpty(requestMsg)) {
				ToastUtil.show(SendFriendRequstMsgActivity.this,
						"请输入验证信息");
			} else {
				// Any value other than "1" or "2" sends nothing.
				if (requestSoruce.equals("1")) {
					IWxCallback iWxCallback = new IWxCallback() {

						@Override
						public void onSuccess(Object... result) {
							// The server request and finish are moved onto the UI thread from
							// inside the IM success callback.
							runOnUiThread(new Runnable() {

								@Override
								public void run() {
									RequestParams params = new RequestParams();
									params.put("userID", userID);
									params.put("remark", requestMsg);
									// The server call takes the app-side user ID here, while
									// addContact below uses the IM user ID.
									params.put("friendID",
											searchIMUserInfo.getUserID());
									FriendNetHelper.sendFriendRequest(
											SendFriendRequstMsgActivity.this,
											params, new UiContentListener() {

												@Override
												public void getUiContent(
														Object uiContent) {
													if (uiContent != null) {
														String code = (String) uiContent;
														// Any other code, or a null result, leaves the
														// screen open without feedback.
														if ("1".equals(code)) {
															setResult(Activity.RESULT_OK);
															finish();
														}
													}

												}
											});

								}
							});

						}

						@Override
						public void onProgress(int progress) {

						}

						// An IM failure is dropped here, so the server request never runs and the
						// user gets no message.
						@Override
						public void onError(int code, String info) {

						}
					};
					// The server request in onSuccess depends on this call succeeding first.
					getContactService().addContact(
							searchIMUserInfo.getImUserID(),
							LoginSampleHelper.APP_KEY,
							searchIMUserInfo.getNickName(), requestMsg,
							iWxCallback);
				} else if (requestSoruce.equals("2")) {
					IWxCallback iWxCallback = new IWxCallback() {
						@Override
						public void onSuccess(Object... result) {
							runOnUiThread(new Runnable() {

								@Override
								public void run() {
									RequestParams params = new RequestParams();
									params.put("userID", userID);
									params.put("remark", requestMsg);
									params.put("friendID", friendUserID);
									FriendNetHelper.sendFriendRequest(
											SendFriendRequstMsgActivity.this,
											params, new UiContentListener() {

												@Override
												public void getUiContent(
														Object uiContent) {
													if (uiContent != null) {
														String code = (String) uiContent;
														if ("1".equals(code)) {
															setResult(Activity.RESULT_OK);
															finish();
														}
													}

												}
											});

								}
							});

						}

						@Override
						public void onProgress(int progress) {

						}

						@Override
						public void onError(int code, String info) {

						}
					};
					// Same flow as the "1" path, with the IM ID, nickname and server friend ID
					// taken from the separate intent extras.
					getContactService().addContact(imUserID,
							LoginSampleHelper.APP_KEY,
							nickName, requestMsg,
							iWxCallback);
				}
			}
			break;

		default:
			break;
		}
	}

	/**
	 * 获取联系人服务，用于管理联系人
	 */
	private IYWContactService getContactService() {
		// Looked up from the logged-in IM kit on every call instead of being cached.
		IYWContactService contactService = LoginSampleHelper.getInstance()
				.getIMKit().getContactService();
		return contactService;
	}
}
