/*
 * Runs the app's HTTP requests on worker threads and hands each outcome back on the thread that
 * started the request. A request helper checks the application's network flag, may show a
 * ProgressHUD, and builds a Handler on the calling thread. It then starts a thread that calls a
 * blocking NetUtil method and sorts the JSON reply by its code and msg fields. The worker puts a
 * status constant in Message.arg1 and the body or error text in obj. The Handler dismisses the
 * HUD, shows toasts and calls the NetContentListener. Because the Handler uses the no-argument
 * constructor, callers need a thread with a Looper.
 */
package com.lanritor.helper;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.lanritor.ExperimentApplication;
import com.lanritor.R;
import com.lanritor.customview.ProgressHUD;
import com.lanritor.customview.PromptDialog;
import com.lanritor.inter.NetContentListener;
import com.lanritor.util.NetUtil;
import com.lanritor.util.StringUtil;
import com.lanritor.util.ToastUtil;
import com.loopj.android.http.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Abstract so it serves as a base class; subclasses such as LoginNetHelper call its protected
 * static helpers.
 */
public abstract class NetHelper {
	private static final String TAG = NetHelper.class.getName();
	
	/**
	 * Status values carried in Message.arg1 from the worker thread to the Handler; they are
	 * internal and separate from the server's code strings below.
	 */
	private static final int NET_ERROR = 1;
	private static final int API_ERROR = 2;
	private static final int TOKEN_EXPIRED = 3;
	private static final int REQUEST_UNIQUE_SUCCESS = 4;
	private static final int REQUEST_SUCCESS = 0;
	
	/**
	 * Values of the reply's code field: "1" is success, and "2" is a second success outcome that
	 * only postContentToNet forwards under its own status.
	 */
	private static final String REQUEST_SUCCESS_CODE = "1";
	private static final String REQUEST_UNIQUE_CODE = "2";
	
	/**
	 * Compared against the reply's msg field, not code: a reply whose code is neither success
	 * value and whose msg is "106" is treated as token expiry.
	 */
	private static final String TOKEN_EXPIRED_CODE ="106";
	
	/**
	 * Reads the connection flag kept on the application's network bean; shows nothing when
	 * offline.
	 */
	public static boolean checkNetState(Context context){
		if(ExperimentApplication.AppInstance.getNetworkBean().isConnected){
			return true;
		} 
		return false;
	}
	
	/**
	 * Same test as checkNetState; the no-progress helpers call this one.
	 */
	public static boolean checkNetStateWithoutPrompt(Context context){
		if(ExperimentApplication.AppInstance.getNetworkBean().isConnected){
			return true;
		} 
		return false;
	}
	
	/**
	 * Unlike the two checks above, tells the user with a no_net toast when offline.
	 */
	protected static boolean checkNetStateOnRefresh(Context context){
		if(!ExperimentApplication.AppInstance.getNetworkBean().isConnected){
			ToastUtil.show(context, R.string.no_net);
			return false;
		}
		return true;
	}
	
	/**
	 * Leaves the dialog's default cancelable setting.
	 */
	protected static void showPromptDialog(Context context, String str){
		PromptDialog dialog = new PromptDialog(context, R.style.MyDialog);
		dialog.setContent(str);
		dialog.show();
	}
	
	/**
	 * Forces the dialog to be non-cancelable, so the back key does not close it and the confirm
	 * listener is the way out.
	 */
	protected static void showPromptDialog(Context context, String str, PromptDialog.OnClickConfirmListener onClick){
		PromptDialog dialog = new PromptDialog(context, R.style.MyDialog, onClick);
		dialog.setContent(str);
		dialog.setCancelable(false);
		dialog.show();
	}
	
	/**
	 * Lets the caller choose whether back or outside touches may close the dialog.
	 */
	protected static void showPromptDialog(Context context, String str, boolean is_cancelable, PromptDialog.OnClickConfirmListener onClick){
		PromptDialog dialog = new PromptDialog(context, R.style.MyDialog, onClick);
		dialog.setContent(str);
		dialog.setCancelable(is_cancelable);
		dialog.show();
	}
	
