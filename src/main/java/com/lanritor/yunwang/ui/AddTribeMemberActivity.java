/*
 * Lets the user pick friends to invite into an existing tribe. onCreate reads the current user ID,
 * the tribe ID and the tribe's current members, builds the views, then getData fetches the friend
 * list and puts friends who are already members into mRemoveSet so they cannot be picked. Row
 * clicks and checkbox changes both toggle IDs in mSelectSet and refresh the selected-count bar.
 * The OK button turns mSelectSet into a JSON string, sends it through TribeNetHelper.inviteMember,
 * and closes the screen when the server answers "1".
 */
package com.lanritor.yunwang.ui;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.mobileim.YWIMKit;
import com.alibaba.mobileim.contact.IYWContactService;
import com.alibaba.mobileim.kit.contact.YWContactHeadLoadHelper;
import com.alibaba.mobileim.tribe.IYWTribeService;
import com.lanritor.BaseActivity;
import com.lanritor.R;
import com.lanritor.adapter.CommonAdapter;
import com.lanritor.adapter.ViewHolder;
import com.lanritor.bean.SearchIMUserInfo;
import com.lanritor.bean.TribeMemberBean;
import com.lanritor.customview.QuickIndexBar;
import com.lanritor.helper.FriendNetHelper;
import com.lanritor.helper.TribeNetHelper;
import com.lanritor.inter.UiContentListener;
import com.lanritor.util.PreferenceUtil;
import com.lanritor.util.StringUtil;
import com.lanritor.util.ToastUtil;
import com.lanritor.yunwang.helper.LoginSampleHelper;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * 向群中添加成员,从好友列表选择
 */
public class AddTribeMemberActivity extends BaseActivity implements View.OnClickListener {
	
