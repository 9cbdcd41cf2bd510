/*
 * Shows which third-party accounts (WeChat, Sina Weibo, QQ) and which email and phone are bound to
 * the signed-in user, and lets the user change them. On create it reads the user ID from
 * preferences, wires the rows, and loads personal info and the binding list from the server. It
 * also disables the row of the platform the user signed in with. Tapping a bound row asks for
 * confirmation and deletes that binding by its stored ID. Tapping an unbound row asks ShareSDK for
 * the platform profile; the callback goes through the handler, which fetches the avatar on a
 * worker thread and posts the new binding. Each successful change reloads the binding list.
 */
package com.lanritor.mine;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import com.lanritor.BaseActivity;
import com.lanritor.R;
import com.lanritor.bean.BindingInfo;
import com.lanritor.bean.PersonalInfo;
import com.lanritor.customview.MyConfirmDialogUnique;
import com.lanritor.customview.ProgressHUD;
import com.lanritor.helper.MineHelper;
import com.lanritor.inter.UiContentListener;
import com.lanritor.util.PreferenceUtil;
import com.lanritor.util.ReadImgToBase64;
import com.lanritor.util.StringUtil;
import com.lanritor.util.ToastUtil;
import com.loopj.android.http.RequestParams;

import java.util.HashMap;
import java.util.List;

/**
 * @Description: 账户管理
 */

