/*
 * Lets the user pick friends from a server-fetched list, then name a new group, create it and
 * invite the picked people. getData fills cotactList asynchronously, and the adapter draws each
 * row through initListItem. Selections live in mSelectSet as IM user IDs and can change from a row
 * click or a checkbox toggle; both paths refresh the count bar. Tapping tv_ok only opens the name
 * dialog. btn_confirm checks the name, calls createTribe, and on success builds a member JSON
 * string from mSelectSet and calls inviteMember, finishing when the reply code is "1". The quick
 * index bar scrolls the list to the first contact whose pinyin initial matches the touched letter.
 */
package com.lanritor.yunwang.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
 * 创建群组
 */
public class CreateTribeActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Read from preferences in onCreate; sent as the requester for the friend list, as the group
	 * creator and as the inviter.
	 */
	private String userID;
	
	/**
	 * Overlay holding the name dialog; onBackPressed checks its visibility to decide whether back
	 * closes the dialog or the screen.
	 */
	private RelativeLayout rlDialogBg;

	private LinearLayout llDialog;

	private EditText etTribeName;

	private Button btnConfirm;

	private RelativeLayout rlBack;
	
	private String tribeName;
	
	private IYWContactService contactService;// 联系人服务接口
	private IYWTribeService tribeService;
	private YWContactHeadLoadHelper headHelper;
	private RelativeLayout rlSelectTribe;
	private ListView lvContacts;
	/**
	 * Replaced wholesale by getData. List positions from clicks and the index bar index into this
	 * field, and initListItem reads the previous entry, so it must stay the same list the adapter
	 * holds.
	 */
	private List<SearchIMUserInfo> cotactList = new ArrayList<SearchIMUserInfo>();
	private CommonAdapter<SearchIMUserInfo> mAdapter;
	/**
	 * Main-thread handler used by showLetter to hide the letter overlay after a delay.
	 */
	private Handler mHandler = new Handler();
	private RelativeLayout rlSelected;
	private TextView tvCenter;
	/**
	 * IM user IDs of selected contacts; toggling the same ID twice removes it. Iteration order is
	 * not list order, so invitees are sent in set order.
	 */
	private HashSet<String> mSelectSet = new HashSet<String>();
	private TextView tvCheckedCount;
	private TextView tvOk;
	private YWIMKit mIMKit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.create_tribe_activity);

		mIMKit = LoginSampleHelper.getInstance().getIMKit();
		contactService = mIMKit.getContactService();
		tribeService = mIMKit.getTribeService();
		headHelper = new YWContactHeadLoadHelper(this, null);
		
		userID = PreferenceUtil.getUserStr(this, "user", "userID");
		
		// initView must run before getData, because the fetch callback calls mAdapter.setItems.
		initView();
		
		getData();

	}

	/**
	 * Requests the friend list for userID. A non-null result becomes the new cotactList and is
	 * pushed into the adapter; a null result leaves the list as it was.
	 */
	private void getData() {
		RequestParams params = new RequestParams();
		params.put("userID", userID);
		
		FriendNetHelper.getMyFriendsList(this, params, new UiContentListener() {
			
			@Override
			public void getUiContent(Object uiContent) {
				if(null != uiContent){
					// Reassigning the field keeps the click listener and index bar reading the
					// same list the adapter shows.
					cotactList = (List<SearchIMUserInfo>) uiContent;
					mAdapter.setItems(cotactList);
				}
			}
		});
		
	}

	private void initView() {
		rlDialogBg = (RelativeLayout) findViewById(R.id.rl_dialog_bg);
		llDialog = (LinearLayout) findViewById(R.id.ll_dialog);
		etTribeName = (EditText) findViewById(R.id.et_tribe_name);
		btnConfirm = (Button) findViewById(R.id.btn_confirm);
		btnConfirm.setOnClickListener(this);

		rlBack = (RelativeLayout) findViewById(R.id.back_layout);
		rlBack.setOnClickListener(this);

		rlSelectTribe = (RelativeLayout) findViewById(R.id.rl_select_tribe);
		rlSelectTribe.setOnClickListener(this);

		lvContacts = (ListView) findViewById(R.id.lv_contacts);
		mAdapter = new CommonAdapter<SearchIMUserInfo>(CreateTribeActivity.this, cotactList,
				R.layout.item_lv_contacts) {
			@Override
			public void convert(ViewHolder helper, SearchIMUserInfo item, int position) {
				initListItem(helper, item, position);
			}
		};
		lvContacts.setAdapter(mAdapter);
		// A row click toggles selection like the checkbox does, then setItems redraws the rows so
		// each checkbox reflects mSelectSet.
		lvContacts.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
				SearchIMUserInfo item = cotactList.get(pos);
				if (mSelectSet.contains(item.getImUserID())) {
					mSelectSet.remove(item.getImUserID());
				} else {
					mSelectSet.add(item.getImUserID());
				}
				mAdapter.setItems(cotactList);
				// Example: with two IDs selected, "2" is formatted into
				// msg_tribe_people_number_two and the bar is shown; with zero it is hidden.
				if (mSelectSet.size() > 0) {
					rlSelected.setVisibility(View.VISIBLE);
					String countFormat = getResources().getString(
							R.string.msg_tribe_people_number_two);
					String countStr = String.format(countFormat,mSelectSet.size() + "");
					tvCheckedCount.setText(countStr);
				} else {
					rlSelected.setVisibility(View.GONE);
				}
			}
		});

		// Looked up after the listeners are set; this works because those listeners only run on
		// later user input.
		rlSelected = (RelativeLayout) findViewById(R.id.rl_selected);
		tvCheckedCount = (TextView) findViewById(R.id.tv_checked_count);
		tvOk = (TextView) findViewById(R.id.tv_ok);
		tvOk.setOnClickListener(this);

		tvCenter = (TextView) findViewById(R.id.tv_center);
		QuickIndexBar bar = (QuickIndexBar) findViewById(R.id.qiuck_bar);
		// Linear scan for the first contact whose upper-cased pinyin initial equals the letter;
		// with no match the list does not move.
		bar.setListener(new QuickIndexBar.OnLetterUpdateListener() {

			@Override
			public void onLetterUpdate(String letter) {
				showLetter(letter);
				for (int i = 0; i < cotactList.size(); i++) {
					SearchIMUserInfo iywdbContact = cotactList.get(i);
					String contactName = iywdbContact.getNickName();
					String upperLetter = StringUtil.getPingYin(contactName).charAt(0) + "";
					upperLetter = upperLetter.toUpperCase();
					if (TextUtils.equals(letter, upperLetter)) {
						lvContacts.setSelection(i);
						break;
					}
				}
			}

		});
	}

	/**
	 * Binds one row: the checkbox mirrors mSelectSet, and a letter header shows only when the
	 * initial differs from the previous row.
	 */
	protected void initListItem(ViewHolder helper, final SearchIMUserInfo item, int position) {
		CheckBox checkBox = (CheckBox) helper.getView(R.id.checkbox);
		final SearchIMUserInfo currentItem = item;
		// 复用的行仍挂着上一项的监听，先移除再设置选中状态
		checkBox.setOnCheckedChangeListener(null);
		if (mSelectSet.contains(currentItem.getImUserID())) {
			checkBox.setChecked(true);
		} else {
			checkBox.setChecked(false);
		}
		// This listener captures the row's own item, so a toggle updates that contact's ID; the
		// count bar logic matches the row click path.
		checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					mSelectSet.add(item.getImUserID());
				} else {
					mSelectSet.remove(item.getImUserID());
				}
				if (mSelectSet.size() > 0) {
					rlSelected.setVisibility(View.VISIBLE);
					String countFormat = getResources().getString(
							R.string.msg_tribe_people_number_two);
					String countStr = String.format(countFormat,mSelectSet.size() + "");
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
		
		String contactName = item.getNickName();
		
		String currentLetter = StringUtil.getPingYin(contactName).charAt(0) + "";
		currentLetter = currentLetter.toUpperCase();
		
		// Example: pinyin initials L, L, W give headers on rows 0 and 2 only; row 0 always gets
		// one.
		String indexLetter = null;
		// 判断首字母与前一个的首字母是否相同
		if (position == 0) {
			indexLetter = currentLetter;
		} else {
			String preLetter = StringUtil.getPingYin(cotactList.get(position - 1).getNickName()).charAt(0) + "";
			if (!TextUtils.equals(preLetter.toUpperCase(), currentLetter)) {
				indexLetter = currentLetter;// 要显示
			}
		}

		// tvIndex text is set on every row, but the header views are visible only when indexLetter
		// is set.
		tvIndex.setVisibility(indexLetter == null ? View.GONE : View.VISIBLE);
		tvOne.setVisibility(indexLetter == null ? View.GONE : View.VISIBLE);
		tvTwo.setVisibility(indexLetter == null ? View.GONE : View.VISIBLE);
		tvIndex.setText(currentLetter);
		tvName.setText(item.getNickName());

		// 设置头像
		headHelper.setCustomHeadView(ivHead,R.drawable.mine_default_icon, item.getIcon());
	}

	/**
	 * removeCallbacksAndMessages(null) drops any pending hide, so quick letter changes keep the
	 * overlay up until 2000 ms after the last one.
	 */
	protected void showLetter(String letter) {
		tvCenter.setVisibility(View.VISIBLE);
		tvCenter.setText(letter);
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
		// Opens the name dialog with a scale and alpha animation; nothing is sent yet.
		case R.id.tv_ok:
			rlDialogBg.setVisibility(View.VISIBLE);
			Animation anim = AnimationUtils
					.loadAnimation(this, R.anim.scale_alpha_anim);
			llDialog.setAnimation(anim);
			break;
		case R.id.btn_confirm:
			 // Not trimmed, so only a fully empty string is rejected here.
			 tribeName = etTribeName.getEditableText().toString();
			 
			 if(TextUtils.isEmpty(tribeName)){
				 ToastUtil.show(this, R.string.msg_input_tribename_hint);
				 return;
			 }else{
				 rlDialogBg.setVisibility(View.GONE);
				 
				 //隐藏软键盘
				 InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				 imm.hideSoftInputFromWindow(etTribeName.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			 }
			 
			 // Creation uses fixed tribe_type "0" and a default notice text; the name comes from
			 // the dialog.
			 RequestParams params = new RequestParams();
			 params.put("createUserID", userID);
			 params.put("tribe_type", "0");
			 params.put("notice", "默认公告");
			 params.put("name", tribeName);
			 
			 // A non-null result is cast to the new tribe id string; a null result shows nothing
			 // and invites no one.
			 TribeNetHelper.createTribe(this, params, new UiContentListener() {
				
				@Override
				public void getUiContent(Object uiContent) {
					if(null != uiContent){
						ToastUtil.show(CreateTribeActivity.this, "群创建成功！");
						String tribeId = (String) uiContent;
						
						//创建成功后，邀请成员
						RequestParams params = new RequestParams();
						params.put("userID", userID);
						
						// Example: selected a and b give {"userList": [ { "userID":"a" } , {
						// "userID":"b" }] }; no selection gives {"userList":[]}.
						String memberJson = "";
						List<String> userList = new ArrayList<String>();
						
						for (String st : mSelectSet) {
							userList.add(st);
						}
						
						if(userList.size() > 0){
							
							memberJson += "{\"userList\": [";
							for (int i = 0; i < userList.size(); i++) {
								
								// The set size equals userList size here, since userList was
								// copied from the set just above; only the last entry gets no
								// trailing comma.
								if(i == mSelectSet.size() -1){
									memberJson += " { \"userID\":" + "\"" + userList.get(i) + "\"" + " }";
								}else{
									memberJson += " { \"userID\":" + "\"" + userList.get(i) + "\"" + " }" + " ,";
								}
							}
							
							memberJson += "] }";
							
						}else{
							
							memberJson += "{\"userList\":[]}";
						}
						
						
						params.put("memberJson", memberJson);
						params.put("tribe_id", tribeId);
						
						// The screen closes only on code "1"; any other code or a null result
						// leaves it open with no message.
						TribeNetHelper.inviteMember(CreateTribeActivity.this, params, new UiContentListener() {
							
							@Override
							public void getUiContent(Object uiContent) {
								if(null != uiContent){
									String code = (String) uiContent;
									if("1".equals(code)){
										ToastUtil.show(CreateTribeActivity.this, "群成员邀请成功！");
										finish();
									}
								}
							}
						});
					}
				}
			});
			break;
		// Opens the group list screen on top of this one, which stays in the back stack.
		case R.id.rl_select_tribe:
			Intent intent = new Intent(this, MyTribeNewActivity.class);
			startActivity(intent);
			break;

		default:
			break;
		}

	}

	/**
	 * Back first closes the name dialog if it is showing, and only then leaves the screen.
	 */
	@Override
	public void onBackPressed() {
		if (rlDialogBg.getVisibility() == View.VISIBLE) {
			rlDialogBg.setVisibility(View.GONE);
		} else {
			super.onBackPressed();
		}
	}

}
