/*
 * Runs the second registration step. It takes username, email and password from the intent extras,
 * collects location, school, education, major and job title through selection dialogs, and reads a
 * lab name and an optional phone number. Each dialog callback splits the chosen "|"-separated
 * string and stores the display text in a TextView and the ID in a field. On register it chains
 * four asynchronous calls: register, then login, then addUserIM, then IM kit init and login. Only
 * when the IM login succeeds does it open EnterTabActivity, return RESULT_OK, finish, and save the
 * user's credentials to preferences.
 */
package com.lanritor.login;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.mobileim.channel.event.IWxCallback;
import com.lanritor.BaseActivity;
import com.lanritor.R;
import com.lanritor.bean.LoginInfo;
import com.lanritor.customview.ProgressHUD;
import com.lanritor.dialog.SelectAddressDialog;
import com.lanritor.dialog.SelectSingleDataDialog;
import com.lanritor.helper.CommonHelper;
import com.lanritor.helper.LoginNetHelper;
import com.lanritor.inter.MyDialogInterface;
import com.lanritor.inter.UiContentListener;
import com.lanritor.util.MD5Encoder;
import com.lanritor.util.PreferenceUtil;
import com.lanritor.util.StringUtil;
import com.lanritor.util.ToastUtil;
import com.lanritor.yunwang.helper.LoginSampleHelper;
import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;

