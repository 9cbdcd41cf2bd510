/*
 * Searches instructions on the server by keyword and pages the results into a list. The keyboard's
 * search action checks that a keyword was typed and calls getFilterDataResume, which requests the
 * first page (offset 0, limit 10) and replaces hotdata. Load-more calls getFilterData, which sets
 * offset to the row count already held and appends the next page. In both, the server's total
 * decides whether load-more stays enabled. A tap either returns the chosen instruction to the
 * caller or opens its detail screen, depending on the "source" extra read in onCreate. The static
 * instance is set at the end of initView and cleared in onDestroy.
 */
package com.lanritor.instruction;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.lanritor.BaseActivity;
import com.lanritor.R;
import com.lanritor.adapter.CommonAdapter;
import com.lanritor.adapter.ViewHolder;
import com.lanritor.bean.Instruction;
import com.lanritor.customview.RefreshListView;
import com.lanritor.helper.InstructionNetHelper;
import com.lanritor.inter.UiContentListener;
import com.lanritor.sqllite.InstructionDBHelper;
import com.lanritor.util.PreferenceUtil;
import com.lanritor.util.ToastUtil;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SearchHotInstrcActivity extends BaseActivity {
	private LinearLayout llLoadingFailed;
	private TextView tvNoData;
	private LinearLayout llTorefresh;
	private TextView tvToRefresh;
	private TextView tvCancel;

	/**
	 * 搜索框
	 */
	private EditText etSearchWord;

	private RefreshListView mListView;

	/**
	 * 热门实验
	 */
	private List<Instruction> hotdata = new ArrayList<Instruction>();
	private CommonAdapter<Instruction> hotAdapter;

	/**
	 * 搜索关键字
	 */
	private String searchKeyWord;
	private String source;
	private String userID;
	/** 查询范围 **/
	private int limit = 10;
	/**
	 * Index of the first record to request. It is 0 for a new search and equals the rows already
	 * loaded for load-more, so after 10 rows the next request covers records 10 to 19.
	 */
	private int offset = 0;

	private String selectedDate;

	/**
	 * Refers to the running screen from the end of initView until onDestroy; it is null otherwise.
	 */
	public static SearchHotInstrcActivity instance;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_myinstrc);

		userID = PreferenceUtil.getUserStr(this, "user", "userID");
		source = getIntent().getStringExtra("source");
		selectedDate = getIntent().getStringExtra("selectedDate");
		initView();
	}

	/**
	 * 初始化View
	 */
	private void initView() {
		llLoadingFailed = (LinearLayout) findViewById(R.id.ll_loading_failed);
		tvNoData = (TextView) findViewById(R.id.tv_no_data);
		llTorefresh = (LinearLayout) findViewById(R.id.ll_to_refresh);
		tvToRefresh = (TextView) findViewById(R.id.tv_to_refrsh);// 重新加载
		// Retry repeats the search from the first page with the last keyword entered.
		tvToRefresh.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				getFilterDataResume();
			}
		});
		tvCancel = (TextView) findViewById(R.id.tv_cancel);// 取消
		tvCancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		etSearchWord = (EditText) findViewById(R.id.et_search_word);
		etSearchWord.setOnEditorActionListener(new OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				// Only the search action is handled. A non-empty keyword starts the search and
				// returns true to consume the event. An empty keyword shows a toast and falls
				// through to false.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					// Hides the soft keyboard before the results load.
					inputMethodManager.toggleSoftInput(0,
							InputMethodManager.HIDE_NOT_ALWAYS);
					searchKeyWord = etSearchWord.getEditableText().toString();
					if (TextUtils.isEmpty(searchKeyWord)) {
						ToastUtil
								.show(SearchHotInstrcActivity.this,
										getString(R.string.input_search_word));
					} else {
						// search
						getFilterDataResume();
						return true;
					}
				}
				return false;
			}
		});

		mListView = (RefreshListView) findViewById(R.id.lv_search_myinstrc);
		mListView.setOnRefreshListener(new RefreshListView.OnRefreshListener() {

			// Pull-down does nothing; only load-more sends a request, and that request appends
			// rows.
			@Override
			public void onPullDownRefresh() {
			}

			@Override
			public void OnLoadingMore() {
				getFilterData();
			}
		});
		hotAdapter = new CommonAdapter<Instruction>(this, hotdata,
				R.layout.item_hot_instruction) {

			@Override
			public void convert(ViewHolder helper, Instruction item, int position) {
				initListItem(helper, item, position);
			}
		};
		mListView.setOnItemClickListener(new OnItemClickListener() {

			// The clicked position is shifted down by one before indexing, so the row at position
			// 1 is hotdata's first item. With source "CalendarPlanActivity", the chosen ID and
			// name are returned with RESULT_OK and the screen closes. Otherwise the detail screen
			// opens with a flag saying whether this user already has the instruction stored
			// locally.
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// selected instrc,go to review detail or class plan
				if ("CalendarPlanActivity".equals(source)) {
					// 返回选中的实验安排
					Instruction instruction = hotdata.get(position - 1);
					Intent intent = new Intent();
					intent.putExtra("expInstructionID",
							instruction.getExpInstructionID());
					intent.putExtra("experimentName",
							instruction.getExperimentName());
					setResult(RESULT_OK, intent);
					finish();
				} else {
					// 查看实验安排
					Instruction instruction = hotdata.get(position - 1);
					Intent intent = new Intent(SearchHotInstrcActivity.this,
							InstructionDetailNewActivity.class);
					intent.putExtra("expInstructionID",
							instruction.getExpInstructionID());
					intent.putExtra("experimentName",
							instruction.getExperimentName());
					intent.putExtra("isDownLoad", isInstructionExist(instruction.getExpInstructionID(), userID));
					intent.putExtra("source", "ChooseInstruction");
					startActivity(intent);
				}

			}
		});
		mListView.setAdapter(hotAdapter);

		// Assigned last, after every view and listener is wired.
		instance = SearchHotInstrcActivity.this;
	}

	/**
	 * 销毁
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		instance = null;
	}
	
	
	/**
	 * 根据实验ID查询是否已经存在数据库
	 * 
	 * @param expInstructionID
	 * @param userID
	 * @return
	 */
	private boolean isInstructionExist(String expInstructionID, String userID) {
		// Builds a new database helper on each call and asks whether this instruction is stored
		// for this user.
		InstructionDBHelper dbHelper = new InstructionDBHelper(this);
		return dbHelper.instructionIsExist(expInstructionID, userID);
	}

	/**
	 * 填充列表项
	 * 
	 * @param helper
	 * @param item
	 * @param position
	 */
	protected void initListItem(ViewHolder helper, Instruction item,
			int position) {
		LinearLayout llGap = (LinearLayout) helper.getView(R.id.ll_gap);
		// Hides the spacer on the first row, so gaps appear only between rows.
		if (0 == position) {
			llGap.setVisibility(View.GONE);
		} else {
			llGap.setVisibility(View.VISIBLE);
		}
		TextView tvName = (TextView) helper.getView(R.id.tv_instruction_name);
		tvName.setText(item.getExperimentName());
		TextView tvUploadTime = (TextView) helper.getView(R.id.tv_upload_time);
		// Shows a fixed label from resources rather than a value taken from the item.
		tvUploadTime.setText(getString(R.string.upload_time_text));
		TextView tvReview = (TextView) helper.getView(R.id.tv_review);
		// Appending an empty string turns the count into text before it is shown.
		tvReview.setText(item.getReviewCount() + "");
		TextView tvDownload = (TextView) helper.getView(R.id.tv_download);
		tvDownload.setText(item.getDownloadCount() + "");
	}

	/**
	 * getFilterData 加载更多热门搜索数据
	 */
	protected void getFilterData() {
		RequestParams params = new RequestParams();

		// Offset follows the loaded row count. With 20 rows held, this request starts at record
		// 20.
		offset = hotdata.size();
		params.put("filterStr", searchKeyWord);// 搜索关键字
		params.put("userID", userID);// 此参数用于获取实验
		params.put("limit", limit + "");
		params.put("offset", offset + "");
		// send request to server
		InstructionNetHelper.searchInstruction(this, params,
				new UiContentListener() {

					@Override
					public void getUiContent(Object uiContent) {
						// The refresh indicator is stopped before the null check, so a failed
						// request also ends the loading state.
						mListView.RefreshFinished();
						if (null != uiContent) {
							Map<String, Object> map = (Map<String, Object>) uiContent;
							List<Instruction> currentData = (List<Instruction>) map
									.get("list");
							int total = (Integer) map.get("total");
							// Appends the page. Load-more stays on while fewer rows are held than
							// the total: 20 of 35 keeps it on, and 35 of 35 turns it off.
							hotdata.addAll(currentData);

							if (hotdata.size() < total) {
								mListView.isEnableLoadMore(true); // true为显示加载更多
							} else {
								mListView.isEnableLoadMore(false);
							}
							// adapter update
							hotAdapter.setItems(hotdata);
						}
					}
				});
	}

	/**
	 * getFilterDataResume 从头重新获取热门搜索数据
	 */
	private void getFilterDataResume() {
		RequestParams params = new RequestParams();

		// A new search always starts from the first record.
		offset = 0;
		params.put("filterStr", searchKeyWord);// 搜索关键字
		params.put("userID", userID);// 此参数用于获取实验
		params.put("limit", limit + "");
		params.put("offset", offset + "");
		// send request to server
		InstructionNetHelper.searchInstruction(this, params,
				new UiContentListener() {

					@Override
					public void getUiContent(Object uiContent) {
						mListView.RefreshFinished();
						if (null != uiContent) {
							Map<String, Object> map = (Map<String, Object>) uiContent;
							// Replaces hotdata instead of appending. The click handler and later
							// load-more calls then work on this new list, which is the one handed
							// to the adapter.
							hotdata = (List<Instruction>) map.get("list");
							int total = (Integer) map.get("total");
							// An empty list that still arrived shows the no-data text and hides
							// the retry row.
							if (hotdata.size() > 0) {
								llLoadingFailed.setVisibility(View.GONE);
								mListView.setVisibility(View.VISIBLE);
								if (hotdata.size() < total) {
									mListView.isEnableLoadMore(true); // true为显示加载更多
								} else {
									mListView.isEnableLoadMore(false);
								}
								// adapter update
								hotAdapter.setItems(hotdata);
							} else {
								llLoadingFailed.setVisibility(View.VISIBLE);
								tvNoData.setVisibility(View.VISIBLE);
								llTorefresh.setVisibility(View.GONE);
								mListView.setVisibility(View.GONE);
							}

						} else {
							// A null result counts as a failed load: the retry row shows instead
							// of the no-data text, and its button repeats this search.
							llLoadingFailed.setVisibility(View.VISIBLE);
							tvNoData.setVisibility(View.GONE);
							llTorefresh.setVisibility(View.VISIBLE);
							mListView.setVisibility(View.GONE);
						}
					}
				});
	}
}
