/*
 * Startup screen. A background thread builds the local database and caches every bitmap under the
 * "pic" assets folder, then posts message 0 to the main-thread handler. From that message the
 * handler sends a first launch to getData, which fetches catalog data and opens GuideActivity
 * after 4 s. A saved PC-login user (nSource 0) is checked against the server for credentials and
 * version. A saved third-party user is checked against ShareSDK authorization. With no saved
 * userID, LoginActivity opens. Each path that opens the next screen keeps the splash visible for
 * about DELAY_TIME, minus the time the server check has already used.
 */
package com.lanritor;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import com.alibaba.mobileim.channel.event.IWxCallback;
import com.lanritor.bean.CheckInfo;
import com.lanritor.bean.ConsumableMap;
import com.lanritor.bean.EquipmentMap;
import com.lanritor.bean.ReagentMap;
import com.lanritor.bean.Supplier;
import com.lanritor.customview.MyConfirmDialogNew;
import com.lanritor.helper.InitNetHelper;
import com.lanritor.helper.LoginNetHelper;
import com.lanritor.helper.NetHelper;
import com.lanritor.inter.UiContentListener;
import com.lanritor.login.EnterTabActivity;
import com.lanritor.login.LoginActivity;
import com.lanritor.sqllite.InitDBHelper;
import com.lanritor.util.LocalCache;
import com.lanritor.util.MD5Encoder;
import com.lanritor.util.PreferenceUtil;
import com.lanritor.util.StringUtil;
import com.lanritor.util.ToastUtil;
import com.lanritor.util.VersionUtil;
import com.lanritor.yunwang.helper.LoginSampleHelper;
import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Map;

/**
 * 欢迎界面
 * 
 */
public class SplashActivity extends BaseActivity {

