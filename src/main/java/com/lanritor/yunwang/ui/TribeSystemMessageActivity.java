/*
 * Lists the user's pending group invitations and lets each one be accepted from its row. getData
 * fetches the list through SystemMessageNetHelper. A row's accept button calls accept with that
 * row's tribe_id. accept posts to TribeNetHelper and, when the server replies "1", asks the IM
 * tribe service to fetch the group and reloads the list.
 */
package com.lanritor.yunwang.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.kit.contact.YWContactHeadLoadHelper;
import com.lanritor.BaseActivity;
import com.lanritor.R;
import com.lanritor.adapter.CommonAdapter;
import com.lanritor.adapter.ViewHolder;
import com.lanritor.helper.TribeNetHelper;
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
 * 群通知：未处理的群邀请，每条可以接受（加入该群）
 */
public class TribeSystemMessageActivity extends BaseActivity implements View.OnClickListener {

	private String userID;
	/**
	 * This list is shared with the adapter, and the empty check reads it, so the check matches the
	 * rows only while setItems refills this same list.
	 */
	private List<JSONObject> invitations = new ArrayList<JSONObject>();
	private CommonAdapter<JSONObject> mAdapter;
	private TextView tvNoInvitation;
	private YWContactHeadLoadHelper headHelper;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tribe_system_message_activity);
		userID = PreferenceUtil.getUserStr(this, "user", "userID");
		headHelper = new YWContactHeadLoadHelper(this, null);
		findViewById(R.id.back_layout).setOnClickListener(this);
		tvNoInvitation = (TextView) findViewById(R.id.tv_no_invitation);
		ListView lvInvitations = (ListView) findViewById(R.id.lv_invitations);
		mAdapter = new CommonAdapter<JSONObject>(this, invitations, R.layout.item_tribe_invitation) {
			@Override
			public void convert(ViewHolder helper, final JSONObject item, int position) {
				ImageView ivHead = helper.getView(R.id.head);
				TextView tvTribeName = helper.getView(R.id.tv_tribe_name);
				TextView tvInviter = helper.getView(R.id.tv_inviter);
				tvTribeName.setText(item.optString("name"));
				// The inviter's name fills the format slot in msg_tribe_invited_by.
				tvInviter.setText(String.format(getString(R.string.msg_tribe_invited_by), item.optString("inviterName")));
				headHelper.setCustomHeadView(ivHead, R.drawable.aliwx_tribe_head_default, item.optString("icon"));
				// The listener is set on every bind, so a recycled row's button acts on the item
				// now shown, which the final item captures.
				helper.getView(R.id.tv_accept).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						accept(item.optString("tribe_id"));
					}
				});
			}
		};
		lvInvitations.setAdapter(mAdapter);
		getData();
	}

	private void getData() {
		RequestParams params = new RequestParams();
		params.put("userID", userID);
		SystemMessageNetHelper.getTribeInvitations(this, params, new UiContentListener() {
			@Override
			public void getUiContent(Object uiContent) {
				// A failed fetch keeps the old rows and the label as they were.
				if (uiContent != null) {
					mAdapter.setItems((List<JSONObject>) uiContent);
					tvNoInvitation.setVisibility(invitations.isEmpty() ? View.VISIBLE : View.GONE);
				}
			}
		});
	}

	private void accept(final String tribeId) {
		RequestParams params = new RequestParams();
		params.put("userID", userID);
		params.put("tribe_id", tribeId);
		TribeNetHelper.acceptInvite(this, params, new UiContentListener() {
			@Override
			public void getUiContent(Object uiContent) {
				// Any reply other than "1" is dropped silently. On success, tribe_id must parse as
				// a long; optString gives "" for a missing key, and Long.parseLong rejects that
				// with NumberFormatException.
				if ("1".equals(uiContent)) {
					ToastUtil.show(TribeSystemMessageActivity.this, "已加入该群");
					// 让 IM 的群服务知道新加入的群（群聊和群设置用到）
					LoginSampleHelper.getInstance().getIMKit().getTribeService().getTribeFromServer(new IWxCallback() {
						// All three callbacks are empty: a failed fetch is not reported, and the
						// reload below does not wait for it.
						@Override
						public void onSuccess(Object... result) {
						}

						@Override
						public void onProgress(int progress) {
						}

						@Override
						public void onError(int code, String info) {
						}
					}, Long.parseLong(tribeId));
					// Refetches at once; the accepted invitation leaves the list only when the
					// server stops returning it.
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
}