	private RelativeLayout rlBack;
	private ListView lvContacts;
	private CommonAdapter<SearchIMUserInfo> mAdapter;
	/**
	 * Replaced wholesale in getData; the adapter, the row click listener, the index bar and the
	 * letter headers all index into this list, so it must stay the same list the adapter was last
	 * given.
	 */
	private List<SearchIMUserInfo> cotactList = new ArrayList<SearchIMUserInfo>();
	// 联系人服务接口
	private IYWContactService contactService;
	// 云旺IMKit
	private YWIMKit mIMKit;
	//云旺群管理服务接口
	private IYWTribeService mTribeService;
	//群ID
	private long mTribeId;
	// 记录选择联系人
	private HashSet<String> mSelectSet = new HashSet<String>();
	//已存在群的成员
	private HashSet<String> mRemoveSet = new HashSet<String>();
	private RelativeLayout rlSelected;
	private TextView tvCheckedCount;
	private TextView tvOk;
	//快速滑动导航条
	private Handler mHandler = new Handler();
	private TextView tvCenter;
	private YWContactHeadLoadHelper headHelper;
	/**
	 * Replaced in onCreate by the "tribeMembers" extra; getData compares each member's getUid with
	 * each friend's IM user ID.
	 */
	private List<TribeMemberBean> members = new ArrayList<TribeMemberBean>();
	private String userID;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_tribemember_activity);
		// Sent as the "userID" parameter in both the friend-list request and the invite request.
		userID=PreferenceUtil.getUserStr(AddTribeMemberActivity.this, "user",
				"userID");
		// Falls back to 0 when the extra is missing; the value is sent as "tribe_id" when
		// inviting.
		mTribeId = getIntent().getLongExtra("tribe_id", 0);
		members = (List<TribeMemberBean>) getIntent().getSerializableExtra("tribeMembers");
		mIMKit = LoginSampleHelper.getInstance().getIMKit();
		contactService = mIMKit.getContactService();
		mTribeService = mIMKit.getTribeService();
		headHelper=new YWContactHeadLoadHelper(AddTribeMemberActivity.this, null);
		// initView must run before getData, because the request callback calls mAdapter.setItems
		// and mAdapter is created in initView.
		initView();
		getData();
	}
	
	private void getData(){
		RequestParams params =new RequestParams();
		params.put("userID", userID);
		FriendNetHelper.getMyFriendsList(this, params, new UiContentListener() {
			
			@Override
			public void getUiContent(Object uiContent) {
				if(uiContent!=null){
					cotactList=(List<SearchIMUserInfo>) uiContent;
					// Compares every friend with every member, so 50 friends and 20 members means
					// 1000 equals checks; any match marks the friend as already in the tribe.
					for (SearchIMUserInfo contact : cotactList) {
						for (TribeMemberBean memberBean2 : members) {
							if(memberBean2.getUid().equals(contact.getImUserID())){
								mRemoveSet.add(contact.getImUserID());
							}
						}
					}
					mAdapter.setItems(cotactList);
				}
			}
		});
		
	}

	private void initView() {
		rlBack=(RelativeLayout)findViewById(R.id.back_layout);
		rlBack.setOnClickListener(this);
		lvContacts=(ListView)findViewById(R.id.lv_contacts);
		mAdapter=new CommonAdapter<SearchIMUserInfo>(AddTribeMemberActivity.this, cotactList, R.layout.item_lv_contacts) {
			
			@Override
			public void convert(ViewHolder helper, final SearchIMUserInfo item, int position) {
				initListItem(helper, item, position);
			}
		};
		lvContacts.setAdapter(mAdapter);
		
		// 在联系人列表中注册单击监听器
		lvContacts.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The position maps straight into cotactList because the adapter holds that same
				// list.
				SearchIMUserInfo item = cotactList.get(position);
				if (mRemoveSet.contains(item.getImUserID())) {
					ToastUtil.show(AddTribeMemberActivity.this, "该好友已在群中！");
					return;
				}
				// A second click on a selected row removes it again.
				if (mSelectSet.contains(item.getImUserID())) {
					mSelectSet.remove(item.getImUserID());
				} else {
					mSelectSet.add(item.getImUserID());
				}
				// 刷新列表
				mAdapter.setItems(cotactList);
				if ( mSelectSet.size() > 0) {
					rlSelected.setVisibility(View.VISIBLE);
					String str = getResources().getString(R.string.msg_tribe_people_number_two);
					// The count goes in as a string argument, for example 3 selected passes "3"
					// into the resource text.
					String countStr = String.format(str, mSelectSet.size()+"");
					tvCheckedCount.setText(countStr);
				} else {
					rlSelected.setVisibility(View.GONE);
				}
			}
		});
		// These views are looked up after the click listener is registered; the listener only runs
		// on later user clicks, once the views are assigned.
		rlSelected = (RelativeLayout) findViewById(R.id.rl_selected);
		tvCheckedCount = (TextView) findViewById(R.id.tv_checked_count);
		tvOk = (TextView) findViewById(R.id.tv_ok);
		tvOk.setOnClickListener(this);
		tvCenter = (TextView) findViewById(R.id.tv_center);
		QuickIndexBar quickIndexBar = (QuickIndexBar) findViewById(R.id.qiuck_bar);
		quickIndexBar.setListener(new QuickIndexBar.OnLetterUpdateListener() {
			@Override
			public void onLetterUpdate(String letter) {
				showLetter(letter);
				// 根据letter得到对应联系人位置，进行跳转
				for (int i = 0; i < cotactList.size(); i++) {
					SearchIMUserInfo iywdbContact = cotactList.get(i);
					String contactName = iywdbContact.getNickName();
					// 得到首字母
					String l = StringUtil.getPingYin(contactName).charAt(0) + "";
					// 不区分大小写
					l = l.toUpperCase();
					if (TextUtils.equals(letter, l)) {
						// 调到对应位置
						lvContacts.setSelection(i);
						break;
					}
				}

			}
		});
	}

	protected void initListItem(ViewHolder helper, final SearchIMUserInfo item, int position) {
		CheckBox checkBox = (CheckBox) helper.getView(R.id.checkbox);
		// Cleared before setChecked so a recycled row does not fire the previous item's listener
		// and change mSelectSet while it is being bound.
		checkBox.setOnCheckedChangeListener(null);
		if (mSelectSet.contains(item.getImUserID())) {
			checkBox.setChecked(true);
		} else {
			checkBox.setChecked(false);
		}
		// Existing members get a disabled checkbox, and the row click handler also rejects them
		// with a toast.
		if (mRemoveSet.contains(item.getImUserID())) {
			checkBox.setEnabled(false);
		} else {
			checkBox.setEnabled(true);
		}
		// Ticking the box directly repeats the row-click bookkeeping, so both paths keep
		// mSelectSet and the count bar in step.
		checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					mSelectSet.add(item.getImUserID());
				} else {
					mSelectSet.remove(item.getImUserID());
				}
				// 刷新布局
				if (mSelectSet.size() > 0) {
					rlSelected.setVisibility(View.VISIBLE);
					// 设置右边勾选的的人数
					String str = getResources().getString(R.string.msg_tribe_people_number_two);
					String countStr = String.format(str, mSelectSet.size() + "");
					tvCheckedCount.setText(countStr);
				} else {
					rlSelected.setVisibility(View.GONE);
				}
			}
		});
		checkBox.setVisibility(View.VISIBLE);
		TextView tvOne = (TextView) helper.getView(R.id.tv_one);
		TextView tvTwo = (TextView) helper.getView(R.id.tv_two);
		TextView tvIndex = (TextView) helper.getView(R.id.tv_index);
		ImageView ivHead = (ImageView) helper.getView(R.id.iv_head);
		TextView tvName = (TextView) helper.getView(R.id.tv_name);
		String text = null;
		String currentLetter = StringUtil.getPingYin(item.getNickName()).charAt(0) + ""; // 获取当前联系人的首字母即显示导航条上的字母
		// 获取该联系人的首字母
		currentLetter = currentLetter.toUpperCase(); // 不区分大小写

		// 和上一个联系人的首字母比较，不同时显示索引
		if (position == 0) { // 第0条的标签需要显示
			text = currentLetter;
		} else { // 其余条目
			String prevLetter = StringUtil.getPingYin(cotactList.get(position - 1).getNickName()).charAt(0) + "";// 得到上一个联系人；
			prevLetter = prevLetter.toUpperCase();
			if (!TextUtils.equals(prevLetter, currentLetter)) {
				text = currentLetter;
			}
		}
		// The index label and both extra text views are shown or hidden together with the header.
		tvIndex.setVisibility(text == null ? View.GONE : View.VISIBLE);
		tvOne.setVisibility(text == null ? View.GONE : View.VISIBLE);
		tvTwo.setVisibility(text == null ? View.GONE : View.VISIBLE);
		// The letter is always set, even when the header is hidden.
		tvIndex.setText(currentLetter);
		tvName.setText(item.getNickName());
		headHelper.setCustomHeadView(ivHead, R.drawable.mine_default_icon,item.getIcon());
	}

	/**
	 * 显示滑动到的字母，短暂显示之后就消失
	 * 
	 * @param letter
	 */
	protected void showLetter(String letter) {
		tvCenter.setVisibility(View.VISIBLE);
		tvCenter.setText(letter);
		// Dropping any pending hide task means only the latest letter's 2000 ms timer hides the
		// view, so fast swiping keeps it visible.
		mHandler.removeCallbacksAndMessages(null);
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				tvCenter.setVisibility(View.GONE);
			}
		}, 2000);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_layout:
			finish();
			break;
		case R.id.tv_ok:
			// The JSON is built by hand; selecting a and b gives {"userList": [ { "userID":"a" } ,
			// { "userID":"b" } ] }, in HashSet iteration order, and an empty selection sends
			// {"userList":[]}.
			RequestParams params =new RequestParams();
			params.put("userID", userID);
			List<String> userList =new ArrayList<String>();
			for (String uid : mSelectSet) {
				userList.add(uid);
			}
			String memberJson="";
			if(userList.size()>0){
				memberJson="{\"userList\": [";
				for (int i = 0; i <userList.size(); i++) {
					// userList is a copy of mSelectSet, so the sizes match and only the last entry
					// has no trailing comma.
					if(i==mSelectSet.size()-1){
						memberJson+=" { \"userID\":\""+userList.get(i)
								+ "\" }";
					}else{
						memberJson+=" { \"userID\":\""+userList.get(i)
								+ "\" } ,";
					}
				}
				memberJson+="] }";
			}else{
				memberJson="{\"userList\":[]}";
			}
			params.put("memberJson", memberJson);
			params.put("tribe_id", mTribeId+"");
			TribeNetHelper.inviteMember(this, params, new UiContentListener() {
				
				@Override
				public void getUiContent(Object uiContent) {
					if(uiContent!=null){
						String code=(String)uiContent;
						// Only "1" closes the screen; any other code or a null result leaves it
						// open with no message.
						if("1".equals(code)){
							ToastUtil.show(AddTribeMemberActivity.this, "群成员邀请成功！");
							finish();
						}
					}
				}
			});
		default:
			break;
		}
	}
	
}
