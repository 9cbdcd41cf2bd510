/*
 * Shows the signed-in user's reviewed topics as a paged list, fetched ten at a time, and opens a
 * topic's reply screen when a row is tapped. onCreateView builds the views and the adapter, then
 * calls getData, which the load-more callback and the retry text also call. getData asks
 * MineHelper for a page using the user ID stored in preferences. Its callback merges that page
 * into newData, which also sets the offset of the next request, then shows the list, a no-data
 * message or a retry panel.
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

public class MyReviewedTopicFragment extends BaseFragment implements AdapterView.OnItemClickListener {

	private RefreshListView mListView;
	private CommonAdapter<BBSTopics> mAdapter;
	/**
	 * Backing list handed to the adapter at creation; onItemClick reads topics from it by
	 * position.
	 */
	private List<BBSTopics> topicList = new ArrayList<BBSTopics>();
	private ImageLoader mImageLoader;
	private DisplayImageOptions cOption;
	/**
	 * Page size sent as limit; offset below is recomputed from newData before every request.
	 */
	private int limit=10;
	private int offset=0;
	private LinearLayout llLoadingFailed;
	private TextView tvNoData;
	private LinearLayout llTorefresh;
	/**
	 * Topics merged after the last non-null response; its size is the next page's offset, so a
	 * null response leaves the offset unchanged and the same page is requested again.
	 */
	List<BBSTopics> newData= new ArrayList<BBSTopics>();
	private TextView tvToRefresh;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_mypublished_topic, null);
		mImageLoader = ImageLoader.getInstance();
		// Avatar options: cached in memory and on disc, full ARGB_8888 colour, drawn through
		// CircleBitmapDisplayer.
		cOption = new DisplayImageOptions.Builder()
		.cacheInMemory(true)
		.cacheOnDisc(true)
		.bitmapConfig(Bitmap.Config.ARGB_8888)
		.displayer(new CircleBitmapDisplayer()).build();	
		llLoadingFailed = (LinearLayout) view.findViewById(R.id.ll_loading_failed);
		tvNoData = (TextView) view.findViewById(R.id.tv_no_data);
		llTorefresh = (LinearLayout) view.findViewById(R.id.ll_to_refresh);
		tvToRefresh = (TextView) view.findViewById(R.id.tv_to_refrsh);
		// Retry text in the failure panel repeats the request at the current offset.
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
				// Load-more fetches the page that follows the topics already held in newData.
				getData();
				
			}
		});
		mAdapter = new CommonAdapter<BBSTopics>(getActivity(),topicList,R.layout.item_mytopic) {

			@Override
			public void convert(ViewHolder helper,
					BBSTopics item, int position) {
				initListItem(helper, item);
				
			}
		};
		mListView.setOnItemClickListener(this);
		mListView.setAdapter(mAdapter);
		getData();
		return view;
	}
	
	@Override
	protected void lazyLoad() {
		
		
	}
	/**
	 * Fills one row from a topic: name, creator, review count, time elapsed since creation and
	 * avatar.
	 */
	protected void initListItem(ViewHolder helper,
			BBSTopics item) {
		//主题名称
		TextView tvTopicName = helper.getView(R.id.tv_topicname);
		tvTopicName.setText(item.getTopicName());
		//发表人
		TextView tvPublisher = helper.getView(R.id.tv_publisher);
		tvPublisher.setText(item.getTopicCreator());
		//评论数
		TextView tvCount = helper.getView(R.id.tv_reviewCount);
		// Appending an empty string turns the count into text for setText.
		tvCount.setText(item.getReviewCount()+"");
		
		//发表时间
		TextView tvCreateTime = helper.getView(R.id.tv_create_time);
		String createDateTime = item.getCreateDateTime();
		tvCreateTime.setText(StringUtil.getTimeElapse(getActivity(), createDateTime));
		//用户头像
		ImageView ivIcon = helper.getView(R.id.iv_icon);
		// A null or empty icon URL falls back to a bundled drawable, so every row still gets an
		// image request.
		if(!StringUtil.isNullOrEmpty(item.getIcon())){
			mImageLoader.displayImage(item.getIcon(), ivIcon, cOption);
		}else{
			mImageLoader.displayImage("drawable://2130838156", ivIcon, cOption);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent(getActivity(),BlockRespondActivity.class);
		// Positions are shifted down by one before indexing topicList, so list position 1 opens
		// the first topic; all eight extras come from that same topic.
		intent.putExtra("topicID", topicList.get(position-1).getTopicID());
		intent.putExtra("topicName", topicList.get(position-1).getTopicName());
		intent.putExtra("TopicCreator", topicList.get(position-1).getTopicCreator());
		intent.putExtra("topicCreatorID", topicList.get(position-1).getTopicCreatorID());
		intent.putExtra("CreateDateTime", topicList.get(position-1).getCreateDateTime());
		intent.putExtra("blockName", topicList.get(position-1).getModuleName());
		intent.putExtra("reviewCount", topicList.get(position-1).getReviewCount());
		intent.putExtra("icon", topicList.get(position-1).getIcon());
		startActivity(intent);
		
	}
	private void getData() {
		RequestParams params = new RequestParams();
		// Offset equals the number of items already merged: after two full pages newData holds 20,
		// so the request asks for 10 items at offset 20.
		offset = 0+newData.size();
		params.put("userID", PreferenceUtil.getUserStr(getActivity(), "user", "userID"));
		params.put("limit", limit+"");
		params.put("offset", offset+"");
		MineHelper.getMyReviewList(getActivity(), params, new UiContentListener() {
			
			@Override
			public void getUiContent(Object uiContent) {
				// The list's refresh state is ended before any branch runs, whatever the outcome.
				mListView.RefreshFinished();
				if(uiContent !=null){
					
					// A new list is built each time: the topics from topicList followed by the
					// page just received.
					newData = new ArrayList<BBSTopics>();
					newData.addAll(topicList);
					Map<String,Object> map = (Map<String, Object>) uiContent;
					List<BBSTopics> currentData = (List<BBSTopics>) map.get("BBSTopics");
					// total is the count reported with the page and decides whether more pages
					// exist.
					int total = (Integer) ((Map<String,Object>) uiContent).get("total");
					newData.addAll(currentData);
					if(newData.size() > 0){
						llLoadingFailed.setVisibility(View.GONE);
						mListView.setVisibility(View.VISIBLE);
						// Example: with total 25, 20 merged topics leave load-more on; once the
						// next page brings the count to 25, it is turned off.
						if(newData.size() < total){
							mListView.isEnableLoadMore(true);
						}else{
							mListView.isEnableLoadMore(false);
						}
						mAdapter.setItems(newData);
						
					}else{
						// Empty result: show the no-data message and hide the retry link.
						llLoadingFailed.setVisibility(View.VISIBLE);
						tvNoData.setVisibility(View.VISIBLE);
						llTorefresh.setVisibility(View.GONE);
						mListView.setVisibility(View.GONE);
						
					}
				}else{
					// Null content counts as a failed load, so the retry link is shown instead of
					// the no-data message.
					llLoadingFailed.setVisibility(View.VISIBLE);
					tvNoData.setVisibility(View.GONE);
					llTorefresh.setVisibility(View.VISIBLE);
					mListView.setVisibility(View.GONE);
					
				}
				
			}
		});
		
	}

}
