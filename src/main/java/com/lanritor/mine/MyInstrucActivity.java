/*
 * Shows two pages in a ViewPager: MyInstrucFragment at index 0 and MyDownloadFragment at index 1.
 * Both fragments receive the "source" extra from the launching intent. The RadioGroup and the
 * pager keep each other in step: checking a button moves the pager, and selecting a page checks
 * the matching button. A TextView indicator takes the first radio button's width after layout, and
 * its left margin follows the scroll offset. When source is "selectMoban" the add button stays
 * hidden, and a RESULT_OK from a child started with either request code closes this activity.
 */
package com.lanritor.mine;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.lanritor.R;
import com.lanritor.customview.InstructionPopupWindow;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的教程
 *
 */
public class MyInstrucActivity extends FragmentActivity {
	private RadioGroup rgTitle;
	private RelativeLayout rlBack;
	private TextView tvAdd;
	private ViewPager mViewPager;
	private MyPageAdapter mAdapter;
	private List<Fragment> fragmentList;
	/**
	 * Shares the value 999 with MyInstrucFragment, which starts its child through
	 * getActivity().startActivityForResult, so that result arrives in this activity's
	 * onActivityResult.
	 */
	protected static final int MYINSTRUC_REQUESTCODE = 999;
	protected static final int MYDOWNLOAD_REQUESTCODE = 666;
	private TextView slideView;
	private RadioButton rbMyInstruc;
	private int currentIndex;
	private String source;//内部关联
	private InstructionPopupWindow instructionPopupWindow;
	/**
	 * Set at the end of initView and cleared in onDestroy, so it is null whenever no instance is
	 * alive.
	 */
	public static MyInstrucActivity instance;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Has to run before setContentView, because window features cannot be requested once the
		// content is set.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_my_instruction);
		source = this.getIntent().getStringExtra("source");
		fragmentList = new ArrayList<Fragment>();	
		Bundle bundle = new Bundle();
		bundle.putString("source", source);
		MyDownloadFragment myDownloadFragment = new MyDownloadFragment();
		myDownloadFragment.setArguments(bundle);
		MyInstrucFragment myInstrucFragment = new MyInstrucFragment();
		myInstrucFragment.setArguments(bundle);
		// The order of adding sets the page indices: 0 is my instructions and 1 is downloads. Both
		// switch statements in initView depend on this order.
		fragmentList.add(myInstrucFragment);
		fragmentList.add(myDownloadFragment);
		// initView has to run before initSlideView, because initSlideView reads rbMyInstruc and
		// slideView, which initView assigns.
		initView();
		initSlideView();
	}

	/**
	 * 初始化滑动的view
	 */
	private void initSlideView() {
		ViewTreeObserver vto = rbMyInstruc.getViewTreeObserver();
		vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			public void onGlobalLayout() {
				ViewTreeObserver obs = rbMyInstruc.getViewTreeObserver();
				// Unregistering makes this run only on the first layout pass. The button's width
				// is 0 until it has been laid out, so it cannot be read earlier.
				obs.removeGlobalOnLayoutListener(this);
				LayoutParams lp = (LayoutParams) slideView.getLayoutParams();
				lp.width = rbMyInstruc.getWidth();
				slideView.setLayoutParams(lp);
				basicWidth = rbMyInstruc.getWidth();
			}
		});
	}
	/**
	 * Stays 0 until the first layout pass. Until then onPageScrolled computes a left margin of 0.
	 */
	int basicWidth = 0;	
	
	/**
	 * 初始化控件
	 */
	private void initView() {
		instructionPopupWindow = new InstructionPopupWindow(this,
				new OnClickListener() {

					@Override
					public void onClick(View view) {
						// Closes the popup before either choice starts an activity.
						instructionPopupWindow.dismiss();
						Intent intent;
						switch (view.getId()) {
						case R.id.btn_create_new:
							intent = new Intent(
									MyInstrucActivity.this,
									CreateInstructionOneActivity.class);
							intent.putExtra("IS_TEMPLATE", false);
							intent.putExtra("expInstructionID", "");
							startActivity(intent);
							break;
						case R.id.btn_select_moban:
							// Relaunches this same activity with source "selectMoban" and finishes
							// the current one. The new instance hides the add button, and its
							// fragment taps choose a template instead of opening details.
							intent = new Intent(
									MyInstrucActivity.this,
									MyInstrucActivity.class);
							intent.putExtra("source", "selectMoban");
							startActivity(intent);
							finish();
							break;
						default:
							break;
						}

					}
				});
		rlBack = (RelativeLayout) findViewById(R.id.back_layout);
		rlBack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		tvAdd = (TextView) findViewById(R.id.tv_add);
		if ("selectMoban".equals(source)) {//从创建教程选择标题跳转过来，设置右上角不可见
			tvAdd.setVisibility(View.GONE);
		}
		tvAdd.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				instructionPopupWindow
						.showAtLocation((View) findViewById(R.id.layout),
								Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0,
								0);
			}
		});
		slideView = (TextView) findViewById(R.id.slideview);
		rgTitle = (RadioGroup) findViewById(R.id.rg_title);
		// Called before the listener is attached, so it does not call setCurrentItem; mViewPager
		// is still null at this point.
		rgTitle.check(R.id.rb_my_instruc);// 设置进来是默认选中的是我的教程
		rbMyInstruc = (RadioButton) findViewById(R.id.rb_my_instruc);
		rgTitle.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {

				switch (checkedId) {
				case R.id.rb_my_instruc:
					mViewPager.setCurrentItem(0);
					break;
				case R.id.rb_my_download:
					mViewPager.setCurrentItem(1);
					break;
				default:
					break;
				}

			}
		});
		mViewPager = (ViewPager) findViewById(R.id.viewpager);
		mViewPager.setOnPageChangeListener(new OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				switch (position) {
				case 0:// 我的教程
					rgTitle.check(R.id.rb_my_instruc);
					// Page 0 shows the add button again, except in template-selection mode.
					tvAdd.setVisibility("selectMoban".equals(source) ? View.GONE : View.VISIBLE);
					break;

				case 1:// 下载的教程
					rgTitle.check(R.id.rb_my_download);
					tvAdd.setVisibility(View.GONE);
					break;
				}
				// Saved after the switch. onPageScrolled uses this as the page the drag started
				// from.
				currentIndex = position;
			}

			@Override
			public void onPageScrolled(int position, float arg1, int arg2) {

				LayoutParams lp = (LayoutParams) slideView.getLayoutParams();
				// Example with basicWidth 200: dragging from page 0 at offset 0.5 gives a margin
				// of 100. Coming back from page 1 with position 0 and offset 0.25 gives -150 + 200
				// = 50. Any other combination leaves the margin unchanged.
				if (currentIndex == 0 && position == 0) {
					lp.leftMargin = (int) (arg1 * basicWidth + currentIndex
							* basicWidth);
				} else if (currentIndex == 1 && position == 0) {
					lp.leftMargin = (int) (-(1 - arg1) * basicWidth)
							+ currentIndex * basicWidth;
				}
				slideView.setLayoutParams(lp);
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
		// 使用FragmentPagerAdapter
		mAdapter = new MyPageAdapter(getSupportFragmentManager());
		mViewPager.setAdapter(mAdapter);
		instance = this;
	}

	private class MyPageAdapter extends FragmentPagerAdapter {

		public MyPageAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			// Returns the fragments built in onCreate rather than creating new ones.
			return fragmentList.get(position);
		}

		@Override
		public int getCount() {
			return fragmentList.size();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Pairs with onPause so the analytics library can time the session on this screen.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any other request code, or a cancelled result, leaves the activity open.
		if ((requestCode == MYDOWNLOAD_REQUESTCODE || requestCode == MYINSTRUC_REQUESTCODE) && resultCode == RESULT_OK) {
			finish();
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		instance = null;
	}
}
