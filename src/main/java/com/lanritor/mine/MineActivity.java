/*
 * Shows the user's tab: avatar, nickname, credit total, a daily sign-in button, a changeable
 * background picture and rows that open other screens. onCreate builds per-user preference keys
 * from the stored userID and wires the views in initView. It then fires two requests. getData
 * loads the profile and caches credits, experience and the avatar URL under those keys.
 * checkIsSigned sets the sign-in icons and the isSigned flag. onResume redisplays the cached
 * credit total, so a value written while away shows on return. Background pictures come back
 * through onActivityResult and are saved under the shared "my_theme" key.
 */
package com.lanritor.mine;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanritor.BaseActivity;
import com.lanritor.R;
import com.lanritor.bean.Person;
import com.lanritor.bean.UpdateCreditsResult;
import com.lanritor.customview.MyConfirmDialogTwo;
import com.lanritor.customview.SelectPicPopupWindow;
import com.lanritor.helper.MineHelper;
import com.lanritor.helper.NetHelper;
import com.lanritor.helper.PhotoHelper;
import com.lanritor.inter.GetPhotoListener;
import com.lanritor.inter.UiContentListener;
import com.lanritor.plan.CalendarPlanActivity;
import com.lanritor.util.CircleBitmapDisplayer;
import com.lanritor.util.FileUtil;
import com.lanritor.util.PhotoUtil;
import com.lanritor.util.PreferenceUtil;
import com.lanritor.util.PromptManager;
import com.lanritor.util.ReadImgToBase64;
import com.lanritor.util.StringUtil;
import com.lanritor.util.ToastUtil;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;

/**
 *         我的tab界面
 */
