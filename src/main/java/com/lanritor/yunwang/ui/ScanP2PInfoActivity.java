/*
 * Shows another user's profile from a friendUserID extra, with a button that opens a chat or
 * starts a friend request. The IM id is the MD5 of friendUserID; it is checked against the cached
 * contact list to choose the button text and action, and compared with the login id to hide the
 * button on one's own profile. The profile details and the avatar come from two separate async
 * requests, which fill the views once initView has bound them. A successful friend request,
 * reported back through onActivityResult, shows a toast and closes the screen.
 */
package com.lanritor.yunwang.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.mobileim.contact.IYWContactService;
import com.alibaba.mobileim.contact.IYWDBContact;
import com.alibaba.mobileim.kit.contact.YWContactHeadLoadHelper;
import com.alibaba.mobileim.utility.ToastHelper;
import com.lanritor.BaseActivity;
import com.lanritor.R;
import com.lanritor.bean.Person;
import com.lanritor.bean.PersonalInfo;
import com.lanritor.helper.MineHelper;
import com.lanritor.inter.UiContentListener;
import com.lanritor.util.MD5Encoder;
import com.lanritor.util.PreferenceUtil;
import com.lanritor.util.ToastUtil;
import com.lanritor.yunwang.helper.LoginSampleHelper;
import com.loopj.android.http.RequestParams;

import java.util.List;

public class ScanP2PInfoActivity extends BaseActivity implements View.OnClickListener{
	
	private ImageView ivBack;
	private TextView tvMore;
	private ImageView ivHead;
	private TextView tvName;
	private TextView tvTopicCount;
	private TextView tvAskAnswerCount;
	private TextView tvAddFriend;
	private TextView tvEmail;
	private TextView tvProfessional;
	private TextView tvSubject;
	private TextView tvSchool;
	private TextView tvLocation;
	private String friendUserID;
	private String userID;
	private YWContactHeadLoadHelper headHelper;
	/**
	 * Decided once in onCreate from the contact cache, and not refreshed while the screen stays
	 * open.
	 */
	private boolean checkIfHasContact;
	private List<IYWDBContact> contactsFromCache;
	private String imUserID;
	/**
	 * Filled only when the detail request answers, so it is null if the button is tapped before
	 * that.
	 */
	private String nickName;
	private PersonalInfo personalInfo;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.p2p_info_activity);
		userID = PreferenceUtil.getUserStr(this,"user", "userID");
		friendUserID = getIntent().getStringExtra("friendUserID");
		// Any exception from here on, including from the MD5 step, is only printed, which leaves
		// the views unbound and no requests sent.
		try {
			imUserID = MD5Encoder.encode(friendUserID);
			headHelper = new YWContactHeadLoadHelper(this, null);
			// Runs before initView because initView reads this flag to pick the button label.
			// initView must also run before the two requests, whose callbacks write into the views
			// it finds.
			checkIfHasContact = checkIfHasContact(imUserID);
			initView();
			getData();
			getIcon();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void getIcon() {
		RequestParams params = new RequestParams();
		// The stored int source value is sent as a string, and the avatar is fetched for
		// friendUserID rather than the IM id.
		params.put("nSource", PreferenceUtil.getUserInt(this, "user", "nSource")+"");
		params.put("userID",friendUserID);
		
		MineHelper.getTouXiang(this, params, new UiContentListener() {
			@Override
			public void getUiContent(Object uiContent) {
				if (uiContent != null) {
					Person person = (Person) uiContent;
					String headUrl = person.getIcon();
					headHelper.setCustomHeadView(ivHead, R.drawable.mine_default_icon,headUrl);
				}
			}
		});
	}
	
	private void getData() {
		RequestParams params = new RequestParams();
		params.put("imUserID", imUserID);
		MineHelper.getUserDetailByImUserID(this, params, new UiContentListener() {
			@Override
			public void getUiContent(Object uiContent) {
				if (uiContent != null) {
					personalInfo = (PersonalInfo) uiContent;
					nickName = personalInfo.nickName;
					tvName.setText(nickName);
					tvEmail.setText(personalInfo.email);
					tvSchool.setText(personalInfo.college.collegeName);
					tvProfessional.setText(personalInfo.major.majorName);
					// Location shows only when both parts are non-empty. For example, a province
					// of "Zhejiang" and a city of "Hangzhou" give "Zhejiang-Hangzhou", while a
					// missing city gives an empty text.
					if (TextUtils.isEmpty(personalInfo.province.provinceName) || TextUtils.isEmpty(personalInfo.city.cityName)) {
						tvLocation.setText("");
					}else {
						tvLocation.setText(personalInfo.province.provinceName+"-"+personalInfo.city.cityName);
					}
					tvSubject.setText(personalInfo.title.titleName);
					tvTopicCount.setText(personalInfo.topicCount+"");
					// Shown as question count, a slash, then answer count; for example, 3 and 5
					// give "3/5".
					tvAskAnswerCount.setText(personalInfo.questionCount+"/"+personalInfo.answerCount);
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
		tvTopicCount = (TextView) findViewById(R.id.tv_topic_count);
		tvAskAnswerCount = (TextView) findViewById(R.id.tv_ask_answer_count);
		tvAddFriend = (TextView) findViewById(R.id.tv_add_friend);
		// On one's own profile the button is hidden, though it still gets a label and listener
		// below.
		if (imUserID.equals(LoginSampleHelper.getInstance().getIMKit().getIMCore().getLoginUserId())) {//自己
			tvAddFriend.setVisibility(View.GONE);
		}else {//非自己
			tvAddFriend.setVisibility(View.VISIBLE);
		}
		if (checkIfHasContact) {//是否已经是好友
			tvAddFriend.setText(R.string.msg_send_msg);
		}else {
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
		Intent intent = null;
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.tv_add_friend:
			// Known contacts go straight to chat. The screen finishes even when no chat intent is
			// returned.
			if (checkIfHasContact) {//有联系人的时候，点击启动聊天界面
				intent = LoginSampleHelper.getInstance().getIMKit().getChattingActivityIntent(imUserID, "YOUR_IM_APP_KEY");
		    	if(intent!=null){
		    		startActivity(intent);
		    	}
	        	finish();
			}else {
		    	// Repeats the self check because this branch opens a new request screen.
		    	if (imUserID.equals(LoginSampleHelper.getInstance().getIMKit().getIMCore().getLoginUserId())) {//是否是自己？
		    		ToastHelper.showToastMsg(ScanP2PInfoActivity.this, "这是您自己!");
			    	return;
		    	}
		    	intent = new Intent(ScanP2PInfoActivity.this,SendFriendRequstMsgActivity.class);
		    	intent.putExtra("friendUserID", friendUserID);
		    	intent.putExtra("imUserID", imUserID);
		    	intent.putExtra("nickName", nickName);
		    	intent.putExtra("request_page_source","2");
		    	startActivityForResult(intent, SEND_REQUESTMSG_REQUESTCODE);
			}
			break;
		default:
			break;
		}
	}
	
	private static final int SEND_REQUESTMSG_REQUESTCODE = 0;
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a RESULT_OK for the friend-request code closes this screen; a cancelled request
		// leaves the profile open.
		if (requestCode==SEND_REQUESTMSG_REQUESTCODE && resultCode==RESULT_OK) {
			ToastUtil.show(this, "好友请求已发送");
			finish();
		}
	}
	
	/**
	 * Scans only the locally cached contacts and returns true on the first uid match; an empty
	 * cache yields false.
	 */
	private boolean checkIfHasContact(String imUserID) {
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
