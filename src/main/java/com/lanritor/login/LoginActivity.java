/*
 * Signs a user in either with a typed username and password or through QQ, Sina Weibo or WeChat
 * via ShareSDK, then logs the same account into the IM kit before opening EnterTabActivity. Both
 * paths end in the same chain: a server login call returns a LoginInfo, addUserIM is called with
 * its user ID, then LoginSampleHelper runs initIMKit followed by login_Sample. Third-party logins
 * go through the Handler: onComplete posts a platform code, a worker thread downloads the avatar,
 * and the follow-up message sends the profile to thirdLogin. Successful logins write userID,
 * username, pwd and nSource to the "user" preferences that initView reads back on the next launch.
 */
package com.lanritor.login;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import com.alibaba.mobileim.channel.event.IWxCallback;
import com.lanritor.BaseActivity;
import com.lanritor.R;
import com.lanritor.bean.LoginInfo;
import com.lanritor.customview.ChooseValidatePopupWindow;
import com.lanritor.customview.ProgressHUD;
import com.lanritor.helper.LoginNetHelper;
import com.lanritor.inter.UiContentListener;
import com.lanritor.util.FormUtil;
import com.lanritor.util.MD5Encoder;
import com.lanritor.util.PreferenceUtil;
import com.lanritor.util.ReadImgToBase64;
import com.lanritor.util.RequestParamsUtil;
import com.lanritor.util.StringUtil;
import com.lanritor.util.ToastUtil;
import com.lanritor.yunwang.helper.LoginSampleHelper;
import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

