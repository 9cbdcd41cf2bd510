/*
 * Shows one user's profile and lets the viewer accept or ignore that user's request, then reports
 * the choice back to the launching screen. onCreate reads the name, icon, IM user id, list
 * position and a show flag from the intent extras. It builds the views with the name and head
 * image, then asks MineHelper for the full details by IM user id and fills the remaining text
 * fields when they arrive. Both the confirm and ignore buttons return RESULT_OK with a boolean
 * "result" and the original position, so the caller can update the matching row.
 */
package com.lanritor.yunwang.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.mobileim.kit.contact.YWContactHeadLoadHelper;
import com.lanritor.BaseActivity;
import com.lanritor.R;
import com.lanritor.bean.PersonalInfo;
import com.lanritor.helper.MineHelper;
import com.lanritor.inter.UiContentListener;
import com.loopj.android.http.RequestParams;

public class FriendRequestHandleActivity extends BaseActivity implements
		android.view.View.OnClickListener {

	private ImageView ivBack;
	private ImageView ivHead;
	private TextView tvName;
	private TextView tvMore;
	private TextView tvRequestTitle;
	private LinearLayout llOpration;
	private TextView tvIgnore;
	private TextView tvConfirm;
	private TextView tvEmail;
	private TextView tvProfessional;
	private TextView tvSubject;
	private TextView tvSchool;
	private TextView tvLocation;
	
	private YWContactHeadLoadHelper headHelper;
	private String iconPath;
	private String imUserId;
	private String showName;
	/**
	 * Position of the request in the caller's list. It defaults to -1 when the extra is absent and
	 * is handed back unchanged on either choice.
	 */
	private int curPos = -1;
	/**
	 * Defaults to true. When false, the request title and the accept/ignore row keep whatever
	 * visibility the layout gives them.
	 */
	private boolean isShow;
	private PersonalInfo personalInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.p2p_info_activity);
		iconPath = getIntent().getStringExtra("iconPath");
		showName = getIntent().getStringExtra("showName");
		imUserId = getIntent().getStringExtra("imUserId");
		curPos = getIntent().getIntExtra("curPos", -1);
		isShow = getIntent().getBooleanExtra("isShow", true);
		// Must exist before initView runs, because initView uses it to load the head image.
		headHelper = new YWContactHeadLoadHelper(this, null);
		initView();
		getData();
	}

	/**
	 * Fetches the full profile asynchronously. The fields filled here keep their layout text until
	 * the callback runs, and a null result leaves them untouched.
	 */
	private void getData() {
		RequestParams params = new RequestParams();
		params.put("imUserID", imUserId);
		MineHelper.getUserDetailByImUserID(this, params,
				new UiContentListener() {

					@Override
					public void getUiContent(Object result) {
						if (result != null) {
							personalInfo = (PersonalInfo) result;
							tvEmail.setText(personalInfo.email);
							tvSchool.setText(personalInfo.college.collegeName);
							tvProfessional.setText(personalInfo.major.majorName);
							// Location is shown as "province-city", so a province A and city B
							// give "A-B". If either part is empty, the field is cleared instead of
							// showing a lone dash.
							if (!TextUtils.isEmpty(personalInfo.province.provinceName) && !TextUtils.isEmpty(personalInfo.city.cityName)) {
								tvLocation
								.setText(personalInfo.province.provinceName + "-" + personalInfo.city.cityName);
							}else{
								tvLocation
								.setText("");
							}
							tvSubject.setText(personalInfo.title.titleName);
						}

					}
				});

	}

	private void initView() {
		ivBack = (ImageView) findViewById(R.id.iv_back);
		ivBack.setOnClickListener(this);

		ivHead = (ImageView) findViewById(R.id.iv_head);
		tvName = (TextView) findViewById(R.id.tv_name);
		tvName.setText(showName);
		headHelper.setCustomHeadView(ivHead, R.drawable.mine_default_icon,
				iconPath);
		
		tvMore = (TextView) findViewById(R.id.tv_more);
		tvMore.setVisibility(View.GONE);

		// 资料页面自定义部分
		tvRequestTitle = (TextView) findViewById(R.id.tv_request_title);
		if (isShow)
			tvRequestTitle.setVisibility(View.VISIBLE);
		llOpration = (LinearLayout) findViewById(R.id.ll_opration);
		if (isShow)
			llOpration.setVisibility(View.VISIBLE);
		tvIgnore = (TextView) findViewById(R.id.tv_ignore);
		tvConfirm = (TextView) findViewById(R.id.tv_confirm);
		tvIgnore.setOnClickListener(this);
		tvConfirm.setOnClickListener(this);
		tvEmail = (TextView) findViewById(R.id.tv_email);
		tvProfessional = (TextView) findViewById(R.id.tv_professional);
		tvSubject = (TextView) findViewById(R.id.tv_subject);
		tvSchool = (TextView) findViewById(R.id.tv_school);
		tvLocation = (TextView) findViewById(R.id.tv_location);
		
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;

		case R.id.tv_confirm:
			// Reuses the launching intent as the result, so the caller gets back its own extras
			// plus "result" set to true and the position.
			intent = getIntent();
			intent.putExtra("result", true);
			intent.putExtra("curPos", curPos);
			setResult(RESULT_OK, intent);
			finish();
			break;

		case R.id.tv_ignore:
			intent = getIntent();
			// Follows the same path as confirm but sets "result" to false. Because both choices
			// end with RESULT_OK, the caller must read the flag to tell them apart.
			intent.putExtra("result", false);
			intent.putExtra("curPos", curPos);
			setResult(RESULT_OK, intent);
			finish();
			break;
		}

	}
}
