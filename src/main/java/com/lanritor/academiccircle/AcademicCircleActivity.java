/*
 * Hosts the academic circle screen: a row of tab labels above a ViewPager, with a slide bar under
 * the labels that animates to the chosen tab. Tab taps and page swipes both lead into action0,
 * action1 or action2, which recolor the labels and move the bar. currentIndex records the shown
 * tab, so neither path repeats work the other has already done. The bar's size and step width are
 * only known after the first layout pass, so until the layout listener has run, basicWidth is 0
 * and a switch leaves the bar in place. The back key shows an exit prompt instead of closing the
 * screen.
 */
package com.lanritor.academiccircle;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanritor.R;
import com.lanritor.util.PromptManager;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 学术圈页面
 * 
 */
public class AcademicCircleActivity extends FragmentActivity implements
		View.OnClickListener {

	private RelativeLayout rlBBS;// bbs板块
	private TextView tvBBS;
	private TextView tvNews;// 最新消息
	private TextView tvService;// 在线预约
	private TextView slideView;// 滑动条动画视图

	private ViewPager mViewPager;

	private List< Fragment > fragmentList;// 页面集合
	private MyPageAdapter mAdapter;

	/**
	 * Horizontal step between tabs in pixels, taken from the width of the BBS tab container; tab n
	 * rests at n times this value.
	 */
	int basicWidth = 0;
	/**
	 * Where the bar currently rests, so the next animation starts from there; with basicWidth 240,
	 * going from tab 1 to tab 2 animates from 240 to 480.
	 */
	private int startX = 0;// 动画开始的位置

	/**
	 * Index of the shown tab; both onClick and onPageSelected compare against it to skip a switch
	 * to the tab already shown.
	 */
	private int currentIndex = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_academic_circle);
		initView();
		initSlideView();
	}

	/**
	 * 初始化滑动动画
	 */
	private void initSlideView() {

		ViewTreeObserver vto = tvBBS.getViewTreeObserver();
		vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

			@Override
			public void onGlobalLayout() {
				// Removing the listener first makes the sizing run once; without it, every later
				// layout pass would reset the bar's params again.
				tvBBS.getViewTreeObserver().removeGlobalOnLayoutListener(this);

				LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) slideView
						.getLayoutParams();
				// Matches the bar to the BBS label's width and left edge, so it starts exactly
				// under the first tab.
				params.width = tvBBS.getWidth();
				params.leftMargin = tvBBS.getLeft();
				slideView.setLayoutParams(params);

				basicWidth = rlBBS.getWidth();
			}
		});
	}

	private void initView() {

		slideView = (TextView) findViewById(R.id.slideview);
		rlBBS = (RelativeLayout) findViewById(R.id.rl_bbs);
		tvBBS = (TextView) findViewById(R.id.tv_bbs);
		tvNews = (TextView) findViewById(R.id.tv_news);
		tvService = (TextView) findViewById(R.id.tv_service);

		tvBBS.setOnClickListener(this);
		tvNews.setOnClickListener(this);
		tvService.setOnClickListener(this);

		initData();

		mViewPager = (ViewPager) findViewById(R.id.vp_content);
		mAdapter = new MyPageAdapter(getSupportFragmentManager());
		mViewPager.setAdapter(mAdapter);
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// onClick updates currentIndex before changing pages, so a page change caused by a
				// tap returns here and the bar is not animated a second time.
				if (position == currentIndex) {
					return;
				}
				switch (position) {
				case 0:
					action0();
					currentIndex = 0;
					break;
				case 1:
					action1();
					currentIndex = 1;
					break;
				case 2:
					action2();
					currentIndex = 2;
					break;

				default:
					break;
				}
			}

			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {

			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});

		mViewPager.setCurrentItem(0);
	}

	/**
	 * 初始化数据源
	 */
	private void initData() {

		fragmentList = new ArrayList< Fragment >();

		BBSFragment bbsFragment = new BBSFragment();
		NewsFragment newsFragment = new NewsFragment();

		fragmentList.add(bbsFragment);
		fragmentList.add(newsFragment);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_bbs:
			if (currentIndex != 0) {
				currentIndex = 0;
				mViewPager.setCurrentItem(0);
				action0();
			}
			break;
		case R.id.tv_news:
			if (currentIndex != 1) {
				currentIndex = 1;
				mViewPager.setCurrentItem(1);
				action1();
			}
			break;
		case R.id.tv_service:
			if (currentIndex != 2) {
				currentIndex = 2;
				mViewPager.setCurrentItem(2);
				action2();
			}
			break;

		default:
			break;
		}
	}

	class MyPageAdapter extends FragmentPagerAdapter {

		public MyPageAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			// Pages come straight from fragmentList in insertion order, so the page count is
			// always that list's size.
			return fragmentList.get(position);
		}

		@Override
		public int getCount() {
			return fragmentList.size();
		}
	}

	/**
	 * BBS 选中效果
	 */
	private void action0() {
		tvBBS.setTextColor(getResources().getColor(R.color.theme_color_new));
		tvNews.setTextColor(getResources().getColor(R.color.content_clolor_two));
		tvService.setTextColor(getResources().getColor(
				R.color.content_clolor_two));

		// Animates from wherever the bar last stopped back to the first tab, then records 0 as the
		// new start.
		startTranslateAnimation(startX, 0);
		startX = 0;
	}

	/**
	 * News 选中效果
	 */
	private void action1() {
		tvBBS.setTextColor(getResources().getColor(R.color.content_clolor_two));
		tvNews.setTextColor(getResources().getColor(R.color.theme_color_new));
		tvService.setTextColor(getResources().getColor(
				R.color.content_clolor_two));

		startTranslateAnimation(startX, basicWidth);
		startX = basicWidth;
	}

	/**
	 * 在线预约 选中效果
	 */
	private void action2() {
		tvBBS.setTextColor(getResources().getColor(R.color.content_clolor_two));
		tvNews.setTextColor(getResources().getColor(R.color.content_clolor_two));
		tvService.setTextColor(getResources().getColor(R.color.theme_color_new));

		startTranslateAnimation(startX, basicWidth * 2);
		startX = basicWidth * 2;
	}

	/**
	 * 滑动条滑动动画
	 * 
	 * @param fromXDelta
	 * @param toXDelta
	 */
	private void startTranslateAnimation(int fromXDelta, int toXDelta) {

		TranslateAnimation ta = new TranslateAnimation(fromXDelta, toXDelta, 0f, 0f);
		ta.setDuration(500);
		// A TranslateAnimation does not move the view's layout position; fill-after keeps the bar
		// drawn at its end point, which is why startX must track that point for the next
		// animation.
		ta.setFillAfter(true);
		slideView.startAnimation(ta);

	}

	/**
	 * 当点击手机的返回键时调用
	 */
	@Override
	public void onBackPressed() {
		// Replaces the default finish, so back shows the exit prompt instead of leaving the
		// screen.
		PromptManager.showExitSystem(this);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		// Paired with the call in onPause, so the Umeng analytics session covers only the time
		// this screen is in the foreground.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		
		MobclickAgent.onPause(this);
	}

}
