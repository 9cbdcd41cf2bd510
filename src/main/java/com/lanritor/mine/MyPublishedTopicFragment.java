/*
 * Lists the topics the signed-in user has published, loading ten at a time as the list scrolls,
 * and opens a tapped topic in BlockRespondActivity. onCreateView wires the views, builds the
 * adapter and requests the first page. getData sends the number of topics already loaded as the
 * offset, and its callback merges the page into newData and switches between the list, the empty
 * view and the retry view. Row icons are loaded through ImageLoader with caching and
 * CircleBitmapDisplayer.
 */
package com.lanritor.mine;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanritor.R;
import com.lanritor.academiccircle.BaseFragment;
import com.lanritor.academiccircle.BlockRespondActivity;
import com.lanritor.adapter.CommonAdapter;
import com.lanritor.adapter.ViewHolder;
import com.lanritor.bean.BBSTopics;
import com.lanritor.customview.RefreshListView;
import com.lanritor.helper.MineHelper;
import com.lanritor.inter.UiContentListener;
import com.lanritor.util.CircleBitmapDisplayer;
import com.lanritor.util.PreferenceUtil;
import com.lanritor.util.StringUtil;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MyPublishedTopicFragment extends BaseFragment implements
		AdapterView.OnItemClickListener {
	private ImageLoader mImageLoader;
	private DisplayImageOptions cOption;
	private RefreshListView mListView;
	private CommonAdapter<BBSTopics> mAdapter;
	private List<BBSTopics> topicList = new ArrayList<BBSTopics>();
	/**
	 * Page size sent with every request.
	 */
	private int limit = 10;
	private int offset = 0;
	private LinearLayout llLoadingFailed;
	private TextView tvNoData;
	private LinearLayout llTorefresh;
	private TextView tvToRefresh;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_mypublished_topic, null);
		mImageLoader = ImageLoader.getInstance();
		// Built each time the view is created; it caches in memory and on disc and decodes with
		// ARGB_8888.
		cOption = new DisplayImageOptions.Builder().cacheInMemory(true)
				.cacheOnDisc(true).bitmapConfig(Bitmap.Config.ARGB_8888)
				.displayer(new CircleBitmapDisplayer()).build();
		llLoadingFailed = (LinearLayout) view
				.findViewById(R.id.ll_loading_failed);
		tvNoData = (TextView) view.findViewById(R.id.tv_no_data);
		llTorefresh = (LinearLayout) view.findViewById(R.id.ll_to_refresh);
		tvToRefresh = (TextView) view.findViewById(R.id.tv_to_refrsh);
		tvToRefresh.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				getData();
			}
		});
		mListView = (RefreshListView) view.findViewById(R.id.lv_mytopic);

		mListView.setOnRefreshListener(new RefreshListView.OnRefreshListener() {

			@Override
			public void onPullDownRefresh() {
			}

			@Override
			public void OnLoadingMore() {
				getData();
			}
		});

		mAdapter = new CommonAdapter<BBSTopics>(getActivity(), topicList,
				R.layout.item_mytopic) {
			@Override
			public void convert(ViewHolder helper, BBSTopics item, int position) {
				initListItem(helper, item);
			}
		};
		mListView.setOnItemClickListener(this);
		mListView.setAdapter(mAdapter);
		// The first page is requested as soon as the view is created, not in lazyLoad.
		getData();
		return view;
	}

	/**
	 * All topics loaded so far; its size is the next offset.
	 */
	List<BBSTopics> newData = new ArrayList<BBSTopics>();

	@SuppressWarnings("unchecked")
	private void getData() {
		RequestParams params = new RequestParams();
		// After the first page of 10 topics, the next request asks for offset 10.
		offset = newData.size();
		params.put("userID", PreferenceUtil.getUserStr(getActivity(), "user",
				"userID"));
		params.put("limit", limit + "");
		params.put("offset", offset + "");
		MineHelper.getMyTopicList(getActivity(), params,
				new UiContentListener() {

					@Override
					public void getUiContent(Object uiContent) {

						mListView.RefreshFinished();
						if (uiContent != null) {
							// Rebuilt as topicList followed by the new page, then passed to the
							// adapter.
							newData = new ArrayList<BBSTopics>();
							newData.addAll(topicList);
							Map<String, Object> map = (Map<String, Object>) uiContent;
							List<BBSTopics> currentData = (List<BBSTopics>) map
									.get("BBSTopics");
							// Server-side total, compared with the loaded count to turn load-more
							// on or off.
							int total = (int) map.get("total");
							newData.addAll(currentData);
							if (newData.size() > 0) {
								llLoadingFailed.setVisibility(View.GONE);
								mListView.setVisibility(View.VISIBLE);
								// With 10 loaded and a total of 10, load-more is turned off.
								if (newData.size() < total) {
									mListView.isEnableLoadMore(true);
								} else {
									mListView.isEnableLoadMore(false);
								}
								mAdapter.setItems(newData);
								/* 如果没有数据显示加载失败 */
							} else {
								llLoadingFailed.setVisibility(View.VISIBLE);
								tvNoData.setVisibility(View.VISIBLE);
								llTorefresh.setVisibility(View.GONE);
								mListView.setVisibility(View.GONE);
							}
						} else {
							// A null result counts as a failed request and shows the retry link.
							llLoadingFailed.setVisibility(View.VISIBLE);
							tvNoData.setVisibility(View.GONE);
							llTorefresh.setVisibility(View.VISIBLE);
							mListView.setVisibility(View.GONE);
						}
					}
				});
	}

	@Override
	protected void lazyLoad() {

	}

	protected void initListItem(ViewHolder helper, BBSTopics item) {
		TextView tvTopicName = (TextView) helper.getView(R.id.tv_topicname);
		tvTopicName.setText(item.getTopicName());
		TextView tvPublisher = (TextView) helper.getView(R.id.tv_publisher);
		tvPublisher.setText(item.getTopicCreator());
		TextView tvCount = (TextView) helper.getView(R.id.tv_reviewCount);
		tvCount.setText(item.getReviewCount() + "");
		TextView tvCreateTime = (TextView) helper.getView(R.id.tv_create_time);
		String createDateTime = item.getCreateDateTime();
		// Shown as time elapsed since creation rather than as a date.
		tvCreateTime.setText(StringUtil.getTimeElapse(getActivity(),
				createDateTime));
		ImageView ivIcon = (ImageView) helper.getView(R.id.iv_icon);
		if (!StringUtil.isNullOrEmpty(item.getIcon()))
			mImageLoader.displayImage(item.getIcon(), ivIcon, cOption);
		else
			mImageLoader.displayImage("drawable://" + R.drawable.student_icon,
					ivIcon, cOption);

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		Intent intent = new Intent(getActivity(), BlockRespondActivity.class);
		// The list position is one higher than the topicList index, so row 1 reads topicList index
		// 0.
		intent.putExtra("topicID", topicList.get(position - 1).getTopicID());
		intent.putExtra("topicName", topicList.get(position - 1).getTopicName());
		intent.putExtra("TopicCreator", topicList.get(position - 1)
				.getTopicCreator());
		intent.putExtra("topicCreatorID", topicList.get(position - 1).getTopicCreatorID());
		intent.putExtra("CreateDateTime", topicList.get(position - 1)
				.getCreateDateTime());
		intent.putExtra("blockName", topicList.get(position - 1)
				.getModuleName());
		intent.putExtra("reviewCount", topicList.get(position - 1)
				.getReviewCount());
		intent.putExtra("icon", topicList.get(position - 1).getIcon());
		startActivity(intent);
	}
}
