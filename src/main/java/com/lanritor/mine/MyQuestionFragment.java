/*
 * Lists the signed-in user's questions in a load-more list, fetching them from the server in pages
 * of ten and opening a question's detail screen on tap. Every fetch goes through getData, which
 * asks for the page starting at the number of items already loaded, joins the reply to the loaded
 * items and hands the result to the adapter. The reply also decides which panel is visible: the
 * list, a no-data message, or a failure panel whose refresh text retries the fetch.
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
import com.lanritor.util.StringUtil;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MyQuestionFragment extends BaseFragment {

	private CommonAdapter<AskAndAnswer> mAdapter;
	private RefreshListView mListView;
	private String userID;
	private LinearLayout llLoadingFailed;
	private TextView tvNoData;
	private LinearLayout llTorefresh;
	private TextView tvToRefresh;
	private List<AskAndAnswer> askAndAnswerList = new ArrayList<AskAndAnswer>();
	/**
	 * Page size sent with every request.
	 */
	private int limit = 10;
	/**
	 * Start index of the next page, recomputed from newData before each request.
	 */
	private int offset=0;
	/**
	 * Items loaded so far, rebuilt on each non-null reply; its size sets the offset of the next
	 * page.
	 */
	private List<AskAndAnswer> newData = new ArrayList<AskAndAnswer>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = View.inflate(getActivity(),
				R.layout.fragment_mypublished_topic, null);
		userID = PreferenceUtil.getUserStr(getActivity(), "user", "userID");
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
		// Pull-down refresh does nothing; only loading more at the end of the list fetches another
		// page.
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
				askAndAnswerList, R.layout.item_my_question) {
			@Override
			public void convert(ViewHolder helper, AskAndAnswer item,
					int position) {
				initItem(helper, item, position);
			}
		};
		mListView.setAdapter(mAdapter);
		// The first page is requested as soon as the view is built, not from lazyLoad.
		getData();
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View itemView,
					int position, long id) {
				Intent intent = new Intent(getActivity(),
						AskAnswerDetailActivity.class);
				// position 0 is the list header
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

	@Override
	protected void lazyLoad() {
	}

	protected void initItem(ViewHolder helper, AskAndAnswer item, int position) {
		AskAndAnswer.MyAnswer myAnswer = item.myAnswer;
		TextView tvAnswerCount = (TextView) helper
				.getView(R.id.tv_answer_count);
		// Count and label sit on two lines, e.g. 3 above the _answers string.
		tvAnswerCount.setText(item.answerCount
				+ "\n"
				+ getActivity().getResources().getString(R.string._answers));
		TextView tvQuestion = (TextView) helper.getView(R.id.tv_question);
		tvQuestion.setText(item.questionDetail);
		TextView tvAnswer = (TextView) helper.getView(R.id.tv_answer);
		// The user's answer is shown only when an answer object exists and the count is not zero;
		// if either is missing, the no-answer text is shown instead.
		if (myAnswer != null && item.answerCount != 0) {

			tvAnswer.setText(getActivity().getResources().getString(
					R.string.to_answer)
					+ myAnswer.answerDetail);
		} else {
			tvAnswer.setText(R.string.no_answer_now);
		}
		TextView tvDate = (TextView) helper.getView(R.id.tv_date);
		tvDate.setText(StringUtil.changeDateFormat3(item.askDate));
	}

	private void getData() {
		RequestParams params = new RequestParams();
		// Example: after a first reply of 10 items newData holds 10, so the second request sends
		// offset 10 with limit 10.
		offset = newData.size();
		params.put("userID", userID);
		params.put("limit", limit + "");
		params.put("offset", offset + "");
		ExperimentNetHelper.getMyQuestionList(getActivity(), params,
				new UiContentListener() {

					@SuppressWarnings("unchecked")
					@Override
					public void getUiContent(Object uiContent) {
						// Ends the list's loading state first, so it stops on success, on empty
						// results and on a null reply alike.
						mListView.RefreshFinished();
						if (uiContent != null) {
							// Rebuilt as a new list: the contents of askAndAnswerList first, then
							// this page's items.
							newData = new ArrayList<AskAndAnswer>();
							newData.addAll(askAndAnswerList);
							Map<String, Object> map = (Map<String, Object>) uiContent;
							List<AskAndAnswer> currentData = (List<AskAndAnswer>) map
									.get("askAndAnswerList");
							int total = (Integer) map.get("total");
							newData.addAll(currentData);
							if (newData.size() > 0) {
								llLoadingFailed.setVisibility(View.GONE);
								mListView.setVisibility(View.VISIBLE);
								// Load-more stays on while fewer than total items are held: with
								// total 25, 20 loaded keeps it on and 25 turns it off.
								if (newData.size() < total) {
									mListView.isEnableLoadMore(true);
								} else {
									mListView.isEnableLoadMore(false);
								}
								mAdapter.setItems(newData);
							} else {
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
}
