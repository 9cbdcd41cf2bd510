/*
 * Both public methods go through getList, which posts the params to base_url plus a fixed path
 * through NetHelper. It turns the data array of the reply into a list of JSONObjects for the UI
 * listener.
 */
package com.lanritor.yunwang.helper;

import android.content.Context;

import com.lanritor.R;
import com.lanritor.helper.NetHelper;
import com.lanritor.inter.NetContentListener;
import com.lanritor.inter.UiContentListener;
import com.loopj.android.http.RequestParams;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 系统消息的列表：未处理的好友请求（im/getUnresponseInviteList）和群邀请
 * （im/getUnresponseTribeInviteList）。回调得到 data 数组中的各项（List&lt;JSONObject&gt;），失败时为 null
 */
public class SystemMessageNetHelper extends NetHelper {

	/** 每项：userID, imUserID, nickName, icon, remark（验证信息） */
	public static void getFriendRequests(Context context, RequestParams params, UiContentListener uiListener) {
		getList(context, "im/getUnresponseInviteList", params, uiListener);
	}

	/** 每项：tribe_id, name, memberCount, inviterName 等 */
	public static void getTribeInvitations(Context context, RequestParams params, UiContentListener uiListener) {
		getList(context, "im/getUnresponseTribeInviteList", params, uiListener);
	}

	private static void getList(Context context, String path, RequestParams params, final UiContentListener uiListener) {
		// The path is appended to base_url as is, with no separator added.
		String url = context.getResources().getString(R.string.base_url) + path;
		postContentToNet(context, url, params, new NetContentListener() {
			@Override
			public void getNetContent(Object netContent) {
				// A null reply from NetHelper is passed on to the UI as null.
				if (netContent == null) {
					uiListener.getUiContent(null);
					return;
				}
				try {
					// A reply that is not JSON or has no data array throws JSONException and
					// becomes null. An empty array gives an empty list, not null, so callers can
					// tell no items from a failure.
					JSONArray data = new JSONObject(netContent.toString()).getJSONArray("data");
					List<JSONObject> items = new ArrayList<JSONObject>();
					for (int i = 0; i < data.length(); i++) {
						items.add(data.getJSONObject(i));
					}
					uiListener.getUiContent(items);
				} catch (JSONException e) {
					e.printStackTrace();
					uiListener.getUiContent(null);
				}
			}
		});
	}
}
