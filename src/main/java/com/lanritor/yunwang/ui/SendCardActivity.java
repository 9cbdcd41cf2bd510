/*
 * Lets the user pick contacts from their friend list and hands their IM user IDs to
 * ChattingOperationCustomSample.selectContactListener, together with the "type" extra. onCreate
 * reads the type and the stored user ID, builds the views, then getData fetches the friends and
 * replaces the adapter's items. Row taps and checkbox toggles both update mSelectSet, keyed by IM
 * user ID, and refresh the count bar. When rows are rebound, the checkboxes take their state from
 * the set, so the set is what counts. The quick index bar scrolls to the first contact whose
 * upper-cased pinyin initial matches the touched letter.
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
import com.lanritor.inter.UiContentListener;
import com.lanritor.util.PreferenceUtil;
import com.lanritor.util.StringUtil;
import com.lanritor.yunwang.helper.LoginSampleHelper;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class SendCardActivity extends BaseActivity implements View.OnClickListener {
	private RelativeLayout rlBack;
	private ListView lvContacts;
	private RelativeLayout rlSelected;
	private TextView tvCheckedCount;
	private TextView tvOk;
	/**
	 * Replaced whole by getData, and the adapter is handed the same list, so row positions in the
	 * click and index handlers line up with it.
	 */
	private List<SearchIMUserInfo> cotactList = new ArrayList<SearchIMUserInfo>();
	private CommonAdapter<SearchIMUserInfo> mAdapter;
	/**
	 * Selected IM user IDs. Being a set, a double add collapses to one entry, and the order handed
	 * back on OK follows hash iteration, not list order.
	 */
	private HashSet<String> mSelectSet = new HashSet<String>();
	private String userID;
	private TextView tvCenter;
	/**
	 * Used only by showLetter to hide the centred letter after a delay.
	 */
	private Handler mHandler = new Handler();

	private YWIMKit mIMKit;
	private IYWContactService contactService;
	private IYWTribeService tribeService;
	private long mTribeId;
	private YWContactHeadLoadHelper headHelper;
	private List<TribeMemberBean> members = new ArrayList<TribeMemberBean>();
	/**
	 * Passed through unchanged to the selection listener on OK.
	 */
	private String type;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_tribemember_activity);
		mIMKit = LoginSampleHelper.getInstance().getIMKit();
		contactService = mIMKit.getContactService();
		tribeService = mIMKit.getTribeService();
		headHelper = new YWContactHeadLoadHelper(this, null);
		type = getIntent().getStringExtra("type");
		userID = PreferenceUtil.getUserStr(this, "user", "userID");
		// initView must run before getData, because the fetch callback calls mAdapter.setItems and
		// the adapter is created in initView.
		initView();
		getData();
	}

	private void getData() {
		RequestParams params = new RequestParams();
		params.put("userID", userID);
		FriendNetHelper.getMyFriendsList(this, params, new UiContentListener() {
			@Override
			public void getUiContent(Object uiContent) {
				// A null result leaves the current (initially empty) list in place.
				if (uiContent != null) {
					cotactList = (List<SearchIMUserInfo>) uiContent;
					mAdapter.setItems(cotactList);
				}
			}
		});
	}

	private void initView() {
		rlBack = (RelativeLayout) findViewById(R.id.back_layout);
		rlBack.setOnClickListener(this);

		TextView tvTitle = (TextView) findViewById(R.id.title);
		tvTitle.setText(R.string.msg_select_contact);

		lvContacts = (ListView) findViewById(R.id.lv_contacts);
		mAdapter = new CommonAdapter<SearchIMUserInfo>(this, cotactList,
				R.layout.item_lv_contacts) {

			@Override
			public void convert(ViewHolder helper, SearchIMUserInfo item,
					int position) {
				initListItem(helper, item, position);
			}
		};
		lvContacts.setAdapter(mAdapter);
		lvContacts.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The position indexes cotactList directly, since no header row is added to this
				// ListView.
				SearchIMUserInfo item = cotactList.get(position);
				if (mSelectSet.contains(item.getImUserID())) {
					mSelectSet.remove(item.getImUserID());
				} else {
					mSelectSet.add(item.getImUserID());
				}
				// Resetting the same list forces every row to rebind, so the tapped row's checkbox
				// picks up the new state from mSelectSet.
				mAdapter.setItems(cotactList);
				if (mSelectSet.size() > 0) {
					rlSelected.setVisibility(View.VISIBLE);
					String str = getResources().getString(
							R.string.msg_tribe_people_number_two);
					// The size is turned into a string before formatting, so with 3 contacts
					// selected the resource's placeholder receives "3".
					String countStr = String.format(str, mSelectSet.size()
							+ "");
					tvCheckedCount.setText(countStr);
				} else {
					rlSelected.setVisibility(View.GONE);
				}
			}
		});

		rlSelected = (RelativeLayout) findViewById(R.id.rl_selected);
		tvCheckedCount = (TextView) findViewById(R.id.tv_checked_count);
		tvOk = (TextView) findViewById(R.id.tv_ok);
		tvOk.setOnClickListener(this);

		tvCenter = (TextView) findViewById(R.id.tv_center);

		QuickIndexBar quickBar = (QuickIndexBar) findViewById(R.id.qiuck_bar);
		quickBar.setListener(new QuickIndexBar.OnLetterUpdateListener() {

			@Override
			public void onLetterUpdate(String letter) {
				showLetter(letter);
				// Linear scan that stops at the first nickname with a matching initial. If none
				// matches, the list does not move.
				for (int i = 0; i < cotactList.size(); i++) {
					SearchIMUserInfo iywdbContact = cotactList.get(i);
					String contactName = iywdbContact.getNickName();
					String l = StringUtil.getPingYin(contactName).charAt(0)
							+ "";
					l = l.toUpperCase();
					if (TextUtils.equals(letter, l)) {
						lvContacts.setSelection(i);
						break;
					}
				}
			}
		});
	}

	protected void initListItem(ViewHolder helper, final SearchIMUserInfo item,
			int position) {
		CheckBox cb = helper.getView(R.id.checkbox);
		// Clearing the listener before restoring the checked state stops a recycled row's old
		// listener from firing and changing another contact's selection.
		cb.setOnCheckedChangeListener(null);
		if (mSelectSet.contains(item.getImUserID())) {
			cb.setChecked(true);
		} else {
			cb.setChecked(false);
		}
		cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// Mirrors the row-tap handler, so a checkbox toggle and a row tap leave the set
				// and the count bar in the same state.
				if (isChecked) {
					mSelectSet.add(item.getImUserID());
				} else {
					mSelectSet.remove(item.getImUserID());
				}
				if (mSelectSet.size() > 0) {
					rlSelected.setVisibility(View.VISIBLE);
					String str = getResources().getString(
							R.string.msg_tribe_people_number_two);
					String countStr = String.format(str, mSelectSet.size()
							+ "");
					tvCheckedCount.setText(countStr);
				} else {
					rlSelected.setVisibility(View.GONE);
				}
			}
		});
		cb.setVisibility(View.VISIBLE);

		TextView tvOne = helper.getView(R.id.tv_one);
		TextView tvTwo = helper.getView(R.id.tv_two);
		String currentLetter = null;
		TextView tvIndex = helper.getView(R.id.tv_index);
		ImageView ivHead = helper.getView(R.id.iv_head);
		TextView tvName = helper.getView(R.id.tv_name);

		// letter whose index header is shown, null when the header is hidden
		String str = null;
		// Example: for consecutive nicknames whose pinyin start with "l" and "L", both upper-case
		// to "L", so only the first of the two rows shows the header.
		currentLetter = StringUtil.getPingYin(item.getNickName()).charAt(0)
				+ "";
		currentLetter = currentLetter.toUpperCase();
		if (position == 0) {
			// 第一个, 显示索引
			str = currentLetter;
		} else {
			String preLetter = StringUtil.getPingYin(
					cotactList.get(position - 1).getNickName()).charAt(0)
					+ "";
			if (!TextUtils.equals(preLetter.toUpperCase(), currentLetter)) {
				// 不同, 显示索引
				str = currentLetter;
			}
		}
		tvIndex.setVisibility(str == null ? View.GONE : View.VISIBLE);
		// The two extra text views share the header's visibility, so they appear only on rows that
		// start a new letter group.
		tvOne.setVisibility(str == null ? View.GONE : View.VISIBLE);
		tvTwo.setVisibility(str == null ? View.GONE : View.VISIBLE);
		tvIndex.setText(currentLetter);

		tvName.setText(item.getNickName());
		headHelper.setCustomHeadView(ivHead, R.drawable.mine_default_icon,
				item.getIcon());
	}

	protected void showLetter(String letter) {
		tvCenter.setVisibility(View.VISIBLE);
		tvCenter.setText(letter);

		// Dropping any pending hide means rapid letter changes keep the overlay up until 2000 ms
		// after the last letter.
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
			List<String> userList = new ArrayList<String>();
			// Copies the set into a list in hash order; an empty selection yields an empty list.
			for (String userID : mSelectSet) {
				userList.add(userID);
			}
			// The result goes through this static listener rather than an activity result, and the
			// listener is called before finish.
			ChattingOperationCustomSample.selectContactListener
					.onSelectCompleted(userList, type);
			finish();
			break;
		}
	}

}
