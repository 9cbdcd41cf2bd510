/*
 * Shows a user's profile with a single action button whose meaning depends on whether that user is
 * already in the cached contact list. onCreate reads the nickname, icon, friend id and IM user id
 * from the intent and checks the contact cache once. It then builds the views, fetches the full
 * profile by IM user id and fills the detail fields. For a known contact the button opens a chat.
 * Otherwise it launches the friend-request screen for a result, and a successful request also
 * closes this page with RESULT_OK.
 */
package com.lanritor.yunwang.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.mobileim.YWIMKit;
import com.alibaba.mobileim.contact.IYWContactService;
import com.alibaba.mobileim.contact.IYWDBContact;
import com.alibaba.mobileim.kit.contact.YWContactHeadLoadHelper;
import com.alibaba.mobileim.utility.ToastHelper;
import com.lanritor.BaseActivity;
import com.lanritor.R;
import com.lanritor.bean.PersonalInfo;
import com.lanritor.helper.MineHelper;
import com.lanritor.inter.UiContentListener;
import com.lanritor.util.PreferenceUtil;
import com.lanritor.yunwang.helper.LoginSampleHelper;
import com.loopj.android.http.RequestParams;

import java.util.List;

public class P2PDetailInfoActivity extends BaseActivity implements android.view.View.OnClickListener {

	/**
	 * Request code for the friend-request screen, matched again in onActivityResult.
	 */
	private static final int SEND_REQUESTMSG_REQUESTCODE = 0;
	private ImageView ivBack;
	private ImageView ivHead;
	private TextView tvName;
	private TextView tvMore;
	private TextView tvAddFriend;
	private TextView tvEmail;
	private TextView tvProfessional;
	private TextView tvSubject;
	private TextView tvTopicCount;
	private TextView tvAskAnswerCount;
	private TextView tvSchool;
	private TextView tvLocation;

	private List<IYWDBContact> contactsFromCache;
	private YWContactHeadLoadHelper headHelper;
	private String iconPath;
	private String friendUserID;
	private String imUserID;
	private String nickName;
	private String userID;
	/**
	 * Computed once in onCreate, so becoming contacts while this page is open does not switch the
	 * button until the page is recreated.
	 */
	private boolean checkIfHasContact;

	private PersonalInfo personalInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.p2p_info_activity);
		nickName = getIntent().getStringExtra("nickName");
		iconPath = getIntent().getStringExtra("iconPath");
		friendUserID = getIntent().getStringExtra("friendUserID");
		imUserID = getIntent().getStringExtra("imUserID");
		headHelper = new YWContactHeadLoadHelper(this, null);
		// Must run before initView, because the button label is chosen from it.
		checkIfHasContact = checkIfHasContact(imUserID);
		userID = PreferenceUtil.getUserStr(this, "user", "userID");

		initView();
		getData();
	}

	private void getData() {
		RequestParams params = new RequestParams();
		params.put("imUserID", imUserID);
		MineHelper.getUserDetailByImUserID(this, params,
				new UiContentListener() {

					@Override
					public void getUiContent(Object result) {
						if (result != null) {
							personalInfo = (PersonalInfo) result;
							tvEmail.setText(personalInfo.email);
							// Replaces the friend id passed in the intent with the server's value.
							// The request screen receives this value only if the callback has
							// already run.
							friendUserID=personalInfo.userID;
							tvSchool.setText(personalInfo.college.collegeName);
							tvProfessional.setText(personalInfo.major.majorName);
							if (!TextUtils.isEmpty(personalInfo.province.provinceName) && !TextUtils.isEmpty(personalInfo.city.cityName)) {
								tvLocation
								.setText(personalInfo.province.provinceName + "-" + personalInfo.city.cityName);
							}else{
								tvLocation
								.setText("");
							}
							tvSubject.setText(personalInfo.title.titleName);
							tvTopicCount.setText(personalInfo.topicCount+"");
							// Shown as "questions/answers", so 4 questions and 9 answers give
							// "4/9".
							tvAskAnswerCount
									.setText(personalInfo.questionCount+"/"+personalInfo.answerCount);
						}

					}
				});

	}

	private void initView() {
		ivBack = (ImageView) findViewById(R.id.iv_back);
		ivBack.setOnClickListener(this);

		tvMore = (TextView) findViewById(R.id.tv_more);
		tvMore.setVisibility(View.GONE);

		ivHead = (ImageView) findViewById(R.id.iv_head);
		tvName = (TextView) findViewById(R.id.tv_name);
		tvName.setText(nickName);
		tvTopicCount = (TextView) findViewById(R.id.tv_topic_count);
		tvAskAnswerCount = (TextView) findViewById(R.id.tv_ask_answer_count);
		headHelper.setCustomHeadView(ivHead, R.drawable.mine_default_icon,
				iconPath);
		tvAddFriend = (TextView) findViewById(R.id.tv_add_friend);
		tvAddFriend.setVisibility(View.VISIBLE);
		if (checkIfHasContact) {
			tvAddFriend.setText(R.string.msg_send_msg);
		} else {
			tvAddFriend.setText(R.string.msg_add_friends);
		}
		tvAddFriend.setOnClickListener(this);
		tvEmail = (TextView) findViewById(R.id.tv_email);
		tvProfessional = (TextView) findViewById(R.id.tv_professional);
		tvSubject = (TextView) findViewById(R.id.tv_subject);
		tvSchool = (TextView) findViewById(R.id.tv_school);
		tvLocation = (TextView) findViewById(R.id.tv_location);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;

		case R.id.tv_add_friend:
			if (checkIfHasContact) {
				YWIMKit imKit = LoginSampleHelper.getInstance().getIMKit();
				Intent intent = imKit.getChattingActivityIntent(imUserID, "YOUR_APP_KEY");
				if (intent != null) {
					startActivity(intent);
				}
				// The page closes even when no chat intent is returned.
				finish();
			} else {
				// Refuses to send a request to the logged-in account itself by comparing IM user
				// ids.
				if(imUserID.equals(LoginSampleHelper.getInstance().getIMKit().getIMCore().getLoginUserId())){
					ToastHelper.showToastMsg(this, "这是您自己!");
					return;
				}
				Intent intent = new Intent(this,
						SendFriendRequstMsgActivity.class);
				intent.putExtra("friendUserID", friendUserID);
				intent.putExtra("imUserID", imUserID);
				intent.putExtra("nickName", nickName);
				// The source marker is passed as-is for the request screen to read.
				intent.putExtra("request_page_source", "2");
				startActivityForResult(intent, SEND_REQUESTMSG_REQUESTCODE);
			}
			break;
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK from the request screen is passed on. A cancelled request leaves this
		// page open.
		if (requestCode == SEND_REQUESTMSG_REQUESTCODE) {
			if (resultCode == RESULT_OK) {
				setResult(RESULT_OK);
				finish();
			}
		}
	}

	private boolean checkIfHasContact(String imUserID) {
		// Stores the cached contacts in the field and returns true on the first exact IM user id
		// match. An empty cache yields false.
		contactsFromCache = getContactService().getContactsFromCache();
		for (IYWDBContact contact : contactsFromCache) {
			if (contact.getUserId().equals(imUserID)) {
				return true;
			}
		}
		return false;
	}

	private IYWContactService getContactService() {
		IYWContactService contactService = LoginSampleHelper.getInstance().getIMKit().getContactService();

		return contactService;
	}
}
