/*
 * Searches the instructions stored on the device for the current user. The keyboard's search
 * action checks that a keyword was typed and calls getData. getData queries the local database and
 * replaces the whole list, so there is no paging. A tap either returns the chosen instruction to
 * the caller or opens its detail screen, depending on the "source" extra read in onCreate. The
 * static instance is set at the end of initView and cleared in onDestroy.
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
import com.lanritor.sqllite.InstructionDBHelper;
import com.lanritor.util.PreferenceUtil;
import com.lanritor.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public class SearchMyInstrcActivity extends BaseActivity {
	private LinearLayout llLoadingFailed;
	private TextView tvNoData;
	private LinearLayout llTorefresh;
	private TextView tvCancel;

	/**
	 * 搜索框
	 */
	private EditText etSearchWord;

	private RefreshListView mListView;

	/**
	 * 我的实验
	 */
	private List<Instruction> myData = new ArrayList<Instruction>();
	private CommonAdapter<Instruction> myAdapter;

	/**
	 * 搜索关键字
	 */
	private String searchKeyWord;
	private String source;
	private String userID;

	private String selectedDate;

	/**
	 * Refers to the running screen from the end of initView until onDestroy; it is null otherwise.
	 */
	public static SearchMyInstrcActivity instance;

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
				// Only the search action is handled. A non-empty keyword runs the local query and
				// returns true. An empty keyword shows a toast and returns false, so the event is
				// not consumed.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					inputMethodManager.toggleSoftInput(0,
							InputMethodManager.HIDE_NOT_ALWAYS);
					searchKeyWord = etSearchWord.getEditableText().toString();
					if (TextUtils.isEmpty(searchKeyWord)) {
						ToastUtil
								.show(SearchMyInstrcActivity.this,
										getString(R.string.input_search_word));
					} else {
						// search
						getData();
						return true;
					}
				}
				return false;
			}
		});

		// No refresh or load-more listener is set, because each search returns every match at
		// once.
		mListView = (RefreshListView) findViewById(R.id.lv_search_myinstrc);

		myAdapter = new CommonAdapter<Instruction>(this, myData,
				R.layout.item_my_instruction) {

			@Override
			public void convert(ViewHolder helper, Instruction item, int position) {
				initListItem(helper, item, position);
			}
		};
		mListView.setAdapter(myAdapter);
		mListView.setOnItemClickListener(new OnItemClickListener() {

			// The clicked position is shifted down by one before indexing, so the row at position
			// 1 is myData's first item. With source "CalendarPlanActivity", the ID and name go
			// back with RESULT_OK and the screen closes. Otherwise the detail screen opens with a
			// flag saying whether this user already has the instruction stored.
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// selected instrc,go to review detail or class plan
				if ("CalendarPlanActivity".equals(source)) {
					Instruction instruction = myData.get(position - 1);
					// 返回选中的实验安排
					Intent intent = new Intent();
					intent.putExtra("expInstructionID",
							instruction.getExpInstructionID());
					intent.putExtra("experimentName",
							instruction.getExperimentName());
					setResult(RESULT_OK, intent);
					finish();
				} else {
					// 查看实验安排
					Instruction instruction = myData.get(position - 1);
					Intent intent = new Intent(SearchMyInstrcActivity.this,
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

		// Assigned last, after every view and listener is wired.
		instance = SearchMyInstrcActivity.this;
	}
	
	/**
	 * 根据实验ID查询是否已经存在数据库
	 * 
	 * @param expInstructionID
	 * @param userID
	 * @return
	 */
	private boolean isInstructionExist(String expInstructionID, String userID) {
		// Builds a new helper on each call and asks whether this instruction is stored for this
		// user.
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
		// Unlike the server search rows, this row shows the item's own upload time.
		tvUploadTime.setText(item.getUploadTime());
	}

	/**
	 * 查询数据
	 */
	protected void getData() {
		// Runs the query on the calling thread, so results are ready when the method returns.
		InstructionDBHelper insDBHelper = new InstructionDBHelper(this);
		// Swaps in the returned list. The adapter receives the same list, so position lookups in
		// the click handler match the rows shown.
		myData = insDBHelper.getInstructionListBySearch(userID, searchKeyWord);
		// A non-empty result shows the list. An empty one shows the no-data text, hides the retry
		// row and hides the list.
		if (myData.size() > 0) {
			llLoadingFailed.setVisibility(View.GONE);
			mListView.setVisibility(View.VISIBLE);
			myAdapter.setItems(myData);
		} else {
			llLoadingFailed.setVisibility(View.VISIBLE);
			tvNoData.setVisibility(View.VISIBLE);
			llTorefresh.setVisibility(View.GONE);
			mListView.setVisibility(View.GONE);
		}
	}

	/**
	 * 销毁
	 */
	@Override
	protected void onDestroy() {
		// Clearing instance here means it is null again once this screen is destroyed.
		super.onDestroy();
		instance = null;
	}
}
