/*
 * Wraps the account endpoints of the server. Each static method joins the base_url string resource
 * with an endpoint path, posts the caller's RequestParams through a NetHelper post helper, and
 * turns the reply into one value for the UiContentListener. Replies reach these callbacks already
 * screened by NetHelper, so a non-null netContent from postContentToNet means the code field was
 * "1" or "2". Code-only endpoints hand back the code string, login-style endpoints a parsed bean,
 * and failures hand back null after NetHelper has shown any toast.
 */
package com.lanritor.helper;

import android.content.Context;

import com.lanritor.R;
import com.lanritor.bean.CheckInfo;
import com.lanritor.bean.LoginInfo;
import com.lanritor.inter.NetContentListener;
import com.lanritor.inter.UiContentListener;
import com.lanritor.util.StringUtil;
import com.loopj.android.http.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds only static methods; it extends NetHelper to reach the protected post helpers.
 */
public class LoginNetHelper extends NetHelper{
	
	/**
	 * Posts to "register" with a progress HUD and reports the string "1" on success; a reply with
	 * code "2", which NetHelper also passes through, gives the listener null.
	 */
	public static void register(final Context context,RequestParams params, final UiContentListener uiContentListener) {
		String base_url = context.getResources().getString(R.string.base_url);
		String url = base_url + "register";
		postContentToNet(context, url, params, new NetContentListener() {
			
			@Override
			public void getNetContent(Object netContent) {
				if (netContent != null) {
					String content_json;
					try {
						// Code is read again because NetHelper forwards the raw body for both "1"
						// and "2". Example: {"code":"2"} gives content_json "2", so the listener
						// receives null.
						content_json = new JSONObject(
								netContent.toString()).getString("code");
						if("1".equals(content_json)) {
							uiContentListener.getUiContent(content_json);
						} else {
							uiContentListener.getUiContent(null);
						}
					} catch (JSONException e) {
						e.printStackTrace();
						uiContentListener.getUiContent(null);
					}
				} else {
					// netContent is null when NetHelper saw a network, API or token error; its
					// toast has already been shown, so only null is forwarded.
					uiContentListener.getUiContent(null);
				}
			}
		});
	}

	/**
	 * Posts to "login" and turns the data object of the reply into a LoginInfo bean for the
	 * listener.
	 */
	public static void login(final Context context,RequestParams params,
			final UiContentListener uiContentListener) {
		String base_url = context.getResources().getString(R.string.base_url);
		String url = base_url + "login";
		postContentToNet(context, url, params, new NetContentListener() {

			@Override
			public void getNetContent(Object netContent) {
				if (netContent != null) {
					JSONObject content_json;
					try {
						// Throws JSONException when data is missing or is not an object, for
						// example {"code":"1","data":null}, and the catch below then sends null.
						content_json = new JSONObject(netContent.toString()).getJSONObject("data");
						// The string form of a JSONObject is at least "{}", so any object under
						// data, even an empty one, reaches LoginInfo.parseOne.
						if(!StringUtil.isNullOrEmpty(content_json.toString())) {
							LoginInfo bean = LoginInfo.parseOne(content_json.toString());
							uiContentListener.getUiContent(bean);
						} else {
							uiContentListener.getUiContent(null);
						}
					} catch (JSONException e) {
						e.printStackTrace();
						uiContentListener.getUiContent(null);
					}
				} else {
					uiContentListener.getUiContent(null);
				}
			}
		});
	}

	/**
	 * Posts to "findPwd" with the same code-"1" screening as register, so a reply with code "2"
	 * also yields null.
	 */
	public static void findPwd(final Context context, RequestParams params, final UiContentListener uiContentListener) {
		String base_url = context.getResources().getString(R.string.base_url);
		String url = base_url + "findPwd";
		
		postContentToNet(context, url, params, new NetContentListener() {
			
			@Override
			public void getNetContent(Object netContent) {
				if (netContent != null) {
					String content_json;
					try {
						content_json = new JSONObject(netContent.toString()).getString("code");
						if("1".equals(content_json)){
							uiContentListener.getUiContent(content_json);
						}else{
							uiContentListener.getUiContent(null);
						}
					} catch (JSONException e) {
						e.printStackTrace();
						uiContentListener.getUiContent(null);
					}
				} else {
					uiContentListener.getUiContent(null);
				}
			}
		});
		
	}

