/*
 * Shows two pages, a question list and an answer list, in a ViewPager whose tabs are a RadioGroup,
 * and keeps the two in step both ways: checking a radio button selects its page, and selecting a
 * page checks its button. A slide bar under the tabs is sized to the first radio button once
 * layout has run, and its left margin follows the pager's scroll offset. onCreate must fill
 * fragmentList before initView, because the adapter reads that list. Resume and pause are reported
 * to MobclickAgent.
 */
package com.lanritor.mine;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanritor.R;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class MyQAActivity extends FragmentActivity {
	private List<Fragment> fragmentList;
	private TextView slideView;
	private RadioGroup rgTitle;
	private RelativeLayout rlBack;
	private RadioButton rbMyQuestion;
	private MyPageAdapter mAdapter;
	private ViewPager mViewPager;
	/**
	 * Page last reported by onPageSelected; onPageScrolled compares it with the scroll position to
	 * tell which way the bar is moving.
	 */
	private int currentIndex;
	/**
	 * Width of one tab in pixels, set after the first layout; while it is 0 every computed margin
	 * is 0.
	 */
	int basicWidth = 0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_my_qa);
		fragmentList = new ArrayList<Fragment>();
		MyQuestionFragment fragQuestion= new MyQuestionFragment();
		MyAnswerFragment fragAnswer = new MyAnswerFragment();
		fragmentList.add(fragQuestion);
		fragmentList.add(fragAnswer);
		initView();
		initSlideView();
	}
	
	private void initSlideView() {
		// Widths are known only after layout, so sizing waits for a global layout pass, and the
		// listener removes itself so this runs once.
		rbMyQuestion.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {

					@Override
					public void onGlobalLayout() {
						// 移除布局变化的监听
						rbMyQuestion.getViewTreeObserver()
								.removeGlobalOnLayoutListener(this);
						RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) slideView
								.getLayoutParams(); // 获取当前控件的布局对象
						params.width = rbMyQuestion.getWidth();// 设置当前控件布局的宽度
						slideView.setLayoutParams(params);// 将设置好的布局参数应用到控件中
						basicWidth =rbMyQuestion.getWidth();
					}
				});
	}

	private void initView() {
		rlBack=(RelativeLayout)findViewById(R.id.back_layout);
		rlBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		slideView = (TextView) findViewById(R.id.slideview);
		rgTitle=(RadioGroup)findViewById(R.id.rg_title);
		// Checked before the change listener is attached, so this does not call setCurrentItem
		// while mViewPager is still null.
		rgTitle.check(R.id.rb_my_question);
		rbMyQuestion=(RadioButton)findViewById(R.id.rb_my_question);
		rgTitle.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.rb_my_question:
					mViewPager.setCurrentItem(0);
					break;
				case R.id.rb_my_answer:
					mViewPager.setCurrentItem(1);
					break;
					default:
						break;
				}
			}
		});
		mViewPager = (ViewPager) findViewById(R.id.viewpager);
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener(){
			@Override
			public void onPageSelected(int position) {
				switch (position) {
				case 0:
					// Checking the button fires onCheckedChanged, which then asks for the page
					// that is already selected.
					rgTitle.check(R.id.rb_my_question);
					break;
				case 1:
					rgTitle.check(R.id.rb_my_answer);
					break;
				default:
					break;
				}
				currentIndex = position;
			}
			@Override
			public void onPageScrolled(int position, float offset, int offsetPixels) {
				RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) slideView.getLayoutParams();
				// Example with basicWidth 200: leaving page 0 at offset 0.5 gives 0.5*200 + 0 =
				// 100; returning from page 1 (position 0, offset 0.5) gives -(0.5*200) + 200 =
				// 100. In both directions, the bar's position tracks how far page 1 has come into
				// view. Other combinations leave the margin unchanged.
				if (currentIndex == 0 && position == 0) // 0--->1
					lp.leftMargin = (int) (offset *basicWidth + currentIndex
							* basicWidth);
				else if (currentIndex == 1 && position == 0) // 1--->0
					lp.leftMargin = (int) (-(1 - offset) * basicWidth) + currentIndex
							* basicWidth;
				slideView.setLayoutParams(lp);
			}
			@Override
			public void onPageScrollStateChanged(int state) {
				
			}
			
		});
		mAdapter = new MyPageAdapter(getSupportFragmentManager());
		mViewPager.setAdapter(mAdapter);
		
	}
	private class MyPageAdapter extends FragmentPagerAdapter {
		public MyPageAdapter(FragmentManager fm) {
			super(fm);
		}
		@Override
		public Fragment getItem(int position) {
			// Returns the instance built in onCreate; index 0 and 1 match the tab order used by
			// both listeners.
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
		MobclickAgent.onResume(this);
	}
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
