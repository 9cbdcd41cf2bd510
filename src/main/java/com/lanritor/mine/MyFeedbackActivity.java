/*
 * Shows the signed-in user's submitted feedback, fetched from the server through MineHelper in
 * pages of ten. getData sends userID, limit and an offset taken from the last merged list. Its
 * callback appends the returned page to the items already shown and keeps load-more on while fewer
 * than the server's total are displayed. Both the load-more gesture and the retry link call
 * getData. A null response switches to the failed view with its retry link.
 */
package com.lanritor.mine;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanritor.BaseActivity;
import com.lanritor.R;
import com.lanritor.adapter.CommonAdapter;
import com.lanritor.adapter.ViewHolder;
import com.lanritor.bean.FeedbackInfo;
import com.lanritor.customview.RefreshListView;
import com.lanritor.helper.MineHelper;
import com.lanritor.inter.UiContentListener;
import com.lanritor.util.PreferenceUtil;
import com.lanritor.util.StringUtil;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MyFeedbackActivity extends BaseActivity {
	private RefreshListView mListView;
	private List<FeedbackInfo> feedbackInfos = new ArrayList<FeedbackInfo>();
	private LinearLayout llLoadingFailed;
	private TextView tvNoData, tvToRefresh;
	private LinearLayout llTorefresh;
	private RelativeLayout rlBack;
	private CommonAdapter<FeedbackInfo> mAdapter;
	private String userID;
	/**
	 * Sent as strings in the request; offset is reset from newData's size on every call.
	 */
	private int limit = 10;
	private int offset = 0;
	private List<FeedbackInfo> newData = new ArrayList<FeedbackInfo>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_feedback);
		// Read before initView, because initView ends with a getData call that sends it.
		userID = PreferenceUtil.getUserStr(this,"user","userID");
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
		rlBack = (RelativeLayout) findViewById(R.id.back_layout);
		rlBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mListView = (RefreshListView) findViewById(R.id.lv_my_feedback);
		// The footer is added before setAdapter, the order that older ListView releases require.
		View footView = View.inflate(MyFeedbackActivity.this, R.layout.item_feedback_footview, null);
		mListView.addFooterView(footView);
		mListView.setOnRefreshListener(new RefreshListView.OnRefreshListener() {

			@Override
			public void onPullDownRefresh() {
				
			}

			@Override
			public void OnLoadingMore() {
				getData();
			}
		});
		mAdapter = new CommonAdapter<FeedbackInfo>(MyFeedbackActivity.this, feedbackInfos,R.layout.item_my_feedback) {

			@Override
			public void convert(ViewHolder helper, FeedbackInfo item,int position) {
				initItem(helper,item);
			}
		};
		mListView.setAdapter(mAdapter);
		getData();
	}

	protected void initItem(ViewHolder helper, FeedbackInfo item) {
		TextView tvFeedbackContent = helper.getView(R.id.tv_feedback_content);
		tvFeedbackContent.setText(item.getFeedbackDetail());
		ImageView ivTypeIcon = helper.getView(R.id.iv_type_icon);
		TextView tvTypeName = helper.getView(R.id.tv_type_name);
		// Types 0, 1 and 2 each pick an icon and a label; any other value leaves both views as
		// they were.
		if(item.getFeedbackType() == 0 ){
			ivTypeIcon.setBackgroundResource(R.drawable.product_tips_icon);
			tvTypeName.setText(R.string.product_tips);
		}else if(item.getFeedbackType() == 1){
			ivTypeIcon.setBackgroundResource(R.drawable.program_bug_icon);
			tvTypeName.setText(R.string.program_error);
		}else if(item.getFeedbackType() == 2){
			ivTypeIcon.setBackgroundResource(R.drawable.other_tips_icon);
			tvTypeName.setText(R.string.other_tips);
		}
		TextView tvCreateTime = helper.getView(R.id.tv_create_time);
		// createTime is shown through StringUtil.changeDateFormat3 rather than as the raw value.
		tvCreateTime.setText(StringUtil.changeDateFormat3(item.getCreateTime()));
	}

	protected void getData() {
		RequestParams params = new RequestParams();
		// The first call sends offset 0; after a response whose merged list holds 10 items, the
		// next call sends 10.
		offset = newData.size();
		params.put("userID",userID);
		params.put("limit", limit + "");
		params.put("offset", offset + "");
		MineHelper.getMyFeedbackList(this, params, new UiContentListener() {

			@Override
			public void getUiContent(Object uiContent) {
				mListView.RefreshFinished();
				if (uiContent != null) {
					newData = new ArrayList<FeedbackInfo>();
					newData.addAll(feedbackInfos);// 旧数据
					@SuppressWarnings("unchecked")
					Map<String, Object> map = ((Map<String, Object>) uiContent);
					List<FeedbackInfo> currentData = (List<FeedbackInfo>) map.get("FeedbackInfos");
					int total = (Integer) map.get("total");
					newData.addAll(currentData);// 更新数据,增量，分页加载
					if (newData.size() > 0) {
						llLoadingFailed.setVisibility(View.GONE);
						mListView.setVisibility(View.VISIBLE);
						// With total 23, merged sizes of 10, 20 and 23 keep load-more on until the
						// third response.
						if (newData.size() < total) {
							mListView.isEnableLoadMore(true);
						} else {
							mListView.isEnableLoadMore(false);
						}
						mAdapter.setItems(newData);
					} else {
						// The request worked but no feedback exists: shows the no-data text
						// without the retry link.
						llLoadingFailed.setVisibility(View.VISIBLE);
						tvNoData.setVisibility(View.VISIBLE);
						llTorefresh.setVisibility(View.GONE);
						mListView.setVisibility(View.GONE);
					}
				} else {
					// A null response is treated as a failed request: shows the retry link and
					// hides the no-data text.
					llLoadingFailed.setVisibility(View.VISIBLE);
					tvNoData.setVisibility(View.GONE);
					llTorefresh.setVisibility(View.VISIBLE);
					mListView.setVisibility(View.GONE);
				}
			}
		});

	}
}