	/**
	 * Fire-and-forget PUT: it runs only when online, shows no HUD, and ignores whatever
	 * NetUtil.syncPutContent returns.
	 */
	protected static void putContentToNetNoProgressAndMon(final Context context, final String url, final RequestParams params){
		boolean check_net = checkNetStateWithoutPrompt(context);
		if(check_net) {
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					Log.i(TAG, url);
					NetUtil.syncPutContent(context, url, params);
				}
			}).start();
		}
	}
	
	@SuppressLint("HandlerLeak") 
	protected static void postContentToNet(final Context context,final String url, final RequestParams params, final NetContentListener mInterface){
		
		// When offline the method returns without calling mInterface, so the caller gets no
		// callback at all in that case.
		boolean check_net = checkNetState(context);
		if(check_net){
			// Shown before the worker starts; handleMessage dismisses it first, whichever status
			// arrives.
			final ProgressHUD progressHUD = ProgressHUD.show(context,
					context.getResources().getString(R.string.request_net),
					true, false, null);
			@SuppressLint("HandlerLeak") 
			final Handler handler = new Handler() {
				public void handleMessage(
						Message msg) {
					super.handleMessage(msg);
					progressHUD.dismiss();
					int arg1 = msg.arg1;
					if (arg1 == REQUEST_SUCCESS) {
						mInterface.getNetContent(msg.obj);
					} else if (arg1 == NET_ERROR) {
						mInterface.getNetContent(null);
						ToastUtil.show(context, R.string.net_error);
					} else if (arg1 == API_ERROR) {
						mInterface.getNetContent(null);
						ToastUtil.show(context, msg.obj.toString());
						
					}else if (arg1 == TOKEN_EXPIRED) {
						mInterface.getNetContent(null);
						ToastUtil.show(context, msg.obj.toString());
						tokenExpired(context);
					}else if(arg1 == REQUEST_UNIQUE_SUCCESS) {
						mInterface.getNetContent(msg.obj);
					}
				}
			};
			
			new Thread(new Runnable() {
				
				@Override
				public void run() {
						// Obtained from handler, so sendToTarget delivers it to that same Handler.
						Message msg = handler.obtainMessage();
						Log.i(TAG, url);
						// Blocking call on the worker thread; a null or empty result becomes
						// NET_ERROR below.
						String content = NetUtil.syncPostContent(context, url, params);
						if(!StringUtil.isNullOrEmpty(content)){
							JSONObject obj;
							try{
								// A malformed body, or a missing code or msg field, throws
								// JSONException and becomes API_ERROR with the parse_json_error
								// text.
								obj = new JSONObject(content);
								String status = obj.getString("code");
								if(!StringUtil.isNullOrEmpty(status) && status.equals(REQUEST_SUCCESS_CODE)){
									msg.arg1 = REQUEST_SUCCESS;
									msg.obj = content;
								}else if(!StringUtil.isNullOrEmpty(status) && status.equals(REQUEST_UNIQUE_CODE)){
									msg.arg1 = REQUEST_UNIQUE_SUCCESS;
									msg.obj = content;
								}
								else{
									// Example: {"code":"0","msg":"106"} becomes TOKEN_EXPIRED;
									// {"code":"0","msg":"wrong password"} becomes API_ERROR, and
									// its toast shows "wrong password".
									String error_code = obj.getString("msg");
									if(!StringUtil.isNullOrEmpty(error_code) && error_code.equals(TOKEN_EXPIRED_CODE)){
										msg.arg1 = TOKEN_EXPIRED;
										msg.obj = obj.getString("msg");
									}else{
										msg.arg1 = API_ERROR;
										msg.obj = obj.getString("msg");
									}
								}
							} catch(JSONException e){
								e.printStackTrace();
								msg.arg1 = API_ERROR;
								msg.obj = context.getString(R.string.parse_json_error);
							}
						} else {
							// obj stays unset here; the Handler uses only the net_error resource
							// for this status.
							msg.arg1 = NET_ERROR;
						}
					 
					msg.sendToTarget();
				}
			}).start();
		}
	}
	
	@SuppressLint("HandlerLeak") 
	protected static void postContentToNetNoProgress(final Context context,final String url, final RequestParams params, final NetContentListener mInterface){
		
		boolean check_net = checkNetStateWithoutPrompt(context);
		if(check_net){
			// There is no HUD to dismiss, and unlike postContentToNet, API errors are not toasted
			// here.
			@SuppressLint("HandlerLeak") 
			final Handler handler = new Handler() {
				public void handleMessage(
						Message msg) {
					super.handleMessage(msg);
					int arg1 = msg.arg1;
					if (arg1 == REQUEST_SUCCESS) {
						mInterface.getNetContent(msg.obj);
					} else if (arg1 == NET_ERROR) {
						mInterface.getNetContent(null);
						ToastUtil.show(context, R.string.net_error);
					} else if (arg1 == API_ERROR) {
						// Passes obj on instead of null, so the listener sees the full reply body
						// for server errors, or the parse_json_error text.
						mInterface.getNetContent(msg.obj);
					}else if (arg1 == TOKEN_EXPIRED) {
						mInterface.getNetContent(null);
						ToastUtil.show(context, msg.obj.toString());
						tokenExpired(context);
					}
				}
			};
			
			new Thread(new Runnable() {
				
				@Override
				public void run() {
						Message msg = handler.obtainMessage();
						Log.i(TAG, url);
						// Calls NetUtil.syncPostContent2; code "2" has no separate branch here and
						// falls into the msg checks below.
						String content = NetUtil.syncPostContent2(context, url, params);
						if(!StringUtil.isNullOrEmpty(content)){
							JSONObject obj;
							try{
								obj = new JSONObject(content);
								String status = obj.getString("code");
								if(!StringUtil.isNullOrEmpty(status) && status.equals(REQUEST_SUCCESS_CODE)){
									msg.arg1 = REQUEST_SUCCESS;
									msg.obj = content;
								}else{
									String error_code = obj.getString("msg");
									if(!StringUtil.isNullOrEmpty(error_code) && error_code.equals(TOKEN_EXPIRED_CODE)){
										msg.arg1 = TOKEN_EXPIRED;
										msg.obj = obj.getString("msg");
									}else{
										msg.arg1 = API_ERROR;
										// The whole body is kept, not just msg, so the caller can
										// read other fields of the error reply.
										msg.obj = content;
									}
								}
							} catch(JSONException e){
								e.printStackTrace();
								msg.arg1 = API_ERROR;
								msg.obj = context.getString(R.string.parse_json_error);
							}
						} else {
							msg.arg1 = NET_ERROR;
						}
					 
					msg.sendToTarget();
				}
			}).start();
		}
	}
	
	/**
	 * Same flow and toasts as postContentToNet, but the worker calls NetUtil.syncGetContent with
	 * the params, and code "2" is not singled out.
	 */
	@SuppressLint("HandlerLeak") 
	protected static void putContentToNet(final Context context,final String url, final RequestParams params, final NetContentListener mInterface){
		
		boolean check_net = checkNetState(context);
		if(check_net){
			final ProgressHUD progressHUD = ProgressHUD.show(context,
					context.getResources().getString(R.string.request_net),
					true, false, null);
			@SuppressLint("HandlerLeak") 
			final Handler handler = new Handler() {
				public void handleMessage(
						Message msg) {
					super.handleMessage(msg);
					progressHUD.dismiss();
					int arg1 = msg.arg1;
					if (arg1 == REQUEST_SUCCESS) {
						mInterface.getNetContent(msg.obj);
					} else if (arg1 == NET_ERROR) {
						mInterface.getNetContent(null);
						ToastUtil.show(context, R.string.net_error);
					} else if (arg1 == API_ERROR) {
						mInterface.getNetContent(null);
						ToastUtil.show(context, msg.obj.toString());
						
					}else if (arg1 == TOKEN_EXPIRED) {
						mInterface.getNetContent(null);
						ToastUtil.show(context, msg.obj.toString());
						tokenExpired(context);
					}
				}
			};
			
			new Thread(new Runnable() {
				
				@Override
				public void run() {
						Message msg = handler.obtainMessage();
						Log.i(TAG, url);
						String content = NetUtil.syncGetContent(context, url, params);
						if(!StringUtil.isNullOrEmpty(content)){
							JSONObject obj;
							try{
								obj = new JSONObject(content);
								String status = obj.getString("code");
								if(!StringUtil.isNullOrEmpty(status) && status.equals(REQUEST_SUCCESS_CODE)){
									msg.arg1 = REQUEST_SUCCESS;
									msg.obj = content;
								}else{
									String error_code = obj.getString("msg");
									if(!StringUtil.isNullOrEmpty(error_code) && error_code.equals(TOKEN_EXPIRED_CODE)){
										msg.arg1 = TOKEN_EXPIRED;
										msg.obj = obj.getString("msg");
									}else{
										msg.arg1 = API_ERROR;
										msg.obj = obj.getString("msg");
									}
								}
							} catch(JSONException e){
								e.printStackTrace();
								msg.arg1 = API_ERROR;
								msg.obj = context.getString(R.string.parse_json_error);
							}
						} else {
							msg.arg1 = NET_ERROR;
						}
					 
					msg.sendToTarget();
				}
			}).start();
		}
	}
	
	/**
	 * Silent GET without params: no HUD, no toasts, and mInterface may be null. Every code other
	 * than "1", including a msg of "106", ends as API_ERROR, and the listener receives null.
	 */
	@SuppressLint("HandlerLeak") 
	protected static void getContentFromNetNoProgress(final Context context, final String url,
			final NetContentListener mInterface) {
		
		boolean check_net = checkNetStateWithoutPrompt(context);
		if(check_net){
			@SuppressLint("HandlerLeak") final Handler handler = new Handler() {
				public void handleMessage(Message msg) {
					super.handleMessage(msg);
					int arg1 = msg.arg1;
					if(mInterface != null) {
						if (arg1 == REQUEST_SUCCESS) {
							mInterface.getNetContent(msg.obj);
						} else if (arg1 == NET_ERROR) {
							mInterface.getNetContent(null);
						} else if (arg1 == API_ERROR) {
							mInterface.getNetContent(null);
						}
					}
				}
			};
	
			new Thread(new Runnable() {
	
				@Override
				public void run() {
					Message msg = handler.obtainMessage();
					Log.i(TAG, url);
					String content = NetUtil.syncGetContent(context,
							url);
					if (!StringUtil.isNullOrEmpty(content)) {
						JSONObject obj;
						try {
							obj = new JSONObject(content);
							String status = obj.getString("code");
							if (!StringUtil.isNullOrEmpty(status)
									&& status.equals(REQUEST_SUCCESS_CODE)) {
								msg.arg1 = REQUEST_SUCCESS;
								msg.obj = content;
							} else {
								msg.arg1 = API_ERROR;
								msg.obj = obj.getString("msg");
							}
						} catch (JSONException e) {
							e.printStackTrace();
							msg.arg1 = API_ERROR;
							msg.obj = context
									.getString(R.string.parse_json_error);
						}
					} else {
						msg.arg1 = NET_ERROR;
					}
	
					msg.sendToTarget();
				}
			}).start();
		}
		
	}
	
	/**
	 * GET counterpart of postContentToNet with HUD, toasts and token-expiry handling, but with no
	 * branch for code "2" and no logging of the URL.
	 */
	@SuppressLint("HandlerLeak") 
	protected static void getContentFromNet(final Context context, final String url,
			final NetContentListener mInterface) {
		
		boolean check_net = checkNetState(context);
		if(check_net){
			final ProgressHUD progressHUD = ProgressHUD.show(context,
					context.getResources().getString(R.string.request_net),
					true, false, null);
			@SuppressLint("HandlerLeak") final Handler handler = new Handler() {
				public void handleMessage(Message msg) {
					super.handleMessage(msg);
					progressHUD.dismiss();
					int arg1 = msg.arg1;
					if (arg1 == REQUEST_SUCCESS) {
						mInterface.getNetContent(msg.obj);
					} else if (arg1 == NET_ERROR) {
						mInterface.getNetContent(null);
						ToastUtil.show(context, R.string.net_error);
					} else if (arg1 == API_ERROR) {
						mInterface.getNetContent(null);
						ToastUtil.show(context, msg.obj.toString());	
					}else if (arg1 == TOKEN_EXPIRED) {
						mInterface.getNetContent(null);
						ToastUtil.show(context, msg.obj.toString());
						tokenExpired(context);
					}
				}
			};
			new Thread(new Runnable() {
	
				@Override
				public void run() {
					Message msg = handler.obtainMessage();
					String content = NetUtil.syncGetContent(context,
							url);
					if (!StringUtil.isNullOrEmpty(content)) {
						JSONObject obj;
						try {
							obj = new JSONObject(content);
							String status = obj.getString("code");
							if (!StringUtil.isNullOrEmpty(status)
									&& status.equals(REQUEST_SUCCESS_CODE)) {
								msg.arg1 = REQUEST_SUCCESS;
								msg.obj = content;
							} else {
								String error_code = obj.getString("msg");
								if(!StringUtil.isNullOrEmpty(error_code) && error_code.equals(TOKEN_EXPIRED_CODE)){
									msg.arg1 = TOKEN_EXPIRED;
									msg.obj = obj.getString("msg");
								}else{
									msg.arg1 = API_ERROR;
									msg.obj = obj.getString("msg");
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
							msg.arg1 = API_ERROR;
							msg.obj = context
									.getString(R.string.parse_json_error);
						}
					} else {
						msg.arg1 = NET_ERROR;
					}
	
					msg.sendToTarget();
				}
			}).start();
		}
	}
	
	private static void tokenExpired(Context context){
		
	}
}
