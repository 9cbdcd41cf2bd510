/*
 * Shows two experiment fragments in a ViewPager, with two title tabs and a sliding bar under them.
 * A tab tap only moves the pager; onPageSelected then calls select, which sets the tabs' selected
 * state and slides the bar one tab width per page. The bar's width and step come from the first
 * layout of tvDoing. Back shows PromptManager's exit prompt instead of closing the page.
 */
package com.lanritor.experiment;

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
import android.widget.TextView;

import com.lanritor.R;
import com.lanritor.bean.Experiment;
import com.lanritor.bean.MyExpProcess;
import com.lanritor.util.PromptManager;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 实验记录页面：进行中和已完成两页
 */
public class ExperimentRecordActivity extends FragmentActivity implements
		View.OnClickListener {

	private TextView tvDoing;// 进行中
	private TextView tvDone;// 已完成
	private TextView slideView;// 滑动条

	private ViewPager mViewPager;
	private List<Fragment> fragmentList;

	private int basicWidth = 0;
	private int startX = 0;
	private int currentIndex = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_experiment_record);
		initView();
		// Must run after initView, which finds tvDoing and slideView.
		initSlideView();
	}

	private void initSlideView() {
		tvDoing.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {

					@Override
					public void onGlobalLayout() {
						// Runs once, because the listener removes itself on the first layout, when
						// tvDoing has its measured width.
						tvDoing.getViewTreeObserver().removeGlobalOnLayoutListener(this);
						LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) slideView
								.getLayoutParams();
						params.width = tvDoing.getWidth();
						slideView.setLayoutParams(params);
						// basicWidth is the distance the bar moves per page, e.g. 360 px for a 360
						// px tab.
						basicWidth = tvDoing.getWidth();
					}
				});
	}

	private void initView() {
		tvDoing = (TextView) findViewById(R.id.tv_doing);
		tvDone = (TextView) findViewById(R.id.tv_done);
		slideView = (TextView) findViewById(R.id.slideview);
		tvDoing.setOnClickListener(this);
		tvDone.setOnClickListener(this);
		// Page 0 starts selected, matching currentIndex 0.
		tvDoing.setSelected(true);

		// 两个fragment的列表都要可变，进行中的两个列表按下标对应
		fragmentList = new ArrayList<Fragment>();
		// Both fragments are built once here and kept in fragmentList, and MyPageAdapter hands out
		// these same instances.
		fragmentList.add(new DoingExperimentFragment(new ArrayList<Experiment>(),
				new ArrayList<MyExpProcess>()));
		fragmentList.add(new DoneExperimentFragment(new ArrayList<Experiment>()));

		mViewPager = (ViewPager) findViewById(R.id.vp_content);
		mViewPager.setAdapter(new MyPageAdapter(getSupportFragmentManager()));
		mViewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				select(position);
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_doing:
			mViewPager.setCurrentItem(0);
			break;
		case R.id.tv_done:
			mViewPager.setCurrentItem(1);
			break;
		default:
			break;
		}
	}

	/** 选中第index页：标题颜色和滑动条 */
	private void select(int index) {
		// Selecting the page already shown does nothing, so the bar is not animated again.
		if (index == currentIndex) {
			return;
		}
		currentIndex = index;
		tvDoing.setSelected(index == 0);
		tvDone.setSelected(index == 1);
		// Animates from the last end point: with basicWidth 360, moving to page 1 goes from 0 to
		// 360, and moving back to page 0 goes from 360 to 0. fillAfter keeps the bar at the end
		// position, and startX records it for the next move.
		TranslateAnimation ta = new TranslateAnimation(startX, basicWidth * index, 0f, 0f);
		ta.setDuration(500);
		ta.setFillAfter(true);
		slideView.startAnimation(ta);
		startX = basicWidth * index;
	}

	class MyPageAdapter extends FragmentPagerAdapter {

		public MyPageAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			return fragmentList.get(position);
		}

		@Override
		public int getCount() {
			return fragmentList.size();
		}
	}

	@Override
	public void onBackPressed() {
		PromptManager.showExitSystem(this);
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
