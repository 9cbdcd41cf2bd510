/*
 * Shows another IM user's profile page with actions to delete the friend, set a remark name or
 * open a chat. onCreate takes the logged-in user's ID from preferences and the target's IM user
 * ID, display name and icon path from the intent, then builds the views and two full-screen popups
 * in initView and loads profile details from the server in getData. One onClick handles every tap
 * by view ID, including taps inside the popups. Deleting goes through a confirmation popup and
 * then two steps, first the IM contact service and then the app's server.
 */
package com.lanritor.yunwang.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.mobileim.YWIMKit;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.contact.IYWContactService;
import com.alibaba.mobileim.kit.contact.YWContactHeadLoadHelper;
import com.alibaba.mobileim.utility.ToastHelper;
import com.lanritor.BaseActivity;
import com.lanritor.R;
import com.lanritor.bean.PersonalInfo;
import com.lanritor.helper.FriendNetHelper;
import com.lanritor.helper.MineHelper;
import com.lanritor.inter.UiContentListener;
import com.lanritor.util.PreferenceUtil;
import com.lanritor.util.ToastUtil;
import com.lanritor.yunwang.helper.LoginSampleHelper;
import com.loopj.android.http.RequestParams;

public class P2PInfoActivity extends BaseActivity implements
		View.OnClickListener {
	
	private ImageView ivBack;
	private TextView tvMore;
	private ImageView ivHead;
	private TextView tvName;
	private TextView tvTopicCount;
	private TextView tvAskAnswerCount;
	private PopupWindow popWindow;
	private PopupWindow confirmPopWindow;
	private TextView tvEmail;
	private TextView tvProfessional;
	private TextView tvSubject;
	private TextView tvSchool;
	private TextView tvLocation;
	private PersonalInfo personalInfo;
	private YWIMKit mIMKit;
	/**
	 * IM user ID of the person shown, from the "userId" extra; used as the contact ID for delete,
	 * remark and chat.
	 */
	private String mUserId;
	private String mAppKey;
	private IYWContactService contactService;
	private String showName;
	private RelativeLayout rlDialogBg;
	private LinearLayout llDialog;
	private EditText etUserRemark;
	private Button btnConfirm;
	/**
	 * Logged-in user's own ID from preferences; only sent to the server when deleting the friend.
	 */
	private String userID;
	private YWContactHeadLoadHelper headHelper;
	private String iconPath;
	private InputMethodManager imm;
	private TextView tvSendMsg;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.p2p_info_activity);
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		userID = PreferenceUtil.getUserStr(this, "user", "userID");
		mUserId = getIntent().getStringExtra("userId");
		mAppKey = ("YOUR_APP_KEY");
		showName = getIntent().getStringExtra("showName");
		iconPath = getIntent().getStringExtra("iconPath");
		mIMKit = LoginSampleHelper.getInstance().getIMKit();
		contactService = mIMKit.getContactService();
		headHelper = new YWContactHeadLoadHelper(this, null);
		// initView must run first: getData's callback writes into text views that initView
		// assigns, and initView itself needs showName, iconPath and headHelper set above.
		initView();
		getData();
	}

	private void getData() {
		RequestParams params = new RequestParams();
		params.put("imUserID", mUserId);
		MineHelper.getUserDetailByImUserID(this, params,
				new UiContentListener() {

					@Override
					public void getUiContent(Object uiContent) {
						// A null result leaves every detail field as the layout defines it.
						if (uiContent != null) {
							personalInfo = (PersonalInfo) uiContent;
							tvEmail.setText(personalInfo.email);
							tvSchool
									.setText(personalInfo.college.collegeName);
							tvProfessional.setText(personalInfo.major.majorName);
							// Location reads "province-city" only when both names are non-empty,
							// e.g. "A" and "B" give "A-B"; if either is empty the field is
							// cleared.
							if (!TextUtils
									.isEmpty(personalInfo.province.provinceName)
									&& !TextUtils.isEmpty(personalInfo.city.cityName)) {
								tvLocation.setText(personalInfo.province.provinceName
										+ "-" + personalInfo.city.cityName);
							} else {
								tvLocation.setText("");
							}
							tvSubject.setText(personalInfo.title.titleName);
							tvTopicCount.setText(personalInfo.topicCount + "");
							// Shown as questions/answers, e.g. questionCount 3 and answerCount 7
							// give "3/7".
							tvAskAnswerCount.setText(personalInfo.questionCount + "/"
									+ personalInfo.answerCount);
						}

					}
				});
	}

	private void initView() {
		ivBack = (ImageView) findViewById(R.id.iv_back);
		ivBack.setOnClickListener(this);
		tvMore = (TextView) findViewById(R.id.tv_more);
		tvMore.setOnClickListener(this);
		ivHead = (ImageView) findViewById(R.id.iv_head);
		tvName = (TextView) findViewById(R.id.tv_name);
		tvName.setText(showName);
		tvTopicCount = (TextView) findViewById(R.id.tv_topic_count);
		tvAskAnswerCount = (TextView) findViewById(R.id.tv_ask_answer_count);
		headHelper.setCustomHeadView(ivHead, R.drawable.mine_default_icon, iconPath);
		// The popup views are inflated without a parent and their items use this activity as click
		// listener, so their IDs arrive in the same onClick switch as the page's own views.
		View popView = View.inflate(this, R.layout.pop_p2p_friend_action, null);
		TextView tvSetRemark = (TextView) popView
				.findViewById(R.id.tv_set_remark);
		TextView tvShareToFiriend = (TextView) popView
				.findViewById(R.id.tv_shareto_friend);
		TextView tvDeleteFriend = (TextView) popView
				.findViewById(R.id.tv_delete_frined);
		TextView tvCancel = (TextView) popView.findViewById(R.id.tv_cancel);
		tvSetRemark.setOnClickListener(this);
		tvShareToFiriend.setOnClickListener(this);
		tvDeleteFriend.setOnClickListener(this);
		tvCancel.setOnClickListener(this);

		View confirmPopView = View.inflate(this, R.layout.pop_delete_confirm,
				null);
		TextView tvConfirmContent = (TextView) confirmPopView
				.findViewById(R.id.tv_confirm_content);
		TextView tvConfirm = (TextView) confirmPopView
				.findViewById(R.id.tv_confirm);
		TextView tvCancelDelete = (TextView) confirmPopView
				.findViewById(R.id.tv_cancel_delete);
		String confirmFormat = getResources().getString(
				R.string.msg_delete_friend_confirm);
		// The confirmation text is formatted once, here, with the name from the intent.
		String confirmText = String.format(confirmFormat, showName);
		tvConfirmContent.setText(confirmText);
		tvConfirm.setOnClickListener(this);
		tvCancelDelete.setOnClickListener(this);
		// Both popups fill the screen and are focusable, so while shown they take input ahead of
		// the page.
		popWindow = new PopupWindow(popView, LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		popWindow.setBackgroundDrawable(new BitmapDrawable());
		popWindow.setFocusable(true);
		popWindow.setAnimationStyle(R.style.popwin_anim_style);

		confirmPopWindow = new PopupWindow(confirmPopView,
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		confirmPopWindow.setBackgroundDrawable(new BitmapDrawable());
		confirmPopWindow.setFocusable(true);
		confirmPopWindow.setAnimationStyle(R.style.popwin_anim_style);
		tvEmail = (TextView) findViewById(R.id.tv_email);
		tvProfessional = (TextView) findViewById(R.id.tv_professional);
		tvSubject = (TextView) findViewById(R.id.tv_subject);
		tvSchool = (TextView) findViewById(R.id.tv_school);
		tvLocation = (TextView) findViewById(R.id.tv_location);
		rlDialogBg = (RelativeLayout) findViewById(R.id.rl_dialog_bg);
		llDialog = (LinearLayout) findViewById(R.id.ll_dialog);
		etUserRemark = (EditText) findViewById(R.id.et_user_remark);
		btnConfirm = (Button) findViewById(R.id.btn_confirm);
		btnConfirm.setOnClickListener(this);
		tvSendMsg = (TextView) findViewById(R.id.tv_add_friend);
		// The tv_add_friend view is reused as the send-message button: made visible, relabelled,
		// and its tap opens a chat.
		tvSendMsg.setVisibility(View.VISIBLE);
		tvSendMsg.setText(R.string.msg_send_msg);
		tvSendMsg.setOnClickListener(this);

	}
	
	

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.tv_more:
			// The action popup is anchored at the bottom centre of the page's root layout.
			popWindow.showAtLocation((View) findViewById(R.id.ll_p2p_info),
					Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			break;
		case R.id.tv_cancel:
			popWindow.dismiss();
			break;
		// Only switches from the action popup to the confirmation popup; nothing is deleted until
		// tv_confirm is tapped.
		case R.id.tv_delete_frined:
			popWindow.dismiss();
			confirmPopWindow.showAtLocation((View) findViewById(R.id.ll_p2p_info),
					Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			break;
		case R.id.tv_cancel_delete:
			confirmPopWindow.dismiss();
			break;
		case R.id.tv_confirm:
			confirmPopWindow.dismiss();
			// The server delete runs only after the IM contact delete succeeds with a non-empty
			// result; onError and empty results do nothing, so the page stays open.
			IWxCallback deleteCallback = new IWxCallback() {

				@Override
				public void onSuccess(Object... result) {
					if (result != null && result.length > 0) {
						// The server request and the later finish are moved onto the UI thread.
						runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								RequestParams params = new RequestParams();
								params.put("userID", userID);
								params.put("imFriendID", mUserId);
								FriendNetHelper.deleteFriend(P2PInfoActivity.this, params, new UiContentListener() {
									
									@Override
									public void getUiContent(Object uiContent) {
										if (uiContent != null) {
											String code = (String) uiContent;
											// Only code "1" counts as success: the page reports
											// RESULT_OK to the activity that started it and
											// closes; any other code leaves it open without a
											// message.
											if("1".equals(code)){
												ToastUtil.show(P2PInfoActivity.this, "删除好友成功！");
												P2PInfoActivity.this.setResult(RESULT_OK);
												finish();
											}
										}
										
									}
								});
							}
						});

					}
				}

				@Override
				public void onProgress(int progress) {
				}
				@Override
				public void onError(int code, String info) {
				}
			};
			contactService.delContact(mUserId, mAppKey, deleteCallback);
			break;
		case R.id.tv_set_remark:
			popWindow.dismiss();
			// The remark editor is an overlay inside this layout, not a popup; it is prefilled
			// with the name from the intent and given a scale/alpha animation.
			rlDialogBg.setVisibility(View.VISIBLE);
			etUserRemark.setText(showName);
			Animation loadAnimation = AnimationUtils.loadAnimation(this,
					R.anim.scale_alpha_anim);
			llDialog.setAnimation(loadAnimation);
			break;
		case R.id.btn_confirm:
			// Final so the remark callback below can put the same text into the title.
			final String userRemark = etUserRemark.getEditableText().toString();
			// An empty remark shows a hint toast and leaves the overlay open.
			if (TextUtils.isEmpty(userRemark)) {
				ToastUtil.show(this, R.string.msg_input_remarrk_hint);
			} else {
				// The dialog is hidden before the request. On error a toast says so and nothing else
				// changes; the title is updated only after success.
				rlDialogBg.setVisibility(View.GONE);

				IWxCallback remarkCallback = new IWxCallback() {

					@Override
					public void onSuccess(Object... result) {
						ToastHelper.showToastMsg(P2PInfoActivity.this, "修改备注成功");
						imm.toggleSoftInput(0,InputMethodManager.HIDE_NOT_ALWAYS);
						tvName.setText(userRemark);
					}

					@Override
					public void onProgress(int progress) {
					}

					@Override
					public void onError(int errorCode, String description) {
						ToastHelper.showToastMsg(P2PInfoActivity.this, "修改备注失败");
					}
				};
				contactService.chgContactRemark(mUserId, mAppKey, userRemark, remarkCallback);
			}
			break;
		case R.id.tv_add_friend:
			// The chat intent is built for this user and app key; if the kit returns null the tap
			// does nothing.
			Intent intent = LoginSampleHelper.getInstance().getIMKit().getChattingActivityIntent(mUserId, mAppKey);
			if (intent != null) {
				startActivity(intent);
			}
			break;
		default:
			break;
		}
		
	}

}
