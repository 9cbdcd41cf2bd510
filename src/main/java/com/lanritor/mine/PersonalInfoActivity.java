/*
 * Shows the signed-in user's profile, lets them replace the avatar, opens a separate editor screen
 * for each profile field, and signs them out. Every onResume calls getData, which loads the
 * avatar; its callback calls getData2, which loads the profile, and fillData then copies the
 * returned IDs into fields and the names into the views. Those cached IDs are what the editor
 * screens receive as extras. An avatar change runs from the popup through onActivityResult and
 * scaleImage to sendData, and a successful upload calls getData again so the new picture and
 * profile are reloaded.
 */
package com.lanritor.mine;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import com.lanritor.BaseActivity;
import com.lanritor.R;
import com.lanritor.bean.Person;
import com.lanritor.bean.PersonalInfo;
import com.lanritor.customview.MyConfirmDialogUnique;
import com.lanritor.customview.SelectPicPopupWindow;
import com.lanritor.helper.MineHelper;
import com.lanritor.helper.PhotoHelper;
import com.lanritor.inter.GetPhotoListener;
import com.lanritor.inter.UiContentListener;
import com.lanritor.login.LoginActivity;
import com.lanritor.util.CircleBitmapDisplayer;
import com.lanritor.util.FileUtil;
import com.lanritor.util.PhotoUtil;
import com.lanritor.util.PreferenceUtil;
import com.lanritor.util.ReadImgToBase64;
import com.lanritor.util.StringUtil;
import com.lanritor.util.ToastUtil;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.io.File;

/**
 * @ClassName: PersonalInfoActivity.java
 * @Description: 个人信息界面
 */
