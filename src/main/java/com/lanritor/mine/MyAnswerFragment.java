/*
 * Lists the answers the current user has given, in pages of ten, in a list that loads more when
 * pulled up; tapping a row opens that question's detail screen. getData requests the page starting
 * at the number of items already held in newData. It then rebuilds newData from askAndAnswerList
 * plus the returned page and passes it to the adapter. The callback switches between the list, an
 * empty-state text and a retry layout, depending on whether items exist or the request failed.
 */
package com.lanritor.mine;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanritor.R;
import com.lanritor.academiccircle.BaseFragment;
import com.lanritor.adapter.CommonAdapter;
import com.lanritor.adapter.ViewHolder;
import com.lanritor.bean.AskAndAnswer;
import com.lanritor.customview.RefreshListView;
import com.lanritor.experiment.AskAnswerDetailActivity;
import com.lanritor.helper.ExperimentNetHelper;
import com.lanritor.inter.UiContentListener;
import com.lanritor.util.PreferenceUtil;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 *         我的回答
 */
public class MyAnswerFragment extends BaseFragment {
	private List<AskAndAnswer> askAndAnswerList = new ArrayList<AskAndAnswer>();
	/**
	 * limit is the page size. offset is recomputed from newData.size() on every request, so after
	 * 10 items the next request asks for offset 10.
	 */
	private int limit = 10, offset = 0;
	private String userID;
	private LinearLayout llLoadingFailed, llTorefresh;// 加载失败，重新刷新的布局
	private CommonAdapter<AskAndAnswer> mAdapter;// 通用的adapter
	/**
	 * Items shown so far; its size drives the next offset.
	 */
	private List<AskAndAnswer> newData = new ArrayList<AskAndAnswer>();
	private TextView tvNoData, tvToRefresh;// 暂无数据，重新刷新

	private RefreshListView mListView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = View.inflate(getActivity(), R.layout.fragment_mypublished_topic, null);
		userID = PreferenceUtil.getUserStr(getActivity(), "user", "userID");
		llLoadingFailed = (LinearLayout) view
				.findViewById(R.id.ll_loading_failed);
		tvNoData = (TextView) view.findViewById(R.id.tv_no_data);
		llTorefresh = (LinearLayout) view.findViewById(R.id.ll_to_refresh);
		tvToRefresh = (TextView) view.findViewById(R.id.tv_to_refrsh);
		// The retry link repeats the same page request.
		tvToRefresh.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				getData();
			}
		});
		mListView = (RefreshListView) view.findViewById(R.id.lv_mytopic);
		// 上拉加载更多
		mListView.setOnRefreshListener(new RefreshListView.OnRefreshListener() {

			@Override
			public void onPullDownRefresh() {
			}

			@Override
			public void OnLoadingMore() {
				getData();
			}
		});
		mAdapter = new CommonAdapter<AskAndAnswer>(getActivity(),
				askAndAnswerList, R.layout.item_my_answer) {

			@Override
			public void convert(ViewHolder helper, AskAndAnswer item,
					int position) {
				initItem(helper, item, position);

			}
		};
		mListView.setAdapter(mAdapter);
		getData();
		// 设置单个item的点击事件
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(getActivity(), AskAnswerDetailActivity.class);
				// The click position is shifted by one before indexing, so position 1 reads
				// element 0.
				AskAndAnswer askAndAnswer = askAndAnswerList.get(position - 1);
				intent.putExtra("myQuestionID", askAndAnswer.myQuestionID);
				intent.putExtra("expInstructionID",
						askAndAnswer.expInstructionID);
				intent.putExtra("expStepID", askAndAnswer.expStepID);
				intent.putExtra("questionDetail", askAndAnswer.questionDetail);
				startActivity(intent);
			}

		});
		return view;
	}

	protected void initItem(final ViewHolder helper, final AskAndAnswer item,
			final int position) {
		TextView tvQuestion = (TextView) helper.getView(R.id.tv_question);
		tvQuestion.setText(item.questionDetail);
		TextView tvAnswer = (TextView) helper.getView(R.id.tv_answer);
		// Each item must carry a myAnswer, since its answerDetail is read directly.
		tvAnswer.setText(item.myAnswer.answerDetail);
	}

	/**
	 * 获取数据
	 */
	private void getData() {
		RequestParams params = new RequestParams();
		offset = newData.size();// 数据的偏移量
		params.put("userID", userID);
		params.put("limit", limit + "");
		params.put("offset", offset + "");
		ExperimentNetHelper.getMyAnswerList(getActivity(), params, new UiContentListener() {

			@Override
			public void getUiContent(Object uiContent) {
				// Ends the refresh indicator whether the request succeeded or failed.
				mListView.RefreshFinished();
				if (uiContent != null) {
					newData = new ArrayList<AskAndAnswer>();
					newData.addAll(askAndAnswerList);
					@SuppressWarnings("unchecked")
					Map<String, Object> map = (Map<String, Object>) uiContent;
					@SuppressWarnings("unchecked")
					List<AskAndAnswer> currentData = (List<AskAndAnswer>) map.get("askAndAnswerList");
					// total is the server's count of all answers. Load-more stays enabled only
					// while fewer are held: with 20 of 25 it is enabled, with 25 of 25 it is
					// disabled.
					int total = (Integer) map.get("total");
					newData.addAll(currentData);
					if (newData.size() > 0) {
						// 有数据的情况下
						llLoadingFailed.setVisibility(View.GONE);
						mListView.setVisibility(View.VISIBLE);
						if (newData.size() < total) {
							mListView.isEnableLoadMore(true);
						} else {
							mListView.isEnableLoadMore(false);
						}
						mAdapter.setItems(newData);
					} else {
						// A successful reply with no items shows the no-data text and hides the
						// retry link.
						llLoadingFailed.setVisibility(View.VISIBLE);
						tvNoData.setVisibility(View.VISIBLE);
						llTorefresh.setVisibility(View.GONE);
						mListView.setVisibility(View.GONE);
					}
				} else {
					// 加载失败的情况下，显示重新刷新的布局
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

}