public class MineActivity extends BaseActivity implements View.OnClickListener {
	private TextView tvAddPoint, tvBonusPoint, nickName;
	private Animation animation, sininOutAnim, sininedInAnim;
	private ImageView ivSignin, ivSignined;
	private LinearLayout llIntegralDetail;
	private String userID;
	private RelativeLayout rlMyInstruc, rlMyReport, rlMyTopic, rlMyQa,
			rlMyPlan, rlMyWeb, rlMyQrCode, rlSetting;
	/**
	 * pic_path is the absolute path of the current background picture. pic_name holds only the
	 * file name that PhotoHelper reports for a camera shot; onActivityResult joins it with
	 * PhotoHelper.PIC_SAVE_PATH.
	 */
	private String pic_path, pic_name;
	private ImageView ivBg, touxiang;
	private SelectPicPopupWindow picPopupWindow;
	private boolean isPopShow = false;
	private String imgURL;
	protected static final int MINE_TO_PERSONAL_REQUESTCODE = 7;// 个人信息activity请求码
	/**
	 * Used for both the personal info screen and the settings screen. onActivityResult closes this
	 * activity on RESULT_OK and reloads the profile on result code 666, whichever of the two
	 * returned.
	 */
	private static final int MINE_REQUESTCODE = 6;// 我的界面activity请求码
	private PhotoHelper photoHelper;
	/**
	 * Scaled bitmap set by scaleImage and read by sendData for the avatar upload.
	 */
	private Bitmap photo;
	private ImageLoader mImageLoader;// ImageLoader的实例
	/**
	 * cOption draws avatars through CircleBitmapDisplayer in ARGB_8888. The background uses
	 * options below, which keeps a lighter RGB_565 bitmap and shows ic_error when loading fails.
	 */
	private DisplayImageOptions cOption;
	/**
	 * These keys are suffixed with the userID so each account keeps its own cached values; for
	 * example, userID "42" gives "head_icon_url42".
	 */
	private String urlKey;// 头像URL的存储键
	private String creditsKey;// 积分的存储键
	private String experienceKey;// 经验值的存储键
	/**
	 * Credit total shown in tvBonusPoint; the add-point animation's end listener writes it into
	 * the view, so it must be set before that animation starts.
	 */
	private String totalPoint;
	/**
	 * Blocks repeated sign-in requests. Set when the server reports today as done, after a
	 * successful sign-in, or when there is no network.
	 */
	private boolean isSigned = false;// 今天是否签到的标志位
	private DisplayImageOptions options;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mine);
		mImageLoader = ImageLoader.getInstance();
		cOption = new DisplayImageOptions.Builder().cacheInMemory(true)
				.cacheOnDisc(true).bitmapConfig(Bitmap.Config.ARGB_8888)
				.displayer(new CircleBitmapDisplayer()).build();
		options = new DisplayImageOptions.Builder()
		.showImageOnFail(R.drawable.ic_error)
		.cacheInMemory(true).cacheOnDisc(true)
		.bitmapConfig(Bitmap.Config.RGB_565).build();
		// The keys must exist before initView, which reads urlKey to show the cached avatar, and
		// before getData, whose callback writes under them.
		userID = PreferenceUtil.getUserStr(MineActivity.this, "user", "userID");
		urlKey = "head_icon_url" + userID;
		creditsKey = "credits_value" + userID;
		experienceKey = "experience_value" + userID;
		setSwipeBackEnable(false);
		/**
		 * 初始化界面
		 */
		initView();
		getData();// 请求网络数据的方法
		/**
		 * 检查今天是否签到
		 */
		checkIsSigned();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reloads the cached credits each time the screen comes back. This relies on initView
		// having already created tvBonusPoint in onCreate.
		totalPoint = PreferenceUtil.getDefStr(MineActivity.this,
				creditsKey);
		tvBonusPoint.setText(totalPoint);
	}

	private void checkIsSigned() {
		// With no network the day is treated as signed and the signed icon is shown, so sign-in
		// taps do nothing. Otherwise the server is asked with the same sCode used for sign-in, and
		// a reply of "1" means already signed. A null reply leaves the icons as the layout set
		// them and isSigned false.
		if (!NetHelper.checkNetState(MineActivity.this)) {
			// 无网络的情况，默认什么都不让做了
			isSigned = true;
			ivSignin.setVisibility(View.GONE);
			ivSignined.setVisibility(View.VISIBLE);
		} else {
			RequestParams params = new RequestParams();
			params.put("sCode", "10001");
			params.put("userID", PreferenceUtil.getUserStr(MineActivity.this,
					"user", "userID"));
			MineHelper.checkIsDone(MineActivity.this, params,
					new UiContentListener() {

						@Override
						public void getUiContent(Object uiContent) {
							// 检查今天是否签到
							if (uiContent != null) {
								String isDone = (String) uiContent;
								if ("1".equals(isDone)) {
									// 已经签过到
									isSigned = true;
									ivSignin.setVisibility(View.GONE);
									ivSignined.setVisibility(View.VISIBLE);
								} else {
									ivSignin.setVisibility(View.VISIBLE);
									ivSignined.setVisibility(View.GONE);
								}
							}
						}
					});
		}

	}

	/**
	 * 初始化界面方法
	 */
	private void initView() {
		photoHelper = new PhotoHelper();
		// The picker popup dismisses itself and then opens either the gallery or the camera.
		// onActivityResult handles request code 2 as a gallery pick and 1 as a camera shot.
		picPopupWindow = new SelectPicPopupWindow(MineActivity.this,
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						picPopupWindow.dismiss();
						switch (v.getId()) {
						case R.id.btn_pick_photo:// 从相册选择
							photoHelper.scanGallery(MineActivity.this);
							break;

						case R.id.btn_take_photo:// 拍照
							photoHelper.getPhoto(MineActivity.this,
									new GetPhotoListener() {

										@Override
										public void onClick(String path) {
											// Only the file name is kept here; the full path is
											// rebuilt when the camera returns.
											pic_name = path;
										}
									});

							break;
						default:
							break;
						}
					}
				});

		// 积分详情
		llIntegralDetail = (LinearLayout) findViewById(R.id.ll_integral_detail);
		llIntegralDetail.setOnClickListener(this);
		// 积分文本控件
		tvBonusPoint = (TextView) findViewById(R.id.tv_bonus_point);
		tvAddPoint = (TextView) findViewById(R.id.tv_add_point);
		// 签到，已签到
		ivSignin = (ImageView) findViewById(R.id.iv_signin);
		ivSignined = (ImageView) findViewById(R.id.iv_signined);
		ivSignin.setOnClickListener(this);
		//积分增加时的动画
		animation = AnimationUtils.loadAnimation(this, R.anim.add_point_anim);
		// When the floating "+credits" animation ends, the total label switches to the new
		// totalPoint.
		animation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				tvBonusPoint.setText(totalPoint);// 动画结束后显示总积分
			}
		});
		sininOutAnim = AnimationUtils.loadAnimation(this,
				R.anim.sinin_out_anim);
		sininedInAnim = AnimationUtils.loadAnimation(this,
				R.anim.signin_in_anim);
		// After the sign-in icon animates out, it is hidden and the signed icon is shown and
		// animated in.
		sininOutAnim.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				ivSignin.setVisibility(View.GONE);
				ivSignined.setVisibility(View.VISIBLE);
				ivSignined.startAnimation(sininedInAnim);
			}
		});

		// 我的指令
		rlMyInstruc = (RelativeLayout) findViewById(R.id.rl_my_instruc);
		rlMyInstruc.setOnClickListener(this);
		// 我的报告
		rlMyReport = (RelativeLayout) findViewById(R.id.rl_my_report);
		rlMyReport.setOnClickListener(this);
		// 我的话题
		rlMyTopic = (RelativeLayout) findViewById(R.id.rl_my_topic);
		rlMyTopic.setOnClickListener(this);
		// 我的问答
		rlMyQa = (RelativeLayout) findViewById(R.id.rl_my_qa);
		rlMyQa.setOnClickListener(this);
		// 实验计划
		rlMyPlan = (RelativeLayout) findViewById(R.id.rl_my_plan);
		rlMyPlan.setOnClickListener(this);
		// 网站
		rlMyWeb = (RelativeLayout) findViewById(R.id.rl_my_web);
		rlMyWeb.setOnClickListener(this);
		// 我的二维码
		rlMyQrCode = (RelativeLayout) findViewById(R.id.rl_my_qrcode);
		rlMyQrCode.setOnClickListener(this);
		// 设置
		rlSetting = (RelativeLayout) findViewById(R.id.rl_settting);
		rlSetting.setOnClickListener(this);
		// 换主题
		ivBg = (ImageView) findViewById(R.id.iv_bg);

		if (!StringUtil
				.isNullOrEmpty(PreferenceUtil.getDefStr(MineActivity.this,
						"my_theme"))) {
			pic_path = PreferenceUtil.getDefStr(MineActivity.this,
					"my_theme");
			mImageLoader.displayImage("file://"+pic_path, ivBg, options);
		}
		ivBg.setOnClickListener(new View.OnClickListener() {

			/**
			 * 换掉背景图片
			 */
			@Override
			public void onClick(View v) {

				// The user confirms first, then the picker popup is shown at the bottom of the
				// root layout.
				new MyConfirmDialogTwo(MineActivity.this,
						getString(R.string.change_theme_confirm),
						getString(R.string.yes),
						new MyConfirmDialogTwo.OnClickConfirmListenerTwo() {

							@Override
							public void onActionTwo() {
								picPopupWindow
										.showAtLocation(
												(View) findViewById(R.id.layout),
												Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);

							}
						});
			}
		});
		touxiang = (ImageView) findViewById(R.id.iv_user_icon);
		nickName = (TextView) findViewById(R.id.tv_nickname);
		// Shows the avatar from ImageLoader's disc cache file for the stored URL, so a picture
		// appears before getData replies. The nickname comes from the saved user preferences.
		String headUrl = PreferenceUtil.getDefStr(MineActivity.this, urlKey);
		if (!TextUtils.isEmpty(headUrl)) {
			String path = mImageLoader.getDiscCache().get(headUrl).getPath();
			mImageLoader.displayImage("file://" + path, touxiang, cOption);
			nickName.setText(PreferenceUtil.getUserStr(MineActivity.this,
					"user", "username"));
		}
		touxiang.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MineActivity.this,
						PersonalInfoActivity.class);
				startActivityForResult(intent, MINE_REQUESTCODE);
			}
		});
	}
	
	private String getFilePathFromUri(Uri uri) {
		String filePath = uri.toString();
		if (!TextUtils.isEmpty(filePath) && filePath.startsWith("file:")) {
			filePath = filePath.substring(7);
			return filePath;
		} else {
			filePath = FileUtil.queryDataPath(this, uri);
			return filePath;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		if (requestCode == 1) {// 拍照
			if (resultCode == Activity.RESULT_OK) {
				// Asks the media scanner to index the new photo. The photo is then saved as the
				// theme path and shown as the background.
				photoHelper.freshMediaScanner2(MineActivity.this, pic_name);
				pic_path = new File(PhotoHelper.PIC_SAVE_PATH, pic_name)
						.getAbsolutePath();
				PreferenceUtil.putDefStr(MineActivity.this, "my_theme",
						pic_path);
				mImageLoader.displayImage("file://" + pic_path, ivBg,
						options);
			} else

			{
				return;
			}
		} else if (requestCode == 2) {// 从相册选择
			if (resultCode == Activity.RESULT_OK) {
				// data is read only on RESULT_OK, since a cancelled pick need not carry an intent.
				Uri uri = data.getData();
				//举个例子：uri->content://media//external/images/20
				//需要将uri解析成图片的真实路径，调用下面的方法
				String path = getFilePathFromUri(uri);
				if (path == null) {
					return;
				}
				pic_path = path;
					PreferenceUtil.putDefStr(MineActivity.this,
							"my_theme", pic_path);
					mImageLoader.displayImage("file://" + pic_path, ivBg,
							options);
			} else {
				return;
			}
		} else if (requestCode == MINE_REQUESTCODE && resultCode == Activity.RESULT_OK) {
			// RESULT_OK from personal info or settings closes this screen.
			finish();
		} else if (requestCode == MINE_REQUESTCODE && resultCode == 666) {
			// Code 666 means profile data changed, so it is reloaded to refresh the avatar,
			// nickname and credits.
			getData();
		}

	}

	/**
	 * 将原图片缩放到合适大小
	 */
	private void scaleImage() {
		// Scales the picture at pic_path, blurs it and sets it as the background. If scaling
		// yields null, a failure toast is shown instead.
		photo = PhotoUtil.scaleDiaryImage(pic_path);
		if (photo != null) {
			Drawable drawable = PhotoUtil.BlurImages(photo, this);
			ivBg.setBackgroundDrawable(drawable);
		} else {
			ToastUtil.show(this, R.string.scale_photo_fail);
		}
	}

	/**
	 * 上传头像
	 */
	private void uploadIcon() {
		// Asks for confirmation; only the positive button calls sendData.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("上传");
		builder.setMessage("确定上传头像？");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				sendData();
			}
		});
		builder.setNegativeButton("取消", null);
		builder.show();
	}

	/**
	 * 上传头像的bitmap
	 */
	private void sendData() {
		RequestParams params = new RequestParams();
		params.put("userID", PreferenceUtil.getUserStr(MineActivity.this,
				"user", "userID"));
		// Sends the scaled photo as Base64. Any non-null reply triggers getData, so the new avatar
		// URL and credits are fetched and cached.
		params.put("iconStream", ReadImgToBase64.bitMapToBase64(photo, null));
		MineHelper.uploadIcon(MineActivity.this, params,
				new UiContentListener() {

					@Override
					public void getUiContent(Object uiContent) {
						if (uiContent != null) {
							getData();// 请求数据刷新界面
						}
					}
				});

	}

	private void getData() {
		RequestParams params = new RequestParams();
		// nSource is stored as an int and concatenated with "" to send it as a string parameter.
		params.put("nSource", PreferenceUtil.getUserInt(MineActivity.this,
				"user", "nSource") + "");
		params.put("userID", PreferenceUtil.getUserStr(MineActivity.this,
				"user", "userID"));
		MineHelper.getTouXiang(MineActivity.this, params,
				new UiContentListener() {

					@Override
					public void getUiContent(Object uiContent) {
						if (uiContent != null) {
							Person person = (Person) uiContent;
							String headUrl = person.getIcon();
							String credits = person.getCredits();
							String experience = person.getExperience();
							// Caches credits, experience and the avatar URL under the per-user
							// keys. onResume and initView read these on later visits.
							PreferenceUtil.putDefStr(MineActivity.this,
									creditsKey, credits);
							PreferenceUtil.putDefStr(MineActivity.this,
									experienceKey, experience);
							tvBonusPoint.setText(credits);
							PreferenceUtil.putDefStr(MineActivity.this, urlKey,
									headUrl);

							if (!StringUtil.isNullOrEmpty(person.getIcon())) {
								mImageLoader.displayImage(headUrl, touxiang,
										cOption);
							} else {
								mImageLoader.displayImage(
										"drawable://"
												+ R.drawable.ic_default_icon,
										touxiang, cOption);
							}
							nickName.setText(person.getNickName());

						}
					}
				});
	}

	@Override
	public void onBackPressed() {
		// Back does not simply close this tab; it shows the exit prompt instead.
		PromptManager.showExitSystem(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_integral_detail:
			//积分商城
			Intent intent = new Intent(MineActivity.this,
					IntegralMallActivity.class);
			startActivity(intent);
			break;
		case R.id.iv_signin://签到
			// Taps are ignored once isSigned is true.
			if (!isSigned) {
				// 没有签过到
				RequestParams params = new RequestParams();
				params.put("sCode", "10001");
				params.put("userID",
						PreferenceUtil.getUserStr(MineActivity.this, "user",
								"userID"));
				MineHelper.updateCredits(MineActivity.this, params,
						new UiContentListener() {

							@Override
							public void getUiContent(Object uiContent) {
								if (uiContent != null) {
									// On success, both totals are cached and totalPoint is set
									// before the animations start, so the end listener shows the
									// new total. tvAddPoint briefly shows the credits just earned.
									isSigned = true;
									UpdateCreditsResult result = (UpdateCreditsResult) uiContent;

									PreferenceUtil.putDefStr(MineActivity.this,
											creditsKey,
											result.getTotalCredits());
									PreferenceUtil.putDefStr(MineActivity.this,
											experienceKey,
											result.getTotalExperience());
									totalPoint = result.getTotalCredits();
									ivSignin.startAnimation(sininOutAnim);
									tvAddPoint.setText(result.getCredits());
									tvAddPoint.setVisibility(View.VISIBLE);
									tvAddPoint.startAnimation(animation);
									Handler handler = new Handler();
									Runnable runnable = new Runnable() {
										@Override
										public void run() {
											tvAddPoint
													.setVisibility(View.GONE);
										}
									};
									// Hides the earned-credits label one second (1000 ms) after
									// the sign-in succeeds.
									handler.postDelayed(runnable, 1000);
								}
							}
						});
			}
			break;

		case R.id.rl_my_instruc:
			// 我的指令
			intent = new Intent(MineActivity.this, MyInstrucActivity.class);
			startActivity(intent);
			break;

		case R.id.rl_my_report:
			// 我的报告
			intent = new Intent(MineActivity.this, MyPDFListActivity.class);
			startActivity(intent);
			break;
		case R.id.rl_my_topic:
			// 我的话题
			intent = new Intent(MineActivity.this, MyTopicActivity.class);
			startActivity(intent);
			break;
		case R.id.rl_my_qa:
			// 我的问答
			intent = new Intent(MineActivity.this, MyQAActivity.class);
			startActivity(intent);
			break;
		case R.id.rl_my_web:
			// Opens the portal site in an external viewer through ACTION_VIEW.
			intent = new Intent();
			intent.setAction(Intent.ACTION_VIEW);
			Uri content_url = Uri.parse("http://labportal.example");
			intent.setData(content_url);
			startActivity(intent);
			break;
		case R.id.rl_my_plan:
			// 实验计划表
			intent = new Intent(MineActivity.this, CalendarPlanActivity.class);
			startActivity(intent);
			break;
		case R.id.rl_my_qrcode:
			// 我的二维码
			intent = new Intent(MineActivity.this, MyQrCodeNewActivity.class);
			startActivity(intent);
			break;
		case R.id.rl_settting:
			// 设置
			intent = new Intent(MineActivity.this, SettingActivity.class);
			// Settings is started for a result, like personal info, so its RESULT_OK or 666
			// reaches onActivityResult.
			startActivityForResult(intent, MINE_REQUESTCODE);
			break;

		default:
			break;
		}

	}

}
