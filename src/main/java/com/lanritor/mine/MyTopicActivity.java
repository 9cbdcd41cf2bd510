/*
 * Hosts two pages, published topics and reviewed topics, in a ViewPager and keeps a two-button
 * radio header and a sliding underline in step with it. Checking a radio button moves the pager,
 * and selecting a page checks the matching button, so either control drives the other. The
 * underline's width and step size are taken from the first radio button after its first layout
 * pass, and page scrolling moves the underline by its left margin. The search button opens
 * MyTopicSearchActivity with a source flag for the visible page, and resume and pause are reported
 * to an analytics agent.
 */
package com.lanritor.mine;

import android.content.Intent;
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

public class MyTopicActivity extends FragmentActivity {
	private ViewPager mViewPager;
	/**
	 * Order matters: index 0 is published topics and 1 is reviewed, matching the radio buttons and
	 * the search source flag.
	 */
	private List<Fragment> fragmentList;
	private MyPageAdapter mAdapter;
	/**
	 * Width of one tab in pixels, set once after layout; while it is zero the underline's margin
	 * stays 0.
	 */
	int basicWidth =0;
	private TextView slideView;
	private RadioButton rbPublisedTopic;
	private RadioGroup rgTitle;
	/**
	 * Last selected page, used by onPageScrolled to tell which way the pager is moving.
	 */
	private int currentIndex;
	private RelativeLayout rlSearch;
	private RelativeLayout rlBack;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_mytopic);
		fragmentList=new ArrayList<Fragment>();
		MyPublishedTopicFragment fragment1 = new MyPublishedTopicFragment();
		MyReviewedTopicFragment fragment2 = new MyReviewedTopicFragment();
		fragmentList.add(fragment1);
		fragmentList.add(fragment2);
		initView();
		initSlideView();
	}

	private void initView() {
		rlSearch = (RelativeLayout)findViewById(R.id.rl_search);
		rlSearch.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MyTopicActivity.this,MyTopicSearchActivity.class);
				// Source is "0" for the published page and "1" for the reviewed page.
				if(mViewPager.getCurrentItem()==0){
					intent.putExtra("source", "0");
				}else{
					intent.putExtra("source", "1");
				}
				startActivity(intent);
				
			}
		});
		rlBack = (RelativeLayout) findViewById(R.id.back_layout);
		rlBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
				
			}
		});
		slideView = (TextView) findViewById(R.id.slideview);
		rbPublisedTopic = (RadioButton) findViewById(R.id.rb_publised_topic);
		rgTitle = (RadioGroup) findViewById(R.id.rg_title);
		// Checked before the listener is attached, so it does not reach mViewPager, which is only
		// assigned further down.
		rgTitle.check(R.id.rb_publised_topic);
		rgTitle.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.rb_publised_topic:
					mViewPager.setCurrentItem(0);
					break;
					
				case R.id.rb_reviewed_topic:
					mViewPager.setCurrentItem(1);
					break;

				default:
					break;
				}
				
			}
		});
		mViewPager = (ViewPager) findViewById(R.id.viewpager);
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
				switch (position) {
				case 0:
					rgTitle.check(R.id.rb_publised_topic);
					break;
				case 1:
					rgTitle.check(R.id.rb_reviewed_topic);
					break;
				default:
					break;
				}
				currentIndex = position;
				
			}
			
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				RelativeLayout.LayoutParams lp = (android.widget.RelativeLayout.LayoutParams) slideView.getLayoutParams();
				// Example with basicWidth 200: moving from page 0 at offset 0.5 gives a leftMargin
				// of 100.
				if (currentIndex == 0 && position == 0) // 0 -> 1
	            {
					lp.leftMargin = (int) (positionOffset * basicWidth + currentIndex * basicWidth);
	            } else if (currentIndex == 1 && position == 0) // 1 -> 0
	            {
	            	// Moving back from page 1, the pager reports position 0 with the offset
	            	// falling toward 0; at offset 0.25 the margin is -(0.75*200) + 200 = 50.
	            	lp.leftMargin = (int) (-(1 - positionOffset) * basicWidth) + currentIndex * basicWidth;
	               
	            }
				slideView.setLayoutParams(lp);
				
			}
			
			@Override
			public void onPageScrollStateChanged(int state) {
				
			}
		});
		mAdapter = new MyPageAdapter(getSupportFragmentManager());
		mViewPager.setAdapter(mAdapter);
		
	}

	private void initSlideView() {
		ViewTreeObserver vto2 = rbPublisedTopic.getViewTreeObserver();
		vto2.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
		{
			@Override
			public void onGlobalLayout()
			{
				// Removed first so the measurement runs only on the first layout pass.
				rbPublisedTopic.getViewTreeObserver()
						.removeGlobalOnLayoutListener(this);
				RelativeLayout.LayoutParams params = (android.widget.RelativeLayout.LayoutParams) slideView.getLayoutParams();
				// The underline takes the button's width, and that same width is the distance
				// between tab positions.
				params.width = rbPublisedTopic.getWidth();
				slideView.setLayoutParams(params);
				basicWidth = rbPublisedTopic.getWidth();
			}
		});
		
	}
	

	/**
	 * Serves fragments straight from fragmentList, so the pager shows the two fragments built in
	 * onCreate.
	 */
	private class MyPageAdapter extends FragmentPagerAdapter {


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
	public void onResume() {  
        super.onResume();  
        // Tells the analytics agent the screen is visible; onPause reports the matching pause.
        MobclickAgent.onResume(this);  
  }  
  
  @Override
  public void onPause() {  
        super.onPause();  
        MobclickAgent.onPause(this);  
  } 

}
