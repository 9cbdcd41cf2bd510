/*
 * Shows the signed-in user's pending friend requests and acts on the decision made on the detail
 * screen. getData fills the list. A row click starts FriendRequestHandleActivity with the row's
 * position. The result comes back through onActivityResult to respond, which posts the answer,
 * sets this screen's result and reloads the list. The user id is read from preferences once in
 * onCreate and sent with every request.
 */
package com.lanritor.yunwang.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.mobileim.kit.contact.YWContactHeadLoadHelper;
import com.lanritor.BaseActivity;
import com.lanritor.R;
import com.lanritor.adapter.CommonAdapter;
import com.lanritor.adapter.ViewHolder;
import com.lanritor.helper.FriendNetHelper;
import com.lanritor.inter.UiContentListener;
import com.lanritor.util.PreferenceUtil;
import com.lanritor.util.ToastUtil;
import com.lanritor.yunwang.helper.LoginSampleHelper;
import com.lanritor.yunwang.helper.SystemMessageNetHelper;
import com.loopj.android.http.RequestParams;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 新的朋友：未处理的好友请求。点一条打开请求人的资料页（FriendRequestHandleActivity），
 * 在那里接受或忽略；处理过的请求从列表中消失。处理过请求时返回 RESULT_OK，联系人页据此刷新
 */
public class ContactSystemMessageActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * The only request code that onActivityResult handles.
	 */
	private static final int REQUEST_HANDLE = 1;

	private String userID;
	/**
	 * The adapter is built on this list, and the click handler, the empty check and respond all
	 * index it. They match the shown rows only while setItems refills this same list.
	 */
	private List<JSONObject> requests = new ArrayList<JSONObject>();
	private CommonAdapter<JSONObject> mAdapter;
	private TextView tvNoRequest;
	private YWContactHeadLoadHelper headHelper;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.contact_system_message_activity);
		userID = PreferenceUtil.getUserStr(this, "user", "userID");
		headHelper = new YWContactHeadLoadHelper(this, null);
		findViewById(R.id.back_layout).setOnClickListener(this);
		tvNoRequest = (TextView) findViewById(R.id.tv_no_request);
		ListView lvRequests = (ListView) findViewById(R.id.lv_requests);
		mAdapter = new CommonAdapter<JSONObject>(this, requests, R.layout.item_friend_request) {
			@Override
			public void convert(ViewHolder helper, JSONObject item, int position) {
				ImageView ivHead = helper.getView(R.id.iv_head);
				TextView tvName = helper.getView(R.id.tv_name);
				TextView tvRemark = helper.getView(R.id.tv_remark);
				tvName.setText(item.optString("nickName"));
				tvRemark.setText(item.optString("remark"));
				headHelper.setCustomHeadView(ivHead, R.drawable.mine_default_icon, item.optString("icon"));
			}
		};
		lvRequests.setAdapter(mAdapter);
		lvRequests.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				JSONObject request = requests.get(position);
				Intent intent = new Intent(ContactSystemMessageActivity.this, FriendRequestHandleActivity.class);
				intent.putExtra("iconPath", request.optString("icon"));
				intent.putExtra("showName", request.optString("nickName"));
				intent.putExtra("imUserId", request.optString("imUserID"));
				// curPos has to come back in the result so respond knows which request to answer.
				intent.putExtra("curPos", position);
				intent.putExtra("isShow", true);
				startActivityForResult(intent, REQUEST_HANDLE);
			}
		});
		getData();
	}

	private void getData() {
		RequestParams params = new RequestParams();
		params.put("userID", userID);
		SystemMessageNetHelper.getFriendRequests(this, params, new UiContentListener() {
			@Override
			public void getUiContent(Object uiContent) {
				// On failure the old rows and the empty label stay as they were.
				if (uiContent != null) {
					mAdapter.setItems((List<JSONObject>) uiContent);
					tvNoRequest.setVisibility(requests.isEmpty() ? View.VISIBLE : View.GONE);
				}
			}
		});
	}

	/** 接受（accept 为 true）或忽略第 position 条请求 */
	private void respond(int position, final boolean accept) {
		RequestParams params = new RequestParams();
		params.put("userID", userID);
		// The server's friendID is the requester's app userID, not the imUserID that was passed to
		// the detail screen.
		params.put("friendID", requests.get(position).optString("userID"));
		params.put("result", accept ? "1" : "0");
		FriendNetHelper.responseInvite(this, params, new UiContentListener() {
			@Override
			public void getUiContent(Object uiContent) {
				// Only a reply of "1" counts; anything else leaves the list and the result
				// untouched and shows no message.
				if ("1".equals(uiContent)) {
					ToastUtil.show(ContactSystemMessageActivity.this, accept ? "已添加为好友" : "已忽略该请求");
					setResult(RESULT_OK);
					// getIMKit is null until initIMKit runs, so this path needs IM to have been
					// set up at login.
					if (accept) {
						// 联系人缓存跟随服务器上的好友
						LoginSampleHelper.getInstance().getIMKit().getContactService().syncContacts(null);
					}
					// Refetching from the server is how the handled row leaves the list; no row is
					// removed locally.
					getData();
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.back_layout) {
			finish();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A missing curPos defaults to -1, which the range check rejects, and a missing result
		// defaults to false, which ignores the request. The size check also guards against a list
		// that shrank since the click.
		if (requestCode == REQUEST_HANDLE && resultCode == RESULT_OK && data != null) {
			int position = data.getIntExtra("curPos", -1);
			if (position >= 0 && position < requests.size()) {
				respond(position, data.getBooleanExtra("result", false));
			}
		}
	}
}