	/**
	 * Posts to "pc/sendSMSCode" and forwards the code string itself; after NetHelper's screening
	 * that string is "1" or "2", so callers can tell the two outcomes apart.
	 */
	public static void getSmsCode(final Context context, RequestParams params, final UiContentListener uiContentListener) {
		String base_url = context.getResources().getString(R.string.base_url);
		String url = base_url + "pc/sendSMSCode";
		postContentToNet(context, url, params, new NetContentListener() {
			
			@Override
			public void getNetContent(Object netContent) {
				if (netContent != null) {
					String content_json;
					try {
						content_json = new JSONObject(netContent.toString()).getString("code");
						if(!StringUtil.isNullOrEmpty(content_json)) {
							uiContentListener.getUiContent(content_json);
						}
					} catch (JSONException e) {
						e.printStackTrace();
						uiContentListener.getUiContent(null);
					}
				} else {
					uiContentListener.getUiContent(null);
				}
			}
		});
	}
	
	/**
	 * Same code-forwarding pattern as getSmsCode, posted to "verifyUser".
	 */
	public static void verifyUser(final Context context, RequestParams params, final UiContentListener uiContentListener) {
		String base_url = context.getResources().getString(R.string.base_url);
		String url = base_url + "verifyUser";
		postContentToNet(context, url, params, new NetContentListener() {
			
			@Override
			public void getNetContent(Object netContent) {
				if (netContent != null) {
					String content_json;
					try {
						content_json = new JSONObject(netContent.toString()).getString("code");
						if(!StringUtil.isNullOrEmpty(content_json)) {
							uiContentListener.getUiContent(content_json);
						}
					} catch (JSONException e) {
						e.printStackTrace();
						uiContentListener.getUiContent(null);
					}
				} else {
					uiContentListener.getUiContent(null);
				}
			}
		});
	}
	
	/**
	 * Same pattern, posted to "pc/checkSMSCode"; the listener tells success from the "2" outcome
	 * by the string it receives.
	 */
	public static void checkSMSCode(final Context context, RequestParams params, final UiContentListener uiContentListener) {
		String base_url = context.getResources().getString(R.string.base_url);
		String url = base_url + "pc/checkSMSCode";
		postContentToNet(context, url, params, new NetContentListener() {
			
			@Override
			public void getNetContent(Object netContent) {
				if (netContent != null) {
					String content_json;
					try {
						content_json = new JSONObject(netContent.toString()).getString("code");
						if(!StringUtil.isNullOrEmpty(content_json)) {
							uiContentListener.getUiContent(content_json);
						}
					} catch (JSONException e) {
						e.printStackTrace();
						uiContentListener.getUiContent(null);
					}
				} else {
					uiContentListener.getUiContent(null);
				}
			}
		});
	}
	
	/**
	 * Same pattern, posted to "resetPwdByPhone".
	 */
	public static void resetPwdByPhone(final Context context, RequestParams params, final UiContentListener uiContentListener) {
		String base_url = context.getResources().getString(R.string.base_url);
		String url = base_url + "resetPwdByPhone";
		postContentToNet(context, url, params, new NetContentListener() {
			
			@Override
			public void getNetContent(Object netContent) {
				if (netContent != null) {
					String content_json;
					try {
						content_json = new JSONObject(netContent.toString()).getString("code");
						if(!StringUtil.isNullOrEmpty(content_json)) {
							uiContentListener.getUiContent(content_json);
						}
					} catch (JSONException e) {
						e.printStackTrace();
						uiContentListener.getUiContent(null);
					}
				} else {
					uiContentListener.getUiContent(null);
				}
			}
		});
	}
	
