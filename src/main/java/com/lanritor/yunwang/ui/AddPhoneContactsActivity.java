/*
 * Lists the device's phone contacts with letter section headers and a side letter bar, and lets
 * the user send a friend request to a tapped contact. onCreate fills the letter map, builds the
 * list and adapter, then loads contacts on a worker thread. That result reaches the adapter
 * through a Handler message on the main thread. A row tap asks FriendNetHelper about that number,
 * then either shows a toast or opens SendFriendRequstMsgActivity, whose OK result closes this
 * screen too. contactList is shared by the loader, the adapter callback, the click handler and the
 * index bar.
 */
package com.lanritor.yunwang.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.mobileim.contact.IYWContactService;
import com.alibaba.mobileim.contact.IYWDBContact;
import com.alibaba.mobileim.utility.ToastHelper;
import com.lanritor.BaseActivity;
import com.lanritor.R;
import com.lanritor.adapter.CommonAdapter;
import com.lanritor.adapter.ViewHolder;
import com.lanritor.bean.ContactMember;
import com.lanritor.bean.SearchIMUserInfo;
import com.lanritor.customview.QuickIndexBar;
import com.lanritor.helper.FriendNetHelper;
import com.lanritor.inter.UiContentListener;
import com.lanritor.util.GetContactsUtil;
import com.lanritor.util.PreferenceUtil;
import com.lanritor.util.StringUtil;
import com.lanritor.yunwang.helper.LoginSampleHelper;
import com.loopj.android.http.RequestParams;
import com.zxingtest.zxing.tools.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AddPhoneContactsActivity extends BaseActivity {
	private RelativeLayout rlBack;
	private ListView mListView; 
	private TextView tv_center;  
	/**
	 * Starts empty so the adapter can be built before loading. The worker thread later replaces
	 * this reference with a new list instead of filling it.
	 */
	private List<ContactMember> contactList = new ArrayList<ContactMember>();
	private CommonAdapter<ContactMember> mAdapter ;
	protected static final int INIT_SUCCESS = 0;
	private Context context ;
	private String userID;
	/**
	 * onActivityResult matches this code to know the result came from SendFriendRequstMsgActivity.
	 */
	private static final int SEND_REQUESTMSG_REQUESTCODE = 1;
	private boolean checkIfHasContact;
	private List<IYWDBContact> contactsFromCache;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_phonecontacts_activity);
		context = this;
		 userID = PreferenceUtil
				.getUserStr(this, "user", "userID");
		// initData must fill the map before rows are drawn, and initView must create mAdapter
		// before getData, because the load result is applied to mAdapter. That message is handled
		// only after onCreate returns.
		initData();
		initView();
		getData();

	}


	private Map<String, Integer> map = new HashMap<String, Integer>(); 
	/**
	 * Maps an uppercase letter A–Z to the icon background used in initItem; a letter with no entry
	 * falls back to bg_a there.
	 */
	private void initData() {
		map.put("A", R.drawable.bg_a);
		map.put("B", R.drawable.bg_b);
		map.put("C", R.drawable.bg_c);
		map.put("D", R.drawable.bg_d);
		map.put("E", R.drawable.bg_e);
		map.put("F", R.drawable.bg_f);
		map.put("G", R.drawable.bg_g);
		map.put("H", R.drawable.bg_h);
		map.put("I", R.drawable.bg_i);
		map.put("J", R.drawable.bg_j);
		map.put("K", R.drawable.bg_k);
		map.put("L", R.drawable.bg_l);
		map.put("M", R.drawable.bg_m);
		map.put("N", R.drawable.bg_n);
		map.put("O", R.drawable.bg_o);
		map.put("P", R.drawable.bg_p);
		map.put("Q", R.drawable.bg_q);
		map.put("R", R.drawable.bg_r);
		map.put("S", R.drawable.bg_s);
		map.put("T", R.drawable.bg_t);
		map.put("U", R.drawable.bg_u);
		map.put("V", R.drawable.bg_v);
		map.put("W", R.drawable.bg_w);
		map.put("X", R.drawable.bg_x);
		map.put("Y", R.drawable.bg_y);
		map.put("Z", R.drawable.bg_z);
	}


	private void getData() {

		new Thread(new Runnable() {

			@Override
			public void run() {
				// Runs off the main thread. The list reaches the adapter only through the
				// INIT_SUCCESS message, since views may be changed only on the main thread.
				contactList = GetContactsUtil.getContact(AddPhoneContactsActivity.this);
				handler.sendEmptyMessage(INIT_SUCCESS);
			}
		}).start();

	}

	/**
	 * Used only by showLetter to hide the overlay later. It is kept apart from handler, so
	 * clearing its callbacks cannot drop the load message.
	 */
	private Handler mHandler = new Handler();
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == INIT_SUCCESS) {
				mAdapter.setItems(contactList);
			}
		}
	};

	/**
	 * Scans the cached IM contacts in order and returns true at the first user id equal to
	 * imUserID. An empty cache gives false.
	 */
	private boolean checkIfHasContact(String imUserID) {
		contactsFromCache = getContactService().getContactsFromCache();
		for(IYWDBContact contact:contactsFromCache) {
			if(contact.getUserId().equals(imUserID)) {
				return true;
			} 
		}
		return false;
	}
	
	private void initView() {
		rlBack = (RelativeLayout) findViewById(R.id.back_layout);
		rlBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mListView = (ListView) findViewById(R.id.lv_phone_contacts);
		mAdapter = new CommonAdapter<ContactMember>(context,contactList,R.layout.item_phone_contacts) {
			@Override
			public void convert(ViewHolder helper, ContactMember item,
					int position) {
					initItem(helper,item,position);
			}
		};
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Reads the number by position from contactList, which relies on it holding the
				// rows in the order the adapter shows them.
				String num = contactList.get(position).getContactNum();
				RequestParams params = new RequestParams();
				params.put("userID",userID);
				params.put("telNo",num);
				FriendNetHelper.sendFriendRequestOfPhone(context, params, new UiContentListener(){
					@Override
					public void getUiContent(Object uiContent) {
						// A null reply is ignored. Code "1" means the number is registered and "2"
						// means it is not; any other code leaves the screen unchanged.
						if(uiContent!=null){
							Map<String,Object> map = (Map<String, Object>) uiContent;
							String code = (String) map.get("code");
							if("1".equals(code)){
								SearchIMUserInfo userInfo = (SearchIMUserInfo) map.get("data");
								checkIfHasContact = checkIfHasContact(userInfo.getImUserID());
								// Checks in order: the found IM id is the logged-in user (toast
								// saying so), it is already a cached contact (toast saying already
								// a friend), else open the request screen with the ids, nickname
								// and source "2".
								if(userInfo.getImUserID().equals(LoginSampleHelper.getInstance().getIMKit().getIMCore().getLoginUserId())) {
									ToastHelper.showToastMsg(AddPhoneContactsActivity.this, "这是您自己!");
								} else if(checkIfHasContact) {
									ToastHelper.showToastMsg(AddPhoneContactsActivity.this, "该用户已经是你的好友");
								} else {
									Intent intent = new Intent(AddPhoneContactsActivity.this,SendFriendRequstMsgActivity.class);
									intent.putExtra("friendUserID",userInfo.getUserID());
									intent.putExtra("imUserID", userInfo.getImUserID());
									intent.putExtra("nickName", userInfo.getNickName());
									intent.putExtra("request_page_source","2");
									startActivityForResult(intent,SEND_REQUESTMSG_REQUESTCODE);
								}
							}else if("2".equals(code)){
								ToastUtil.showShort(AddPhoneContactsActivity.this, "该手机号尚未注册！");
							}
						}
					}
				});
				
			}
			
		});
		tv_center = (TextView) findViewById(R.id.tv_center);
		QuickIndexBar bar = (QuickIndexBar) findViewById(R.id.qiuck_bar);
		bar.setListener(new QuickIndexBar.OnLetterUpdateListener() {
			@Override
			public void onLetterUpdate(String letter) {
				showLetter(letter);
				
				// Jumps to the first row whose leading letter, computed as in initItem, equals the
				// touched letter. If none matches, the list stays where it is.
				for(int i =0;i<contactList.size();i++){
					ContactMember contact = contactList.get(i);
					String contactName = contact.getContactName();
					String firstLetter = StringUtil.getPingYin(contactName).charAt(0)+"";
					firstLetter = firstLetter.toUpperCase();
					
					if(TextUtils.equals(letter, firstLetter)){
						mListView.setSelection(i);
						break;
					}
				}
			}
		});
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only an OK result from the request screen counts as sent. A toast confirms it, and this
		// screen then closes as well.
		if(requestCode == SEND_REQUESTMSG_REQUESTCODE && resultCode == RESULT_OK) {
			ToastUtil.showShort(context, "好友请求已发送！");
			finish();
		}
	}
	
	private IYWContactService getContactService(){
        return LoginSampleHelper.getInstance().getIMKit().getContactService();
    }
	protected void initItem(ViewHolder helper, ContactMember item, int position) {
		TextView tvOne = helper.getView(R.id.tv_one);
		TextView tvTwo = helper.getView(R.id.tv_two);
		TextView tvIndex = helper.getView(R.id.tv_index);
		TextView tvIcon = helper.getView(R.id.tv_icon);
		TextView tvContactName = helper.getView(R.id.tv_contact_name);
		TextView tvContactNum = helper.getView(R.id.tv_contact_num);
		
		String str = null;
		// The section letter is the uppercased first character of StringUtil.getPingYin for the
		// name. A header shows on row 0 and wherever this letter differs from the row above: for
		// Amy, Anna, Bob, headers A and B appear on rows 0 and 2.
		String currentLetter = StringUtil.getPingYin(item.getContactName()).charAt(0)+"";
		currentLetter = currentLetter.toUpperCase();
		if(position == 0){
			str = currentLetter;
		}else{
			String preLetter = StringUtil.getPingYin(contactList.get(position-1).getContactName()).charAt(0)+"";
			if(!TextUtils.equals(preLetter.toUpperCase(),currentLetter)){
				str = currentLetter;
			}
		}
		// tvIndex always gets the letter, but it, tv_one and tv_two are hidden whenever str stayed
		// null.
		tvIndex.setVisibility(str == null ? View.GONE : View.VISIBLE);
		tvOne.setVisibility(str == null ? View.GONE : View.VISIBLE);
		tvTwo.setVisibility(str == null ? View.GONE : View.VISIBLE);
		tvIndex.setText(currentLetter);
		
		tvContactName.setText(item.getContactName());
		tvContactNum.setText(item.getContactNum());
		
		String contactName = item.getContactName();
		// The icon shows the name's first character, and its background comes from the uppercased
		// first letter of getPingYin for it: Zoe gives Z and bg_z. An empty name leaves the icon
		// text and background untouched.
		if(!TextUtils.isEmpty(contactName)){
			String s = contactName.substring(0,1);
			tvIcon.setText(s.toUpperCase());
			String fr = StringUtil.getPingYin(s).substring(0,1);
			if(map.get(fr.toUpperCase()) == null){
				tvIcon.setBackgroundResource(R.drawable.bg_a);
			}else{
				tvIcon.setBackgroundResource(map.get(fr.toUpperCase()));
			}
		}
		
	}

	/**
	 * Shows the letter in the centre overlay and hides it 2000 ms after the latest call. Pending
	 * hides are cleared first, so quick successive letters keep it visible.
	 */
	protected void showLetter(String letter) {
		tv_center.setVisibility(View.VISIBLE);
		tv_center.setText(letter);
		mHandler.removeCallbacksAndMessages(null);
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				tv_center.setVisibility(View.GONE);
			}
		}, 2000);
	}

}
