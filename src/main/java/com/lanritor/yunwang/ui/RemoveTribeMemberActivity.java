/*
 * Lists the members of one tribe that the logged-in user may remove and sends an expel request for
 * each one they tick. onCreate reads the user id and tribe id, builds the list, then getData
 * fetches all members, looks up the login user's role among them and copies the removable ones
 * into curMemberList for the adapter. Row taps and row checkboxes both toggle uids in mSelectSet
 * and keep the count bar in step with its size. The confirm button walks that set and issues one
 * expel request per uid.
 */
package com.lanritor.yunwang.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.mobileim.YWIMKit;
import com.alibaba.mobileim.kit.contact.YWContactHeadLoadHelper;
import com.lanritor.BaseActivity;
import com.lanritor.R;
import com.lanritor.adapter.CommonAdapter;
import com.lanritor.adapter.ViewHolder;
import com.lanritor.bean.TribeMemberBean;
import com.lanritor.helper.TribeNetHelper;
import com.lanritor.inter.UiContentListener;
import com.lanritor.util.PreferenceUtil;
import com.lanritor.util.ToastUtil;
import com.lanritor.yunwang.helper.LoginSampleHelper;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * 描 述：移除群成员
 */
public class RemoveTribeMemberActivity extends BaseActivity implements
		View.OnClickListener {
	private String userID;
	/**
	 * Full member list from the server; it is replaced wholesale in getData and is only read for
	 * the login user's role lookup.
	 */
	private List<TribeMemberBean> members = new ArrayList<TribeMemberBean>();
	private CommonAdapter<TribeMemberBean> mAdapter;
	private RelativeLayout rlBack;
	private ListView mListView;
	private RelativeLayout rlSelected;
	private TextView tvCheckedCount;
	private TextView tvOk;
	/**
	 * Uids of the ticked members. Row taps, checkbox changes and the confirm loop all share this
	 * one set, so a uid can never be queued twice.
	 */
	private HashSet<String> mSelectSet = new HashSet<String>();
	private YWIMKit mIMKit;
	private YWContactHeadLoadHelper headHelper;
	private long mTribeId;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.remove_tribemember_activity);
		userID = PreferenceUtil.getUserStr(this, "user",
				"userID");
		// Defaults to 0 when the intent carries no tribe id.
		mTribeId = getIntent().getLongExtra("tribe_id", 0);
		headHelper = new YWContactHeadLoadHelper(this, null);
		mIMKit = LoginSampleHelper.getInstance().getIMKit();
		initView();
		getData();
	}

	private void getData() {
    	RequestParams params = new RequestParams();
    	params.put("userID", userID);
    	params.put("tribe_id", mTribeId+"");
    	TribeNetHelper.getMembers(this, params, new UiContentListener() {
			@Override
			public void getUiContent(Object uiContent) {
				// A null result leaves the list empty. A user who is neither host nor manager also
				// gets an empty list, since neither branch adds anything.
				if (uiContent != null) {
					members = (List<TribeMemberBean>) uiContent;
					// getLoginUserRole scans members again on each call, so it can run twice per
					// response.
					if ("host".equals(getLoginUserRole())) {
						for (TribeMemberBean bean : members) {//群主视角，管理员和普通成员可以被移除，群主不能
							if (!"host".equals(bean.getRole())) {
								curMemberList.add(bean);
							}
						}
					}else if ("manager".equals(getLoginUserRole())) {//管理员视角
						for (TribeMemberBean bean : members) {//管理员只能移除普通成员
							if ("normal".equals(bean.getRole())) {
								curMemberList.add(bean);
							}
						}
					}
					mAdapter.setItems(curMemberList);
				}
			}
    	});
	}

	/**
	 * Returns the role of the last member whose uid matches the IM login id, or an empty string if
	 * none matches. For example, with no match neither role branch in getData is taken.
	 */
	private String getLoginUserRole() {
		String role = "";
		String loginUser = mIMKit.getIMCore().getLoginUserId();
		for (TribeMemberBean bean : members) {
			if (bean.getUid().equals(loginUser)) {
				role = bean.getRole();
			}
		}
		return role;
	}
	
	private void initView() {
		rlBack = (RelativeLayout) findViewById(R.id.back_layout);
		rlBack.setOnClickListener(this);
		
		mListView = (ListView) findViewById(R.id.lv_tribe_menbers);
		mAdapter = new CommonAdapter<TribeMemberBean>(this, members, R.layout.item_tribe_member) {
			@Override
			public void convert(ViewHolder helper, TribeMemberBean item, int position) {
				initListItem(helper, item);
			}
		};
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Position indexes curMemberList, which is what the adapter was given, so the two
				// must stay the same list in the same order.
				TribeMemberBean bean = curMemberList.get(position);
				if (mSelectSet.contains(bean.getUid())) {//如果已经选中，取消掉，否则选中
					mSelectSet.remove(bean.getUid());
				}else {
					mSelectSet.add(bean.getUid());
				}
				// Rebinding every row makes each checkbox redraw from mSelectSet. For example,
				// after two taps on different members the set holds 2 uids and the bar text is
				// formatted with "2".
				mAdapter.setItems(curMemberList);
				if (mSelectSet.size()>0) {
					rlSelected.setVisibility(View.VISIBLE);
					String msg = getResources().getString(R.string.msg_tribe_people_number_two);
					String ok = String.format(msg, mSelectSet.size()+"");
					tvCheckedCount.setText(ok);
				}else {
					rlSelected.setVisibility(View.GONE);
				}
			}
		});
		
		// These are looked up after the listener is set, but the listener only runs on a later
		// tap, when they are already assigned.
		rlSelected = (RelativeLayout) findViewById(R.id.rl_selected);
		tvCheckedCount = (TextView) findViewById(R.id.tv_checked_count);
		tvOk = (TextView) findViewById(R.id.tv_ok);
		tvOk.setOnClickListener(this);
		
	}
	
	protected void initListItem(ViewHolder helper, final TribeMemberBean item) {
		CheckBox checkBox = (CheckBox) helper.getView(R.id.checkbox);
		checkBox.setVisibility(View.VISIBLE);
		// The old listener is cleared before setChecked, because recycled rows keep the previous
		// item's listener. Otherwise, restoring the state would add or remove the wrong member's
		// uid.
		checkBox.setOnCheckedChangeListener(null);
		if (mSelectSet.contains(item.getUid())) {
			checkBox.setChecked(true);
		} else {
			checkBox.setChecked(false);
		}
		checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					mSelectSet.add(item.getUid());
				} else {
					mSelectSet.remove(item.getUid());
				}
				if (mSelectSet.size()>0) {
					rlSelected.setVisibility(View.VISIBLE);
					String msg = getResources().getString(R.string.msg_tribe_people_number_two);
					String ok = String.format(msg, mSelectSet.size()+"");
					tvCheckedCount.setText(ok);
				}else {
					rlSelected.setVisibility(View.GONE);
				}
			}
		});

		TextView tvName = (TextView) helper.getView(R.id.tv_name);
		ImageView ivHead = (ImageView) helper.getView(R.id.iv_head);
		ImageView ivRole = (ImageView) helper.getView(R.id.iv_role);
		tvName.setText(item.getNickname());
		if (item.getRole().equals("host")) {
			ivRole.setVisibility(View.VISIBLE);
			ivRole.setBackgroundResource(R.drawable.host_icon);
		}else if (item.getRole().equals("manager")) {
			ivRole.setVisibility(View.VISIBLE);
			ivRole.setBackgroundResource(R.drawable.manager_icon);
		}else {
			ivRole.setVisibility(View.GONE);
		}
		headHelper.setCustomHeadView(ivHead, R.drawable.mine_default_icon, item.getIcon());
	}
	
	private List<TribeMemberBean> curMemberList = new ArrayList<TribeMemberBean>();
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_layout:
			finish();
			break;
		case R.id.tv_ok:
			// With an empty set nothing is sent. Each request has its own callback, and the first
			// non-null response shows the toast, returns RESULT_OK and finishes the screen.
			for (String imMemberID : mSelectSet) {//遍历，然后移除群成员
				RequestParams params = new RequestParams();
		    	params.put("userID", userID);
		    	params.put("imMemberID", imMemberID);
		    	params.put("tribe_id", mTribeId+"");
		    	TribeNetHelper.expelTribeMember(this, params, new UiContentListener() {
					@Override
					public void getUiContent(Object uiContent) {
						if (uiContent != null) {
							ToastUtil.show(RemoveTribeMemberActivity.this, "群成员移除成功！");
							setResult(RESULT_OK);
							finish();
						}
					}
		    	});
			}
			break;
		default:
			break;
		}
		
	}
	
	
}