public class RegisterTwoActivity extends BaseActivity implements
		OnClickListener {

	private RelativeLayout rlBack;
	private TextView location,school,education,professional,jobTitle;
	private EditText laboratory, phone;
	private Button btnRegister;
	/**
	 * The ID fields stay null until their dialog reports a choice; the register request sends
	 * whatever they hold at click time.
	 */
	private String userNameStr, emailStr, passwordStr,provinceID,cityID,schoolID,professionalID,educationID,jobTitleID;
	/**
	 * Created lazily by the first IM progress callback and reset to null on error, so a later
	 * attempt creates a fresh one.
	 */
	private ProgressHUD progressHUD;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register_activity_two);
		// These keys must match the ones RegisterOneActivity puts into the intent.
		userNameStr = getIntent().getStringExtra("userNameStr");
		emailStr = getIntent().getStringExtra("emailStr");
		passwordStr = getIntent().getStringExtra("passwordStr");
		initView();
	}

	private void initView() {
		rlBack = (RelativeLayout) findViewById(R.id.back_layout);
		rlBack.setOnClickListener(this);
		
		location = (TextView) findViewById(R.id.location);
		school = (TextView) findViewById(R.id.school);
		education = (TextView) findViewById(R.id.education);
		professional = (TextView) findViewById(R.id.professional);
		jobTitle = (TextView) findViewById(R.id.job_title);
		
		location.setOnClickListener(this);
		school.setOnClickListener(this);
		education.setOnClickListener(this);
		professional.setOnClickListener(this);
		jobTitle.setOnClickListener(this);

		laboratory = (EditText) findViewById(R.id.laboratory);

		phone = (EditText) findViewById(R.id.phone);

		btnRegister = (Button) findViewById(R.id.btn_register);
		btnRegister.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_layout:
			finish();
			break;
		case R.id.location:
			SelectAddressDialog locationDialog = new SelectAddressDialog(this,
					R.style.MyDialog);
			locationDialog.setDafaultValue("");
			locationDialog.setDialogInterface(new MyDialogInterface() {
				
				@Override
				public void onContentSelect(String content, short type) {
					// Type 1 is the address dialog's selection. Its content holds four
					// "|"-separated parts: two display parts and two IDs. For example, "A|B|10|20"
					// shows "A-B" and sets provinceID "10" and cityID "20". The "|" is escaped
					// because split takes a regular expression, where a bare | means alternation.
					if(type == 1){
						String[] data = content.split("\\|");
						location.setText(data[0] +"-"+  data[1]);
						provinceID = data[2];
						cityID = data[3];
						// Empties the shared static school list whenever a location is picked, so
						// a list tied to an earlier city is not kept.
						CommonHelper.schoolList.clear();
					}
				}
			});
			locationDialog.show();
			break;
		case R.id.school:
			// cityID is set only by the location callback, so a location must be chosen before a
			// school can be.
			if(TextUtils.isEmpty(cityID)){
				ToastUtil.show(this, getResources().getString(R.string.choose_location));
				return;
			}
			// Type 2 is the school list, and it receives the chosen location as
			// "provinceID|cityID".
			SelectSingleDataDialog dialog = new SelectSingleDataDialog(this, R.style.MyDialog, (short) 2, provinceID+"|"+cityID);
			dialog.setDefaultValue("");
			dialog.show();
			dialog.setDialogInterface(new MyDialogInterface() {
				
				@Override
				public void onContentSelect(String content, short type) {
					if(type == 2){
						// The content has the form "name|id"; for example, "X|7" shows X and sets
						// schoolID to "7".
						String[] data = content.split("\\|");
						school.setText(data[0]);
						schoolID = data[1];
					}
				}
			});
			break;
		case R.id.education:
			// Education (type 4), major (type 3) and job title (type 5) take no extra argument and
			// return the same "name|id" form as school.
			SelectSingleDataDialog educationDialog = new SelectSingleDataDialog(this, R.style.MyDialog, (short) 4, null);
			educationDialog.setDefaultValue("");
			educationDialog.show();
			educationDialog.setDialogInterface(new MyDialogInterface() {
				
				@Override
				public void onContentSelect(String content, short type) {
					if(type == 4){
						String[] data = content.split("\\|");
						education.setText(data[0]);
						educationID = data[1];
					}	
				}
			});
			break;
		case R.id.professional:
			SelectSingleDataDialog professionalDialog = new SelectSingleDataDialog(this, R.style.MyDialog, (short) 3, null);
			professionalDialog.setDefaultValue("");
			professionalDialog.show();
			professionalDialog.setDialogInterface(new MyDialogInterface() {
				
				@Override
				public void onContentSelect(String content, short type) {
					if(type == 3){
						String[] data = content.split("\\|");
						professional.setText(data[0]);
						professionalID = data[1];
					}
				}
			});
			break;
		case R.id.job_title:
			SelectSingleDataDialog jobTitleDialog = new SelectSingleDataDialog(this, R.style.MyDialog, (short) 5, null);
			jobTitleDialog.setDefaultValue("");
			jobTitleDialog.show();
			jobTitleDialog.setDialogInterface(new MyDialogInterface() {
				
				@Override
				public void onContentSelect(String content, short type) {
					if(type == 5){
						String[] data = content.split("\\|");
						jobTitle.setText(data[0]);
						jobTitleID = data[1];
					}
				}
			});
			break;

		case R.id.btn_register:
			String laboratoryStr = laboratory.getEditableText().toString();
			String phoneStr = phone.getEditableText()
					.toString();
		    // The phone number is optional and is checked only when something was typed.
		    if(!TextUtils.isEmpty(phoneStr) && !StringUtil.isPhoneValid(phoneStr)){
			    ToastUtil.show(this, getString(R.string.phone_error));
			    return;
		    }
			// Sends the step-one values with the selections; school goes under collegeID and major
			// under majorID.
			RequestParams params = new RequestParams();
			params.put("nickName", userNameStr);
			params.put("eMail", emailStr);
			params.put("pwd", passwordStr);
			params.put("provinceID", provinceID);
			params.put("cityID", cityID);
			params.put("collegeID", schoolID);
			params.put("labName", laboratoryStr);
			params.put("majorID", professionalID);
			params.put("educationID", educationID);
			params.put("titleID", jobTitleID);
			params.put("telNo", phoneStr);
			LoginNetHelper.register(RegisterTwoActivity.this, params,
					new UiContentListener() {
						@Override
						public void getUiContent(Object uiContent) {
							if (uiContent != null) {
								String result = (String) uiContent;
								if (result.equals("1")) {
									//注册成功
									ToastUtil.show(
											RegisterTwoActivity.this,
											getResources()
													.getString(
															R.string.register_success));
									// Registration does not sign the user in, so a login with the
									// same nickname and plain password follows right away.
									RequestParams  params = new RequestParams();
									params.put("nickName", userNameStr);
									params.put("pwd", passwordStr);
									LoginNetHelper.login(RegisterTwoActivity.this, params, new UiContentListener() {
										
										@Override
										public void getUiContent(Object uiContent) {
											if (uiContent != null) {
												// The login callback returns a LoginInfo. Its userID
												// and pwd are final so the nested callbacks below
												// can capture them.
												LoginInfo loginInfo = (LoginInfo) uiContent;
												final String userID = loginInfo.getUserID();
												// Reports the new user ID as signed in to the
												// analytics agent.
												MobclickAgent.onProfileSignIn(userID);
												final String pwd = loginInfo.getPwd();
												RequestParams params = new  RequestParams();
												params.put("userID", userID);
												// The addUserIM result is not inspected; the IM
												// setup runs whenever this callback fires.
												LoginNetHelper.addUserIM(RegisterTwoActivity.this, params, new UiContentListener() {
													
													@Override
													public void getUiContent(Object uiContent) {
														try {
															// The IM account name and password are the MD5 of
															// userID and of pwd, not the raw values.
															LoginSampleHelper.getInstance().initIMKit(MD5Encoder.encode(userID), "YOUR_IM_APP_KEY");
															LoginSampleHelper.getInstance().login_Sample(MD5Encoder.encode(userID), MD5Encoder.encode(pwd), "YOUR_IM_APP_KEY",  new IWxCallback() {
																
																@Override
																public void onSuccess(Object... arg0) {
																	if (progressHUD != null) {
																		progressHUD.dismiss();
																	}
																	// RESULT_OK lets RegisterOneActivity's
																	// onActivityResult close that screen too. The
																	// preference writes come after finish() and still
																	// run, because finish() does not stop this method.
																	Intent intent = new Intent(RegisterTwoActivity.this,EnterTabActivity.class);
																	startActivity(intent);
																	setResult(RESULT_OK);
																	finish();
																	PreferenceUtil.putUserStr(RegisterTwoActivity.this, "user", "userID", userID);
																	PreferenceUtil.putUserStr(RegisterTwoActivity.this, "user", "username", userNameStr);
																	PreferenceUtil.putUserStr(RegisterTwoActivity.this, "user", "pwd", pwd);
																}
																
																@Override
																public void onProgress(int arg0) {
																	// Repeated progress reports reuse the same HUD
																	// instead of stacking new ones.
																	if (progressHUD == null) {
																		progressHUD = ProgressHUD.show(RegisterTwoActivity.this,
																				getResources().getString(R.string.is_loading), true, false, null);
																	}
																}
																
																@Override
																public void onError(int arg0, String arg1) {
																	if (progressHUD != null) {
																		progressHUD.dismiss();
																	}
																	// Cleared so a later attempt shows a new HUD; the
																	// user stays here and sees the IM error text.
																	progressHUD = null;
																	ToastUtil.show(RegisterTwoActivity.this, arg1);
																}
															});
														} catch (Exception e) {
															// Any exception from IM setup or encoding is only
															// printed, and the screen stays as it was.
															e.printStackTrace();
														}
														
													}
												});
											}
										}
									});
								}
							}
						}
					});
			break;
		default:
			break;
		}
	}
}