	/**
	 * Uses postContentToNetNoProgress, so no HUD is shown, and that helper forwards the whole body
	 * on API errors as well instead of null.
	 */
	public static void check(final Context context, RequestParams params, final UiContentListener uiContentListener) {
		String base_url = context.getResources().getString(R.string.base_url);
		String url = base_url + "check";
		
		postContentToNetNoProgress(context, url, params, new NetContentListener() {

			@Override
			public void getNetContent(Object netContent) {
				if (netContent != null) {
					JSONObject content_json;
					try {
						// Because API-error bodies also arrive here, this lookup filters them:
						// {"code":"0","msg":"x"} has no data, throws, and the listener gets null.
						// An error body that does carry a data object is still parsed into
						// CheckInfo.
						content_json = new JSONObject(
								netContent.toString()).getJSONObject("data");
						if(!StringUtil.isNullOrEmpty(content_json.toString())) {
							CheckInfo bean = CheckInfo.parseOne(content_json.toString());
							uiContentListener.getUiContent(bean);
						} else {
							uiContentListener.getUiContent(null);
						}
					} catch (JSONException e) {
						e.printStackTrace();
						uiContentListener.getUiContent(null);
					}
				} else {
					uiContentListener.getUiContent(null);
				}
			}
		});
		
	}

	/**
	 * Same as login but posts to "thirdLogin"; both yield a LoginInfo built from the data object.
	 */
	public static void thirdLogin(final Context context, RequestParams params, final UiContentListener uiContentListener) {
		String base_url = context.getResources().getString(R.string.base_url);
		String url = base_url + "thirdLogin";
		postContentToNet(context, url, params, new NetContentListener() {
			
			@Override
			public void getNetContent(Object netContent) {
				if (netContent != null) {
					JSONObject content_json;
					try {
						content_json = new JSONObject(netContent.toString()).getJSONObject("data");
						if(!StringUtil.isNullOrEmpty(content_json.toString())) {
							LoginInfo bean = LoginInfo.parseOne(content_json.toString());
							uiContentListener.getUiContent(bean);
						} else {
							uiContentListener.getUiContent(null);
						}
					} catch (JSONException e) {
						e.printStackTrace();
						uiContentListener.getUiContent(null);
					}
				} else {
					uiContentListener.getUiContent(null);
				}
			}
		});
	}
	
	/**
	 * Posts to "im/addUser"; as in register, only code "1" reaches the listener as a string.
	 */
	public static void addUserIM(final Context context, RequestParams params, final UiContentListener uiContentListener) {
		String base_url = context.getResources().getString(R.string.base_url);
		String url = base_url + "im/addUser";
		postContentToNet(context, url, params, new NetContentListener() {
			
			@Override
			public void getNetContent(Object netContent) {
				if (netContent != null) {
					String content_json;
					try {
						content_json = new JSONObject(netContent.toString()).getString("code");
						
						if("1".equals(content_json)) {
							uiContentListener.getUiContent(content_json);
						} else {
							uiContentListener.getUiContent(null);
						}
					} catch (JSONException e) {
						e.printStackTrace();
						uiContentListener.getUiContent(null);
					}
				} else {
					uiContentListener.getUiContent(null);
				}
			}
		});
	}
	
	/**
	 * 查询参数值 (data.paramValue)
	 */
	public static void getParamsValue(final Context context, RequestParams params, final UiContentListener uiContentListener) {
		String base_url = context.getResources().getString(R.string.base_url);
		String url = base_url + "getParamsValue";
		postContentToNet(context, url, params, new NetContentListener() {
			
			@Override
			public void getNetContent(Object netContent) {
				if (netContent != null) {
					String content_json;
					try {
						// A missing data object or paramValue throws and sends null. Example:
						// {"code":"1","data":{"paramValue":"abc"}} delivers "abc".
						content_json = new JSONObject(netContent.toString()).getJSONObject("data").getString("paramValue");
						// An empty paramValue is reported as null, so this callback never receives
						// an empty string.
						if (!StringUtil.isNullOrEmpty(content_json)) {
							uiContentListener.getUiContent(content_json);
						} else {
							uiContentListener.getUiContent(null);
						}
					} catch (JSONException e) {
						e.printStackTrace();
						uiContentListener.getUiContent(null);
					}
				} else {
					uiContentListener.getUiContent(null);
				}
			}
		});
	}
}