public class LoginActivity extends BaseActivity implements OnClickListener,
		PlatformActionListener {
	private static final String TAG = LoginActivity.class.getName();
	private EditText username, password;
	private TextView register, forgetPass;
	private Button loginBtn;
	private ImageView ivSina, ivWx, ivQQ;
	/**
	 * Shared by the password flow and all three third-party flows; each show call replaces the
	 * reference, so a later dismiss acts only on the most recently shown HUD.
	 */
	private ProgressHUD progressHUD;
	/**
	 * Request code for the registration screen, matched in onActivityResult so this screen closes
	 * when registration reports RESULT_OK.
	 */
	protected static final int LOGIN_REQUESTCODE = 111;
	/**
	 * Built in initView and reused; the forget-password link only shows it again.
	 */
	private ChooseValidatePopupWindow mPopupWindow;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_activity);
		setSwipeBackEnable(false);
		ShareSDK.initSDK(this);
		initView();
	}

	private void initView() {
		// The popup's listener dismisses the popup first and then opens the phone or email reset
		// screen by clicked view id; any other id only closes the popup.
		mPopupWindow = new ChooseValidatePopupWindow(this,
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						mPopupWindow.dismiss();
						switch (v.getId()) {
						case R.id.rl_phone_validate:
							Intent intent = new Intent(LoginActivity.this, ForgetPwdPhoneActivity.class);
							startActivity(intent);
							break;
						case R.id.rl_email_validate:
							Intent intent1 = new Intent(LoginActivity.this, ForgetPwdEmailActivity.class);
							startActivity(intent1);
							break;
						default:
							break;
						}
					}
				});

		username = (EditText) findViewById(R.id.username);
		// Pre-fills from the "user" preferences that the success callbacks below write, so after
		// one successful login the fields come back filled.
		username.setText(PreferenceUtil.getUserStr(this, "user", "username"));
		password = (EditText) findViewById(R.id.password);
		// The stored value is the pwd returned in LoginInfo by the server, not necessarily the
		// text the user typed.
		password.setText(PreferenceUtil.getUserStr(this, "user", "pwd"));
		loginBtn = (Button) findViewById(R.id.loginBtn);
		loginBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The map is built on each click so it holds the current field text; if
				// FormUtil.loginValid returns false no request is sent.
				Map<String, String> map = getMapData();
				if (FormUtil.loginValid(LoginActivity.this, map)) {
					RequestParams params = RequestParamsUtil.loginParams(map);
					sendData(params);
				}
			}
		});
		register = (TextView) findViewById(R.id.register);
		register.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(LoginActivity.this,
						RegisterOneActivity.class);
				// Started for a result so that onActivityResult can finish this screen once
				// registration succeeds.
				startActivityForResult(intent, LOGIN_REQUESTCODE);
			}
		});
		forgetPass = (TextView) findViewById(R.id.forget_pass);
		forgetPass.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Anchored to the root view with id layout and centred with no offset.
				mPopupWindow.showAtLocation((View) findViewById(R.id.layout),
						Gravity.CENTER, 0, 0);
			}
		});
		ivSina = (ImageView) findViewById(R.id.iv_sina);
		ivWx = (ImageView) findViewById(R.id.iv_wx);
		ivQQ = (ImageView) findViewById(R.id.iv_qq);
		// All three icons share this activity's onClick(View), which picks the platform by view
		// id.
		ivSina.setOnClickListener(this);
		ivWx.setOnClickListener(this);
		ivQQ.setOnClickListener(this);
	}

	/**
	 * Keys "username" and "password" are the ones RequestParamsUtil.loginParams and
	 * FormUtil.loginValid receive; values are the raw field text, possibly empty.
	 */
	private Map<String, String> getMapData() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("username", username.getEditableText().toString());
		map.put("password", password.getEditableText().toString());
		return map;
	}

	/**
	 * Chains three asynchronous steps: server login, then addUserIM for the returned user ID, then
	 * the IM kit login; each step starts only inside the previous step's callback.
	 */
	private void sendData(RequestParams params) {
		LoginNetHelper.login(this, params, new UiContentListener() {

			@Override
			public void getUiContent(Object uiContent) {
				// A null result ends the chain here; nothing is shown and no HUD is opened.
				if (uiContent != null) {
					LoginInfo loginInfo = (LoginInfo) uiContent;
					final String userID = loginInfo.getUserID();
					// Records the sign-in with the analytics SDK using the server's user ID,
					// before the IM steps run.
					MobclickAgent.onProfileSignIn(userID);
					final String pwd = loginInfo.getPwd();
					RequestParams params = new RequestParams();
					params.put("userID", userID);
					// The result of addUserIM is not inspected; the IM login below runs whatever
					// it returns.
					LoginNetHelper.addUserIM(LoginActivity.this, params,
							new UiContentListener() {

								@Override
								public void getUiContent(Object uiContent) {
									// Any exception from MD5Encoder or the IM helper is only
									// printed, so the user stays on this screen with no message.
									try {

										// initIMKit must run before login_Sample; both receive the
										// same encoded user ID.
										LoginSampleHelper
												.getInstance().initIMKit(
														MD5Encoder
																.encode(userID),
														"YOUR_IM_APP_KEY");
										LoginSampleHelper
												.getInstance()
												.login_Sample(
														MD5Encoder
																.encode(userID),
														MD5Encoder.encode(pwd),
														"YOUR_IM_APP_KEY",
														new IWxCallback() {

															@Override
															public void onSuccess(
																	Object... arg0) {
																// The HUD exists only if onProgress ran earlier,
																// hence the null check.
																if (progressHUD != null) {
																	progressHUD
																			.dismiss();
																}
																// finish() does not stop this method, so the
																// preference writes below still run after the next
																// screen is started.
																Intent intent = new Intent(
																		LoginActivity.this,
																		EnterTabActivity.class);
																startActivity(intent);
																finish();
																PreferenceUtil
																		.putUserStr(
																				LoginActivity.this,
																				"user",
																				"userID",
																				userID);
																// Reads the username field at success time, not the
																// value captured when the button was pressed.
																PreferenceUtil
																		.putUserStr(
																				LoginActivity.this,
																				"user",
																				"username",
																				username.getEditableText()
																						.toString());
																PreferenceUtil
																		.putUserStr(
																				LoginActivity.this,
																				"user",
																				"pwd",
																				pwd);

															}

															@Override
															public void onProgress(
																	int arg0) {
																// Each progress callback shows a new HUD and
																// overwrites the field.
																progressHUD = ProgressHUD
																		.show(LoginActivity.this,
																				getResources()
																						.getString(
																								R.string.is_loading),
																				true,
																				false,
																				null);
															}

															@Override
															public void onError(
																	int arg0,
																	String arg1) {
																if (progressHUD != null) {
																	progressHUD
																			.dismiss();
																}
																// Shows the IM error text; the user stays on the
																// login screen.
																ToastUtil.show(
																		LoginActivity.this,
																		arg1);
															}
														});
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							});

				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_wx:
			// showUser(null) starts the platform's authorisation and user-info request; ShareSDK
			// reports back through onComplete, onError or onCancel on this activity, which is why
			// the listener is set first.
			Platform wxPlatform = ShareSDK.getPlatform(Wechat.NAME);
			wxPlatform.setPlatformActionListener(LoginActivity.this); //设置回调信息类
			wxPlatform.showUser(null);	
			break;
		case R.id.iv_qq:
			Platform qqPlatform = ShareSDK.getPlatform(QQ.NAME);
			qqPlatform.setPlatformActionListener(LoginActivity.this); //设置回调信息类
			qqPlatform.showUser(null);
			break;
		case R.id.iv_sina:
			Platform sinaPlatform = ShareSDK.getPlatform(SinaWeibo.NAME);
			sinaPlatform.setPlatformActionListener(LoginActivity.this); //设置回调信息类
			sinaPlatform.showUser(null);
			break;
		default:
			break;
		}
	}

	@Override
	public void onCancel(Platform arg0, int arg1) {

	}

	@Override
	public void onComplete(Platform platform, int arg1, HashMap<String, Object> arg2) {
		if(QQ.NAME.equals(platform.getDb().getPlatformNname())){
			handler.sendEmptyMessage(3);
		}else if(SinaWeibo.NAME.equals(platform.getDb().getPlatformNname())){
			handler.sendEmptyMessage(2);
		}else if(Wechat.NAME.equals(platform.getDb().getPlatformNname())){
			handler.sendEmptyMessage(1);
		}
	}

	/**
	 * Set in onDestroy and checked first in handleMessage, so an avatar thread that posts after
	 * the screen is gone triggers no UI or network work.
	 */
	private boolean mDestroyed;

	// 3/2/1 load the QQ/Weibo/WeChat avatar in the background; 33/22/11 then log in with it
	private Handler handler = new Handler(){
		// The handler is created while the activity is being constructed on the main thread, so
		// every branch here runs on the UI thread, including those reached from worker threads.
		public void handleMessage(Message msg) {
			if(mDestroyed){
				return;
			}
			if(msg.what == 3){
				// Shown before the avatar download starts and dismissed when message 33 arrives.
				progressHUD = ProgressHUD.show(LoginActivity.this, LoginActivity.this.getResources().getString(R.string.is_loading), true,
	    				false, null);
				Platform qq = ShareSDK.getPlatform(QQ.NAME);
				final String userIcon = qq.getDb().getUserIcon();
				// The avatar is fetched over the network and converted to Base64 off the main
				// thread; the string returns to the handler as message 33.
				new Thread(new Runnable() {
					
					@Override
					public void run() {
						Bitmap bitmap = ReadImgToBase64.returnBitMap(userIcon);
						String base64 = ReadImgToBase64.bitMapToBase64(bitmap, null);
						Message msg = Message.obtain();
						msg.what = 33;
						msg.obj = base64;
						handler.sendMessage(msg);
					}
				}).start();
			}else if(msg.what == 33){
				if(progressHUD != null){
					progressHUD.dismiss();
				}
				String base64 = (String) msg.obj;
				// Token, nickname and open ID are read again from the platform's stored data
				// filled in during authorisation.
				Platform qq = ShareSDK.getPlatform(QQ.NAME);
				String access_token = qq.getDb().getToken();
				String nickName = qq.getDb().getUserName();
				String userId = qq.getDb().getUserId();
				// source starts at 0 and becomes 3 only if the stored platform name equals
				// QQ.NAME; with a matching name the request sends nSource "3".
				int source = 0;
				if(QQ.NAME.equals(qq.getDb().getPlatformNname())){
					source = 3;
				}
				RequestParams params = new RequestParams();
				params.put("openID", userId);
				params.put("nickName", nickName);
				params.put("access_token", access_token);
				// Names the uploaded icon after the current millisecond count, e.g. a clock value
				// of 12345 gives "12345.jpg".
				params.put("iconName", System.currentTimeMillis() + ".jpg");
				params.put("IconStream", base64);
				params.put("nSource", source+"");
				// Same chain as sendData: thirdLogin, then addUserIM, then the IM kit login; a
				// null result stops it silently.
				LoginNetHelper.thirdLogin(LoginActivity.this, params, new UiContentListener() {
					
					@Override
					public void getUiContent(Object uiContent) {
						if(uiContent != null){
							LoginInfo loginInfo = (LoginInfo) uiContent;
							final String userID = loginInfo.getUserID();
							final String pwd = loginInfo.getPwd();
							// Analytics sign-in tagged with provider "QQ".
							MobclickAgent.onProfileSignIn("QQ", userID);
							RequestParams params = new RequestParams();
							params.put("userID", userID);
							LoginNetHelper.addUserIM(LoginActivity.this, params, new UiContentListener() {
					
								@Override
								public void getUiContent(Object uiContent) {
									try {
					
										// When the server returns no password, the IM login uses a
										// fixed default password instead of pwd.
										if(StringUtil.isNullOrEmpty(pwd)){
											LoginSampleHelper.getInstance()
													.initIMKit(
															MD5Encoder
																	.encode(userID),
															"YOUR_IM_APP_KEY");
											// The default password is encoded twice,
											// encode(encode(...)), whereas a server pwd is encoded
											// once.
											LoginSampleHelper
													.getInstance()
													.login_Sample(
															MD5Encoder
																	.encode(userID),
															MD5Encoder
																	.encode(MD5Encoder
																			.encode("YOUR_IM_DEFAULT_PASSWORD")),
															"YOUR_IM_APP_KEY",
															new IWxCallback() {
					
																@Override
																public void onSuccess(
																		Object... arg0) {
																	progressHUD
																			.dismiss();
																	Intent intent = new Intent(
																			LoginActivity.this,
																			EnterTabActivity.class);
																	startActivity(intent);
																	finish();
																	PreferenceUtil
																			.putUserStr(
																					LoginActivity.this,
																					"user",
																					"userID",
																					userID);
																	// For third-party accounts the platform nickname is
																	// saved as the username that prefills the field next
																	// time.
																	PreferenceUtil
																			.putUserStr(
																					LoginActivity.this,
																					"user",
																					"username",
																					nickName);
																	// nSource records the provider as an int: 3 for QQ,
																	// 2 for Weibo, 1 for WeChat.
																	PreferenceUtil.putUserInt(LoginActivity.this,
																			"user", "nSource", 3);
					
																}
					
																@Override
																public void onProgress(
																		int arg0) {
																	progressHUD = ProgressHUD
																			.show(LoginActivity.this,
																					getResources()
																							.getString(
																									R.string.is_loading),
																					true,
																					false,
																					null);
																}
					
																@Override
																public void onError(
																		int arg0,
																		String arg1) {
																	progressHUD
																			.dismiss();
																	ToastUtil
																			.show(LoginActivity.this,
																					arg1);
																}
															});
										}else{
											// A server password exists here, so it is encoded once
											// and also saved under "pwd" on success.
											LoginSampleHelper.getInstance()
													.initIMKit(
															MD5Encoder
																	.encode(userID),
															"YOUR_IM_APP_KEY");
											LoginSampleHelper
													.getInstance()
													.login_Sample(
															MD5Encoder
																	.encode(userID),
															MD5Encoder.encode(pwd),
															"YOUR_IM_APP_KEY",
															new IWxCallback() {
					
																@Override
																public void onSuccess(
																		Object... arg0) {
																	progressHUD
																			.dismiss();
																	Intent intent = new Intent(
																			LoginActivity.this,
																			EnterTabActivity.class);
																	startActivity(intent);
																	finish();
																	PreferenceUtil
																			.putUserStr(
																					LoginActivity.this,
																					"user",
																					"userID",
																					userID);
																	PreferenceUtil
																			.putUserStr(
																					LoginActivity.this,
																					"user",
																					"username",
																					nickName);
																	// Only this non-empty branch writes "pwd"; the
																	// default-password branch leaves that entry
																	// unwritten.
																	PreferenceUtil
																			.putUserStr(
																					LoginActivity.this,
																					"user",
																					"pwd",
																					pwd);
																	PreferenceUtil.putUserInt(LoginActivity.this,
																			"user", "nSource", 3);
					
																}
					
																@Override
																public void onProgress(
																		int arg0) {
																	progressHUD = ProgressHUD
																			.show(LoginActivity.this,
																					getResources()
																							.getString(
																									R.string.is_loading),
																					true,
																					false,
																					null);
																}
					
																@Override
																public void onError(
																		int arg0,
																		String arg1) {
																	progressHUD
																			.dismiss();
																	ToastUtil
																			.show(LoginActivity.this,
																					arg1);
																}
															});
										}
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							});
						}
					}
				});
			}else if(msg.what == 2) {
				// Weibo path, same two-step shape as QQ: show the HUD, download the avatar on a
				// worker thread, continue as message 22.
				progressHUD = ProgressHUD.show(LoginActivity.this, LoginActivity.this.getResources().getString(R.string.is_loading), true,
	    				false, null);
				Platform sina = ShareSDK.getPlatform(SinaWeibo.NAME);
				final String userIcon = sina.getDb().getUserIcon();
				new Thread(new Runnable() {
					
					@Override
					public void run() {
						Bitmap bitmap = ReadImgToBase64.returnBitMap(userIcon);
						String base64 = ReadImgToBase64.bitMapToBase64(bitmap, null);
						Message msg = Message.obtain();
						msg.what = 22;
						msg.obj = base64;
						handler.sendMessage(msg);
					}
				}).start();
			}else if(msg.what == 22){
				if(progressHUD != null){
					progressHUD.dismiss();
				}
				String base64 = (String) msg.obj;
				Platform sina = ShareSDK.getPlatform(SinaWeibo.NAME);
				String access_token = sina.getDb().getToken();
				String nickName = sina.getDb().getUserName();
				String userId = sina.getDb().getUserId();
				int source = 0;
				// Becomes 2 only when the stored platform name equals SinaWeibo.NAME; otherwise 0
				// is sent.
				if(SinaWeibo.NAME.equals(sina.getDb().getPlatformNname())){
					source = 2;
				}
				RequestParams params = new RequestParams();
				params.put("openID", userId);
				params.put("nickName", nickName);
				params.put("access_token", access_token);
				params.put("iconName", System.currentTimeMillis() + ".jpg");
				params.put("IconStream", base64);
				params.put("nSource", source+"");
				LoginNetHelper.thirdLogin(LoginActivity.this, params, new UiContentListener() {
					
					@Override
					public void getUiContent(Object uiContent) {
						if(uiContent != null){
							LoginInfo loginInfo = (LoginInfo) uiContent;
							final String userID = loginInfo.getUserID();
							final String pwd = loginInfo.getPwd();
							// Analytics sign-in tagged with provider "WB".
							MobclickAgent.onProfileSignIn("WB", userID);
							RequestParams params = new RequestParams();
							params.put("userID", userID);
							LoginNetHelper.addUserIM(LoginActivity.this, params, new UiContentListener() {
					
								@Override
								public void getUiContent(Object uiContent) {
									try {
					
										// Empty server password selects the doubly encoded default
										// password; this branch does not save "pwd".
										if(StringUtil.isNullOrEmpty(pwd)){
											LoginSampleHelper.getInstance()
													.initIMKit(
															MD5Encoder
																	.encode(userID),
															"YOUR_IM_APP_KEY");
											LoginSampleHelper
													.getInstance()
													.login_Sample(
															MD5Encoder
																	.encode(userID),
															MD5Encoder
																	.encode(MD5Encoder
																			.encode("YOUR_IM_DEFAULT_PASSWORD")),
															"YOUR_IM_APP_KEY",
															new IWxCallback() {
					
																@Override
																public void onSuccess(
																		Object... arg0) {
																	progressHUD
																			.dismiss();
																	Intent intent = new Intent(
																			LoginActivity.this,
																			EnterTabActivity.class);
																	startActivity(intent);
																	finish();
																	PreferenceUtil
																			.putUserStr(
																					LoginActivity.this,
																					"user",
																					"userID",
																					userID);
																	PreferenceUtil
																			.putUserStr(
																					LoginActivity.this,
																					"user",
																					"username",
																					nickName);
																	// Weibo logins are stored with nSource 2.
																	PreferenceUtil.putUserInt(LoginActivity.this,
																			"user", "nSource", 2);
					
																}
					
																@Override
																public void onProgress(
																		int arg0) {
																	progressHUD = ProgressHUD
																			.show(LoginActivity.this,
																					getResources()
																							.getString(
																									R.string.is_loading),
																					true,
																					false,
																					null);
																}
					
																@Override
																public void onError(
																		int arg0,
																		String arg1) {
																	progressHUD
																			.dismiss();
																	ToastUtil
																			.show(LoginActivity.this,
																					arg1);
																}
															});
										}else{
											// Non-empty password branch: the once-encoded pwd is
											// used and saved on success.
											LoginSampleHelper.getInstance()
													.initIMKit(
															MD5Encoder
																	.encode(userID),
															"YOUR_IM_APP_KEY");
											LoginSampleHelper
													.getInstance()
													.login_Sample(
															MD5Encoder
																	.encode(userID),
															MD5Encoder.encode(pwd),
															"YOUR_IM_APP_KEY",
															new IWxCallback() {
					
																@Override
																public void onSuccess(
																		Object... arg0) {
																	progressHUD
																			.dismiss();
																	Intent intent = new Intent(
																			LoginActivity.this,
																			EnterTabActivity.class);
																	startActivity(intent);
																	finish();
																	PreferenceUtil
																			.putUserStr(
																					LoginActivity.this,
																					"user",
																					"userID",
																					userID);
																	PreferenceUtil
																			.putUserStr(
																					LoginActivity.this,
																					"user",
																					"username",
																					nickName);
																	PreferenceUtil
																			.putUserStr(
																					LoginActivity.this,
																					"user",
																					"pwd",
																					pwd);
																	PreferenceUtil.putUserInt(LoginActivity.this,
																			"user", "nSource", 2);
					
																}
					
																@Override
																public void onProgress(
																		int arg0) {
																	progressHUD = ProgressHUD
																			.show(LoginActivity.this,
																					getResources()
																							.getString(
																									R.string.is_loading),
																					true,
																					false,
																					null);
																}
					
																@Override
																public void onError(
																		int arg0,
																		String arg1) {
																	progressHUD
																			.dismiss();
																	ToastUtil
																			.show(LoginActivity.this,
																					arg1);
																}
															});
										}
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							});
						}
					}
				});
			}else if(msg.what == 1){
				// WeChat path: show the HUD, download the avatar on a worker thread, continue as
				// message 11.
				progressHUD = ProgressHUD.show(LoginActivity.this, LoginActivity.this.getResources().getString(R.string.is_loading), true,
	    				false, null);
				Platform wx = ShareSDK.getPlatform(Wechat.NAME);
				final String userIcon = wx.getDb().getUserIcon();
				new Thread(new Runnable() {
					
					@Override
					public void run() {
						Bitmap bitmap = ReadImgToBase64.returnBitMap(userIcon);
						String base64 = ReadImgToBase64.bitMapToBase64(bitmap, null);
						Message msg = Message.obtain();
						msg.what = 11;
						msg.obj = base64;
						handler.sendMessage(msg);
					}
				}).start();
			}else if(msg.what == 11){
				if(progressHUD != null){
					progressHUD.dismiss();
				}
				String base64 = (String) msg.obj;
				Platform wx = ShareSDK.getPlatform(Wechat.NAME);
				String access_token = wx.getDb().getToken();
				String nickName = wx.getDb().getUserName();
				String userId = wx.getDb().getUserId();
				// WeChat is the only branch that also reads the "unionid" entry from the platform
				// data and sends it with the request.
				String unionid = wx.getDb().get("unionid");
				int source = 0;
				// Becomes 1 only when the stored platform name equals Wechat.NAME; otherwise 0 is
				// sent.
				if(Wechat.NAME.equals(wx.getDb().getPlatformNname())){
					source = 1;
				}
				RequestParams params = new RequestParams();
				params.put("openID", userId);
				params.put("unionid", unionid);
				params.put("nickName", nickName);
				params.put("access_token", access_token);
				params.put("iconName", System.currentTimeMillis() + ".jpg");
				params.put("IconStream", base64);
				params.put("nSource", source+"");
				LoginNetHelper.thirdLogin(LoginActivity.this, params, new UiContentListener() {
					
					@Override
					public void getUiContent(Object uiContent) {
						if(uiContent != null){
							LoginInfo loginInfo = (LoginInfo) uiContent;
							final String userID = loginInfo.getUserID();
							final String pwd = loginInfo.getPwd();
							// Analytics sign-in tagged with provider "WX".
							MobclickAgent.onProfileSignIn("WX", userID);
							RequestParams params = new RequestParams();
							params.put("userID", userID);
							LoginNetHelper.addUserIM(LoginActivity.this, params, new UiContentListener() {
					
								@Override
								public void getUiContent(Object uiContent) {
									try {
					
										// Empty server password selects the doubly encoded default
										// password; "pwd" is not saved here.
										if(StringUtil.isNullOrEmpty(pwd)){
											LoginSampleHelper.getInstance()
													.initIMKit(
															MD5Encoder
																	.encode(userID),
															"YOUR_IM_APP_KEY");
											LoginSampleHelper
													.getInstance()
													.login_Sample(
															MD5Encoder
																	.encode(userID),
															MD5Encoder
																	.encode(MD5Encoder
																			.encode("YOUR_IM_DEFAULT_PASSWORD")),
															"YOUR_IM_APP_KEY",
															new IWxCallback() {
					
																@Override
																public void onSuccess(
																		Object... arg0) {
																	progressHUD
																			.dismiss();
																	Intent intent = new Intent(
																			LoginActivity.this,
																			EnterTabActivity.class);
																	startActivity(intent);
																	finish();
																	PreferenceUtil
																			.putUserStr(
																					LoginActivity.this,
																					"user",
																					"userID",
																					userID);
																	PreferenceUtil
																			.putUserStr(
																					LoginActivity.this,
																					"user",
																					"username",
																					nickName);
																	// WeChat logins are stored with nSource 1.
																	PreferenceUtil.putUserInt(LoginActivity.this,
																			"user", "nSource", 1);
					
																}
					
																@Override
																public void onProgress(
																		int arg0) {
																	progressHUD = ProgressHUD
																			.show(LoginActivity.this,
																					getResources()
																							.getString(
																									R.string.is_loading),
																					true,
																					false,
																					null);
																}
					
																@Override
																public void onError(
																		int arg0,
																		String arg1) {
																	progressHUD
																			.dismiss();
																	ToastUtil
																			.show(LoginActivity.this,
																					arg1);
																}
															});
										}else{
											// Non-empty password branch: the once-encoded pwd is
											// used and saved with nSource 1.
											LoginSampleHelper.getInstance()
													.initIMKit(
															MD5Encoder
																	.encode(userID),
															"YOUR_IM_APP_KEY");
											LoginSampleHelper
													.getInstance()
													.login_Sample(
															MD5Encoder
																	.encode(userID),
															MD5Encoder.encode(pwd),
															"YOUR_IM_APP_KEY",
															new IWxCallback() {
					
																@Override
																public void onSuccess(
																		Object... arg0) {
																	progressHUD
																			.dismiss();
																	Intent intent = new Intent(
																			LoginActivity.this,
																			EnterTabActivity.class);
																	startActivity(intent);
																	finish();
																	PreferenceUtil
																			.putUserStr(
																					LoginActivity.this,
																					"user",
																					"userID",
																					userID);
																	PreferenceUtil
																			.putUserStr(
																					LoginActivity.this,
																					"user",
																					"username",
																					nickName);
																	PreferenceUtil
																			.putUserStr(
																					LoginActivity.this,
																					"user",
																					"pwd",
																					pwd);
																	PreferenceUtil.putUserInt(LoginActivity.this,
																			"user", "nSource", 1);
					
																}
					
																@Override
																public void onProgress(
																		int arg0) {
																	progressHUD = ProgressHUD
																			.show(LoginActivity.this,
																					getResources()
																							.getString(
																									R.string.is_loading),
																					true,
																					false,
																					null);
																}
					
																@Override
																public void onError(
																		int arg0,
																		String arg1) {
																	progressHUD
																			.dismiss();
																	ToastUtil
																			.show(LoginActivity.this,
																					arg1);
																}
															});
										}
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							});
						}
					}
				});
			}
		}
	};
	

	@Override
	public void onError(Platform arg0, int arg1, Throwable arg2) {

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The flag is set before clearing the queue because removeCallbacksAndMessages drops only
		// messages already queued; a still-running avatar thread can post afterwards, and
		// handleMessage then returns early.
		mDestroyed = true;
		// Passing null removes every pending message and callback of this handler.
		handler.removeCallbacksAndMessages(null);
		// Pairs with ShareSDK.initSDK in onCreate.
		ShareSDK.stopSDK(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Registration returning RESULT_OK closes the login screen; any other request code or
		// result leaves it open.
		if(requestCode == LOGIN_REQUESTCODE && resultCode == RESULT_OK){
			finish();
		}
	}

}
