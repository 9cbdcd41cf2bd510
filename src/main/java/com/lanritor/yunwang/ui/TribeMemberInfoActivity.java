/*
 * Shows one tribe member's profile and, depending on the viewer's role and the member's role,
 * offers a bottom popup to promote, demote or expel that member. onCreate reads the intent extras,
 * checks the cached contact list, then calls initView to bind the views and build the popup, then
 * getData to fetch profile details in the background. initView must run before getData because the
 * fetch callback writes into text views that initView looks up. The send button either opens a
 * chat with a cached contact or starts a friend-request screen, and a successful request result
 * closes this screen.
 */
package com.lanritor.yunwang.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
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
import com.lanritor.helper.TribeNetHelper;
import com.lanritor.inter.UiContentListener;
import com.lanritor.util.PreferenceUtil;
import com.lanritor.util.ToastUtil;
import com.lanritor.yunwang.helper.LoginSampleHelper;
import com.loopj.android.http.RequestParams;

import java.util.List;

public class TribeMemberInfoActivity extends BaseActivity implements OnClickListener {
	/**
	 * Request code for the friend-request screen; onActivityResult reacts only to this code.
	 */
	private static final int SEND_REQUESTMSG_REQUESTCODE = 0;
	private String friendUserID;
	private String mUserId;
	private TextView tvSendMsg;
	private YWIMKit mIMKit;
	private IYWContactService contactService;
	private List<IYWDBContact> contactsFromCache;
	private String mAppKey;
	/**
	 * Set once in onCreate and read by initView and onClick, so the send button's label and action
	 * stay consistent.
	 */
	private boolean checkIfHasContact;//是否有这个人的联系方式
	private ImageView ivHead;
	private String iconPath;
	private String showName;
	private TextView tvName;
	private YWContactHeadLoadHelper headHelper;
	private PersonalInfo personalInfo;
	private TextView tvEmail;
	private TextView tvProfessional;
	private TextView tvSubject;
	private TextView tvSchool;
	private TextView tvLocation;
	private ImageView ivBack;
	private TextView tvMore;
	private LinearLayout llDialog;
	private EditText etUserRemark;
	private Button btnConfirm;
	private RelativeLayout rlDialogBg;
	private String userID;
	private InputMethodManager imm;
	private String loginRole;
	private PopupWindow popWindow;
	private String memberRole;
	private long mTribeId;

	//检查联系人缓存中是否有该用户
	private boolean checkIfHasContact(String imUserID){
		// Stops at the first contact whose IM user id matches; an empty cache yields false.
		boolean checkResult=false;
		// Also refreshes the contactsFromCache field as a side effect.
		contactsFromCache = contactService.getContactsFromCache();
		for (IYWDBContact iywdbContact : contactsFromCache) {
			if(iywdbContact.getUserId().equals(imUserID)){
				checkResult=true;
				break;
			}
		}
		return checkResult;		
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.p2p_info_activity);
		imm=(InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		Intent intent = getIntent();

		friendUserID = intent.getStringExtra("friendUserID");
		mUserId = intent.getStringExtra("userId");
		mAppKey = intent.getStringExtra("appKey");
		showName=intent.getStringExtra("showName");
		iconPath = intent.getStringExtra("iconPath");
		loginRole=intent.getStringExtra("loginRole");
		memberRole=intent.getStringExtra("memberRole");
		// App-side id of the logged-in user, read from preferences; tribe requests send it as
		// userID, while mUserId is the member's IM id sent as imMemberID.
		userID=PreferenceUtil.getUserStr(this, "user", "userID");
		// Falls back to 0 when the caller passed no tribe id.
		mTribeId = intent.getLongExtra("mTribeId", 0);
    	mIMKit = LoginSampleHelper.getInstance().getIMKit();
    	contactService = mIMKit.getContactService();
    	// Must come after contactService is assigned and before initView, which reads the result
    	// to label the send button.
    	checkIfHasContact = checkIfHasContact(mUserId);
    	headHelper=new YWContactHeadLoadHelper(this,null);
		initView();
		getData();
	}

