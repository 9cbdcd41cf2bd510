/*
 * Shows the scored review options of one experiment review. onCreate inflates the layout, binds
 * the list adapter to an empty list, then sends a detail request keyed by the launching intent's
 * "expReviewID" extra. When the result arrives, the callback swaps the returned reviews into the
 * adapter and puts the summary text above the list.
 */
package com.lanritor.instruction;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanritor.BaseActivity;
import com.lanritor.R;
import com.lanritor.adapter.CommonAdapter;
import com.lanritor.adapter.ViewHolder;
import com.lanritor.bean.Review;
import com.lanritor.helper.InstructionNetHelper;
import com.lanritor.inter.UiContentListener;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

/**
 * 点评
 * 
 */
public class ReviewPreviewActivity extends BaseActivity {
	private static final String TAG = ReviewPreviewActivity.class.getName();
	// back layout
	private RelativeLayout backLayout;
	private ListView reviewListView;
	private TextView review_info;
	private CommonAdapter<Review> reviewAdapter;
	/**
	 * Starts empty so the adapter built in initView has a list to bind before any data exists; the
	 * request callback later replaces it.
	 */
	private List<Review> reviewData = new ArrayList<Review>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.review_preview_activity);
		initView();
		// Must run after initView, because the callback writes into reviewAdapter and review_info,
		// which initView assigns.
		getData();
	}

	/**
	 * initView 初始化View
	 */
	private void initView() {
		// 后退按钮
		backLayout = (RelativeLayout) findViewById(R.id.back_layout);
		backLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		// 点评列表
		review_info = (TextView) findViewById(R.id.review_info);
		reviewListView = (ListView) findViewById(R.id.review_listView);
		reviewAdapter = new CommonAdapter<Review>(this, reviewData,
				R.layout.review_detail_item) {
			@Override
			public void convert(ViewHolder helper, Review item, int position) {
				initListItem(helper, item);
			}
		};
		reviewListView.setAdapter(reviewAdapter);

	}

	/**
	 * Fills one row: the option name goes into the text view, and the option score sets how many
	 * stars the rating bar shows.
	 */
	private void initListItem(ViewHolder helper, Review item) {
		TextView review = (TextView) helper.getView(R.id.review);
		review.setText(item.getExpReviewOptName());
		RatingBar ratingBar = (RatingBar) helper.getView(R.id.ratingBar);
		ratingBar.setRating(item.getReviewOptScore());
	}

	/**
	 * 获取点评数据
	 */
	private void getData() {
		RequestParams params = new RequestParams();
		params.put("expReviewID", getIntent().getStringExtra("expReviewID"));
		InstructionNetHelper.getInstructionReviewDetail(this, params,
				new UiContentListener() {

					@Override
					public void getUiContent(Object uiContent) {
						// The result is read as a two-element list, with the reviews at index 0
						// and the summary string at index 1. A null result leaves the screen as it
						// was.
						if (uiContent != null) {
							List<Object> objects = (List<Object>) uiContent;
							reviewData = (List<Review>) objects.get(0);
							String reviewInfo = (String) objects.get(1);
							reviewAdapter.setItems(reviewData);
							review_info.setText(reviewInfo);
						}
					}

				});
	}

}
