/*
 * Shows a tribe's members in a list, starting from the list and count passed in the launching
 * intent and replacing both with the server's list after each successful change. Tapping a row
 * opens the member detail screen for a result, and a RESULT_OK return reloads the list through
 * getData. A long press offers admin actions chosen by getItems from the login user's role and the
 * pressed member's role, and each successful action also reloads. The login user's role is found
 * by scanning the current members list, so every permission check depends on that list containing
 * the login user.
 */
package com.lanritor.yunwang.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.mobileim.YWIMKit;
import com.alibaba.mobileim.fundamental.widget.WxAlertDialog;
import com.alibaba.mobileim.kit.contact.YWContactHeadLoadHelper;
import com.alibaba.mobileim.utility.ToastHelper;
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

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 群成员页面
 */
public class TribeMemberNewActivity extends BaseActivity implements
		android.view.View.OnClickListener {
	private RelativeLayout rlBack;
	private RelativeLayout rlAdd;
	private TextView tvMemberCount;
	private ListView mListView;
	private CommonAdapter<TribeMemberBean> mAdapter;
	/**
	 * Replaced wholesale in onCreate and getData; the adapter, the click handlers and the role
	 * lookup all read whichever list this field holds at that moment.
	 */
	private List<TribeMemberBean> members = new ArrayList<TribeMemberBean>();
	private YWContactHeadLoadHelper headHelper;
	private YWIMKit mIMKit;
	private long mTribeId;
	private int memberCount;
	private String userID;
	/**
	 * Request code for the member detail screen; onActivityResult reloads only for this code
	 * together with RESULT_OK.
	 */
	protected static final int REQUEST_MEMBERINFO_CODE = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tribe_members_activity);
		// "memberCount" only feeds the header label until the first server reload.
		// "tribeMembers" is the list shown until the first server reload.
		memberCount = getIntent().getIntExtra("memberCount", 0);
		mTribeId = getIntent().getLongExtra("mTribeId", 0);
		members = (List<TribeMemberBean>) getIntent().getSerializableExtra(
				"tribeMembers");
		headHelper = new YWContactHeadLoadHelper(this, null);
		mIMKit = LoginSampleHelper.getInstance().getIMKit();
		userID = PreferenceUtil.getUserStr(this, "user", "userID");
		initView();
	}

	/**
	 * Fetches the members of mTribeId on behalf of userID. On a non-null result it swaps the
	 * field, rebinds the adapter and sets the header from the new size, so 12 members show "(12)";
	 * a null result leaves the shown list and count unchanged.
	 */
	private void getData() {
		RequestParams params = new RequestParams();
		params.put("userID", userID);
		params.put("tribe_id", mTribeId + "");
		TribeNetHelper.getMembers(this, params, new UiContentListener() {
			@Override
			public void getUiContent(Object content) {
				if (content != null) {
					members = (List<TribeMemberBean>) content;
					mAdapter.setItems(members);
					tvMemberCount.setText("(" + members.size() + ")");
				}
			}
		});
	}

	private void initView() {
		rlBack = (RelativeLayout) findViewById(R.id.back_layout);
		rlAdd = (RelativeLayout) findViewById(R.id.rl_add);
		rlBack.setOnClickListener(this);
		rlAdd.setOnClickListener(this);
		tvMemberCount = (TextView) findViewById(R.id.tv_member_count);
		tvMemberCount.setText("(" + memberCount + ")");
		mListView = (ListView) findViewById(R.id.lv_tribe_menbers);
		mAdapter = new CommonAdapter<TribeMemberBean>(this, members,
				R.layout.item_tribe_member) {
			@Override
			public void convert(ViewHolder helper, TribeMemberBean item,
					int position) {
				initListItem(helper, item);
			}
		};
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The position indexes the field directly, which matches the rows only while the
				// adapter holds the same list; getData keeps the two in step by updating both
				// together.
				TribeMemberBean tribeMember = members.get(position);
				Intent intent = new Intent(TribeMemberNewActivity.this,
						TribeMemberInfoActivity.class);
				intent.putExtra("appKey", "YOUR_APP_KEY");
				intent.putExtra("friendUserID", tribeMember.getUserID());
				intent.putExtra("userId", tribeMember.getUid());
				intent.putExtra("mTribeId", mTribeId);
				intent.putExtra("showName", tribeMember.getNickname());
				intent.putExtra("iconPath", tribeMember.getIcon());
				// Both the login user's role and the pressed member's role go to the detail screen
				// so it can decide what that user may do there.
				intent.putExtra("loginRole", getLoginUserRole());
				intent.putExtra("memberRole", tribeMember.getRole());
				startActivityForResult(intent, REQUEST_MEMBERINFO_CODE);
			}
		});
		mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				final TribeMemberBean member = members.get(position);
				// A null result means the login user has no admin action on this member, so no
				// dialog opens, though the press is still consumed.
				final String items[] = getItems(member);
				if (items != null) {
					new WxAlertDialog.Builder(TribeMemberNewActivity.this)
							.setTitle("群成员管理")
							.setItems(items, new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									// The chosen action is recognised by comparing its label with
									// the strings built in getItems, so the labels there and here
									// must stay identical.
									if (items[which].equals("设为管理员")) {
										RequestParams params = new RequestParams();
										params.put("userID", userID);
										params.put("tribe_id",
												mTribeId + "");
										// Admin requests identify the member by getUid, while the
										// detail screen is given getUserID as friendUserID and
										// getUid as userId.
										params.put("imMemberID",
												member.getUid());
										TribeNetHelper.setManager(TribeMemberNewActivity.this, params,
												new UiContentListener() {
													@Override
													public void getUiContent(
															Object content) {
														if (content != null) {
															ToastUtil.show(
																	TribeMemberNewActivity.this,
																	"设置管理员成功！");
															getData();
														}
													}
												});
									} else if (items[which].equals("取消管理员")) {
										RequestParams params = new RequestParams();
										params.put("userID", userID);
										params.put("tribe_id",
												mTribeId + "");
										params.put("imMemberID",
												member.getUid());
										TribeNetHelper.unSetManager(TribeMemberNewActivity.this, params,
												new UiContentListener() {
													@Override
													public void getUiContent(
															Object content) {
														if (content != null) {
															ToastUtil.show(
																	TribeMemberNewActivity.this,
																	"取消管理员成功！");
															getData();
														}
													}
												});
									} else if (items[which].equals("移除群")) {
										RequestParams params = new RequestParams();
										params.put("userID", userID);
										params.put("imMemberID",
												member.getUid());
										params.put("tribe_id",
												mTribeId + "");
										TribeNetHelper.expelTribeMember(TribeMemberNewActivity.this, params,
												new UiContentListener() {
													@Override
													public void getUiContent(
															Object content) {
														if (content != null) {
															ToastUtil.show(
																	TribeMemberNewActivity.this,
																	"群成员移除成功！");
															getData();
														}
													}
												});
									}
								}
							})
					.setNegativeButton("取消", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.cancel();
						}
					}).create().show();
				}
				// Returning true consumes the long press, so the ordinary item click does not also
				// open the detail screen.
				return true;
			}
		});
	}

	/**
	 * A host may promote a normal member or demote a manager, and may remove either; a manager may
	 * only remove a normal member. Any other pairing yields null, including a host pressing their
	 * own row (role "host"), a manager pressing another manager, or an empty login role.
	 */
	private String[] getItems(TribeMemberBean member) {
		String[] items = null;
		if ("host".equals(getLoginUserRole())) {
			if ("normal".equals(member.getRole())) {
				items = new String[] { "设为管理员", "移除群" };
			} else if ("manager".equals(member.getRole())) {
				items = new String[] { "取消管理员", "移除群" };
			}
		} else if ("manager".equals(getLoginUserRole())) {
			if ("normal".equals(member.getRole())) {
				items = new String[] { "移除群" };
			}
		}
		return items;
	}

	/**
	 * 获取登录用户的群角色
	 */
	private String getLoginUserRole() {
		String role = "";
		String loginUser = mIMKit.getIMCore().getLoginUserId();
		for (TribeMemberBean tribeMember : members) {
			if (tribeMember.getUid().equals(loginUser)) {
				role = tribeMember.getRole();
			}
		}
		return role;
	}

	protected void initListItem(ViewHolder helper, TribeMemberBean item) {
		TextView tvName = (TextView) helper.getView(R.id.tv_name);
		ImageView ivHead = (ImageView) helper.getView(R.id.iv_head);
		ImageView ivRole = (ImageView) helper.getView(R.id.iv_role);
		tvName.setText(item.getNickname());
		// Only "host" and "manager" get a badge; any other role hides the badge, which also clears
		// it on recycled rows.
		if (item.getRole().equals("host")) {
			ivRole.setVisibility(View.VISIBLE);
			ivRole.setBackgroundResource(R.drawable.host_icon);
		} else if (item.getRole().equals("manager")) {
			ivRole.setVisibility(View.VISIBLE);
			ivRole.setBackgroundResource(R.drawable.manager_icon);
		} else {
			ivRole.setVisibility(View.GONE);
		}
		headHelper.setCustomHeadView(ivHead, R.drawable.mine_default_icon,
				item.getIcon());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_layout:
			// Sets RESULT_OK before finishing, as onBackPressed does, so the caller gets the same
			// result from either way of leaving.
			setResult(RESULT_OK);
			finish();
			break;
		case R.id.rl_add:
			// Only a host or manager may open the add screen; anyone else, including a user not
			// found in the list, just sees a toast.
			if (!"manager".equals(getLoginUserRole())
					&& !"host".equals(getLoginUserRole())) {
				ToastHelper.showToastMsg(this, "只有群主或管理员才可以添加群员！");
			} else {
				Intent intent = new Intent(TribeMemberNewActivity.this,
						AddTribeMemberActivity.class);
				intent.putExtra("tribe_id", mTribeId);
				// The current list goes to the add screen as a Serializable extra under the same
				// key this activity reads in onCreate.
				intent.putExtra("tribeMembers", (Serializable) members);
				// Started without a result, so coming back from the add screen does not trigger a
				// reload here.
				startActivity(intent);
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == REQUEST_MEMBERINFO_CODE) {
			if (resultCode == RESULT_OK) {
				getData();
			}
		}
	}

	@Override
	public void onBackPressed() {
		// The result is set before super finishes the activity, so it reaches the caller.
		setResult(RESULT_OK);
		super.onBackPressed();
	}
}