	/**
	 * Created by the no-argument Handler constructor while the activity is built on the main
	 * thread, so handleMessage runs on the UI thread. This lets the worker threads in initDB and
	 * getData trigger navigation.
	 */
	private Handler handler =new Handler(){
		@Override
		public void handleMessage(Message msg) {

				// Message 0 comes from initDB once assets are cached. Message 1 comes from getData
				// after the database insert.
				switch (msg.what) {
					case 0:
						// False means the guide has not been shown yet. getData sets the flag to
						// true when it opens the guide.
						if (!is_first_in) {
							// 进入引导页面
							getData();
						} else {
							//判断本地是否保存了用户，如果有则进入主界面，如果无则进入登陆界面
							if (!StringUtil.isNullOrEmpty(PreferenceUtil.getUserStr(SplashActivity.this, "user", "userID"))  &&  PreferenceUtil.getUserInt(SplashActivity.this, "user", "nSource")==0) {//是PC端登陆的
								//进行网络的请求


								boolean check_net = NetHelper.checkNetStateWithoutPrompt(SplashActivity.this);
								// Without a network connection the server check is skipped
								// entirely. Only the IM kit is initialized (no IM login), and the
								// main screen opens after the full 3000 ms.
								if(!check_net){
									new Handler().postDelayed(new Runnable() {
										@Override
										public void run() {
											try {
												// The encode call and the navigation share one try
												// block, so an exception here also skips opening
												// EnterTabActivity.
												LoginSampleHelper.getInstance().initIMKit(MD5Encoder.encode(userID), "YOUR_OPENIM_APP_KEY");
												Intent intent = new Intent(SplashActivity.this,
														EnterTabActivity.class);
												startActivity(intent);
												finish();
											} catch (Exception e) {
												e.printStackTrace();
											}
										}
									}, DELAY_TIME);
									return;
								}
								// The version name goes to the server, which answers with
								// verControl and lastVersion in CheckInfo.
								String versionName = VersionUtil.getVersionName(SplashActivity.this);
								RequestParams params = new RequestParams();
								params.put("userName",PreferenceUtil.getUserStr(SplashActivity.this, "user", "username"));
								params.put("pwd", PreferenceUtil.getUserStr(SplashActivity.this, "user", "pwd"));
								params.put("version", versionName);
								params.put("platform","android");
								// Marks the request start so that the time the check takes can be
								// subtracted from the splash delay.
								final long startTime = System.currentTimeMillis();
								LoginNetHelper.check(SplashActivity.this, params, new UiContentListener() {

									@Override
									public void getUiContent(Object uiContent) {
										// A null result is treated as expired credentials and
										// leads to the login screen.
										if (uiContent != null) {
											final long endTime = System.currentTimeMillis();
											// dTine is the round-trip time in milliseconds. For
											// example, a check that takes 1200 ms leaves a 1800 ms
											// wait, and one that takes 3500 ms opens the next
											// screen at once.
											final long dTine = endTime - startTime;
											//进入主界面
											CheckInfo checkInfo = (CheckInfo) uiContent;
											final int verControl = checkInfo.getVerControl();
											final String lastVersion =checkInfo.getLastVersion();
											// 0 means no upgrade, 1 an optional upgrade and 2 a
											// forced upgrade. Any other value matches no branch,
											// so the splash stays open.
											if (verControl == 0) {
												//无需升级
												try {
													LoginSampleHelper.getInstance().initIMKit(MD5Encoder.encode(userID), "YOUR_OPENIM_APP_KEY");

													// The IM account uses the MD5 of userID and of the
													// saved pwd. Login finishes asynchronously and
													// navigation does not wait for it, so an error only
													// shows a toast over whatever screen is open then.
													LoginSampleHelper.getInstance().login_Sample(MD5Encoder.encode(userID),MD5Encoder.encode(pwd), "YOUR_OPENIM_APP_KEY", new IWxCallback() {
														@Override
														public void onSuccess(Object... arg0) {

														}

														@Override
														public void onProgress(int arg0) {

														}

														@Override
														public void onError(int arg0, String arg1) {
															ToastUtil.show(SplashActivity.this,arg1);
														}
													});
												} catch (Exception e) {
													e.printStackTrace();
												}
												if(dTine>DELAY_TIME){
													Intent intent = new Intent(SplashActivity.this,
															EnterTabActivity.class);
													startActivity(intent);
													finish();
												}else{
													new Handler().postDelayed(new Runnable() {
														@Override
														public void run() {
															Intent intent = new Intent(SplashActivity.this,
																	EnterTabActivity.class);
															startActivity(intent);
															finish();
														}
													}, DELAY_TIME-dTine);
												}

											} else if (verControl == 1) {

												// If the user already chose to ignore this exact
												// lastVersion, no dialog appears and startup
												// continues as in the no-upgrade case.
												if(lastVersion.equals(PreferenceUtil.getDefStr(SplashActivity.this, "ignore_version_code"))){
													//用户忽略此版本
													try {
														LoginSampleHelper.getInstance().initIMKit(MD5Encoder.encode(userID), "YOUR_OPENIM_APP_KEY");
														LoginSampleHelper.getInstance().login_Sample(MD5Encoder.encode(userID),MD5Encoder.encode(pwd), "YOUR_OPENIM_APP_KEY", new IWxCallback() {
															@Override
															public void onSuccess(Object... arg0) {

															}

															@Override
															public void onProgress(int arg0) {

															}

															@Override
															public void onError(int arg0, String arg1) {
																ToastUtil.show(SplashActivity.this,arg1);
															}
														});
													} catch (Exception e) {
														e.printStackTrace();
													}
													if(dTine>DELAY_TIME){
														Intent intent = new Intent(SplashActivity.this,
																EnterTabActivity.class);
														startActivity(intent);
														finish();
													}else{
														new Handler().postDelayed(new Runnable() {
															@Override
															public void run() {
																Intent intent = new Intent(SplashActivity.this,
																		EnterTabActivity.class);
																startActivity(intent);
																finish();
															}
														}, DELAY_TIME-dTine);
													}
												}else{

													//需要升级
													String verMsg = checkInfo.getVerMsg();
													final String downloadURL =checkInfo.getDownloadURL();
													// The dialog has three outcomes: update (onAction),
													// ignore this version (OnClickCancelListener), and
													// dismiss (DialogInterface.OnCancelListener).
													new MyConfirmDialogNew(SplashActivity.this,verMsg,"更新","忽略此版本", new MyConfirmDialogNew.OnClickConfirmNewListener() {
														@Override
														public void onAction() {

															// Opens the download URL with ACTION_VIEW and closes
															// the splash without any IM login.
															Intent intent = new Intent();
															intent.setAction("android.intent.action.VIEW");
															Uri content_url = Uri.parse(downloadURL);
															intent.setData(content_url);
															startActivity(intent);
															finish();
														}
													}, new MyConfirmDialogNew.OnClickCancelListener(){
														@Override
														public void onCancel() {
															//忽略当前版本
															try {
																// Saving lastVersion makes the next launch that
																// reports the same lastVersion take the branch at
																// the ignore check without asking.
																PreferenceUtil.putDefStr(
																		SplashActivity.this,
																		"ignore_version_code",
																		lastVersion);
																LoginSampleHelper.getInstance().initIMKit(MD5Encoder.encode(userID), "YOUR_OPENIM_APP_KEY");
																LoginSampleHelper.getInstance().login_Sample(MD5Encoder.encode(userID),MD5Encoder.encode(pwd), "YOUR_OPENIM_APP_KEY", new IWxCallback() {
																	@Override
																	public void onSuccess(Object... arg0) {

																	}

																	@Override
																	public void onProgress(int arg0) {

																	}

																	@Override
																	public void onError(int arg0, String arg1) {
																		ToastUtil.show(SplashActivity.this,arg1);
																	}
																});
															} catch (Exception e) {
																e.printStackTrace();
															}
															if(dTine>DELAY_TIME){
																Intent intent = new Intent(SplashActivity.this,
																		EnterTabActivity.class);
																startActivity(intent);
																finish();
															}else{
																new Handler().postDelayed(new Runnable() {
																	@Override
																	public void run() {
																		Intent intent = new Intent(SplashActivity.this,
																				EnterTabActivity.class);
																		startActivity(intent);
																		finish();
																	}
																}, DELAY_TIME-dTine);
															}
														}
													}, new DialogInterface.OnCancelListener() {
														@Override
														public void onCancel(DialogInterface dialogInterface) {
															//取消对话框，本次不升级
															try {
																// Dismissing stores nothing, so the same prompt
																// appears again on the next launch.
																LoginSampleHelper.getInstance().initIMKit(MD5Encoder.encode(userID), "YOUR_OPENIM_APP_KEY");
																LoginSampleHelper.getInstance().login_Sample(MD5Encoder.encode(userID),MD5Encoder.encode(pwd), "YOUR_OPENIM_APP_KEY", new IWxCallback() {
																	@Override
																	public void onSuccess(Object... arg0) {

																	}

																	@Override
																	public void onProgress(int arg0) {

																	}

																	@Override
																	public void onError(int arg0, String arg1) {
																		ToastUtil.show(SplashActivity.this,arg1);
																	}
																});
															} catch (Exception e) {
																e.printStackTrace();
															}
															// dTine was measured when the response arrived, not
															// when the dialog closed. If the response took 1000
															// ms and the user then spent 10 s in the dialog,
															// there is still a further 2000 ms wait.
															if(dTine>DELAY_TIME){
																Intent intent = new Intent(SplashActivity.this,
																		EnterTabActivity.class);
																startActivity(intent);
																finish();
															}else{
																new Handler().postDelayed(new Runnable() {
																	@Override
																	public void run() {
																		Intent intent = new Intent(SplashActivity.this,
																				EnterTabActivity.class);
																		startActivity(intent);
																		finish();
																	}
																}, DELAY_TIME-dTine);
															}
														}
													});
												}


											} else if (verControl == 2) {
												//强制升级
												String verMsg = checkInfo.getVerMsg();
												// A forced upgrade opens the download URL, closes
												// the splash and shows verMsg. No IM login or main
												// screen follows.
												final String downloadURL =checkInfo.getDownloadURL();
												Intent intent = new Intent();
												intent.setAction("android.intent.action.VIEW");
												Uri content_url = Uri.parse(downloadURL);
												intent.setData(content_url);
												startActivity(intent);
												finish();
												ToastUtil.show(SplashActivity.this,verMsg);
											}

										} else {
											final long endTime = System.currentTimeMillis();
											final long dTine = endTime - startTime;
											//密码失效跳转到登陆界面
											ToastUtil.show(SplashActivity.this, R.string.pwd_overtime);
											// Same timing rule as the success paths, but the
											// target is LoginActivity.
											if(dTine>DELAY_TIME){
												Intent intent = new Intent(SplashActivity.this,
														LoginActivity.class);
												startActivity(intent);
												finish();
											}else{
												new Handler().postDelayed(new Runnable() {
													@Override
													public void run() {
														Intent intent = new Intent(SplashActivity.this,
																LoginActivity.class);
														startActivity(intent);
														finish();
													}
												}, DELAY_TIME-dTine);
											}

										}

									}
								});

							} else if(!StringUtil.isNullOrEmpty(PreferenceUtil.getUserStr(SplashActivity.this, "user", "userID"))  && PreferenceUtil.getUserInt(SplashActivity.this, "user", "nSource")!=0){

								//第三方登陆的用户
								Platform qq = ShareSDK.getPlatform(QQ.NAME);
								// nSource 1 is checked against Wechat, 2 against SinaWeibo and 3
								// against QQ. Any other non-zero value leaves ifShared false.
								Platform weibo = ShareSDK.getPlatform(SinaWeibo.NAME);
								Platform wx = ShareSDK.getPlatform(Wechat.NAME);
								  boolean ifShared = false;
								int nSource  = PreferenceUtil.getUserInt(SplashActivity.this, "user", "nSource");
								// isValid reports whether ShareSDK still holds an authorization
								// for that platform. Login is kept only when the platform matching
								// nSource is still authorized.
								if(nSource ==1&& wx.isValid()){
									ifShared = true;
								}
								if(nSource ==2 && weibo.isValid()){
									ifShared = true;
								}
								if(nSource ==3&& qq.isValid()){
									ifShared = true;
								}
								if(ifShared && !StringUtil.isNullOrEmpty(PreferenceUtil.getUserStr(SplashActivity.this, "user", "userID"))){
								try {
									// With no saved pwd, the IM login uses a double MD5 of a fixed
									// string in place of the saved password.
									if(StringUtil.isNullOrEmpty(PreferenceUtil.getUserStr(SplashActivity.this, "user", "pwd"))){
										LoginSampleHelper.getInstance().initIMKit(MD5Encoder.encode(userID), "YOUR_OPENIM_APP_KEY");
										LoginSampleHelper.getInstance().login_Sample(MD5Encoder.encode(userID),MD5Encoder.encode(MD5Encoder.encode("YOUR_DEFAULT_PASSWORD")), "YOUR_OPENIM_APP_KEY", new IWxCallback() {
											@Override
											public void onSuccess(Object... arg0) {

											}

											@Override
											public void onProgress(int arg0) {

											}

											@Override
											public void onError(int arg0, String arg1) {
												ToastUtil.show(SplashActivity.this,arg1);
											}
										});
									}else{
										LoginSampleHelper.getInstance().initIMKit(MD5Encoder.encode(userID), "YOUR_OPENIM_APP_KEY");
										LoginSampleHelper.getInstance().login_Sample(MD5Encoder.encode(userID),MD5Encoder.encode(pwd), "YOUR_OPENIM_APP_KEY", new IWxCallback() {
											@Override
											public void onSuccess(Object... arg0) {

											}

											@Override
											public void onProgress(int arg0) {

											}

											@Override
											public void onError(int arg0, String arg1) {
												ToastUtil.show(SplashActivity.this,arg1);
											}
										});
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
								// No server round trip happens on this path, so the full 3000 ms
								// delay applies.
								new Handler().postDelayed(new Runnable() {
									@Override
									public void run() {
										Intent intent = new Intent(SplashActivity.this,
												EnterTabActivity.class);
										startActivity(intent);
										finish();
									}
								}, DELAY_TIME);

								}else{
									// When authorization is gone, the saved username, userID and
									// pwd are cleared (nSource is left as is). The next launch
									// then takes the no-user branch.
									new Handler().postDelayed(new Runnable() {
										@Override
										public void run() {
											PreferenceUtil.putUserStr(SplashActivity.this, "user", "username","");
											PreferenceUtil.putUserStr(SplashActivity.this, "user", "userID", "");
											PreferenceUtil.putUserStr(SplashActivity.this, "user", "pwd","");
											Intent intent = new Intent(SplashActivity.this,
													LoginActivity.class);
											startActivity(intent);
											finish();
										}
									}, DELAY_TIME);
								}


							}else if(StringUtil.isNullOrEmpty(PreferenceUtil.getUserStr(SplashActivity.this, "user", "userID"))) {
								// No saved user: the login screen opens after 3000 ms.
								new Handler().postDelayed(new Runnable() {
									@Override
									public void run() {
										Intent intent = new Intent(SplashActivity.this,
												LoginActivity.class);
										startActivity(intent);
										finish();
									}
								}, DELAY_TIME);


							}
						}
						break;
					// Nothing happens when the insert finishes, because the guide screen is opened
					// by getData's timer, not by this message.
					case 1:
						break;
				}



		}
	};

	/**
	 * Assigned on the initDB thread before that thread sends message 0, so getData's insert
	 * thread, which starts only after that message, always finds it set.
	 */
	private InitDBHelper dbHelper;

	// 延迟3秒
	private static final int DELAY_TIME = 3000;
	/**
	 * The first launch keeps the splash for 4000 ms before the guide, 1000 ms longer than later
	 * launches.
	 */
	private static final int DELAY_TIME_FIRST = 4000;
	private boolean is_first_in;
	private String pwd;
	/**
	 * userID and pwd are read once in onCreate. Later preference changes, such as the clearing in
	 * the third-party branch, do not update these copies.
	 */
	private String userID;
	
	/**
	 * ShareSDK is initialized here before initDB starts, so it is ready before the handler's
	 * third-party branch calls getPlatform. The session continue value is 1800 milliseconds.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash_activity);
		setSwipeBackEnable(false);
		is_first_in = PreferenceUtil.getDefBoolen(this, "is_first_in");
		userID = PreferenceUtil.getUserStr(
				this, "user", "userID");
		pwd = PreferenceUtil.getUserStr(
				this, "user", "pwd");
		ShareSDK.initSDK(this);
		MobclickAgent.setScenarioType(this,MobclickAgent.EScenarioType.E_UM_NORMAL);
		MobclickAgent.setSessionContinueMillis(1800);
		initDB();
	}

	/**初始化数据库*/
	private void initDB() {
		// Database setup and bitmap decoding run off the UI thread. The handler message then
		// returns control to the main thread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				dbHelper = new InitDBHelper(SplashActivity.this);
				dbHelper.initDB(SplashActivity.this);
				String[] names = null;
				try {
					// Each name listed under the "pic" asset folder becomes a LocalCache key.
					names = getAssets().list("pic");
				} catch (IOException e) {
					e.printStackTrace();
				}
				for(int i =0;i<names.length;i++){
					InputStream is=null;
					String temp = "pic/"+names[i];
					try {
						is = getAssets().open(temp);
					} catch (IOException e) {
						e.printStackTrace();
					}
					// decodeStream returns null for a null stream or undecodable data, and that
					// null is passed to LocalCache unchanged.
					Bitmap bitmap = BitmapFactory.decodeStream(is);
					if (is != null) {
						try {
							is.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
                    // The key is the bare file name without the "pic/" prefix.
                    LocalCache.putBitmap(names[i],bitmap);
				}

				// Sent only after every asset has been processed, so the handler can rely on
				// LocalCache being filled.
				handler.sendEmptyMessage(0);

			}
		}).start();
	}

	private void getData() {
		// Without a network connection the app closes and is_first_in stays false, so the next
		// launch retries the first-run path.
		if (!NetHelper.checkNetState(this)) {
			ToastUtil.show(this,"没有网络，请连接网络后重试！");
			finish();

		}else {

			// The request runs asynchronously. On a non-null result, the four lists are inserted
			// on a separate thread.
			InitNetHelper.getInitData(this, new UiContentListener() {

				@Override
				public void getUiContent(Object uiContent) {
					if(uiContent!=null){

						// The expected keys are consumable, equipment, reagent and supplier. A
						// missing key gives a null list to initInsertRCES.
						Map<String,List> map = (Map<String,List>)uiContent;
						final List<ConsumableMap> consumableMaps = map.get("consumable");
						final List<EquipmentMap> equipmentMaps = map.get("equipment");
						final List<ReagentMap> reagentMaps = map.get("reagent");
						final List<Supplier> suppliers = map.get("supplier");
						new Thread(new Runnable() {
							@Override
							public void run() {

								dbHelper.initInsertRCES(consumableMaps,equipmentMaps,reagentMaps,suppliers);
								handler.sendEmptyMessage(1);
							}
						}).start();
					}

				}
			});
			// This timer starts at the same time as the request and does not wait for it. The
			// guide opens after 4000 ms whether or not the data arrived or the insert finished.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					// 进入引导页面
					Intent intent = new Intent(SplashActivity.this, GuideActivity.class);
					// Setting the flag before leaving sends every later launch through the
					// saved-user branches of the handler.
					PreferenceUtil.putDefBoolen(SplashActivity.this, "is_first_in", true);
					startActivity(intent);
					finish();
				}
			}, DELAY_TIME_FIRST);

		}

	}

	protected void onDestroy() {
		super.onDestroy();
		// Pairs with ShareSDK.initSDK in onCreate.
		ShareSDK.stopSDK(this);
	}

	/**
	 * The first press of back is consumed so the user cannot leave the splash during the delay.
	 * Repeated back events (repeat count above 0) and other keys go to the default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

}
