/*
 * Shows the questions asked on one experiment step as a paged list, reading the instruction and
 * step IDs from the launching intent. getData asks ExperimentNetHelper for one page, choosing its
 * offset and limit from the isAskSucessBack and isDeleteSucessBack flags. It then merges the reply
 * into newData and hands that list to the adapter. The flags are set just before getData is
 * called, by onActivityResult after a new question is written or by the delete callback, and the
 * reply callback clears them. Tapping a row opens its detail screen, and the answer that screen
 * returns is written back into newData at currentPos without a network reload.
 */
package com.lanritor.experiment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanritor.BaseActivity;
import com.lanritor.R;
import com.lanritor.adapter.CommonAdapter;
import com.lanritor.adapter.ViewHolder;
import com.lanritor.bean.AskAndAnswer;
import com.lanritor.customview.MyConfirmDialogUnique;
import com.lanritor.customview.RefreshListView;
import com.lanritor.helper.ExperimentNetHelper;
import com.lanritor.inter.UiContentListener;
import com.lanritor.util.PreferenceUtil;
import com.lanritor.util.StringUtil;
import com.lanritor.util.ToastUtil;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AskAndAnswerActivity extends BaseActivity {

	/**
	 * Request code for WriteAskActivity; a RESULT_OK reply triggers a one-item reload that fetches
	 * only the newest question.
	 */
	protected static final int ASKANDANSWER_REQUESTCODE = 1;
	/**
	 * Request code for AskAnswerDetailActivity; a RESULT_OK reply patches the tapped row in place
	 * from the result extras.
	 */
	protected static final int BACK_REFRESH_REQUESTCODE = 11;

	private LinearLayout llLoadingFailed;
	private TextView tvNoData;
	private LinearLayout llTorefresh;
	private TextView tvToRefresh;
	private RefreshListView mListView;
	private CommonAdapter<AskAndAnswer>mAdapter;
	private LinearLayout llToAsk;
	private RelativeLayout rlBack;
	private String expInstructionID;
	private String expStepID;
	
	private List<AskAndAnswer> askAndAnswerList=new ArrayList<AskAndAnswer>();
	/**
	 * Page size and start index sent with each list request; getData reassigns both on every call.
	 */
	private int limit=5;
	private int offset=0;
	
	private int currentPos;//当前选中了第几个item
	private boolean isAskSucessBack;//是否是从提问成功返回过来刷新
	private boolean isDeleteSucessBack;//是否是从刪除成功返回的
	/**
	 * Latest merged list given to the adapter; its size is the offset for the next load-more page,
	 * and onActivityResult indexes it with currentPos.
	 */
	private List<AskAndAnswer> newData=new ArrayList<AskAndAnswer>();
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_askandanswer);
		expInstructionID = getIntent().getStringExtra("expInstructionID");
		expStepID = getIntent().getStringExtra("expStepID");
		initView();
		getData();
		
	}

	/**
	 * Fetches one page and merges it with the rows already held. After asking, offset 0 with limit
	 * 1 fetches just the newest question. After deleting, offset 0 with limit 5 reloads the first
	 * page. Otherwise the offset is the number of rows already held, so with 10 rows loaded the
	 * next request asks for rows 10 to 14.
	 */
	private void getData() {

		RequestParams params = new RequestParams();
		if (isAskSucessBack) {
			offset=0;
			limit=1;//提问成功后更新列表，因为新提的问题是第一个
		}else if (isDeleteSucessBack) {
			offset=0;
			limit=5;
		}
		else {
			offset=newData.size();
			limit=5;//加载更多
		}
		
		params.put("expInstructionID", expInstructionID);
		params.put("expStepID", expStepID);
		params.put("limit", limit+"");
		params.put("offset", offset+"");
		ExperimentNetHelper.getQuestionList(this, params, new UiContentListener() {
			
			@Override
			public void getUiContent(Object uiContent) {
				// Ends the list's loading state before any branch runs, so it also ends when the
				// request fails.
				mListView.RefreshFinished();
				if (uiContent != null) {// 请求成功
					
					// A fresh list is seeded from askAndAnswerList, the list the adapter was built
					// with, before the new page is merged in.
					newData=new ArrayList<AskAndAnswer>();
					newData.addAll(askAndAnswerList);
					Map<String, Object> map  = (Map<String, Object>) uiContent;
					List<AskAndAnswer> currentData = (List<AskAndAnswer>) map.get("askAndAnswerList");//返回的数据
					int total = (Integer) map.get("total");//总的数据量
					// The new question comes first in server order, so it is inserted at index 0,
					// ahead of the rows already held. Each flag is cleared only on success, so
					// after a failed request the flag stays set and the retry link repeats the
					// same mode.
					if (isAskSucessBack) {
						isAskSucessBack=false;
						newData.addAll(0, currentData);
					}

					else if (isDeleteSucessBack) {
						isDeleteSucessBack=false;
						newData.clear();
						newData.addAll(currentData);
					}
					else {

					newData.addAll(currentData);
					}
					
					if (newData.size() > 0) {// 有数据
						llLoadingFailed.setVisibility(View.GONE);
						mListView.setVisibility(View.VISIBLE);
						// Load more stays on while fewer rows are held than the server's total;
						// with a total of 12 it stays on at 5 and 10 rows and turns off at 12.
						if (newData.size() < total) {// 还有更多

							mListView.isEnableLoadMore(true);
						}else {// 没有更多
							mListView.isEnableLoadMore(false);
						}
							mAdapter.setItems(newData);
						
					}else {//没有数据
						// The empty list is still set on the adapter so old rows are cleared, and
						// the no-data text replaces the list.
						mAdapter.setItems(newData);
						llLoadingFailed.setVisibility(View.VISIBLE);
						tvNoData.setVisibility(View.VISIBLE);
						llTorefresh.setVisibility(View.GONE);
						mListView.setVisibility(View.GONE);
					}

				} else {// 请求失败
					// A null reply means the request failed, so the refresh link is shown and lets
					// the user call getData again.
					llLoadingFailed.setVisibility(View.VISIBLE);
					tvNoData.setVisibility(View.GONE);
					llTorefresh.setVisibility(View.VISIBLE);
					mListView.setVisibility(View.GONE);
					
				}
			}
			
		});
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
		 mListView= (RefreshListView) findViewById(R.id.lv_ask_answer);
		mListView.setOnRefreshListener(new RefreshListView.OnRefreshListener() {

			@Override
			public void OnLoadingMore() {
				getData();
			}

			@Override
			public void onPullDownRefresh() {
			}
		});
		 mAdapter=new CommonAdapter<AskAndAnswer>(AskAndAnswerActivity.this, askAndAnswerList, R.layout.item_ask_answer) {
			 
				public void convert(final ViewHolder helper,
						final AskAndAnswer item,int position) {
					initItem(helper,item,position);
				};
};
		 
		 mListView.setAdapter(mAdapter);
		 mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Row positions run one ahead of the data index, so position 1 maps to item 0;
				// currentPos keeps that index for onActivityResult.
				currentPos=position-1;
				Intent intent = new Intent(AskAndAnswerActivity.this,
						AskAnswerDetailActivity.class);
				intent.putExtra("myQuestionID", askAndAnswerList.get(position-1).myQuestionID);//问题id
				intent.putExtra("expInstructionID", expInstructionID);
				intent.putExtra("expStepID", expStepID);
				intent.putExtra("questionDetail", askAndAnswerList.get(position-1).questionDetail);//问的问题详情	
				startActivityForResult(intent, BACK_REFRESH_REQUESTCODE);

			}
		});
		 mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					final int position, long id) {
				// Confirming the dialog sends the question ID and the stored user ID to
				// delQuestion. Only the reply code "1" counts as success, after which the first
				// page replaces the whole list. A list of 12 rows therefore drops back to at most
				// 5, with load more re-enabled if the total allows.
				new MyConfirmDialogUnique(AskAndAnswerActivity.this, getString(R.string.delete_ask_confirm), 
						getString(R.string.delete), new MyConfirmDialogUnique.OnClickConfirmUniqueListener() {
					
					@Override
					public void onAction() {
						RequestParams params = new RequestParams();
						params.put("myQuestionID", askAndAnswerList.get(position-1).myQuestionID);
						params.put("userID", PreferenceUtil.getUserStr(AskAndAnswerActivity.this, "user", "userID"));
						ExperimentNetHelper.delQuestion(AskAndAnswerActivity.this, params, new UiContentListener(){

							@Override
							public void getUiContent(Object uiContent) {
								if (uiContent!=null) {
									String code = (String)uiContent;
									if ("1".equals(code)) {
										ToastUtil.show(AskAndAnswerActivity.this, getString(R.string.delete_success));
										isDeleteSucessBack=true;
										getData();
									}
								}
								
							}
							
						});
						
					}
				});
				return true;
			}
		});
		 
		llToAsk = (LinearLayout) findViewById(R.id.ll_to_write_ask);
		llToAsk.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(AskAndAnswerActivity.this,
						WriteAskActivity.class);
				intent.putExtra("expInstructionID", expInstructionID);
				intent.putExtra("expStepID", expStepID);
				startActivityForResult(intent, ASKANDANSWER_REQUESTCODE);
			}
		});
	}
	
	/**
	 * Binds one row. The no-answer panel shows when the row has no answer object or its count is
	 * zero. Otherwise the row shows the answer text and a count label built from the see and
	 * answers strings. The ask date is shown as elapsed time.
	 */
	protected void initItem(ViewHolder helper, AskAndAnswer item,int position) {
		TextView tvAsk = helper.getView(R.id.tv_ask);
		tvAsk.setText(item.questionDetail);
		AskAndAnswer.MyAnswer myAnswer = item.myAnswer;
		LinearLayout llNoAnswer = helper.getView(R.id.ll_no_answer);
		LinearLayout llHaveAnswer = helper.getView(R.id.ll_have_answer);
		TextView tvAnswerCount = helper.getView(R.id.tv_answer_count);
		TextView tvAnswerDetail = helper.getView(R.id.tv_answer_detail);
	if (myAnswer==null||item.answerCount==0) {
		llNoAnswer.setVisibility(View.VISIBLE);
		llHaveAnswer.setVisibility(View.GONE);
		tvAnswerCount.setVisibility(View.GONE);
	}else {
		llNoAnswer.setVisibility(View.GONE);
		llHaveAnswer.setVisibility(View.VISIBLE);
		tvAnswerCount.setVisibility(View.VISIBLE);
		tvAnswerCount.setText(getString(R.string.see)+item.answerCount+getString(R.string.answers));
		tvAnswerDetail.setText(item.myAnswer.answerDetail);		
	}
	
	TextView tvAskDate = helper.getView(R.id.tv_ask_date);
	tvAskDate.setText(StringUtil.getTimeElapse(this, item.askDate));
}

	/**
	 * After a new question is written, getData runs in ask mode. After the detail screen, the row
	 * at currentPos is updated from the answerDetail and answerCount extras, with the count
	 * defaulting to 0 when absent, and the list is then reset on the adapter.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		if (requestCode == ASKANDANSWER_REQUESTCODE
				&& resultCode == Activity.RESULT_OK) {
			isAskSucessBack=true;
			getData();
		}else if (requestCode == BACK_REFRESH_REQUESTCODE
				&& resultCode == Activity.RESULT_OK) {
			if (newData.get(currentPos).myAnswer==null) {
				// MyAnswer is an inner class, so it is created through the row instance before the
				// answer text is stored.
				AskAndAnswer.MyAnswer myAnswer = newData.get(currentPos).new MyAnswer();
				myAnswer.answerDetail=data.getStringExtra("answerDetail");
				newData.get(currentPos).myAnswer=myAnswer;	
			}else {
				newData.get(currentPos).myAnswer.answerDetail=data.getStringExtra("answerDetail");

			}
			newData.get(currentPos).answerCount=data.getIntExtra("answerCount", 0);
			mAdapter.setItems(newData);
		}
	};


}