public class AccountManageActivity extends BaseActivity implements
		View.OnClickListener, PlatformActionListener {

	private RelativeLayout rlBack, rlWx, rlSina, rlQQ, rlEmail, rlPhone;
	private TextView tvWxName, tvSinaName, tvQQName, tvPhone, tvEmail;
	/**
	 * Set from the server's binding list and set to false after a successful unbind. Each flag
	 * decides whether its row offers unbind or bind.
	 */
	private boolean isWxBinded = false, isQQBinded = false,
			isSinaBinded = false;
	/**
	 * userID comes from preferences and is sent with list and add requests. Each binding ID is the
	 * server key sent as bindingID on unbind, and it is only overwritten when a later list holds
	 * that platform.
	 */
	private String userID, wxBindingID, sinaBindingID, QQBindingID;
	/**
	 * Last result of getPersonalInfo, replaced on every reload.
	 */
	private PersonalInfo personalInfo;
	/**
	 * Shown while an avatar downloads and dismissed when the matching result message arrives.
	 */
	private ProgressHUD progressHUD;
	private TextView titleWx, titleQQ, titleSina, titlePhone, titleEmail;
	/**
	 * Request code for the email editor; onActivityResult reloads personal info when the editor
	 * returns RESULT_OK.
	 */
	private static final int BIND_EMAIL_REQUESTCODE = 1;
	/**
	 * Has the same value as the email code, so a RESULT_OK from either editor matches the first
	 * branch of onActivityResult; both branches do the same reload.
	 */
	private static final int BIND_PHONE_REQUESTCODE=1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_account_manage);
		// ShareSDK must be initialised before any getPlatform call in the click handlers and the
		// handler; onDestroy stops it.
		ShareSDK.initSDK(this);
		// Read before getBindingData, which sends it as the userID parameter.
		userID = PreferenceUtil.getUserStr(this, "user", "userID");
		// initView must run first so the text views exist when the binding callback fills them.
		initView();
		getBindingData();
	}

	/**
	 * Asks the server for the user's bindings. For each entry it marks the platform bound, shows
	 * the nickname and keeps the binding ID: source "1" is WeChat, "2" Sina Weibo, "3" QQ, and
	 * other values are ignored. A null or empty result leaves every flag and label unchanged, so a
	 * platform just unbound keeps the state set by its unbind callback.
	 */
	private void getBindingData() {
		RequestParams params = new RequestParams();
		params.put("userID", userID);
		MineHelper.getBindingList(this, params, new UiContentListener() {

			@Override
			public void getUiContent(Object uiContent) {
				if (null != uiContent) {
					List<BindingInfo> bindingInfos = (List<BindingInfo>) uiContent;
					if (bindingInfos.size() > 0) {
						// If the list holds two entries for one source, the later entry wins for
						// nickname and ID.
						for (BindingInfo bindingInfo : bindingInfos) {
							if ("1".equals(bindingInfo.getnSource())) {
								isWxBinded = true;
								tvWxName.setText(bindingInfo
										.getNickName());
								wxBindingID = bindingInfo.getBindingID();
							} else if ("2".equals(bindingInfo
									.getnSource())) {
								isSinaBinded = true;
								tvSinaName.setText(bindingInfo
										.getNickName());
								sinaBindingID = bindingInfo.getBindingID();
							} else if ("3".equals(bindingInfo
									.getnSource())) {
								isQQBinded = true;
								tvQQName.setText(bindingInfo
										.getNickName());
								QQBindingID = bindingInfo.getBindingID();
							}
						}
					}
				}
			}
		});
	}

	/**
	 * Finds every view, registers this activity as the click listener for the six rows, then
	 * starts loading personal info.
	 */
	private void initView() {
		rlBack = (RelativeLayout) findViewById(R.id.back_layout);
		rlBack.setOnClickListener(this);
		rlWx = (RelativeLayout) findViewById(R.id.rl_wx);
		rlWx.setOnClickListener(this);
		rlQQ = (RelativeLayout) findViewById(R.id.rl_qq);
		rlQQ.setOnClickListener(this);
		rlSina = (RelativeLayout) findViewById(R.id.rl_sina);
		rlSina.setOnClickListener(this);
		rlEmail = (RelativeLayout) findViewById(R.id.rl_email);
		rlEmail.setOnClickListener(this);
		rlPhone = (RelativeLayout) findViewById(R.id.rl_phone);
		rlPhone.setOnClickListener(this);

		tvWxName = (TextView) findViewById(R.id.tv_wx_name);
		tvSinaName = (TextView) findViewById(R.id.tv_sina_name);
		tvQQName = (TextView) findViewById(R.id.tv_qq_name);
		tvEmail = (TextView) findViewById(R.id.tv_email);
		tvPhone = (TextView) findViewById(R.id.tv_phone);
		titleWx = (TextView) findViewById(R.id.title_wx);
		titleSina = (TextView) findViewById(R.id.title_sina);
		titleQQ = (TextView) findViewById(R.id.title_qq);
		titleEmail = (TextView) findViewById(R.id.title_email);
		titlePhone = (TextView) findViewById(R.id.title_phone);

		getPersonalInfo();

		// nSource names the platform used to sign in, with the same codes as the binding list.
		// That row is made unclickable and its title disabled, so taps on it do nothing. This must
		// follow setOnClickListener, which makes a view clickable again. Any other value leaves
		// all three rows active.
		int nSource = PreferenceUtil.getUserInt(this, "user",
				"nSource");
		if (nSource == 1) {
			rlWx.setClickable(false);
			titleWx.setEnabled(false);
		}
		if (nSource == 2) {
			rlSina.setClickable(false);
			titleSina.setEnabled(false);
		}
		if (nSource == 3) {
			rlQQ.setClickable(false);
			titleQQ.setEnabled(false);
		}
	}

	/**
	 * Loads the profile and shows the email and phone, or a not-bound label. Once a value exists,
	 * its row is made unclickable and no longer opens the editor. Also called from
	 * onActivityResult after an editor returns.
	 */
	private void getPersonalInfo() {
		MineHelper.getPersonalInfo(this, new UiContentListener() {

			@Override
			public void getUiContent(Object uiContent) {
				personalInfo = (PersonalInfo) uiContent;
				if (!StringUtil.isNullOrEmpty(personalInfo.email)) {
					tvEmail.setText(personalInfo.email);
					rlEmail.setClickable(false);
					titleEmail.setEnabled(false);
				} else{
					tvEmail.setText(R.string.not_bind);
				}

				if (!StringUtil.isNullOrEmpty(personalInfo.telNo)) {
					tvPhone.setText(personalInfo.telNo);
					rlPhone.setClickable(false);
					titlePhone.setEnabled(false);
				}else{
					tvPhone.setText(R.string.not_bind);
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		// Bound platform rows offer unbind and unbound rows offer bind, each inside a
		// MyConfirmDialogUnique whose onAction callback holds the work.
		switch (v.getId()) {
		case R.id.back_layout:
			finish();
			break;
		case R.id.rl_wx:
			if (isWxBinded) {
				new MyConfirmDialogUnique(AccountManageActivity.this, getString(R.string.remove_bind_wx),
						getString(R.string.yes),
						new MyConfirmDialogUnique.OnClickConfirmUniqueListener() {

							@Override
							public void onAction() {
								RequestParams params = new RequestParams();
								// Uses the ID saved by getBindingData. The server replies "1" on
								// success; a null or any other reply is ignored without feedback.
								params.put("bindingID", wxBindingID);
								MineHelper.delThirdBinding(
										AccountManageActivity.this, params,
										new UiContentListener() {

											@Override
											public void getUiContent(
													Object uiContent) {
												if (null != uiContent
														&& ((String) uiContent)
																.equals("1")) {
													ToastUtil.show(
															AccountManageActivity.this,
															"解除成功！");
													isWxBinded = false;
													tvWxName.setText(R.string.not_bind);
													Platform wxPlatform = ShareSDK
															.getPlatform(Wechat.NAME);
													// Also clears ShareSDK's stored WeChat authorisation
													// when one exists.
													if (wxPlatform.isValid()) {
														wxPlatform
																.removeAccount();
													}
													// Reloads the list. With the entry gone, the
													// callback no longer touches the WeChat label or
													// flag, so the values set just above remain.
													getBindingData();
												}
											}
										});
							}
						});
			} else {
				new MyConfirmDialogUnique(AccountManageActivity.this, getString(R.string.bind_wx),
						getString(R.string.yes),
						new MyConfirmDialogUnique.OnClickConfirmUniqueListener() {

							@Override
							public void onAction() {
								Platform wxPlatform = ShareSDK
										.getPlatform(Wechat.NAME);
								// Registers this activity so onComplete receives the result;
								// showUser(null) asks for the profile of the user who authorises.
								wxPlatform.setPlatformActionListener(AccountManageActivity.this);
								wxPlatform.showUser(null);
							}
						});
			}
			break;
		case R.id.rl_sina:
			// Same unbind and bind flow as WeChat, using the Sina Weibo binding ID and platform.
			if (isSinaBinded) {
				new MyConfirmDialogUnique(AccountManageActivity.this, getString(R.string.remove_bind_sina),
						getString(R.string.yes),

						new MyConfirmDialogUnique.OnClickConfirmUniqueListener() {

							@Override
							public void onAction() {
								RequestParams params = new RequestParams();
								params.put("bindingID", sinaBindingID);
								MineHelper.delThirdBinding(
										AccountManageActivity.this, params,
										new UiContentListener() {

											@Override
											public void getUiContent(
													Object uiContent) {
												if (null != uiContent
														&& ((String) uiContent)
																.equals("1")) {
													ToastUtil.show(
															AccountManageActivity.this,
															R.string.remove_bind_success);
													isSinaBinded = false;
													tvSinaName.setText(R.string.not_bind);
													Platform sinaPlatform = ShareSDK
															.getPlatform(SinaWeibo.NAME);
													if (sinaPlatform.isValid()) {
														sinaPlatform
																.removeAccount();
													}
													getBindingData();
												}
											}
										});
							}
						});
			} else {
				new MyConfirmDialogUnique(AccountManageActivity.this, getString(R.string.bind_sina),
						getString(R.string.yes),
						new MyConfirmDialogUnique.OnClickConfirmUniqueListener() {

							@Override
							public void onAction() {
								Platform sinaPlatform = ShareSDK
										.getPlatform(SinaWeibo.NAME);
								sinaPlatform
										.setPlatformActionListener(AccountManageActivity.this);
								sinaPlatform.showUser(null);
							}
						});
			}
			break;
		case R.id.rl_qq:
			// Same flow again for QQ, using QQBindingID and the QQ platform.
			if (isQQBinded) {
				new MyConfirmDialogUnique(AccountManageActivity.this, getString(R.string.remove_bind_qq),
						getString(R.string.yes),
						new MyConfirmDialogUnique.OnClickConfirmUniqueListener() {

							@Override
							public void onAction() {
								RequestParams params = new RequestParams();
								params.put("bindingID", QQBindingID);
								MineHelper
										.delThirdBinding(
												AccountManageActivity.this,
												params,
												new UiContentListener() {

													@Override
													public void getUiContent(
															Object uiContent) {
														if (null != uiContent
																&& ((String) uiContent)
																		.equals("1")) {
															ToastUtil
																	.show(AccountManageActivity.this,
																			R.string.remove_bind_success);
															isQQBinded = false;
															tvQQName.setText(R.string.not_bind);
															Platform QQPlatform = ShareSDK
																	.getPlatform(QQ.NAME);
															if (QQPlatform
																	.isValid()) {
																QQPlatform
																		.removeAccount();
															}
															getBindingData();
														}
													}
												});
							}
						});
			} else {
				new MyConfirmDialogUnique(AccountManageActivity.this, getString(R.string.bind_qq),
						getString(R.string.yes),
						new MyConfirmDialogUnique.OnClickConfirmUniqueListener() {

							@Override
							public void onAction() {
								Platform QQPlatform = ShareSDK
										.getPlatform(QQ.NAME);
								QQPlatform
										.setPlatformActionListener(AccountManageActivity.this);
								QQPlatform.showUser(null);
							}
						});
			}
			break;
		case R.id.rl_email:
			// Both editors get the same is_bind_num extra, and their result arrives in
			// onActivityResult.
			Intent i=new Intent(this, EditEmailActivity.class);
			i.putExtra("is_bind_num", true);
			startActivityForResult(i,BIND_EMAIL_REQUESTCODE);
			break;
		case R.id.rl_phone:
			Intent intent=new Intent(this, EditPhoneActivity.class);
			intent.putExtra("is_bind_num", true);
			startActivityForResult(intent,BIND_PHONE_REQUESTCODE);
			break;
		default:
			break;
		}
	}

	/**
	 * Built as a field while the activity is constructed on the main thread, so every message is
	 * handled there. Messages 1, 2 and 3 come from onComplete for WeChat, Sina and QQ. They show
	 * the HUD and start a thread that downloads the avatar and encodes it as Base64. That thread
	 * posts 11, 22 or 33 with the string, and those cases dismiss the HUD and send the binding.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 3) {
				progressHUD = ProgressHUD.show(AccountManageActivity.this, getString(R.string.is_loading), true,
						false, null);
				// Reads the avatar URL from ShareSDK's local store, which was filled when the
				// profile request completed.
				Platform platform = ShareSDK.getPlatform(QQ.NAME);
				final String userIcon = platform.getDb().getUserIcon();
				new Thread(new Runnable() {
					@Override
					public void run() {
						// The network download runs off the main thread. The result returns
						// through the handler so the HUD and views are touched only on the main
						// thread.
						Bitmap bitmap = ReadImgToBase64.returnBitMap(userIcon);
						String base64 = ReadImgToBase64.bitMapToBase64(bitmap,
								null);
						Message msg = Message.obtain();
						// 33 pairs with 3 and selects the QQ result case below.
						msg.what = 33;
						msg.obj = base64;
						handler.sendMessage(msg);
					}
				}).start();
			} else if (msg.what == 33) {
				if (null != progressHUD) {
					progressHUD.dismiss();
				}
				String base64 = (String) msg.obj;
				Platform platform = ShareSDK.getPlatform(QQ.NAME);
				String access_token = platform.getDb().getToken();
				String nickName = platform.getDb().getUserName();
				String userId = platform.getDb().getUserId();
				// Stays 0 unless the platform store names QQ; 3 is the QQ code also read by
				// getBindingData.
				int source = 0;
				if (QQ.NAME.equals(platform.getDb().getPlatformNname())) {
					source = 3;
				}
				// Posts openID (the platform's user ID), the app userID, nickname, token, Base64
				// avatar and source code. On a reply of "1" a toast shows and the list reloads, so
				// the new nickname and binding ID appear.
				RequestParams params = new RequestParams();
				params.put("openID", userId);
				params.put("userID", userID);
				params.put("nickName", nickName);
				params.put("access_token", access_token);
				params.put("IconStream", base64);
				params.put("nSource", source + "");
				MineHelper.addThirdBinding(AccountManageActivity.this, params,
						new UiContentListener() {

							@Override
							public void getUiContent(Object uiContent) {
								if (null != uiContent
										&& ((String) uiContent).equals("1")) {
									ToastUtil.show(AccountManageActivity.this,
											R.string.bind_success);
									getBindingData();
								}
							}
						});
			} else if (msg.what == 2) {
				progressHUD = ProgressHUD.show(AccountManageActivity.this, getString(R.string.is_loading), true,
						false, null);
				Platform platform = ShareSDK.getPlatform(SinaWeibo.NAME);
				final String userIcon = platform.getDb().getUserIcon();
				new Thread(new Runnable() {
					@Override
					public void run() {
						Bitmap bitmap = ReadImgToBase64.returnBitMap(userIcon);
						String base64 = ReadImgToBase64.bitMapToBase64(bitmap,
								null);
						Message msg = Message.obtain();
						msg.what = 22;
						msg.obj = base64;
						handler.sendMessage(msg);
					}
				}).start();
			} else if (msg.what == 22) {
				// Same as the QQ result case, but for Sina Weibo with source 2.
				if (null != progressHUD) {
					progressHUD.dismiss();
				}
				String base64 = (String) msg.obj;
				Platform platform = ShareSDK.getPlatform(SinaWeibo.NAME);
				String access_token = platform.getDb().getToken();
				String nickName = platform.getDb().getUserName();
				String userId = platform.getDb().getUserId();
				int source = 0;
				if (SinaWeibo.NAME.equals(platform.getDb().getPlatformNname())) {
					source = 2;
				}
				RequestParams params = new RequestParams();
				params.put("openID", userId);
				params.put("userID", userID);
				params.put("nickName", nickName);
				params.put("access_token", access_token);
				params.put("IconStream", base64);
				params.put("nSource", source + "");
				MineHelper.addThirdBinding(AccountManageActivity.this, params,
						new UiContentListener() {

							@Override
							public void getUiContent(Object uiContent) {
								if (null != uiContent
										&& ((String) uiContent).equals("1")) {
									ToastUtil.show(AccountManageActivity.this,
											R.string.bind_success);
									getBindingData();
								}
							}
						});
			} else if (msg.what == 1) {
				progressHUD = ProgressHUD.show(AccountManageActivity.this, getString(R.string.is_loading), true,
						false, null);
				Platform platform = ShareSDK.getPlatform(Wechat.NAME);
				final String userIcon = platform.getDb().getUserIcon();
				new Thread(new Runnable() {
					@Override
					public void run() {
						Bitmap bitmap = ReadImgToBase64.returnBitMap(userIcon);
						String base64 = ReadImgToBase64.bitMapToBase64(bitmap,
								null);
						Message msg = Message.obtain();
						msg.what = 11;
						msg.obj = base64;
						handler.sendMessage(msg);
					}
				}).start();
			} else if (msg.what == 11) {
				// Same as the QQ result case, but for WeChat with source 1.
				if (null != progressHUD) {
					progressHUD.dismiss();
				}
				String base64 = (String) msg.obj;
				Platform platform = ShareSDK.getPlatform(Wechat.NAME);
				String access_token = platform.getDb().getToken();
				String nickName = platform.getDb().getUserName();
				String userId = platform.getDb().getUserId();
				// Only the WeChat case also sends unionid, read from the platform store.
				String unionid = platform.getDb().get("unionid");
				int source = 0;
				if (Wechat.NAME.equals(platform.getDb().getPlatformNname())) {
					source = 1;
				}
				RequestParams params = new RequestParams();
				params.put("openID", userId);
				params.put("unionid", unionid);
				params.put("userID", userID);
				params.put("nickName", nickName);
				params.put("access_token", access_token);
				params.put("IconStream", base64);
				params.put("nSource", source + "");
				MineHelper.addThirdBinding(AccountManageActivity.this, params,
						new UiContentListener() {

							@Override
							public void getUiContent(Object uiContent) {
								if (null != uiContent
										&& ((String) uiContent).equals("1")) {
									ToastUtil.show(AccountManageActivity.this,
											R.string.bind_success);
									getBindingData();
								}
							}
						});
			}
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ShareSDK.stopSDK(this);
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		// Both request codes are 1, so this first branch handles either editor. A cancelled editor
		// changes nothing.
		if (requestCode==BIND_EMAIL_REQUESTCODE&&resultCode==RESULT_OK) {
			getPersonalInfo();
		} else if (requestCode==BIND_PHONE_REQUESTCODE&&resultCode==RESULT_OK) {
			getPersonalInfo();
		} 
	}

	/**
	 * ShareSDK profile callback. It picks the handler code from the platform's stored name so the
	 * rest runs on the handler's thread; platforms other than the three are ignored.
	 */
	@Override
	public void onComplete(Platform platform, int i,
			HashMap<String, Object> hashMap) {
		// 获取资料成功
		if (QQ.NAME.equals(platform.getDb().getPlatformNname())) {
			handler.sendEmptyMessage(3);
		} else if (SinaWeibo.NAME.equals(platform.getDb().getPlatformNname())) {
			handler.sendEmptyMessage(2);
		} else if (Wechat.NAME.equals(platform.getDb().getPlatformNname())) {
			handler.sendEmptyMessage(1);
		}
	}

	/**
	 * Failures are ignored: no message is shown and the binding state stays as it was.
	 */
	@Override
	public void onError(Platform platform, int i, Throwable throwable) {
	}

	/**
	 * A cancelled authorisation is likewise ignored and the row stays unbound.
	 */
	@Override
	public void onCancel(Platform platform, int i) {
	}
}
