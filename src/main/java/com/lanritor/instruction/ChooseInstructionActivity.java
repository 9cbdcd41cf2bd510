/*
 * Lets the user pick an instruction from two pages of a NoScrollViewPager, MyInstructionFragment
 * at 0 and HotInstructionFragment at 1. Two text tabs switch the pages and swap their colours.
 * onCreate reads userID from preferences and source and selectedDate from the launching Intent,
 * and initView hands all three to both fragments in one Bundle. The search button opens the search
 * activity that matches the current page for a result. A RESULT_OK from that activity is passed
 * back unchanged as this activity's own result, and this activity then finishes. A static instance
 * points at the live activity from the end of initView until onDestroy.
 */
package com.lanritor.instruction;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanritor.R;
import com.lanritor.academiccircle.HotInstructionFragment;
import com.lanritor.academiccircle.MyInstructionFragment;
import com.lanritor.adapter.CommonAdapter;
import com.lanritor.bean.Instruction;
import com.lanritor.customview.NoScrollViewPager;
import com.lanritor.helper.UserHelper;
import com.lanritor.util.PreferenceUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class ChooseInstructionActivity extends FragmentActivity {

	private static final String TAG = ChooseInstructionActivity.class.getName();
	private RelativeLayout back;
	private ImageButton searchBtn;

	/**
	 * viewpage相关内容
	 */
	private List<Fragment> fragmentList;
	private NoScrollViewPager mViewPager;
	private MyPageAdapter mAdapter;
	private CommonAdapter<Instruction> adapter;
	private CommonAdapter<Instruction> adapter2;
	private TextView tvCommon;
	/**
	 * Both search activities are started with this code, and onActivityResult acts only on results
	 * carrying it.
	 */
	protected static final int CHOOSEINSTRUC_REQUESTCODE = 222;
	private List<Instruction> commdata = new ArrayList<Instruction>();
	private List<Instruction> hotdata = new ArrayList<Instruction>();
	private ListView listView2;
	private String source;
	private String selectedDate;
	private String userID;
	/**
	 * Null before initView finishes and again after onDestroy, so any reader must check for null.
	 */
	public static ChooseInstructionActivity instance;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.choose_instruction_activity);
		// Read before initView because the Bundle built there passes userID to both fragments.
		userID = PreferenceUtil.getUserStr(ChooseInstructionActivity.this,
				UserHelper.USER, UserHelper.USERID);
		// getStringExtra returns null when the extra is missing, and null is then forwarded to the
		// fragments and search screens as is.
		source = getIntent().getStringExtra("source");
		selectedDate = getIntent().getStringExtra("selectedDate");
		initView();
	}

	private void initView() {
		back = (RelativeLayout) findViewById(R.id.back_layout);
		back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		searchBtn = (ImageButton) findViewById(R.id.search_btn);
		searchBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The page index picks the search screen. It relies on the fragmentList order,
				// with "my" at 0 and "hot" at 1. Any other index starts nothing.
				if (mViewPager.getCurrentItem() == 0) {
					Intent intent = new Intent(ChooseInstructionActivity.this,
							SearchMyInstrcActivity.class);
					intent.putExtra("source", source);
					intent.putExtra("selectedDate", selectedDate);
					startActivityForResult(intent, CHOOSEINSTRUC_REQUESTCODE);
				} else if (mViewPager.getCurrentItem() == 1) {
					Intent intent = new Intent(ChooseInstructionActivity.this,
							SearchHotInstrcActivity.class);
					intent.putExtra("source", source);
					intent.putExtra("selectedDate", selectedDate);
					startActivityForResult(intent, CHOOSEINSTRUC_REQUESTCODE);
				}
			}
		});
		final TextView tvMyinstruction = (TextView) findViewById(R.id.tv_my_instruction);
		final TextView tvHotInstruction = (TextView) findViewById(R.id.tv_hot_instruction);
		tvMyinstruction.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The tapped tab gets white text and the other tab the theme colour. The hot tab's
				// handler mirrors this with the non-"_two" drawables.
				mViewPager.setCurrentItem(0);
				tvMyinstruction.setBackgroundDrawable(getResources()
						.getDrawable(R.drawable.tab_corners_bg_two));
				tvHotInstruction
						.setBackgroundDrawable(getResources().getDrawable(
								R.drawable.tab_corners_active_bg_two));
				tvMyinstruction.setTextColor(getResources().getColor(
						R.color.white));
				tvHotInstruction.setTextColor(getResources().getColor(
						R.color.theme_color_new));
			}
		});
		tvHotInstruction.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mViewPager.setCurrentItem(1);
				tvMyinstruction.setBackgroundDrawable(getResources()
						.getDrawable(R.drawable.tab_corners_bg));
				tvHotInstruction.setBackgroundDrawable(getResources()
						.getDrawable(R.drawable.tab_corners_active_bg));
				tvMyinstruction.setTextColor(getResources().getColor(
						R.color.theme_color_new));
				tvHotInstruction
						.setTextColor(getResources().getColor(R.color.white));
			}
		});

		fragmentList = new ArrayList<Fragment>();
		// The same Bundle object is given to both fragments, so both see the same source,
		// selectedDate and userID.
		Bundle bundle = new Bundle();
		bundle.putString("source", source);
		bundle.putString("selectedDate", selectedDate);
		bundle.putString("userID", userID);
		HotInstructionFragment hotInstructionFragment = new HotInstructionFragment();
		hotInstructionFragment.setArguments(bundle);
		MyInstructionFragment myInstructionFragment = new MyInstructionFragment();
		myInstructionFragment.setArguments(bundle);
		// The order of these two adds fixes the page positions that the tab handlers and the
		// search button assume.
		fragmentList.add(myInstructionFragment);
		fragmentList.add(hotInstructionFragment);
		mViewPager = (NoScrollViewPager) findViewById(R.id.vp_content);
		mAdapter = new MyPageAdapter(getSupportFragmentManager());
		mViewPager.setAdapter(mAdapter);
		mViewPager.setCurrentItem(0);
		instance=this;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		instance=null;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled search leaves this screen open. A RESULT_OK passes the search's data Intent
		// straight through to whoever started this activity.
		if (requestCode == CHOOSEINSTRUC_REQUESTCODE
				&& resultCode == RESULT_OK) {
			setResult(RESULT_OK, data);
			finish();
		}
	}

	/**
	 * Serves fragments straight from fragmentList by position, so the page count is the list size,
	 * two here.
	 */
	class MyPageAdapter extends FragmentPagerAdapter {

		public MyPageAdapter(FragmentManager fm) {
			super(fm);
		}

		public Fragment getItem(int position) {
			return fragmentList.get(position);
		}

		public int getCount() {
			return fragmentList.size();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Umeng analytics expects onResume and onPause to be called in pairs, as done here and in
		// onPause below.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
