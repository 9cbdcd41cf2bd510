/*
 * Lists the topics of one BBS board, whose ID and title arrive as intent extras. getData fetches
 * topics in pages through AcademicCircleHelper using moduleID, limit and offset. Its callback
 * rebuilds newData, shows the list, an empty notice or a retry panel, and turns load-more on while
 * fewer than total topics are shown. Publishing a topic returns through onActivityResult, which
 * sets isAskSucessBack so the next getData fetches only the newest topic and puts it at the top.
 * Tapping a row opens the topic's replies, tapping an avatar opens the creator's profile, and the
 * search and float buttons start search and publish screens.
 */
package com.lanritor.academiccircle;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanritor.BaseActivity;
import com.lanritor.R;
import com.lanritor.adapter.CommonAdapter;
import com.lanritor.adapter.ViewHolder;
import com.lanritor.bean.BBSTopics;
import com.lanritor.customview.RefreshListView;
import com.lanritor.helper.AcademicCircleHelper;
import com.lanritor.inter.UiContentListener;
import com.lanritor.util.CircleBitmapDisplayer;
import com.lanritor.util.StringUtil;
import com.lanritor.yunwang.ui.ScanP2PInfoActivity;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class BlockActivity extends BaseActivity implements AdapterView.OnItemClickListener,
		View.OnClickListener {

	private RelativeLayout back;
	private RelativeLayout rlSearch;
	private RefreshListView mListView;
	private CommonAdapter<BBSTopics> mAdapter;
	/**
	 * The list handed to the adapter when it is built; row taps read topics from this list.
	 */
	private List<BBSTopics> data = new ArrayList<BBSTopics>();
	/**
	 * Items last passed to the adapter; its size is used as the offset for the next page.
	 */
	private List<BBSTopics> newData = new ArrayList<BBSTopics>();
	private LinearLayout llLoadingFailed;
	private TextView tvNoData;
	private TextView tvToRefresh;
	private ImageView ivPublish;
	private LinearLayout llTorefresh;
	private String title;
	private String moduleID;
	/**
	 * Page size sent with each request; set to 10 for normal paging and 1 after a publish.
	 */
	private int limit = 10;
	private int offset = 0;

	/**
	 * Set when a publish succeeds; makes the next getData fetch one topic at offset 0 and prepend
	 * it, and the callback clears it.
	 */
	private boolean isAskSucessBack;
	/**
	 * Request code used to recognise the publish screen's result in onActivityResult.
	 */
	private static final int BLOCK_REQUESTCODE = 111;

	private ImageLoader mImageLoader;
	private DisplayImageOptions cOption;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_block);

		mImageLoader = ImageLoader.getInstance();
		cOption = new DisplayImageOptions.Builder().cacheInMemory(true)
				.cacheOnDisc(true).bitmapConfig(Bitmap.Config.ARGB_8888)
				.displayer(new CircleBitmapDisplayer()).build();

		// The board ID used in every topic request and passed to the search and publish screens.
		moduleID = getIntent().getStringExtra("moduleID");
		initView();
	}

	private void initView() {
		llLoadingFailed = (LinearLayout) findViewById(R.id.ll_loading_failed);
		tvNoData = (TextView) findViewById(R.id.tv_no_data);
		llTorefresh = (LinearLayout) findViewById(R.id.ll_to_refresh);
		tvToRefresh = (TextView) findViewById(R.id.tv_to_refrsh);
		tvToRefresh.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				getData();
			}
		});
		back = (RelativeLayout) findViewById(R.id.back_layout);
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		rlSearch = (RelativeLayout) findViewById(R.id.rl_search);
		rlSearch.setOnClickListener(BlockActivity.this);
		ivPublish = (ImageView) findViewById(R.id.iv_float);
		ivPublish.setOnClickListener(BlockActivity.this);

		TextView tvTitle = (TextView) findViewById(R.id.title);
		title = getIntent().getStringExtra("title");
		tvTitle.setText(title);

		mListView = (RefreshListView) findViewById(R.id.lv_block);
		// Pull-down refresh does nothing here; only load-more triggers another fetch.
		mListView.setOnRefreshListener(new RefreshListView.OnRefreshListener() {

			@Override
			public void onPullDownRefresh() {

			}

			@Override
			public void OnLoadingMore() {
				getData();
			}

		});
		mAdapter = new CommonAdapter<BBSTopics>(this, data,
				R.layout.item_block) {

			@Override
			public void convert(ViewHolder helper, BBSTopics item, int position) {
				initListItem(helper, item);
			}

		};
		mListView.setAdapter(mAdapter);

		getData();
		mListView.setOnItemClickListener(this);
	}

	protected void initListItem(ViewHolder helper, final BBSTopics item) {
		TextView tvTopicName = helper.getView(R.id.tv_topicname);
		tvTopicName.setText(item.getTopicName());

		TextView tvPublisher = helper.getView(R.id.tv_publisher);
		tvPublisher.setText(item.getTopicCreator());

		TextView tvCount = helper.getView(R.id.tv_reviewCount);
		tvCount.setText(item.getReviewCount() + "");

		TextView tvCreateTime = helper.getView(R.id.tv_create_time);
		String createDateTime = item.getCreateDateTime();
		// Drops the first five and last three characters of the timestamp for a shorter display; a
		// value under eight characters long would throw.
		String createDate = createDateTime.substring(5,
				createDateTime.length() - 3);
		tvCreateTime.setText(createDate);

		ImageView ivIcon = helper.getView(R.id.iv_icon);

		if (!StringUtil.isNullOrEmpty(item.getIcon())) {
			mImageLoader.displayImage(item.getIcon(), ivIcon, cOption);
		} else {
			// Fallback avatar given as an image loader drawable URI when the topic has no icon.
			mImageLoader.displayImage("drawable://2130838156",
					ivIcon, cOption);
		}

		// Tapping the avatar opens the topic creator's profile, looked up by the creator ID.
		ivIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(BlockActivity.this,ScanP2PInfoActivity.class);
				intent.putExtra("friendUserID", item.getTopicCreatorID());
				startActivity(intent);
			}});

	}

	/**
	 * Picks the page window: normally offset is the count already shown, so with 10 topics loaded
	 * the next request asks for offset 10, limit 10.
	 */
	private void getData() {
		RequestParams params = new RequestParams();

		if (isAskSucessBack) {
			offset = 0;
			limit = 1;
		} else {
			offset = newData.size();
			limit = 10;
		}

		params.put("moduleID", moduleID);
		params.put("limit", limit + "");
		params.put("offset", offset + "");

		AcademicCircleHelper.getBBSTopics(this, params,
				new UiContentListener() {

					@SuppressWarnings("unchecked")
					@Override
					public void getUiContent(Object uiContent) {
						// Called first, so the loading indicator stops on both success and
						// failure.
						mListView.RefreshFinished();
						if (uiContent != null) {
							// Rebuilt as a copy of data plus the new page, so the adapter gets a
							// new list object each time.
							newData = new ArrayList<BBSTopics>();
							newData.addAll(data);

							Map<String, Object> map = (Map<String, Object>) uiContent;
							List<BBSTopics> currentData = (List<BBSTopics>) map
									.get("BBSTopics");
							int total = (Integer) map.get("total");

							// After a publish, the single newest topic goes to the front, and the
							// flag is reset so later calls page normally.
							if (isAskSucessBack) {
								isAskSucessBack = false;
								newData.addAll(0, currentData);
							} else {
								newData.addAll(currentData);
							}

							if (newData.size() > 0) {
								llLoadingFailed.setVisibility(View.GONE);
								mListView.setVisibility(View.VISIBLE);
								// With 10 shown and a total of 25, load-more stays on; once the
								// shown count reaches the total, it is switched off.
								if (newData.size() < total) {
									mListView.isEnableLoadMore(true);
								} else {
									mListView.isEnableLoadMore(false);
								}

								mAdapter.setItems(newData);
							} else {
								// An empty result shows the no-data text and hides the retry link;
								// a null response below shows the reverse.
								llLoadingFailed.setVisibility(View.VISIBLE);
								tvNoData.setVisibility(View.VISIBLE);
								llTorefresh.setVisibility(View.GONE);
								mListView.setVisibility(View.GONE);
							}

						} else {
							llLoadingFailed.setVisibility(View.VISIBLE);
							tvNoData.setVisibility(View.GONE);
							llTorefresh.setVisibility(View.VISIBLE);
							mListView.setVisibility(View.GONE);
						}
					}
				});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent(this, BlockRespondActivity.class);
		// Positions are read one lower, so the row at position 1 maps to index 0.
		intent.putExtra("topicID", data.get(position - 1).getTopicID());
		intent.putExtra("topicName", data.get(position - 1).getTopicName());
		intent.putExtra("TopicCreator", data.get(position - 1)
				.getTopicCreator());
		intent.putExtra("CreateDateTime", data.get(position - 1)
				.getCreateDateTime());
		intent.putExtra("blockName", title);
		intent.putExtra("reviewCount", data.get(position - 1).getReviewCount());
		intent.putExtra("icon", data.get(position - 1).getIcon());
		intent.putExtra("topicCreatorID", data.get(position-1).getTopicCreatorID());
		
		startActivity(intent);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_search:
			Intent intent = new Intent(this, TopicSearchActivity.class);
			intent.putExtra("moduleID", moduleID);
			startActivity(intent);

			break;
		case R.id.iv_float:
			Intent publishIntent = new Intent(this, PublishTopicActivity.class);
			publishIntent.putExtra("moduleID", moduleID);
			// Started for a result so a successful publish can trigger a refresh in
			// onActivityResult.
			startActivityForResult(publishIntent, BLOCK_REQUESTCODE);
			break;

		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only an OK result from the publish screen refreshes the list; a cancelled publish leaves
		// it unchanged.
		if (requestCode == BLOCK_REQUESTCODE && resultCode == Activity.RESULT_OK) {
			isAskSucessBack = true;
			getData();
		}
	}
}