	private void getData() {
		RequestParams params=new RequestParams();
		params.put("imUserID", mUserId);
		// Runs asynchronously; a null result leaves every detail field blank.
		MineHelper.getUserDetailByImUserID(this, params, new UiContentListener() {
			
			@Override
			public void getUiContent(Object uiContent) {
				if(uiContent!=null){
					personalInfo=(PersonalInfo) uiContent;
					tvEmail.setText(personalInfo.email);
					tvSchool.setText(personalInfo.college.collegeName);
					tvProfessional.setText(personalInfo.major.majorName);
					// Location appears only when both names are present, e.g. province "A" and
					// city "B" give "A-B"; if either is empty the field is cleared.
					if(TextUtils.isEmpty(personalInfo.province.provinceName)||TextUtils.isEmpty(personalInfo.city.cityName)){
						tvLocation.setText("");
					}else{
						tvLocation.setText(personalInfo.province.provinceName+"-"+personalInfo.city.cityName);
					}
					tvSubject.setText(personalInfo.title.titleName);
				}
			}
		});
		
	}

	private void initView() {
		ivBack=(ImageView) findViewById(R.id.iv_back);
		ivBack.setOnClickListener(this);
		tvMore=(TextView) findViewById(R.id.tv_more);
		tvMore.setOnClickListener(this);
		
		ivHead=(ImageView) findViewById(R.id.iv_head);
		tvName=(TextView) findViewById(R.id.tv_name);
		tvName.setText(showName);
		headHelper.setCustomHeadView(ivHead, R.drawable.mine_default_icon, iconPath);
		//群管理弹出框
		View popView = View.inflate(this, R.layout.pop_tribemember_operation, null);
		TextView tvSetManager=(TextView) popView.findViewById(R.id.tv_set_manager);
		TextView tvRemoveTribe=(TextView) popView.findViewById(R.id.tv_remove_tribe);
		
		//判断群里用户的角色
		//你是群主
		if("host".equals(loginRole)){
			// If memberRole is neither "normal" nor "manager", tvSetManager keeps its layout text
			// and gets no listener.
			if("normal".equals(memberRole)){
				tvSetManager.setText(R.string.msg_set_manager);
				tvSetManager.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
						// popWindow is assigned later in initView, but this handler only runs
						// after a click, by which time the popup exists.
						popWindow.dismiss();
						RequestParams params=new RequestParams();
						params.put("userID", userID);
						// The tribe id is sent as its decimal string, e.g. 1024 becomes "1024".
						params.put("tribe_id", mTribeId+"");
						params.put("imMemberID", mUserId);
						TribeNetHelper.setManager(TribeMemberInfoActivity.this, params, new UiContentListener() {
							
							@Override
							public void getUiContent(Object uiContent) {
								if(uiContent!=null){
									ToastUtil.show(TribeMemberInfoActivity.this, "设置管理员成功！");
									// Only a non-null reply reports RESULT_OK to the starting
									// activity and closes this screen; a null reply leaves it open
									// with no message.
									setResult(RESULT_OK);
									finish();
								}
							}
						});
					}
				});
			}else if("manager".equals(memberRole)){
				tvSetManager.setText(R.string.msg_cancel_manager);
				tvSetManager.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
						popWindow.dismiss();
						RequestParams params=new RequestParams();
						params.put("userID", userID);
						params.put("tribe_id", mTribeId+"");
						params.put("imMemberID", mUserId);
						// Same parameters as promotion; only the endpoint and the success toast
						// differ.
						TribeNetHelper.unSetManager(TribeMemberInfoActivity.this, params, new UiContentListener() {
							
							@Override
							public void getUiContent(Object uiContent) {
								if(uiContent!=null){
									ToastUtil.show(TribeMemberInfoActivity.this, "取消管理员成功！");
									setResult(RESULT_OK);
									finish();
								}
							}
						});
					}
				});
			}
			// For a host, removal is wired whatever the member's role.
			tvRemoveTribe.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					popWindow.dismiss();
					RequestParams params=new RequestParams();
					params.put("userID", userID);
					params.put("imMemberID", mUserId);
					params.put("tribe_id", mTribeId+"");
					TribeNetHelper.expelTribeMember(TribeMemberInfoActivity.this, params, new UiContentListener() {
						
						@Override
						public void getUiContent(Object uiContent) {
							if(uiContent!=null){
								ToastUtil.show(TribeMemberInfoActivity.this, "群成员移除成功！");
								setResult(RESULT_OK);
								finish();
							}
						}
					});
					
				}
			});
		}else if("manager".equals(loginRole)){//你是群管理员
			// Managers never change manager status, so that entry is hidden.
			tvSetManager.setVisibility(View.GONE);
			// A manager may remove only normal members; for any other member the More button is
			// hidden entirely.
			if("normal".equals(memberRole)){
				tvRemoveTribe.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
						popWindow.dismiss();
						RequestParams params=new RequestParams();
						params.put("userID", userID);
						params.put("imMemberID", mUserId);
						params.put("tribe_id", mTribeId+"");
						TribeNetHelper.expelTribeMember(TribeMemberInfoActivity.this, params, new UiContentListener() {
							
							@Override
							public void getUiContent(Object uiContent) {
								if(uiContent!=null){
									ToastUtil.show(TribeMemberInfoActivity.this, "群成员移除成功！");
									setResult(RESULT_OK);
									finish();
								}
							}
						});
						
					}
				});
			}else{
				tvMore.setVisibility(View.GONE);
			}
		}else if("normal".equals(loginRole)){
			// Normal members get no management menu.
			tvMore.setVisibility(View.GONE);
		}
		TextView tvCancel=(TextView) popView.findViewById(R.id.tv_cancel);
		tvCancel.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				popWindow.dismiss();
			}
		});	
		// Full-screen popup; the empty BitmapDrawable background together with setFocusable lets
		// touches outside the content and the back key dismiss it.
		popWindow = new PopupWindow(popView,LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
		popWindow.setBackgroundDrawable(new BitmapDrawable());
		popWindow.setFocusable(true);
		popWindow.setAnimationStyle(R.style.popwin_anim_style);
			
		tvEmail=(TextView) findViewById(R.id.tv_email);
		tvProfessional=(TextView) findViewById(R.id.tv_professional);
		tvSubject=(TextView) findViewById(R.id.tv_subject);
		tvSchool=(TextView) findViewById(R.id.tv_school);
		tvLocation=(TextView) findViewById(R.id.tv_location);
		
		rlDialogBg=(RelativeLayout) findViewById(R.id.rl_dialog_bg);
		llDialog=(LinearLayout) findViewById(R.id.ll_dialog);
		etUserRemark=(EditText) findViewById(R.id.et_user_remark);
		btnConfirm=(Button) findViewById(R.id.btn_confirm);
		btnConfirm.setOnClickListener(this);
		tvSendMsg=(TextView) findViewById(R.id.tv_add_friend);
		// Viewing yourself hides both the send button and More, overriding whatever the role
		// checks above chose.
		if(!mUserId.equals(LoginSampleHelper.getInstance().getIMKit().getIMCore().getLoginUserId())){			
			tvSendMsg.setVisibility(View.VISIBLE);
			if(checkIfHasContact){
				tvSendMsg.setText(R.string.msg_send_msg);
			}else{
				tvSendMsg.setText(R.string.msg_add_friends);
			}
		}else{
			tvSendMsg.setVisibility(View.GONE);
			tvMore.setVisibility(View.GONE);
		}
		
		// The listener is attached even when the button is hidden; it then never fires.
		tvSendMsg.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.tv_more:
			// The root layout only supplies the window to attach to; the popup is placed
			// bottom-centre with no offset.
			popWindow.showAtLocation((View) findViewById(R.id.ll_p2p_info), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL,0,0);
			break;
		case R.id.tv_add_friend:
			// A cached contact goes straight to chat; if the IM kit returns no intent the screen
			// still closes.
			if(checkIfHasContact){
				Intent intent = LoginSampleHelper.getInstance().getIMKit().getChattingActivityIntent(mUserId, mAppKey);
				if (intent != null)
					startActivity(intent);
				finish();
			}else{
				// Guards against sending a friend request to the logged-in user.
				if(mUserId.equals(LoginSampleHelper.getInstance().getIMKit().getIMCore().getLoginUserId())){
					ToastHelper.showToastMsg(this, "这是您自己!");
				}else{
					// Passes the member's app id, IM id and nickname; the result comes back
					// through onActivityResult.
					Intent intentPage = new Intent(this, SendFriendRequstMsgActivity.class);
					intentPage.putExtra("friendUserID", friendUserID);
					intentPage.putExtra("imUserID", mUserId);
					intentPage.putExtra("nickName", showName);
					intentPage.putExtra("request_page_source", "2");
					startActivityForResult(intentPage, SEND_REQUESTMSG_REQUESTCODE);
				}
			}
			break;
		case R.id.tv_delete_frined:
			popWindow.dismiss();
			break;

		default:
			break;
		}
		
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a confirmed request closes the screen; a cancelled request page leaves it open.
		if(requestCode==SEND_REQUESTMSG_REQUESTCODE&&resultCode==RESULT_OK){
			ToastUtil.show(this, "好友请求已发送");
			finish();
		}
	}
}