public class PersonalInfoActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Result code reported when the user leaves with the back row or the back key, so the caller
	 * can tell it apart from Activity.RESULT_OK, which is set after signing out.
	 */
	public static final int BACK_RESULTCODE = 666;

	/**
	 * File name handed back by the PhotoHelper.getPhoto listener; onActivityResult resolves it
	 * against PhotoHelper.PIC_SAVE_PATH when request code 1 returns.
	 */
	private String pic_name;
	/**
	 * Absolute path of the chosen or captured image, set in onActivityResult and read by
	 * scaleImage.
	 */
	private String pic_path;
	private PhotoHelper photoHelper;
	/**
	 * Scaled bitmap produced by scaleImage; sendData encodes it only when it is non-null.
	 */
	private Bitmap photo;

	private RelativeLayout rlBack;
	private RelativeLayout rlUserIcon;
	private RelativeLayout rlEditNickname;
	private RelativeLayout rlEditTitle;
	private RelativeLayout rlEditEmail;
	private RelativeLayout rlEditProf;
	private RelativeLayout rlEditEdu;
	private RelativeLayout rlEditSchool;
	private RelativeLayout rlEditPhone;
	private RelativeLayout rlEditLocation;

	private ImageView ivIcon;
	private TextView tvTitlename;
	private TextView tvNickname;
	
	private TextView tvEmail;
	private TextView tvProfessional;
	private TextView tvEducation;
	private TextView tvSchool;
	private TextView tvPhone;
	private TextView tvLocation;

	private Button btnQuit;

	private ImageLoader mImageLoader;
	private DisplayImageOptions cOption;

	private SelectPicPopupWindow picPopupWindow;

	/**
	 * Login source read once in onCreate; initView enables nickname editing only when it is 0.
	 * getData reads the preference again on each call instead of using this field.
	 */
	private int nSoucrce;

	/**
	 * These six IDs stay null until the first profile response reaches fillData, so tapping a row
	 * before then passes null extras.
	 */
	private String titleID;
	private String educationID;
	private String provinceID;
	private String cityId;
	private String majorID;
	private String collegeID;

	private PersonalInfo personalInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_personal_info);

		// Must run before initView, which reads nSoucrce to decide whether the nickname row is
		// clickable.
		nSoucrce = PreferenceUtil.getUserInt(PersonalInfoActivity.this, "user", "nSource");
		initView();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reloading on every resume makes changes saved in the editor screens appear when the user
		// comes back here.
		getData();
	}

	private void initView() {
		mImageLoader = ImageLoader.getInstance();
		// Avatars are cached in memory and on disk and drawn through CircleBitmapDisplayer as a
		// circle.
		cOption = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisc(true)
				.bitmapConfig(Bitmap.Config.ARGB_8888)
				.displayer(new CircleBitmapDisplayer()).build();
		photoHelper = new PhotoHelper();
		picPopupWindow = new SelectPicPopupWindow(this, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The popup is dismissed first, so either choice starts from a closed popup.
				picPopupWindow.dismiss();
				switch (v.getId()) {
				case R.id.btn_pick_photo:// 从相册中选择
					photoHelper.scanGallery(PersonalInfoActivity.this);
					break;
				case R.id.btn_take_photo:// 拍照
					// Only the file name arrives here; the captured image itself is handled later
					// in onActivityResult under request code 1.
					photoHelper.getPhoto(PersonalInfoActivity.this, new GetPhotoListener() {
						@Override
						public void onClick(String mediaPaths) {
							pic_name = mediaPaths;// 获取文件路径
						}
					});
					break;
				}
			}
		});

		rlBack = (RelativeLayout) findViewById(R.id.back_layout);
		rlBack.setOnClickListener(this);
		btnQuit = (Button) findViewById(R.id.btn_quit);
		btnQuit.setOnClickListener(this);
		rlUserIcon = (RelativeLayout) findViewById(R.id.rl_user_icon);
		rlUserIcon.setOnClickListener(this);
		ivIcon = (ImageView) findViewById(R.id.iv_user_icon);
		rlEditNickname = (RelativeLayout) findViewById(R.id.rl_edit_nickname);
		ImageView ivToEdit2 = (ImageView) findViewById(R.id.iv_to_edit2);
		// Without a click listener on the nickname row, third-party logins (nSource not 0) cannot
		// open the nickname editor at all, and the arrow icon is only hidden.
		if (nSoucrce == 0) {// 如果是普通登录,则可更改昵称
			ivToEdit2.setVisibility(View.VISIBLE);
			rlEditNickname.setOnClickListener(this);
		} else {// 如果是第三方(qq，微信，微博)则不可更改昵称
			ivToEdit2.setVisibility(View.INVISIBLE);
		}

		rlEditEmail = (RelativeLayout) findViewById(R.id.rl_edit_email);
		rlEditEmail.setOnClickListener(this);

		rlEditProf = (RelativeLayout) findViewById(R.id.rl_edit_professional);
		rlEditProf.setOnClickListener(this);
		rlEditEdu = (RelativeLayout) findViewById(R.id.rl_edit_education);
		rlEditEdu.setOnClickListener(this);
		rlEditSchool = (RelativeLayout) findViewById(R.id.rl_edit_school);
		rlEditSchool.setOnClickListener(this);
		rlEditPhone = (RelativeLayout) findViewById(R.id.rl_edit_phone);
		rlEditPhone.setOnClickListener(this);
		rlEditLocation = (RelativeLayout) findViewById(R.id.rl_edit_location);
		rlEditLocation.setOnClickListener(this);

		tvNickname = (TextView) findViewById(R.id.tv_nickname);
		tvEmail = (TextView) findViewById(R.id.tv_email);
		tvProfessional = (TextView) findViewById(R.id.tv_professional);
		tvEducation = (TextView) findViewById(R.id.tv_education);
		tvSchool = (TextView) findViewById(R.id.tv_school);
		tvPhone = (TextView) findViewById(R.id.tv_phone);
		tvLocation = (TextView) findViewById(R.id.tv_location);
		rlEditTitle = (RelativeLayout) findViewById(R.id.rl_edit_titlename);
		rlEditTitle.setOnClickListener(this);
		tvTitlename = (TextView) findViewById(R.id.tv_titlename);
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_layout:
			setResult(BACK_RESULTCODE);
			finish();
			break;
		case R.id.rl_user_icon:
			// Shows the camera/gallery chooser anchored at the bottom centre of sc_layout.
			picPopupWindow.showAtLocation((View) findViewById(R.id.sc_layout),
					Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			break;
		case R.id.rl_edit_nickname:
			Intent toEditName = new Intent(PersonalInfoActivity.this, EditNicknameActivity.class);
			// Sends the nickname currently shown on screen as the "nickname" extra, not the value
			// held in personalInfo.
			String nicknameStr = tvNickname.getText().toString();
			toEditName.putExtra("nickname", nicknameStr);
			startActivity(toEditName);
			break;
		case R.id.rl_edit_email:
			Intent toEditEmail = new Intent(PersonalInfoActivity.this, EditEmailActivity.class);
			String emailStr = tvEmail.getText().toString();
			toEditEmail.putExtra("email", emailStr);
			startActivity(toEditEmail);
			break;
		
		case R.id.rl_edit_professional:
			Intent toEditMajor = new Intent(PersonalInfoActivity.this, EditMajorActivity.class);
			toEditMajor.putExtra("majorID", majorID);
			startActivity(toEditMajor);
			break;
		case R.id.rl_edit_education:
			// 修改教育水平
			Intent toEditEducation = new Intent(PersonalInfoActivity.this, EditEducationActivity.class);
			toEditEducation.putExtra("educationID", educationID);
			startActivity(toEditEducation);
			break;
		case R.id.rl_edit_titlename:
			Intent toEditTitle = new Intent(PersonalInfoActivity.this, EditTitleActivity.class);
			toEditTitle.putExtra("titleID", titleID);
			startActivity(toEditTitle);
			break;
		case R.id.rl_edit_location:
			// 修改地区
			Intent toEditLocation = new Intent(PersonalInfoActivity.this, EditLoactionOneActivity.class);
			toEditLocation.putExtra("provinceID", provinceID);
			toEditLocation.putExtra("cityId", cityId);
			startActivity(toEditLocation);
			break;
		case R.id.rl_edit_school:
			// A school is chosen within a city, so a null or empty cityId shows a toast and
			// returns without opening the school editor.
			if (TextUtils.isEmpty(cityId)) {
				ToastUtil.show(PersonalInfoActivity.this,
						R.string.choose_location_first);
				return;
			}
			// 修改学校
			Intent toEditSchool = new Intent(PersonalInfoActivity.this,
					EditSchoolActivity.class);
			toEditSchool.putExtra("cityId", cityId);
			toEditSchool.putExtra("collegeID", collegeID);
			startActivity(toEditSchool);
			break;
		case R.id.rl_edit_phone:
			// 修改电话
			String phoneStr = tvPhone.getText().toString();
			Intent toEditPhone = new Intent(PersonalInfoActivity.this,
					EditPhoneActivity.class);
			toEditPhone.putExtra("phone", phoneStr);
			startActivity(toEditPhone);
			break;
		case R.id.btn_quit:
			// 退出
			quitDialog();
			break;
		default:
			break;
		}
	}

	/**
	 * @Title: quitDialog
	 * @Description: 退出对话框
	 * @return: void
	 */
	private void quitDialog() {
		new MyConfirmDialogUnique(PersonalInfoActivity.this, getString(R.string.exit_account_confirm), getString(R.string.yes),
				new MyConfirmDialogUnique.OnClickConfirmUniqueListener() {
					@Override
					public void onAction() {
						// A stored non-empty "pwd" is treated as a manual login, and userID,
						// username and pwd are cleared. Otherwise each of the three ShareSDK
						// platforms is checked and its account is removed only if it is valid;
						// userID and username are then cleared and nSource is reset to 0.
						if (!StringUtil.isNullOrEmpty(PreferenceUtil.getUserStr(PersonalInfoActivity.this, "user", "pwd"))) {// 手动登录
							PreferenceUtil.putUserStr(PersonalInfoActivity.this, "user", "userID", "");
							PreferenceUtil.putUserStr(PersonalInfoActivity.this, "user", "username", "");
							PreferenceUtil.putUserStr(PersonalInfoActivity.this, "user", "pwd", "");
						} else {// 第三方登录
							Platform qq = ShareSDK.getPlatform(QQ.NAME);
							Platform sina = ShareSDK.getPlatform(SinaWeibo.NAME);
							Platform wx = ShareSDK.getPlatform(Wechat.NAME);
							if (qq.isValid()) {
								qq.removeAccount();
							}
							if (sina.isValid()) {
								sina.removeAccount();
							}
							if (wx.isValid()) {
								wx.removeAccount();
							}

							PreferenceUtil.putUserStr(PersonalInfoActivity.this, "user", "userID", "");
							PreferenceUtil.putUserStr(PersonalInfoActivity.this, "user", "username", "");
							PreferenceUtil.putUserInt(PersonalInfoActivity.this, "user", "nSource", 0);// 登出时将来源类型置为普通登录类型
						}

						// Both branches end the same way: analytics sign-off, the login screen is
						// started, Activity.RESULT_OK is set and this screen closes.
						MobclickAgent.onProfileSignOff();// 友盟登出
						Intent goLogin = new Intent(PersonalInfoActivity.this, LoginActivity.class);
						startActivity(goLogin);
						setResult(Activity.RESULT_OK);
						finish();
					}
				});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 1 is the camera. An empty pic_name means the getPhoto listener never
		// supplied a name, so the user is asked to take the photo again.
		if (requestCode == 1) {// 拍照返回的图片
			if (resultCode == Activity.RESULT_OK) {// 照片正确返回
				if (TextUtils.isEmpty(pic_name)) {
					ToastUtil.show(this, R.string.take_photo_again);
					return;
				} else {
					// 刷新媒体库并上传服务器
					photoHelper.freshMediaScanner2(this, pic_name);
					pic_path = new File(PhotoHelper.PIC_SAVE_PATH, pic_name).getAbsolutePath();
					scaleImage();// 获得缩略图，回传服务器
				}
			}
		} else if (requestCode == 2) {// 扫描图库返回的图片
			if (resultCode == Activity.RESULT_OK) {// 照片正确返回
				Uri uri = data.getData();
				pic_path = getFilePathFromUri(uri);
				scaleImage();// 获得缩略图，回传服务器
			}
		}
	}

	/**
	 * @param uri
	 * @return
	 * @Title: getFilePathFromUri
	 * @Description: 将手机返回的Uri转换为具体的文件路径
	 * @return: String
	 */
	private String getFilePathFromUri(Uri uri) {
		String pic_path = uri.toString();
		if (TextUtils.isEmpty(pic_path) || !pic_path.startsWith("file:")) { // 如果URI不符合file:协议
			pic_path = FileUtil.queryDataPath(this, uri);
		} else {
			pic_path = pic_path.substring(7);
		}
		return pic_path;
	}

	/**
	 * @Title: scaleImage
	 * @Description: 缩放图片
	 * @return: void
	 */
	private void scaleImage() {
		// A null result from PhotoUtil.scaleDiaryImage means scaling failed; only a toast is shown
		// and nothing is uploaded.
		photo = PhotoUtil.scaleDiaryImage(pic_path);
		if (photo != null) {// 返回的图片不为空
			sendData();// 执行上传图片
		} else {// 照片缩放失败
			ToastUtil.show(PersonalInfoActivity.this, R.string.scale_photo_fail);
		}

	}

	
	
	/**
	 * @Title: sendData
	 * @Description: 发送头像修改请求
	 * @return: void
	 */
	private void sendData() {
		RequestParams params = new RequestParams();
		params.put("userID", PreferenceUtil.getUserStr(PersonalInfoActivity.this, "user", "userID"));
		// The avatar is sent as a Base64 string under "iconStream" together with the stored
		// userID.
		params.put("iconStream", ReadImgToBase64.bitMapToBase64(photo, null));
		MineHelper.uploadIcon(PersonalInfoActivity.this, params, new UiContentListener() {
			
			@Override
			public void getUiContent(Object uiContent) {
				// On a non-null upload result, editIMUser is sent the same userID and its reply is
				// ignored, then getData reloads the avatar and profile. A null result leaves the
				// screen unchanged.
				if (uiContent != null) {
					RequestParams params = new RequestParams();
					params.put("userID", PreferenceUtil.getUserStr(PersonalInfoActivity.this, "user", "userID"));
					MineHelper.editIMUser(PersonalInfoActivity.this, params,  new UiContentListener() {
						
						@Override
						public void getUiContent(Object uiContent) {
						}
					});
					//若头像修改成功，刷新图片
					getData();
				} 
			}
		});
	}

	/**
	 * @Title: getData
	 * @Description: 获取头像
	 * @return: void
	 */
	private void getData() {
		RequestParams params = new RequestParams();
		// The int source is turned into a string by appending "", so 0 is sent as "0".
		params.put("nSource", PreferenceUtil.getUserInt(
				PersonalInfoActivity.this, "user", "nSource") + "");
		params.put("userID",
				PreferenceUtil.getUserStr(PersonalInfoActivity.this, "user",
						"userID"));
		MineHelper.getTouXiang(PersonalInfoActivity.this, params,
				new UiContentListener() {
					@Override
					public void getUiContent(Object uiContent) {
						// getData2 is called before the null check, so the profile text is
						// refreshed even when the avatar lookup returns null.
						getData2();
						if (uiContent != null) {
							Person person = (Person) uiContent;
							if (!StringUtil.isNullOrEmpty(person.getIcon())) {
								mImageLoader.displayImage(person.getIcon(),
										ivIcon, cOption);
							} else {
								mImageLoader.displayImage(
										"drawable://2130838156",
										ivIcon, cOption);
							}
						}
					}
				});
	}
	
	/**
	 * @Title: getData2
	 * @Description: 获取个人信息
	 * @return: void
	 */
	protected void getData2() {
		MineHelper.getPersonalInfo(PersonalInfoActivity.this, new UiContentListener() {
			@Override
			public void getUiContent(Object uiContent) {
				// The cast result may be null; fillData then leaves every field and view
				// unchanged.
				personalInfo = (PersonalInfo) uiContent;
				fillData();
			}
		});
	}

	/**
	 * @Title: fillData
	 * @Description: 填充数据
	 * @return: void
	 */
	private void fillData() {
		if (personalInfo != null) {
			// This reads the nested title, province, city, major, college and education objects
			// directly, so each must be present in a non-null response.
			titleID = personalInfo.title.titleID;
			tvTitlename.setText(personalInfo.title.titleName);
			provinceID = personalInfo.province.provinceID;
			cityId = personalInfo.city.cityID;
			majorID = personalInfo.major.majorID;
			collegeID = personalInfo.college.collegeID;
			educationID = personalInfo.education.educationID;
	
			tvNickname.setText(personalInfo.nickName);
			tvEmail.setText(personalInfo.email);
			tvPhone.setText(personalInfo.telNo);
			// Location is shown as "province-city" (for example "A" and "B" give "A-B") only when
			// both names are non-empty; otherwise the view is cleared.
			if (!TextUtils.isEmpty(personalInfo.province.provinceName) && !TextUtils.isEmpty(personalInfo.city.cityName)) {
				tvLocation.setText(personalInfo.province.provinceName + "-" + personalInfo.city.cityName);
			} else {
				tvLocation.setText("");
			}
			
			tvSchool.setText(personalInfo.college.collegeName);
			tvEducation.setText(personalInfo.education.educationName);
			tvProfessional.setText(personalInfo.major.majorName);
		}
	}

	@Override
	public void onBackPressed() {
		// The result is set before super.onBackPressed finishes the activity, so the back key
		// reports the same code as the back row.
		setResult(BACK_RESULTCODE);
		super.onBackPressed();
	}
}
