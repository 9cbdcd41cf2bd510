/*
 * Wraps each tribe endpoint on the server as one static call: the URL is the base_url string
 * resource plus a fixed path, the caller's RequestParams go to the inherited postContentToNet, and
 * the NetContentListener callback parses the JSON reply and hands exactly one value to the
 * UiContentListener. The query calls unpack "data" into a tribe id, a bean list or a single bean.
 * The action calls read "code" and pass on "1" or null. A null reply, malformed JSON, a missing
 * key or an empty value all end as null, so null is the caller's only failure signal. Nothing is
 * stored between calls.
 */
package com.lanritor.helper;

import android.content.Context;

import com.lanritor.R;
import com.lanritor.bean.TribeInfoBean;
import com.lanritor.bean.TribeMemberBean;
import com.lanritor.inter.NetContentListener;
import com.lanritor.inter.UiContentListener;
import com.lanritor.util.StringUtil;
import com.loopj.android.http.RequestParams;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class TribeNetHelper extends NetHelper {

	/**
	 * Reads the "data" object and returns its "tribe_id" as a String. For example,
	 * {"data":{"tribe_id":"42"}} gives "42". A reply with no "data", with "data" not an object, or
	 * with no "tribe_id" throws JSONException, and the catch turns that into null.
	 */
	public static void createTribe(Context context, RequestParams params, final UiContentListener uiListener) {
		// The path is appended with no separator added, so how the two join depends on how
		// base_url ends.
		String base_url = context.getResources().getString(R.string.base_url);
		String url = base_url + "im/createTribe";
		postContentToNet(context, url, params, new NetContentListener() {

			@Override
			public void getNetContent(Object netContent) {
				// Every branch below calls getUiContent exactly once, so the listener always gets
				// one answer per reply.
				if (netContent != null) {
					try {
						// Parses the reply's text form, so a malformed body goes to the catch
						// below rather than crashing.
						JSONObject content = new JSONObject(netContent.toString()).getJSONObject("data");
						if (!StringUtil.isNullOrEmpty(content.toString())) {
							String tribeId = content.getString("tribe_id");
							uiListener.getUiContent(tribeId);
						} else {
							uiListener.getUiContent(null);
						}
					} catch (JSONException e) {
						// The stack trace is only printed; the listener still receives null so the
						// UI is not left waiting.
						e.printStackTrace();
						uiListener.getUiContent(null);
					}
				} else {
					uiListener.getUiContent(null);
				}
			}
		});
	}
	
	/**
	 * Passes the raw "code" string on, whatever its value (null when it is empty), so the caller
	 * must judge success. The action calls below instead check for "1" themselves.
	 */
	public static void inviteMember(Context context, RequestParams params, final UiContentListener uiListener) {
		String base_url = context.getResources().getString(R.string.base_url);
		String url = base_url + "im/invite";
		postContentToNet(context, url, params, new NetContentListener() {
			
			@Override
			public void getNetContent(Object netContent) {
				if (netContent != null) {
					try {
						// getString throws JSONException when "code" is absent, which also ends as
						// null.
						String content = new JSONObject(netContent.toString()).getString("code");
						// An empty code answers null.
						if (!StringUtil.isNullOrEmpty(content)) {
							uiListener.getUiContent(content);
						} else {
							uiListener.getUiContent(null);
						}
					} catch (JSONException e) {
						e.printStackTrace();
						uiListener.getUiContent(null);
					}
				} else {
					uiListener.getUiContent(null);
				}
			}
		});
	}
	
	/**
	 * Hands the "data" value as text to TribeInfoBean.parse and forwards the resulting list as is.
	 * An empty "data" gives null rather than an empty list, so callers must handle both.
	 */
	public static void getMyTribeList(Context context, RequestParams params, final UiContentListener uiListener) {
		String base_url = context.getResources().getString(R.string.base_url);
		String url = base_url + "im/getMyTribeList";
		postContentToNet(context, url, params, new NetContentListener() {
			
			@Override
			public void getNetContent(Object netContent) {
				if (netContent != null) {
					try {
						String content = new JSONObject(netContent.toString()).getString("data");
						if (!StringUtil.isNullOrEmpty(content)) {
							List<TribeInfoBean> tribeInfoBeans = TribeInfoBean.parse(content);
							uiListener.getUiContent(tribeInfoBeans);
						} else {
							uiListener.getUiContent(null);
						}
					} catch (JSONException e) {
						e.printStackTrace();
						uiListener.getUiContent(null);
					}
				} else {
					uiListener.getUiContent(null);
				}
			}
		});
	}
	
	/**
	 * Same flow as getMyTribeList, except parseOne builds a single TribeInfoBean from the "data"
	 * text.
	 */
	public static void getTribeInfoByID(Context context, RequestParams params, final UiContentListener uiListener) {
		String base_url = context.getResources().getString(R.string.base_url);
		String url = base_url + "im/getTribeInfoByID";
		postContentToNet(context, url, params, new NetContentListener() {
			
			@Override
			public void getNetContent(Object netContent) {
				if (netContent != null) {
					try {
						String content = new JSONObject(netContent.toString()).getString("data");
						if (!StringUtil.isNullOrEmpty(content)) {
							TribeInfoBean tribeInfoBean = TribeInfoBean.parseOne(content);
							uiListener.getUiContent(tribeInfoBean);
						} else {
							uiListener.getUiContent(null);
						}
					} catch (JSONException e) {
						e.printStackTrace();
						uiListener.getUiContent(null);
					}
				} else {
					uiListener.getUiContent(null);
				}
			}
		});
	}
	
	/**
	 * Members come back as a TribeMemberBean list parsed from the "data" text. The empty and error
	 * cases give null.
	 */
	public static void getMembers(Context context, RequestParams params, final UiContentListener uiListener) {
		String base_url = context.getResources().getString(R.string.base_url);
		String url = base_url + "im/getMembers";
		postContentToNet(context, url, params, new NetContentListener() {
			
			@Override
			public void getNetContent(Object netContent) {
				if (netContent != null) {
					try {
						String content = new JSONObject(netContent.toString()).getString("data");
						if (!StringUtil.isNullOrEmpty(content)) {
							List<TribeMemberBean> members = TribeMemberBean.parse(content);
							uiListener.getUiContent(members);
						} else {
							uiListener.getUiContent(null);
						}
					} catch (JSONException e) {
						e.printStackTrace();
						uiListener.getUiContent(null);
					}
				} else {
					uiListener.getUiContent(null);
				}
			}
		});
	}
	
	/**
	 * Only the exact string "1" in "code" counts as success, and then "1" itself is passed on. For
	 * example, {"code":"1"} gives "1", while {"code":"0"} or {} gives null. A refusal by the
	 * server therefore looks the same to the caller as a network or parse failure.
	 */
	public static void dismissTribe(Context context, RequestParams params, final UiContentListener uiListener) {
		String base_url = context.getResources().getString(R.string.base_url);
		String url = base_url + "im/dismissTribe";
		postContentToNet(context, url, params, new NetContentListener() {
			
			@Override
			public void getNetContent(Object netContent) {
				if (netContent != null) {
					try {
						String content = new JSONObject(netContent.toString()).getString("code");
						if ("1".equals(content)) {
							uiListener.getUiContent(content);
						} else {
							uiListener.getUiContent(null);
						}
					} catch (JSONException e) {
						e.printStackTrace();
						uiListener.getUiContent(null);
					}
				} else {
					uiListener.getUiContent(null);
				}
			}
		});
	}
	
	/**
	 * Posts to im/quit and follows the same "1"-or-null rule as dismissTribe.
	 */
	public static void quitTribe(Context context, RequestParams params, final UiContentListener uiListener) {
		String base_url = context.getResources().getString(R.string.base_url);
		String url = base_url + "im/quit";
		postContentToNet(context, url, params, new NetContentListener() {
			
			@Override
			public void getNetContent(Object netContent) {
				if (netContent != null) {
					try {
						String content = new JSONObject(netContent.toString()).getString("code");
						if ("1".equals(content)) {
							uiListener.getUiContent(content);
						} else {
							uiListener.getUiContent(null);
						}
					} catch (JSONException e) {
						e.printStackTrace();
						uiListener.getUiContent(null);
					}
				} else {
					uiListener.getUiContent(null);
				}
			}
		});
	}
	
	/**
	 * Posts to im/modifyTribeInfo. Any "code" other than "1" reaches the listener as null.
	 */
	public static void modifyTribeInfo(Context context, RequestParams params, final UiContentListener uiListener) {
		String base_url = context.getResources().getString(R.string.base_url);
		String url = base_url + "im/modifyTribeInfo";
		postContentToNet(context, url, params, new NetContentListener() {
			
			@Override
			public void getNetContent(Object netContent) {
				if (netContent != null) {
					try {
						String content = new JSONObject(netContent.toString()).getString("code");
						if ("1".equals(content)) {
							uiListener.getUiContent(content);
						} else {
							uiListener.getUiContent(null);
						}
					} catch (JSONException e) {
						e.printStackTrace();
						uiListener.getUiContent(null);
					}
				} else {
					uiListener.getUiContent(null);
				}
			}
		});
	}
	
	/**
	 * Posts to im/expel. The RequestParams alone decide whom the server acts on; nothing here
	 * checks them.
	 */
	public static void expelTribeMember(Context context, RequestParams params, final UiContentListener uiListener) {
		String base_url = context.getResources().getString(R.string.base_url);
		String url = base_url + "im/expel";
		postContentToNet(context, url, params, new NetContentListener() {
			
			@Override
			public void getNetContent(Object netContent) {
				if (netContent != null) {
					try {
						String content = new JSONObject(netContent.toString()).getString("code");
						if ("1".equals(content)) {
							uiListener.getUiContent(content);
						} else {
							uiListener.getUiContent(null);
						}
					} catch (JSONException e) {
						e.printStackTrace();
						uiListener.getUiContent(null);
					}
				} else {
					uiListener.getUiContent(null);
				}
			}
		});
	}
	
	/**
	 * Posts to im/setManager with the "1"-or-null result rule.
	 */
	public static void setManager(Context context, RequestParams params, final UiContentListener uiListener) {
		String base_url = context.getResources().getString(R.string.base_url);
		String url = base_url + "im/setManager";
		postContentToNet(context, url, params, new NetContentListener() {
			
			@Override
			public void getNetContent(Object netContent) {
				if (netContent != null) {
					try {
						String content = new JSONObject(netContent.toString()).getString("code");
						if ("1".equals(content)) {
							uiListener.getUiContent(content);
						} else {
							uiListener.getUiContent(null);
						}
					} catch (JSONException e) {
						e.printStackTrace();
						uiListener.getUiContent(null);
					}
				} else {
					uiListener.getUiContent(null);
				}
			}
		});
	}
	
	/**
	 * Posts to im/unSetManager. A missing "code" throws JSONException and ends as null, like a
	 * failed call.
	 */
	public static void unSetManager(Context context, RequestParams params, final UiContentListener uiListener) {
		String base_url = context.getResources().getString(R.string.base_url);
		String url = base_url + "im/unSetManager";
		postContentToNet(context, url, params, new NetContentListener() {
			
			@Override
			public void getNetContent(Object netContent) {
				if (netContent != null) {
					try {
						String content = new JSONObject(netContent.toString()).getString("code");
						if ("1".equals(content)) {
							uiListener.getUiContent(content);
						} else {
							uiListener.getUiContent(null);
						}
					} catch (JSONException e) {
						e.printStackTrace();
						uiListener.getUiContent(null);
					}
				} else {
					uiListener.getUiContent(null);
				}
			}
		});
	}
	
	/**
	 * Posts to im/acceptInvite. Unlike inviteMember, it returns only "1" or null.
	 */
	public static void acceptInvite(Context context, RequestParams params, final UiContentListener uiListener) {
		String base_url = context.getResources().getString(R.string.base_url);
		String url = base_url + "im/acceptInvite";
		postContentToNet(context, url, params, new NetContentListener() {
			
			@Override
			public void getNetContent(Object netContent) {
				if (netContent != null) {
					try {
						String content = new JSONObject(netContent.toString()).getString("code");
						if ("1".equals(content)) {
							uiListener.getUiContent(content);
						} else {
							uiListener.getUiContent(null);
						}
					} catch (JSONException e) {
						e.printStackTrace();
						uiListener.getUiContent(null);
					}
				} else {
					uiListener.getUiContent(null);
				}
			}
		});
	}
	
	/**
	 * Posts to im/join with the same "1"-or-null rule as the other action calls.
	 */
	public static void joinTribe(Context context, RequestParams params, final UiContentListener uiListener) {
		String base_url = context.getResources().getString(R.string.base_url);
		String url = base_url + "im/join";
		postContentToNet(context, url, params, new NetContentListener() {
			
			@Override
			public void getNetContent(Object netContent) {
				if (netContent != null) {
					try {
						String content = new JSONObject(netContent.toString()).getString("code");
						if ("1".equals(content)) {
							uiListener.getUiContent(content);
						} else {
							uiListener.getUiContent(null);
						}
					} catch (JSONException e) {
						e.printStackTrace();
						uiListener.getUiContent(null);
					}
				} else {
					uiListener.getUiContent(null);
				}
			}
		});
	}

}
